/*
 * Checks the visibility renderer from Renderers.makeVisibility by binding it to a categorical or
 * interval scale and reading RendererContext.isVisible after each applyToContext call. Every test
 * builds its own renderer, scale and context, then reuses that one context for every call, so each
 * assertion reads the state written by the call just before it. The cases cover the default split
 * over categories, user-assigned mappings, values at and near zero on a continuous scale, swapped
 * second and third factory arguments, and a domain that excludes zero under a visible or hidden
 * base style with the final factory argument false or true.
 */
package com.qualara.vis.view.renderers;

import com.qualara.vis.model.scales.NiceRange;
import com.qualara.vis.model.scales.Scale;
import com.qualara.vis.model.scales.ScaleFactory;
import com.qualara.vis.util.OrderedSet;
import com.qualara.vis.util.format.Format;
import com.qualara.vis.view.styles.LabelLocation;
import com.qualara.vis.view.styles.Style;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;

import junit.framework.TestCase;

public class VisibilityRendererTest extends TestCase {

    /**
     * With no user mappings, the first category, A, is expected hidden and B and C visible.
     */
    public void testCategorical() throws Exception {
        Renderer renderer = Renderers.makeVisibility("visible", null, null, null, false);
        String[] categories = new String[]{"A", "B", "C"};
        Scale scale = ScaleFactory.createCategorical(new OrderedSet<Comparable>(Arrays.asList(categories)),
                NiceRange.EXACT, NiceRange.EXACT, 0, 0, new Format(Locale.US), null);
        renderer.setScale(scale);

        RendererContext context = new RendererContext(Style.getDefaultStyle(), 100f, Collections.EMPTY_LIST,
                new LabelLocation(), true, null, false);

        // Each call passes the category's position in the array along with the category itself.
        renderer.applyToContext(0, "A", context);
        assertFalse(context.isVisible());
        renderer.applyToContext(1, "B", context);
        assertTrue(context.isVisible());
        renderer.applyToContext(2, "C", context);
        assertTrue(context.isVisible());
    }

    /**
     * Mapping one category to FALSE hides only that one; A, hidden in testCategorical, is expected
     * to turn visible once a mapping is set.
     */
    public void testCategoricalWithMappingToFALSE() throws Exception {
        Renderer renderer = Renderers.makeVisibility("visible", null, null, null, false);
        String[] categories = new String[]{"A", "B", "C"};
        Scale scale = ScaleFactory.createCategorical(new OrderedSet<Comparable>(Arrays.asList(categories)),
                NiceRange.EXACT, NiceRange.EXACT, 0, 0, new Format(Locale.US), null);
        renderer.setScale(scale);
        HashMap map = new HashMap();
        map.put("B", Boolean.FALSE);
        // The raw-typed map is keyed by category value, with a Boolean visibility as the value.
        renderer.setUserAssignedMappings(map);

        RendererContext context = new RendererContext(Style.getDefaultStyle(), 100f, Collections.EMPTY_LIST,
                new LabelLocation(), true, null, false);

        renderer.applyToContext(0, "A", context);
        assertTrue(context.isVisible());
        renderer.applyToContext(1, "B", context);
        assertFalse(context.isVisible());
        renderer.applyToContext(2, "C", context);
        assertTrue(context.isVisible());
    }

    /**
     * Mapping B to TRUE is expected to leave B as the only visible category, so unmapped
     * categories take the opposite of the mapped value rather than their unmapped results.
     */
    public void testCategoricalWithMappingToTRUE() throws Exception {
        Renderer renderer = Renderers.makeVisibility("visible", null, null, null, false);
        String[] categories = new String[]{"A", "B", "C"};
        Scale scale = ScaleFactory.createCategorical(new OrderedSet<Comparable>(Arrays.asList(categories)),
                NiceRange.EXACT, NiceRange.EXACT, 0, 0, new Format(Locale.US), null);
        renderer.setScale(scale);
        HashMap map = new HashMap();
        map.put("B", Boolean.TRUE);
        renderer.setUserAssignedMappings(map);

        RendererContext context = new RendererContext(Style.getDefaultStyle(), 100f, Collections.EMPTY_LIST,
                new LabelLocation(), true, null, false);

        renderer.applyToContext(0, "A", context);
        assertFalse(context.isVisible());
        renderer.applyToContext(1, "B", context);
        assertTrue(context.isVisible());
        renderer.applyToContext(2, "C", context);
        assertFalse(context.isVisible());
    }

    public void testContinuous() throws Exception {
        Renderer renderer = Renderers.makeVisibility("visible", null, null, null, false);
        // The interval runs from 0 to 5 on both ranges, with exact ends.
        Scale scale = ScaleFactory.createInterval(new NiceRange(0, 5), new NiceRange(0, 5),
                NiceRange.EXACT, NiceRange.EXACT, 0, 0, new Format(Locale.US), null);
        renderer.setScale(scale);

        RendererContext context = new RendererContext(Style.getDefaultStyle(), 100f, Collections.EMPTY_LIST,
                new LabelLocation(), true, null, false);

        renderer.applyToContext(0, null, context);
        assertFalse(context.isVisible());
        // 1e-8 must still read as hidden while 0.001 must read as visible, so the switch from
        // hidden to visible lies between these two values.
        renderer.applyToContext(.00000001, null, context);
        assertFalse(context.isVisible());
        renderer.applyToContext(.001, null, context);
        assertTrue(context.isVisible());
        renderer.applyToContext(.5, null, context);
        assertTrue(context.isVisible());
        renderer.applyToContext(1, null, context);
        assertTrue(context.isVisible());
        // 1000 lies far above the scale's upper end of 5 and is still expected visible.
        renderer.applyToContext(1000, null, context);
        assertTrue(context.isVisible());
    }

