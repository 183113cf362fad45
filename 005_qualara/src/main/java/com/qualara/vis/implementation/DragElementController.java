package com.qualara.vis.implementation;

import com.qualara.vis.ItemInfo;
import com.qualara.vis.component.VisualizationComponent;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.model.graphics.Graphic;
import com.qualara.vis.model.graphics.frames.ContainerGraphic;
import com.qualara.vis.model.graphics.geometry.ElementGraphic;
import com.qualara.vis.processors.DragElementProcessor;
import com.qualara.vis.processors.picking.InformationProcessor;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.SpecificationChangeEvent;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.element.ElementSpecification;
import com.qualara.vis.specification.statistic.StatisticSpecification;
import com.qualara.vis.specification.statistic.graph.FixedNodeSpecification;
import com.qualara.vis.specification.statistic.graph.GraphLayoutStatisticSpecification;
import com.qualara.vis.util.Log;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;

/**
 * A controller which allows the user to drag visualization elements around.
 * Nodes with and without links to them will both be handled.
 */
public class DragElementController extends AbstractController
      implements MouseMotionListener {

  /**
   * The {@link Specification} of the elements being dragged.
   */
  private final Specification target;

  /**
   * The {@link Specification} for the element we're attaching to.
   * Can be null, meaning dragging attached to nothing...
   */
  private final Specification attachTarget;

  /**
   * The case of the item being dragged, or -1 if there is none.
   */
  private int targetCase;
  private String targetNodeID;

  /**
   * The starting point and current point for the drag.
   */
  private Point dragStart, dragCurrent;

  /**
   * A cached image of the visualization base, before any dragging started.
   */
  private BufferedImage baseImage;

  /**
   * Whether the mouse is on the item we're dragging.
   */
  private boolean isMouseOnItem;

  /**
   * The offset of the mouse from the center of the item we pressed on.
   * Relevant only if {@link #isMouseOnItem} is true.
   */
  private Point mouseOffsetFromCenter;

  /**
   * The bounds of the visualization, i.e. the rectangle beyond which the center of the item
   * cannot go.
   */
  private Rectangle bounds;

  /**
   * The area where dragging will actually be done.
   */
  private Rectangle2D dragArea;

  /**
   * Whether we're in the drag area.
   */
  private boolean isInDragArea;

  public DragElementController(VisualizationComponent component, Specification target,
                               Specification attachTarget) {
    // Calls setActive with a changed value only, so a redundant call does not reset a drag that is
    // in progress.
    super(component, 100);
    active = true;

    this.target = target;
    this.attachTarget = attachTarget;

    targetCase = -1;
  }

  public void setControllerNotification(ControllerNotification notify) {
    super.setControllerNotification(notify);

    if (notify != null) {
      setActive(notify.shouldBeActive(this));
    }
  }

  public void setActive(boolean active) {
    if (active == isActive()) {
      return;
    }

    super.setActive(active);
    reset();
  }

  @Override
  public void paintOverlay(Graphics2D g2d) {
    if (!component.ready()) {
      return;
    }

    // Nothing is drawn until the mouse has actually moved away from the press point on a picked
    // case.
    if (targetCase < 0 || dragCurrent == null || dragStart == null ||
          dragCurrent.equals(dragStart)) {
      return;
    }

    // The base image is built once per drag and reused on every repaint; it is cleared on press,
    // release and reset.
    makeBaseImage(g2d);
    DragElementProcessor dragProc =
          new DragElementProcessor(g2d, target, new int[]{targetCase}, false);
    if (attachTarget != null) {
      dragProc.setAttachmentInfo(attachTarget, targetNodeID);
    }

    // Outside the drag area the point is pulled back along the ray toward the start so that the
    // item stays within bounds.
    Point currentLimited = (dragArea.contains(dragCurrent) ? dragCurrent :
                            ControllerHelper.getPointInsideVisualizationAlongRay
                            (dragCurrent, dragStart, mouseOffsetFromCenter, bounds));
    dragProc.setOffset(new Point(currentLimited.x - dragStart.x, currentLimited.y - dragStart.y));

    try {
      ComponentNavigation compNav = component.getNavigation();
      compNav.transform(g2d);

      g2d.drawImage(baseImage, 0, 0, null);
      ((VisualizationImplementation) component.getVisualization()).run(dragProc);

      compNav.untransform(g2d);

    } catch (VisualizationException e) {
      throw new RuntimeException("Error drawing drag", e);
    }
  }

  public void mousePressed(MouseEvent event) {
    if (!active) {
      return;
    }

    if (!component.ready()) {
      return;
    }

    // The state is cleared first so that an early return leaves no previous target active.
    isMouseOnItem = false;

    targetCase = -1;

    ItemInfo info = getMainItem(event);
    if (info == null) {
      return;
    }

    int[] cases = (int[]) info.get(ItemInfo.CASES_KEY);
    if (cases == null) {
      return;
    }

    // A multi-case item is re-picked by its first case to get an item that carries a single case.
    if (cases.length != 1) {
      // Several cases: use the item for the first case only.
      ItemInfo[] casesInfo = ControllerHelper.getItemInfo
            (info.getId(), cases[0], component);
      info = getMainItem(casesInfo);
      cases = (int[]) info.get(ItemInfo.CASES_KEY);
    }

    setMouseOffset(info, event.getPoint());

    targetCase = cases[0];

    String[] nodeIDs = (String[]) info.get(ItemInfo.ATTACH_KEY);
    targetNodeID = (nodeIDs == null ? null : nodeIDs[0]);

    // The bounds must be set before dragArea is read on the next lines.
    setDragBounds();

    dragStart = component.getNavigation().fromScreenToVis(event.getPoint());
    isInDragArea = dragArea.contains(dragStart);
    setDragCurrent(event);

    component.repaintOverlay();

    // Cleared after requesting the repaint; the image is rebuilt lazily when the overlay paints.
    baseImage = null;
    event.consume();
  }

  private void setDragCurrent(MouseEvent event) {
    Point mouse = component.getNavigation().fromScreenToVis(event.getPoint());

    boolean isInArea = dragArea.contains(mouse);
    // The cursor is changed only when crossing the area edge, not on every move.
    if (isInArea != isInDragArea) {
      isInDragArea = isInArea;
      if (isInArea) {
        ((VisualizationComponentImpl) component).resetCursor();
      } else {
        ((VisualizationComponentImpl) component).setCursor(ControllerCursors.getNoDropCursor());
      }
    }

    dragCurrent =
          ControllerHelper.getPointInsideVisualizationAlongRay(mouse, dragStart, mouseOffsetFromCenter, bounds);
  }

  public void mouseReleased(MouseEvent event) {
    if (!active) {
      return;
    }

    if (!component.ready()) {
      return;
    }

    if (targetCase < 0 || dragCurrent == null || dragStart == null) {
      return;
    }

    event.consume();

    ((VisualizationComponentImpl) component).resetCursor();

    // A press and release at the same point is a click, so the layout is left as it is.
    if (dragCurrent.equals(dragStart)) {
      return;
    }

    // Without a node ID, an attachment target, or a drop inside the area, the drag is discarded
    // with no change to the specification.
    if (targetNodeID == null || attachTarget == null || !isInDragArea) {
      reset();
      component.repaintOverlay();
      return;
    }

    // Set the new node location.
    GraphLayoutStatisticSpecification layoutSpec = getLayout(target);
    if (layoutSpec == null) {
      layoutSpec = getLayout(attachTarget);
    }

    Point mouse = component.getNavigation().fromScreenToVis(event.getPoint());
    Point current = ControllerHelper.getPointInsideVisualizationAlongRay
          (mouse, dragStart, mouseOffsetFromCenter, bounds);
    // When pressed on the item, the grab offset is removed so that the item's center lands at the
    // drop point.
    Point target = (isMouseOnItem ?
                    (new Point(current.x - mouseOffsetFromCenter.x, current.y - mouseOffsetFromCenter.y)) :
                    current);

    try {
      InformationProcessor picking = InformationProcessor.getCoordinatesPickingProcessor(target);
      component.getVisualization().runProcessor(picking);

      double[] coords = ControllerHelper.getCoordinatesDouble(picking.getItems());
      if (layoutSpec != null && coords != null) {
        setFixedLocations(layoutSpec, coords);
      }

      targetCase = -1;
      baseImage = null;

      getSpecification().fireSpecificationChangedEvent(
            new SpecificationChangeEvent(this, "drag interaction"));
    } catch (VisualizationException e) {
      Log.warning("Error in picking: " + e.getMessage());
    }
  }

  /**
   * Resets everything about the current drag action.
   */
  private void reset() {
    targetCase = -1;
    dragCurrent = null;
    dragStart = null;
    baseImage = null;
  }

  /**
   * Gets the bounds for a drag.
   */
  private void setDragBounds() {
    String id = target.findAncestorOfType(GraphSpecification.class).getId();

    try {
      ContainerGraphic item =
            (ContainerGraphic) ((VisualizationImplementation) component.getVisualization()).getTopGraphic().findGraphic(id);

      // Takes the first element graphic under the graph frame as the limit for the item center.
      Graphic graph =
            (Graphic) (item.findDesendentsOfType(ElementGraphic.class).get(0));
      Rectangle2D bounds = graph.getBounds();
      this.bounds = new Rectangle((int) bounds.getX(), (int) bounds.getY(),
                                  (int) bounds.getWidth(), (int) bounds.getHeight());

      Rectangle2D frame = item.getBounds();
      float minSide = (float) Math.min(frame.getWidth(), frame.getHeight());
      // The drag area is the frame enlarged by its box decoration margin, sized from the frame's
      // shorter side.
      dragArea = item.getStyle().getBoxDecoration(minSide).expandToMargin(frame);
    } catch (VisualizationException e) {
      // Default behavior.
      Rectangle bounds = ((VisualizationComponentImpl) component).getBounds();

      this.bounds = new Rectangle(0, 0, bounds.width, bounds.height);
      dragArea = this.bounds;
    }
  }

  public void mouseDragged(MouseEvent event) {
    if (!active) {
      return;
    }

    if (!component.ready()) {
      return;
    }

    if (targetCase < 0) {
      return;
    }

    setDragCurrent(event);
    component.repaintOverlay();
    event.consume();
  }

  public void specificationChanged(SpecificationChangeEvent e) {
    reset();
  }

  public void specificationWasReplaced() {
    reset();
  }

  private GraphLayoutStatisticSpecification getLayout(Specification target) {
    StatisticSpecification[] statistics = ((ElementSpecification) target).getStatistics();
    GraphLayoutStatisticSpecification layout = null;
    for (StatisticSpecification statistic : statistics) {
      if (statistic instanceof GraphLayoutStatisticSpecification) {
        // If there are several layout statistics, the last one wins.
        layout = (GraphLayoutStatisticSpecification) statistic;
      }
    }

    return layout;
  }

  private ItemInfo getMainItem(MouseEvent event) {
    isMouseOnItem = false;

    Point pt = event.getPoint();

    ItemInfo[] info = ControllerHelper.getPickedItems(component, pt);

    ItemInfo labelingItem = null;
    for (ItemInfo item : info) {
      if (target.equals(item.getIdentifier())) {
        Object part = item.get(ItemInfo.PART_KEY);
        if (part == null) {
          // Main item
          return item;
        } else if (part.equals("main")) {
          return item;
        }

        // A label hit is kept only as a fallback; a main-part hit on the same target takes
        // priority.
        if (part.equals("Labeling")) {
          // maybe we'll fall back on this one.
          labelingItem = item;
        }
      }
    }

    if (labelingItem != null) {
      // Picks again at the label's first hit shape to reach the main item it labels.
      Shape collapsedHitArea = ((Shape[])
            labelingItem.get(ItemInfo.SHAPE_KEY))[0];
      ItemInfo[] collapsedInfo = ControllerHelper.getPickedItems(component, collapsedHitArea);
      return getMainItem(collapsedInfo);

    }

    return null;
  }

  private ItemInfo getMainItem(ItemInfo[] info) {
    for (ItemInfo item : info) {
      Object part = item.get(ItemInfo.PART_KEY);
      if (part == null) {
        // Main item
        return item;
      } else if (part.equals("main")) {
        return item;
      }
    }

    return null;
  }

  private VisualizationSpecification getSpecification() {
    return (VisualizationSpecification)
          component.getVisualization().getSpecification();
  }

  private void makeBaseImage(Graphics2D g2d) {
    if (baseImage != null) {
      return;
    }

    Dimension size = component.getJComponent().getSize();

    baseImage = g2d.getDeviceConfiguration().createCompatibleImage(size.width, size.height);
    Graphics2D tmp = baseImage.createGraphics();
    tmp.setRenderingHints(g2d.getRenderingHints());
    tmp.setColor(Color.lightGray);
    // The fill is larger than any normal component so that the whole image gets a light-gray
    // background.
    tmp.fillRect(0, 0, 10000, 10000);

    DragElementProcessor dragProc =
          new DragElementProcessor(tmp, target, new int[]{targetCase}, true);
    if (attachTarget != null) {
      dragProc.setAttachmentInfo(attachTarget, targetNodeID);
    }

    try {
      ((VisualizationImplementation) component.getVisualization()).run(dragProc);
    } catch (VisualizationException e) {
      Log.warning("Error making image: " + e.toString());
    }
  }

  private void setFixedLocations(GraphLayoutStatisticSpecification gls, double[] pt) {
    // Any existing fixed position for this node is removed, so a node has at most one fixed entry.
    for (FixedNodeSpecification spec : gls.getFixedNodes()) {
      if (targetNodeID.equals(spec.getNode())) {
        gls.removeFixedNode(spec);
      }
    }

    FixedNodeSpecification spec = new FixedNodeSpecification(targetNodeID, pt[0], pt[1]);
    gls.addFixedNode(spec);
  }

  private void setMouseOffset(ItemInfo info, Point point) {
    if (info == null) {
      isMouseOnItem = false;
      return;
    }

    Shape[] shapes = ((Shape[]) info.get(ItemInfo.SHAPE_KEY));
    Rectangle rect = shapes[0].getBounds();
    isMouseOnItem = true;

    Point mouse = this.component.getNavigation().fromScreenToVis(point);

    // The center is converted through the same navigation as the mouse, so the offset is in
    // visualization units.
    Point targetCenter = this.component.getNavigation().fromScreenToVis
          (new Point((int) rect.getCenterX(), (int) rect.getCenterY()));
    mouseOffsetFromCenter = new Point(mouse.x - targetCenter.x, mouse.y - targetCenter.y);
  }
}
