package com.qualara.vis.view.primitives;

import com.qualara.vis.Identifier;
import com.qualara.vis.ItemInfo;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.model.elementTable.GeometryTable;
import com.qualara.vis.model.scales.Scale;
import com.qualara.vis.processors.GraphicsProcessor;
import com.qualara.vis.specification.aesthetic.ColorAffectType;
import com.qualara.vis.util.PointArray;
import com.qualara.vis.view.renderers.Renderer;
import com.qualara.vis.view.renderers.RendererContext;
import com.qualara.vis.view.renderers.StyleRenderer;
import com.qualara.vis.view.styles.LabelLocation;
import com.qualara.vis.view.styles.Style;
import com.qualara.vis.view.styles.SymbolMaker;

import java.awt.Color;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;
import java.util.HashMap;
import java.util.Map;

/**
 * Render a set of symbols, using given scales and style.
 */
public final class SymbolPrimitive extends ElementPrimitive {

  private static final LabelLocation autoLocation = new LabelLocation(2, 0, 600, null, false);
  private PointArray points;
  private Scale[] positionScales;
  private Float size100percent;
  private PointArray locations;
  private final float depthCueSizeReduction = .75f;
  private String part;
  private Color preRendererMainColor;
  private Color preRendererSecondaryColor;
  private String[] attachmentIDs = null;
  private Map attachmentInfo = null;
  private SymbolMaker symbol;
  private Boolean fillable;
  private boolean attachAffectsVisibility;

  protected LabelLocation getAutoLabelLocation() {
    return autoLocation;
  }

  protected float[] getShapeCenter(int i) {
    return points.getRow(i);
  }

  /**
   * Construct a symbol primitive, containing data for a set of symbols.
   *
   * @param id The identifier of this primitive.
   * @param renderers The renderers applied to the symbols.
   * @param positionScales Scales for positioning of symbols.
   * @param collector The table holding the positions of the symbols.
   * @param bounds The bounds used to obtain the size for height and width scaling.
   * @param part The graphic part reported in the item info, or null.
   */
  public SymbolPrimitive(Identifier id,
                         Renderer[] renderers,
                         Scale[] positionScales,
                         GeometryTable collector,
                         Rectangle2D bounds,
                         String part)
           throws VisualizationException {
    super(id, renderers, collector, bounds);
    this.part = part;
    // The points are shared with the table until prepare clones them for clipping.
    points = collector.getPositions().getPoints();
    this.positionScales = positionScales;
  }

  /**
   * @return true if the symbol set up from the shape-affecting renderers is fillable.
   */
  public boolean isFillable() {
    // The result is computed once and cached; later style changes do not update it.
    if (fillable == null) {
      RendererContext context = new RendererContext(getStyle(), 100, true, getFacet(), useStrokeWidthForWidth);
      try {
        applyShapeAffectingRenderers(context);
      } catch (VisualizationException e) {
        throw new IllegalStateException("error in applyPerSubGraphRenderers in SymbolPrimitive.isFillable: "+e.toString());
      }

      fillable = SymbolMaker.getInstance(context.getStyle(), "circle").isFillable()? Boolean.TRUE: Boolean.FALSE;
    }
    return fillable.booleanValue();
  }

  /**
   * Described in ShapePrimitive.getItemInfo(...).
   */
  protected ItemInfo getItemInfo(GraphicsProcessor g, RendererContext context, int index, Shape shape) throws VisualizationException {
    ItemInfo itemInfo = super.getItemInfo(g, context, index, shape);
    if (itemInfo == null) return null;

    if(part != null) {
      itemInfo.put(ItemInfo.PART_KEY, part);
    }
    if (attachmentIDs != null) {
      itemInfo.put(ItemInfo.ATTACH_KEY, new String[] {attachmentIDs[index]});
    }

    return itemInfo;
  }

  protected void prepare(RendererContext context) throws VisualizationException {
    // locations null means the primitive is unprepared; unprepare resets it so the next pass
    // recomputes locations.
    if (locations == null) {
      // clip modifies the cloned array in place and returns it.
      points = clip((PointArray)points.clone());
      locations = getTransform().transform(points, false, false);
      // Remember the colors before renderers change them.
      preRendererMainColor = getStyle().getColor(Style.MAIN, Style.FILL);
      preRendererSecondaryColor = getStyle().getColor(Style.SECONDARY, Style.STROKE);

      Renderer[] renderers = getRenderers();
      boolean constantSymbol = true;
      // Only a splitting StyleRenderer keeps the symbol constant; any non-splitting one means the
      // symbol is made again for each item from its context.
      for (int i = 0; i < renderers.length; i++) {
        Renderer renderer = renderers[i];
        if (renderer instanceof StyleRenderer) {
          if (!renderer.isSplitting()) {
            constantSymbol = false;
          } else {
            applyShapeAffectingRenderers(context);
          }
        }
      }

      if (constantSymbol) {
        symbol = SymbolMaker.getInstance(context.getStyle(), "circle");
      }
    }
  }

