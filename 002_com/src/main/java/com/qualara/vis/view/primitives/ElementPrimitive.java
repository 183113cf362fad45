/*
 * Draws one shape per item of a GeometryTable's cases, letting an array of renderers adjust a
 * shared RendererContext before each shape, and draws labels in a separate pass. Both draw and
 * drawLabels push the cell clip and build a context from the cell transform. They then call the
 * subclass's prepare and loop over viewable items, resetting the style before applying the
 * renderers in reverse order. draw skips LabelingRenderers, while drawLabels applies them.
 * Renderers that contribute to item info are kept in a second array, and getItemInfo writes their
 * aesthetic strings together with cases and coordinates when the processor needs info. Subclasses
 * supply getShape and prepare.
 */
package com.qualara.vis.view.primitives;

import com.qualara.vis.Identifier;
import com.qualara.vis.ItemInfo;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.model.Cases;
import com.qualara.vis.model.elementTable.GeometryTable;
import com.qualara.vis.model.graphics.geometry.ElementGraphic;
import com.qualara.vis.model.scales.ResultDomain;
import com.qualara.vis.model.scales.Scale;
import com.qualara.vis.processors.GraphicsProcessor;
import com.qualara.vis.util.Log;
import com.qualara.vis.util.PointArray;
import com.qualara.vis.util.Range;
import com.qualara.vis.util.Utilities;
import com.qualara.vis.view.renderers.LabelingRenderer;
import com.qualara.vis.view.renderers.Renderer;
import com.qualara.vis.view.renderers.RendererContext;
import com.qualara.vis.view.renderers.SizeRenderer;
import com.qualara.vis.view.styles.Style;

import java.awt.Color;
import java.awt.Shape;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * A ElementPrimitive represents a constant set of shapes calculated from a
 * GeometryTable.  ElementPrimitives are used by map plots, scatter plots, etc.
 */
public abstract class ElementPrimitive extends Primitive {
  protected static final float GAP = .0001f;

  private final GeometryTable table;
  private final Renderer[] renderers;
  private final Renderer[] infoRenderers;

  /**
   * Both fields are set only through setAttachments and stay null until it is called.
   */
  ElementGraphic attachTarget = null;
  String[][] attachmentValues = null;

  /** whether we need the "offset vector" calculated on every iteration */
  private boolean needsOffsetVector;


  protected ElementPrimitive(final Identifier id,
                             final Renderer[] renderers,
                             final GeometryTable table,
                             final Rectangle2D bounds)
  {
    super(id, bounds);
    // These asserts run only with assertions enabled; otherwise a null renderers array fails in
    // extractInfoRenderers.
    assert table != null;
    assert renderers != null;

    this.table = table;

    this.renderers = renderers;
    // infoRenderers is computed once and is an order-preserving subset of renderers, built from
    // the same objects.
    this.infoRenderers = extractInfoRenderers(renderers);

    // Computed once here, so renderers must already report their offset-vector need when they are
    // passed in.
    needsOffsetVector = needsOffsetVector(renderers);
  }

  private static Renderer[] extractInfoRenderers(final Renderer[] renderers) {
    final List result = new ArrayList(renderers.length);

    for (int i = 0; i < renderers.length; i++) {
      final Renderer r = renderers[i];
      if (r.contributesToItemInfo()) {
        result.add(r);
      }
    }
    return (Renderer[])result.toArray(new Renderer[result.size()]);
  }

  /**
   * Each entry starts with an empty range and is marked categorical only when its renderer has a
   * categorical scale. setRendererOutput then adds values for renderers that need a range.
   */
  public ResultDomain[] getRendererOutput() throws VisualizationException
  {
    final ResultDomain[] result = new ResultDomain[renderers.length];
    for (int i = 0; i < renderers.length; i++) {
      final Scale scale = renderers[i].getScale();
      result[i] = new ResultDomain(Range.EMPTY, scale != null && scale.isCategorical());
      setRendererOutput(result, renderers[i], i);
    }
    return result;
  }

  public Renderer[] getRenderers() {
    return renderers;
  }

  public GeometryTable getTable() {
    return table;
  }

