package com.qualara.vis.implementation;

import com.qualara.vis.component.VisualizationComponent;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.specification.SpecificationChangeEvent;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;

import javax.swing.JScrollBar;

/**
 * TableScrollController allows for the image of a larger height than the panel that is displaying it to be scrolled through on the panel. This is achieved through the addition of a vertical
 * scroll bar on the right of the panel.
 * <br>When the visualization image is taller than the viewing area a scroll bar is added to the right of the viewing area. When a component dimension is modified,
 * the scroll bar is automatically updated.
 */
public class TableScrollController extends AbstractController implements ComponentListener, AdjustmentListener {

    private JScrollBar horizontalScrollBar = null;
    private JScrollBar verticalScrollBar = null;
    
    private VisualizationComponentImpl componentImpl;

    /**
     * Initializes a new instance of the {@code TableScrollController}.
     * Adds a scroll bar to the {@code VisualizationComponent} that will advance/retreat the visualization image when the scroll bar is manipulated.
     */
    protected TableScrollController(VisualizationComponent component) {
        // Unlike ScrollingController, this controller adds the vertical bar at construction time
        // and never adds the horizontal bar.
        super(component, 300);

        if (component instanceof VisualizationComponentImpl) {
            componentImpl = (VisualizationComponentImpl)component;
            initBars();
            if (!isAddedScrollBars()) {
                Container c = componentImpl.getJComponent().getParent();
                c.add(verticalScrollBar, BorderLayout.EAST);
                verticalScrollBar.setVisible(true);
                c.invalidate();
            }
            // Table-scroll mode is switched on and the cached output image is cleared, so the next
            // render uses the scrolled display.
            componentImpl.setTableScroll(true);
            componentImpl.clearOutputImage();
            componentImpl.addListener(this);
            componentImpl.addComponentListener(this);
        }
    }

    /**
     * @param active the active to set
     */
    public void setActive(boolean active) {
        super.setActive(active);

    }
    
    /**
     * Checks if the JScrollBar is already added
     * @return true if the JScrollBar is already added.
     */
    private boolean isAddedScrollBars() {
        Container c = componentImpl.getJComponent().getParent();
        Component[] coms = c.getComponents();
        boolean hasBars = false;
        for (int i = 0; i < coms.length; i++) {
            if (coms[i] instanceof JScrollBar) {
                hasBars = true;
                break;
            }
        }
        return hasBars;
    }

    //--------------------------- Specification Change Listener ----------------------------------/

    public void specificationChanged(SpecificationChangeEvent event) {
    }

    public void specificationWasReplaced() {
        componentImpl.clearOutputImage();
    }

    //--------------------------- Component Listener ----------------------------------/

   public void componentResized(ComponentEvent e) {
       System.out.println("resize");
       activeScrollBar();
    }

    public void componentMoved(ComponentEvent e) {
        System.out.println("move");
        activeScrollBar();
    }

    public void componentShown(ComponentEvent e) {
    }

    public void componentHidden(ComponentEvent e) {
        System.out.println("hidden");

    }

    //------------------------- AdjustmentListener ---------------------------------/
    public void adjustmentValueChanged(AdjustmentEvent e) {
         if(verticalScrollBar == e.getSource()){
            double maxSpace = e.getAdjustable().getMaximum() - e.getAdjustable().getMinimum() - e.getAdjustable().getVisibleAmount();
            // The bar value is mapped linearly onto 0..scrollHeight. For example, with a scroll
            // height of 600, a range of 75 and value 25, the display starts at 200. The result is
            // truncated to an int.
            double step = componentImpl.getScrollHeight() / maxSpace * e.getValue();
            componentImpl.setDisplayHeight((int) step, componentImpl.getHeight());
         }
    }

    private void activeScrollBar(){
        // Every resize or move resets the display to the top. This does not reset the scroll bar's
        // value.
        componentImpl.setDisplayHeight (0, componentImpl.getHeight());
        if (needVerticalScrollBar()) {
            if (!isAddedScrollBars()) {
                Container c = componentImpl.getJComponent().getParent();
                c.add(verticalScrollBar, BorderLayout.EAST);
                c.invalidate();
                c.repaint();
             }
             verticalScrollBar.setVisible(true);
        } else {
            // This removes the bar only if some JScrollBar is present. remove() has no effect if
            // that bar is not verticalScrollBar.
            if(isAddedScrollBars()) {
                Container c = componentImpl.getJComponent().getParent();
                c.remove(verticalScrollBar);
                c.invalidate();
                c.repaint();
            }
                 verticalScrollBar.setVisible(false);
            }
        componentImpl.repaint();
    }



    /**
     * Checks if the current specification image has a height larger than the panel view, requiring scrolling.
     *
     * @return true if vertical scroll bar will be required to view the current visualization image with the current specification.
     */
    private boolean needVerticalScrollBar() {
        try {
            return componentImpl.getOutputImage().getHeight() > componentImpl.getHeight();
        } catch (VisualizationException e) {
            return false;
        }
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



}