  /**
   * Clean up after each render pass, so that the memory used by the locations array can be freed.
   */
  protected void unprepare() {
    locations = null;
  }

  /**
   * Mark points that are out of range as invalid.
   */
  private PointArray clip(PointArray points) {
    for (int i = 0; i < points.length(); i++) {
      float x = points.get(0,i);
      float y = points.get(1,i);
      // Positions are in the 0 to 1 range with a margin of 0.01. Setting only y to NaN is enough,
      // since getShape rejects a point when either coordinate is invalid.
      if (x < -.01 || x > 1.01 || y < -.01 || y > 1.01) points.set(1, i, Float.NaN);
    }
    return points;
  }

  /**
   * Set the 100percent reference size of the symbols.
   */
  public void setSize100percent(float size100Percent) {
    this.size100percent = new Float(size100Percent);
  }

  void drawItem(GraphicsProcessor g, int index, RendererContext context) throws VisualizationException {
    // With attachments controlling visibility, an item is drawn only if its attachment ID was
    // looked up and marked referenced.
    if(attachAffectsVisibility) {
      if (attachmentInfo == null) {
        // if there is a locally applied display attachment but we don't have a loaded global
        // attachment dictionary then we can't display the shape
        return;
      }

      AttachInfo info = (AttachInfo)attachmentInfo.get(attachmentIDs[index]);
      if (info == null || !info.isReferenced()) {
        // the local attachment isn't present in the global dictionary of objects to display
        // so this shape must not be displayed.
        return;
      }
    }
    super.drawItem(g, index, context);
  }

  Shape getLabelShape(int i, RendererContext context) throws VisualizationException {
    if(attachAffectsVisibility) {
      if (attachmentInfo == null) {
        // if there is a locally applied display attachment but we don't have a loaded global
        // attachment dictionary then we can't display the shape
        return null;
      }

      AttachInfo info = (AttachInfo)attachmentInfo.get(attachmentIDs[i]);
      // As in drawItem, an ID missing from the dictionary or not referenced gets no label.
      if (info == null || !info.isReferenced()) {
        // the attachment is missing or not referenced, so this shape must not be displayed.
        return null;
      }
    }
    return super.getLabelShape(i, context);
  }

  /**
   * Draw the symbol, filling it when it is fillable and stroking it otherwise.
   */
  protected void drawShape(GraphicsProcessor g, Shape shape, RendererContext context, ItemInfo info) {
    // Antialiasing is reset at the end, but the early return for a null shape leaves it on.
    g.setParameter("ANTIALIASING", "on");

    if (shape == null) return;

    if (context.isFillable()) {
      fill(g, shape, context, info);
      stroke(g, shape, context, info);
    } else {
      Color strokeColor = context.getColor(ColorAffectType.STROKE);
      boolean strokeColorUnchanged = preRendererSecondaryColor.equals(strokeColor);
      boolean mainColorUnchanged = preRendererMainColor.equals(context.getColor(ColorAffectType.FILL));

      // The stroke takes the fill color when only the fill changed, or when the stroke is fully
      // transparent; alpha is then forced to opaque, and the stroke color is restored afterwards.
      if (!context.isFillable() &&
          ((strokeColorUnchanged && !mainColorUnchanged) || strokeColor.getAlpha() == 0)) {
        // For unfillable symbols with changed fill, render main color in secondary, unless the secondary color
        // is set explicitly (and differently).
        context.setColor(context.getColor(ColorAffectType.FILL), ColorAffectType.STROKE);
        context.setColorComponent(ColorAffectType.STROKE, 3, 1.0f);
        stroke(g, shape, context, info);
        context.setColor(strokeColor, ColorAffectType.STROKE);
      } else {
        stroke(g, shape, context, info);
      }
    }

    g.setParameter("ANTIALIASING", "default");
  }

