/*
 * Shows a table visualization whose cell area scrolls while its row and column labels stay in
 * place. It does this by drawing one pre-rendered image in pieces on the overlay. The cell and
 * graph bounds come from hit-detector shapes of the last table layout specification, and the image
 * is rendered at the larger of the visualization and component sizes. Two scroll bars are put
 * beside the component in a wrapping panel when it is activated, and their values become pixel
 * offsets that paintScrollTable adds to the source position of the middle pieces. scrollCount
 * counts scroll events not yet painted, and a paint with none pending rebuilds the image and
 * resets the bars.
 */
package com.qualara.vis.implementation;

import com.qualara.vis.Visualization;
import com.qualara.vis.component.VisualizationComponent;
import com.qualara.vis.component.hit.HitInfo;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.SpecificationChangeEvent;
import com.qualara.vis.specification.facet.TableLayoutSpecification;

import java.awt.Adjustable;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.util.Collection;
import java.util.Iterator;

import javax.swing.JPanel;
import javax.swing.JScrollBar;

/**
 * Table axes controller for component with table-scroll navigation.
 */
class TableScrollController extends AbstractController implements AdjustmentListener, MouseWheelListener {
    /**
     * Created once and kept for the controller's lifetime; their ranges are set in
     * activateScrollBar, and this controller listens to both.
     */
    private final JScrollBar verticalScrollBar;
    private final JScrollBar horizontalScrollBar;

    /**
     * Pixel offsets of the scrolled cell area into the image, derived from the bar values in
     * adjustmentValueChanged and reset to 0 by activateScrollBar.
     */
    private int scrollHeight;
    private int scrollWidth;
    /**
     * The full rendered visualization that every paint copies pieces from; null means it must be
     * rebuilt on the next paint.
     */
    private Image outputImage;

    /**
     * Incremented for each scroll event and decremented for each paint that reuses the image; when
     * it is 0 a paint rebuilds the image, and activateScrollBar sets it back to 0.
     */
    private int scrollCount = 0;

    // The bounds of the cell area.
    private Rectangle cellRectangle = new Rectangle(0, 0, 0, 0);

    // The graph rectangle, including labels, etc.
    private Rectangle graphRectangle = new Rectangle(0, 0, 0, 0);

    protected TableScrollController(VisualizationComponent comp) {
        super(comp, 10005);
        verticalScrollBar = new JScrollBar(Adjustable.VERTICAL);
        horizontalScrollBar = new JScrollBar(Adjustable.HORIZONTAL);
        // Both bars report to adjustmentValueChanged, which tells them apart by the event source.
        verticalScrollBar.addAdjustmentListener(this);
        horizontalScrollBar.addAdjustmentListener(this);
    }

    public MouseWheelListener getMouseWheelListener() {
        return this;
    }

    public void sizeChanged() {
        outputImage = null; // force refresh of the image
        activateScrollBar();
    }

    public void setActive(boolean active) {
        super.setActive(active);
        // The component moves into a new BorderLayout panel with the vertical bar on the east and
        // the horizontal bar on the south, and that panel takes the center of the old parent.
        // scrollbarsNeeded is false once the parent already holds a scroll bar, so a second
        // activation does not wrap it again.
        if (scrollbarsNeeded()) {
            Container parent = component.getJComponent().getParent();
            JPanel scrollPanel = new JPanel(new BorderLayout());
            parent.remove(component.getJComponent());
            scrollPanel.add(component.getJComponent(), BorderLayout.CENTER);
            scrollPanel.add(verticalScrollBar, BorderLayout.EAST);
            scrollPanel.add(horizontalScrollBar, BorderLayout.SOUTH);
            parent.add(scrollPanel, BorderLayout.CENTER);
            parent.invalidate();
        }
        // Runs even when no wrapping happened, so the bars' ranges and visibility follow the new
        // active state.
        activateScrollBar();
    }

