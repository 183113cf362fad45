/*
 * Keeps selection highlights for a visualization component and paints them around its normal
 * rendering. Each highlight pairs a shape with a DrawMethod that holds fill, outline colour,
 * stroke and a SelectionType. Entries sit in one of two insertion-ordered maps: ontop entries are
 * painted in the overlay under the component's navigation transform, and underneath entries in the
 * underlay without it. Callers add entries, clear them by type, and query for the current cell or
 * a given shape.
 */
package com.qualara.vis.modelviewer.interactivity;

import com.qualara.vis.component.VisualizationComponent;
import com.qualara.vis.implementation.AbstractController;
import com.qualara.vis.specification.SpecificationChangeEvent;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Shape;
import java.awt.Stroke;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class ModelViewerBaseController extends AbstractController {

    /**
     * Outline three units wide with round caps and joins and no dash pattern.
     */
    protected static final BasicStroke OUTLINE =
        new BasicStroke(3f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND, 3f, null, 0.0f);
    protected static final Color STROKE_COLOR = new Color(0, 51, 153);
    /**
     * Keyed by Shape, so adding an equal shape again replaces its draw settings but keeps its
     * original paint position.
     */
    protected final Map<Shape, ModelViewerBaseController.DrawMethod> ontop = new LinkedHashMap<Shape, ModelViewerBaseController.DrawMethod>();
    protected final Map<Shape, ModelViewerBaseController.DrawMethod> underneath = new LinkedHashMap<Shape, ModelViewerBaseController.DrawMethod>();

    ModelViewerBaseController(final VisualizationComponent vc) {
        super(vc, 900);
    }

    public void startingBuild() {
    }

    public void specificationChanged(final SpecificationChangeEvent sce) {
    }

    public void specificationWasReplaced() {
    }

    public boolean isEmpty() {
        return ontop.size() == 0
            && underneath.size() == 0;
    }

    public void clear(final SelectionType type) {
        // A null type clears every entry from both maps; any other type removes only the entries
        // of that type.
        if (null == type) {
            ontop.clear();
            underneath.clear();
        } else {
            removeFromMap(ontop, type);
            removeFromMap(underneath, type);
        }
    }

    public void addSelection(final Shape s, final boolean beneath, final Color frontAndBackFill,
                             final Color outlineColor, final BasicStroke outlineStroke, final SelectionType type) {
        if (beneath) {
            underneath.put(s, new ModelViewerBaseController.DrawMethod(
                                                                    frontAndBackFill,
                                                                    outlineColor,
                                                                    outlineStroke,
                                                                    type));
        } else {
            ontop.put(s, new ModelViewerBaseController.DrawMethod(
                                                               frontAndBackFill,
                                                               outlineColor,
                                                               outlineStroke,
                                                               type));
        }
    }

    /**
     * Returns the first CELL entry in insertion order from the chosen map, or null when there is
     * none.
     */
    public Shape getCurrentCellShape(final boolean beneath) {
        Shape currentCell = null;
        Map<Shape, DrawMethod> currentMap = beneath? underneath: ontop;
        for (Shape tempShape : currentMap.keySet()) {
            DrawMethod dm = currentMap.get(tempShape);
            if (dm.selType == SelectionType.CELL){
                currentCell = tempShape;
                break;
            }
        }

        return currentCell;
    }

    public void paintOverlay(final Graphics2D g) {
        // Stroke and paint are saved because each DrawMethod changes them, and they are restored
        // after the transform is undone.
        final Stroke s = g.getStroke();
        final Paint p = g.getPaint();
        component.getNavigation().transform(g);
        for (Map.Entry<Shape, ModelViewerBaseController.DrawMethod> e : ontop.entrySet()) {
            e.getValue().draw(g, e.getKey());
        }
        component.getNavigation().untransform(g);
        g.setStroke(s);
        g.setPaint(p);
    }

    public void paintUnderlay(final Graphics2D g) {
        // The rebuild hook runs before drawing and does nothing in this class.
        rebuildSelectionIfNecessary();
        final Stroke s = g.getStroke();
        final Paint p = g.getPaint();
        for (Map.Entry<Shape, ModelViewerBaseController.DrawMethod> e : underneath.entrySet()) {
            e.getValue().draw(g, e.getKey());
        }
        g.setStroke(s);
        g.setPaint(p);
    }

    public boolean containCell(final Shape s) {
        // Only the ontop map is searched for cells.
        return containShape(ontop, SelectionType.CELL, s);
    }

    public boolean containShape(final SelectionType seltype, final Shape s) {
        return containShape(ontop, seltype, s) || containShape(underneath, seltype, s);
    }

    private boolean containShape(final Map<Shape, ModelViewerBaseController.DrawMethod> map,
                                 final SelectionType seltype, final Shape s){
        boolean contain = false;
        for (Shape shape : map.keySet()) {
            DrawMethod dm = map.get(shape);
            // A match needs both the same selection type and an equal shape.
            if (dm.selType == seltype && shape.equals(s)){
                contain = true;
                break;
            }
        }
        return contain;
    }

    protected void rebuildSelectionIfNecessary() {
    }

    private void removeFromMap(final Map<Shape, ModelViewerBaseController.DrawMethod> map,
                               final SelectionType type) {
        // Removing through the map during a key set iteration invalidates the iterator. A fresh
        // iterator is therefore taken after each removal, and the scan starts over.
        Iterator<Shape> iterator = map.keySet().iterator();
        while (iterator.hasNext()) {
            Shape s = iterator.next();
            ModelViewerBaseController.DrawMethod dm = map.get(s);
            if (dm.selType == type) {
                map.remove(s);
                iterator = map.keySet().iterator();
            }
        }
    }

    /**
     * Draw settings for one highlighted shape; a null fill or outline colour skips that part of
     * the drawing.
     */
    private static final class DrawMethod {
        private final Color fill;
        private final Color stroke;
        private final Stroke strokeStyle;
        private SelectionType selType;

        private DrawMethod(final Color fill, final Color stroke, final Stroke strokeStyle,
                           final SelectionType type) {
            this.fill = fill;
            this.stroke = stroke;
            this.strokeStyle = strokeStyle;
            this.selType = type;
        }

        private void draw(final Graphics2D g, final Shape s) {
            if (fill != null) {
                g.setPaint(fill);
                // Fill comes before the outline so the outline stays visible on top of it.
                g.fill(s);
            }
            if (stroke != null) {
                g.setPaint(stroke);
                // With no stroke style, the outline uses whatever stroke g holds, which can be one
                // set by an earlier entry in the same paint pass.
                if (strokeStyle != null) {
                    g.setStroke(strokeStyle);
                }
                g.draw(s);
            }
        }
    }

    /**
     * Tags each entry so clear, getCurrentCellShape and containShape can act on one kind of
     * highlight at a time.
     */
    public static enum SelectionType {NAME, CELL}
}
