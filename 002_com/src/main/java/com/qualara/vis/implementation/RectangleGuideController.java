/*
 * Lets the user drag out a rectangle on a graph and adds it as a rectangle guide in data
 * coordinates, drawing a translucent preview while dragging. A left-button press records the
 * target graph, the screen start point and the data coordinates under it. Drags update the current
 * point and repaint the overlay. The release reads the data coordinates at the end point, orders
 * both pairs and applies an AddRectangleGuideAction. The drag fields are cleared on release and
 * whenever the specification changes or is replaced. A popup trigger near an existing guide's edge
 * shows a one-item delete menu instead.
 */
package com.qualara.vis.implementation;

import com.qualara.vis.action.general.RemoveTargetAction;
import com.qualara.vis.action.guide.AddRectangleGuideAction;
import com.qualara.vis.component.VisualizationComponent;
import com.qualara.vis.component.hit.HitDetector;
import com.qualara.vis.component.hit.HitInfo;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.specification.DataValue;
import com.qualara.vis.specification.DataValueType;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.SpecificationChangeEvent;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.guide.RectangleGuideSpecification;
import com.qualara.vis.specification.interaction.RectangleGuideControllerSpecification;
import com.qualara.vis.util.Log;
import com.qualara.vis.view.styles.Style;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.util.ResourceBundle;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

public class RectangleGuideController extends AbstractController implements MouseMotionListener {

	private static final String MESSAGE_DELETE_KEY = "delete";
	private static final String MESSAGE_BUNDLE_NAME = "com.qualara.vis.implementation.resource.RectangleGuideControllerMessages";

	/**
	 * Start point of a drag operation in the component coordinate system.
	 */
	private Point dragStart;

	/**
	 * Current point of a drag operation in the component coordinate system.
	 */
	private Point dragCurrent;
	
	/**
	 * Graph under the press point; while null, mouseDragged and mouseReleased do nothing.
	 */
	private GraphSpecification targetGraph;
	
	/**
	 * Loaded at the first popup and reused afterwards.
	 */
	private ResourceBundle messageBundle;
	
	/**
	 * Data coordinates under the press point as strings, x at index 0 and y at index 1; when null,
	 * no guide is added.
	 */
	private String[] dragStartLocation;

	/**
	 * Largest distance in pixels from a guide's edge at which a popup trigger offers the delete
	 * menu.
	 */
	private final int popupSelectionSensitivity = 8;

	private final Stroke stroke;
	private final Color strokeColor;
	private final Color fillColor;

	/**
	 * A drag counts only once its width or height exceeds this many pixels, so a plain click
	 * neither draws a preview nor adds a guide.
	 */
	private int MIN_RECTANGLE_SIZE = 8;
	
	public RectangleGuideController(VisualizationComponent component, RectangleGuideControllerSpecification controllerSpec) {
		super(component, 501);
		this.controllerCursor = ControllerCursors.getRectangleCursor();
		// With a controller style, its stroke and secondary stroke color outline the preview and
		// its main fill color fills it; otherwise a default stroke in red is used, with a red fill
		// at alpha 100 of 255.
		if (controllerSpec.getStyle() != null) {
			Style style = new Style(controllerSpec.getStyle(),Style.getDefaultStyle(),controllerSpec.getTop().getLocale());
			this.stroke = style.getStroke(600.0F);
			this.strokeColor = style.getColor(Style.SECONDARY, Style.STROKE);
			this.fillColor = style.getColor(Style.MAIN, Style.FILL);
		}
		else {
			this.stroke = new BasicStroke();
			this.strokeColor = Color.RED;
			this.fillColor = new Color(255,0,0,100);
		}
	}
	
	public void specificationChanged(SpecificationChangeEvent event) {
		dragStart = null;
		dragCurrent = null;
		targetGraph = null;
	}
	
	public void specificationWasReplaced() {
		dragStart = null;
		dragCurrent = null;
		targetGraph = null;
	}

	public void paintOverlay(Graphics2D g2d) {
		if (!component.ready()) {
			return;
		}

		if (dragCurrent != null && dragStart != null) {
			Rectangle rect = makeRectangle();
			if (!isRectangleLargeEnough(rect)) {
				return;
			}
			g2d.setColor(fillColor);
			g2d.fill(rect);
			g2d.setColor(strokeColor);
			g2d.setStroke(stroke);
			g2d.draw(rect);
		}
	}

