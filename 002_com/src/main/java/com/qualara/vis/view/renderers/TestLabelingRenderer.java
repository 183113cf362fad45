/*
 * Tests the labeling renderer from Renderers.makeLabeling against categorical and interval scales
 * by reading the label of label context 0 of a RendererContext. Each test builds the renderer,
 * sets a scale and then applies values in turn to one shared context, so each assertion sees the
 * label from the latest apply. Relabeling comes from a map set on the Format handed to the scale,
 * not from the renderer. setUp supplies the label style list that every context is built with.
 */
package com.qualara.vis.view.renderers;

import com.qualara.vis.model.scales.NiceRange;
import com.qualara.vis.model.scales.Scale;
import com.qualara.vis.model.scales.ScaleFactory;
import com.qualara.vis.specification.Length;
import com.qualara.vis.util.ExtendedTestCase;
import com.qualara.vis.util.OrderedSet;
import com.qualara.vis.util.format.Format;
import com.qualara.vis.view.styles.LabelLocation;
import com.qualara.vis.view.styles.Style;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * LabelingRenderer tests.
 */
public class TestLabelingRenderer extends ExtendedTestCase {

  /**
   * One-element list holding the default style, passed to each RendererContext as its label
   * styles.
   */
  private List labelStyles;

  protected void setUp() throws Exception {
    this.labelStyles = Collections.singletonList(Style.getDefaultStyle());
  }

  public void testApply() throws Exception {
    String[] stringValues = new String[] {"m", "f"};
    // Index 0 is the label slot the assertions later read back through getLabelContext(0).
    Renderer renderer = Renderers.makeLabeling(0, Style.getDefaultStyle(), null, false, new Length("0"));
    OrderedSet categories = new OrderedSet(Arrays.asList(stringValues));
    renderer.setScale(
    	ScaleFactory.createCategorical(
    			categories, NiceRange.NICE, NiceRange.NICE, 0, 0, new Format(Locale.US), null));
    RendererContext context = new RendererContext(Style.getDefaultStyle(), 100f,
        labelStyles, new LabelLocation(), false, null, false);
    renderer.applyToContext(1.0, stringValues[0], context);
    assertEquals("m", context.getLabelContext(0).getLabel().getIterator());
    // Applying the second category to the same context must replace the first label rather than
    // add to it.
    renderer.applyToContext(2.0, stringValues[1], context);
    assertEquals("f", context.getLabelContext(0).getLabel().getIterator());
    assertEquals("labeling", renderer.getName());
  }

  public void testRelabeledApply() throws Exception {
    String[] stringValues = new String[] {"m", "f"};
    Renderer renderer = Renderers.makeLabeling(0, Style.getDefaultStyle(), null, false, new Length("0"));
    Map relabelMap = new HashMap(2);
    relabelMap.put("m", "male");
    relabelMap.put("f", "female");
    // g is not among the scale's categories, so the relabel map holds more keys than the category
    // set.
    relabelMap.put("g", "girl");
    OrderedSet categories = new OrderedSet(Arrays.asList(stringValues));
    Format result = new Format(Locale.US);
    // Only the Format carries the relabel map, yet the labels below are expected to read male and
    // female instead of m and f.
    result.setRelabelMap(relabelMap);
    renderer.setScale(ScaleFactory.createCategorical(categories, NiceRange.NICE, NiceRange.NICE, 0, 0, result, null));
    RendererContext context = new RendererContext(Style.getDefaultStyle(), 100f,
        labelStyles, new LabelLocation(), false, null, false);
    renderer.applyToContext(1.0, stringValues[0], context);
    assertEquals("male", context.getLabelContext(0).getLabel());
    renderer.applyToContext(2.0, stringValues[1], context);
    assertEquals("female", context.getLabelContext(0).getLabel());
  }

  public void testContinuous()   throws Exception {
    Renderer renderer = Renderers.makeLabeling(0, Style.getDefaultStyle(), null, false, new Length("0"));
    double dataValues[]   = new double[] { 1, 2, 3, 4, 5 };
    String stringValues[] = new String[] { "1", "2", "3", "4", "5" };
    // Interval scale on 1 to 10 for both ranges, so each of the values 1 to 5 lies inside it.
    Scale scale = 
    	ScaleFactory.createInterval(new NiceRange(1,10), new NiceRange(1,10), NiceRange.EXACT, NiceRange.EXACT, 0, 0, new Format(Locale.US), null);
    renderer.setScale(scale);
    RendererContext context = new RendererContext(Style.getDefaultStyle(), 100f,
        labelStyles, new LabelLocation(), false, null, false);
    for (int i=0; i< dataValues.length; i++) {
    	renderer.applyToContext(i+1, stringValues[i], context);
    	// The label text is turned into a string by the inherited toString helper and parsed as a
    	// double, within 0.001; for example case 2 applies 3 and expects a label that parses to 3.
    	assertEquals("case " + i, dataValues[i], Double.parseDouble(toString(context.getLabelContext(0).getLabel().getIterator())), .001); 
    }
  }
}
