/*
 * Lets the user pan the visualization by dragging and zoom it with the mouse wheel or the '+' and
 * '-' keys, and re-clamps the zoom when the component is resized. Zoom is measured relative to the
 * magnification at which the whole visualization fits the component, and it is kept between 1 and
 * 2 times that fit. The controller starts inactive, and its mouse handlers do nothing unless
 * isReadyForEvent allows them.
 */
package com.qualara.vis.implementation;

import com.qualara.vis.component.VisualizationComponent;
import com.qualara.vis.util.Copyright;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;

@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp.\r\n\r\nExample Products: Visualization Platform\r\n\r\n(C) Copyright Example Corp. 2003, 2011\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n\r\n")
public class PanAndZoomController extends AbstractController implements MouseWheelListener, KeyListener {

    /**
     * Each zoom step adds or subtracts 0.1 of the full-size fit.
     */
    public static final double zoomPercent = 0.1;
    public static final double MaxMagnification = 2d;
    public static final double MinMagnification = 1d;

    /**
     * Anchor for dragging; set to null when a press arrives while not ready, so the following drag
     * is ignored.
     */
    private Point lastPosition = new Point();

	public PanAndZoomController(VisualizationComponent com) {
		super(com, 10100);
		setActive(false);
	}

	public void mousePressed(MouseEvent event) {
		if (!isReadyForEvent()){
			lastPosition = null;
			return;
		}
		lastPosition = event.getPoint();
		component.getJComponent().setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		event.consume();
	}

	public void mouseReleased(MouseEvent event) {
		if (!isReadyForEvent()){
			return;
		}
		component.getJComponent().setCursor(Cursor.getDefaultCursor());
		event.consume();
	}

	public void mouseDragged(MouseEvent event) {
		if (!isReadyForEvent() || lastPosition == null){
			return;
		}

		// Movement since the previous drag event; the offset shifts by the same amount so the
		// content follows the pointer.
		final int dx = event.getPoint().x - lastPosition.x;
		final int dy = event.getPoint().y - lastPosition.y;
		ComponentNavigation navigation = component.getNavigation();
		final Point offset = navigation.getOffset();
		navigation.setOffset(new Point(offset.x + dx, offset.y + dy));

		// Moving the anchor keeps the next delta incremental instead of cumulative.
		lastPosition = event.getPoint();
		event.consume();
	}

	public MouseWheelListener getMouseWheelListener() {
		return this;
	}

	public void mouseWheelMoved(MouseWheelEvent event) {
		if (!isReadyForEvent()) {
            return;
        }

		// Negated so that rotating the wheel away from the user (negative rotation) zooms in.
		zoomBy(component.getNavigation(), -event.getWheelRotation());
	}

	public void sizeChanged() {
		if (!component.ready()) {
            return;
        }

		// Zero steps does not change the zoom level itself but clamps it into range for the new
		// component size.
		zoomBy(component.getNavigation(), 0);
	}

	/*
	 * zooms (in/out) the visualization by zoomPercent steps
	 * @param navigation - the ComponentNavigation instance we're using
	 * @param steps - number of positive/negative steps to zoom by, 0 keeps the current zoom within the allowed range
	 */
	public static void zoomBy(ComponentNavigation navigation, int steps){

		final double sizePercent = getMagnificationForFullSize(navigation);
		// Zero or less when the component has no width or height, and then nothing is changed.
		if (sizePercent <= 0) {
            return;
        }

		// Example: fit 0.5 and magnification 0.75 give 1.5.
		double newPercent = navigation.getMagnification() / sizePercent; // from magnification to percents

		// When the zoom is already past a bound and moving further out, nothing changes. With zero
		// steps the zoom is still clamped below. Example: 1.95 plus one step gives 2.05, which is
		// clamped to 2.
		if (newPercent < MinMagnification && steps < 0 || newPercent > MaxMagnification && steps > 0){
			return;
		}

		newPercent+= (steps * zoomPercent);

		if (newPercent < MinMagnification) {
            newPercent = MinMagnification;
        }

		if (newPercent > MaxMagnification){
			newPercent = MaxMagnification;
		}

		zoomTo(navigation, newPercent);
	}

	/*
	 * zooms (in/out) the visualization
	 * @param navigation - the ComponentNavigation instance we're using
	 * @param zoomPercent - new desired percent to zoom in, when 1 is component fill size
	 */
	public static void zoomTo(ComponentNavigation navigation, double zoomPercent){
		double sizePercent = getMagnificationForFullSize(navigation);
		if (sizePercent <= 0) {
            return;
        }

		// Converts the relative zoom back to absolute magnification.
		navigation.setMagnification(sizePercent * zoomPercent);
	}

	private static double getMagnificationForFullSize(ComponentNavigation navigation){
		final Dimension visSize = navigation.getVisualizationSize();
		final Dimension compSize = navigation.getComponentSize();
		// Uses the smaller axis ratio so both dimensions fit. Example: component 800x600 and
		// visualization 400x400 give min(2, 1.5) = 1.5.
		return Math.min(compSize.width * 1d / visSize.width, compSize.height * 1d / visSize.height);
	}

    public KeyListener getKeyListener() {
        return this;
    }

    public void keyTyped(KeyEvent event) {
		final ComponentNavigation nav = component.getNavigation();
        if (event.getKeyChar() == '+') {
			zoomBy(component.getNavigation(), 1);
			event.consume();
		}

        if (event.getKeyChar() == '=') {
			// Sets the absolute magnification to 1, not 1 times the fit, and skips the range
			// clamp.
			nav.setMagnification(1);
			event.consume();
		}

        if (event.getKeyChar() == '-') {
			zoomBy(component.getNavigation(), -1);
			event.consume();
		}
    }

    public void keyPressed(KeyEvent event) {
    }

    public void keyReleased(KeyEvent event) {
    }
}