    /**
     * Passing Boolean.TRUE then Boolean.FALSE as the second and third arguments reverses the
     * results of testContinuous: zero and near-zero become visible and 1 becomes hidden.
     */
    public void testContinuousInvertedLowHigh() throws Exception {
        Renderer renderer = Renderers.makeVisibility("visible", Boolean.TRUE, Boolean.FALSE, null, false);
        Scale scale = ScaleFactory.createInterval(new NiceRange(0, 5), new NiceRange(0, 5),
                NiceRange.EXACT, NiceRange.EXACT, 0, 0, new Format(Locale.US), null);
        renderer.setScale(scale);

        RendererContext context = new RendererContext(Style.getDefaultStyle(), 100f, Collections.EMPTY_LIST,
                new LabelLocation(), true, null, false);

        renderer.applyToContext(0, null, context);
        assertTrue(context.isVisible());
        renderer.applyToContext(.00000001, null, context);
        assertTrue(context.isVisible());
        renderer.applyToContext(1, null, context);
        assertFalse(context.isVisible());
    }

    /**
     * The domain 1 to 2 excludes zero; with the final factory argument false, 1 maps to hidden and
     * 2 to visible, while 0 and 3, outside the domain, come out visible under the default style.
     */
    public void testContinuousDefaultingToVisibleWithDomainNoPeg() throws Exception {
        Renderer renderer = Renderers.makeVisibility("visible", null, null, null, false);
        Scale scale = ScaleFactory.createInterval(new NiceRange(1, 2), new NiceRange(1, 2),
                NiceRange.EXACT, NiceRange.EXACT, 0, 0, new Format(Locale.US), null);
        renderer.setScale(scale);

        RendererContext context = new RendererContext(Style.getDefaultStyle(), 100f, Collections.EMPTY_LIST,
                new LabelLocation(), true, null, false);

        renderer.applyToContext(0, null, context);
        assertTrue(context.isVisible());
        renderer.applyToContext(1, null, context);
        assertFalse(context.isVisible());
        renderer.applyToContext(2, null, context);
        assertTrue(context.isVisible());
        renderer.applyToContext(3, null, context);
        assertTrue(context.isVisible());
    }

    /**
     * Same scale as the previous test, but the style has visible set to "false": 0 and 3 are now
     * expected hidden, while 1 stays hidden and 2 visible, so values outside the domain follow the
     * style.
     */
    public void testContinuousDefaultingToHiddenWithDomainNoPeg() throws Exception {
        Style hidingStyle = new Style("visible", "false");

        Renderer renderer = Renderers.makeVisibility("visible", null, null, null, false);

        Scale scale = ScaleFactory.createInterval(new NiceRange(1, 2), new NiceRange(1, 2),
                NiceRange.EXACT, NiceRange.EXACT, 0, 0, new Format(Locale.US), null);
        renderer.setScale(scale);

        RendererContext context = new RendererContext(hidingStyle, 100f, Collections.EMPTY_LIST,
                new LabelLocation(), true, null, false);

        renderer.applyToContext(0, null, context);
        assertFalse(context.isVisible());
        renderer.applyToContext(1, null, context);
        assertFalse(context.isVisible());
        renderer.applyToContext(2, null, context);
        assertTrue(context.isVisible());
        renderer.applyToContext(3, null, context);
        assertFalse(context.isVisible());
    }

    /**
     * With the final factory argument true and the same hiding style, 0 is expected to match the
     * result at 1 and 3 the result at 2, which fits clamping values outside the domain onto its
     * ends instead of falling back to the style.
     */
    public void testContinuousWithDomainAndPeg() throws Exception {
        Style hidingStyle = new Style("visible", "false");

        Renderer renderer = Renderers.makeVisibility("visible", null, null, null, true);

        Scale scale = ScaleFactory.createInterval(new NiceRange(1, 2), new NiceRange(1, 2),
                NiceRange.EXACT, NiceRange.EXACT, 0, 0, new Format(Locale.US), null);
        renderer.setScale(scale);

        RendererContext context = new RendererContext(hidingStyle, 100f, Collections.EMPTY_LIST,
                new LabelLocation(), true, null, false);

        renderer.applyToContext(0, null, context);
        assertFalse(context.isVisible());
        renderer.applyToContext(1, null, context);
        assertFalse(context.isVisible());
        renderer.applyToContext(2, null, context);
        assertTrue(context.isVisible());
        // 3 reads visible here although the hidden style made it hidden in the previous test.
        renderer.applyToContext(3, null, context);
        assertTrue(context.isVisible());
    }
}
