/*
 * Paints a JMap's model in screen space as filled polygons, dots or polylines, and turns mouse
 * clicks into feature selections. installUI registers a property listener and a model change
 * listener, both of which only repaint, plus a mouse handler. uninstallUI removes them and clears
 * the map reference, so painting requires a prior installUI. Each paint, and each click, rebuilds
 * the model-to-screen transform from the current component size and model bounds, so hit testing
 * matches what was drawn. The shape builders snap transformed points to whole pixels and drop
 * consecutive points that land on the same pixel.
 */
package com.qualara.vis.map.swing;

import com.qualara.vis.util.Copyright;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JComponent;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.plaf.ComponentUI;

/**
 * A basic map painter that draws the features of the model as polygons,
 * points or lines depending on the model type.
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Examplesoft\r\n\r\nExamplesoft Products: Visualization Designer\r\n\r\n\u00a9 Copyright Examplesoft 2011\r\n\r\nUS Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP\r\nSchedule Contract with Examplesoft.\r\n\r\n")
public class BasicMapUI extends MapUI {
    /**
     * Coordinates are multiplied by this before being truncated to int, then divided back with
     * integer division; with 1, points snap to whole pixels, and a larger value would only change
     * which consecutive points count as duplicates.
     */
    private static int SUBPIXEL_RESOLUTION = 1;
    private JMap map;
    /**
     * Cycled per feature when the map is colored; the index wraps modulo the array length.
     */
    private static final Color[] COLORS = {Color.red, Color.blue, Color.yellow, Color.green};
    private PropertyChangeListener listener = new MyPropertyChangeListener();
    private SelectionHandler selectionHandler;
    private ChangeListener changeListener;

    /**
     * Returns a new instance per call, because each instance holds its own map and listener state.
     */
    public static ComponentUI createUI(JComponent c) {
        return new BasicMapUI();
    }

    @Override
    public void installUI(JComponent c) {
        super.installUI(c);
        map = (JMap) c;
        map.addPropertyChangeListener(listener);
        changeListener = new Repainter();
        // The change listener is kept in a field so the same instance can be removed in
        // uninstallUI.
        map.getModel().addChangeListener(changeListener);
        selectionHandler = new SelectionHandler();
        map.addMouseListener(selectionHandler);
    }

    @Override
    public void uninstallUI(JComponent c) {
        super.uninstallUI(c);
        // Listeners are removed from the map's model current at this point, and map is cleared
        // only afterwards because those calls still need it.
        map.removePropertyChangeListener(listener);
        map.getModel().removeChangeListener(changeListener);
        map.removeMouseListener(selectionHandler);
        map = null;
    }

    @Override
    public void paint(Graphics g, JComponent c) {
        Graphics2D g2d = (Graphics2D) g;
        // Restarts at 0 on every paint, so each feature keeps the same color across repaints as
        // long as getFeatures keeps its order.
        int colorIndex = 0;

        MapModel model = map.getModel();
        // Recomputed on every paint so the drawing follows component resizes.
        AffineTransform xform = getTransform(c, model);

        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        // Model types other than these three draw nothing.
        switch (model.getType()) {
            case polygon:
                drawPolygons(g2d, colorIndex, model, xform);
                break;
            case point:
                drawPoints(g2d, colorIndex, model, xform);
                break;
            case path:
                drawLines(g2d, colorIndex, model, xform);
                break;
        }


    }

    /**
     * For each feature, fills all of its shapes as one path, outlines it, overlays selected shapes
     * in yellow and optionally draws a label.
     */
    private void drawPolygons(Graphics2D g2d, int colorIndex, MapModel model, AffineTransform xform) {
        for (MapFeature feature : model.getFeatures()) {

            Shape poly = makePolygon(xform, feature, false);
            if (map.isColored()) {
                g2d.setColor(COLORS[colorIndex]);
            } else {
                g2d.setColor(map.getForeground());
            }
            g2d.fill(poly);
            // Outlines only features wider or taller than one pixel, so a feature shrunk to a
            // single pixel is not turned into a black dot.
            if (poly.getBounds().getWidth() > 1 || poly.getBounds().getHeight() > 1) {
                g2d.setColor(Color.black);
                g2d.draw(poly);
            }

            // Built from selected shapes only and filled after the normal fill, so it covers it;
            // with nothing selected the path stays empty and nothing is filled.
            Shape selectedPoly = makePolygon(xform, feature, true);
            g2d.setColor(Color.yellow);
            g2d.fill(selectedPoly);

            if (map.isLabeled()) {
                // Label location and anchor are drawn without the transform, so they are used as
                // screen coordinates.
                Point labelLocation = feature.getLabelLocation();
                Point labelAnchor = feature.getLabelAnchor();
                Object label = feature.getAttribute(map.getLabelAttribute());
                if (label != null) {
                    String text = label.toString();
                    g2d.setColor(Color.black);
                    g2d.draw(new Line2D.Double(labelLocation.getX(), labelLocation.getY(), labelAnchor.getX(), labelAnchor.getY()));
                    g2d.drawString(text, labelLocation.getX(), labelLocation.getY());
                }
            }

            // With four colors the index runs 0, 1, 2, 3, 0.
            colorIndex = ++colorIndex % COLORS.length;
        }
    }

    /**
     * Draws each shape of a feature as a separate open polyline; shapes that collapse to one pixel
     * come back null and are skipped. Uncolored lines use black rather than the foreground color.
     */
    private void drawLines(Graphics2D g2d, int colorIndex, MapModel model, AffineTransform xform) {
        for (MapFeature feature : model.getFeatures()) {

            for (MapShape shape : feature.getShapes()) {
                Shape poly = makePolyline(xform, shape);
                if (poly != null) {
                    if (map.isColored()) {
                        g2d.setColor(COLORS[colorIndex]);
                    } else {
                        g2d.setColor(Color.black);
                    }
                    if (map.getSelectionModel().isSelected(feature, shape)) {
                        g2d.setColor(Color.yellow);
                    }
                    g2d.draw(poly);
                }
            }

            colorIndex = ++colorIndex % COLORS.length;
        }
    }

    private void drawPoints(Graphics2D g2d, int colorIndex, MapModel model, AffineTransform xform) {

        // One ellipse is reused for every point; its 5x5 size is replaced by setFrameFromCenter
        // below.
        Ellipse2D dot = new Ellipse2D.Double(0.0, 0.0, 5, 5);
        Point2D.Float mapPoint = new Point2D.Float();

        for (MapFeature feature : model.getFeatures()) {

            for (MapShape shape : feature.getShapes()) {
                for (Point point : shape.getPoints()) {
                    mapPoint.setLocation(point.getX(), point.getY());
                    // Transforms in place; the cast holds because the destination point passed in
                    // is the one returned.
                    mapPoint = (Point2D.Float) xform.transform(mapPoint, mapPoint);
                    // A center of (x, y) and a corner of (x+3, y+3) give a 6x6 frame from x-3 to
                    // x+3.
                    dot.setFrameFromCenter(mapPoint.getX(), mapPoint.getY(), mapPoint.getX() + 3, mapPoint.getY() + 3);

                    if (map.isColored()) {
                        g2d.setColor(COLORS[colorIndex]);
                    } else {
                        g2d.setColor(map.getForeground());
                    }
                    if (map.getSelectionModel().isSelected(feature, shape)) {
                        g2d.setColor(Color.yellow);
                    }
                    g2d.fill(dot);
                    g2d.setColor(Color.black);
                    g2d.draw(dot);
                }
            }

            colorIndex = ++colorIndex % COLORS.length;
        }


    }

    /**
     * preConcatenate applies each step after the previous ones: move the bounds' minimum to the
     * origin, scale uniformly to fit, flip y, shift down by the component height, then center. For
     * bounds 200x100 in a 400x400 component: screen width = min(400, 800) = 400, scale 2, map
     * height 200, and the centering shift of -100 in y puts the map at y 100 to 300.
     */
    private AffineTransform getTransform(JComponent c, MapModel model) {
        // calculate transform from model coords to screen coords
        Rectangle2D mb = model.getBounds();
        AffineTransform xform = new AffineTransform();
        xform.preConcatenate(AffineTransform.getTranslateInstance(-mb.getMinX(), -mb.getMinY()));
        Dimension d = c.getSize();
        double mapAspectRatio = mb.getWidth() / mb.getHeight();

        double mapScreenWidth = Math.min(d.getWidth(), (d.getHeight() * mapAspectRatio));
        double scaleFactor = mapScreenWidth / mb.getWidth();

        xform.preConcatenate(AffineTransform.getScaleInstance(scaleFactor, scaleFactor));
        // have to flip y-axis:
        xform.preConcatenate(AffineTransform.getScaleInstance(1.0, -1.0));
        xform.preConcatenate(AffineTransform.getTranslateInstance(0.0, d.getHeight()));


        // centering:
        xform.preConcatenate(AffineTransform.getTranslateInstance((d.getWidth() - mapScreenWidth) / 2, -((d.getHeight() - (mapScreenWidth / mapAspectRatio)) / 2)));
        return xform;
    }


    /**
     * Combines all shapes of a feature, or only its selected ones, into one even-odd path, so
     * inner rings render as holes. The duplicate tracking restarts for each shape, and MAX_VALUE
     * guarantees that each shape's first point is accepted.
     */
    private Shape makePolygon(AffineTransform xform, MapFeature feature, boolean selectedOnly) {

        // consecutive points falling on the same (sub)pixel are skipped

        GeneralPath polygon = new GeneralPath(GeneralPath.WIND_EVEN_ODD);

        for (MapShape shape : feature.getShapes()) {
            if (selectedOnly) {
                if (!map.getSelectionModel().isSelected(feature, shape)) {
                    continue;
                }
            }
            Point2D.Float mapPoint = new Point2D.Float();
            boolean firstPoint = true;
            int prevX = Integer.MAX_VALUE;
            int prevY = Integer.MAX_VALUE;
            boolean hasPolygon = false;
            for (Point point : shape.getPoints()) {
                mapPoint.setLocation(point.getX(), point.getY());
                mapPoint = (Point2D.Float) xform.transform(mapPoint, mapPoint);
                double x = mapPoint.getX();
                double y = mapPoint.getY();

                // For example, points transformed to (10.2, 5.7) and (10.8, 5.1) both truncate to
                // (10, 5), so the second point is skipped.
                if ((int) (x * SUBPIXEL_RESOLUTION) != prevX || (int) (y * SUBPIXEL_RESOLUTION) != prevY) {
                    prevX = (int) (x * SUBPIXEL_RESOLUTION);
                    prevY = (int) (y * SUBPIXEL_RESOLUTION);
                    if (firstPoint) {
                        polygon.moveTo(prevX / SUBPIXEL_RESOLUTION, prevY / SUBPIXEL_RESOLUTION);
                        firstPoint = false;
                    } else {
                        polygon.lineTo(prevX / SUBPIXEL_RESOLUTION, prevY / SUBPIXEL_RESOLUTION);
                        hasPolygon = true;
                    }
                }
            }
            // When every point of the shape fell on one pixel, three edges are added to form a 1x1
            // square, so the shape still shows up.
            if (!hasPolygon) {
                // single point
                polygon.lineTo(prevX + 1, prevY);
                polygon.lineTo(prevX + 1, prevY + 1);
                polygon.lineTo(prevX, prevY + 1);
            }
            polygon.closePath();
        }
        return polygon;
    }

    /**
     * Builds the outline of a single shape for hit testing. It uses the default winding rule and
     * returns a 1x1 rectangle at the last pixel when all points collapse onto one pixel.
     */
    private Shape makePolygon(AffineTransform xform, MapShape shape) {

        // consecutive points falling on the same (sub)pixel are skipped
        GeneralPath missingPolygon = new GeneralPath();
        Point2D.Float mapPoint = new Point2D.Float();
        boolean firstPoint = true;
        boolean hasPolygon = false;
        int prevX = Integer.MAX_VALUE;
        int prevY = Integer.MAX_VALUE;
        for (Point point : shape.getPoints()) {
            mapPoint.setLocation(point.getX(), point.getY());
            mapPoint = (Point2D.Float) xform.transform(mapPoint, mapPoint);
            double x = mapPoint.getX();
            double y = mapPoint.getY();

            if ((int) (x * SUBPIXEL_RESOLUTION) != prevX || (int) (y * SUBPIXEL_RESOLUTION) != prevY) {
                prevX = (int) (x * SUBPIXEL_RESOLUTION);
                prevY = (int) (y * SUBPIXEL_RESOLUTION);
                if (firstPoint) {
                    missingPolygon.moveTo(prevX / SUBPIXEL_RESOLUTION, prevY / SUBPIXEL_RESOLUTION);
                    firstPoint = false;
                } else {
                    missingPolygon.lineTo(prevX / SUBPIXEL_RESOLUTION, prevY / SUBPIXEL_RESOLUTION);
                    hasPolygon = true;
                }
            }
        }
        missingPolygon.closePath();
        if (!hasPolygon) {
            return new Rectangle(prevX, prevY, 1, 1);
        } else {
            return missingPolygon;
        }
    }

    /**
     * Like the single-shape polygon builder, but the path is not closed, and it returns null when
     * fewer than two distinct pixels remain.
     */
    private Shape makePolyline(AffineTransform xform, MapShape shape) {

        GeneralPath missingPolyline = new GeneralPath();
        Point2D.Float mapPoint = new Point2D.Float();
        boolean firstPoint = true;
        boolean hasPolyline = false;
        int prevX = Integer.MAX_VALUE;
        int prevY = Integer.MAX_VALUE;
        for (Point point : shape.getPoints()) {
            mapPoint.setLocation(point.getX(), point.getY());
            mapPoint = (Point2D.Float) xform.transform(mapPoint, mapPoint);
            double x = mapPoint.getX();
            double y = mapPoint.getY();

            if ((int) (x * SUBPIXEL_RESOLUTION) != prevX || (int) (y * SUBPIXEL_RESOLUTION) != prevY) {
                prevX = (int) (x * SUBPIXEL_RESOLUTION);
                prevY = (int) (y * SUBPIXEL_RESOLUTION);
                if (firstPoint) {
                    missingPolyline.moveTo(prevX / SUBPIXEL_RESOLUTION, prevY / SUBPIXEL_RESOLUTION);
                    firstPoint = false;
                } else {
                    missingPolyline.lineTo(prevX / SUBPIXEL_RESOLUTION, prevY / SUBPIXEL_RESOLUTION);
                    hasPolyline = true;
                }
            }
        }
        if (!hasPolyline) {
            return null;
        } else {
            return missingPolyline;
        }
    }

    @Override
    public Dimension getMinimumSize(JComponent c) {
        // Minimum and preferred size are both 100x100, while the maximum is unbounded.
        return new Dimension(100, 100);
    }

    @Override
    public Dimension getPreferredSize(JComponent c) {
        return new Dimension(100, 100);
    }

    @Override
    public Dimension getMaximumSize(JComponent c) {
        return new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE);
    }


    private class MyPropertyChangeListener implements PropertyChangeListener {
        /**
         * The event source is the map this listener was added to, so any map property change
         * triggers a repaint.
         */
        public void propertyChange(PropertyChangeEvent e) {
            ((Component) e.getSource()).repaint();
        }
    }

    private class Repainter implements ChangeListener {
        public void stateChanged(ChangeEvent e) {
            // Repaints whenever the model reports a change.
            map.repaint();
        }
    }

    private class SelectionHandler extends MouseAdapter {
        @Override
        public void mouseClicked(MouseEvent e) {

            // A click with Shift or Ctrl held adds to the current selection; a plain click
            // replaces it.
            boolean preserveSelection = e.isShiftDown() || e.isControlDown();
            if (!preserveSelection) {
                // want to clear selection on new touch
                map.getSelectionModel().clearSelection();
            }
            MapModel model = map.getModel();
            // Uses the same transform as paint, computed from the map's current size, so picks
            // line up with the drawn shapes.
            AffineTransform xform = getTransform(map, map.getModel());
            // find a picked shape
            for (MapFeature feature : model.getFeatures()) {
                for (MapShape shape : feature.getShapes()) {
                    if (makePolygon(xform, shape).contains(e.getPoint())) {
                        map.getSelectionModel().setSelected(feature, shape, true);
                        // Stops only at the first hit shape of this feature; the outer loop
                        // continues, so one click can select several overlapping features.
                        break;
                    }
                }
            }
            map.repaint();
        }
    }

}
