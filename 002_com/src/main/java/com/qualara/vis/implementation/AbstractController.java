package com.qualara.vis.implementation;

import com.qualara.vis.component.Controller;
import com.qualara.vis.component.VisualizationComponent;
import com.qualara.vis.component.VisualizationComponentListener;
import com.qualara.vis.exception.VisualizationException;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelListener;

import javax.swing.JComponent;

/**
 * Base for controllers that overlay a VisualizationComponent. Mouse and motion events arrive on
 * this object itself, and a controller that has been switched off stays installed while ignoring
 * input.
 */
abstract public class AbstractController extends MouseAdapter implements Controller, VisualizationComponentListener, MouseMotionListener {

    public static final String SAVE = "save";
    public static final String CREATE = "create";
    protected final VisualizationComponent component;
    private final int priorty;
    protected boolean active = true;
    private ControllerNotification notification;
    protected Cursor controllerCursor;

    /**
     * All subclasses must provide a VisualizationComponent and a priority
     */
    protected AbstractController(VisualizationComponent component, int priorty) {
        this.component = component;
        this.priorty = priorty;
    }

    /**
     * Controllers are sorted according to priority
     *
     * @param o Other controller
     * @return comparison
     */
    @Override
    public int compareTo(Object o) {
        Controller other = (Controller) o;
        if (other instanceof AbstractController) {
            // Subtracting the two priorities orders lower values first. The difference stays
            // correct only while the priorities are far enough apart not to overflow an int.
            return priorty - ((AbstractController) other).priorty;
        } else
            return -other.compareTo(this); // get it the other way around...
    }

    public void setControllerNotification(ControllerNotification notification) {
        this.notification = notification;
    }

    /**
     * With no notification attached, save and change requests are silently dropped.
     */
    protected void saveVisualization() {
        if (notification != null)
            notification.save();
    }

    protected void notifyChanged() {
        if (notification != null)
            notification.changed(this);
    }

    /**
     * This allows the user to temporarily turn off a controller, but keep it in the current mix.
     */
    @Override
    public void setActive(boolean active) {
        this.active = active;
        // The cursor must be refreshed here so that an inactive controller gives the component's
        // cursor back.
        setCursor();
    }

    /**
     * Inactive controllers will still receive refresh events in case they need to update the display
     *
     * @return true if the controller is active.
     */
    @Override
    public final boolean isActive() {
        return active;
    }

    /**
     * Default is that we are a mouse listener ...
     *
     * @return this --as a MouseListener
     */
    @Override
    public MouseListener getMouseListener() {
        return this;
    }

    /**
     * Default is that we are a mouse motion listener
     *
     * @return this --as a mouseMotionListener
     */
    @Override
    public MouseMotionListener getMouseMotionListener() {
        return this;
    }

    /**
     * Default is null (ignored)
     *
     * @return null
     */
    @Override
    public MouseWheelListener getMouseWheelListener() {
        // Returning null means no wheel listener gets registered for this controller.
        return null;
    }

    /**
     * Default is that we resize when the VisualizationComponent does
     * The controllers all overlay the VisualizationComponent, so we have to resize this way
     *
     * @return new componentAdapter
     */
    @Override
    public ComponentListener getComponentListener() {
        // Every call returns a fresh adapter, so each registration is a separate listener.
        return new ComponentAdapter() {

            @Override
            public void componentResized(ComponentEvent e) {
                sizeChanged();
            }
        };
    }

    /**
     * Default does nothing.
     *
     * @param e MouseMotionEvent
     */
    @Override
    public void mouseDragged(MouseEvent e) {
    }

    /**
     * Default does nothing.
     *
     * @param e mouseMovedEvent
     */
    @Override
    public void mouseMoved(MouseEvent e) {
    }

    /**
     * Default does nothing.
     */
    public void sizeChanged() {
    }

    /**
     * no drawing, by default
     *
     * @param g the graphics on which things will be drawn
     */
    @Override
    public void paintOverlay(Graphics2D g) {
    }

    public void paintOverlayInactive(Graphics2D g) {
    }

    @Override
    public boolean canBeReused() {
        return false;
    }

    @Override
    public JComponent getComponent() {
        return null;
    }

    void setCursor() {
        // Cursors are only applied to a VisualizationComponentImpl. A controller without its own
        // cursor leaves the component's cursor alone.
        if (controllerCursor != null && (component instanceof VisualizationComponentImpl)) {
            if (isActive()) {
                ((VisualizationComponentImpl) component).setCursor(controllerCursor);
            } else {
                resetCursor();
            }
        }
    }

    private void resetCursor() {
        ((VisualizationComponentImpl) component).resetCursor();
    }

    /**
     * Converts a point from component coordinates into image coordinates. If the image cannot be
     * fetched, the point is returned unchanged. Note that the argument is shifted in place and is
     * not preserved.
     */
    protected Point translateOriginPoint(Point p) {
        Image image = null;
        try {
            image = component.getImage();
        } catch (VisualizationException e) {
            return p;
        }
        // This cast assumes the component is a VisualizationComponentImpl, and it throws for any
        // other implementation.
        VisualizationComponentImpl impl = (VisualizationComponentImpl) component;
        double x = p.getX() - impl.getImageLocation().getX();
        double y = p.getY() - impl.getImageLocation().getY();

        // Set the location of the point
        p.setLocation(x, y);

        Dimension compSize = component.getJComponent().getSize();
        int wid = image.getWidth(component.getJComponent());
        int hei = image.getHeight(component.getJComponent());

        // Get the ratios of X and Y
        double wr = compSize.getWidth() / wid;
        double hr = compSize.getHeight() / hei;

        // Scale the point
        Point originPoint = new Point();
        originPoint.setLocation(p.getX() * wr, p.getY() * hr);
        return originPoint;
    }
}
