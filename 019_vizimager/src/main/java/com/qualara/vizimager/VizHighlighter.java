/*
 * Draws selection highlights on top of a chart image that has already been rendered. renderHilites
 * uses getItemInfos to collect the picked items, with their shapes, for each ';'-separated
 * specification name. It draws those shapes into a separate transparent mask through
 * drawHighlight, runs the mask through TransparentFilter and paints the result over the original
 * image. drawHighlight strokes each shape wide in the selection colour, then narrower in white,
 * and fills closed shapes white. The filter then clears the white, leaving a coloured ring around
 * each item. getModifiedShape rebuilds errorbar shapes before they are stroked.
 */
package com.qualara.vizimager;

import com.qualara.vis.ItemInfo;
import com.qualara.vis.Visualization;
import com.qualara.vis.processors.picking.InformationProcessor;
import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.axis.AxisSpecification;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Toolkit;
import java.awt.geom.GeneralPath;
import java.awt.geom.PathIterator;
import java.awt.image.BufferedImage;
import java.awt.image.FilteredImageSource;
import java.awt.image.RGBImageFilter;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.UIManager;

public class VizHighlighter {

    VizHighlighter() {
    }

    /**
     * Leaves bufImg untouched when no selected item has a shape. The mask lets the white parts be
     * made transparent before anything reaches the chart.
     */
    void renderHilites(Visualization v, BufferedImage bufImg, String selection) {
        Vector itemInfos = getItemInfos(v, selection);
        if (itemInfos == null || itemInfos.size() == 0) {
            return;
        }
        Color background = new Color(0, 0, 0, 0); // Transparent
        int picWidth = bufImg.getWidth();
        int picHeight = bufImg.getHeight();

        // The mask matches the target size and has an alpha channel, so undrawn pixels stay
        // transparent when composited.
        BufferedImage maskbufImg = new BufferedImage(picWidth, picHeight, BufferedImage.TYPE_4BYTE_ABGR);
        Graphics2D g2Mask = maskbufImg.createGraphics();

        g2Mask.setBackground(background);
        g2Mask.setColor(background);

        g2Mask.clearRect(0, 0, picWidth, picHeight);

        // Hints are set before drawing so that antialiasing applies to the highlight strokes.
        setRenderingHints(g2Mask);

        drawHighlight(g2Mask, itemInfos);

        // The filter makes the white passes transparent, so only the coloured band around each
        // item is painted over the chart.
        FilteredImageSource filteredSrc = new FilteredImageSource(maskbufImg.getSource(), new TransparentFilter());
        Image srcImg = Toolkit.getDefaultToolkit().createImage(filteredSrc);
        bufImg.createGraphics().drawImage(srcImg, 0, 0, null);
    }

