/*
 * JUnit base test that builds a minimal scene and checks which items are picked from an element
 * graphic. Subclasses supply the graphic, variable set, position statistic and extra aesthetics.
 * setUp places the graphic under a CellGraphic frame and registers it with a one-scale coordinate
 * system. It then gives the graphic a 2D position aesthetic over one exact scale with zero
 * margins, and a 400 by 300 root cell, and initializes it. The test picks at the cell centre and
 * checks the logged items.
 */
package com.qualara.vis.model.graphics.geometry;

import com.qualara.vis.ItemInfo;
import com.qualara.vis.SimpleIdentifier;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.model.aesthetics.Aesthetics;
import com.qualara.vis.model.aesthetics.PositionAesthetic;
import com.qualara.vis.model.algebra.VarSet;
import com.qualara.vis.model.coordinates.BaseCoordinates;
import com.qualara.vis.model.facets.Cell;
import com.qualara.vis.model.graphics.Graphic;
import com.qualara.vis.model.graphics.Visitor;
import com.qualara.vis.model.graphics.frames.CellGraphic;
import com.qualara.vis.model.scales.NiceRange;
import com.qualara.vis.model.scales.ScaleModel;
import com.qualara.vis.model.scales.ScaleSystemManager;
import com.qualara.vis.model.statistics.PositionStatistic;
import com.qualara.vis.processors.PickFilter;
import com.qualara.vis.processors.picking.InformationProcessor;
import com.qualara.vis.specification.Length;

import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.Rectangle2D;
import java.util.Collections;
import java.util.List;

import junit.framework.TestCase;

public abstract class ElementGraphicAbstractTest extends TestCase {
    ScaleModel scaleModel;
    ScaleSystemManager coordinateSystem;
    ElementGraphic graphic;

    protected void setUp() throws Exception {
        super.setUp();
        // The frame is built with a null base identifier, so its cells fall back to null when they
        // have no identifier of their own.
        Graphic frame = new CellGraphic(null);
        Aesthetics frameAesthetics = new Aesthetics();
        frame.setAesthetics(frameAesthetics);
        Aesthetics aesthetics = new Aesthetics();
        scaleModel = makeScaleSpecification();
        addAesthetics(aesthetics);
        // A single scale model, the subclass statistic and a 2D base coordinate system make up the
        // position aesthetic.
        PositionAesthetic position = new PositionAesthetic(new ScaleModel[] {scaleModel}, getStatistic(), null, new BaseCoordinates(2));
        aesthetics.setPosition(position);
        VarSet varset = getVarset();
        coordinateSystem = new ScaleSystemManager(new ScaleModel[] {new ScaleModel()});
        coordinateSystem.setIdentifier(new SimpleIdentifier("coordinates", "coordinates"));
        graphic = makeGraphic(varset);
        coordinateSystem.addGraphic(graphic);
        frame.addChild(graphic);
        // Aesthetics are set after the graphic is attached to the frame, and the root cell before
        // initialize, which must come last.
        graphic.setAesthetics(aesthetics);

        // Root cell with no facet keys; the 400 by 300 bounds match the processing rectangle used
        // in the test.
        Cell cell = new Cell(varset, Collections.EMPTY_MAP, false);
        cell.setBounds(new Rectangle2D.Double(0, 0, 400, 300));

        graphic.setRootCell(cell);
        graphic.initialize();
    }

    protected abstract ElementGraphic makeGraphic(VarSet varset);

    protected abstract VarSet getVarset();

    protected abstract PositionStatistic getStatistic();

    protected abstract void addAesthetics(Aesthetics aesthetics) throws VisualizationException;

    /**
     * Zero margins and exact end mappings keep the data range from being padded or widened.
     */
    ScaleModel makeScaleSpecification() {
        ScaleModel result = new ScaleModel();
        result.setLowerMargin(Length.ZERO);
        result.setUpperMargin(Length.ZERO);
        result.setLowerMapping(NiceRange.EXACT);
        result.setUpperMapping(NiceRange.EXACT);
        return result;
    }

    public void testCellShapesAddedToInfo() {
        Cell rootCell = graphic.getRootCell();
        Rectangle2D bounds = rootCell.getBounds(true);
        // Shift to the middle of the cell so primitive collision testing works
        InformationProcessor g = new InformationProcessor(new PickFilter(new Rectangle2D.Double(bounds.getCenterX(), bounds.getCenterY(), 1, 1)), null);
        // One item is logged before processing starts, so the graphic must add exactly one more to
        // reach the expected two.
        g.log(ItemInfo.makeItemInfo(new SimpleIdentifier("graph", "graph")));
        graphic.startProcessing(g, new Rectangle(0,0,400,300));
        ItemInfo[] items = g.getItems();
        assertEquals(2, items.length);
        ItemInfo info = items[0];
        Shape[] shape = (Shape[]) info.get(ItemInfo.SHAPE_KEY);
        // The first item must carry exactly one shape.
        assertEquals(1, shape.length);
    }

    protected class MockVisitor extends Visitor {
        /**
         * A visitor over the unit square whose visit and modify calls do nothing.
         */
        MockVisitor() {
            super(new Rectangle2D.Double(0, 0, 1, 1));
        }
        public void visit(Graphic graphic, List primitives) {}
        public void modify(String key, Object value) {}
    }
}
