package com.qualara.vis.implementation;

import com.qualara.vis.ItemInfo;
import com.qualara.vis.component.VisualizationComponent;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.model.graphics.Graphic;
import com.qualara.vis.model.graphics.frames.CellGraphic;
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
import java.awt.Stroke;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.awt.geom.AffineTransform;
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
  protected Specification target;

  /**
   * The {@link Specification} for the element we're attaching to.
   * Can be null, meaning dragging attached to nothing...
   */
  private final Specification attachTarget;

  /**
   * The case of the item being dragged, or -1 if there is none.
   */
  protected int targetCase;
  private String targetNodeID;

  /**
   * The starting point and current point for the drag.
   */
  protected Point dragStart, dragCurrent;

  /**
   * A cached image of the visualization base, before any dragging started.
   */
  protected BufferedImage baseImage;

  /**
   * Whether the mouse is on the item we're dragging.
   */
  protected boolean isMouseOnItem;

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
  protected boolean isInDragArea;

  /**
   * Whether only the labels of the item are dragged, leaving its shapes in place.
   */
  private final boolean isLabelDrag;

  /**
   * The shapes of the item pressed on, outlined at their dragged place when a highlight color is
   * set.
   */
  private Shape[] dragShapes;

  /**
   * The color that outlines the dragged item; null draws no outline.
   */
  protected Color highlightColor;

  /**
   * The stroke of the outline around a dragged label; null draws labels without an outline.
   */
  protected Stroke labelStroke;

  /**
   * Whether the dragged item is a path, which is outlined rather than filled.
   */
  protected boolean isPathElement;

  public DragElementController(VisualizationComponent component, Specification target,
                               Specification attachTarget) {
    this(component, target, attachTarget, false);
  }

  public DragElementController(VisualizationComponent component, Specification target,
                               Specification attachTarget, boolean isLabelDrag) {
    // Calls setActive with a changed value only, so a redundant call does not reset a drag that is
    // in progress.
    super(component, 100);
    active = true;

    this.target = target;
    this.attachTarget = attachTarget;
    this.isLabelDrag = isLabelDrag;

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
    DragElementProcessor dragProc = makeDragProcessor(g2d, false);
    Point offset = getDragOffset();
    dragProc.setOffset(offset);

    try {
      ComponentNavigation compNav = component.getNavigation();
      compNav.transform(g2d);

      g2d.drawImage(baseImage, 0, 0, null);
      component.getVisualization().runProcessor(dragProc);
      drawHighlight(g2d, offset);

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
      if (info == null) {
        return;
      }
      cases = (int[]) info.get(ItemInfo.CASES_KEY);
    }

    setMouseOffset(info, event.getPoint());

    targetCase = cases[0];

    String[] nodeIDs = (String[]) info.get(ItemInfo.ATTACH_KEY);
    targetNodeID = (nodeIDs == null ? null : nodeIDs[0]);

    initializeDrag(event);
  }

  /**
   * Starts a drag of the target case from the point pressed.
   */
  protected void initializeDrag(MouseEvent event) {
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
    if (isMouseReleasedEarlyReturnAndCleanup(event)) {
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
   * Whether a release ends no drag: the controller is inactive or not ready, nothing was pressed,
   * or the press and release are at the same point, a click, which leaves the layout as it is and
   * ends the drag.
   */
  protected boolean isMouseReleasedEarlyReturnAndCleanup(MouseEvent event) {
    if (!isReadyForEvent()) {
      return true;
    }

    if (targetCase < 0 || dragCurrent == null || dragStart == null) {
      return true;
    }

    event.consume();

    ((VisualizationComponentImpl) component).resetCursor();

    if (dragCurrent.equals(dragStart)) {
      reset();
      return true;
    }
    return false;
  }

  /**
   * Resets everything about the current drag action.
   */
  protected void reset() {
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
            ((VisualizationImplementation) component.getVisualization()).getTopGraphic().findGraphic(id);

      // Takes the first element graphic of the graph's cell as the limit for the item center.
      Graphic cell = (Graphic) item.getChildrenOfType(CellGraphic.class).get(0);
      Graphic graph = (Graphic) cell.getChildrenOfType(ElementGraphic.class).get(0);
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

  protected ItemInfo getMainItem(ItemInfo[] info) {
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
    return component.getVisualization().getSpecification();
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

    try {
      component.getVisualization().runProcessor(makeDragProcessor(tmp, true));
    } catch (VisualizationException e) {
      Log.warning("Error making image: " + e.toString());
    }
  }

  /**
   * The picture with the dragged item where it was dropped, to show until the visualization is
   * built again with the item moved.
   */
  protected BufferedImage makeFinalImage() {
    Dimension size = component.getJComponent().getSize();
    BufferedImage image = new BufferedImage(size.width, size.height, BufferedImage.TYPE_INT_ARGB);
    Graphics2D g2d = image.createGraphics();
    ((VisualizationComponentImpl) component).applyHints(g2d);
    DragElementProcessor moved = makeDragProcessor(g2d, false);
    moved.setOffset(getDragOffset());
    try {
      component.getVisualization().runProcessor(makeDragProcessor(g2d, true));
      component.getVisualization().runProcessor(moved);
    } catch (VisualizationException e) {
      Log.warning("Error making image: " + e.toString());
    }
    g2d.dispose();
    return image;
  }

  /**
   * Draws the target case only, or with skipMatches everything but the target case.
   */
  private DragElementProcessor makeDragProcessor(Graphics2D g2d, boolean skipMatches) {
    DragElementProcessor dragProc =
          new DragElementProcessor(g2d, target.getId(), new int[]{targetCase});
    dragProc.setDrawAllExceptTarget(skipMatches);
    if (attachTarget != null) {
      dragProc.setAttachmentInfo(attachTarget.getId(), targetNodeID);
    }
    dragProc.setLabelsOnly(isLabelDrag);
    return dragProc;
  }

  private Point getDragOffset() {
    // Outside the drag area the point is pulled back along the ray toward the start so that the
    // item stays within bounds.
    Point currentLimited = (dragArea.contains(dragCurrent) ? dragCurrent :
                            ControllerHelper.getPointInsideVisualizationAlongRay
                            (dragCurrent, dragStart, mouseOffsetFromCenter, bounds));
    return new Point(currentLimited.x - dragStart.x, currentLimited.y - dragStart.y);
  }

  /**
   * Outlines the dragged item at its offset: a label by its bounds with the label stroke, a path
   * by its outline, anything else filled.
   */
  private void drawHighlight(Graphics2D g2d, Point offset) {
    if (highlightColor == null || dragShapes == null) {
      return;
    }
    g2d.setColor(highlightColor);
    if (labelStroke != null) {
      g2d.setStroke(labelStroke);
    }
    AffineTransform move = AffineTransform.getTranslateInstance(offset.x, offset.y);
    for (Shape shape : dragShapes) {
      if (shape == null) {
        continue;
      }
      Shape moved = move.createTransformedShape(labelStroke != null ? shape.getBounds() : shape);
      if (labelStroke != null || isPathElement) {
        g2d.draw(moved);
      } else {
        g2d.fill(moved);
      }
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

  protected void setMouseOffset(ItemInfo info, Point point) {
    if (info == null) {
      isMouseOnItem = false;
      dragShapes = null;
      return;
    }

    Shape[] shapes = ((Shape[]) info.get(ItemInfo.SHAPE_KEY));
    dragShapes = shapes;
    Rectangle rect = shapes[0].getBounds();
    isMouseOnItem = true;

    Point mouse = this.component.getNavigation().fromScreenToVis(point);

    // The center is already in visualization units, like the converted mouse, so the offset is in
    // visualization units.
    Point targetCenter = new Point((int) rect.getCenterX(), (int) rect.getCenterY());
    mouseOffsetFromCenter = new Point(mouse.x - targetCenter.x, mouse.y - targetCenter.y);
  }
}
