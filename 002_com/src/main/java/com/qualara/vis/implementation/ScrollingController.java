package com.qualara.vis.implementation;

import com.qualara.vis.component.VisualizationComponent;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.specification.SpecificationChangeEvent;

import java.awt.Adjustable;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;

import javax.swing.BoundedRangeModel;
import javax.swing.JComponent;
import javax.swing.JScrollBar;

/**
 * ScrollingController allows for an image larger than the panel that is displaying it to be scrolled through on the panel. This is achieved through the addition of a vertical
 * scroll bar on the right and a horizontal scroll bar at the bottom of the panel.
 * <br>When the visualization image is larger than the viewing area the matching scroll bar is shown. When a component dimension is modified,
 * the scroll bars are automatically updated.
 */
public class ScrollingController extends AbstractController implements AdjustmentListener, ComponentListener {

    private JScrollBar horizontalScrollBar = null;

    private JScrollBar verticalScrollBar = null;

    private VisualizationComponentImpl componentImpl;

    /**
     * Initializes a new instance of the {@code ScrollingController}.
     * Creates the scroll bars that will move the visualization image when they are manipulated.
     */
    protected ScrollingController(VisualizationComponent component) {
        // The second argument is passed to AbstractController; its meaning is not defined in this
        // class.
        super(component, 300);

        // For any other VisualizationComponent, componentImpl and both bars stay null, so later
        // calls such as setActive or a resize would throw a NullPointerException.
        if (component instanceof VisualizationComponentImpl) {
            componentImpl = (VisualizationComponentImpl) component;
            // Auto-fit is turned off so the image keeps its natural size and can be larger than
            // the panel, which is what makes scrolling possible.
            componentImpl.setAutoFit(false);
            componentImpl.getJComponent().addComponentListener(this);
            initBars();
        }
    }

    /* (non-Javadoc)
     * @see com.qualara.vis.implementation.AbstractController#getComponent()
     */
    public JComponent getComponent() {
        return component.getJComponent();
    }

    /**
     * Initializes the scroll bars.
     */
    private void initBars() {
        verticalScrollBar = new JScrollBar(JScrollBar.VERTICAL);
        verticalScrollBar.addAdjustmentListener(this);

        horizontalScrollBar = new JScrollBar(JScrollBar.HORIZONTAL);
        horizontalScrollBar.addAdjustmentListener(this);
    }

    /**
     * Sets the active state and adds the scroll bars to the parent panel if they are not there yet.
     *
     * @param active the active to set
     */
    @Override
    public void setActive(boolean active) {
        super.setActive(active);
        // The check is for any JScrollBar in the parent, not these two, so a bar added by another
        // controller also stops these bars from being added.
        if (!isAddedScrollBars()) {
            Container c = componentImpl.getJComponent().getParent();
            // The parent is assumed to use BorderLayout and to be non-null; with another layout
            // the constraint strings have no effect.
            c.add(verticalScrollBar, BorderLayout.EAST);
            c.add(horizontalScrollBar, BorderLayout.SOUTH);
            c.invalidate();
        }
    }

    /**
     * Checks if the JScrollBar is already added
     *
     * @return true if the JScrollBar is already added.
     */
    private boolean isAddedScrollBars() {
        Container c = componentImpl.getJComponent().getParent();
        Component[] coms = c.getComponents();
        boolean hasBars = false;
        // This returns true as soon as one scroll bar is found, so the parent is treated as having
        // both bars even when only one is present.
        for (int i = 0; i < coms.length; i++) {
            if (coms[i] instanceof JScrollBar) {
                hasBars = true;
                break;
            }
        }
        return hasBars;
    }

