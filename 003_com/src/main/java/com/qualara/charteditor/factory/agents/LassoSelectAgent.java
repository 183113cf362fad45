/*
 * Toggles a lasso selection mode from the "LassoSelect" menu command, and "ResetPointID" turns it
 * off. While the mode is on, a mouse listener on the image component records a path from press
 * through each drag and draws every segment straight onto the screen. On release the listener
 * closes the path and publishes it through getLassoShape. It then schedules a
 * SelectItemAtPointEvent whose handler can read the lasso. Mode and lasso are static and shared by
 * every instance; the listener and cached action belong to one instance.
 */
package com.qualara.charteditor.factory.agents;

import com.qualara.charteditor.ChartEditorAction;
import com.qualara.charteditor.EditorInfo;
import com.qualara.charteditor.EventState;
import com.qualara.charteditor.IFactory;
import com.qualara.charteditor.ImageComponent;
import com.qualara.charteditor.events.MenuItemEvent;
import com.qualara.charteditor.events.SelectItemAtPointEvent;
import com.qualara.charteditor.factory.AgentWorker;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.GeneralPath;

import javax.swing.Action;

/**
 * Lasso selection: while the mode is on, dragging on the chart draws a lasso, and the marks in
 * it are selected when the mouse is released.
 */
public class LassoSelectAgent extends AgentWorker {

    /**
     * Static, so inLassoSelectMode and getShowStatus report the same mode for every instance.
     */
    private static boolean sInMode = false;
    /**
     * Set only on mouse release, and cleared on every mode change so an earlier lasso is not
     * picked up again.
     */
    private static GeneralPath sLasso = null;

    /**
     * Built on first request; later requests return the same action, built with the EditorInfo of
     * that first call.
     */
    private ChartEditorAction mCachedAction = null;
    /**
     * Non-null exactly while this instance has its listener attached to the image component.
     */
    private LassoListener mListener = null;

    public LassoSelectAgent(final IFactory factory) {
        super(factory);
    }

    /** Is the lasso mode on? */
    public static boolean inLassoSelectMode() {
        return sInMode;
    }

    /** The lasso drawn last, or null. */
    public static Shape getLassoShape() {
        return sLasso;
    }

    protected String getActionId() {
        return "LassoSelect";
    }

    public Class getSpec() throws ClassNotFoundException {
        return Class.forName("com.qualara.charteditor.events.MenuItemEvent");
    }

    public Action getAction(final String id, final EditorInfo info) {
        if (id.equals(getActionId())) {
            if (mCachedAction == null) {
                mCachedAction = new ChartEditorAction(info, getActionId(), 0);
                mCachedAction.configureAction(true);
            }
            return mCachedAction;
        }
        return null;
    }

    public Object create(final Object obj) {
        final EventState state = (EventState) obj;
        final MenuItemEvent event = (MenuItemEvent) state.getEvent();
        final String cmd = event.getActionCommand();
        if (getActionId().equals(cmd)) {
            // A second LassoSelect turns the mode off again.
            setMode(state.getInfo(), !sInMode);
            return "";
        }
        // ResetPointID only turns the mode off, and returns null even when it does, unlike the
        // toggle.
        if ("ResetPointID".equals(cmd) && sInMode) {
            setMode(state.getInfo(), false);
        }
        return null;
    }

    /**
     * The info is ignored; the status is the shared mode.
     */
    public boolean getShowStatus(final EditorInfo info) {
        return sInMode;
    }

    private void setMode(final EditorInfo info, final boolean on) {
        // Mode and lasso change before the image check, so with no image component the mode flips
        // but no listener is attached or removed.
        sInMode = on;
        sLasso = null;
        final ImageComponent image = info.getImageComponent();
        if (image == null) {
            return;
        }
        // The null checks keep the listener from being added twice or removed when absent.
        if (on && mListener == null) {
            mListener = new LassoListener(info);
            image.addMouseListener(mListener);
            image.addMouseMotionListener(mListener);
        } else if (!on && mListener != null) {
            image.removeMouseListener(mListener);
            image.removeMouseMotionListener(mListener);
            mListener = null;
            // Repaints to erase the lasso lines drawn directly on the component.
            image.repaint();
        }
    }

    /**
     * Draws the lasso while the mouse is dragged and selects its marks on release.
     */
    private static class LassoListener extends MouseAdapter {

        private final EditorInfo mInfo;
        /**
         * Null between gestures, so drags or releases with no press seen since the mode came on
         * are ignored.
         */
        private GeneralPath mPath = null;

        LassoListener(final EditorInfo info) {
            mInfo = info;
        }

        public void mousePressed(final MouseEvent e) {
            mPath = new GeneralPath();
            mPath.moveTo(e.getX(), e.getY());
        }

        public void mouseDragged(final MouseEvent e) {
            if (mPath == null) {
                return;
            }
            // The previous point is taken before lineTo moves the current point, truncated to int.
            // Example: current point (10.0, 20.0) and a drag to (15, 22) draws 10,20 to 15,22.
            final java.awt.Point last = mPath.getCurrentPoint() != null
                    ? new java.awt.Point((int) mPath.getCurrentPoint().getX(), (int) mPath.getCurrentPoint().getY())
                    : e.getPoint();
            mPath.lineTo(e.getX(), e.getY());
            // Drawn on the component's own graphics outside painting, so the lines last only until
            // the next repaint; the graphics are disposed because they were obtained here.
            final Graphics2D g = (Graphics2D) e.getComponent().getGraphics();
            if (g != null) {
                g.setColor(Color.darkGray);
                g.setStroke(new BasicStroke(1f));
                g.drawLine(last.x, last.y, e.getX(), e.getY());
                g.dispose();
            }
        }

        public void mouseReleased(final MouseEvent e) {
            if (mPath == null) {
                return;
            }
            // closePath joins the release point back to the press point, so the lasso is a closed
            // shape wherever the mouse is released.
            mPath.closePath();
            sLasso = mPath;
            mPath = null;
            // The lasso is stored before the event is scheduled so its handler sees this lasso;
            // the release point and the shift key state go with it.
            mInfo.getEventScheduler().actionPerformed(new SelectItemAtPointEvent(e.getPoint(), false, false, e.isShiftDown()));
        }
    }
}
