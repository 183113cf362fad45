/*
 * Tests style renderers from Renderers.makeStyle, which take style values from a StyleCycle
 * according to the category applied on a categorical scale. The first test fills a cycle with two
 * styles and checks that category A receives the first and B the second. The second test checks
 * that a renderer made with a part name changes the context only while the context's style part
 * name matches. It also checks that a renderer built on the line-dashing cycle adds a dash array
 * to the stroke.
 */
package com.qualara.vis.view.renderers;

import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.model.scales.NiceRange;
import com.qualara.vis.model.scales.Scale;
import com.qualara.vis.model.scales.ScaleFactory;
import com.qualara.vis.specification.aesthetic.ColorAffectType;
import com.qualara.vis.util.OrderedSet;
import com.qualara.vis.util.format.Format;
import com.qualara.vis.view.styles.LabelLocation;
import com.qualara.vis.view.styles.Style;
import com.qualara.vis.view.styles.StyleCycle;

import java.awt.Color;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import junit.framework.TestCase;

/**
 * TestStyleRenderer.
 */
public class TestStyleRenderer extends TestCase {

  public void testSingleCyle() throws VisualizationException {
    Map styleMap = new HashMap();
    styleMap.put("fill", "red");
    styleMap.put("stroke-width", "3px");
    Style s1 = new Style(Style.getDefaultStyle(), styleMap);
    // The same map is changed after s1 is built, yet the assertions for A still expect red and 3,
    // so s1 must not follow later edits to the map.
    styleMap.put("fill", "green");
    styleMap.put("stroke-width", "7px");
    Style s2 = new Style(Style.getDefaultStyle(), styleMap);
    StyleCycle cycle = new StyleCycle();
    cycle.newCycle();
    cycle.add(s1);
    cycle.add(s2);
    Renderer renderer = Renderers.makeStyle("renderer", cycle, null, null);
    String[] stringValues = new String[] {"A", "B"};
    Scale scale = ScaleFactory.createCategorical(
        new OrderedSet(Arrays.asList(stringValues)), NiceRange.EXACT, NiceRange.EXACT,
        0.0, 0.0, new Format(Locale.US), null);
    renderer.setScale(scale);
    RendererContext context = new RendererContext(Style.getDefaultStyle(), 100f,
        Collections.EMPTY_LIST, new LabelLocation(), true, null, false);
    // A is the first category and is expected to get s1's red fill and 3px stroke.
    renderer.applyToContext(1.0, stringValues[0], context);
    assertEquals(Color.red, context.getColor(ColorAffectType.FILL));
    assertEquals(3.0, context.getStrokeWidth(), 0.001);
    renderer.applyToContext(2.0, stringValues[1], context);
    // B gets s2, so only the stroke width is checked here, 7 instead of 3.
    assertEquals(7.0, context.getStrokeWidth(), 0.001);
  }

  public void testApplyToPart() throws VisualizationException {
    // The last argument limits this renderer to the part named fred.
    Renderer renderer = Renderers.makeStyle("renderer", StyleCycle.getColorDefaultCycle(),
        null, "fred");
    Renderer renderer2 = Renderers.makeStyle("renderer", StyleCycle.getLineDashingCycle(), null, null);
    String[] stringValues = new String[] {"A", "B"};
    Scale scale = ScaleFactory.createCategorical(
        new OrderedSet(Arrays.asList(stringValues)), NiceRange.EXACT, NiceRange.EXACT,
        0.0, 0.0, new Format(Locale.US), null);
    renderer.setScale(scale);
    renderer2.setScale(scale);
    RendererContext context = new RendererContext(Style.getDefaultStyle(), 100f,
        Collections.EMPTY_LIST, new LabelLocation(), true, null, false);
    // ethel does not match fred, so the fill below stays the default transparent black.
    context.setStylePartName("ethel");
    renderer.applyToContext(1.0, stringValues[0], context);
    assertEquals(new Color(0, 0, 0, 0), context.getColor(ColorAffectType.FILL));
    context.setStylePartName("fred");
    // With the part name now matching, the same value gives the first color of the default color
    // cycle, red.
    renderer.applyToContext(1.0, stringValues[0], context);
    assertEquals(Color.red, context.getColor(ColorAffectType.FILL));
    assertNull(context.getStroke().getDashArray());
    // renderer2 was made with no part name and still sets a dash array while the context's part is
    // fred.
    renderer2.applyToContext(1.0, stringValues[1], context);
    assertNotNull(context.getStroke().getDashArray());
  }
}
