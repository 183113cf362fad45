/*
 * Lets the user pick a map feature or its label and drag it to a new position, which is stored
 * through the wizard's edit model. A selection comes either from a mouse press, which picks the
 * item under the pointer, or from the control panel's key list through setSelected. setSelected
 * turns data keys into case indexes, and while a build is running it holds the keys until
 * finishedBuild replays them. paintOverlay draws the selection as filled shapes, path outlines or
 * expanded label boxes. mousePressed records the offset between the pointer and the feature's
 * centre or label anchor in native map coordinates, along with latitude limits for the drag;
 * mouseDragged reports the moving position to the control panel, and mouseReleased applies the
 * move using that same offset.
 */
package com.qualara.vis.map.wizard;

import com.qualara.vis.ItemInfo;
import com.qualara.vis.component.VisualizationComponent;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.graphboard.util.GraphboardPreferences;
import com.qualara.vis.implementation.ControllerCursors;
import com.qualara.vis.implementation.ControllerHelper;
import com.qualara.vis.implementation.DragElementController;
import com.qualara.vis.implementation.VisualizationComponentImpl;
import com.qualara.vis.map.MapVisHelper;
import com.qualara.vis.processors.picking.InformationProcessor;
import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.aesthetic.LabelingSpecification;
import com.qualara.vis.specification.coordinate.MapProjectionType;
import com.qualara.vis.specification.element.ElementSpecification;
import com.qualara.vis.specification.element.PathSpecification;
import com.qualara.vis.util.Log;
import com.qualara.vis.util.NotThreadSafe;
import com.qualara.vis.util.RectangleUtilities;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.SwingUtilities;

@NotThreadSafe
class MapMoveController2 extends DragElementController {
	
	/**
	 * NEAR_POLE is a latitude just short of 90; it is the Mercator limit and the default limit for
	 * projection types without their own case in DragBounds.
	 */
	private static float EPSILON = (float) .0000001;
	private static double NEAR_POLE = 90 - EPSILON;

	private final static Color FILL_COLOR;
	private final static Color DRAW_COLOR;
	private final static BasicStroke FRAME_DRAW_STROKE;

	static {
		// The highlight colour comes from preferences, with red as the fallback; the fill is the
		// same colour at alpha 128 (half transparent), and outlines use it opaque.
		Color color = GraphboardPreferences.getColor("highlightColor", Color.red );
		FILL_COLOR = new Color( color.getRed(), color.getGreen(), color.getBlue(), 128 );
		DRAW_COLOR = color;
		FRAME_DRAW_STROKE = new BasicStroke( 3f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND );
	}

	/**
	 * Fixed for the controller's lifetime; it chooses between moving labels and moving whole
	 * features.
	 */
	private boolean isLabelMover;
	private ControlPanel controlPanel;
	private EditModel editModel;
	/**
	 * In feature mode this list may hold null entries, which the painting code skips.
	 */
	private List<ItemInfo> selected;
    /**
     * Offset from the pointer to the feature centre or label anchor, in native map coordinates; it
     * is added to the pointer position on drag and release.
     */
    private Point2D.Double nativeDragDelta;
    private boolean isDrag;
	/**
	 * In label mode, true when the selection is the feature itself because no label item was
	 * found, so paintOverlay draws the full shape instead of label boxes.
	 */
	private boolean isMainItemForLabel;
	/**
	 * Keys passed to setSelected during an active build; a later call replaces an earlier one, so
	 * only the latest survives.
	 */
	private String[] keysAwaitingBuildFinish;
	private String dataKey;
	private DragBounds dragBounds;
	/**
	 * Expanded bounds of the selected label's first rectangle; a press inside them keeps the
	 * current selection.
	 */
	private Rectangle2D selectedLabelBounds;

	MapMoveController2(VisualizationComponent component, boolean isLabelMover, ControlPanel controlPanel) {
		super( component, null, null, isLabelMover );
		assert SwingUtilities.isEventDispatchThread();
		this.isLabelMover = isLabelMover;
		this.controlPanel = controlPanel;
		this.editModel = controlPanel.getEditModel();
		this.selected = new ArrayList<ItemInfo>();
		
		highlightColor = DRAW_COLOR;
		// Only the label mover gets a frame stroke for its highlight.
		labelStroke = isLabelMover ? FRAME_DRAW_STROKE : null;

		// only drop the active build when idle, so a builder that was just inserted is not overwritten
		if ( ((VisualizationComponentImpl) component).isIdle() ) {
			this.activeBuild = null;
		}
	}
	
