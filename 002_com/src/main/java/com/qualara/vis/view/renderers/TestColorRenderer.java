/*
 * Unit tests for color renderers built by Renderers.makeColor, which write a fill color into a
 * RendererContext. Each test attaches a scale and checks the color after applyToContext for a
 * series of values. Continuous scales interpolate between a start and an end color. A categorical
 * scale with no end colors takes colors from the default cycle in order. Values outside an
 * interval scale's domain either fall back to the style's color or, with pegging on, clamp to the
 * nearer end color.
 */
package com.qualara.vis.view.renderers;

import com.qualara.vis.model.scales.NiceRange;
import com.qualara.vis.model.scales.Scale;
import com.qualara.vis.model.scales.ScaleFactory;
import com.qualara.vis.specification.aesthetic.ColorAffectType;
import com.qualara.vis.util.NamedColor;
import com.qualara.vis.util.OrderedSet;
import com.qualara.vis.util.format.Format;
import com.qualara.vis.view.styles.LabelLocation;
import com.qualara.vis.view.styles.Style;
import com.qualara.vis.view.styles.StyleCycle;

import java.awt.Color;
import java.util.Arrays;
import java.util.Collections;
import java.util.Locale;

import junit.framework.TestCase;

public class TestColorRenderer extends TestCase {
    /**
     * Named constructor that JUnit 3 uses to run a single test method by name.
     */
    public TestColorRenderer(final String s) {
        super(s);
    }

    public void testTotalColorRenderer() throws Exception {
        // Black at the low end and blue at the high end over an exact 0 to 100 scale; the false
        // before the cycle leaves pegging off.
        final Renderer renderer = Renderers.makeColor("color", Color.black, Color.blue, null, ColorAffectType.FILL, false, StyleCycle.getColorDefaultCycle());
        final NiceRange domain = new NiceRange(0d, 100d);
        final NiceRange range = new NiceRange(0d, 100d);
        final Scale scale = ScaleFactory.createInterval(domain, range, NiceRange.EXACT, NiceRange.EXACT, 0d, 0d, new Format(Locale.US), null);
        renderer.setScale(scale);

        RendererContext context = new RendererContext(Style.getDefaultStyle(), 100, Collections.EMPTY_LIST, new LabelLocation(), true, null, false);
        // The domain ends map exactly to the two end colors.
        renderer.applyToContext(0, "0", context);
        assertEquals(Color.black, context.getColor(ColorAffectType.FILL));
        renderer.applyToContext(100, "100", context);
        assertEquals(Color.blue, context.getColor(ColorAffectType.FILL));
    }

    public void testCategoricalColors() throws Exception {
        // Null start and end colors with a categorical scale: each category takes the next color
        // of the default cycle, so A to E give red, blue, green, fuchsia and orange.
        final Renderer renderer = Renderers.makeColor("color", null, null, null, ColorAffectType.FILL, false, StyleCycle.getColorDefaultCycle());
        final String[] categories = {"A", "B", "C", "D", "E"};
        // Categories are passed in A to E order, the same order as the cycle colors asserted
        // below.
        Scale scale = ScaleFactory.createCategorical(new OrderedSet(Arrays.asList(categories)), NiceRange.EXACT, NiceRange.EXACT, 0d, 0d, new Format(Locale.US), null);
        renderer.setScale(scale);
        RendererContext context = new RendererContext(Style.getDefaultStyle(), 100, Collections.EMPTY_LIST, new LabelLocation(), true, null, false);
        renderer.applyToContext(0, "A", context);
        assertEquals(NamedColor.getColor("red"), context.getColor(ColorAffectType.FILL));
        renderer.applyToContext(1, "B", context);
        assertEquals(NamedColor.getColor("blue"), context.getColor(ColorAffectType.FILL));
        renderer.applyToContext(2, "C", context);
        assertEquals(NamedColor.getColor("green"), context.getColor(ColorAffectType.FILL));
        renderer.applyToContext(3, "D", context);
        assertEquals(NamedColor.getColor("fuchsia"), context.getColor(ColorAffectType.FILL));
        renderer.applyToContext(4, "E", context);
        assertEquals(NamedColor.getColor("orange"), context.getColor(ColorAffectType.FILL));
    }

