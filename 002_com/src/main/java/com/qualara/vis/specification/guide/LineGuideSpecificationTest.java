/*
 * Tests line guides: labels added either as plain text or as a ready LabelSpecification, the
 * expandToFit flag, and a full XML round trip. In that round trip a guide with coordinates, a
 * styled label and a main style is written, validated, parsed and rebuilt, then compared for
 * equivalence with the original.
 */
package com.qualara.vis.specification.guide;

import com.qualara.vis.specification.DataValue;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.label.LabelSpecification;
import com.qualara.vis.specification.style.StyleSpecification;
import com.qualara.vis.specification.style.TextAlignmentType;
import com.qualara.vis.specification.style.TextStyle;
import com.qualara.vis.util.XmlSerialization;

import java.io.ByteArrayInputStream;
import java.io.StringWriter;

import junit.framework.TestCase;

import org.w3c.dom.Document;

public class LineGuideSpecificationTest
    extends TestCase
{
    public void testLabel()
    {
        String label = "Line label";
        LineGuideSpecification lineGuide = new LineGuideSpecification();
        // addLabel(String) wraps the text in a new LabelSpecification, so the guide ends up with
        // one label whose first text specification holds the string.
        lineGuide.addLabel(label);
        LabelSpecification[] labels = lineGuide.getLabelSpecifications();
        assertEquals(1, labels.length);
        assertEquals(label, labels[0].getTextSpecifications()[0].getText());
    }
    
    public void testLabelSpec()
    {
        String label = "Line label";
        LabelSpecification labelSpec = new LabelSpecification(label);
        LineGuideSpecification lineGuide = new LineGuideSpecification();
        // Same check as testLabel, but here the caller builds the LabelSpecification and addLabel
        // passes that object straight to add.
        lineGuide.addLabel(labelSpec);
        LabelSpecification[] labels = lineGuide.getLabelSpecifications();
        assertEquals(1, labels.length);
        assertEquals(label, labels[0].getTextSpecifications()[0].getText());
    }
    
    public void testSetExpandToFit()
    {
        LineGuideSpecification lineGuide = new LineGuideSpecification();
        lineGuide.setExpandToFit(Boolean.TRUE);
        assertTrue(lineGuide.getExpandToFit().booleanValue());
    }
    
    public void testSerialization() throws Exception
    {
        VisualizationSpecification visSpec = new VisualizationSpecification();
        GraphSpecification graphSpec = new GraphSpecification();
        
        LineGuideSpecification lineGuide = new LineGuideSpecification();
        lineGuide.setX(new DataValue("3"));
        lineGuide.setY(new DataValue("4"));
        lineGuide.setZ(new DataValue("7"));
        // x1 and x2 take names rather than numbers, so the round trip covers DataValues holding
        // text as well as numeric constants; z1 and z2 stay unset because the class has no setters
        // for them.
        lineGuide.setX1(new DataValue("foobar"));
        lineGuide.setX2(new DataValue("foobar2"));
        lineGuide.setY1(new DataValue("1"));
        lineGuide.setY2(new DataValue("5"));
        lineGuide.setExpandToFit(Boolean.TRUE);
        
        LabelSpecification labelSpec =  new LabelSpecification("FOOO");
        // Declared as TextStyle to reach setTextAlignment; this style belongs to the label, while
        // the one passed to setStyle below becomes the guide's main style.
        TextStyle style = new StyleSpecification();
        style.setTextAlignment(TextAlignmentType.RIGHT);
        labelSpec.setStyle(style);
        lineGuide.addLabel(labelSpec);
        
        lineGuide.setStyle(new StyleSpecification());
        
        graphSpec.addGuide(lineGuide);
        visSpec.addFrame(graphSpec);
        
        StringWriter writer = new StringWriter();
        XmlSerialization xmlSerialization = new XmlSerialization();
        xmlSerialization.write(visSpec, writer);
        
        String xml = writer.toString();
        xmlSerialization.validate(xml);
        
        Document document = 
            xmlSerialization.parse(new ByteArrayInputStream(xml.getBytes()));
        
        VisualizationSpecification visSpec2 = new VisualizationSpecification(document);
        assertTrue(visSpec.equivalent(visSpec2));
    }
}
