/*
 * Tests that a label-location renderer bound to one axis maps a data value through a 0 to 100
 * interval scale into that coordinate of the label context's position, leaving the other
 * coordinate NaN. setUp builds a fresh scale before each test. Each test sets that scale on the
 * renderer before applying values to one shared context, and expects a NaN value to turn both
 * coordinates back to NaN.
 */
package com.qualara.vis.view.renderers;

import com.qualara.vis.model.scales.NiceRange;
import com.qualara.vis.model.scales.Scale;
import com.qualara.vis.model.scales.ScaleFactory;
import com.qualara.vis.util.ExtendedTestCase;
import com.qualara.vis.util.Range;
import com.qualara.vis.util.format.Format;
import com.qualara.vis.view.styles.LabelLocation;
import com.qualara.vis.view.styles.Style;

import java.util.Locale;

public class TestLabelLocationRenderer extends ExtendedTestCase {

  private Scale scale;

  protected void setUp() throws Exception {
    // Both ranges run 0 to 100 and use EXACT rather than NICE, which is why the tests expect a
    // value of 10 to come out as 0.1.
    this.scale = ScaleFactory.createInterval(
        new Range(0, 100),
        new Range(0, 100), NiceRange.EXACT, NiceRange.EXACT,
        0, 0,
        new Format(Locale.US),
        null);
  }

  public void testRenderX() {
    Renderer r = new LabelLocationRenderer("labelPosition", "x", false);
    r.setScale(scale);
    Style style = Style.getDefaultStyle();
    LabelLocation defaultLabelLocation = new LabelLocation(0, 0, 600);
    LabelRendererContext context = new LabelRendererContext(
    		style, 100f, defaultLabelLocation, null, false); 
    // 10 on the 0 to 100 scale is expected as 0.1, and the y coordinate, which an x renderer does
    // not write, stays NaN.
    r.applyToContext(10, null, context);
    assertEquals(.1, context.getPosition().getX(), 0.000001);
    assertTrue(Double.isNaN(context.getPosition().getY()));
    // The context is reused, so this checks that NaN replaces the earlier 0.1 instead of keeping
    // it.
    r.applyToContext(Double.NaN, null, context);
    assertTrue(Double.isNaN(context.getPosition().getX()));
    assertTrue(Double.isNaN(context.getPosition().getY()));
  }

  public void testRenderY() {
    Renderer r = new LabelLocationRenderer("labelPosition", "y", false);
    r.setScale(scale);
    Style style = Style.getDefaultStyle();
    LabelLocation defaultLabelLocation = new LabelLocation(0, 0, 600);
    LabelRendererContext context = new LabelRendererContext(
    		style, 100f, defaultLabelLocation, null, false); 
    // Mirror of the x case: 10 lands at 0.1 on y while x stays NaN.
    r.applyToContext(10, null, context);
    assertTrue(Double.isNaN(context.getPosition().getX()));
    assertEquals(.1, context.getPosition().getY(), 0.000001);
    r.applyToContext(Double.NaN, null, context);
    assertTrue(Double.isNaN(context.getPosition().getX()));
    assertTrue(Double.isNaN(context.getPosition().getY()));
  }

}
