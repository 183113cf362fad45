/*
 * Base class for layouts that place a tree of Cells, starting at root, inside a rectangle. A
 * subclass implements setBounds, which takes a target rectangle, per-cell gaps and an optional
 * height-to-width aspect, and returns the rectangle it actually used. setBoundsReducingForGaps is
 * the zero-gap entry point. The action list and preferred cell size are held here for subclasses
 * to read while computing bounds, so they should be set before setBounds is called.
 */
package com.qualara.vis.model.layout;

import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.model.facets.Cell;
import com.qualara.vis.model.graphics.actionList.ActionList;
import com.qualara.vis.util.RectangleUtilities;
import com.qualara.vis.view.styles.Style;

import java.awt.Dimension;
import java.awt.geom.Dimension2D;
import java.awt.geom.Rectangle2D;

abstract class CellLayout {

    final Cell root;
    private final Style cellStyle;
    protected ActionList cellActionList;
    /**
     * Default preferred cell size of 500 by 300, used until setPreferredCellSize replaces it.
     */
    protected Dimension2D preferredCellSize = new Dimension(500, 300);

    protected CellLayout(Cell root, Style cellStyle) {
        this.root = root;
        this.cellStyle = cellStyle;
    }

    public Style getCellStyle() {
        return cellStyle;
    }

    public void setCellActionList(ActionList cellActionList) {
        this.cellActionList = cellActionList;
    }

    public abstract Dimension2D getCellsOverallRange();

    /**
     * Shrinks bounds along one axis so that each of the width-by-height grid cells has height =
     * width * aspect, with extraVertical extra height per row, and centres the result by passing
     * half the freed space, negated, to expand. Example: bounds 1000x600, counts 2x3, aspect 1,
     * extra 0 gives 500 per column and 200 per row; 200 is not above 500, so the width per cell
     * becomes 200, 600 pixels are free, and expand gets -300 horizontally.
     */
    static Rectangle2D reduceToFitAspect(Rectangle2D bounds, Dimension cellCounts, double aspect, double extraVertical) {
        double horizontalPerCell = bounds.getWidth() / cellCounts.width;
        double verticalPerCell = bounds.getHeight() / cellCounts.height;
        verticalPerCell -= extraVertical;
        if (verticalPerCell > horizontalPerCell * aspect) {
            verticalPerCell = horizontalPerCell * aspect;
            double pixelsFree = bounds.getHeight() - (verticalPerCell + extraVertical) * cellCounts.height;
            double inset = pixelsFree / 2;
            bounds = RectangleUtilities.expand(bounds, 0, -inset);
        } else {
            horizontalPerCell = verticalPerCell / aspect;
            double pixelsFree = bounds.getWidth() - horizontalPerCell * cellCounts.width;
            double inset = pixelsFree / 2;
            bounds = RectangleUtilities.expand(bounds, -inset, 0);
        }
        return bounds;
    }


    public void setPreferredCellSize(Dimension2D preferredCellSize) {
        this.preferredCellSize = preferredCellSize;
    }


    abstract Rectangle2D setBounds(Rectangle2D rectangle2D, CellSpacing cellSpacing, Double aspect) throws VisualizationException;

    /**
     * Uses a new CellSpacing, whose four gaps all start at zero, and drops the returned rectangle.
     */
    public void setBoundsReducingForGaps(Rectangle2D rectangle2D, Double aspect)
            throws VisualizationException {

        setBounds(rectangle2D, new CellSpacing(), aspect);
    }
}
