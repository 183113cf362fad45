/*
 * Unit tests for RectangleGuideSpecification. One test writes a visualization through
 * XmlSerialization, parses and validates the XML, rebuilds a VisualizationSpecification from the
 * DOM, and checks that it is equivalent to the original. The other checks that the getters read
 * back what the coordinate and style setters stored.
 */
package com.qualara.vis.specification.guide;

import com.qualara.vis.specification.DataValue;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.style.StyleSpecification;
import com.qualara.vis.util.XmlSerialization;

import java.io.ByteArrayInputStream;
import java.io.StringWriter;

import junit.framework.TestCase;

import org.w3c.dom.Document;

/**
 * Tests for the RectangleGuideSpecification class.
 */
public class RectangleGuideSpecificationTest extends TestCase {

    public void testSerialization() throws Exception {
        VisualizationSpecification visSpec = new VisualizationSpecification();
        GraphSpecification graphSpec = new GraphSpecification();
        RectangleGuideSpecification rectangleGuide = new RectangleGuideSpecification();
        rectangleGuide.setX1(new DataValue("3"));
        rectangleGuide.setY1(new DataValue("4"));
        rectangleGuide.setX2(new DataValue("7"));
        rectangleGuide.setY2(new DataValue("8"));
        // StyleSpecification passes the instanceof check in RectangleGuideSpecification.setStyle,
        // so no SpecificationException is thrown here.
        rectangleGuide.setStyle(new StyleSpecification());

        visSpec.addFrame(graphSpec);

        StringWriter writer = new StringWriter();
        XmlSerialization xmlSerialization = new XmlSerialization();
        xmlSerialization.write(visSpec, writer);

        String xml = writer.toString();

        // getBytes encodes the string with the platform default charset before the DOM is parsed
        // from it.
        Document document = xmlSerialization.parse(new ByteArrayInputStream(xml.getBytes()));
        xmlSerialization.validate(xml);

        VisualizationSpecification visSpec2 = new VisualizationSpecification(document);

        assertTrue(visSpec.equivalent(visSpec2));
    }


    public void testParameters() {
        RectangleGuideSpecification rectangleGuide = new RectangleGuideSpecification();
        rectangleGuide.setX1(new DataValue("3"));
        rectangleGuide.setY1(new DataValue("4"));
        rectangleGuide.setX2(new DataValue("7"));
        rectangleGuide.setY2(new DataValue("8"));
        rectangleGuide.setStyle(new StyleSpecification());

        // getStyle returns getMainStyle(), so this checks that whatever getMainStyle gives after
        // setStyle is a StyleSpecification.
        assertTrue(rectangleGuide.getStyle() instanceof StyleSpecification);
        assertTrue(rectangleGuide.getX1().toDouble()==new DataValue("3").toDouble());
        assertTrue(rectangleGuide.getY1().toDouble()==new DataValue("4").toDouble());
        assertTrue(rectangleGuide.getX2().toDouble()==new DataValue("7").toDouble());
        assertTrue(rectangleGuide.getY2().toDouble()==new DataValue("8").toDouble());
    }

}