  /**
   * Obtain the correctly sized shape (reduced in size for depth cueing), possibly multiple shapes wrapped
   * together in a GeneralPath.
   */
  protected Shape getShape(int i, RendererContext context) {
    if (!Validator.isValidDouble(locations.get(0, i)) || !Validator.isValidDouble(locations.get(1, i))) return null;

    float h = context.getWidth();
    float v = context.getHeight();

    // Check for existence of z
    if (locations.dimensionCount() > 2) {
      float z = locations.get(2, i);
      // Size runs linearly from 25% at z=0 to 100% at z=1; for example z=0.5 gives 0.5 + 0.5 *
      // 0.25 = 0.625.
      float depthAdjustment = z + (1 - z) * (1 - depthCueSizeReduction);
      h *= depthAdjustment;
      v *= depthAdjustment;
    }

    // Determine shape
    Shape shape = makeSymbol(context);

    // Several locations per case: combine their shapes
    int duplicates = locations.length()/getCases().getItemCount();
    if (duplicates > 1) {
      GeneralPath p = new GeneralPath();
      for(int j=0; j < duplicates; j++) {
        Shape sub = makeRelocatedShape(shape, i*duplicates+j, h, v);
        p.append(sub, false);
      }
      return p;
    } else {
      return makeRelocatedShape(shape, i, h, v);
    }
  }

  /**
   * (Re)make the symbol, taking into account context's need for rotation.
   */
  private Shape makeSymbol(RendererContext context) {
    Shape shape;
    if (symbol == null) {
      shape = SymbolMaker.getInstance(context.getStyle(), "circle").makeShape();
    } else {
      shape = symbol.makeShape();
    }
    // Rotation about the origin happens before relocation, so the symbol turns about its own
    // center.
    if (context.getRotation() != 0) {
      AffineTransform t = AffineTransform.getRotateInstance(context.getRotation(), 0, 0);
      shape = t.createTransformedShape(shape);
    }
    return shape;
  }

  /**
   * Relocate a (fixed size) shape to a new location and (axial) scaling.
   */
  private Shape makeRelocatedShape(Shape shape, int i, float h, float v) {
    // The symbol is scaled by width and height, then moved to the location.
    return ShapeUtilities.transform(shape, locations.get(0, i), locations.get(1, i), h, v);
  }

  /**
   * If a 100% percentage value of the dimension has been set by a scale or by a specification, it must be
   * set into the rendering context.
   */
  public void apply100PercentSizes(RendererContext context) {
    if (size100percent != null) {
      context.setValue100percentX(size100percent);
    }
  }

  public Float getSize100Percent() {
    return size100percent;
  }

  public Scale[] getScales() {
    return positionScales;
  }

  public String getPart() {
    return part;
  }

  public void setAttachmentIDs(String[] attachmentIDs, boolean attachAffectsVisibility) {
    this.attachmentIDs = attachmentIDs;
    this.attachAffectsVisibility = attachAffectsVisibility;
  }

  public Shape searchForShapeMatchingAttachKey(String key) {
    if (attachmentInfo == null) {
      this.attachmentInfo = makeAttachmentShapes();
    }

    AttachInfo attachInfo = (AttachInfo)attachmentInfo.get(key);
    if (attachInfo == null) return null;
    attachInfo.setReferenced();

    return attachInfo.getShape();
  }

  /**
   * Create the shapes of all visible symbols, keyed by their attachment ID.
   * @return Map from attachment ID to shape info
   */
  private Map<String, AttachInfo> makeAttachmentShapes() {
    // Shapes exist only for items visible after their renderers; hidden items are missing from the
    // map, so lookups for them return null.
    Map<String, AttachInfo> result = new HashMap<String, AttachInfo>(attachmentIDs.length);
    try {
      RendererContext renderContext = makeRendererContext();
      prepare(renderContext);

      Style baseStyle = renderContext.getStyle();
      for (int i = 0; i < attachmentIDs.length; i++) {
        // reset the style to the default state.
        renderContext.resetStyle(baseStyle);
        // Width and height are set again to themselves after the style reset, so each item starts
        // from the same size before its renderers are applied.
        renderContext.setHeight(renderContext.getHeight());
        renderContext.setWidth(renderContext.getWidth());
        apply100PercentSizes(renderContext);

        applyRenderers(i, renderContext, false);
        if (renderContext.isVisible()) {
          Shape shape = getShape(i, renderContext);
          result.put(attachmentIDs[i], new AttachInfo(shape));
        }
      }
    } catch (Exception e) {
      //do nothing
    }
    return result;
  }

  private static final class AttachInfo {
    private final Shape shape;
    /**
     * Set when a lookup finds this shape; checked by drawItem and getLabelShape to decide
     * visibility.
     */
    boolean referenced;

    private AttachInfo(Shape shape) {
      this.shape = shape;
    }

    private Shape getShape() {
      return shape;
    }

    public void setReferenced() {
      referenced = true;
    }

    public boolean isReferenced() {
      return referenced;
    }
  }

}