    public void paintOverlay(Graphics2D g) {
        try {
            if (!component.ready()) return;
            if (!active) return;

            // Rebuilds when the image was dropped, when no scroll event is pending, or when a
            // bound is missing; otherwise one pending scroll is used up and the cached image is
            // reused.
            if (outputImage == null || scrollCount == 0 || graphRectangle == null || cellRectangle == null) {
                activateScrollBar();
                buildOriginalImageAndInfo();
            } else {
                scrollCount --;
            }
            // getRectangle returns null when the hit detector has no shapes, and the build returns
            // early without a table specification, so nothing is painted in those cases.
            if (outputImage == null || graphRectangle == null || cellRectangle == null) return;
            Dimension cSize = component.getJComponent().getSize();
            g.setColor(Color.white);
            // The whole component is cleared to white first because the copied pieces need not
            // cover it.
            g.fillRect(0, 0, cSize.width, cSize.height);
            paintScrollTable(g);
        } catch (VisualizationException e) {
            component.getErrorHandler().handleThrowable(e);
        }
    }

    public boolean canBeReused() {
        return true;
    }

    public boolean needsFacetInfo() {
        return true;
    }

    public void adjustmentValueChanged(AdjustmentEvent e) {
        if (!active) return;

        ComponentNavigation navigation = component.getNavigation();
        Dimension cSize = navigation.getComponentSize();
        Dimension imgSize = navigation.getVisualizationSize();

        if (verticalScrollBar == e.getSource()) {
            double max = verticalScrollBar.getMaximum() - verticalScrollBar.getVisibleAmount();
            // The bar runs from 0 to maximum minus visible amount, and that range is spread
            // linearly over the hidden image height. For example, with a 400-pixel component, an
            // image 1050 high and a visible amount of 140, max is 260 and the value 260 gives
            // scrollHeight (1050 - 400) / 260 * 260 = 650, the bottom of the image.
            scrollHeight = (int) ((double) (imgSize.height - cSize.height) / max * e.getValue());
        }
        if (horizontalScrollBar == e.getSource()) {
            double max = horizontalScrollBar.getMaximum() - horizontalScrollBar.getVisibleAmount();
            scrollWidth = (int) ((double) (imgSize.width - cSize.width) / max * e.getValue());
        }
        // The pending scroll makes the next paint reuse the image instead of rebuilding it.
        scrollCount ++;
        component.repaintOverlay();
    }

    public void mouseWheelMoved(MouseWheelEvent e) {
        if (!active) return;

        // Handles only unit wheel scrolling, and only vertically; setting the bar value fires an
        // adjustment event that updates scrollHeight, and the bar's model keeps the value inside
        // its range.
        if (needsVerticalScroll() && e.getScrollType() == MouseWheelEvent.WHEEL_UNIT_SCROLL) {
            int amt = e.getUnitsToScroll() * verticalScrollBar.getUnitIncrement();
            verticalScrollBar.setValue(verticalScrollBar.getValue() + amt);
        }
    }

    public void specificationChanged(SpecificationChangeEvent e) {
        if (!active) return;
        // The next paint rebuilds the image and the bounds.
        outputImage = null;
    }

    public void specificationWasReplaced() {
        if (!active) return;
        activateScrollBar();
    }

    /* *****************************/

