package com.qualara.vis.specification.data;

import com.qualara.vis.specification.AggregationSpecification;
import com.qualara.vis.specification.ExtensionSpecification;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.SpecificationTestUtilities;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.element.PointSpecification;
import com.qualara.vis.specification.format.RelabelSpecification;
import com.qualara.vis.specification.format.StringFormatSpecification;
import com.qualara.vis.util.XmlSerialization;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.StringWriter;

import junit.framework.TestCase;

public class VariableSpecificationTest extends TestCase {

    /**
     * Test of XML serialization.
     * 
     * @throws Exception
     */
    public void testSerialization() throws Exception {

        // create a visualization specification
        VisualizationSpecification visSpec = new VisualizationSpecification();

        // add a data source
        DataSpecification dataSpec = new DelimitedFileSourceSpecification("../data/ourworld.csv", ",", true);
        visSpec.addData(dataSpec);
        StringFormatSpecification formatSpec = new StringFormatSpecification();
        formatSpec.addRelabeling(new RelabelSpecification("foo", "goo"));
        VariableSpecification derivedVar = new DerivedVariableSpecification("constant(blue)", true);
        // The aggregation refers to a derived variable that is never added to visSpec, so the
        // round trip must still handle it.
        AggregationSpecification aggregation = new AggregationSpecification(derivedVar, "foo", 1d);

        // add a couple of source variables to the visualization
        VariableSpecification sourceVar1 = new SourceVariableSpecification("POP_1986", dataSpec, false);
        VariableSpecification sourceVar2 = new SourceVariableSpecification("BIRTH_RT", dataSpec, false);

        // add a child of one of the variables
        sourceVar2.setDisplayFormatChild(formatSpec);
        sourceVar2.setAggregationChild(aggregation);

        // add a dependsOn to one of the source variables
        sourceVar1.setDependsOn(sourceVar2);

        // test adding an extension spec
        ExtensionSpecification extension = new ExtensionSpecification();
        extension.put("first", "myFirstTest");

        sourceVar1.addExtension(extension);
        ExtensionSpecification extension2 = new ExtensionSpecification();
        extension2.put("second", "my 2nd added extension");

        sourceVar1.addExtension(extension2);

        // add a frame to the visualization specification
        GraphSpecification graph = new GraphSpecification();
        visSpec.addFrame(graph);

        // add an element to the frame
        PointSpecification element = new PointSpecification();
        element.setX(sourceVar1);
        element.setY(sourceVar2);
        graph.addElement(element);

        // check it is valid
        visSpec.checkValid();

        // convert the visualization specification to a string
        StringWriter writer = new StringWriter();
        visSpec.writeXml(writer);

        // create a visualization specification from the string
        InputStream in = new ByteArrayInputStream(writer.getBuffer().toString().getBytes());

        // A second serialisation is used only for schema validation; the earlier stream feeds the
        // reload.
        String xml = SpecificationTestUtilities.convertVisualizationSpecificationToString(visSpec);

        // Validate the XML
        new XmlSerialization().validate(xml);

        VisualizationSpecification spec2 = new VisualizationSpecification(in);

        // check to see if the two specifications are the same
        assertTrue(visSpec.equivalent(spec2));

    }

    public void testMultipleExtensions() {
        VariableSpecification variable = new DerivedVariableSpecification("constant(blue)", true);

        // test adding an extension spec
        ExtensionSpecification extension = new ExtensionSpecification();
        extension.put("first", "myFirstTest");

        variable.addExtension(extension);
        ExtensionSpecification extension2 = new ExtensionSpecification();
        extension2.put("second", "my 2nd added extension");

        variable.addExtension(extension2);

        ExtensionSpecification[] extensions = variable.getExtensionSpecifications();
        // Both extensions are kept, in the order they were added.
        assertTrue(extensions.length == 2);
        assertTrue(extensions[0].get("first").equals("myFirstTest"));

        // test removing an extension spec
        variable.remove(extension);
        extensions = variable.getExtensionSpecifications();
        assertTrue(extensions.length == 1);
        assertTrue(extensions[0].get("second").equals("my 2nd added extension"));

    }
}