  /**
   * Return true if this primitive displays data on the graph.
   */
  public boolean isVisible() throws VisualizationException {
    return makeRendererContext().isVisible();
  }

  /**
   * scales must be at least as long as renderers, and a null entry keeps that renderer's current
   * scale.
   */
  public void setRendererScales(final Scale[] scales) {
    for (int i = 0; i < renderers.length; i++) {
      if (scales[i] != null) {
        renderers[i].setScale(scales[i]);
      }
    }
  }

  public void setUseStrokeWidthForWidth(final boolean value) {
    // If any renderer is a SizeRenderer, the method returns before the flag is changed.
    for (int i = 0; i < renderers.length; i++) {
      Renderer r = renderers[i];
      if (r instanceof SizeRenderer)
        return;
    }
    useStrokeWidthForWidth = value;
  }

//------------------------------------------------------------
// Part I: Draw
//------------------------------------------------------------
  public void apply100PercentSizes(RendererContext context) {
  }

  /**
   * Apply all renderers in the ElementPrimitive.
   *
   * @param index an index that specifies a unique shape in the plot
   * @param context the RendererContext, set by the draw()
   *          method of the outer primitive
   * @param forLabeling if true then all renderers are applied,
   *          otherwise LabelingRenderers are skipped
   */
  public void applyRenderers(final int index,
                             final RendererContext context,
                             final boolean forLabeling) throws VisualizationException
  {
    if (table != null) {
      // Renderers run from last to first, so renderers[0] is applied last. The renderer index i
      // doubles as the table column for that renderer.
      for (int i = renderers.length - 1; i >= 0; i--) {
        if (forLabeling || !(renderers[i] instanceof LabelingRenderer))
          renderers[i].apply(table, i, index, context);
      }
    }

    // In 3D the z value is set .001 above the item's z.
    if (is3D)
      context.setZ(getItemZ(index, false) + .001f);

    if (needsOffsetVector)
      defineOffsetVector(index, context);

    // The primitive's style field is replaced by the context's style after the renderers have run.
    style = context.getStyle();
  }

  public void setAttachments(ElementGraphic target, String[][] attachmentValues) {
    attachTarget = target;
    this.attachmentValues = attachmentValues;
  }

  /**
   * Draw the primitive to the given GraphicsProcessor.  This paints the
   * primitive itself, but does not draw any labels.
   *
   * @param g the GraphicsProcessor to which the primitive will be drawn
   * @param bounds unused - here for override.
   */
  public final void draw(final GraphicsProcessor g, final Rectangle2D bounds)
          throws VisualizationException
  {
    Log.finest("MultiCasePrimitive", "draw", "Starting Draw");
    // The clip is pushed before the try and popped in finally, so the early return below and any
    // exception still pop it.
    pushCellClip(g);
    try {
      final RendererContext renderContext = makeRendererContext();
      if (!renderContext.isVisible() && !g.needsInvisibles())
        return;

      prepare(renderContext);

      // The glyph size is captured after prepare and restored before each item, so one item's size
      // change does not carry into the next.
      final float defaultGlyphHeight = renderContext.getHeight();
      final float defaultGlyphWidth = renderContext.getWidth();

      Log.finest("MultiCasePrimitive", "draw", "Iterating through shapes");
      final Cases cases = getCases();
      resetStatistics();
      final Style baseStyle = renderContext.getStyle();
      int n = 0;
      for (int i = 0; i < cases.getItemCount(); i++) {
        if (isViewable(g, i)) {
          n++;
          // The interrupt check runs on every 1000th viewable item, not every 1000th index.
          if (n % 1000 == 0)
            Utilities.checkInterrupted("MultiCasePrimitive.build (drew " + n + " items)", Utilities.MINOR);
          renderContext.resetStyle(baseStyle);
          renderContext.setHeight(defaultGlyphHeight);
          renderContext.setWidth(defaultGlyphWidth);
          apply100PercentSizes(renderContext);
          applyRenderers(i, renderContext, false);
          drawItem(g, i, renderContext);
        }
      }
      Log.finest("MultiCasePrimitive", "draw", "done drawing " + n + " shapes");
    } finally {
      popCellClip(g);
    }
    Log.finest("MultiCasePrimitive", "draw", "Finished Draw");
  }

