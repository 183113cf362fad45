/*
 * Checks how Style turns a map of CSS-like key/value strings into drawing values: lengths,
 * margins, padding, fonts, colors, strokes, gradient paints, text layout settings and border
 * colors. Most tests fill the shared map field, build a Style from it, and check the getter
 * results. Many tests reuse the same map for successive Styles, so keys from earlier steps stay in
 * effect for later assertions. Inheritance is tested by building a child Style on top of a parent
 * Style, and one test builds a Style from a StyleSpecification instead of a map.
 */
package com.qualara.vis.view.styles;

import com.qualara.vis.specification.ColorNaming;
import com.qualara.vis.specification.Length;
import com.qualara.vis.specification.UnitType;
import com.qualara.vis.specification.style.FontStyleType;
import com.qualara.vis.specification.style.FontWeightType;
import com.qualara.vis.specification.style.StrokeCapType;
import com.qualara.vis.specification.style.StyleSpecification;
import com.qualara.vis.specification.style.TextAlignmentType;
import com.qualara.vis.specification.style.TextStyle;
import com.qualara.vis.util.ExtendedTestCase;
import com.qualara.vis.util.SourcedImage;
import com.qualara.vis.util.TextAlignment;
import com.qualara.vis.util.TextContext;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Rectangle;
import java.awt.geom.Point2D;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * A JUnit test for the Style class.
 */
public class StyleTest extends ExtendedTestCase {
  /**
   * Key/value overrides shared by the steps of a test; entries are only added or replaced, so
   * earlier keys keep applying to later Styles in the same test.
   */
  private Map map = new HashMap();
  /**
   * Reference size passed to the size-dependent getters, so percentages resolve against it, for
   * example stroke-width 10% gives 25 and font-size 20% gives 50.
   */
  private final int size = 250;
  
  /**
   * Test fetching an image from the web.
   * FIXME: This test is internet dependent.
   */
  public void testImage() {
    // Needs network access; the test checks that the image is loaded and that the source URL is
    // returned unchanged.
    map.put("background-image", "url(http://images.example/logo.gif)");
    Style s = new Style(map);
    SourcedImage im = s.getBackgroundImage();
    assertNotNull(im);
    assertNotNull(im.getImage());
    assertEquals("http://images.example/logo.gif", im.getSourceURL());
  }

  /**
   * Test the margins
   */
  public void testMargins() {
    map.put("margin", "5");
    map.put("margin-left", "4");
    Style parent = new Style(map);
    
    HashMap childMap = new HashMap();
    childMap.put("margin", "0");
    // The parent has the shorthand margin 5 plus a left margin of 4. The child's own shorthand 0
    // covers every side except the left, where the parent's side-specific value 4 still wins.
    Style child = new Style(parent, childMap);
    assertTrue(child.getMarginRight(0) == 0);
    assertTrue(child.getMarginLeft(0) == 4);
    assertTrue(child.getMarginTop(0) == 0);
    assertTrue(child.getMarginBottom(0) == 0);
    // A side-specific key in the child takes priority over the inherited side-specific value, so
    // the left margin becomes 2.
    childMap.put("margin-left", "2");
    child = new Style(parent, childMap);
    assertTrue(child.getMarginRight(0) == 0);
    assertTrue(child.getMarginLeft(0) == 2);
    assertTrue(child.getMarginTop(0) == 0);
    assertTrue(child.getMarginBottom(0) == 0);
    // With no child shorthand, sides the child doesn't set fall back to the parent's shorthand 5,
    // while the child's top value 6 and left value 2 apply.
    childMap.remove("margin");
    childMap.put("margin-top", "6");
    child = new Style(parent, childMap);
    assertTrue(child.getMarginRight(0) == 5);
    assertTrue(child.getMarginLeft(0) == 2);
    assertTrue(child.getMarginTop(0) == 6);
    assertTrue(child.getMarginBottom(0) == 5);
  }

  /**
   * Test the padding
   */
  public void testPadding() {
    map.put("padding", "5");
    map.put("padding-left", "4");
    Style parent = new Style(map);
    
    HashMap childMap = new HashMap();
    // Follows the same precedence rules as the margin test: the inherited padding-left 4 outlasts
    // the child's shorthand 0.
    childMap.put("padding", "0");
    Style child = new Style(parent, childMap);
    assertTrue(child.getPaddingRight(0) == 0);
    assertTrue(child.getPaddingLeft(0) == 4);
    assertTrue(child.getPaddingTop(0) == 0);
    assertTrue(child.getPaddingBottom(0) == 0);
    childMap.put("padding-left", "2");
    child = new Style(parent, childMap);
    assertTrue(child.getPaddingRight(0) == 0);
    assertTrue(child.getPaddingLeft(0) == 2);
    assertTrue(child.getPaddingTop(0) == 0);
    assertTrue(child.getPaddingBottom(0) == 0);
    childMap.remove("padding");
    childMap.put("padding-top", "6");
    child = new Style(parent, childMap);
    assertTrue(child.getPaddingRight(0) == 5);
    assertTrue(child.getPaddingLeft(0) == 2);
    assertTrue(child.getPaddingTop(0) == 6);
    assertTrue(child.getPaddingBottom(0) == 5);
  }