	@Override
	public void finishedBuild() {
		super.finishedBuild();
		assert SwingUtilities.isEventDispatchThread();
		if (keysAwaitingBuildFinish != null) {
			// The field is cleared before setSelected runs, because setSelected may store new keys
			// again if another build is already active.
			String[] oldKeys = keysAwaitingBuildFinish;
			keysAwaitingBuildFinish = null;
			setSelected( oldKeys );
		}
	}
	
	public void setSelected(String[] keys) {
		assert SwingUtilities.isEventDispatchThread();

		if ( activeBuild != null ) {
			this.keysAwaitingBuildFinish = keys;
			return;
		}

		// The selection is emptied before any check, so a missing map target or an unknown key
		// leaves nothing selected.
		selected.clear();
		isMainItemForLabel = false;
		String id = MapVisHelper.getTargetForMap( getSpecification() );
		// convertToCases returns null if even one key is unknown, which discards the whole
		// selection rather than only that key.
		int[] cases = convertToCases( keys );
		if (id == null || cases == null) {
			return;
		}

		for (int key : cases) {
			ItemInfo[] items = ControllerHelper.getItemInfo( id, key, component);
			// Label mode prefers each case's label item and falls back to its main item, marking
			// the selection as a feature outline.
			if ( isLabelMover ) {
				ItemInfo labeling = getLabelItem( items );
				if ( labeling != null ) {
					selected.add( labeling );
					setSelectedLabelShape( labeling );
				}
				else {
					ItemInfo targetItem = getMainItem(items);
					isMainItemForLabel = targetItem != null;
					if ( isMainItemForLabel ) {
						selected.add( targetItem );
					}
				}
			}
			else {
				// This can add null when no main item exists; paintOverlay passes over it.
				selected.add( getMainItem( items ) );
			}
		}
		component.repaintOverlay();
	}
	
	private void setSelectedLabelShape(ItemInfo labelItem) {
		// bounds is expanded here.
		// only the first Rectangle is used.
		selectedLabelBounds = null;
		if (labelItem == null) {
			return;
		}
		
		Shape[] shapes = (Shape[]) labelItem.get(ItemInfo.SHAPE_KEY);
		// Only the first Rectangle2D counts; if there is none, selectedLabelBounds stays null and
		// presses no longer keep the selection.
		for (Shape s : shapes) {
			if (s instanceof Rectangle2D) {
				selectedLabelBounds = getExpandedBounds( s );
				break;
			}
		}
	}

	/**
	 * Returns the first item whose part is null or "Labeling"; a null part counts as a label here,
	 * whereas getLabelingItem treats it as a non-label.
	 */
	protected ItemInfo getLabelItem(ItemInfo[] items) {
		assert SwingUtilities.isEventDispatchThread();
		for (ItemInfo item : items) {
			Object part = item.get( ItemInfo.PART_KEY );
			if ( part == null || part.equals( "Labeling" ) ) {
				return item;
			}
		}
		return null;
	}

	/**
	 * Maps each key to its row index in the map's data column, and stores that column's key in
	 * dataKey as a side effect. With duplicate key strings the later row wins: for a column [A, B,
	 * A], the keys [A] give [2]. A VisualizationException also yields null.
	 */
	int[] convertToCases(String[] keys) {
		assert SwingUtilities.isEventDispatchThread();
		
		dataKey = MapVisHelper.getDataKeyForMap( getSpecification() );
		try {
			String[] caseKeys = component.getVisualization().getColumnAsString( dataKey );
			Map<String,Integer> caseMap = new HashMap<String, Integer>();
			for (int i = 0; i < caseKeys.length; i++) {
				caseMap.put( caseKeys[i], i );
			}
			int[] cases = new int[keys.length];
			for (int i = 0; i < keys.length; i++) {
				Integer caseIndex = caseMap.get( keys[i] );
				if ( caseIndex != null ) {
					cases[i] = caseIndex;
				}
				else {
					return null;
				}
			}
			return cases;
		}
		catch (VisualizationException ex) {
		}
		return null;
	}

