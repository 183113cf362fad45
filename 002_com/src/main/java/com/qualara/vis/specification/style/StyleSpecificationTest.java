/*
 * Unit tests for StyleSpecification covering its attribute accessors, how opacity folds into the
 * returned color, lengths in pixel, inch and percent units, and a full XML round trip. Most tests
 * start from a fresh specification, check that an attribute reads as null, then set it and read it
 * back. testSerialization nests a style in a graph inside a visualization. It writes that model to
 * XML, then parses, validates and rebuilds it. The rebuilt copy must be equivalent and keep its
 * borders, colors and extensions.
 */
package com.qualara.vis.specification.style;

import com.qualara.vis.specification.BoundedLength;
import com.qualara.vis.specification.ExtensionSpecification;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.Length;
import com.qualara.vis.specification.UnitType;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.util.XmlSerialization;

import java.awt.Color;
import java.awt.Font;
import java.awt.font.TextAttribute;
import java.io.ByteArrayInputStream;
import java.io.StringWriter;
import java.util.Map;

import junit.framework.TestCase;

import org.w3c.dom.Document;

public class StyleSpecificationTest extends TestCase {

    /**
     * Each flag has three states: null until set, then TRUE or FALSE. Setting FALSE must store
     * FALSE, not clear it, or booleanValue would fail on null.
     */
    public void testBoldItalicUnderline() {
        StyleSpecification spec = new StyleSpecification();
        assertNull(spec.getFontBold());
        assertNull(spec.getFontItalic());
        assertNull(spec.getFontUnderline());
        
        spec.setFontBold(Boolean.TRUE);
        assertTrue(spec.getFontBold().booleanValue());
        spec.setFontBold(Boolean.FALSE);
        assertFalse(spec.getFontBold().booleanValue());
        
        spec.setFontItalic(Boolean.TRUE);
        assertTrue(spec.getFontItalic().booleanValue());
        spec.setFontItalic(Boolean.FALSE);
        assertFalse(spec.getFontItalic().booleanValue());

        // The setter is spelled setFontUnderLine and the getter getFontUnderline, yet both act on
        // the same flag here.
        spec.setFontUnderLine(Boolean.TRUE);
        assertTrue(spec.getFontUnderline().booleanValue());
        spec.setFontUnderLine(Boolean.FALSE);
        assertFalse(spec.getFontUnderline().booleanValue());
    }
    
    public void testFontMethod() {
        StyleSpecification spec = new StyleSpecification();
        assertNull(spec.getFontItalic());
        assertNull(spec.getFontUnderline());
        
        // Font.getAttributes returns a new map, so putting posture and underline into it leaves
        // the first font unchanged; the styled font is built from the edited map.
        Font font = new Font("Serif",Font.PLAIN,1);
        Map map = font.getAttributes();
        map.put(TextAttribute.POSTURE,TextAttribute.POSTURE_OBLIQUE);
        map.put(TextAttribute.UNDERLINE,TextAttribute.UNDERLINE_ON);
        font = new Font(map);
        
        // setFont must derive italic from an oblique posture and underline from UNDERLINE_ON; bold
        // is not checked here.
        spec.setFont(font);
        assertTrue(spec.getFontItalic().booleanValue());
        assertTrue(spec.getFontUnderline().booleanValue());
    }
    
    public void testBorderMethod() {
        StyleSpecification spec = new StyleSpecification();
        assertNull(spec.getStrokeDecoration());
        spec.setStrokeDecoration(StrokeDecorationType.ETCH_LOWERED);
        assertEquals(StrokeDecorationType.ETCH_LOWERED,spec.getStrokeDecoration());
        // Passing null returns the decoration to the unset state.
        spec.setStrokeDecoration(null);
        assertNull(spec.getStrokeDecoration());
    }
    
