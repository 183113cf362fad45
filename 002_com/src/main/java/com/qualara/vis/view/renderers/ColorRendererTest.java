/*
 * Exercises color renderers built by Renderers.makeColor against categorical and interval scales,
 * checking the fill paint of a fillable context after each applyToContext call. Mapped values are
 * expected to give colors at the ends or between them. Unknown strings, null, NaN and unpegged
 * out-of-range values are expected to give the missing color, blue. The two interval tests differ
 * only in the peg flag.
 */
package com.qualara.vis.view.renderers;

import com.qualara.vis.model.scales.NiceRange;
import com.qualara.vis.model.scales.Scale;
import com.qualara.vis.model.scales.ScaleFactory;
import com.qualara.vis.specification.ColorNaming;
import com.qualara.vis.specification.aesthetic.ColorAffectType;
import com.qualara.vis.util.ExtendedTestCase;
import com.qualara.vis.util.Range;
import com.qualara.vis.util.format.Format;
import com.qualara.vis.view.styles.Style;
import com.qualara.vis.view.styles.StyleCycle;

import java.awt.Color;
import java.util.Arrays;
import java.util.Locale;

public class ColorRendererTest extends ExtendedTestCase {

    public void testColorRendererOnCatWithMissing() throws Exception {

        String[] categories = new String[]{"0", "an apple", "100"};
        final Scale scale = ScaleFactory.createCategorical(Arrays.asList(categories), NiceRange.EXACT,NiceRange.EXACT,0,0,new Format(Locale.US),null);
        Renderer renderer = Renderers.makeColor("c", null, null, Color.blue, ColorAffectType.MAIN, true,StyleCycle.getColorDefaultCycle());
        renderer.setScale(scale);
        final RendererContext context = new RendererContext(Style.getDefaultStyle(), 100, true, null,false);
        // Before anything is applied, the context's fill is expected to be fully transparent
        // black.
        assertEquals(new Color(0, 0, 0, 0), context.getFillPaint(null));
        // Each of the three tick categories is expected to get a different named color, with low
        // and high colors left null and the default color cycle supplied.
        renderer.applyToContext(1D, "0", context);
        assertEquals(ColorNaming.toColor("red"), context.getFillPaint(null));
        renderer.applyToContext(1D, "an apple", context);
        assertEquals(ColorNaming.toColor("green"), context.getFillPaint(null));
        renderer.applyToContext(1D, "100", context);
        assertEquals(ColorNaming.toColor("fuchsia"), context.getFillPaint(null));
        // A string that is not one of the scale's categories, and then a null string, both fall
        // back to the missing color.
        renderer.applyToContext(1D, "ookle", context);
        assertEquals(Color.blue, context.getFillPaint(null));
        renderer.applyToContext(1D, null, context);
        assertEquals(Color.blue, context.getFillPaint(null));
    }

    public void testColorRendererOnContinuousWithMissingPegged() throws Exception {
        final Scale scale = ScaleFactory.createInterval(new Range(15, 25), new Range(15, 25), NiceRange.EXACT,NiceRange.EXACT,0,0,new Format(Locale.US),null);
        Renderer renderer = Renderers.makeColor("c", Color.red, Color.white, Color.blue, ColorAffectType.MAIN, true,null);
        renderer.setScale(scale);
        final RendererContext context = new RendererContext(Style.getDefaultStyle(), 100, true, null,false);
        assertEquals(new Color(0, 0, 0, 0), context.getFillPaint(null));
        // The scale covers 15 to 25, and the test expects 15 to give the low color, red, and 25
        // the high color, white.
        renderer.applyToContext(15D, null, context);
        assertEquals(Color.red, context.getFillPaint(null));
        renderer.applyToContext(25D, null, context);
        assertEquals(Color.white, context.getFillPaint(null));
        renderer.applyToContext(20D, null, context);
        // Halfway between red (255,0,0) and white (255,255,255), each of green and blue is 127.5,
        // so the expected 0x80 (128) is that midpoint rounded up.
        assertEquals(new Color(0xFF, 0x80, 0x80), context.getFillPaint(null));
        // 1 and 100 lie outside 15 to 25; because the renderer is pegged, they are expected to
        // clamp to red and white.
        renderer.applyToContext(1D, null, context);
        assertEquals(Color.red, context.getFillPaint(null));
        renderer.applyToContext(100D, null, context);
        assertEquals(Color.white, context.getFillPaint(null));
        // NaN is not clamped even when pegged, so it is expected to produce the missing color.
        renderer.applyToContext(Double.NaN, null, context);
        assertEquals(Color.blue, context.getFillPaint(null));
    }

    public void testColorRendererOnContinuousWithMissingUnPegged() throws Exception {
        final Scale scale = ScaleFactory.createInterval(new Range(15, 25), new Range(15, 25), NiceRange.EXACT,NiceRange.EXACT,0,0,new Format(Locale.US),null);
        Renderer renderer = Renderers.makeColor("c", Color.red, Color.white, Color.blue, ColorAffectType.MAIN, false,null);
        renderer.setScale(scale);
        final RendererContext context = new RendererContext(Style.getDefaultStyle(), 100, true, null,false);
        assertEquals(new Color(0, 0, 0, 0), context.getFillPaint(null));
        renderer.applyToContext(15D, null, context);
        assertEquals(Color.red, context.getFillPaint(null));
        renderer.applyToContext(25D, null, context);
        assertEquals(Color.white, context.getFillPaint(null));
        renderer.applyToContext(20D, null, context);
        assertEquals(new Color(0xFF, 0x80, 0x80), context.getFillPaint(null));
        // Without pegging, positions outside the unit range go to the default, so both
        // out-of-range values are expected to give blue.
        renderer.applyToContext(1D, null, context);
        assertEquals(Color.blue, context.getFillPaint(null));
        renderer.applyToContext(100D, null, context);
        assertEquals(Color.blue, context.getFillPaint(null));
        renderer.applyToContext(Double.NaN, null, context);
        assertEquals(Color.blue, context.getFillPaint(null));
    }
}