    private void paintScrollTable(Graphics g) throws VisualizationException {
        // Splits the image into a 3 by 3 grid. The columns are the fixed left labels (0 to cell
        // x), the scrolled cells and the fixed right part; the rows are the fixed labels above the
        // cells, the scrolled cells and the part below them. Only the middle column and row add
        // scrollWidth or scrollHeight to their source position. A full-width band above the graph
        // and one below it are copied unscrolled.
        Graphics2D g2D = (Graphics2D) g;
        ComponentNavigation navigation = component.getNavigation();
        navigation.transform(g2D);
        Dimension cSize = navigation.getComponentSize();
        Dimension imgSize = navigation.getVisualizationSize();

        // t is the image height above the graph and b the height below it.
        final int t = graphRectangle.y;
        final int b = (int) (imgSize.getHeight() - graphRectangle.getMaxY());

        /* header */
        drawSubImage(g, 0, 0, (int) cSize.getWidth(), t - 1, 0, 0);

        /* column sub image */
        int xStart[] = {0, scrollWidth + cellRectangle.x, (int) cellRectangle.getMaxX()};
        int xEnd[] = {
            cellRectangle.x,
                0, // scrollable part
            (int) (imgSize.getWidth() - cellRectangle.getMaxX())
        };
        // The middle width is whatever the component has left after the fixed columns. For
        // example, a 600-wide component with cells from x 80 to 1400 in a 1500-wide image gives
        // left 80, right 100 and middle 420, drawn at x 80, while the right column is drawn at 600
        // - 100 = 500.
        xEnd[1] = (int) (cSize.getWidth() - xEnd[0] - xEnd[2]);
        int xDes[] = {xStart[0], cellRectangle.x, cSize.width - xEnd[2]};

        int yStart[] = {graphRectangle.y, scrollHeight + cellRectangle.y, (int) cellRectangle.getMaxY()};
        int yEnd[] = {
            cellRectangle.y - graphRectangle.y,
            0, // scrollable part
            (int) (graphRectangle.getMaxY() - cellRectangle.getMaxY())
        };
        // The middle height also leaves room for the bands above and below the graph.
        yEnd[1] = (int) (cSize.getHeight() - yEnd[0] - yEnd[2] - t - b);
        // The last row is pushed up against the bottom band.
        int yDes[] = {yStart[0], cellRectangle.y, cSize.height - yEnd[2] - b};

        for (int x = 0; x < xStart.length; x++) {
            for (int y = 0; y < yStart.length; y++) {
                drawSubImage(g, xStart[x], yStart[y], xEnd[x], yEnd[y], xDes[x], yDes[y]);
            }
        }

        /* bottom */
        drawSubImage(g, 0, (int) graphRectangle.getMaxY() + 1, (int) cSize.getWidth(), b, 0, (int) (cSize.getHeight() - b));

        // Undoes the navigation transform applied above, so later overlay drawing is unaffected.
        navigation.untransform(g2D);
    }

    /**
    * Fill out a rectangle by copying the region (x, y, w, h) of the output image to (desX, desY).
    */
    private void drawSubImage(Graphics g, int x, int y, int w, int h, int desX, int desY) {
        // Source and destination rectangles are the same size, so pixels are copied without
        // scaling.
        g.drawImage(outputImage, desX, desY, desX + w, desY + h, x, y, x + w, y + h, component.getJComponent());
    }

    private boolean scrollbarsNeeded() {
        // False when the component is not yet in a container, or when the parent already holds a
        // JScrollBar, as it does after this controller has wrapped the component.
        final Container parentComp = component.getJComponent().getParent();
        if (parentComp == null) {
            return false;
        }
        final Component[] c = parentComp.getComponents();
        for (final Component comp : c) {
            if (comp instanceof JScrollBar)  {
                return false;
            }
        }
        return true;
    }

