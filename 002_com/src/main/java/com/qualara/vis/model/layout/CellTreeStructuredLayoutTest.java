/*
 * Checks that a structured layout, given a rectangle and no aspect, places the root cell exactly
 * on that rectangle, for a single cell and for a faceted scatterplot matrix.
 */
package com.qualara.vis.model.layout;

import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.model.algebra.MockVarSets;
import com.qualara.vis.model.algebra.Purpose;
import com.qualara.vis.model.algebra.VarSet;
import com.qualara.vis.model.facets.Cell;
import com.qualara.vis.model.graphics.actionList.ActionList;
import com.qualara.vis.util.ExtendedTestCase;
import com.qualara.vis.view.styles.Style;

import java.awt.geom.Rectangle2D;
import java.util.Collections;
import java.util.Map;

public class CellTreeStructuredLayoutTest extends ExtendedTestCase {



    /**
     * One cell with no facet labels; the root bounds must equal the given rectangle.
     */
    public void testSingleCell() throws VisualizationException {
        Map facetLabelMap = Collections.EMPTY_MAP;
        Cell rootCell = new Cell(MockVarSets.makeAB(Purpose.COORDINATE), facetLabelMap, false);

        // build the layout algorithm with an empty action list
        CellTreeStructuredLayout layout = new CellTreeStructuredLayout(facetLabelMap, rootCell, false,
                Style.getDefaultFrameStyle());
        // Without an action list, getDefinedExtent would dereference null.
        layout.setCellActionList(new ActionList());
        Rectangle2D.Double rect = new Rectangle2D.Double(0.1, 0.2, 0.8, 0.6);

        layout.setBounds(rect, new CellSpacing(), null);

        assertEquals(rect, rootCell.getBounds(true), 0.00001);
    }

    /**
     * Crosses a scatterplot matrix with a faceting VarSet, so the tree has split levels to lay
     * out.
     */
    public void testSPLOM() throws Exception {
        Map facetLabelMap = Collections.EMPTY_MAP;
        VarSet splom = MockVarSets.makeSPLOM();
        VarSet faceting = MockVarSets.makeAE(Purpose.FACET);
        VarSet varset = splom.cross(faceting);
        Cell rootCell = new Cell(varset, facetLabelMap, false);

        CellTreeStructuredLayout layout = new CellTreeStructuredLayout(facetLabelMap, rootCell, false,
                Style.getDefaultFrameStyle());
        layout.setCellActionList(new ActionList());
        Rectangle2D.Double rect = new Rectangle2D.Double(0.1, 0.2, 0.8, 0.6);

        layout.setBounds(rect, new CellSpacing(), null);

        // Compares within 0.00001, allowing for rounding in the axis allocation.
        assertEquals(rect, rootCell.getBounds(true), 0.00001);
    }


}