    public void testColor() {
        StyleSpecification spec = new StyleSpecification();
        assertNull(spec.getColor());
        assertNull(spec.getOpacity());
        // With no opacity set, the color keeps its own alpha, 255 for Color.red.
        spec.setColor(Color.red);
        
        assertEquals(255,spec.getColor().getRed());
        assertEquals(0,spec.getColor().getGreen());
        assertEquals(0,spec.getColor().getBlue());
        assertEquals(255,spec.getColor().getAlpha());

        // Opacity scales alpha: 0.501 × 255 = 127.755, and the expected 128 means the result is
        // rounded, not truncated. The RGB channels are unchanged.
        spec.setOpacity(new Float(.501f));
        assertEquals(255,spec.getColor().getRed());
        assertEquals(0,spec.getColor().getGreen());
        assertEquals(0,spec.getColor().getBlue());
        assertEquals(128,spec.getColor().getAlpha());

        // Opacity is held apart from the color, so a later setColor keeps alpha at 128 instead of
        // taking blue's own 255.
        spec.setColor(Color.blue);
        assertEquals(0,spec.getColor().getRed());
        assertEquals(0,spec.getColor().getGreen());
        assertEquals(255,spec.getColor().getBlue());
        assertEquals(128,spec.getColor().getAlpha());

        // set the color with opacity included
        spec.setColor(Color.blue, true);
        // Alpha now reads 255, the color's own value, in place of the 128 that the stored opacity
        // gave.
        assertEquals(0,spec.getColor().getRed());
        assertEquals(0,spec.getColor().getGreen());
        assertEquals(255,spec.getColor().getBlue());
        assertEquals(255,spec.getColor().getAlpha());
        
    }
    
    public void testDepth() {
        StyleSpecification spec = new StyleSpecification();
        
        // Absolute units need no reference length, so Float.NaN is passed. Two inches giving 192
        // pixels means 96 pixels per inch.
        spec.setDepth(2,UnitType.IN);
        assertEquals(192.0,spec.getDepth().getValueInPixels(Float.NaN),.001);
        
        spec.setDepth(10,UnitType.PX);
        assertEquals(10.0,spec.getDepth().getValueInPixels(Float.NaN),.001);
        
        // Percent needs the reference: 20% of 250 is 50 pixels.
        spec.setDepth(20,UnitType.PERCENT);
        assertEquals(50.0,spec.getDepth().getValueInPixels(250f),.001);
        
        // The cast selects the setDepth(Length) form, and null clears the depth.
        spec.setDepth((Length)null);
        assertNull(spec.getDepth());
    }
    
    public void testHeight() {
        StyleSpecification spec = new StyleSpecification();
        
        // Same unit cases as testDepth, with the Length built first and handed to setHeight.
        spec.setHeight(new Length(2,UnitType.IN));
        assertEquals(192.0,spec.getHeight().getValueInPixels(Float.NaN),.001);
        
        spec.setHeight(new Length(10,UnitType.PX));
        assertEquals(10.0,spec.getHeight().getValueInPixels(Float.NaN),.001);
        
        spec.setHeight(new Length(20,UnitType.PERCENT));
        assertEquals(50.0,spec.getHeight().getValueInPixels(250f),.001);
        
        spec.setHeight((Length)null);
        assertNull(spec.getHeight());
    }
    
    public void testGetAllValidKeys() {
        StyleSpecification s = new StyleSpecification();
        // The pattern index is reported under the key "pattern". Only attributes that have been
        // set are listed, so the array has exactly one entry.
        s.setPatternIndex(new Integer(2));
        String[] keys = s.getAllValidKeys();
        assertEquals(1,keys.length);
        assertEquals("pattern",keys[0]);
    }
    
    public void testGetAttributeAsString() {
        StyleSpecification s = new StyleSpecification();
        s.setPatternIndex(new Integer(2));
        // The Integer 2 comes back as its decimal text.
        assertEquals("2",s.getAttributeAsString("pattern"));
    }
    
    public void testGetDashing(){
        StyleSpecification style = new StyleSpecification();
        assertNull(style.getStrokeDashing());
        Length[] dashing = new Length[3];
        dashing[0] = new Length(5, UnitType.MM);
        dashing[1] = new Length(3, UnitType.IN);
        dashing[2] = new Length(2, UnitType.PX);
        // One dashing array may mix units; the test checks only that all three entries come back.
        style.setStrokeDashing(dashing);
        
        Length[] newDashing = style.getStrokeDashing();
        
        assertEquals(3, newDashing.length);
    }
    