	@Override
    public void paintOverlay(Graphics2D graphics) {
		assert SwingUtilities.isEventDispatchThread();
		
		// Computed before super.paintOverlay runs, so the inherited field matches the current
		// selection while the superclass paints.
		isPathElement = isPathElement();
		super.paintOverlay( graphics );
		
		if ( !isReadyForEvent() || selected.isEmpty() ) {
			return;
		}
		
		// During a drag the highlight is drawn only while the pointer is still at dragStart; once
		// it moves, this method draws nothing more.
		if ( isDrag && (dragCurrent == null || !dragCurrent.equals(dragStart) )) {
			return;
		}
		
		List<Shape> items = new ArrayList<Shape>();
		for (ItemInfo info : selected ) {
            Shape[] shapes = info == null ? null : (Shape[]) info.get( ItemInfo.SHAPE_KEY );
            // -1 marks a missing shape array, which is different from an empty one.
            int shapeCount = shapes == null ? -1 : shapes.length;
			// A missing main item, or an item without shapes, adds nothing.
			if ( shapeCount < 0 ) {
				continue;
			}
			// A real label selection keeps only rectangle shapes (the label boxes); in every other
			// case all shapes are highlighted.
			if ( isLabelMover && !isMainItemForLabel ) {
				for (Shape shape : shapes) {
					if ( shape instanceof Rectangle2D ) {
						items.add( shape );
					}
				}
			}
			else {
				for (Shape shape : shapes) {
					items.add( shape );
				}
			}
		}
		
		// The component's navigation transform is applied to the graphics before any shape is
		// drawn.
		component.getNavigation().transform( graphics );
	
		if (isLabelMover && !isMainItemForLabel) {
			drawOutline(graphics, items, false); 
		}
		else if (isPathElement) {
			drawOutline(graphics, items, true); // draw outline of polygon if path pixel
		}
		else {
			drawFilled( graphics, items );
		}
	}

	/**
	 * Only the first selected item decides whether the selection is drawn as path outlines.
	 */
	private boolean isPathElement() {
		if (selected.isEmpty()) {
			return false;
		}
		ItemInfo si = selected.get(0);
		return si != null && si.getIdentifier() instanceof PathSpecification;
	}

	/**
	 * Unlike clearSelected, this also empties the control panel's list selection.
	 */
	private void clearSelectedAndClearControlPanel() {
		clearSelected();
		controlPanel.setSelectionInList( new String[0] );
	}

	public void clearSelected() {
		assert SwingUtilities.isEventDispatchThread();
		selectedLabelBounds = null;
		selected.clear();
		// Drops the cached base image along with the selection.
		baseImage = null;
		component.repaintOverlay();
	}

	/**
	 * With isShape true the actual geometry is stroked; otherwise each shape's integer bounds are
	 * grown by 3 and that rectangle is drawn.
	 */
	private void drawOutline(Graphics2D graphics, List<Shape> shapes, boolean isShape) {
		assert SwingUtilities.isEventDispatchThread();
		graphics.setColor( DRAW_COLOR );
		graphics.setStroke( FRAME_DRAW_STROKE );
		for (Shape shape : shapes ) {
			if (shape == null) {
				continue;
			}
			if (isShape) {
				graphics.draw(shape);
			}
			else {
				graphics.draw( getExpandedBounds(shape) );
			}
		}
	}

	private Rectangle2D getExpandedBounds(Shape shape ) {
		return RectangleUtilities.expand(shape.getBounds(), 3);
	}

	private void drawFilled(Graphics2D graphics, Collection<Shape> items) {
		assert SwingUtilities.isEventDispatchThread();

		// Thinning starts at 10000 shapes. Above that, only one shape is drawn per 5×5 cell of
		// bounds corners: corners (12,7) and (14,9) both fall in cell (2,1), so the second shape
		// is skipped. Below 10000, every shape is drawn.
		Set<Point> used = items.size() < 10000 ? null : new HashSet<Point>(); 
		graphics.setColor( FILL_COLOR );
		graphics.setStroke( FRAME_DRAW_STROKE );
		for (Shape shape : items ) {
			if (shape == null) {
				continue;
			}
			if (used != null) { // group square blocks by 5 pixels 
				Rectangle bounds = shape.getBounds();
				Point pt = new Point( bounds.x / 5, bounds.y / 5 );
				if ( used.contains( pt ) ) {
					continue;
				}
				used.add( pt );
			}
			graphics.fill( shape );
			graphics.draw( shape );
		}
	}

	private VisualizationSpecification getSpecification() {
		assert SwingUtilities.isEventDispatchThread();
		return component.getVisualization().getSpecification();
	}
	