	/**
	 * Either dimension is enough: a 20×2 drag passes, a 5×5 drag does not.
	 */
	private boolean isRectangleLargeEnough(final Rectangle rect) {
		return rect.width > MIN_RECTANGLE_SIZE || rect.height > MIN_RECTANGLE_SIZE;
	}

	/**
	 * Gives a rectangle with non-negative size for any drag direction; start (50,40) and current
	 * (20,70) give x 20, y 40, width 30, height 30.
	 */
	private Rectangle makeRectangle() {
		int x = dragStart.x;
		int width = dragCurrent.x - x;
		if (width < 0) {
			x = dragCurrent.x;
			width = -width;
		}
		int y = dragStart.y;
		int height = dragCurrent.y - y;
		if (height < 0) {
			y = dragCurrent.y;
			height = -height;
		}
		return new Rectangle(x, y, width, height);
	}

	public void mousePressed(MouseEvent e) {
		if (!active || !component.ready()) {
			return;
		}

		// a popup trigger near the edge of a rectangle guide offers a menu
		// to delete that guide
		if (ControllerHelper.isPopupTrigger(e)) {

			HitInfo[] hits = component.getHitDetector().getHits(e.getPoint());
			HitInfo rectangleGuideHit = ControllerHelper.getHitWithSpecification(hits, RectangleGuideSpecification.class);
			if (isNearEdge(rectangleGuideHit, e.getPoint())) {
				provideMenu((RectangleGuideSpecification)rectangleGuideHit.getSpecification(),e);
				e.consume();
			}
		}
		else if (e.getButton() == MouseEvent.BUTTON1) {
			HitDetector hitDetector = component.getHitDetector();
			final HitInfo[] hits = hitDetector.getHits(e.getPoint());
			// Null when no graph is hit, and then the rest of the gesture is ignored.
			targetGraph = ControllerHelper.getGraphSpecification(hits,RectangleGuideSpecification.class);
			
			dragStart = e.getPoint();
			dragCurrent = e.getPoint();
			
			dragStartLocation = ControllerHelper.getCoordinates(ControllerHelper.getPickedItems(component, e.getPoint()));
						
			e.consume();
		}
	}

	public void mouseReleased(MouseEvent e) {
		if (!active || !component.ready() || targetGraph == null) {
			return;
		}

		// A rectangle that is too small adds nothing; the drag state is cleared below in every
		// case, even after a failure that was only logged.
		try {
			if (dragStart != null && dragCurrent != null && isRectangleLargeEnough(makeRectangle()))
			{
				addNewRectangleGuide(e);
				e.consume();
			}
		} catch (VisualizationException e1) {
			Log.severe("RectangleGuideController", "mouseReleased", "error: " + e1.toString());
		}
		
		dragStart = null;
		dragCurrent = null;
		targetGraph= null;
	}

	public void mouseDragged(MouseEvent e) {
		if (!active || !component.ready() || targetGraph == null) {
			return;
		}
		dragCurrent = e.getPoint();
		component.repaintOverlay();
		e.consume();
	}

	/**
	 * True when the point lies within popupSelectionSensitivity of a vertical edge inside the
	 * vertical extent, or of a horizontal edge inside the horizontal extent. With bounds x 100,
	 * width 50, y 100, height 40, the point (105,120) is 5 from the left edge, so true; (125,120)
	 * is 25 and 20 away, so false although it lies inside.
	 */
	private boolean isNearEdge(final HitInfo hit, Point pt) {
		if (hit == null)
		{
			return false;
		}
		// check if the hit point is near any part of this rectangle's edge
		Shape[] shapes = hit.getShapes();
		for (int i = 0; i < shapes.length; i++) {
			Rectangle bounds = shapes[i].getBounds();
			int deltaX1 = Math.abs(bounds.x - pt.x);
			int deltaX2 = Math.abs((bounds.x + bounds.width) - pt.x);
			int deltaY1 = Math.abs(bounds.y - pt.y);
			int deltaY2 = Math.abs((bounds.y + bounds.height) - pt.y);

			boolean isWithinX = bounds.x <= pt.x && (bounds.x + bounds.width) >= pt.x;
			boolean isWithinY = bounds.y <= pt.y && (bounds.y + bounds.height) >= pt.y;
			
			if ((Math.min(deltaX1, deltaX2) <= popupSelectionSensitivity && isWithinY) 
	            || (Math.min(deltaY1, deltaY2) <= popupSelectionSensitivity &&  isWithinX)) {
				return true;
			}
		}
		return false;
	}

