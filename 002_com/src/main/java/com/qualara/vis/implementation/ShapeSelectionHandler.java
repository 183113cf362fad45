package com.qualara.vis.implementation;

import com.qualara.vis.component.VisualizationComponent;
import com.qualara.vis.specification.interaction.SelectionModeType;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.GeneralPath;

class ShapeSelectionHandler extends MouseAdapter implements MouseListener, MouseMotionListener {
	private static final int LARGE_MINIMUM_SIZE = 4;
	private static final int MINIMUM_SIZE = 2;
	private static final SelectionModeType DEFAULT_SELECTION_MODE = SelectionModeType.RECTANGLE;

	private VisualizationComponent component;
	private Rectangle selectionRectangleShape = null;
	private Rectangle selectionRectanglePreviewShape = null;
	private Point selectionRectangleAnchor = null; // press point of the rectangle selection
	private GeneralPath selectionPreviewShape; // lasso path (freehand path)
	private Shape selectionShape; // lasso selection shape
	private SelectionModeType selectionMode = SelectionModeType.RECTANGLE;
	private int minimumSelectionSize = MINIMUM_SIZE;

	/**
	 * Creates a selection handler for the specified component
	 * 
	 * @param component
	 *            Contains the visualization to work with
	 */
	ShapeSelectionHandler(VisualizationComponent component) {
		this.component = component;
	}

	/**
	 * Chooses the minimum size a rectangle selection must reach in width or
	 * height.
	 * 
	 * @param allow
	 *            If true the minimum is LARGE_MINIMUM_SIZE; otherwise it is
	 *            MINIMUM_SIZE
	 */
	public void setAllowTinyShapes(boolean allow) {
		if (allow) {
			// With allow true, the larger minimum is chosen, despite the method name. A caller
			// expecting smaller shapes with true gets the opposite.
			minimumSelectionSize = LARGE_MINIMUM_SIZE;
		} else {
			minimumSelectionSize = MINIMUM_SIZE;
		}
	}

	/**
	 * Changes the selection mode to the specified mode
	 * 
	 * @param mode
	 *            If null, it will be set to the default mode
	 */
	public void setSelectionMode(SelectionModeType mode) {
		if (mode == null) {
			mode = DEFAULT_SELECTION_MODE;
		}

		selectionMode = mode;
		// Switching modes discards any selection in progress so no shape from the old mode is
		// reported.
		clearAll();
	}

	/**
	 * Returns the current selection mode
	 * 
	 * @return The current selection mode
	 */
	public SelectionModeType getSelectionMode() {
		return selectionMode;
	}

	/**
	 * Returns the area in the VisualizationComponent coordinates that the user
	 * is selecting
	 * 
	 * @return Shape containing the area of the visualization that the user is
	 *         selecting or null if not selecting anything at this time
	 */
	public Shape getSelectedShape() {
		// The shape returned depends on the current mode, so changing mode also changes which
		// field is read.
		return (SelectionModeType.LASSO == selectionMode) ? selectionShape : selectionRectangleShape;
	}

	/**
	 * Returns the area in the VisualizationComponent coordinates that is under the user
	 * selection.
	 * 
	 * @return Shape of selection or null if no selection currently
	 */
	public Shape getSelectionPreviewShape() {
		return (SelectionModeType.LASSO == selectionMode) ? selectionPreviewShape : selectionRectanglePreviewShape;
	}

	public void mouseDragged(MouseEvent e) {
		if (selectionMode == SelectionModeType.LASSO) { // draw lasso
			Point p = e.getPoint();

			if (p == null) {
				return;
			}

			// A drag can arrive without a preceding press, for example if the press was ignored
			// while the component was not ready. In that case the lasso path starts here.
			if (selectionPreviewShape == null) {
				selectionPreviewShape = new GeneralPath();
				selectionPreviewShape.moveTo(p.x, p.y);
			} else {
				selectionPreviewShape.lineTo(p.x, p.y);
			}

			component.repaintOverlay();
			e.consume();
		} else if (selectionMode == SelectionModeType.RECTANGLE) { // draw
																	// rectangle
			Point p = e.getPoint();

			// The rectangle preview exists only after a press in rectangle mode, so a drag with no
			// preview is ignored.
			if ((p == null) || (selectionRectanglePreviewShape == null)) {
				return;
			}

			// Check for minimum selection size
			{
				// The names are swapped: newHeight holds the x delta and newWidth the y delta. The
				// check treats both the same, so the result is unaffected.
				int newHeight = Math.abs(p.x - selectionRectangleAnchor.x);
				int newWidth = Math.abs(p.y - selectionRectangleAnchor.y);

				// Check if the mouse movement is big or small enough
				if ((newHeight < minimumSelectionSize) && (newWidth < minimumSelectionSize)) {
					return;
				}
			}

			selectionRectanglePreviewShape.setFrameFromDiagonal(selectionRectangleAnchor, p);

			component.repaintOverlay();
			e.consume();
		} else { // other selection mode types
			selectionRectangleShape = null;
			selectionRectanglePreviewShape = null;
		}
	}