	@Override
	public void mousePressed(MouseEvent e) {
		assert SwingUtilities.isEventDispatchThread();
		if ( !isReadyForEvent() ) {
			return;
		}

		// Per-press state is reset before picking, so a press that returns early does not carry
		// over the last drag's bounds or target.
		dragBounds = null;
		isDrag = true;
		isMouseOnItem = false;
		targetCase = -1;
		isMainItemForLabel = false;

		ItemInfo item = null;
		if ( isLabelMover ) {  // select label
			item = getLabelingItem( e );
		}
		else {
			item = getElementItem( e );
		}

		// A press on empty space clears both the highlight and the control panel's list.
		if ( item == null ) {
			clearSelectedAndClearControlPanel();
			return;
		}

        selected.clear();
		
		int[] cases = (int[]) item.get( ItemInfo.CASES_KEY );
		if ( cases == null ) {
			return;
		}

		// A collection item covers several cases; its last case is used to look up the individual
		// polygon, and that polygon's main item and cases replace it.
		if (cases.length != 1) {
			// get the individual polygon out of the collection, and select that.
			ItemInfo[] items = ControllerHelper.getItemInfo( item.getId(), cases[cases.length - 1], component );
			ItemInfo polygonItem = getMainItem( items );
			if ( polygonItem == null ) {
				return;
			}
			item = polygonItem;
			cases = (int[]) item.get( ItemInfo.CASES_KEY );
		}

		target = (Specification) item.getIdentifier();
		// Without a data key the press keeps an empty selection and starts no drag.
		dataKey = MapVisHelper.getDataKey( target );
		if (dataKey == null) {
			return;
		}

        if ( e.getButton() != MouseEvent.BUTTON1 ) {
			targetCase = cases[0];
            return; // for context menu, first: give feedback what we are hitting and second: allow context menu to operate
        }
		
		setMouseOffset( item, e.getPoint() );
		targetCase = cases[0];

		selected.clear();
		selected.add(item);
		if ( isLabelMover ) {
			setSelectedLabelShape( item );
		}
		
		// When the edit model refuses a drag, the item stays selected, but no drag bounds are set
		// and initializeDrag is not called.
		if ( !editModel.showWarningIfNotOKToDrag() ) {
			return;
		}

		try {
			double[] nativeCoords = getNativeLocation( e.getPoint() );
			String currentKey = component.getVisualization().getColumnAsString(
					dataKey)[targetCase];
			if (isLabelMover) {
				if ( isLabelWithoutLabelShown() ) {
					// there are no labels in the feature, don't allow dragging,
					// but highlight them in the table, where they can be edited,
					// and added.
					selectForLabelButDisableDrag( e, currentKey );
					return;
				}
				else {
					// mouse off by how much from center of label to mouse
					Point2D.Float[] labelLocation = editModel.getLabelLocation( currentKey );
					// The delta is the anchor minus the pointer. For example, an anchor at (10,50)
					// pressed at (9,48) gives (1,2), so a release at (20,40) puts the label at
					// (21,42). If the pointer has no native coordinates, the delta is zero.
					nativeDragDelta = nativeCoords == null ? new Point2D.Double()
							: new Point2D.Double(labelLocation[1].x
									- nativeCoords[0], labelLocation[1].y
									- nativeCoords[1]);
					// The label is treated as a 2×2 box around its anchor, so the latitude limits
					// shrink by about one unit on each side.
					dragBounds = new DragBounds( new Rectangle2D.Float( labelLocation[1].x, labelLocation[1].y-1, 2, 2 ), nativeCoords );
				}
			}
			else {
				// mouse off by how much from center of shape to mouse
				Rectangle2D.Float shapeBounds = editModel.getBounds(currentKey);
				nativeDragDelta = nativeCoords == null ? new Point2D.Double()
						: new Point2D.Double(shapeBounds.getCenterX()
								- nativeCoords[0], shapeBounds.getCenterY()
								- nativeCoords[1]);
				dragBounds = new DragBounds( shapeBounds, nativeCoords );
			}
			controlPanel.setSelectedInList( currentKey ); // after known to be set up properly
		}
		catch (VisualizationException ex) {
			// and leave the controlPanel out of this...
		}

		// This also runs after a VisualizationException above; dragBounds is then null, and
		// mouseDragged treats every position as outside.
		initializeDrag( e );
	}

	private void selectForLabelButDisableDrag(MouseEvent e, String currentKey) {
		// Clearing isDrag lets paintOverlay keep showing the feature outline, and consuming the
		// event stops further handling of this press.
		isDrag = false;
		isMainItemForLabel = true;
		controlPanel.setSelectedInList( currentKey );
        component.repaintOverlay();
        baseImage = null;
		e.consume();
	}

