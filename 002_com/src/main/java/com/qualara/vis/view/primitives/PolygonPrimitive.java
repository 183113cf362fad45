/*
 * Draws polygons, one item per PointArray, optionally extruded into 3D. prepare runs once per
 * unprepare cycle: it flattens each array with more than one point through a Boundary, optionally
 * clips it to the domain, and builds a front face at z minus half the depth. In 3D with positive
 * depth, it also builds a back face at z plus half the depth and side shapes, swapping front and
 * back when the front's average z is smaller. drawItem fills and strokes the front, back and sides
 * under the part keys main, back and side. getShape and getItemZ read frontShapes, so prepare must
 * run first.
 */
package com.qualara.vis.view.primitives;

import com.qualara.vis.Identifier;
import com.qualara.vis.ItemInfo;
import com.qualara.vis.exception.BadParameterException;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.model.elementTable.GeometryTable;
import com.qualara.vis.processors.ExtrudedShape3D;
import com.qualara.vis.processors.GraphicsProcessor;
import com.qualara.vis.processors.Shape3D;
import com.qualara.vis.util.PointArray;
import com.qualara.vis.view.renderers.Renderer;
import com.qualara.vis.view.renderers.RendererContext;
import com.qualara.vis.view.styles.LabelLocation;

import java.awt.Shape;
import java.awt.geom.Rectangle2D;
import java.util.Collection;
import java.util.Iterator;

public class PolygonPrimitive extends ElementPrimitive {

  private Shape3D[] frontShapes;
  private Shape3D[] backShapes;
  /**
   * One raw Collection per item, holding the Shape3D side pieces from extrusion.
   */
  private Collection[] extrudedShapes;
  
  final private PointArray[] points;
  /**
   * This flag is negated and passed to the front shape's construction, while the back shape always
   * receives true in that position.
   */
  private boolean preserveStraightLines;

  public PolygonPrimitive(Identifier id, PointArray[] points, Renderer[] renderers, GeometryTable table,
      Rectangle2D primitiveExtent, boolean preserveStraightLines) {
    super(id, renderers, table, primitiveExtent);
    this.points = points;
    this.preserveStraightLines = preserveStraightLines;
  }

  @Override
  protected LabelLocation getAutoLabelLocation() { 
      return new LabelLocation(1, 1, 700, null, false);
  }

  @Override
  protected Shape getShape(int itemCount, RendererContext context) {
    // itemCount is used as the item index, and an item without a front shape yields null.
    return (frontShapes[itemCount] == null) ? null : frontShapes[itemCount].getFillShape();
  }

  @Override
  protected void unprepare() {
    frontShapes = null;
    backShapes = null;
    extrudedShapes = null;
  }

  @Override
  protected void prepare(RendererContext context) throws BadParameterException {
	  
	// Already prepared; shapes are rebuilt only after unprepare clears them. The extruded shapes
	// are cleared there as well.
	if (frontShapes != null) {
      return;
    }
    frontShapes = new Shape3D[points.length];

	float depth = context.getDepth();
	
	// The back and side arrays exist only for 3D with positive depth; otherwise they stay null,
	// which drawItem checks before drawing them.
	if (is3D() && depth > 0) {
      backShapes = new Shape3D[points.length];
      extrudedShapes = new Collection[points.length];
    }

    for (int i = 0; i < points.length; i++) {
      // A null array leaves a null front shape, which getShape, getItemZ and drawItem treat as an
      // absent item.
      if (points[i] == null) {
        continue;
      }
      
      // Rebuild the points as a flattened boundary, clipped to the domain if required.
      if (points[i].length() > 1) { 
		Boundary boundary = new Boundary();
		boundary.add(points[i]);
        if (isDomainClip()) {
          boundary = new AreaClipper().clip(boundary);
        }
		// The flattened points replace the entry in the points array itself, so a later prepare
		// after unprepare starts from these points.
		points[i] = boundary.getFlattenedPoints();
      }
      
      // z comes from the first point's third coordinate, if there is one; for example, z = 5 with
      // depth 2 puts the front at 4 and the back at 6.
      float z = (points[i].dimensionCount() > 2) ? points[i].get(2, 0) : getDefaultZ(); 
     
      frontShapes[i] = Shape3D.makeShapeAtConstantValue(points[i], z - depth / 2.0f,
          getTransform(), true, !preserveStraightLines, 2);
      
	  if (is3D() && depth > 0) {
        extrudedShapes[i] = ExtrudedShape3D.makeExtrudedShapes(points[i], getTransform(), depth,
            true, true);
	    backShapes[i] = Shape3D.makeShapeAtConstantValue(points[i], z + depth / 2.0f, getTransform(),
          true, true, 2);
	    
		// if both shapes exist and the front is actually further back, swap them
	    if (frontShapes[i] != null && backShapes[i] != null
			&& frontShapes[i].getAverageZ() < backShapes[i].getAverageZ()) {
		  Shape3D temp = frontShapes[i];
		  frontShapes[i] = backShapes[i];
		  backShapes[i] = temp;
		}
	  }
    }
  }
  
  protected float getItemZ(int k, boolean forLabel) {
    return (frontShapes[k] == null) ? (getDefaultZ()) : frontShapes[k].getZ();
  }

  /**
   * Draw the innards of the cell: front, back (for 3d) and outside3D pieces from the extruded back
   * shapes (for 3D)
   */
  @Override
  protected void drawItem(GraphicsProcessor g, int index, RendererContext context) throws VisualizationException {
    if (frontShapes[index] == null) return;

    // One ItemInfo object is shared by every part; only its PART_KEY entry changes before each
    // fill.
    ItemInfo info = getItemInfo(g, context, index, frontShapes[index].getFillShape());
    if (info != null) info.put(ItemInfo.PART_KEY, "main");
    fillAndStroke(g, frontShapes[index], context, info);

	if (backShapes != null) {
	  if (info != null) info.put(ItemInfo.PART_KEY, "back");
	  fillAndStroke(g, backShapes[index], context, info);
	}
	if (extrudedShapes != null) {
	  if (info != null) info.put(ItemInfo.PART_KEY, "side");
	  // A null points entry never reaches here, because its null front shape returns early above.
	  Iterator iterator = extrudedShapes[index].iterator();
	  while (iterator.hasNext()) {
		Shape3D shape = (Shape3D) iterator.next();
		fillAndStroke(g, shape, context, info);
	  }
	}
  }
}
