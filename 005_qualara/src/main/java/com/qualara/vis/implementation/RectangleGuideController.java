package com.qualara.vis.implementation;

import com.qualara.vis.action.general.RemoveTargetAction;
import com.qualara.vis.action.guide.AddRectangleGuideAction;
import com.qualara.vis.component.VisualizationComponent;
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

/**
 * A controller for adding a rectangle guide to a Visualization. This controller should be added to the Visualization
 * only when a live Visualization is created
 */
public class RectangleGuideController extends AbstractController implements
        MouseMotionListener {
    // the resource properties for looking up strings in the resource file
    private static final String MESSAGE_DELETE_KEY = "delete";
    private static final String MESSAGE_BUNDLE_NAME = "com.qualara.vis.implementation.resource.RectangleGuideControllerMessages";

    // the start point for the drag interaction
    private Point dragStart;
    // the current point for the drag interaction
    private Point dragCurrent;
    // the graph specification for the current drag interaction
    private GraphSpecification targetGraph;
    // reference to the resource bundle for getting the message strings
    private ResourceBundle messageBundle;
    // start category location for the drag interaction
    private String[] dragStartLocation;

    /**
     * The distance from the edge of the rectangle to the mouse within which the popup menu is offered.
     */
    private final int popupSelectionSensitivity = 8;
    final private Stroke stroke;
    final private Color strokeColor;
    final private Color fillColor;
    // mininum rectangle height or width below which rectangles will not be added
    // The rectangle will not be completely dropped if either the height or width is greater than the minimum
    private int MIN_RECTANGLE_SIZE = 8;

    /**
     * Constructor, adds the controller to the component
     * 
     * @param component
     *            the visualization component with which the controller is to be associated
     * @param controllerSpecification
     *            the specification to create the controller
     */
    public RectangleGuideController(VisualizationComponent component,
            RectangleGuideControllerSpecification controllerSpecification) {
        // 501 is the value this controller passes to the base class constructor.
        super(component, 501);
        this.controllerCursor = ControllerCursors.getRectangleCursor();
        Style style;
        if (controllerSpecification.getStyle() != null) {
            style = new Style(controllerSpecification.getStyle(),
                    Style.getDefaultStyle(), controllerSpecification.getTop()
                            .getLocale());
            // The 600 is the context width used to turn an abstract stroke width into pixels.
            stroke = style.getStroke(600f);
            strokeColor = style.getColor(Style.SECONDARY, Style.STROKE);
            fillColor = style.getColor(Style.MAIN, Style.FILL);
        }
        else {
            stroke = new BasicStroke();
            strokeColor = Color.RED;
            // The default fill is red with an alpha of 100, so the graph stays visible through the
            // rectangle being dragged.
            fillColor = new Color(255, 0, 0, 100);
        }
    }

    /**
     * Clears any drag interaction in progress when the specification changes
     */
    public void specificationChanged(SpecificationChangeEvent e) {
        // Any drag in progress is dropped because its target graph may no longer exist.
        dragStart = null;
        dragCurrent = null;
        targetGraph = null;
    }

    public void specificationWasReplaced() {
        dragStart = null;
        dragCurrent = null;
        targetGraph = null;
    }

    @Override
    public void paintOverlay(Graphics2D g) {
        // if no dragging then nothing to paint
        if (!component.ready())
            return;
        // dragStart and dragCurrent are set only by a left button press, so a pop-up trigger alone
        // paints nothing.
        if (dragCurrent == null || dragStart == null)
            return;

        Rectangle rect = makeRectangle();

        // don't paint if it's too small
        if (!isRectangleLargeEnough(rect))
            return;

        g.setColor(fillColor);
        g.fill(rect);
        g.setColor(strokeColor);
        g.setStroke(stroke);
        g.draw(rect);
    }

    /**
     * Check that the rectangle created by a drag interaction is large enough
     * 
     * @param rect
     *            the rectangle representing the drag interaction
     * @return true if the rectangle is large enough to be drawn
     */
    private boolean isRectangleLargeEnough(Rectangle rect) {
        // Either side over 8 is enough, so a long thin rectangle is still kept. A size of exactly
        // 8 is rejected.
        return (Math.abs(rect.width) > MIN_RECTANGLE_SIZE)
                || (Math.abs(rect.height) > MIN_RECTANGLE_SIZE);
    }

    /**
     * Make a rectangle from the start and current drag points. Rectangle x and y point to the top left hand corner,
     * this method arranges that they will be the smaller x and smaller y values.
     * 
     * @return the rectangle described by the start and current live Visualization coordinates
     */
    private Rectangle makeRectangle() {
        int x = dragStart.x;
        // The rectangle is normalized so that x and y are the top left corner and both sizes are
        // non-negative, whatever the drag direction.
        int width = dragCurrent.x - x;
        if (width < 0) {
            // drag to the left, so reverse
            x = dragCurrent.x;
            width = -width;
        }
        int y = dragStart.y;
        int height = dragCurrent.y - y;
        if (height < 0) {
            // drag upwards, so reverse
            y = dragCurrent.y;
            height = -height;
        }
        return new Rectangle(x, y, width, height);
    }

    @Override
    public void mousePressed(MouseEvent e) {
        if (!active || !component.ready())
            return;

        if (ControllerHelper.isPopupTrigger(e)) {
            HitInfo hit = ControllerHelper.getHitWithSpecification(getHits(e),
                    RectangleGuideSpecification.class);

            // only offer the menu if the mouse is near an edge of a rectangle guide
            if (isNearEdge(hit, e.getPoint())) {
                // this is a popup trigger, then bring up a menu
                provideMenu((RectangleGuideSpecification) hit.getSpecification(), e);
                // event added to show that interaction with the visualization is done
                e.consume();
            }
        }
        else if (e.getButton() == MouseEvent.BUTTON1) {
            // A null graph here means the press was not over a graph, and the drag and release
            // handlers then ignore the gesture.
            targetGraph = ControllerHelper.getGraphSpecification(getHits(e),
                    RectangleGuideSpecification.class);
            dragStart = e.getPoint();
            dragCurrent = e.getPoint();
            // The data coordinates are captured at the press, because on release only the end
            // point's coordinates are available.
            dragStartLocation = ControllerHelper.getCoordinates(ControllerHelper.getPickedItems(
                    component, e.getPoint()));
            // event added to show that interaction with the visualization is done
            e.consume();
        }
    }

    @Override
    public void mouseReleased(MouseEvent e) {
        if (!active || !component.ready())
            return;

        // this check for a targetGraph is to ensure we have previously hit a graph
        // i.e. will stop any dragging outside of the graph (i.e. dragging on the graph axis)
        if (targetGraph == null)
            return;

        // The drag state is cleared whether or not adding the guide failed, so a failed add cannot
        // leave a stuck rectangle.
        try {
            // if there is a rectangle that is big enough, then we add a guide event to the specification
            if (dragStart != null && dragCurrent != null
                    && isRectangleLargeEnough(makeRectangle())) {
                addNewRectangleGuide(e);
                // event added to show that interaction with the visualization is done
                e.consume();
            }
        }
        catch (VisualizationException vx) {
            Log.severe("error: " + vx.toString());
        }
        // clear collected drag interaction information ready for another drag interaction
        dragStart = null;
        dragCurrent = null;
        targetGraph = null;
    }

    @Override
    public void mouseDragged(MouseEvent e) {
        if (!active || !component.ready())
            return;

        // don't do anything if the drag is outside the targeted graph
        if (targetGraph == null)
            return;

        dragCurrent = e.getPoint();
        // now we need to repaint the whole overlay, as the previous rectangle rendering
        // has also to be removed
        component.repaintOverlay();
        // event added to show that interaction with the visualization is done
        e.consume();
    }

    @Override
    public void mouseMoved(MouseEvent e) {
        if (!active)
            return;

        if (!component.ready())
            return;

        // show the controller cursor only while the mouse is over a graph
        HitInfo hit = ControllerHelper.getHitWithSpecification(getHits(e),
                GraphSpecification.class);
        if (hit == null) {
            ((VisualizationComponentImpl) this.component).resetCursor();
            return;
        }

        component.getJComponent().setCursor(controllerCursor);
    }

    /**
     * Is the point near an edge of any of the hit shapes?
     * 
     * @param rectSpec
     * @param point
     * @return true if the mouse is near any edge
     */
    private boolean isNearEdge(HitInfo rectSpec, Point point) {
        // A null hit means there is no guide under the point.
        if (rectSpec == null)
            return false;

        // first, transform the point to vis
        Point visPoint = component.getNavigation().fromScreenToVis(point);

        Shape[] shapes = rectSpec.getShapes();

        for (int ishape = 0; ishape < shapes.length; ishape++) {
            Shape shape = shapes[ishape];
            Rectangle visBounds = shape.getBounds();

            // find nearest edge left right top or bottom of the hit target
            // closest horizontal edge
            int horizontalDistance = Math.abs(visBounds.x - visPoint.x);
            horizontalDistance = Math.min(horizontalDistance, Math.abs(visBounds.x
                    + visBounds.width - visPoint.x));
            int verticalDistance = Math.abs(visBounds.y - visPoint.y);
            verticalDistance = Math.min(verticalDistance, Math.abs(visBounds.y
                    + visBounds.height - visPoint.y));
            // what is the perpendicular distance from the edge?
            boolean insideVerticals = (visBounds.x <= visPoint.x)
                    && visBounds.x + visBounds.width >= visPoint.x;
            boolean insideHorizontals = (visBounds.y <= visPoint.y)
                    && visBounds.y + visBounds.height >= visPoint.y;

            // Being near an edge counts only within that edge's span, so the corners of an
            // expanded box do not match.
            if ((horizontalDistance <= popupSelectionSensitivity && insideHorizontals)
                    || (verticalDistance <= popupSelectionSensitivity && insideVerticals)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Add a new rectangle guide, based on the start drag point and the current drag point.
     * 
     * @param e
     *            the mouse event that triggered this method
     * @throws VisualizationException
     */
    private void addNewRectangleGuide(MouseEvent e) throws VisualizationException {
        String[] dragEndLocation = ControllerHelper.getCoordinates(ControllerHelper.getPickedItems(
                component, e.getPoint()));
        // Either end may lack coordinates, for example when it falls outside the plot. In that
        // case no guide is added.
        if (dragEndLocation == null || dragStartLocation == null)
            return; // this is to trap inappropriate drag interactions

        DataValue[] xValues = new DataValue[2];
        DataValue[] yValues = new DataValue[2];
        // these are strings but conditionally cast into integer when axis is categorical
        xValues[0] = new DataValue(dragStartLocation[0]);
        xValues[1] = new DataValue(dragEndLocation[0]);
        yValues[0] = new DataValue(dragStartLocation[1]);
        yValues[1] = new DataValue(dragEndLocation[1]);

        // make sure all values are in the correct order
        orderDataValues(xValues, true, dragStart, dragCurrent);
        // Both axes use the same drag points. Only the string branch reads them, to order
        // categories by screen direction.
        orderDataValues(yValues, false, dragStart, dragCurrent);

        // save for undo/redo
        saveVisualization();
        // and apply the changes
        AddRectangleGuideAction action = new AddRectangleGuideAction(xValues[0],
                yValues[0], xValues[1], yValues[1]);
        action.setTargetSpec(targetGraph);
        action.modify(targetGraph.getTop());
        notifyChanged(false);
        dragStart = e.getPoint();
        dragCurrent = e.getPoint();
        // event added to show that interaction with the visualization is done
        e.consume();
    }

    /**
     * Checks categories and values to ensure start (0) and 'end' (1) values are in the correct order. If drag start and
     * current are in the reverse axis to the data values then the values are reversed.
     * 
     * @param dataValues
     *            must be an array of length 2
     * @param isXAxis
     * @param dragStart
     * @param dragCurrent
     */
    static void orderDataValues(DataValue[] dataValues, boolean isXAxis, Point dragStart,
            Point dragCurrent) {
        DataValueType type = dataValues[0].getType();
        if (type == DataValueType.STRING) {
            // Category values have no natural order, so screen direction decides. Screen y grows
            // downward, so a downward drag swaps the y values.
            if (isXAxis && dragStart.x > dragCurrent.x) // x-axis increases to the right
                swapOrder(dataValues);
            else if (!isXAxis && dragStart.y < dragCurrent.y) // y-axis increases vertical up
                swapOrder(dataValues);
        }
        else if (type == DataValueType.DATE) {
            // Dates and numbers are ordered by value, so the lower value ends up at index 0.
            if (dataValues[0].toDate().getTime() > dataValues[1].toDate().getTime())
                swapOrder(dataValues);
        }
        else {
            if (dataValues[0].toDouble() > dataValues[1].toDouble())
                swapOrder(dataValues);
        }
    }

    private static void swapOrder(DataValue[] dataValues) {
        DataValue temp = dataValues[0];
        dataValues[0] = dataValues[1];
        dataValues[1] = temp;
    }

    /**
     * Show menu if popup trigger
     * 
     * @param rectangleGuideSpecification
     *            the rectangle specification
     * @param e
     *            the mouse event that triggered the menu
     */
    private void provideMenu(final RectangleGuideSpecification rectangleGuideSpecification,
            MouseEvent e) {
        // Create popup menu
        JPopupMenu popup = new JPopupMenu();

        if (this.messageBundle == null) {
            // The bundle is loaded lazily, on the first menu shown.
            this.messageBundle = ResourceBundle.getBundle(MESSAGE_BUNDLE_NAME);
        }

        String title = "";
        title = null == this.messageBundle ? "Delete"
                : this.messageBundle.getString(MESSAGE_DELETE_KEY);

        // Add menu items
        JMenuItem item;
        popup.add(item = new JMenuItem(title));

        item.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                try {
                    RemoveTargetAction removeTargetAction = new RemoveTargetAction(
                            rectangleGuideSpecification);
                    removeTargetAction.modify(getSpecification());
                    // force this to update so history is updated
                    getSpecification().fireSpecificationChangedEvent(
                            new SpecificationChangeEvent(this,
                                    "deleted rectangle guide"));
                }
                catch (VisualizationException ve) {
                    Log.severe("Failed to delete: " + ve.toString());
                }
            }
        });

        // show the popup menu
        Point location = e.getPoint();
        popup.show(e.getComponent(), location.x, location.y);
    }

    /**
     * Shorthand method for obtaining the {@link VisualizationSpecification}.
     * 
     * @return
     */
    private VisualizationSpecification getSpecification() {
        return this.component.getVisualization().getSpecification();
    }

}
