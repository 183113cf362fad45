/*
 * Draws a filled background rectangle for each cell reached through the root cell's iterator,
 * reusing this one primitive for every cell. For each cell, draw updates the inherited shape and
 * facet, and the identifier reported by getIdentifier, then builds a renderer context and hands
 * the cell to drawShape. Labels are never drawn for these backgrounds.
 */
package com.qualara.vis.view.primitives;

import com.qualara.vis.Identifier;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.model.facets.Cell;
import com.qualara.vis.model.graphics.actionList.ActionList;
import com.qualara.vis.processors.GraphicsProcessor;
import com.qualara.vis.view.renderers.LabelRendererContext;
import com.qualara.vis.view.renderers.RendererContext;
import com.qualara.vis.view.styles.LabelLocation;
import com.qualara.vis.view.styles.Style;

import java.awt.Shape;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.Iterator;

public class CellBackgroundPrimitive extends SimpleRectanglePrimitive {
    private static final LabelLocation autoLocation  = new LabelLocation(1, 1,   500, null, false);
    private final Cell rootCell;
    /**
     * Set only while draw is running, for a non-leaf cell, so getIdentifier reports that cell;
     * null otherwise.
     */
    private Identifier cellIdentifier;

    /**
     * Create a cell background primitive.
     *
     * @param id the identifier
     * @param rootCell the parent cell for this background
     * @param actionList Action list to modify objects which are under the pointer
     * @param shape the shape of the cell
     */
    public CellBackgroundPrimitive (Identifier id, Cell rootCell, ActionList actionList, Rectangle2D shape) {
        super(id, shape, "cell");
        this.rootCell = rootCell;
        this.actionList = actionList;
    }

    public void draw(GraphicsProcessor processor, Rectangle2D bounds) throws VisualizationException {
        // Cleared first so a draw that failed partway through does not leave a stale cell
        // identifier behind.
        this.cellIdentifier = null;

        // Computed once from the whole panel bounds, not from each cell, and shared by every
        // cell's context.
        float panelSize = ShapeUtilities.getMinimumDimension(bounds);

        Iterator<Cell> iterator = rootCell.getIterator();

        while (iterator.hasNext()) {
            Cell cell = iterator.next();

            Rectangle2D bounds2D = cell.getOuterBounds();
            // Don't draw cells that are too small.
            if (bounds2D.getWidth() < 1.0 || bounds2D.getHeight() < 1.0) continue;

            if (!processor.isViewable(bounds2D)) continue;

            // Leaf cells report this primitive's own identifier instead.
            this.cellIdentifier = cell.isLeaf() ? null : cell.getIdentifier();

            // The shape and facet are overwritten per cell, so the inherited drawing and metadata
            // code sees the current cell.
            this.shape = bounds2D;
            setFacet(cell.getCellKey());

            Style style = getStyle(cell, getStyle(), actionList);

            RendererContext context = new RendererContext(style, panelSize, true, cell.getCellKey(), useStrokeWidthForWidth);
            context.setZ(getDefaultZ());

            if (processor.needsInfo()) {
                addMetaData(context);
                setCasesForCell(cell);
            }

            drawShape(processor, bounds2D, context, getItemInfo(processor, context, bounds2D));
        }

        // Restored after the loop so calls made after draw do not see the last cell's facet or
        // identifier.
        setFacet(null);
        this.cellIdentifier = null;
    }

    public Identifier getIdentifier() {
        return cellIdentifier == null ? super.getIdentifier() : cellIdentifier;
    }

    public void drawLabels(GraphicsProcessor processor, Rectangle2D bounds) throws VisualizationException {
        // do nothing
    }

    protected LabelLocation getAutoLabelLocation() {
        return autoLocation;
    }

    protected Point2D getLabelAttachPoint(Shape c, LabelRendererContext context, int textWidth) {
        return null;    
    }

    protected float[] getShapeCenter(int textWidth) {
        return new float[0];
    }

    protected float[] makeTransformedUpVector(float[] global) {
        return global;
    }

    /**
     * The cell's own style wins over the given fallback, global actions are then applied, and only
     * leaf cells get the per-key highlight style on top.
     */
    public static Style getStyle(Cell cell, Style style, ActionList actionList) {
        Style localStyle = cell.getStyle();
        if (localStyle == null) localStyle = style;

        // We only need to modify by global actions here.
        localStyle = actionList.modifyStyleForGlobals(localStyle);

        if (cell.isLeaf()) {
            // Only do highlighting if this is a leaf cell.
            localStyle = actionList.getStyle(cell.getCellKey(), localStyle);
        }

        return localStyle;
    }


}
