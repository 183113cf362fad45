/*
 * Draws polygons given as point arrays, one item per array, with its cases supplied by the
 * constructor. prepare transforms a clone of each array into a Shape3D polygon. getShape, getItemZ
 * and drawItem all read that shapes array, so they rely on prepare having run first, and unprepare
 * discards it. getShape returns the union of all the polygons' 2D bounds and also sets the
 * context's z.
 */
package com.qualara.vis.view.primitives;

import com.qualara.vis.Identifier;
import com.qualara.vis.ItemInfo;
import com.qualara.vis.exception.BadParameterException;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.model.Cases;
import com.qualara.vis.model.elementTable.GeometryTable;
import com.qualara.vis.processors.GraphicsProcessor;
import com.qualara.vis.processors.Shape3D;
import com.qualara.vis.util.PointArray;
import com.qualara.vis.util.Range;
import com.qualara.vis.view.renderers.Renderer;
import com.qualara.vis.view.renderers.RendererContext;
import com.qualara.vis.view.styles.LabelLocation;

import java.awt.Shape;
import java.awt.geom.Rectangle2D;

public class Polygon3DPrimitive extends ElementPrimitive {

  private Shape3D[] shapes;
  private PointArray[] points;
  private Cases cases;

  public Polygon3DPrimitive(Identifier id, Cases cases, PointArray[] points, Renderer[] renderers,
                            GeometryTable table, Rectangle2D primitiveExtent) {
    super(id, renderers, table, primitiveExtent);
    this.points = points;
    this.cases = cases;
  }

  @Override
  protected LabelLocation getAutoLabelLocation() {
      // The automatic label location uses 600 as its where value.
      return new LabelLocation(1, 1, 600, null, false);
  }

  /**
   * itemCount is not used: the result is the union of the fill bounds of every non-null shape, or
   * null when all shapes are null.
   */
  protected Shape getShape(int itemCount, RendererContext context) throws VisualizationException {

    Rectangle2D shapesMaxBounds = null;
    Range shapesZRange = Range.EMPTY;
    for (Shape3D shape3D : shapes) {
        if (shape3D != null) {
            if (shapesMaxBounds == null) {
                shapesMaxBounds = shape3D.getFillShape().getBounds2D();
            } else {
                shapesMaxBounds = shapesMaxBounds.createUnion(shape3D.getFillShape().getBounds2D());
            }
            shapesZRange = shapesZRange.union(shape3D.getZ());
        }
    }

      // Heuristic to select a Z value.
    context.setZ((float) (0.1 * shapesZRange.getMin() + 0.9 * shapesZRange.getMax()));

    return shapesMaxBounds;
  }

  @Override
  protected void prepare(RendererContext context) throws BadParameterException {
    shapes = new Shape3D[points.length];
    for (int i = 0; i < shapes.length; i++) {
        // The transform is applied to a clone rather than to points[i] itself, and each array
        // yields one polygon at the same index.
        PointArray t = transform.transform((PointArray) points[i].clone(), false, true);
        shapes[i] = Shape3D.makePolygon(t);
    }
  }

  @Override
  protected void unprepare() {
    shapes = null;
  }

  @Override
  protected float getItemZ(int k, boolean forLabel) {
    // An item without a shape falls back to the default z.
    return (shapes[k] == null) ? (getDefaultZ()) : shapes[k].getZ();
  }

  @Override
  protected void drawItem(GraphicsProcessor g, int index, RendererContext context) throws VisualizationException {
    // An item with a null shape draws nothing.
    if (shapes[index] == null)
        return;
    ItemInfo info = getItemInfo(g, context, index, shapes[index].getFillShape());
    if (info != null) {
        info.put(ItemInfo.PART_KEY, "main");
    }
	fillAndStroke(g, shapes[index], context, info);
  }
  
  @Override
  protected Cases getCases() {
	return cases;
  }
}