	public void mouseMoved(MouseEvent e) {
		if (selectionMode == SelectionModeType.HOVER) { // check if the user is just hovering over an item
			Point p = e.getPoint();

			if (p == null) {
				return;
			}

			selectionRectangleShape = makeSelectionShapeAtPoint(p);
			e.consume();
		} else {
			selectionRectangleShape = null;
			selectionPreviewShape = null;
		}
	}

	public Rectangle makeSelectionShapeAtPoint(Point p) {
		// A 2x2 pixel box centred on the point serves as the hit area for hover and click
		// selection.
		return ControllerHelper.getRectangleInVisualizationCoordinates(new Rectangle(p.x - 1, p.y - 1, 2, 2), component);
	}

	public void mouseClicked(MouseEvent e) {
		if (selectionMode == SelectionModeType.CLICK) { // check if the user is clicking on an item
			if (!component.ready()) {
				return;
			}

			Point p = e.getPoint();

			if (p == null) {
				return;
			}

			selectionRectangleShape = makeSelectionShapeAtPoint(p);

			e.consume();
		} else {
			clearAll();
		}
	}

	public void mouseExited(MouseEvent e) {
		clearAll();

		// Check if user is selection
		if ((selectionMode == SelectionModeType.RECTANGLE) || (selectionMode == SelectionModeType.LASSO)) {
			component.repaintOverlay();
			e.consume();
		}
	}

	public void mousePressed(MouseEvent e) {
		// Every press starts fresh, discarding the previous finished selection even if the
		// component is not ready.
		clearAll();

		if (!component.ready()) {
			return;
		}

		Point p = e.getPoint();

		if (p == null) {
			return;
		}

		// Check if starting a selection
		if (selectionMode == SelectionModeType.RECTANGLE) { // starting a rectangle selection
			selectionRectanglePreviewShape = new Rectangle(p.x, p.y, 1, 1);
			selectionRectangleAnchor = new Point(p);

			e.consume();
		} else if (selectionMode == SelectionModeType.LASSO) { // Starting a lasso selection
			selectionPreviewShape = new GeneralPath();
			selectionPreviewShape.moveTo(p.x, p.y);

			e.consume();
		}
	}

	public void mouseReleased(MouseEvent e) {
		if (!component.ready()) {
			return;
		}

		if (selectionMode == SelectionModeType.RECTANGLE) { // check if the user has released the mouse from a rectangle selection
			// Check if a valid preview shape exists
			if (selectionRectanglePreviewShape == null) {
				return;
			}

			// Check if the rectangle is too tiny.
			if ((selectionRectanglePreviewShape.width < minimumSelectionSize) && (selectionRectanglePreviewShape.height < minimumSelectionSize)) {
				clearAll();
				return;
			}
			selectionRectangleShape = ControllerHelper.getRectangleInVisualizationCoordinates(selectionRectanglePreviewShape, component);
			selectionRectanglePreviewShape = null;
			component.repaintOverlay();
			e.consume();
		} else if (selectionMode == SelectionModeType.LASSO) { // check if the user has released the mouse from a lasso selection
			// A release without a preview path (no press or drag, or cleared on exit) has nothing
			// to select.
			if (selectionPreviewShape == null) {
				return;
			}

			Point p = e.getPoint();
			if (p != null) {
				selectionPreviewShape.lineTo(p.x, p.y);
			}

			// Close the path
			selectionPreviewShape.closePath();

			// The closed path is converted from panel pixels to visualization coordinates before
			// it is stored as the final selection.
			selectionShape = ControllerHelper.translateToVisuaulizationCoordinates(selectionPreviewShape, component);
			selectionPreviewShape = null;
			component.repaintOverlay();
			e.consume();
		}
	}

	/**
	 * Clears any object being work on and clears selection
	 */
	private void clearAll() {
		selectionRectanglePreviewShape = null;
		selectionShape = null;

		selectionRectangleShape = null;
		selectionPreviewShape = null;
	}
}