    public void testContinuous() throws Exception {
        // Black to white over the domain 1 to 5, so each value gives a gray level in proportion to
        // its distance from 1.
        final Renderer renderer = Renderers.makeColor("color", Color.black, Color.white, null, ColorAffectType.FILL, false, StyleCycle.getColorDefaultCycle());
        final double[] dataValues = {1d, 2d, 3d, 4d, 5d};
        String[] stringValues = {"1", "2", "3", "4", "5"};
        final NiceRange domain = new NiceRange(1d, 5d);
        final NiceRange range = new NiceRange(1d, 5d);
        final Scale scale = ScaleFactory.createInterval(domain, range, NiceRange.EXACT, NiceRange.EXACT, 0D, 0D, new Format(Locale.US), null);
        renderer.setScale(scale);
        RendererContext context = new RendererContext(Style.getDefaultStyle(), 100, Collections.EMPTY_LIST, new LabelLocation(), true, null, false);

        for (int i = 0; i < dataValues.length; i++) {
            renderer.applyToContext(dataValues[i], stringValues[i], context);
            // The expected gray for index i is i / 4: value 3 (i = 2) gives 0.5 in each channel,
            // and value 5 gives 1, which is white.
            float c = (float) i / (dataValues.length - 1);
            assertEquals("case " + i + " failed", new Color(c, c, c), context.getColor(ColorAffectType.FILL));
        }
    }

    public void testContinuousWithDomain() throws Exception {
        final Renderer renderer = Renderers.makeColor("color", Color.blue, Color.cyan, null, ColorAffectType.FILL, false, StyleCycle.getColorDefaultCycle());
        final NiceRange domain = new NiceRange(2d, 3d);
        final NiceRange range = new NiceRange(2d, 3d);
        final Scale scale = ScaleFactory.createInterval(domain, range, NiceRange.EXACT, NiceRange.EXACT, 0D, 0D, new Format(Locale.US), null);
        renderer.setScale(scale);
        // The style sets color to yellow, which is the fill used when a value falls outside the
        // domain 2 to 3 while pegging is off.
        RendererContext context = new RendererContext(new Style("color", "yellow"), 100, Collections.EMPTY_LIST, new LabelLocation(), true, null, false);

        // 1 is below the domain, so no blue-to-cyan color is chosen and the fill is the style's
        // yellow.
        renderer.applyToContext(1, null, context);
        assertEquals(Color.yellow, context.getColor(ColorAffectType.FILL));

        renderer.applyToContext(2, null, context);
        assertEquals(Color.blue, context.getColor(ColorAffectType.FILL));

        renderer.applyToContext(3, null, context);
        assertEquals(Color.cyan, context.getColor(ColorAffectType.FILL));

        // After 3 set cyan, 4 still gives yellow rather than keeping cyan: an out-of-range value
        // resets the fill to the style color on each call.
        renderer.applyToContext(4, null, context);
        assertEquals(Color.yellow, context.getColor(ColorAffectType.FILL));

        renderer.applyToContext(5, null, context);
        assertEquals(Color.yellow, context.getColor(ColorAffectType.FILL));
    }

    public void testPegContinuousWithDomain() throws Exception {
        // Same setup with pegging on: out-of-domain values clamp to the nearer end color instead
        // of falling back to yellow.
        final Renderer renderer = Renderers.makeColor("color", Color.blue, Color.cyan, null, ColorAffectType.FILL, true, StyleCycle.getColorDefaultCycle());
        final NiceRange domain = new NiceRange(2d, 3d);
        final NiceRange range = new NiceRange(2d, 3d);
        final Scale scale = ScaleFactory.createInterval(domain, range, NiceRange.EXACT, NiceRange.EXACT, 0D, 0D, new Format(Locale.US), null);
        renderer.setScale(scale);
        RendererContext context = new RendererContext(new Style("color", "yellow"), 100, Collections.EMPTY_LIST, new LabelLocation(), true, null, false);

        // 1 is below 2, so it takes the start color, blue.
        renderer.applyToContext(1, null, context);
        assertEquals(Color.blue, context.getColor(ColorAffectType.FILL));

        renderer.applyToContext(2, null, context);
        assertEquals(Color.blue, context.getColor(ColorAffectType.FILL));

        renderer.applyToContext(3, null, context);
        assertEquals(Color.cyan, context.getColor(ColorAffectType.FILL));

        // 4 and 5 are above 3 and stay at the end color, cyan.
        renderer.applyToContext(4, null, context);
        assertEquals(Color.cyan, context.getColor(ColorAffectType.FILL));

        renderer.applyToContext(5, null, context);
        assertEquals(Color.cyan, context.getColor(ColorAffectType.FILL));
    }
}
