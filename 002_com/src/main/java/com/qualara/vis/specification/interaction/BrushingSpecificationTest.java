/*
 * Builds a visualization with a point element in a graph and a brushing interaction that targets
 * that point. It then checks validity, round-trips the visualization through XML, and confirms
 * that the link and selection modes survive parsing.
 */
package com.qualara.vis.specification.interaction;

import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.aesthetic.ColorAestheticSpecification;
import com.qualara.vis.specification.data.DelimitedFileSourceSpecification;
import com.qualara.vis.specification.data.SourceVariableSpecification;
import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vis.specification.element.PointSpecification;
import com.qualara.vis.util.XmlSerialization;

import java.io.ByteArrayInputStream;
import java.io.StringWriter;

import junit.framework.TestCase;

import org.w3c.dom.Document;

public class BrushingSpecificationTest extends TestCase {

    public void testSerialization() throws Exception {
        VisualizationSpecification visSpec = new VisualizationSpecification();

        GraphSpecification gSpec = new GraphSpecification();
        visSpec.addFrame(gSpec);

        PointSpecification point = new PointSpecification();
        gSpec.addElement(point);

        // The two-argument constructor stores both the source and the link mode. The one-argument
        // form would pass a null link mode instead.
        BrushingSpecification brush = new BrushingSpecification(new DelimitedFileSourceSpecification("ourworld.csv"),
                                                                LinkModeType.BOTH);
        brush.setSelectionMode(SelectionModeType.CLICK);

        DelimitedFileSourceSpecification delim = new DelimitedFileSourceSpecification("ourworld.csv");

        VariableSpecification colorVar = new SourceVariableSpecification("GDP", delim);
        ColorAestheticSpecification colorAesthetic = new ColorAestheticSpecification(colorVar);
        // setBrushingAestheticChild first removes whatever getChild returns for
        // AestheticSpecification, then adds the new one.
        brush.setBrushingAestheticChild(colorAesthetic);

        brush.setTarget(point);
        visSpec.addInteraction(brush);

        visSpec.checkValid();

        StringWriter writer = new StringWriter();
        XmlSerialization xmlSerialization = new XmlSerialization();
        xmlSerialization.write(visSpec, writer);

        String xml = writer.toString();

        xmlSerialization.validate(xml);

        Document document = xmlSerialization.parse(new ByteArrayInputStream(xml.getBytes()));
        VisualizationSpecification visSpec2 = new VisualizationSpecification(document);

        assertTrue(visSpec.equivalent(visSpec2));

        // Only one interaction was added, so index 0 is the brushing specification. The cast
        // relies on the rebuilt interaction being of that class.
        BrushingSpecification brush2 = (BrushingSpecification)visSpec2.getInteractionSpecifications()[0];
        // Beyond the equivalent check, these read the enumerated attributes back from the parsed
        // copy and check that each equals the constant that was set.
        assertEquals(LinkModeType.BOTH, brush2.getLinkMode());
        assertEquals(SelectionModeType.CLICK, brush2.getSelectionMode());
    }
}