	private boolean isLabelWithoutLabelShown() {
		// True only in label mode when the specification has no LabelingSpecification anywhere.
		return isLabelMover && getSpecification().findDescendantsOfType( LabelingSpecification.class ).length == 0;
	}

	/**
	 * Priority order: keep the current selection if the press is inside its expanded label box;
	 * otherwise return the first picked label; otherwise return the last picked element whose part
	 * is "main" or null. Items that are not elements are ignored.
	 */
	private ItemInfo getLabelingItem(MouseEvent e) {
		assert SwingUtilities.isEventDispatchThread();

		Point pt = e.getPoint();
		if (selectedLabelBounds != null && !selected.isEmpty() && selectedLabelBounds.contains( pt )) {
			return selected.get( 0 );  // keep the current selection when clicking inside its label
		}
		
		ItemInfo[] items = ControllerHelper.getPickedItems( component, pt );
		
		ItemInfo nonLabel = null;
		
		for (ItemInfo item : items) { // select a label
			if ( !(item.getIdentifier() instanceof ElementSpecification ) ) {
				continue;
			}
			Object part = item.get( ItemInfo.PART_KEY );
			if ( part != null && part.equals("Labeling") ) {
				return item;
			}
			else if ( part == null || part.equals("main") ) {  
				// need this so that the "main" outline shows up for center-of-gravity labels
				nonLabel = item;
			}
		}
		
		return nonLabel;
	}
	
	@Override
    public void mouseDragged(MouseEvent e) {
		assert SwingUtilities.isEventDispatchThread();
		if (!editModel.showWarningIfNotOKToDrag()) {
			return;
		}
		if (isLabelWithoutLabelShown() ) {
			return;
		}

		super.mouseDragged(e);
		try {
			// A null result fails isWithinBounds, so a drag off the map shows the no-drop cursor.
			double[] nativeCoords = getNativeLocation(e.getPoint());
			if (dragBounds != null
					&& dragBounds.isWithinBounds(nativeCoords)) {
				// With no recorded offset, the pointer position itself is reported and a zero
				// delta is stored for the following drags.
				if (nativeDragDelta == null) {
					((VisualizationComponentImpl)component).setCursor( new Cursor( Cursor.HAND_CURSOR ) );
					nativeDragDelta = new Point2D.Double();
					controlPanel.setXAndYForMovingFeature(
							nativeCoords[0], nativeCoords[1] );
					isInDragArea = true;
				} else {
					((VisualizationComponentImpl)component).setCursor( new Cursor( Cursor.HAND_CURSOR ) );
					// The control panel receives the position the feature or label would take if
					// released now.
					controlPanel
							.setXAndYForMovingFeature(nativeCoords[0]
									+ nativeDragDelta.x, nativeCoords[1]
									+ nativeDragDelta.y);
					isInDragArea = true;
				}
			}
			else {
				((VisualizationComponentImpl)component).setCursor( ControllerCursors.getNoDropCursor() );
				isInDragArea = false;
			}
		} catch (VisualizationException e1) {
			// no cursor change
		}
	}

	@Override
    public void mouseReleased(MouseEvent e) {
		assert SwingUtilities.isEventDispatchThread();
		((VisualizationComponentImpl)component).resetCursor();
		isDrag = false;
		if (isMouseReleasedEarlyReturnAndCleanup( e )) {
			return;
		}
		// A release outside the allowed latitude band cancels the move and only repaints.
		if (!isInDragArea) {
			reset();
			component.repaintOverlay();
			return;
		}

		try {
			// When a drag image exists, its final form is handed to the component before the edit
			// model is changed.
			if (baseImage != null) {
				((VisualizationComponentImpl)component).setUpdatedImage( makeFinalImage() );
			}
			String currentKey = component.getVisualization().getColumnAsString(
					dataKey)[targetCase];
			double[] nativeCoords = getNativeLocation(e.getPoint());
			baseImage = null;
			// A release where no map coordinates can be found clears the selection and moves
			// nothing.
			if (nativeCoords != null) {
				if (isLabelMover) {
					// The same delta recorded on press is added here, so the anchor keeps its
					// offset from the pointer.
					editModel.moveLabel(currentKey, nativeCoords[0]
							+ nativeDragDelta.x, nativeCoords[1]
							+ nativeDragDelta.y);
				} else {
					editModel.moveFeature(currentKey, nativeCoords[0]
							+ nativeDragDelta.x, nativeCoords[1]
							+ nativeDragDelta.y);
				}
			} else {
				selected.clear();
			}
		} catch (VisualizationException e1) {
			Log.warning("Error in picking: " + e1.getMessage());
		}
		reset();
	}