  protected boolean isViewable(final GraphicsProcessor g, int item) {
    return true;
  }

//------------------------------------------------------------
// Part II: Draw Labels
//------------------------------------------------------------

  /**
   * Draws labels for this ElementPrimitive.  drawLabels() is done separately
   * from the main draw() because labels must be drawn after all shapes in all
   * primitives have been drawn.
   * Uses the particular LabelingRenderer to create a text string which is drawn at
   * a particular offset to the ElementPrimitive.
   */
  public final void drawLabels(final GraphicsProcessor g, final Rectangle2D bounds)
          throws VisualizationException
  {
    Log.finest("MultiCasePrimitive", "drawLabels", "start");
    startLabelDrawing();

    // With no LabelingRenderer the method returns before clipping, and finishLabelDrawing is not
    // reached.
    if (!hasLabels())
      return;

    pushCellClip(g);
    try {
      RendererContext renderContext = makeRendererContext();
      prepare(renderContext);

      ItemInfo labelInfo = null;
      // A single labelInfo is shared by all items, and augmentInfo overwrites its cases entry for
      // each item.
      if (g.needsInfo()) {
        final Map map = new HashMap();
        map.put(ItemInfo.BACKGROUND_COLOR_KEY, getBackgroundColor());
        if (facet != null)
          map.put(ItemInfo.FACET_KEY, facet.toArray());
        labelInfo = ItemInfo.makeItemInfo(getIdentifier(), map);
      }

      final Style baseStyle = renderContext.getStyle();
      renderContext.resetStyle(baseStyle);

      Log.finest("MultiCasePrimitive", "drawLabels", "staring loop");
      final Cases cases = getCases();
      int n = 0;
      for (int i = 0; i < cases.getItemCount(); i++) {
        if (isViewable(g, i)) {
          n++;
          if (n % 1000 == 0)
            Utilities.checkInterrupted("MultiCasePrimitive.build (drew " + n + " labels)", Utilities.MINOR);
          renderContext.resetStyle(baseStyle);

          apply100PercentSizes(renderContext);
          applyRenderers(i, renderContext, true);

          // make sure there's at least one renderer with text to plot
          if (renderContext.getLabelCount() == 0 ||
                  renderContext.getLabelCount() == 1 &&
                  renderContext.getLabelContext(0).getLabel() == null)
          {
            continue;
          }

          // Labels take their z from getItemZ with true, unlike shapes, which use false.
          if (is3D())
            renderContext.setZ(getItemZ(i, true));

          // getLabelShape defaults to getShape, and subclasses may place labels on a different
          // shape.
          final Shape shape = getLabelShape(i, renderContext);
          if (shape == null)
            continue;

          if (g.needsInfo()) {
            augmentInfo(labelInfo, i);
            drawLabels(g, labelInfo, renderContext, shape, i);
          } else {
            drawLabels(g, null, renderContext, shape, i);
          }
        }
      }
      Log.finest("MultiCasePrimitive", "drawLabels", "finished loop");
    } finally {
      popCellClip(g);
    }
    finishLabelDrawing();
    Log.finest("MultiCasePrimitive", "drawLabels", "done");
  }

  private boolean hasLabels() {
    for (int i = 0; i < renderers.length; i++) {
      Renderer r = renderers[i];
      if (r instanceof LabelingRenderer)
        return true;
    }
    return false;
  }

  /**
   * Returns the first labelling style whose shadow colour has non-zero alpha, or null when none
   * does.
   */
  public Style getStyleForShadow() {
    for (int i = 0; i < renderers.length; i++) {
      Renderer r = renderers[i];
      if (r instanceof LabelingRenderer) {
        final Style s = ((LabelingRenderer)r).getStyle(facet);
        final Color c = s.getShadowColor();
        if (c != null && c.getAlpha() > 0)
          return s;
      }
    }
    return null;
  }

//------------------------------------------------------------
// Misc
//------------------------------------------------------------
  /**
   * Augment an ItemInfo with useful information - cases, coordinates, etc.
   *
   * @param labelInfo the ItemInfo to be augmented
   * @param index index into the table of the current item
   */
  protected void augmentInfo(final ItemInfo labelInfo, final int index) {
    // The key is overwritten on each call, so the shared info always holds only the latest item's
    // cases.
    labelInfo.put(ItemInfo.CASES_KEY, getCases().getCases(index));
  }