  /**
   * Test the stroke width evaluator.
   */
  public void testStrokeWidth() {
    // Percent stroke widths scale with the size argument: 10% of 250 gives 25, while a bare number
    // and a px value are taken as they are.
    map.put("stroke-width", "10%");
    Style s = new Style(map);
    BasicStroke stroke = s.getStroke(size);
    assertEquals(25.0f, stroke.getLineWidth(), .001f);
    map.put("stroke-width", "4");
    s = new Style(map);
    stroke = s.getStroke(size);
    assertEquals(4.0f, stroke.getLineWidth(), .001f);
    map.put("stroke-width", "5px");
    s = new Style(map);
    stroke = s.getStroke(size);
    assertEquals(5.0f, stroke.getLineWidth(), .001f);
  }
  
  /**
   * Test font evaluation.
   */
  public void testFonts() {
    Style s = new Style(map);
    // With an empty map a default font is still returned.
    Font defaultFont = s.getFont(size);
    assertNotNull(defaultFont);
    
    map.put("font-family", "Serif");
    s = new Style(map);
    Font f = s.getFont(size);
    assertEquals("serif", f.getFamily().toLowerCase(Locale.US));
    // When only the family is given, the size defaults to 12 and the style defaults to plain.
    assertEquals(12, f.getSize());
    assertEquals(true, f.isPlain());

    map.put("font-size", "128");
    s = new Style(map);
    f = s.getFont(size);
    assertEquals("serif", f.getFamily().toLowerCase(Locale.US));
    assertEquals(128, f.getSize());

    map.put("font-size", "20%");
    s = new Style(map);
    f = s.getFont(size);
    assertEquals("serif", f.getFamily().toLowerCase(Locale.US));
    // A percent font size is taken of the size argument: 20% of 250 gives 50.
    assertEquals(50, f.getSize());
    
    // The family list is searched in order and the first available font is used, so the unknown
    // name is skipped.
    map.put("font-family", "UnknownFont,Serif");
    s = new Style(map);
    f = s.getFont(size);
    assertEquals("serif", f.getFamily().toLowerCase(Locale.US));

    map.put("font-family", "UnknownFont,Times New Roman,Serif");
    s = new Style(map);
    f = s.getFont(size);
    assertEquals("times new roman", f.getFamily().toLowerCase(Locale.US));

    map.put("font-weight", FontWeightType.BOLD.toString());
    s = new Style(map);
    f = s.getFont(size);
    assertTrue(f.isBold());

    // Numeric weights are accepted: 900 gives bold and 100 gives plain.
    map.put("font-weight", "900");
    s = new Style(map);
    f = s.getFont(size);
    assertTrue(f.isBold());

    map.put("font-weight", "100");
    s = new Style(map);
    f = s.getFont(size);
    assertTrue(f.isPlain());

    // The font-weight 100 from the previous step is still in the map, so only italic is checked
    // here.
    map.put("font-style", FontStyleType.ITALIC.toString());
    s = new Style(map);
    f = s.getFont(size);
    assertTrue(f.isItalic());
  }
  
  /**
   * Test keywords for colors.
   */
  public void testOldStyleColors() {
    map.put("fill", "red");
    Style s = new Style(map);
    assertEquals(Color.red, s.getColor(Style.MAIN, Style.FILL));
    
    map.put("stroke", "hotpink");
    s = new Style(map);
    assertEquals(Color.red, s.getColor(Style.MAIN, Style.FILL));
    // The stroke key is read through the SECONDARY/STROKE pair, and setting it leaves the fill
    // color unchanged; hotpink maps to 255,105,180.
    assertEquals(new Color(255,105,180), s.getColor(Style.SECONDARY, Style.STROKE));
    
    // The hex digits map to channels as 0x80=128, 0x10=16 and 0xFF=255.
    map.put("fill", "#8010FF");
    s = new Style(map);
    assertEquals(new Color(128,16,255),
        s.getColor(Style.MAIN, Style.FILL));
  }
  
  /**
   * test that the default label location is correct.
   */
  public void testDefaultLabelLocation() {
    // An empty map yields 400 for x, y and where.
    Style s = new Style(map);
    LabelLocation loc = s.getLabelLocation();
    assertEquals(400, loc.getX());
    assertEquals(400, loc.getY());
    assertEquals(400, loc.getWhere());
  }
  