    private void buildOriginalImageAndInfo() {
        /* get the original output and record some hit-info */
        if (!component.ready()) return;
        Visualization vis = component.getVisualization();

        TableLayoutSpecification[] specs = vis.getSpecification().findDescendantsOfType(TableLayoutSpecification.class);
        // Without a table layout nothing is updated.
        if (specs.length == 0) return;

        // The last table layout found supplies the bounds: cell bounds come from the "cell" hit
        // shapes of its enclosing graph specification, and graph bounds from the shapes of the
        // layout itself.
        final TableLayoutSpecification lastSpec = specs[specs.length - 1];

        cellRectangle = getRectangle(HitInfo.makeSimple(lastSpec.findAncestorOfType(GraphSpecification.class), "cell"));
        graphRectangle = getRectangle(HitInfo.makeSimple(lastSpec));

        // Locks the visualization while its output size changes and its image is taken; the output
        // gets the larger value in each dimension, so the image covers the whole component even
        // when the visualization is smaller.
        synchronized (component.getVisualization()) {
            try {
                ComponentNavigation navigation = component.getNavigation();
                Dimension cSize = navigation.getComponentSize();
                Dimension imgSize = navigation.getVisualizationSize();
                vis.setOutputSize(Math.max(imgSize.width, cSize.width), Math.max(imgSize.height, cSize.height));
                outputImage = component.getImage();
            } catch (VisualizationException e) {
                component.getErrorHandler().handleThrowable(e);
            }
        }
    }

    private Rectangle getRectangle(HitInfo info) {
        // Returns the union of the bounds of every shape for the hit, or null when there are none.
        Collection shapes = component.getHitDetector().getAllShapesFor(info, true);
        Rectangle r = null;
        for (Iterator rs = shapes.iterator(); rs.hasNext();) {
            Shape shape = (Shape) rs.next();
            if (r == null) {
                r = shape.getBounds();
            } else {
                r = r.union(shape.getBounds());
            }
        }
        return r;
    }

    private void activateScrollBar() {
        // Returns the bars to the top left. setValue can fire adjustment events that raise
        // scrollCount, and the reset at the end clears them, except on the early return.
        scrollHeight = 0;
        scrollWidth = 0;
        verticalScrollBar.setValue(0);
        horizontalScrollBar.setValue(0);

        ComponentNavigation navigation = component.getNavigation();

        Dimension cSize = navigation.getComponentSize();
        Dimension imgSize = navigation.getVisualizationSize();
        // No visualization size or cell rectangle is known yet, so the scrollbar ranges are left
        // as they are.
        if (null == imgSize || cellRectangle == null) {
            return;
        }

        if (needsVerticalScroll()) {
            // The bar's maximum is the component height and its visible amount is the share of the
            // scrolled rows that fits; the product is computed in int before the cast, e.g. (400 -
            // 50) * 400 / (1050 - 50) = 140.
            verticalScrollBar.setMaximum(cSize.height);
            double visble = (cSize.height - cellRectangle.y) * cSize.height / (imgSize.height - cellRectangle.y);
            verticalScrollBar.setVisibleAmount((int) visble);
            verticalScrollBar.setBlockIncrement((int) visble);
            // Shown only while the controller is active.
            verticalScrollBar.setVisible(active);
        } else {
            verticalScrollBar.setVisible(false);
        }

        if (needsHorizontalScroll()) {
            horizontalScrollBar.setMaximum(cSize.width);
            double visble = (cSize.width - cellRectangle.x) * cSize.width / (imgSize.width - cellRectangle.x);
            horizontalScrollBar.setVisibleAmount((int) visble);
            horizontalScrollBar.setBlockIncrement((int) visble);
            horizontalScrollBar.setVisible(active);
        } else {
            horizontalScrollBar.setVisible(false);
        }
        // ensure layout is valid after changing scrollbars, because scrollbars don't seem to be layed out until here:
        component.getJComponent().getParent().invalidate();
        component.getJComponent().getParent().validate();
        scrollCount = 0;
    }

    private boolean needsVerticalScroll() {
        ComponentNavigation navigation = component.getNavigation();
        Dimension cSize = navigation.getComponentSize();
        // Needs an image taller than the component and a component of positive height, so a
        // component not yet laid out gets no bar.
        return navigation.getVisualizationSize().height > cSize.height  && cSize.height > 0;
    }

    private boolean needsHorizontalScroll() {
        ComponentNavigation navigation = component.getNavigation();
        Dimension cSize = navigation.getComponentSize();
        return navigation.getVisualizationSize().width > cSize.width && cSize.width > 0;
    }
}