  protected Cases getCases() {
    return table.getCases();
  }

  protected RendererContext makeRendererContext() throws VisualizationException {
    // The rows hold the x and y values, so the two points are (0,1) and (1,0) in cell units. If
    // the transform maps the cell to 200x100 pixels with y flipped, these become (0,0) and
    // (200,100), giving width 200 and height 100.
    PointArray cellBoundsPoints = new PointArray(new float[][]{{0, 1},
                                                               {1, 0}});
    cellBoundsPoints = getCellTransform().transform(cellBoundsPoints, false, false);
    final float x = cellBoundsPoints.get(0, 0);
    final float y = cellBoundsPoints.get(1, 0);
    float width = cellBoundsPoints.get(0, 1) - cellBoundsPoints.get(0, 0);
    float height = cellBoundsPoints.get(1, 1) - cellBoundsPoints.get(1, 0);
    final Rectangle2D.Double cellBounds = new Rectangle2D.Double(x, y, width, height);
    // This dimension is the 100% reference size handed to the renderers.
    final float size100Percent = ShapeUtilities.getMinimumDimension(cellBounds);

    final RendererContext renderContext =
            new RendererContext(getStyle(), size100Percent,
                                getLabelingStyleList(), getAutoLabelLocation(),
                                isFillable(), getFacet(), useStrokeWidthForWidth);
    resetStatistics();
    return renderContext;
  }

  protected abstract Shape getShape(int index, RendererContext renderContext) throws VisualizationException;
  protected abstract void prepare(RendererContext renderContext) throws VisualizationException;

  /**
   * Statistics are reset before shape-affecting renderers run, again in reverse order.
   */
  final void applyShapeAffectingRenderers(final RendererContext context) throws VisualizationException {
    if (table != null)
      table.resetStatistics();
    for (int i = renderers.length - 1; i >= 0; i--) {
      renderers[i].applyShapeAffecting(table, i, context);
    }
  }

  void drawItem(final GraphicsProcessor g, final int itemIdx,
                final RendererContext context) throws VisualizationException
  {
    // This check is repeated per item because the renderers applied for this item may have changed
    // the visibility.
    if (!context.isVisible() && !g.needsInvisibles())
      return;

    final Shape shape = getShape(itemIdx, context);
    if (shape != null) {
      final ItemInfo itemInfo = getItemInfo(g, context, itemIdx, shape);
      if (is3D())
        context.setZ(getItemZ(itemIdx, false));
      drawShape(g, shape, context, itemInfo);
    }
  }

