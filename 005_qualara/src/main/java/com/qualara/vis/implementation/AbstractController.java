package com.qualara.vis.implementation;

import com.qualara.vis.component.BuildReporter;
import com.qualara.vis.component.Controller;
import com.qualara.vis.component.VisualizationComponent;
import com.qualara.vis.component.VisualizationComponentListener;
import com.qualara.vis.component.hit.HitInfo;

import java.awt.Cursor;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelListener;

import javax.swing.JComponent;

/**
 * Abstract controller implementation that gives a skeleton implementation and
 * useful default implementations which can be overridden and extended.
 * 
 */
public abstract class AbstractController extends MouseAdapter implements Controller, VisualizationComponentListener, MouseMotionListener, BuildReporter {
	private final int priority;
	protected final VisualizationComponent component;
	protected boolean active = true;
	private ControllerNotification notification;

	public static final String SAVE = "save"; //$NON-NLS-1$
	public static final String CREATE = "create"; //$NON-NLS-1$

	/**
	 * Cursor used by implementing classes, which is set if the controller is
	 * active.
	 * see {@link #setActive(boolean)}.
	 */
	protected Cursor controllerCursor;

	/**
	 * The thread building the component's image, or null when no build is under way. The
	 * EventMediator passes the build reports on to its controllers.
	 */
	protected volatile Thread activeBuild;
	
	/**
	 * Primary constructor.
	 * 
	 * @param component
	 * @param priority
	 */
	protected AbstractController(VisualizationComponent component, int priority) {
		this.component = component;
		this.priority = priority;
	}

	/**
	 * {@inheritDoc}
	 * 
	 * Implemented to compare only the priorities of {@link AbstractController} objects.
	 * @param other
	 * @return the comparison of priorities. For other Controller objects, the negated result of their own comparison. 
	 */
	public int compareTo(Object other) {
		// Throws ClassCastException for anything other than a Controller.
		Controller controller = (Controller) other;
		if (controller instanceof AbstractController) {
			return priority - ((AbstractController) controller).priority;
		} else {
			return -controller.compareTo(this);
		}
	}

	public void setControllerNotification(ControllerNotification notification) {
		this.notification = notification;
	}

	protected void saveVisualization() {
		if ( notification != null ) {
			notification.save();
		}
	}

	protected void notifyChanged(boolean visChanged) {
		if ( notification != null ) {
			notification.changed(this, visChanged);
		}
	}
	
	protected ControllerNotification getNotification() {
		return notification;
	}
	
	/**
	 * Setting the flag and then the cursor keeps the cursor in step with the state. The cursor is
	 * only touched when a controllerCursor exists and the component is a
	 * VisualizationComponentImpl.
	 */
	public void setActive(boolean active) {
		this.active = active;
		setCursor();
	}

	public boolean isActive() {
		return active;
	}

	/**
	 * Events are handled only while the controller is active and the component is ready.
	 */
	protected boolean isReadyForEvent() {
		return active && component.ready();
	}

	/**
	 * This object handles its own mouse and motion events. Wheel and key events are not handled,
	 * and both getters return null.
	 */
	public MouseListener getMouseListener() {
		return this;
	}

	public MouseMotionListener getMouseMotionListener() {
		return this;
	}

	public MouseWheelListener getMouseWheelListener() {
		return null;
	}

	public KeyListener getKeyListener() {
		return null;
	}

	/**
	 * Returns a new adapter on each call, so it can only be removed by keeping the instance that
	 * was returned.
	 */
	public ComponentListener getComponentListener() {
		return new ComponentAdapter() {
			public void componentResized(ComponentEvent event) {
				sizeChanged();
			}
		};
	}

	public void wasRefreshed() {
		// Nothing
	}

	public void startingBuild() {
		activeBuild = Thread.currentThread();
	}

	public void finishedBuild() {
		activeBuild = null;
	}

	public boolean canBeReused() {
		return false;
	}

	public boolean shouldDispachToComponentNow(MouseEvent event) {
		return false;
	}

	public void paintUnderlay(Graphics2D graphics) {
		// Nothing (needed)
	}

	public void paintOverlay(Graphics2D graphics) {
		// Nothing (needed)
	}

	public void paintOverlayInactive(Graphics2D graphics) {
		// Nothing (needed)
	}

	public JComponent getComponent() {
		return null;
	}

	public void mouseDragged(MouseEvent e) {
		// Nothing (needed)
	}

	public void mouseMoved(MouseEvent e) {
		// Nothing (needed)
	}

	public void sizeChanged() {
		// Nothing (needed)
	}

	void setCursor() {
		if (controllerCursor != null && component instanceof VisualizationComponentImpl){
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
	 * Screen coordinates are mapped through the component's navigation transform first, so hits
	 * are found in visualization space after any pan or zoom.
	 */
	protected HitInfo[] getHits(MouseEvent e) {
		final Point p = e.getPoint();
		final Point visP = component.getNavigation().fromScreenToVis(p);
		return component.getHitDetector().getHits(visP);
	}
}
