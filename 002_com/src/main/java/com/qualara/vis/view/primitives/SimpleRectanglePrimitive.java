package com.qualara.vis.view.primitives;

import com.qualara.vis.Identifier;
import com.qualara.vis.ItemInfo;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.model.graphics.actionList.ActionList;
import com.qualara.vis.processors.GraphicsProcessor;
import com.qualara.vis.specification.facet.SetCellPropertiesSpecification;
import com.qualara.vis.specification.interaction.DrillDownType;
import com.qualara.vis.util.BoxDecoration;
import com.qualara.vis.util.Log;
import com.qualara.vis.util.RectangleUtilities;
import com.qualara.vis.util.StringUtilities;
import com.qualara.vis.view.renderers.RendererContext;
import com.qualara.vis.view.styles.LabelLocation;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Shape;
import java.awt.geom.Rectangle2D;
import java.util.HashMap;
import java.util.Map;

/**
 * Render a single rectangle, using the given style.
 */
public class SimpleRectanglePrimitive extends ShapePrimitive {

  /**
   * Shared by all rectangle primitives, so it must not be modified.
   */
  private static final LabelLocation autoLocation = new LabelLocation(1,
                                                                      1,
                                                                      500,
                                                                      null,
                                                                      false);
  // id type used to determine whether the SetCellPropertiesSpecification properties
  // are on this cell.
  private static final String CELL_PROPERTY_KEY = new SetCellPropertiesSpecification().getIdType();

  /**
   * The rectangle drawn by this primitive.
   */
  protected Rectangle2D bounds;
  private DrillDownType metaType;
  private String metaURL;
  private String metaFunction;
  private String subType;
  private Boolean drawMain;
  private ActionList actionList;

  /**
   * Construct a rectangle primitive.
   *
   * @param id The identifier of this primitive.
   * @param bounds The rectangle to draw.
   * @param subType The sub-type reported as the part in the item info, or null.
  */
  public SimpleRectanglePrimitive(Identifier id,
                                  Rectangle2D bounds,
                                  String subType) {
    // The superclass is given the same rectangle; later setBounds calls change only this class's
    // field.
    super(id, null, bounds, null, null);
    this.subType = subType;
    this.bounds = bounds;
  }

  public void setBounds(Rectangle2D bounds) {
    this.bounds = bounds;
  }

  public void setMeta(DrillDownType interactionType, String url, String function) {
    this.metaType = interactionType;
    this.metaURL = url;
    this.metaFunction = function;
  }

  /**
   * See ElementPrimitive.draw.
   */
  public void draw(GraphicsProcessor g, Rectangle2D totalBounds) throws VisualizationException {
    Log.finer("SimpleRectanglePrimitive", "draw", "start");
    // Nothing is drawn, not even item info, when the style is hidden.
    if (!getStyle().isVisible()) return;
    RendererContext context = new RendererContext(getStyle(),
                                                  ShapeUtilities.getMinimumDimension(bounds),
                                                  true,
                                                  getFacet(),
                                                  useStrokeWidthForWidth);
    context.setZ(getDefaultZ());
    // Metadata is only gathered when the graphics processor asks for item info.
    if (g.needsInfo()) {
      addMetaData(context);
    }
    drawShape(g, bounds, context, getItemInfo(g, context, bounds));
    Log.finer("SimpleRectanglePrimitive", "draw", "end");
  }

  /**
   * Add metaData to the RendererContext so that when the renderer runs, it will also
   * add any cell metaData requested in the graphics specification.
   *
   * @param rendererContext the rendererContext used with this graphics primitive.
   */
  protected void addMetaData(RendererContext rendererContext) {
    if (actionList == null) return;

    Map map = actionList.getMetaData(facet);
    if (map != null) rendererContext.addMeta(map);

    // Convert string array of applicable action ID's to single semicolon
    // separated string.
    String[] applicableActionIDs = actionList.getApplicableActionIDs(facet);
    // A null result means there are no action IDs, so no key is added.
    String idArray = StringUtilities.fromArray(applicableActionIDs, ';');
    if (idArray != null) rendererContext.addMeta(CELL_PROPERTY_KEY, idArray);
  }

  void drawShape(GraphicsProcessor g, Shape shape, RendererContext context,
                 ItemInfo info) throws VisualizationException {
    if (shape == null) return;

    // drawMain null means the default drawing of the superclass; true means fill only, false means
    // stroke only, with no item info.
    if (drawMain == null) {
      super.drawShape(g, shape, context, info);
    } else {
      if (drawMain) {
        fill(g, shape, context, info);
      } else {
        stroke(g, shape, context, null);
      }
    }
  }

  /**
   * Draw labels, unless only the outline is drawn.
   */
  public void drawLabels(GraphicsProcessor g, Rectangle2D bounds) throws VisualizationException {
    // Labels are skipped only when drawMain is explicitly false, matching the stroke-only drawing.
    if (drawMain == null || drawMain) {
      super.drawLabels(g, bounds);
    }
  }

  /**
   * The shape is always this primitive's own rectangle; the given bounds are ignored.
   */
  protected Shape makeShape(Rectangle2D bounds) throws VisualizationException {
    // The shape field is also set, so later uses of shape see this primitive's rectangle.
    shape = this.bounds;
    return shape;
  }

  /**
   * Get the auto-location for the rectangle primitive.
   */
  protected LabelLocation getAutoLabelLocation() {
    return autoLocation;
  }

  /**
   * Described in ShapePrimitive.getItemInfo(...).
   */
  protected ItemInfo getItemInfo(GraphicsProcessor g, RendererContext context, Shape shape) throws VisualizationException {
    ItemInfo itemInfo = super.getItemInfo(g, context, shape);
    if (itemInfo == null) return null;
    // Position and size are truncated to whole pixels, not rounded.
    itemInfo.put(ItemInfo.POSITION_KEY, new Point((int) bounds.getX(), (int) bounds.getY()));
    itemInfo.put(ItemInfo.SIZE_KEY, new Dimension((int) bounds.getWidth(), (int) bounds.getHeight()));
    if (subType != null) {
      itemInfo.put(ItemInfo.PART_KEY, subType);
    }
    if (metaType != null) {
      Map map = (Map) itemInfo.get(ItemInfo.META_KEY);
      // Existing metadata from the superclass is kept and extended, not replaced.
      if (map == null) map = new HashMap();
      map.put(metaType, metaURL);
      // The function key is the metadata type's string form with a "_function" suffix.
      if (metaFunction != null) map.put(metaType + "_function", metaFunction);
      itemInfo.put(ItemInfo.META_KEY, map);
    }
    // The decoration is sized from this rectangle, not from the shape passed in.
    BoxDecoration decoration = style.getBoxDecoration(RectangleUtilities.get100PercentSize(bounds));
    itemInfo.setBoxDecoration(decoration);
    return itemInfo;
  }

  public void setDrawMain(Boolean drawMain) {
    this.drawMain = drawMain;
  }

  public void setActionList(ActionList actionList) {
    this.actionList = actionList;
  }
}
