/*
 * Builds and draws the background rectangles for every cell under the root cell, one
 * SimpleRectanglePrimitive per cell that is large enough. The primitive list is built once by
 * createPrimitives and reused; accept assumes it already exists. A lazily computed needs3D flag is
 * shared by both methods. It is true when this graphic or any descendant is 3D, and it then pushes
 * the backgrounds to a fixed depth and switches the visitor into 3D mode around the drawing.
 */
package com.qualara.vis.model.graphics.frames;

import com.qualara.vis.Identifier;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.model.facets.Cell;
import com.qualara.vis.model.graphics.Graphic;
import com.qualara.vis.model.graphics.Visitor;
import com.qualara.vis.view.primitives.Primitive;
import com.qualara.vis.view.primitives.SimpleRectanglePrimitive;
import com.qualara.vis.view.styles.Style;

import java.awt.geom.Rectangle2D;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/** A Graphic for drawing cell backgrounds.  Most drawing is delegated to SimpleRectanglePrimitives. */
public final class CellGraphic extends Graphic {

    private final Identifier baseIdentifier;
    /**
     * Cached result of get3DNeeded; null until first needed, then fixed for the life of this
     * graphic.
     */
    private Boolean needs3D = null;

    /**
     * Depth given to every background primitive when 3D is needed.
     */
    private static final float CELL_BACKGROUND_Z = -10000;

    public CellGraphic(Identifier baseIdentifier) {
        this.baseIdentifier = baseIdentifier;
        // Cells extend to their expanded bounds, so backgrounds cover the full cell area.
        expandedBounds = true;
    }

    public void accept(Visitor v) throws VisualizationException {
        getLabelCollisionHandling();
        // Computed here as well as in createPrimitives, because either may run first.
        if (needs3D == null) {
            needs3D = Boolean.valueOf(get3DNeeded(this));
        }
        // 3D mode is switched on only for this drawing pass and switched off again at the end of
        // the method.
        if (needs3D.booleanValue()) {
            v.modify("use3D", Boolean.TRUE);
        }
        // Have to draw background first.  Can't do it in primitives.
        for (Iterator iterator = primitives.iterator(); iterator.hasNext();) {
            SimpleRectanglePrimitive primitive = (SimpleRectanglePrimitive) iterator.next();
            primitive.setDrawMain(Boolean.TRUE);
        }
        // Each primitive's drawMain flag is TRUE while the superclass accept runs, FALSE while the
        // visitor visits this graphic, and reset to null afterwards.
        super.accept(v);
        for (Iterator iterator = primitives.iterator(); iterator.hasNext();) {
            SimpleRectanglePrimitive primitive = (SimpleRectanglePrimitive) iterator.next();
            primitive.setDrawMain(Boolean.FALSE);
        }
        v.visit(this, primitives);
        for (Iterator iterator = primitives.iterator(); iterator.hasNext();) {
            SimpleRectanglePrimitive primitive = (SimpleRectanglePrimitive) iterator.next();
            primitive.setDrawMain(null);
        }
        if (needs3D.booleanValue()) {
            v.modify("use3D", Boolean.FALSE);
        }
    }

    public List createPrimitives() {

        // Later calls return the cached list, so cells added or resized afterwards are not
        // reflected.
        if (primitives != null) return primitives;
        if (needs3D == null) {
            needs3D = Boolean.valueOf(get3DNeeded(this));
        }
        List result = new LinkedList();
        Cell rootCell = getRootCell();
        Iterator iterator = rootCell.getRecursiveCellIterator(false);
        while (iterator.hasNext()) {
            Cell cell = (Cell) iterator.next();
            Identifier identifier = cell.getIdentifier();
            if (identifier == null) {
                // A cell without its own identifier falls back to the one given to the
                // constructor, which may itself be null.
                identifier = baseIdentifier;
            }
            Rectangle2D bounds = cell.getBounds(false);
            // Skip cells too small to draw
            if (bounds.getWidth() < 1 || bounds.getHeight() < 1) continue;
            SimpleRectanglePrimitive back = new SimpleRectanglePrimitive(identifier, bounds, "cell");
            back.setActionList(actionList);
            back.setFacet(cell.getCellKey());
            back.setStyle(getStyle(cell));
            result.add(back);
        }
        if (needs3D.booleanValue()) {
            for (Iterator resultIterator = result.iterator(); resultIterator.hasNext();) {
                Primitive primitive = (Primitive) resultIterator.next();
                primitive.set3D(CELL_BACKGROUND_Z);
            }
        }
        primitives = result;
        return result;
    }

    /**
     * Uses the cell's own style if it has one, otherwise this graphic's style. Only leaf cells
     * then pass that style through the action list, keyed by the cell key.
     */
    private Style getStyle(Cell cell) {
        Style result;
        if (cell.getStyle() != null) {
            result = cell.getStyle();
        }
        else result = getStyle();
        if (cell.isLeaf()) {
            result = actionList.getStyle(cell.getCellKey(), result);
        }
        return result;
    }

    /**
     * Depth-first search over the graphic tree that stops at the first graphic reporting is3D.
     */
    private boolean get3DNeeded(Graphic graphic) {
        if (graphic.is3D()) return true;
        for (Iterator iterator = graphic.getChildIterator(); iterator.hasNext();) {
            Graphic g = (Graphic) iterator.next();
            if (get3DNeeded(g)) return true;
        }
        return false;
    }
}
