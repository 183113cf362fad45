package com.qualara.vis.implementation;

import com.qualara.vis.ItemInfo;
import com.qualara.vis.component.VisualizationComponent;
import com.qualara.vis.component.hit.HitInfo;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.processors.picking.InformationProcessor;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.util.Log;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.util.Collections;
import java.util.Map;

/**
 * Static coordinate and picking utilities shared by controllers; every method that takes a
 * component casts it to VisualizationComponentImpl, so any other implementation throws
 * ClassCastException.
 */
public class ControllerHelper {

    /**
     * Returns a rectangle with non-negative width and height covering the same area, so drag
     * rectangles work whichever way the mouse moved. For example x=10, width=-4 becomes x=6,
     * width=4. Null is passed through, and an already normal rectangle is returned as the same
     * object rather than a copy.
     */
    public static Rectangle normalize(Rectangle r) {
        if (r == null) {
            return null;
        }
        if (r.width >= 0 && r.height >= 0) {
            return r;
        } else {
            return new Rectangle(Math.min(r.x, r.x + r.width), Math.min(r.y, r.y + r.height),
                    Math.abs(r.width), Math.abs(r.height));
        }
    }


    /**
     * Convert Component coordinates to Visualization coordinates.
     * <p>
     * The component usually includes an insets border, so the visualization
     * will not be at component zero,zero.<p>
     *
     * If the component has no offset, null is returned.
     * 
     * @return location in Visualization coordinates
     */
    public static Point getPointForComponent(VisualizationComponent component, Point p) {
        // The offset is the visualization origin inside the component, for example an insets
        // border of 5,5 maps component point 12,20 to 7,15.
        Dimension offset = ((VisualizationComponentImpl) component).getOffset();
        if (offset == null) {
            return null;
        }
        return new Point(p.x - offset.width, p.y - offset.height);
    }

    /**
     * Take a rectangle in Component coordinates and return it in Visualization coordinates.
     * <p>
     * The component usually includes an insets border, so the visualization
     * will not be at component zero,zero.<p>
     *
     */
    public static Rectangle getRectangleInVisualizationCoordinates(Rectangle r,
            VisualizationComponent component) {
        // Normalize first so the subtraction below moves the true top-left corner. A null
        // rectangle stays null here and then fails on the field access below unless the offset is
        // null.
        r = normalize(r);
        Dimension offset = ((VisualizationComponentImpl) component).getOffset();
        if (offset == null) {
            return null;
        }
        return new Rectangle(r.x - offset.width, r.y - offset.height, r.width, r.height);
    }

    public static Shape translateFromVisualizationToComponent(Shape shape, VisualizationComponent component) {
        Dimension offset = ((VisualizationComponentImpl) component).getOffset();
        // Unlike the point and rectangle conversions, a null offset is not handled here and throws
        // NullPointerException.
        return AffineTransform.getTranslateInstance(offset.width, offset.height).createTransformedShape(shape);
    }

    public static Shape translateToVisuaulizationCoordinates(Shape shape, VisualizationComponent component) {
        Dimension offset = ((VisualizationComponentImpl) component).getOffset();
        return AffineTransform.getTranslateInstance(-offset.width, -offset.height).createTransformedShape(shape);
    }

    public static void translateGraphicsForVisualization(Graphics2D g, VisualizationComponent component) {
        Dimension offset = ((VisualizationComponentImpl) component).getOffset();
        // Must be paired with untranslateGraphicsForVisualization on the same Graphics2D, or later
        // drawing stays shifted by the offset.
        g.translate(offset.width, offset.height);
    }

    public static void untranslateGraphicsForVisualization(Graphics2D g, VisualizationComponent component) {
        Dimension offset = ((VisualizationComponentImpl) component).getOffset();
        g.translate(-offset.width, -offset.height);
    }

    public static ItemInfo[] getPickedItems(VisualizationComponent component, Point point) {
        Point hitPoint = getPointForComponent(component, point);
        // A 2x2 box centred on the point gives the picking processor an area to hit, since a
        // single point rarely lands inside thin shapes. This dereferences hitPoint, so a component
        // with a null offset throws here.
        Rectangle hitRect = new Rectangle(hitPoint.x - 1, hitPoint.y - 1, 2, 2);
        InformationProcessor p = InformationProcessor.getPickingProcessor(hitRect);
        try {
            // Picking failures are only logged; whatever items the processor collected before the
            // failure are still returned.
            component.getVisualization().runProcessor(p);
        } catch (VisualizationException ex) {
            Log.warning("ControllerHelper", "getPickedItems", "Error in picking: " + ex.getMessage());
        }
        return p.getItems();
    }

    public static ItemInfo[] getPickedItems(VisualizationComponent component, Shape shape) {
        // Callers pass an item's own shape, which is already in visualization coordinates, so it
        // is not shifted by the offset.
        InformationProcessor p = InformationProcessor.getPickingProcessor(shape);
        try {
            component.getVisualization().runProcessor(p);
        } catch (VisualizationException ex) {
            Log.warning("ControllerHelper", "getPickedItems", "Error in picking: " + ex.getMessage());
        }
        return p.getItems();
    }