    /**
     * Checks if the current specification image has a height larger than the panel view, requiring scrolling.
     *
     * @return true if vertical scroll bar will be required to view the current visualization image with the current specification.
     */
    private boolean needVerticalScrollBar() {
        try {
            int comHeight = componentImpl.getJComponent().getHeight();
            int imgHeight = componentImpl.getImage().getHeight(componentImpl);
            return imgHeight > comHeight;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Checks if the current specification image has a width larger than the panel view, requiring scrolling.
     *
     * @return true if horizontal scroll bar will be required to view the current visualization image with the current specification.
     */
    private boolean needHorizontalScrollBar() {
        try {
            int comWidth = componentImpl.getJComponent().getWidth();
            int imgWidth = componentImpl.getImage().getWidth(componentImpl);
            return imgWidth > comWidth;
        } catch (Exception e) {
            return false;
        }
    }

    public void specificationChanged(SpecificationChangeEvent event) {
        componentImpl.setAutoFit(false);
    }

    public void specificationWasReplaced() {
        componentImpl.setAutoFit(false);
    }

    /*
    * (non-Javadoc)
    *
    * @see java.awt.event.AdjustmentListener#adjustmentValueChanged(java.awt.event.AdjustmentEvent)
    */
    public void adjustmentValueChanged(AdjustmentEvent e) {
        if (verticalScrollBar == e.getSource()) adjustmentValueChangedForVBar(e);
        else if (horizontalScrollBar == e.getSource()) adjustmentValueChangedForHBar(e);
    }

    /**
     * Called when the vertical scroll bar changed.
     *
     * @param e the adjustment event of the vertical scroll bar
     */
    private void adjustmentValueChangedForVBar(AdjustmentEvent e) {
        if (verticalScrollBar.isVisible() && verticalScrollBar.isEnabled()) {
            int imgHeight = 0;
            try {
                imgHeight = componentImpl.getImage().getHeight(componentImpl);
            } catch (VisualizationException ex) {
                return;
            }
            int comHeight = componentImpl.getJComponent().getHeight();

            Adjustable adj = e.getAdjustable();
            // This is the scrollable range in scroll-bar units. For example, with maximum 100,
            // minimum 0 and visible amount 25, it is 75.
            double maxSpace = adj.getMaximum() - adj.getMinimum() - adj.getVisibleAmount();
            // This maps the bar value onto an offset between 0 and (comHeight - imgHeight), which
            // is negative when the image is taller. For example, with a panel height of 400, an
            // image height of 1000, value 75 and a range of 75, the offset is -600, which aligns
            // the image's bottom edge with the panel. If maxSpace is 0, the result is NaN or
            // infinity.
            double step = (comHeight - imgHeight) * (e.getValue() / maxSpace);
            componentImpl.setImageLocation(componentImpl.getImageLocation().x, step);
            componentImpl.repaint();
        }
    }

    /**
     * Called when the horizontal scroll bar changed.
     *
     * @param e the adjustment event of the horizontal scroll bar
     */
    private void adjustmentValueChangedForHBar(AdjustmentEvent e) {
        if (horizontalScrollBar.isVisible() && horizontalScrollBar.isEnabled()) {
            int imgWidth = 0;
            try {
                imgWidth = componentImpl.getImage().getWidth(componentImpl);
            } catch (VisualizationException ex) {
                return;
            }
            int comWidth = componentImpl.getJComponent().getWidth();

            Adjustable adj = e.getAdjustable();
            double maxSpace = adj.getMaximum() - adj.getMinimum() - adj.getVisibleAmount();
            // This uses the same mapping as the vertical bar. With a panel width of 300, an image
            // width of 600 and the bar at half its range, the offset is -150.
            double step = (comWidth - imgWidth) * (e.getValue() / maxSpace);
            componentImpl.setImageLocation(step, componentImpl.getImageLocation().getY());
            componentImpl.repaint();
        }
    }

    /*
    * (non-Javadoc)
    *
    * @see java.awt.event.ComponentListener#componentHidden(java.awt.event.ComponentEvent)
    */
    public void componentHidden(ComponentEvent e) {
        // nothing to do when hidden
    }

    /*
    * (non-Javadoc)
    *
    * @see java.awt.event.ComponentListener#componentMoved(java.awt.event.ComponentEvent)
    */
    public void componentMoved(ComponentEvent e) {
        // nothing to do when moved
    }

    /*
    * (non-Javadoc)
    *
    * @see java.awt.event.ComponentListener#componentResized(java.awt.event.ComponentEvent)
    */
    public void componentResized(ComponentEvent e) {
        setScrollBar();
    }

    /*
    * (non-Javadoc)
    *
    * @see java.awt.event.ComponentListener#componentShown(java.awt.event.ComponentEvent)
    */
    public void componentShown(ComponentEvent e) {
        setScrollBar();
    }

    /**
     * Checks if the scroll bars are needed, and if so, makes them visible and sets their size accordingly.
     */
    private void setScrollBar() {

        // horizontal scroll bar set-up
        if (needHorizontalScrollBar()) {
            horizontalScrollBar.setVisible(true);
            // When the bar is already at its maximum, the panel size change would not fire an
            // adjustment event, so the offset is recomputed here to keep the image edge flush.
            adjustHorizontalWhenMax();
            adjustHorizontalScrollBarExtend();
        } else {
            horizontalScrollBar.setVisible(false);
            // Without a bar, the image is pinned to the left edge so an earlier scroll offset does
            // not leave it shifted.
            componentImpl.setImageLocation(0.0, componentImpl.getImageLocation().y);
        }

        // vertical scroll bar set-up
        if (needVerticalScrollBar()) {
            verticalScrollBar.setVisible(true);
            adjustVerticalWhenMax();
            adjustVerticalScrollBarExtend();
        } else {
            verticalScrollBar.setVisible(false);
            componentImpl.setImageLocation(componentImpl.getImageLocation().x, 0.0);
        }

    }

    /**
     * Re-applies the image location when the vertical scroll bar is at its maximum value.
     */
    private void adjustVerticalWhenMax() {
        BoundedRangeModel model = verticalScrollBar.getModel();
        int maxSpace = model.getMaximum() - model.getMinimum() - model.getExtent();
        // This only matches when the value sits exactly at the top of the range. A bar anywhere
        // else keeps its old offset until it is moved.
        if (maxSpace == model.getValue()) {
            AdjustmentEvent e = new AdjustmentEvent(verticalScrollBar, AdjustmentEvent.ADJUSTMENT_VALUE_CHANGED, AdjustmentEvent.TRACK, model.getValue());
            adjustmentValueChangedForVBar(e);
        }
    }

    /**
     * Re-applies the image location when the horizontal scroll bar is at its maximum value.
     */
    private void adjustHorizontalWhenMax() {
        BoundedRangeModel model = horizontalScrollBar.getModel();
        int maxSpace = model.getMaximum() - model.getMinimum() - model.getExtent();
        if (maxSpace == model.getValue()) {
            AdjustmentEvent e = new AdjustmentEvent(horizontalScrollBar, AdjustmentEvent.ADJUSTMENT_VALUE_CHANGED, AdjustmentEvent.TRACK, model.getValue());
            adjustmentValueChangedForHBar(e);
        }
    }

    private void adjustHorizontalScrollBarExtend() {
        BoundedRangeModel model = horizontalScrollBar.getModel();
        int imgWidth = 0;
        try {
            imgWidth = componentImpl.getImage().getWidth(componentImpl);
        } catch (VisualizationException ex) {
            return;
        }
        int width = componentImpl.getJComponent().getWidth();
        // maxSpace here is the full range without subtracting the extent, unlike the adjustment
        // handlers.
        int maxSpace = model.getMaximum() - model.getMinimum();

        // The extent is set in proportion to the visible fraction. For example, with width 300, a
        // range of 100 and an image width of 600, the extent is 50. This runs only when the image
        // is wider than the panel, so imgWidth is positive.
        model.setExtent(width * maxSpace / imgWidth);

    }

    private void adjustVerticalScrollBarExtend() {
        BoundedRangeModel model = verticalScrollBar.getModel();
        int imgHeight = 0;
        try {
            imgHeight = componentImpl.getImage().getHeight(componentImpl);
        } catch (VisualizationException ex) {
            return;
        }
        int height = componentImpl.getJComponent().getHeight();
        int maxSpace = model.getMaximum() - model.getMinimum();

        // This is the same proportional extent as the horizontal bar. For example, with height
        // 400, a range of 100 and an image height of 1000, the extent is 40.
        model.setExtent(height * maxSpace / imgHeight);
    }
}
