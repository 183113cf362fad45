/*
 * Tests how a RendererContext built from the default style changes its style values. Fill starts
 * as fully transparent black and stroke width as 1, and applying a map of style items changes
 * both. The second test shows that width and stroke width are separate values, each setter leaving
 * the other as it was.
 */
package com.qualara.vis.view.renderers;

import com.qualara.vis.specification.aesthetic.ColorAffectType;
import com.qualara.vis.view.styles.LabelLocation;
import com.qualara.vis.view.styles.Style;

import java.awt.Color;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import junit.framework.TestCase;

public class TestRendererContext extends TestCase {

  public TestRendererContext(String name) {
    super(name);
  }

  public void testApplyStyle() {
    Map styleMap = new HashMap();
    styleMap.put("fill", "red");
    styleMap.put("stroke-width", "3px");
    RendererContext r = new RendererContext(Style.getDefaultStyle(), 100f, Collections.EMPTY_LIST,
        new LabelLocation(), true, null, false);
    assertEquals(new Color(0, 0, 0, 0), r.getColor(ColorAffectType.FILL));
    assertEquals(1.0, r.getStrokeWidth(), 0.001);
    // The stroke-width item is given as 3px and is expected to read back as 3.0.
    r.applyStyleItems(styleMap, null);
    assertEquals(Color.red, r.getColor(ColorAffectType.FILL));
    assertEquals(3.0, r.getStrokeWidth(), 0.001);
  }

  public void testSetWidth() {
    RendererContext r = new RendererContext(Style.getDefaultStyle(), 200f, Collections.EMPTY_LIST,
        new LabelLocation(), true, null, false);
    // Context width was 200 at construction; setting 4.5 must leave stroke width at its default 1.
    r.setWidth(4.5f);
    assertEquals(1.0, r.getStrokeWidth(), 0.001);
    assertEquals(4.5, r.getWidth(), 0.001);
    r.setStrokeWidth(17);
    assertEquals(17.0, r.getStrokeWidth(), 0.001);
    assertEquals(4.5, r.getWidth(), 0.001);
    r.setWidth(11);
    assertEquals(17.0, r.getStrokeWidth(), 0.001);
    assertEquals(11.0, r.getWidth(), 0.001);
  }

}