    public static ItemInfo[] getItemInfo(String id, int caseNumber, VisualizationComponent component) {
        // Only items whose cases entry matches this single case number are requested.
        Map requiredMatches = Collections.singletonMap(ItemInfo.CASES_KEY, new int[]{caseNumber});
        InformationProcessor p = InformationProcessor.getInfoProcessor(id, requiredMatches);
        try {
            component.getVisualization().runProcessor(p);
        } catch (VisualizationException ex) {
            Log.warning("ControllerHelper", "getItemInfo", "Error in info retrieval: " + ex.getMessage());
        }
        return p.getItems();
    }

    /**
     * Like getItemInfo for several cases at once, with one item for each case drawn rather than
     * items merged.
     */
    public static ItemInfo[] getItemInfoNoMerge(String id, int[] cases, VisualizationComponent component) {
        Map requiredMatches = Collections.singletonMap(ItemInfo.CASES_KEY, cases);
        InformationProcessor p = InformationProcessor.getInfoProcessor(id, requiredMatches, false);
        try {
            component.getVisualization().runProcessor(p);
        } catch (VisualizationException ex) {
            Log.warning("ControllerHelper", "getItemInfoNoMerge", "Error in info retrieval: " + ex.getMessage());
        }
        return p.getItems();
    }

    public static String[] getCoordinates(ItemInfo[] items) {
        // Scans from the last item backwards, so the last item that carries coordinates wins. Null
        // entries inside that item's array stay null in the result; null is returned when no item
        // has coordinates.
        for (int i = items.length - 1; i >= 0; i--) {
            ItemInfo item = items[i];
            Object[] coords = (Object[]) item.get(ItemInfo.COORDINATES_KEY);
            if (coords != null) {
                String[] retval = new String[coords.length];
                for (int j = 0; j < retval.length; j++) {
                    if (coords[j] != null) {
                        retval[j] = coords[j].toString();
                    }
                }
                return retval;
            }
        }
        return null;
    }

    public static double[] getCoordinatesDouble(ItemInfo[] items) {
        String[] coords = getCoordinates(items);
        if (coords == null) {
            return null;
        }
        double[] retval = new double[coords.length];
        try {
            for (int i = 0; i < retval.length; i++) {
                // A null or non-numeric entry makes the whole result null rather than partly
                // filled; Double.parseDouble throws NullPointerException for a null entry, which
                // is not caught here.
                retval[i] = Double.parseDouble(coords[i]);
            }
        } catch (NumberFormatException eNumber) {
            return null;
        }
        return retval;
    }

    /**
     * Moves point back along the ray from start so that the item centre, point less the offset
     * from centre (none when null), stays inside bounds. A point whose centre is inside is
     * returned as it is; for example with bounds 0..100 wide, start 50 and point 150 on x, and no
     * offset, the result is 100.
     */
    public static Point getPointInsideVisualizationAlongRay(Point point, Point start, Point offsetFromCenter, Rectangle bounds) {
        int ox = offsetFromCenter == null ? 0 : offsetFromCenter.x;
        int oy = offsetFromCenter == null ? 0 : offsetFromCenter.y;
        double cx = point.x - ox, cy = point.y - oy;
        double sx = start.x - ox, sy = start.y - oy;
        // The largest fraction of the way from start to point that keeps the centre inside.
        double t = 1;
        if (cx < bounds.getMinX()) t = Math.min(t, (bounds.getMinX() - sx) / (cx - sx));
        if (cx > bounds.getMaxX()) t = Math.min(t, (bounds.getMaxX() - sx) / (cx - sx));
        if (cy < bounds.getMinY()) t = Math.min(t, (bounds.getMinY() - sy) / (cy - sy));
        if (cy > bounds.getMaxY()) t = Math.min(t, (bounds.getMaxY() - sy) / (cy - sy));
        if (t >= 1) {
            return point;
        }
        t = Math.max(t, 0);
        return new Point((int) Math.round(start.x + t * (point.x - start.x)),
                (int) Math.round(start.y + t * (point.y - start.y)));
    }

    public static boolean isPopupTrigger(MouseEvent e) {
        // Any button other than the primary one also counts as a popup trigger.
        return e.getButton() > MouseEvent.BUTTON1 || e.isPopupTrigger();
    }

    /**
     * An exact specification match returns at once; otherwise the containing graph of the last hit
     * that has one is the fallback, or null.
     */
    public static GraphSpecification getGraphSpecification(HitInfo[] hits, Class specClass) {
        GraphSpecification result = null;
        for (int i = 0; i < hits.length; i++) {
            if (specClass.isInstance(hits[i].getSpecification())) {
                return hits[i].getContainingGraph();
            } else if (hits[i].getContainingGraph() != null) {
                result = hits[i].getContainingGraph();
            }
        }
        return result;
    }

    public static HitInfo getHitWithSpecification(HitInfo[] hits, Class specClass) {
        for (int i = 0; i < hits.length; i++) {
            if (specClass.isInstance(hits[i].getSpecification())) {
                return hits[i];
            }
        }
        return null;
    }
}
