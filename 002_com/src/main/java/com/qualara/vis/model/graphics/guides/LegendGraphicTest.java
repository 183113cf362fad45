/*
 * Tests that a legend graphic with one target yields exactly one primitive when a visitor is
 * passed through it, with or without a title. setUp builds a point graphic, gives it a single
 * fill-color renderer aesthetic, and wraps the graphic and aesthetic as the legend's only target.
 * Each test then runs a counting visitor through accept. The visitor adds up the sizes of the
 * primitive lists it receives and checks that the first primitive is a legend primitive carrying
 * the legend's identifier.
 */
package com.qualara.vis.model.graphics.guides;

import com.qualara.vis.Identifier;
import com.qualara.vis.SimpleIdentifier;
import com.qualara.vis.labels.CompositeLabel;
import com.qualara.vis.model.aesthetics.Aesthetics;
import com.qualara.vis.model.aesthetics.RendererAesthetic;
import com.qualara.vis.model.algebra.MockVarSets;
import com.qualara.vis.model.algebra.Purpose;
import com.qualara.vis.model.algebra.VarSet;
import com.qualara.vis.model.graphics.Graphic;
import com.qualara.vis.model.graphics.Visitor;
import com.qualara.vis.model.graphics.geometry.PointGraphic;
import com.qualara.vis.model.scales.ScaleModel;
import com.qualara.vis.model.scales.ScaleSystemManager;
import com.qualara.vis.specification.aesthetic.ColorAffectType;
import com.qualara.vis.specification.legend.LegendTargetSpecification;
import com.qualara.vis.view.primitives.LegendPrimitive;
import com.qualara.vis.view.renderers.Renderers;
import com.qualara.vis.view.styles.StyleCycle;

import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import java.util.List;

import junit.framework.Assert;
import junit.framework.TestCase;

public class LegendGraphicTest extends TestCase{

    private LegendGraphic legend;
    private final Identifier IDENTIFIER = new SimpleIdentifier("A unique ID");
    private final LegendTargetSpecification TARGET_IDENTIFIER = new LegendTargetSpecification();
    private final Identifier TITLE_IDENTIFIER = new SimpleIdentifier("A unique title ID");

    public LegendGraphicTest(String s) {
        super(s);
    }

    protected void setUp() throws Exception {
        // The point graphic's varset crosses a two-variable coordinate varset with a one-variable
        // shader-aesthetic varset, so the graphic has a variable of that purpose alongside its
        // positions.
        VarSet varset = MockVarSets.makeAB(Purpose.COORDINATE).cross(MockVarSets.makeA(Purpose.SHADER_AESTHETIC));
        PointGraphic point = new PointGraphic(varset, new ScaleSystemManager(new ScaleModel[] {}), "Foo");
        RendererAesthetic aesthetic = new RendererAesthetic(new ScaleModel(), Renderers.makeColor("color", null, null, null, ColorAffectType.FILL, false, StyleCycle.getColorDefaultCycle()), null);
        Aesthetics aesthetics = new Aesthetics();
        aesthetics.addAesthetic(aesthetic);
        point.setAesthetics(aesthetics);

        legend = new LegendGraphic(false);
        legend.setBounds(new Rectangle(0,0,100, 100), true);
        // The legend's only target pairs the point graphic with the same aesthetic object that was
        // added to the graphic's aesthetics above.
        legend.add(new AestheticLegendTarget(TARGET_IDENTIFIER, point, aesthetic, null));
        legend.setIdentifier(IDENTIFIER);
    }

    public void testLegend() throws Exception{
        MockVisitor visitor = new MockVisitor();
        legend.accept(visitor);
        assertEquals(1, visitor.getCount());
    }

    public void testLegendWithTitle() throws Exception {
        // Setting a title must not change the primitive count: the visitor is still expected to
        // see exactly one primitive.
        legend.setTitle(TITLE_IDENTIFIER, makeLabel());
        MockVisitor visitor = new MockVisitor();
        legend.accept(visitor);

        assertEquals(1, visitor.getCount());
    }

    private CompositeLabel makeLabel(){
        CompositeLabel label = new CompositeLabel();
        label.addString("Title");
        return label;
    }

    private class MockVisitor extends Visitor {

        public MockVisitor(){
            super(new Rectangle2D.Double(0, 0, 1, 1));
        }

        int count = 0;

        private int getCount(){
            return count;
        }

        /**
         * The count accumulates across visit calls, and the Java assert runs only when assertions
         * are enabled. The cast and the identifier check always run, so a first primitive of
         * another type fails with a ClassCastException, and an empty list fails on get(0).
         */
        public void visit(Graphic graphic, List primitives){
            count += primitives.size();
            assert count == 1;

            LegendPrimitive legendPrimitive = (LegendPrimitive) primitives.get(0);
            Assert.assertEquals(IDENTIFIER, legendPrimitive.getIdentifier());
        }

        /**
         * Left empty because the tests only look at visit.
         */
        public void modify(String name, Object value) {

        }
    }
}
