/*
 * Unit tests that build size renderers through Renderers.makeSize, attach a scale, call
 * applyToContext for a series of values, and check the width, height or depth written into a
 * RendererContext. Most tests share a three-category scale built in setUp, so the first, middle
 * and last categories map to the low end, the midpoint and the high end of the size range. The
 * pegging tests instead use an interval scale over 3 to 4 and pass values outside it.
 * testWidthRenderer changes Length's static DPI, which setUp records and tearDown puts back.
 */
package com.qualara.vis.view.renderers;

import com.qualara.vis.model.scales.NiceRange;
import com.qualara.vis.model.scales.Scale;
import com.qualara.vis.model.scales.ScaleFactory;
import com.qualara.vis.specification.Length;
import com.qualara.vis.specification.aesthetic.SizeType;
import com.qualara.vis.util.Range;
import com.qualara.vis.util.format.Format;
import com.qualara.vis.view.styles.LabelLocation;
import com.qualara.vis.view.styles.Style;

import java.util.Arrays;
import java.util.Collections;
import java.util.Locale;

import junit.framework.TestCase;

public class SizeRendererTest extends TestCase {
    private String[] categories;
    private Scale scale;
    /**
     * DPI read in setUp, because Length.setDPI changes a static setting that later tests would
     * otherwise see.
     */
    private float originalDPI;


    protected void setUp() throws Exception {
        categories = new String[]{"0", "an apple", "100"};
        // Three categories give evenly spaced positions, so a size range from a to b yields a, (a
        // + b) / 2 and b.
        scale = ScaleFactory.createCategorical(Arrays.asList(categories), NiceRange.EXACT, NiceRange.EXACT, 0.0, 0.0, new Format(Locale.US), null);
        originalDPI = Length.getDPI();
    }

    protected void tearDown() throws Exception {
        super.tearDown();
        // Runs after each test so the 72 DPI set by testWidthRenderer does not carry over into
        // other tests.
        Length.setDPI(originalDPI);
    }

    public void testTotalSizeRenderer() {
        // SizeType.ALL sets width and height together; 10px to 20px over three categories gives
        // 10, 15 and 20.
        final Renderer renderer = Renderers.makeSize(SizeType.ALL, "size", new Length("10px"), new Length("20px"), null, false, null);
        renderer.setScale(scale);
        RendererContext context = new RendererContext(Style.getDefaultStyle(), 100, Collections.EMPTY_LIST, new LabelLocation(), true, null, false);
        renderer.applyToContext(1, categories[0], context);
        assertEquals(10F, context.getHeight(), .0001f);
        assertEquals(10F, context.getWidth(), .0001f);
        // The non-numeric middle category still takes the midpoint position, (10 + 20) / 2 = 15.
        renderer.applyToContext(2, categories[1], context);
        assertEquals(15F, context.getHeight(), .0001f);
        assertEquals(15F, context.getWidth(), .0001f);
        renderer.applyToContext(3, categories[2], context);
        assertEquals(20F, context.getHeight(), .0001f);
        assertEquals(20F, context.getWidth(), .0001f);
    }

    public void testHeightRenderer() {
        // The 50% end resolves to 100 here, where the context is built with 200 and its height is
        // 200, so the range is 20 to 100 and the middle category gets (20 + 100) / 2 = 60.
        final Renderer renderer = Renderers.makeSize(SizeType.HEIGHT, "height", new Length("20px"), new Length("50%"), null, false, null);
        RendererContext context = new RendererContext(Style.getDefaultStyle(), 200, Collections.EMPTY_LIST, new LabelLocation(), true, null, false);
        float defaultValue = 200F;
        context.setWidth(defaultValue);
        renderer.setScale(scale);
        // Height is set back to 200 before each call so every apply starts from the same state;
        // width is set only once and must stay 200 because a HEIGHT renderer leaves it alone.
        context.setHeight(defaultValue);
        renderer.applyToContext(1, categories[0], context);
        assertEquals(20F, context.getHeight(), .0001f);
        assertEquals(defaultValue, context.getWidth(), .0001f);
        context.setHeight(defaultValue);
        renderer.applyToContext(2, categories[1], context);
        assertEquals(60F, context.getHeight(), .0001f);
        assertEquals(defaultValue, context.getWidth(), .0001f);
        context.setHeight(defaultValue);
        renderer.applyToContext(3, categories[2], context);
        assertEquals(100F, context.getHeight(), .0001f);
        assertEquals(defaultValue, context.getWidth(), .0001f);
    }

    public void testWidthRenderer() {
        Length.setDPI(72);  // for easy points math
        // At 72 DPI, 2in is 144 and 1in is 72, so the range runs downward and the middle category
        // gets 108; the ends need not be in ascending order.
        final Renderer renderer = Renderers.makeSize(SizeType.WIDTH, "width", new Length("2in"), new Length("1in"), null, false, null);
        renderer.setScale(scale);
        RendererContext context = new RendererContext(Style.getDefaultStyle(), 100, Collections.EMPTY_LIST, new LabelLocation(), true, null, false);
        float defaultValue = 100F;
        context.setWidth(defaultValue);
        context.setHeight(defaultValue);
        renderer.applyToContext(1, categories[0], context);
        assertEquals(defaultValue, context.getHeight(), .0001f);
        assertEquals(144F, context.getWidth(), .0001f);
        renderer.applyToContext(2, categories[1], context);
        assertEquals(defaultValue, context.getHeight(), .0001f);
        assertEquals(108F, context.getWidth(), .0001f);
        renderer.applyToContext(3, categories[2], context);
        assertEquals(defaultValue, context.getHeight(), .0001f);
        assertEquals(72F, context.getWidth(), .0001f);
    }