    public void testLocations() {
        
        StyleSpecification spec = new StyleSpecification();
        assertNull(spec.getTextLocationHorizontal());
        assertNull(spec.getTextLocationVertical());
        assertNull(spec.getTextInside());
        
        spec.setTextLocationHorizontal(RelativeLocationType.CENTER);
        assertEquals(RelativeLocationType.CENTER,spec.getTextLocationHorizontal());
        
        spec.setTextLocationVertical(RelativeLocationType.NEGATIVE);
        assertEquals(RelativeLocationType.NEGATIVE,spec.getTextLocationVertical());

        spec.setTextInside(LabelInsideType.TRUE);
        assertEquals(LabelInsideType.TRUE,spec.getTextInside());
        
    }
    
    public void testPeggedSize() {
        StyleSpecification spec = new StyleSpecification();
        // The BoundedLength takes three Lengths. The test checks that the second and third come
        // back as min and max, compared through Length.equals with a 0.001 tolerance.
        spec.setSize(new BoundedLength(new Length("5%"),new Length("5px"),new Length("99px")));
        // not particularly advanced here, but just make sure we can build this stuff and get it out
        BoundedLength size = (BoundedLength) spec.getSize();
        assertTrue(new Length("5px").equals(size.getMin(),0.001));
        assertTrue(new Length("99px").equals(size.getMax(),0.001));
    }
    
    public void testSerialization() throws Exception {
        
        VisualizationSpecification visSpec = new VisualizationSpecification();
        GraphSpecification gSpec = new GraphSpecification();
        
        // Two extension maps are attached. Their order must survive the round trip, because the
        // first one read back is expected to carry key.
        ExtensionSpecification extension = new ExtensionSpecification();   
        String key =  "testBogusFoobar";
        extension.put(key,"yipee");
                 
        ExtensionSpecification extension2 = new ExtensionSpecification();
        extension2.put("second","second test");
                   
        StyleSpecification style1 = new StyleSpecification();
        StyleSpecification innerStyle = new StyleSpecification();
        innerStyle.setColor(Color.BLUE);

        
        style1.addExtension(extension);
        style1.addExtension(extension2);
        // A nested style with its own color is carried too, so the writer must handle a style
        // inside a style.
        style1.addStyle(innerStyle);
        
        style1.setColor(Color.BLACK);
        style1.setOpacity(new Float(.5f));
        style1.setTextAlignment(TextAlignmentType.DECIMAL);
        style1.setTextMaxAttachedHeight(new Length("10px"));
        style1.setTextMaxAttachedWidth(new Length("10px"));
        style1.setTextIgnoreNewLines(Boolean.TRUE);
        style1.setTextTwoCharacterVertical(Boolean.TRUE);
        style1.setTextBaselineRotated(Boolean.TRUE);
        style1.setSaturation(new Float(0.2));
        style1.setSecondaryBrightness(new Float(0.3));
        style1.setBorderBottom(BorderStyleType.NORMAL);
        style1.setBorderTop(BorderStyleType.DASHED);
        style1.setBorderLeft(BorderStyleType.DOUBLE);
        // Only the bottom, right and left border colors are set; top stays unset and must read
        // back as null.
        style1.setBorderColorBottom(Color.red);
        style1.setBorderColorRight(Color.cyan);
        style1.setBorderColorLeft(Color.gray);
        style1.setBorderRight(BorderStyleType.THICK);
        style1.setHeight(Length.PERCENT_100);
        style1.setTextInside(LabelInsideType.PREFERRED);
        
        gSpec.setStyle(style1);
        visSpec.addFrame(gSpec);
        
        visSpec.checkValid();
        
        // flatten the spec to a string, then recreate the specification to compare for equivalence.

        StringWriter writer = new StringWriter();
        XmlSerialization xmlSerialization = new XmlSerialization( );
        xmlSerialization.write(visSpec, writer);
        String xml = writer.toString();
        // The XML text is parsed into a DOM Document and also validated as a string. getBytes uses
        // the platform default charset.
        Document document =xmlSerialization.parse(new ByteArrayInputStream(xml.getBytes()));
        xmlSerialization.validate(xml);
        
        // The copy is rebuilt from the parsed Document. equivalent compares the two models as a
        // whole before the field checks below.
        VisualizationSpecification visSpec2 = new VisualizationSpecification(document);

        assertTrue(visSpec.equivalent(visSpec2));
        
        // The first GraphSpecification found is the one added above. Its style is cast back to
        // StyleSpecification to reach the extensions.
        GraphSpecification graph = visSpec2.findDescendantsOfType(GraphSpecification.class)[0];
        FrameStyle style2 = graph.getStyle();
        ExtensionSpecification[] extensions = ((StyleSpecification)style2).getExtensionSpecifications();
        
        assertTrue(extensions.length == 2);
        
        assertEquals("yipee",extensions[0].get(key));       
        assertTrue(style2.getColor() != null);

        // Border types are compared by their text form.
        assertTrue(style2.getBorderTop().toString().equals(BorderStyleType.DASHED.toString()));
        assertTrue(style2.getBorderBottom().toString().equals(BorderStyleType.NORMAL.toString()));
        assertTrue(style2.getBorderRight().toString().equals(BorderStyleType.THICK.toString()));
        assertTrue(style2.getBorderLeft().toString().equals(BorderStyleType.DOUBLE.toString()));
 
        assertTrue(style2.getBorderColorBottom().equals(Color.red)); 
        assertTrue(style2.getBorderColorRight().equals(Color.cyan));
        assertNull(style2.getBorderColorTop());
        assertTrue(style2.getBorderColorLeft().equals(Color.gray));
    }
    
