/*
 * Base for controllers that select elements by a drawn shape. While the controller is active,
 * mouse presses, drags and exits go to a ShapeSelectionHandler, and paintOverlay draws the
 * handler's preview shape through a SelectionPaneDelegate. A specification change or replacement
 * runs the handler's exit path with a null event.
 */
package com.qualara.vis.implementation;

import com.qualara.vis.component.Controller;
import com.qualara.vis.component.VisualizationComponent;
import com.qualara.vis.specification.SpecificationChangeEvent;
import com.qualara.vis.specification.interaction.SelectionModeType;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.event.MouseEvent;

/**
 * Contains the functionality needed for shape-based element
 * selection.
 *
 */
public abstract class AbstractSelectionBasedController extends
		AbstractController {
	private SelectionPaneDelegate paneDelegate = new SelectionPaneDelegate();
	protected ShapeSelectionHandler selectionHandler;

	protected AbstractSelectionBasedController(VisualizationComponent component, SelectionModeType mode, int order) {
		super(component, order);
		selectionHandler = new ShapeSelectionHandler(component);
		setMode(mode);
	}

	public Controller getController() {
		return this;
	}
	
	public SelectionModeType getMode() {
		return selectionHandler.getSelectionMode();
	}

	public void setMode(SelectionModeType mode) {
		selectionHandler.setSelectionMode(mode);
		// Lasso shapes are drawn as outlines; every other mode is filled.
		paneDelegate.setFill(mode != SelectionModeType.LASSO);
		
		//if lasso mode is selected, set the cursor to the wand to
		//indicate that it is used in Lasso mode
		if (mode == SelectionModeType.LASSO){
			// An existing cursor is kept, and the wand stays set after switching away from lasso;
			// setMode does not apply it, so it shows only on the next setActive call.
			if (controllerCursor == null) {
				controllerCursor = ControllerCursors.getWandCursor();
			}
		}
	}

	@Override
	public void paintOverlay(Graphics2D graphics) {
		Shape shape = selectionHandler.getSelectionPreviewShape();
		if ( shape == null ) {
			return;
		}
		if ( shape instanceof Rectangle ) {
			Rectangle rect = (Rectangle)shape;
			// Normalizes a rectangle dragged up or to the left so it covers the same area with a
			// positive size: x=100 with width=-40 becomes x=60 with width=40, and height is
			// handled the same way on y.
			if ( rect.width < 0 ) {
				rect.width = -rect.width;
				rect.x -= rect.width;
				shape = rect;
			}
			if ( rect.height < 0 ) {
				rect.height = -rect.height;
				rect.y -= rect.height;
				shape = rect;
			}
		}
		paneDelegate.setSelectionShape(shape);
		paneDelegate.paint(graphics);
	}

	
	@Override
	public void mouseDragged(MouseEvent e) {
		// Checks only active, not component readiness, before forwarding; mouseExited and
		// mousePressed below do the same.
		if (!active) {
			return;
		}
		selectionHandler.mouseDragged(e);
	}
	
	@Override
	public void mouseExited(MouseEvent e) {
		if (!active) {
			return;
		}
		selectionHandler.mouseExited(e);
	}

	@Override
	public void mousePressed(MouseEvent e) {
		if (!active) {
			return;
		}	
		selectionHandler.mousePressed(e);
	}

	public void specificationChanged(
			SpecificationChangeEvent specificationChangeEvent) {
		// Passes a null event, so the handler's mouseExited must accept null; this runs even while
		// the controller is inactive.
		selectionHandler.mouseExited(null);
	}
	
	public void specificationWasReplaced() {
		selectionHandler.mouseExited(null);
	}
	
}