  ItemInfo getItemInfo(final GraphicsProcessor g,
                       final RendererContext context,
                       final int itemIdx,
                       final Shape shape) throws VisualizationException
  {
    // A null base info means no info is wanted, so no further work is done.
    final ItemInfo result = getItemInfo(g, context, shape);
    if (result == null)
      return null;

    result.put(ItemInfo.PART_KEY, "main");

    if (context.getMeta() != null) {
      // This assumes the base info already holds a Map under META_KEY whenever the context carries
      // meta values.
      final Map map = (Map)result.get(ItemInfo.META_KEY);
      map.putAll(context.getMeta());
    }

    final Cases cases = getCases();

    if (cases != null) {
      if (infoRenderers.length > 0) {
        final String[] aestheticValues = new String[infoRenderers.length];
        final int[] aestheticIndices = new int[infoRenderers.length];
        for (int i = 0; i < infoRenderers.length; i++) {
          // indexOf finds the info renderer's position in renderers, which is its table column.
          final int tableIdx = Arrays.asList(renderers).indexOf(infoRenderers[i]);
          // A splitting renderer reports one split string for its column, and other renderers
          // report the value for this item.
          final String string = infoRenderers[i].isSplitting() ?
                                table.getAestheticSplitString(tableIdx) : table.getAestheticString(tableIdx, itemIdx);
          aestheticValues[i] = string;
          aestheticIndices[i] = infoRenderers[i].getIndex(string);
        }
        result.put(ItemInfo.AESTHETICS_KEY, aestheticValues);
        result.put(ItemInfo.AESTHETICS_INDEX_KEY, aestheticIndices);
      }
      final int[] caseArray = cases.getCases(itemIdx);
      result.put(ItemInfo.CASES_KEY, caseArray);
      if (table != null) {
        final Object[] location = table.getCoordinates(itemIdx);
        if (location != null)
          result.put(ItemInfo.COORDINATES_KEY, location);
      }
    }

    // The shape's bounding box corners are mapped back through the inverse transform at z=.5. A
    // non-invertible transform simply leaves out the shape coordinates.
    if (transform != null && shape != null) {
      try {
        final Rectangle2D shapeBounds = shape.getBounds2D();
        final float[] x = new float[]{(float)shapeBounds.getMinX(), (float)shapeBounds.getMaxX()};
        final float[] y = new float[]{(float)shapeBounds.getMinY(), (float)shapeBounds.getMaxY()};
        final float[] z = new float[]{.5f, .5f};
        final float[][] data = new float[][]{x, y, z};
        final PointArray pts = transform.inverseTransform(new PointArray(data));
        if (table != null)
          result.put(ItemInfo.SHAPE_COORDINATES_KEY, table.fromCanonicalToCoordinates(pts));
      } catch (NoninvertibleTransformException ignored) {}
    }

    return result;
  }

  Shape getLabelShape(final int i, final RendererContext context) throws VisualizationException {
    return getShape(i, context);
  }

  List<Style> getLabelingStyleList() {
    final List<Style> result = new LinkedList<>();

    for (int i = 0; i < renderers.length; i++) {
      final Renderer r = renderers[i];
      if (r instanceof LabelingRenderer) {
        final LabelingRenderer lr = (LabelingRenderer)r;
        // Styles are listed in renderer order, one per LabelingRenderer, for the current facet.
        result.add(lr.getStyle(facet));
      }
    }

    return result;
  }

  final void resetStatistics() {
    if (table != null)
      table.resetStatistics();
  }

  private void defineOffsetVector(final int idx, final RendererContext context) {
    context.setOffsetVector(makeTransformedUpVector(getShapeCenter(idx)));
  }

  /**
   * Only renderers that need a range contribute. A splitting renderer adds its single split value,
   * and any other renderer adds each item's aesthetic value from column idx.
   */
  private void setRendererOutput(final ResultDomain[] result,
                                 final Renderer r,
                                 final int idx) throws VisualizationException
  {
    if (!r.needsRange())
      return;

    if (r.isSplitting()) {
      final double splitValue = table.getAestheticSplitValue(idx);
      result[idx].addValue(splitValue);
    } else {
      final Cases cases = table.getCases();
      for (int i = 0; i < cases.getItemCount(); i++) {
        result[idx].addValue(table.getAestheticValue(idx, i));
      }
    }
  }

  /**
   * Transforms (0,0,0) and (0,0,1) and doubles the larger screen shift in x or y. A unit z step
   * moving the point by (3,-4) gives 2*4=8.
   */
  protected float getFullDepth() {
    PointArray b = new PointArray(new float[][]{{0,0},{0,0},{0,1}});
    b = getTransform().transform(b, false, false);
    return 2 * Math.max(Math.abs(b.get(0, 1) - b.get(0, 0)),
                        Math.abs(b.get(1, 1) - b.get(1, 0)));
  }

  /**
   * Returns true as soon as any renderer needs the offset vector, so applyRenderers computes it
   * for each item.
   */
  private static boolean needsOffsetVector(Renderer[] renderers) {
    for (int i = 0; i < renderers.length; i++) {
      Renderer renderer = renderers[i];

      if (renderer.needsOffsetVector())
        return true;
    }

    return false;
  }
}