	/**
	 * Runs a coordinate-picking processor at the screen point; index 0 is the horizontal
	 * coordinate and index 1 the vertical one that DragBounds compares with latitude limits.
	 * Callers handle a null result.
	 */
	private double[] getNativeLocation(Point point) throws VisualizationException {
        assert SwingUtilities.isEventDispatchThread();
		InformationProcessor proc = InformationProcessor.getCoordinatesPickingProcessor(point);
		component.getVisualization().runProcessor(proc);
		return ControllerHelper.getCoordinatesDouble(proc.getItems());
	}

	@Override
    public void mouseClicked(MouseEvent e) {
		assert SwingUtilities.isEventDispatchThread();
        // Only the label mover working with an EditLabelsPanel reacts; a left double-click opens
        // the feature editor, and other clicks are ignored.
        if (isLabelMover
        		&& controlPanel instanceof EditLabelsPanel) {
        	if ( e.getButton() == MouseEvent.BUTTON1 && e.getClickCount() == 2 ) {
        		((EditLabelsPanel)controlPanel).editFeature(controlPanel.getPicturePanel());
        	}
        	return;
        }
	}

	/**
	 * Prefers an element whose part is "main" or null. If only a label was hit, it picks again
	 * using the label's first shape to find the feature under it, so the result is always a main
	 * item or null.
	 */
	private ItemInfo getElementItem( MouseEvent e ) {
		assert SwingUtilities.isEventDispatchThread();

		isMouseOnItem = false;
		Point pt = e.getPoint();
		
		// check if they are starting a modification, and try to find out
		//  which item is involved
		ItemInfo[] items = ControllerHelper.getPickedItems( component, pt );
		
		ItemInfo item = null;
		for (ItemInfo item1 : items) {
			if ( !(item1.getIdentifier() instanceof ElementSpecification ) ) {
				continue;
			}
			Object part = item1.get( ItemInfo.PART_KEY );
			if ( part == null || part.equals("main") ) {
				return item1;
			}
			else if ( part.equals("Labeling") ) {
				item = item1;
			}
		}
		
		if (item != null) { // need the main item from the picking set...
			Shape[] shapes = (Shape[]) item.get( ItemInfo.SHAPE_KEY );
			ItemInfo[] items2 = ControllerHelper.getPickedItems( component, shapes[0] ); // get the bounds
			return getMainItem( items2 );
		}

		return null;
	}
	
	/**
	 * Holds latitude limits for a drag, narrowed so that the whole dragged shape stays inside the
	 * projection's usable range.
	 */
	private class DragBounds {
		boolean isMapProjection;
		double maxNorth;
		double minNorth;

		DragBounds(Rectangle2D.Float bounds, double[] coordinates) {
			String mapProjection = editModel.getMapProjection();
			// A null or "local" projection has no latitude limits, and isWithinBounds then accepts
			// every point on the map.
			isMapProjection = mapProjection != null && !mapProjection.equals( "local" );
			if ( isMapProjection ) {
				MapProjectionType type = MapProjectionType.get( mapProjection );
				double maxNorth = NEAR_POLE, minNorth = -NEAR_POLE;
				if (type == MapProjectionType.LAMBERT) {
					maxNorth = 86;
					minNorth = -86;
				} else if (type == MapProjectionType.MERCATOR) {
					maxNorth = NEAR_POLE;
					minNorth = -NEAR_POLE;
				} else if (type == MapProjectionType.TRANSVERSE_MERCATOR) {
					maxNorth = 84;
					minNorth = -80;
				}
                // The limits shrink by how far the shape extends above and below the pointer. For
                // example, with Transverse Mercator (84/-80), bounds from y 40 to 50 and a press
                // at 45, maxNorth becomes 79 and minNorth becomes -75.
                this.maxNorth = maxNorth - (bounds.getMaxY() - coordinates[1]);
                this.minNorth = minNorth + (coordinates[1] - bounds.getY());
			}
		}
		
		boolean isWithinBounds(double[] coordinates) throws VisualizationException {
			if ( !isMapProjection && coordinates != null ) {
				return true;
			}
			// A drag point that cannot be turned into map coordinates is treated as outside.
			if ( coordinates == null ) {
				return false;
			}
			// Both limits are strict, so a pointer exactly at a limit counts as outside.
			return coordinates[1] > minNorth && coordinates[1] < maxNorth;
		}
	}

}
