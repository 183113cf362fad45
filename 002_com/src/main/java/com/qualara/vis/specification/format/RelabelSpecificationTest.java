/*
 * Checks that a string format holding one relabeling, on a variable that also carries an
 * aggregation, survives serialization. The specification is written twice. The writeXml output is
 * turned into the input stream for the rebuild, and the test utility's output is the string that
 * gets schema-validated. The validated text and the parsed text therefore come from separate
 * writes of the same tree.
 */
package com.qualara.vis.specification.format;

import com.qualara.vis.specification.AggregationSpecification;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.SpecificationTestUtilities;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.data.DataSpecification;
import com.qualara.vis.specification.data.DelimitedFileSourceSpecification;
import com.qualara.vis.specification.data.DerivedVariableSpecification;
import com.qualara.vis.specification.data.SourceVariableSpecification;
import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vis.specification.element.PointSpecification;
import com.qualara.vis.util.XmlSerialization;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.StringWriter;

import junit.framework.TestCase;

public class RelabelSpecificationTest extends TestCase
{
    public void testSerialization() throws Exception
    {
        VisualizationSpecification visSpec = new VisualizationSpecification();
        DataSpecification dataSpec = new DelimitedFileSourceSpecification("../data/ourworld.csv", ",", true);
        // The data source is registered on the specification itself here, as well as being passed
        // to each source variable below.
        visSpec.addData(dataSpec);
        
        StringFormatSpecification formatSpec = new StringFormatSpecification();
        // The relabeling maps the category "foo" to the label "goo"; the same "foo" is also the
        // second argument of the aggregation built below.
        RelabelSpecification relabel = new RelabelSpecification("foo", "goo");
        formatSpec.addRelabeling(relabel);
        VariableSpecification derivedVar = new DerivedVariableSpecification("constant(blue)", true);
        AggregationSpecification aggregation = new AggregationSpecification(derivedVar, "foo", 1.0);
        VariableSpecification var1 = new SourceVariableSpecification("POP_1986", dataSpec, false);
        
        VariableSpecification var2 = new SourceVariableSpecification("URBAN", dataSpec, false);
        var2.setDisplayFormatChild(formatSpec);
        var2.setAggregationChild(aggregation);
        
        GraphSpecification  graph = new GraphSpecification();
        visSpec.addFrame(graph);
        PointSpecification element = new PointSpecification();
        element.setX(var1);
        element.setY(var2);
        graph.addElement(element);
        
        visSpec.checkValid();
        
        StringWriter writer = new StringWriter();
        visSpec.writeXml(writer);
        // The stream is filled from the buffer's contents at this point, so anything written to
        // the writer afterwards would not reach spec2.
        InputStream in = new ByteArrayInputStream(writer.getBuffer().toString().getBytes());
        String xml = SpecificationTestUtilities.convertVisualizationSpecificationToString(visSpec);

        XmlSerialization serial = new XmlSerialization();
        serial.validate(xml);
        
        VisualizationSpecification spec2 = new VisualizationSpecification(in);
        assertTrue(visSpec.equivalent(spec2));                  
    }
}
