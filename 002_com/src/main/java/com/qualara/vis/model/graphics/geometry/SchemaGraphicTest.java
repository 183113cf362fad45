/*
 * Runs the shared element-graphic test harness against a SchemaGraphic fed with Tukey test data
 * and a Tukey statistic, and checks how the graphic splits its output into parts. The overridden
 * factory methods below hand the harness its graphic, data set and statistic. addAesthetics adds a
 * labeling renderer so that each part's renderer list can be inspected. testPartNames then expects
 * a box-plot primitive first, followed by the outlier and extreme symbol primitives.
 */
package com.qualara.vis.model.graphics.geometry;

import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.model.aesthetics.Aesthetics;
import com.qualara.vis.model.aesthetics.RendererAesthetic;
import com.qualara.vis.model.algebra.MockVarSets;
import com.qualara.vis.model.algebra.VarSet;
import com.qualara.vis.model.statistics.PositionStatistic;
import com.qualara.vis.model.statistics.TukeyStatistic;
import com.qualara.vis.specification.Length;
import com.qualara.vis.specification.UnitType;
import com.qualara.vis.view.primitives.SchemaPrimitive;
import com.qualara.vis.view.primitives.SymbolPrimitive;
import com.qualara.vis.view.renderers.Renderer;
import com.qualara.vis.view.renderers.RendererTestSupport;
import com.qualara.vis.view.renderers.Renderers;
import com.qualara.vis.view.styles.Style;

import java.util.List;

public class SchemaGraphicTest extends ElementGraphicAbstractTest {

    public void testPartNames() throws VisualizationException {
        coordinateSystem.build();
        graphic.accept(new MockVisitor());
        List primitives = graphic.getPrimitives();
        // Three primitives means the Tukey data produced both outliers and extremes, because
        // SchemaGraphic adds a symbol primitive for a part only when that part's filtered table
        // has rows.
        assertEquals(3, primitives.size());
        assertTrue(primitives.get(0) instanceof SchemaPrimitive);
        SchemaPrimitive box = (SchemaPrimitive) primitives.get(0);
        // The box plot must not carry the labeling from addAesthetics, so its first renderer is
        // expected to be a null renderer, while the outlier part keeps a labeling.
        assertTrue(RendererTestSupport.isNull(box.getRenderers()[0]));

        assertTrue(primitives.get(1) instanceof SymbolPrimitive);
        SymbolPrimitive outliers = (SymbolPrimitive) primitives.get(1);
        assertTrue(RendererTestSupport.isLabeling(outliers.getRenderers()[0]));
        // The part names checked here match the constants SchemaGraphic passes when it builds the
        // outlier and extreme symbol primitives.
        assertEquals("outlier", outliers.getPart());

        assertTrue(primitives.get(2) instanceof SymbolPrimitive);
        assertTrue(RendererTestSupport.isLabeling(outliers.getRenderers()[0]));
        SymbolPrimitive extremes = (SymbolPrimitive) primitives.get(2);
        assertEquals("extreme", extremes.getPart());
    }

    protected ElementGraphic makeGraphic(VarSet varset) {
        return new SchemaGraphic(varset, coordinateSystem, "foobar");
    }

    protected VarSet getVarset() {
        return MockVarSets.makeTukeyData();
    }

    protected PositionStatistic getStatistic() {
        return new TukeyStatistic();
    }

    // labels are added as a way of verifying that the graphic has distinct renderers to separate the
    // drawing of box plots and outliers
    protected void addAesthetics(Aesthetics aestheticFactory) throws VisualizationException {
        // provide an aesthetic so that we can verify that it gets and propagates the labelings
        Length length = new Length(0, UnitType.PX);
        Style style = Style.getDefaultStyle();
        final Renderer renderer = Renderers.makeLabeling(2, style, null, false, length);
        // Wrapping the labeling in a RendererAesthetic on the harness's scale model is how it
        // reaches the graphic's renderer arrays.
        RendererAesthetic labelAesthetic = new RendererAesthetic(scaleModel, renderer, null);
        aestheticFactory.addAesthetic(labelAesthetic);
    }
}
