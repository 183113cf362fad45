/*
 * Shared round-trip test for aesthetic subclasses. Each subclass supplies an instance, its
 * expected id type, a missing-value string and a way to add a mapping. The test sets missing, a
 * source variable and a SUM summary, and places the aesthetic on a point inside a graph of a new
 * visualization. It then validates, writes XML, checks it against the schema, parses it back and
 * requires equivalence with the in-memory tree.
 */
package com.qualara.vis.specification.aesthetic;

import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.SpecificationConverter;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.data.DelimitedFileSourceSpecification;
import com.qualara.vis.specification.data.SourceVariableSpecification;
import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vis.specification.element.ElementSpecification;
import com.qualara.vis.specification.element.PointSpecification;
import com.qualara.vis.specification.statistic.SummaryStatisticSpecification;
import com.qualara.vis.specification.statistic.SummaryType;
import com.qualara.vis.util.XmlSerialization;

import java.io.ByteArrayInputStream;
import java.io.StringWriter;

import junit.framework.TestCase;

import org.w3c.dom.Document;

public abstract class AestheticSpecificationAbstractTest extends TestCase {

    protected AestheticSpecificationAbstractTest() {

        // Fixes the JUnit 3 test name to testSerialization, the only test method this class
        // defines.
        super("testSerialization");
    }

    /**
     * Final, so subclasses shape the test only through the abstract hooks.
     */
    public final void testSerialization() throws Exception {
        AestheticSpecification spec = getInstance();
        assertEquals(getExpectedIdType(), spec.getIdType());

        // Set through the converter as a raw string because the typed form of missing differs per
        // subclass, for example a Color in ColorAestheticSpecification.
        SpecificationConverter.setAttribute(spec, AestheticSpecification.MISSING, getAllowableMissingValueAsString());
        DelimitedFileSourceSpecification myFileSpec = new DelimitedFileSourceSpecification("myFile.csv");
        VariableSpecification v = new SourceVariableSpecification("myFile", myFileSpec);
        spec.setVariable(v);
        assertEquals(v, spec.getVariable());
        SummaryStatisticSpecification summary = new SummaryStatisticSpecification(SummaryType.SUM);
        spec.setSummaryChild(summary);
        assertEquals(SummaryType.SUM, spec.getSummaryChild().getMethod());

        VisualizationSpecification visSpec = new VisualizationSpecification();
        GraphSpecification graphSpec = new GraphSpecification();
        ElementSpecification elementSpec = new PointSpecification();
        attachAesthetic(elementSpec, spec);
        graphSpec.addElement(elementSpec);
        visSpec.addFrame(graphSpec);
        // The mapping hook runs after the aesthetic is already attached to the point in the graph.
        addAestheticMappingSpecification(spec);

        visSpec.checkValid();
        StringWriter writer = new StringWriter();
        XmlSerialization xmlSerialization = new XmlSerialization();
        xmlSerialization.write(visSpec, writer);
        String xml = writer.toString();
        XmlSerialization ser = new XmlSerialization();
        // The written text is schema-checked before it is parsed back, so output that violates the
        // schema fails here.
        ser.validate(xml);
        Document document = xmlSerialization.parse(new ByteArrayInputStream(xml.getBytes()));
        VisualizationSpecification visSpec2 = new VisualizationSpecification(document);
        assertTrue(visSpec.equivalent(visSpec2));
    }

    protected abstract String getAllowableMissingValueAsString();

    /**
     * Package-visible hook; subclasses in this package may override it to attach the aesthetic
     * differently.
     */
    void attachAesthetic(ElementSpecification element, AestheticSpecification aesthetic) {
        element.addAesthetic(aesthetic);
    }

    protected abstract AestheticSpecification getInstance();

    protected abstract String getExpectedIdType();

    protected abstract void addAestheticMappingSpecification(AestheticSpecification aesthetic);


}