  /**
   * Test stroke-dasharray
   */
  public void testDashArray() {
    // With no dash key, and with the keyword none, the stroke is solid and getDashArray returns
    // null.
    Style style = new Style(Collections.EMPTY_MAP);
    BasicStroke stroke = style.getStroke(100);
    assertEquals(null, stroke.getDashArray());

    map.put("stroke-dasharray", "none");
    style = new Style(map);
    stroke = style.getStroke(100);
    assertEquals(null, stroke.getDashArray());

    // A single dash value is repeated, giving the array {1,1}.
    map.put("stroke-dasharray", "1");
    style = new Style(map);
    stroke = style.getStroke(100);
    assertTrue(Arrays.equals(new float[]{1,1}, stroke.getDashArray()));

    map.put("stroke-dasharray", "3, 2");
    style = new Style(map);
    stroke = style.getStroke(100);
    assertTrue(Arrays.equals(new float[]{3,2}, stroke.getDashArray()));
    
    map.put("stroke-width", "10px");
    // Percent dash lengths are taken of the stroke width, not of the size argument: with a 10px
    // width, 10% and 20% give {1,2}, and with a 20px width they give {2,4}.
    map.put("stroke-dasharray", "10%, 20%");
    style = new Style(map);
    stroke = style.getStroke(100);
    assertTrue(Arrays.equals(new float[]{1,2}, stroke.getDashArray()));

    map.put("stroke-width", "20px");
    style = new Style(map);
    stroke = style.getStroke(100);
    assertTrue(Arrays.equals(new float[]{2,4}, stroke.getDashArray()));
  }

  /**
   * Test stroke-linecap/linejoin
   */
  public void testLineCap() {
    Style style = new Style(Collections.EMPTY_MAP);
    BasicStroke stroke = style.getStroke(100);
    // With no keys the cap and the join are both round.
    assertEquals(BasicStroke.CAP_ROUND, stroke.getEndCap());
    assertEquals(BasicStroke.JOIN_ROUND, stroke.getLineJoin());

    map.put("stroke-linecap", StrokeCapType.BUTT.toString());
    style = new Style(map);
    stroke = style.getStroke(100);
    // Setting only the line cap also switches the join to miter, and getOverrides returns a map
    // equal to the input.
    assertEquals(BasicStroke.CAP_BUTT, stroke.getEndCap());
    assertEquals(BasicStroke.JOIN_MITER, stroke.getLineJoin());
    assertEquals(map, style.getOverrides());

    map.put("stroke-linecap", StrokeCapType.SQUARE.toString());
    style = new Style(map);
    stroke = style.getStroke(100);
    assertEquals(BasicStroke.CAP_SQUARE, stroke.getEndCap());
    assertEquals(BasicStroke.JOIN_MITER, stroke.getLineJoin());
    assertEquals(map, style.getOverrides());
  }
  
  /**
   * Test style width
   */
  public void testWidth() {
    // An unset width is returned as NaN rather than 0; 80% of 200 gives 160, and a px value is
    // returned unchanged.
    assertTrue(Float.isNaN(new Style(Collections.EMPTY_MAP).getWidth(200)));
    assertEquals(160.0, new Style("width", "80%").getWidth(200), 0.001);
    assertEquals(50.0, new Style("width", "50px").getWidth(200), 0.001);
  }

  public void testHeight() {
    assertTrue(Float.isNaN(new Style(Collections.EMPTY_MAP).getWidth(200)));
    // 10% of 200 gives 20.
    assertEquals(20.0, new Style("height", "10%").getHeight(200), 0.001);
    assertEquals(10.0, new Style("height", "10px").getHeight(200), 0.001);
  }
  
  public void testHorizontalGradient() {
    Style style = new Style(Collections.EMPTY_MAP);
    map.put("color", "red");
    map.put("gradient-color", "#00FF00");
    // The key color supplies the main fill color and gradient-color supplies the second gradient
    // color.
    style = new Style(map);
    Rectangle r = new Rectangle(20, 40, 300, 100);
    GradientPaint paint = (GradientPaint) style.getPaint(style.getColor(Style.MAIN, Style.FILL), r);
    assertEquals(Color.red, paint.getColor1());
    assertEquals(Color.green, paint.getColor2());
    // With no angle, the gradient runs horizontally from the right-middle point (x+w, y+h/2) =
    // (320,90) to the left-middle point (20,90).
    assertTrue(new Point2D.Double(320,90).distance(paint.getPoint1()) < 0.001);
    assertTrue(new Point2D.Double(20,90).distance(paint.getPoint2()) < 0.001);
  }