	private void addNewRectangleGuide(final MouseEvent e) throws VisualizationException {
		
		// The end location comes from the release point, while the ordering below uses
		// dragCurrent, the last dragged point, to find the direction.
		String[] location = ControllerHelper.getCoordinates(ControllerHelper.getPickedItems(component, e.getPoint()));
		
		if(location != null && dragStartLocation != null) {
			DataValue[] xValues = new DataValue[2];
			DataValue[] yValues = new DataValue[2];
			
			xValues[0] =  new DataValue(dragStartLocation[0]);
			xValues[1] =  new DataValue(location[0]);
			
			yValues[0] = new DataValue(dragStartLocation[1]);
			yValues[1] = new DataValue(location[1]);
			
			orderDataValues(xValues,true,dragStart,dragCurrent);
			orderDataValues(yValues,false,dragStart,dragCurrent);
			
			// saveVisualization runs before the action changes the specification, and
			// notifyChanged runs after it.
			saveVisualization();
			AddRectangleGuideAction action = new AddRectangleGuideAction(xValues[0],yValues[0],xValues[1],yValues[1]);
			action.setTargetSpec(targetGraph);
			action.modify(targetGraph.getTop());
			notifyChanged();
			
			// set these back to the current point
			dragStart = e.getPoint();
			dragCurrent = e.getPoint();
			e.consume();
		}
	}

	/**
	 * Puts the two values in order for the rectangle on the target coordinate
	 * system: string values follow the drag direction, dates and numbers are
	 * sorted ascending.
	 */
	static void orderDataValues(DataValue[] values, boolean isX, Point dragStart, Point dragCurrent) {
		
		// Only the first value's type chooses the comparison used for both values.
		DataValueType dvType = values[0].getType();
		// Strings are ordered by screen direction: afterwards index 0 holds the left value for x
		// and the lower on-screen value for y, since screen y grows downward.
		if (dvType == DataValueType.STRING) {
			// swap the source and destination if necessary.
			if (isX && dragStart.x > dragCurrent.x) {
				// go in the opposite direction
				swapOrder(values);
			}
			else if (!isX && dragStart.y < dragCurrent.y) {
				swapOrder(values);
			}
		}
		else if (dvType == DataValueType.DATE) {
			// swap the source and destination if necessary.
			if (values[0].toDate().getTime() > values[1].toDate().getTime()) {
				// go in the opposite direction
				swapOrder(values);
			}
		}
		else {
			// doubles are just swapped if necessary
			if (values[0].toDouble() > values[1].toDouble()) {
				swapOrder(values);
			}
		}
	}

	private static void swapOrder(DataValue[] values) {
		DataValue temp = values[0];
		values[0] = values[1];
		values[1] = temp;
	}
	
	/**
	 * Shows a one-item menu at the mouse position; choosing the item removes the guide and fires a
	 * change event, and a failure is only logged.
	 */
	private void provideMenu(final RectangleGuideSpecification rectangleGuideSpecification,MouseEvent e) {
		JPopupMenu popup = new JPopupMenu();
		if (messageBundle == null) {
			messageBundle = ResourceBundle.getBundle(MESSAGE_BUNDLE_NAME);
		}
		String deleteMessage = null;
		if (messageBundle == null) {
			deleteMessage = "Delete";
		}
		else {
			deleteMessage = messageBundle.getString(MESSAGE_DELETE_KEY);
		}
		
		JMenuItem menuItem = new JMenuItem(deleteMessage);
		menuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
               try {
               	// The specification is fetched when the item is chosen, so the removal applies to
               	// whichever one is current at that moment.
               	new RemoveTargetAction(rectangleGuideSpecification).modify(getSpecification());
               	getSpecification().fireSpecificationChangedEvent(new SpecificationChangeEvent(this,"deleted rectangle guide"));
               }
               catch (VisualizationException e1) {
     				Log.severe("RectangleGuideController", "provideMenu", "Failed to delete: " + e1.toString());
     			}
			}
		});
		popup.add(menuItem);
		popup.show(e.getComponent(), e.getX(), e.getY());
	}

   private VisualizationSpecification getSpecification() {
   	return component.getVisualization().getSpecification();
   }
}