    public void testAspectRenderer() {
        // ASPECT keeps the area from the style's 10px size (10 × 10 = 100) and sets height / width
        // to a value from 0.5 to 2.
        final Renderer renderer = Renderers.makeSize(SizeType.ASPECT, "aspect", new Length("0.5"), new Length("2"), null, false, null);
        renderer.setScale(scale);
        Style deepStyle = new Style("size", "10px");
        RendererContext context = new RendererContext(deepStyle, 100, Collections.EMPTY_LIST, new LabelLocation(), true, null, false);
        // Before any apply the context takes 10 × 10 from the style's size, which fixes the area
        // the aspect renderer keeps.
        assertEquals(10.0F, context.getHeight(), .0001F);
        assertEquals(10.0F, context.getWidth(), .0001F);

        renderer.applyToContext(1, categories[0], context);
        // Aspect 0.5: height = sqrt(100 × 0.5) = sqrt(50) and width = sqrt(100 / 0.5) = sqrt(200),
        // so height × width is still 100.
        assertEquals(Math.sqrt(50), context.getHeight(), .0001F);
        assertEquals(Math.sqrt(200), context.getWidth(), .0001F);

        renderer.applyToContext(2, categories[1], context);
        // The middle category gives aspect 1.25: sqrt(100 × 1.25) = sqrt(125) and sqrt(100 / 1.25)
        // = sqrt(80).
        assertEquals(Math.sqrt(125d), context.getHeight(), .0001F);
        assertEquals(Math.sqrt(80d), context.getWidth(), .0001F);

        renderer.applyToContext(3, categories[2], context);
        assertEquals(Math.sqrt(200), context.getHeight(), .0001F);
        assertEquals(Math.sqrt(50), context.getWidth(), .0001F);
    }

    public void testAspectPegging() throws Exception {
        // The true argument turns pegging on, so values outside the scale's 3 to 4 domain are
        // clamped to the nearer end of the 0.5 to 2 aspect range.
        final Renderer renderer = Renderers.makeSize(SizeType.ASPECT, "aspect", new Length("0.5"), new Length("2"), null, true, null);
        renderer.setScale(ScaleFactory.createInterval(new Range(3.0, 4.0), null, NiceRange.EXACT, NiceRange.EXACT, 0D, 0D, null, null));
        Style style = new Style("size", "10px");
        RendererContext context2 = new RendererContext(style, 100, Collections.EMPTY_LIST, new LabelLocation(), true, null, false);

        // The category is null, so the interval scale works from the numeric value; 1 lies below
        // the domain and is pegged to aspect 0.5.
        renderer.applyToContext(1, null, context2);
        assertEquals(Math.sqrt(50), context2.getHeight(), .0001f);
        assertEquals(Math.sqrt(200), context2.getWidth(), .0001f);

        renderer.applyToContext(3, null, context2);
        assertEquals(Math.sqrt(50), context2.getHeight(), .0001f);
        assertEquals(Math.sqrt(200), context2.getWidth(), .0001f);

        renderer.applyToContext(4, null, context2);
        assertEquals(Math.sqrt(200), context2.getHeight(), .0001f);
        assertEquals(Math.sqrt(50), context2.getWidth(), .0001f);

        // 40 is far past the domain but still stays at aspect 2.
        renderer.applyToContext(40, null, context2);
        assertEquals(Math.sqrt(200), context2.getHeight(), .0001f);
        assertEquals(Math.sqrt(50), context2.getWidth(), .0001f);
    }

    public void testSizePegging() throws Exception {
        // Pegged 2px to 30px over the domain 3 to 4; for none of the values below does the style's
        // 100px size show through.
        final Renderer renderer = Renderers.makeSize(SizeType.ALL, "size", new Length("2px"), new Length("30px"), null, true, null);
        renderer.setScale(ScaleFactory.createInterval(new Range(3.0, 4.0), null, NiceRange.EXACT, NiceRange.EXACT, 0D, 0D, null, null));
        Style style = new Style("size", "100px");
        RendererContext context2 = new RendererContext(style, 100, Collections.EMPTY_LIST, new LabelLocation(), true, null, false);

        // Only width is checked; 1 and 3 both give 2px, and 4 and 40 both give 30px.
        renderer.applyToContext(1, null, context2);
        assertEquals(2f, context2.getWidth(), .0001f);

        renderer.applyToContext(3, null, context2);
        assertEquals(2f, context2.getWidth(), .0001f);

        renderer.applyToContext(4, null, context2);
        assertEquals(30f, context2.getWidth(), .0001f);

        renderer.applyToContext(40, null, context2);
        assertEquals(30f, context2.getWidth(), .0001f);
    }

    public void testDepthRenderer() {
        final Renderer renderer = Renderers.makeSize(SizeType.DEPTH, "depth", new Length("5%"), new Length("55%"), null, false, null);
        renderer.setScale(scale);
        Style deepStyle = new Style("depth", "50%");
        RendererContext context = new RendererContext(deepStyle, 100, Collections.EMPTY_LIST, new LabelLocation(), true, null, false);
        // A depth of 50% is held in the context as the fraction 0.5, and the renderer's 5% and 55%
        // ends likewise become 0.05 and 0.55.
        assertEquals(.5, context.getDepth(), .0001f);

        renderer.applyToContext(1, categories[0], context);
        assertEquals(.05, context.getDepth(), .0001f);

        renderer.applyToContext(2, categories[1], context);
        // The midpoint of 0.05 and 0.55 is 0.3.
        assertEquals(.3, context.getDepth(), .0001f);

        renderer.applyToContext(3, categories[2], context);
        assertEquals(.55, context.getDepth(), .0001f);
    }
}
