/*
 * Checks that an elapsed-time display format survives a full round trip: setting it up, writing it
 * to XML, validating and parsing that XML, and rebuilding the specification. The format is
 * attached to a variable whose interval domain is set on the first dimension of a two-dimensional
 * graph. setUp gives each test method a fresh spec, which the test changes before building the
 * tree around it. After the rebuild, the two trees are compared and the format is read back by its
 * class.
 */
package com.qualara.vis.specification.format;

import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.coordinate.CoordinatesSpecification;
import com.qualara.vis.specification.data.DataSpecification;
import com.qualara.vis.specification.data.DelimitedFileSourceSpecification;
import com.qualara.vis.specification.data.SourceVariableSpecification;
import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vis.specification.domain.DomainSpecification;
import com.qualara.vis.specification.domain.IntervalDomainSpecification;
import com.qualara.vis.util.XmlSerialization;

import java.io.ByteArrayInputStream;
import java.io.StringWriter;

import junit.framework.TestCase;

import org.w3c.dom.Document;

public class ElapsedTimeFormatSpecificationTest extends TestCase
{
    /** A default ElapsedTimeFormatSpecification */
    private ElapsedTimeFormatSpecification spec;

    /**
     * Creates a default ElapsedTimeFormatSpecification.
     */
    protected void setUp()
    {
        spec = new ElapsedTimeFormatSpecification();
    }

    /**
     * Tests serialization with a non-default ElapsedTimeFormatSpec.
     * @throws Exception
     */
    public void testSerialization() throws Exception
    {
        // Three non-default settings give the round trip something to compare; every other
        // attribute of the format stays unset.
        spec.setBaseFormat(DateTimeType.TIME);
        spec.setShowHour(Boolean.TRUE);
        spec.setShowSecond(Boolean.TRUE);
        VisualizationSpecification visSpec = new VisualizationSpecification();
        GraphSpecification graphSpec = new  GraphSpecification();
        visSpec.addFrame(graphSpec);
        CoordinatesSpecification coordSpec = new CoordinatesSpecification(2, false);
        graphSpec.addCoordinates(coordSpec);

        DataSpecification dataSpec = new DelimitedFileSourceSpecification("../data/iris.csv");
        VariableSpecification sepalWidth = new SourceVariableSpecification("SEPALWID", dataSpec, false);
        sepalWidth.setDisplayFormatChild(spec);

        DomainSpecification domainSpec = new IntervalDomainSpecification();
        domainSpec.addVariableReference(sepalWidth);
        // The domain goes on the first dimension of the coordinates built with 2 above, and this
        // is the only link from the graph to the variable and its format in this tree.
        coordSpec.getDimensionSpecifications()[0].setDomain(domainSpec);
        // Validation runs before writing, so a tree the specification rules reject fails here
        // rather than at XML validation.
        visSpec.checkValid();

        StringWriter writer = new StringWriter();
        XmlSerialization xmlSerialization = new XmlSerialization();
        xmlSerialization.write(visSpec, writer);
        String xml = writer.toString();
        xmlSerialization.validate(xml);
        Document document = xmlSerialization.parse(new ByteArrayInputStream(xml.getBytes()));
        VisualizationSpecification visSpec2 = new VisualizationSpecification(document);
        assertTrue(visSpec.equivalent(visSpec2));
        
        // The cast throws ClassCastException if the rebuilt variable's format comes back as
        // another class, so this line checks the type as well as presence; index 0 is SEPALWID,
        // the only variable built here.
        ElapsedTimeFormatSpecification elapsed = (ElapsedTimeFormatSpecification) visSpec2.getVariableSpecifications()[0].getDisplayFormatChild();
        assertTrue(elapsed!=null);
    }

}