    public void testShadowing() {
        StyleSpecification spec = new StyleSpecification();
        assertNull(spec.getShadowColor());
        assertNull(spec.getShadowDx());
        assertNull(spec.getShadowDy());
        
        // Color, dx and dy are set together. Against 200 pixels, the 5% offset gives 10 and the
        // 10% offset gives 20.
        spec.setShadow(new Color(5,6,7,8),new Length("5%"),new Length("10%"));
        assertEquals(5,spec.getShadowColor().getRed(),.001f);
        assertEquals(6,spec.getShadowColor().getGreen(),.001f);
        assertEquals(7,spec.getShadowColor().getBlue(),.001f);
        assertEquals(8,spec.getShadowColor().getAlpha(),.001f);
        assertEquals(.05f*200,spec.getShadowDx().getValueInPixels(200),.0001f);
        assertEquals(.10f*200,spec.getShadowDy().getValueInPixels(200),.0001f);

        // Passing null for all three clears the shadow.
        spec.setShadow(null,null,null);
        assertNull(spec.getShadowColor());
        assertNull(spec.getShadowDx());
        assertNull(spec.getShadowDy());
        
        // A color with null offsets must throw. fail() raises an AssertionFailedError, which is an
        // Error, not an Exception, so the catch below does not swallow it and the test fails if
        // nothing is thrown.
        try {
            spec.setShadow(Color.red,null,null);
            fail();
        } catch (Exception e) {
        }
    }
    
    public void testStrokeWidth() {
        StyleSpecification spec = new StyleSpecification();
        
        // toString writes the number, then the unit suffix. Whole values print with no decimal
        // part, as 1px and 50%, while 5.5 keeps its fraction.
        spec.setStrokeWidth(new Length(1,UnitType.PX));
        assertEquals("1px",spec.getStrokeWidth().toString());

        spec.setStrokeWidth(new Length(50,UnitType.PERCENT));
        assertEquals("50%",spec.getStrokeWidth().toString());

        spec.setStrokeWidth(new Length(5.5f,UnitType.IN));
        assertEquals("5.5in",spec.getStrokeWidth().toString());

        spec.setStrokeWidth(null);
        assertNull(spec.getStrokeWidth());

    }
    
    public void testWidth() {
        StyleSpecification spec = new StyleSpecification();
        
        // Same cases as testDepth and testHeight, through setSize with a plain Length rather than
        // a BoundedLength.
        spec.setSize(new Length(2,UnitType.IN));
        assertEquals(192.0,spec.getSize().getValueInPixels(Float.NaN),.001);
        
        spec.setSize(new Length(10,UnitType.PX));
        assertEquals(10.0,spec.getSize().getValueInPixels(Float.NaN),.001);
        
        spec.setSize(new Length(20,UnitType.PERCENT));
        assertEquals(50.0,spec.getSize().getValueInPixels(250f),.001);
        
        spec.setSize((Length)null);
        assertNull(spec.getSize());
    }
    


}