  public void testVerticalGradient() {
    map.put("color", "red");
    map.put("gradient-color", "#00FF00");
    // An angle of -90 makes the gradient run from the top-middle point (170,40) to the
    // bottom-middle point (170,140).
    map.put("gradient-angle", "-90");
    Style style = new Style(map);
    Rectangle r = new Rectangle(20, 40, 300, 100);
    GradientPaint paint = (GradientPaint) style.getPaint(style.getColor(Style.MAIN, Style.FILL), r);
    assertEquals(Color.red, paint.getColor1());
    assertEquals(Color.green, paint.getColor2());
    assertTrue(new Point2D.Double(170,40).distance(paint.getPoint1()) < 0.001);
    assertTrue(new Point2D.Double(170,140).distance(paint.getPoint2()) < 0.001);
  }

  public void testDiagonalGradient() {
    map.put("color", "red");
    map.put("gradient-color", "#00FF00");
    map.put("gradient-angle", "-45");
    Style style = new Style(map);
    Rectangle r = new Rectangle(20, 40, 100, 100);
    GradientPaint paint = (GradientPaint) style.getPaint(style.getColor(Style.MAIN, Style.FILL), r);
    assertEquals(Color.red, paint.getColor1());
    assertEquals(Color.green, paint.getColor2());
    // At -45 on a 100x100 square, the ends are the top-right corner (120,40) and the bottom-left
    // corner (20,140), each offset 50 on both axes from the center (70,90).
    assertTrue(new Point2D.Double(120,40).distance(paint.getPoint1()) < 0.001);
    assertTrue(new Point2D.Double(20,140).distance(paint.getPoint2()) < 0.001);

    // For the 60x100 rectangle with center (70,90), the expected offset on each axis is (30+50)/2
    // = 40, which gives the points (110,50) and (30,130). These lie outside the rectangle's width,
    // not on its corners.
    r = new Rectangle(40, 40, 60, 100);
    paint = (GradientPaint) style.getPaint(style.getColor(Style.MAIN, Style.FILL), r);
    assertEquals(Color.red, paint.getColor1());
    assertEquals(Color.green, paint.getColor2());
    assertTrue(new Point2D.Double(110,50).distance(paint.getPoint1()) < 0.001);
    assertTrue(new Point2D.Double(30,130).distance(paint.getPoint2()) < 0.001);
  }

  public void testReversedGradient() {
    map.put("color", "red");
    map.put("gradient-color", "#00FF00");
    // A gradient-focus of 1 swaps the two end points and leaves the colors unchanged.
    map.put("gradient-focus", "1");
    Style style = new Style(map);
    Rectangle r = new Rectangle(20, 40, 300, 100);
    GradientPaint paint = (GradientPaint) style.getPaint(style.getColor(Style.MAIN, Style.FILL), r);
    assertEquals(Color.red, paint.getColor1());
    assertEquals(Color.green, paint.getColor2());
    assertTrue(new Point2D.Double(320,90).distance(paint.getPoint2()) < 0.001);
    assertTrue(new Point2D.Double(20,90).distance(paint.getPoint1()) < 0.001);
  }

  public void testCreateTextContext() {
    TextStyle textStyle = new StyleSpecification();
    textStyle.setTextAlignment(TextAlignmentType.RIGHT);
    textStyle.setTextBaselineRotated(Boolean.TRUE);
    textStyle.setTextIgnoreNewLines(Boolean.FALSE);
    textStyle.setTextMaxAttachedWidth(new Length(50, UnitType.PERCENT));

    // The text settings come from a StyleSpecification instead of a map, and the second argument
    // here is null.
    Style style = new Style((StyleSpecification) textStyle, null, Locale.ENGLISH);
    TextContext context = style.getTextContext(600);
    assertEquals(TextAlignment.RIGHT, context.getAlignment());
    assertTrue(context.isBaselineRotated());
    assertFalse(context.getIgnoreNewLines());
    assertFalse(context.getTwoCharacterVertical());
    // The 50% attached width is taken of 600, giving 300. The unset attached height comes back as
    // 10000, and two-character vertical defaults to false.
    assertEquals(300.0, context.getMaxAttachedWidth(), 0.0000001);
    assertEquals(10000.0, context.getMaxAttachedHeight(), 0.0000001);
  }

  public void testBorderColor() {
    Map map = new HashMap();
    Color red = ColorNaming.toColor("red");
    Color green = ColorNaming.toColor("green");
    map.put("border-bottom-color", "red");
    map.put("border-left-color", "green");
    // Only keys named border-*-color are expected to be read, so color2 must not change any border
    // color.
    map.put("color2", "orange"); // should be ignored
    Style style = new Style(map);
    assertEquals(ColorNaming.toString(red), ColorNaming.toString(style.getBorderColor("border-bottom-color")));
    assertEquals(ColorNaming.toString(green), ColorNaming.toString(style.getBorderColor("border-left-color")));
    // An unset border side gives a value whose ColorNaming string is null.
    assertNull(ColorNaming.toString(style.getBorderColor("border-top-color")));

  }
}
