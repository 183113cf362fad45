/*
 * Checks that a legend with one entry and no title reports that entry when a pick rectangle falls
 * on its first row. The test builds a LegendPrimitive around a single MockLegendTarget, which
 * pairs a color renderer with a two-category scale. It then maps the unit square onto a 100x100
 * frame and draws through a picking InformationProcessor. It expects exactly one picked item,
 * carrying the target's id. setUp recreates both identifiers before each test, and
 * createLegendPrimitive reads them, so it depends on setUp having run.
 */
package com.qualara.vis.view.primitives;

import com.qualara.vis.Identifier;
import com.qualara.vis.ItemInfo;
import com.qualara.vis.SimpleIdentifier;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.model.scales.NiceRange;
import com.qualara.vis.model.scales.Scale;
import com.qualara.vis.model.scales.ScaleFactory;
import com.qualara.vis.processors.picking.InformationProcessor;
import com.qualara.vis.specification.aesthetic.ColorAffectType;
import com.qualara.vis.util.format.Format;
import com.qualara.vis.view.renderers.Renderer;
import com.qualara.vis.view.renderers.RendererContext;
import com.qualara.vis.view.renderers.Renderers;
import com.qualara.vis.view.styles.Style;
import com.qualara.vis.view.styles.StyleCycle;
import com.qualara.vis.view.styles.SymbolMaker;
import com.qualara.vis.view.transform.OurAffineTransform;

import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.Rectangle2D;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import junit.framework.TestCase;

/**
 * Tests for LegendPrimitive
 *
 */
public class LegendPrimitiveTest extends TestCase {

    /**
     * The id the picked item must carry; the mock target returns it from getIdentifier.
     */
    private Identifier legendTargetID1;
    private Identifier legendIdentifier;

    /**
     * Tests that it's possible to click on the legend.  There is no title
     *
     * @throws Exception
     */
    public void testPickLegendNoTitle() throws Exception {
        LegendPrimitive primitive = createLegendPrimitive();

        // With AffineTransform-style concatenation, a unit point (x, y) maps to (100x, 100 -
        // 100y). y is flipped, so (0.5, 0.25) lands at (50, 75).
        OurAffineTransform t = new OurAffineTransform();
        t.translate(0,100);
        t.scale(100,-100);
        primitive.setTransforms(t,t);

        // simulated pick point within the first row of the legend
        Rectangle2D pickPoint = new Rectangle2D.Double(75,25,10,10);

        // The picking processor takes the place of a real graphics target: draw is called on it as
        // for painting, and getItems afterwards returns what it collected.
        InformationProcessor picker = InformationProcessor.getPickingProcessor(pickPoint);
        // Text collision handling is bracketed around the draw call, with layout bounds equal to
        // the 100x100 frame passed to draw.
        picker.startTextCollisionHandling();
        picker.setTextLayoutBounds(new Rectangle2D.Double(0,0,100,100));
        primitive.draw(picker, new Rectangle2D.Double(0,0,100,100) );
        picker.finishTextCollisionHandling();

        ItemInfo [] result = picker.getItems();
        // A single result with the target's id means the legend's own identifier is not reported
        // for this pick.
        assertEquals(1, result.length);
        assertEquals(legendTargetID1.getId(), result[0].getId());
    }

    protected void setUp() throws Exception {
        legendTargetID1 = new SimpleIdentifier("legendTarget1");
        legendIdentifier = new SimpleIdentifier("legend");
    }

    /**
     * Creates a new LegendPrimitive
     *
     * @return
     * @throws VisualizationException
     */
    private LegendPrimitive createLegendPrimitive() throws VisualizationException {
        final List targetList = makeTargetList();
        // A null title identifier together with the null title spec below gives the untitled
        // legend this test covers.
        final Identifier titleIdentifier = null;
        final Style legendEntryLabelStyle = Style.getDefaultStyle();
        final Style titleLabelStyle = Style.getDefaultStyle();


        // The 100x100 rectangle matches the frame later passed to draw and the text layout bounds.
        return new LegendPrimitive(
                legendIdentifier,
                titleIdentifier,
                null, // titleSpec
				new Rectangle(0,0,100,100),
                targetList,
                new MockBackgroundColorSource(),
                legendEntryLabelStyle,
                titleLabelStyle,
				false // frameEntries
        );
    }

    private Legendable makeLegendTarget() throws VisualizationException {

        // Only the affect name and the default color cycle are supplied; expression and the other
        // optional arguments are null, and the color affect type is BOTH.
        Renderer renderer = Renderers.makeColor(
                "color", // affect
                null,
                null, // expression
                null,
                ColorAffectType.BOTH,
                false, // independentMapping
                StyleCycle.getColorDefaultCycle() // colorCycle
        );
        Format spec = new Format(Locale.US);
        Collection categories = new LinkedList();
        categories.add("Apples");
        categories.add("Bananas");

        // A categorical scale over the two categories with exact nice-range settings; its major
        // ticks become the mock's getTicks result.
        Scale scale = ScaleFactory.createCategorical(
                categories,
                NiceRange.EXACT,
                NiceRange.EXACT,
                0D,
                0D,
                spec,
                null // dataFormat
        );
        return new MockLegendTarget(legendTargetID1, renderer, scale);
    }

    private List makeTargetList() throws VisualizationException {
        List targetList = new LinkedList();
        targetList.add(makeLegendTarget());
        return targetList;
    }


    /**
     * Minimal Legendable: one default style, no size or two-color behaviour, no line and no target
     * bounds. applyRenderers and set100percentSize do nothing, so no data value changes how an
     * entry looks.
     */
    private static class MockLegendTarget implements  Legendable {

        private final Identifier identifier;
        private final Renderer renderer;
        private final Scale scale;

        public boolean isUsingTwoColors() {
            return false;
        }

        public void applyRenderers(double dataValue, String stringValue, RendererContext symbolContext) {

        }

        public boolean isFixedGlyphSize() {
            return true;
        }

        public Rectangle2D getTargetBounds() {
            return null;
        }

        private MockLegendTarget(Identifier identifier, Renderer renderer, Scale scale) {
            this.identifier = identifier;
            this.renderer = renderer;
            this.scale = scale;
        }

        public boolean isSizeAffecting() {
            return false;
        }

        public Identifier getIdentifier() {
            return identifier;
        }

        public Scale getScale() {
            return scale;
        }

        public Renderer getRenderer() {
            return renderer;
        }

        public void set100percentSize(RendererContext context) {
        }

        public Style getStyle() {
            return Style.getDefaultStyle();
        }

        public boolean isLine() {
            return false;
        }

        /**
         * Two slots: null first, then a circle built from the fill style.
         */
        public Shape[] getGlyphs(Style lineStyle, Style fillStyle) {
            return new Shape[] {
                    null,
                    SymbolMaker.getInstance(fillStyle, "circle").makeShape()
            };
        }

        public String getLink() {
            return "";
        }

        /**
         * Delegates to the scale's major ticks with null and zero arguments, so the legend's
         * entries come from the scale built in makeLegendTarget.
         */
        public List getTicks() throws VisualizationException {
            return getScale().getMajorTicks(null, 0, null, null );
        }

        public String getStylePartName() {
            return null;
        }

        public boolean isVariableGlyph() {
            return false;
        }

        public Legendable createCombinedLegend(Legendable other) {
            return null;
        }

        public boolean isFillable() {
            return true;
        }
    }

}