    /**
     * StringTokenizer drops empty tokens, and names with no matching specification are skipped. An
     * exception stops the scan and returns the items gathered so far.
     */
    protected Vector getItemInfos(Visualization viz, String selection) {
        Vector v = new Vector();
        try {
            StringTokenizer stok = new StringTokenizer(selection, ";", false);
            while (stok.hasMoreTokens()) {
                String filterName = stok.nextToken();

                Specification sp = viz.getSpecification().getSpecification(filterName);
                if (sp == null) {
                    continue;
                }
                InformationProcessor ip = null;
                if (sp instanceof AxisSpecification) {
                    Map userParams = new HashMap();
                    userParams.put(ItemInfo.PART_KEY, "baseline");
                    ip = InformationProcessor.getInfoProcessor(filterName, userParams);
                } else {
                    ip = InformationProcessor.getInfoProcessor(filterName);
                }
                // Items are read only after the processor has run on viz.
                viz.runProcessor(ip);
                Collection collection = Arrays.asList(ip.getItems());

                Iterator iter = collection.iterator();
                while (iter.hasNext()) {
                    ItemInfo info = (ItemInfo) iter.next();
                    // Skip item without shape
                    Shape[] shapes = (Shape[]) info.get(ItemInfo.SHAPE_KEY);
                    if (shapes == null || shapes.length <= 0) {
                        continue;
                    }
                    v.add(info);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return v;
    }

    /**
     * Makes three passes over the items, in this order. The first is a 9-pixel stroke in the
     * look-and-feel selection colour (1 + 2 * (2 + 2)), the second a 5-pixel white stroke (1 + 2 *
     * 2), and the third a white fill of closed shapes. Each pass finishes for all items before the
     * next starts, so no coloured stroke covers an earlier white one. After filtering, a 2-pixel
     * coloured band remains on each side of the path.
     */
    public static void drawHighlight(Graphics2D g2, Collection colHighlightItemInfos) {
        Color color = UIManager.getColor("Menu.selectionBackground");
        int defWidth = 2;
        int bgWidth = 2;
        float addLineWidth = 1;
        Iterator iter = colHighlightItemInfos.iterator();

        while (iter.hasNext()) {
            ItemInfo info = (ItemInfo) iter.next();
            Shape[] shapes = (Shape[]) info.get(ItemInfo.SHAPE_KEY);
            if (shapes == null || shapes.length <= 0) {
                continue;
            }

            for (int i = 0; i < shapes.length; i++) {

                g2.setColor(color);

                g2.setStroke(new BasicStroke(
                        addLineWidth + 2 * (defWidth + bgWidth),
                        BasicStroke.CAP_ROUND,
                        BasicStroke.JOIN_ROUND));

                g2.draw(getModifiedShape(shapes[i], info.getId()));
            }
        }

        // In this second pass, the white stroke is centred on the same path, inside the wider
        // coloured one.
        iter = colHighlightItemInfos.iterator();

        while (iter.hasNext()) {
            ItemInfo info = (ItemInfo) iter.next();
            Shape[] shapes = (Shape[]) info.get(ItemInfo.SHAPE_KEY);
            if (shapes == null || shapes.length <= 0) {
                continue;
            }

            for (int i = 0; i < shapes.length; i++) {
                g2.setColor(Color.white);

                g2.setStroke(new BasicStroke(
                        addLineWidth + 2 * (bgWidth),
                        BasicStroke.CAP_ROUND,
                        BasicStroke.JOIN_ROUND));

                g2.draw(getModifiedShape(shapes[i], info.getId()));
            }
        }

        // Fill closed shapes
        iter = colHighlightItemInfos.iterator();

        while (iter.hasNext()) {
            ItemInfo info = (ItemInfo) iter.next();
            Shape[] shapes = (Shape[]) info.get(ItemInfo.SHAPE_KEY);
            if (shapes == null || shapes.length <= 0) {
                continue;
            }

            for (int i = 0; i < shapes.length; i++) {
                // Shapes judged closed get a white interior, which the filter later clears.
                if (checkClosedShape(shapes[i])) {
                    g2.setColor(Color.white);
                    g2.fill(shapes[i]);
                }
            }
        }
    }

    /**
     * Turns on antialiasing and the quality hints; fractional text metrics stay off.
     */
    protected void setRenderingHints(Graphics2D g2) {
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        g2.setRenderingHint(
                RenderingHints.KEY_ALPHA_INTERPOLATION,
                RenderingHints.VALUE_ALPHA_INTERPOLATION_QUALITY);

        g2.setRenderingHint(
                RenderingHints.KEY_COLOR_RENDERING,
                RenderingHints.VALUE_COLOR_RENDER_QUALITY);

        g2.setRenderingHint(
                RenderingHints.KEY_DITHERING,
                RenderingHints.VALUE_DITHER_ENABLE);

        g2.setRenderingHint(
                RenderingHints.KEY_INTERPOLATION,
                RenderingHints.VALUE_INTERPOLATION_BICUBIC);

        g2.setRenderingHint(
                RenderingHints.KEY_RENDERING,
                RenderingHints.VALUE_RENDER_QUALITY);

        g2.setRenderingHint(
                RenderingHints.KEY_STROKE_CONTROL,
                RenderingHints.VALUE_STROKE_PURE);

        g2.setRenderingHint(
                RenderingHints.KEY_FRACTIONALMETRICS,
                RenderingHints.VALUE_FRACTIONALMETRICS_OFF);

        g2.setRenderingHint(
                RenderingHints.KEY_TEXT_ANTIALIASING,
                RenderingHints.VALUE_TEXT_ANTIALIAS_ON);

    }

    /**
     * Any shape that is not a GeneralPath counts as closed. A GeneralPath counts as closed if it
     * has a SEG_CLOSE segment, or if the first two coordinates of its last segment equal those of
     * its first. For example, moveTo(0,0), lineTo(5,0), lineTo(0,0) is closed, while an empty path
     * gives false.
     */
    private static boolean checkClosedShape(Shape shape) {
        if (!(shape instanceof GeneralPath)) {
            return true;
        }

        boolean status = false;
        double[] firstCoords = null;
        double[] currentCoords = new double[6];
        int segment;

        PathIterator pathIterator = ((GeneralPath) shape).getPathIterator(null);
        while (!pathIterator.isDone()) {
            segment = pathIterator.currentSegment(currentCoords);
            if (segment == PathIterator.SEG_CLOSE) {
                return true;
            }

            if (firstCoords == null) {
                // Cloned because currentSegment overwrites currentCoords on every step.
                firstCoords = currentCoords.clone();
            }

            pathIterator.next();
        }

        // After the loop, currentCoords still holds the last segment's values. For a curve, those
        // first two values are its first control point, not its end point.
        if ((firstCoords != null) && currentCoords[0] == firstCoords[0] &&
                currentCoords[1] == firstCoords[1]) {
            return true;
        }

        return status;
    }

    /**
     * Only items whose ID contains "errorbar" are rebuilt, and their shape must then be a
     * GeneralPath. The copy uses float coordinates and adds each line segment's end point twice.
     * All other shapes are returned as they are.
     */
    private static Shape getModifiedShape(Shape originalShape, String ID) {
        Shape shapeToReturn = originalShape;
        if (ID != null && ID.indexOf("errorbar") != -1) {
            GeneralPath newShape = new GeneralPath();
            double[] coords = new double[6];
            int segment;

            PathIterator pathIterator =
                    ((GeneralPath) originalShape).getPathIterator(null);
            while (!pathIterator.isDone()) {
                segment = pathIterator.currentSegment(coords);

                if (segment == PathIterator.SEG_MOVETO) {
                    newShape.moveTo((float) coords[0], (float) coords[1]);
                } else if (segment == PathIterator.SEG_LINETO) {
                    newShape.lineTo((float) coords[0], (float) coords[1]);
                    newShape.lineTo((float) coords[0], (float) coords[1]);
                } else if (segment == PathIterator.SEG_QUADTO) {
                    newShape.quadTo((float) coords[0], (float) coords[1],
                            (float) coords[2], (float) coords[3]);
                } else if (segment == PathIterator.SEG_CUBICTO) {
                    newShape.curveTo((float) coords[0], (float) coords[1],
                            (float) coords[2], (float) coords[3],
                            (float) coords[4], (float) coords[5]);
                } else if (segment == PathIterator.SEG_CLOSE) {
                    newShape.closePath();
                }

                pathIterator.next();
            }
            shapeToReturn = newShape;
        }
        return shapeToReturn;
    }

    /**
     * As a non-static inner class, it is created from a VizHighlighter instance.
     */
    class TransparentFilter extends RGBImageFilter {
        protected int rgbMask;

        public TransparentFilter() {
            // The default mask 0xc0c0c0 selects pixels whose red, green and blue are each at least
            // 0xC0.
            this(0xc0c0c0);
        }

        public TransparentFilter(int mask) {
            rgbMask = mask;
            // filterRGB ignores x and y, so filtering an indexed palette gives the same result as
            // filtering each pixel.
            canFilterIndexColorModel = true;
        }

        @Override
        public int filterRGB(int x, int y, int rgb) {
            // Light pixels become fully transparent
            if ((rgb & rgbMask) == rgbMask) {
                // 0xffffff has a zero alpha byte, so the pixel becomes fully transparent. For
                // example, 0xFFD0E0F0 matches and is cleared, while 0xFF3070C0 keeps its colour.
                return 0xffffff;
            } else {
                return rgb;
            }
        }
    }
}
