/*
 * Wraps a Shape3D as a Graphics3DObject and passes the shape's smallest z and an index to the base
 * class. draw paints the projected fill with its paint and pattern, then thin edges, then the
 * stroke, all between applyRotation and removeRotation. Overlap tests delegate to Shape3D. split
 * clips the fill ring and the stroke polyline against a ClippingPlane, in the manner of
 * Sutherland–Hodgman clipping, and returns a new object that shares the same graphics states.
 * Infinite coordinates act as break markers in stroke data.
 */
package com.qualara.vis.processors;

import com.qualara.vis.ItemInfo;
import com.qualara.vis.util.PointArray;
import com.qualara.vis.util.Range;

import java.awt.BasicStroke;
import java.awt.Shape;
import java.util.LinkedList;
import java.util.List;

class Shape3DObject extends Graphics3DObject
{
  final Shape3D shape;

  /**
   * Either state may stay null: with no fill state nothing is filled, and with no stroke state
   * draw outlines the fill with the thin edge stroke instead.
   */
  GraphicsState fillState;
  GraphicsState strokeState;



  Shape3DObject(GraphicsState state, Shape3D shape, ItemInfo info, int index)
  {
    // getZ is the smallest z, or NaN when the shape has no z values.
    super(state, shape.getZ(), index, info);
    this.shape = shape;
  }

  public void setFillState(GraphicsState state)
  {
    fillState = state;
  }

  protected Range getXExtent()
  {
    return shape.getXextent();
  }

  protected Range getYExtent()
  {
    return shape.getYextent();
  }

  /**
   * Fill shape first, stroke shape as fallback, the same order Shape3D uses.
   */
  protected Shape getShape()
  {
    Shape fillShape = shape.getFillShape();
    if (fillShape!=null) return fillShape;
    return shape.getStrokeShape();
  }

  Shape3D get3DShape()
  {
    return shape;
  }

  public void setStrokeState(GraphicsState strokeState)
  {
    this.strokeState = strokeState;
  }

  public double getMinZ()
  {
    return shape.getZextent().getMin();
  }

  public double getMaxZ()
  {
    return shape.getZextent().getMax();
  }

  /**
   * One unit wide, with butt caps and round joins, used for the thin outlines around fills.
   */
  static final BasicStroke FILLED_3D_EDGE_STROKE = new BasicStroke(1, BasicStroke.CAP_BUTT, BasicStroke.JOIN_ROUND);
  /**
   * Draw the object.
   *
   * @param g - the drawing surface.
   */
  public void draw(GraphicsProcessor g)
  {
    g.setClip(state.clip);
    g.setInfo(info);
    // Every branch below falls through to removeRotation, so the rotation is always undone.
    applyRotation(g);
    if (fillState != null)
    {
      g.setPaint(fillState.paint);
      // Pattern index 0 means no pattern; it is reset to 0 after filling so the outlines and
      // stroke drawn afterwards carry no pattern.
      if (fillState.patternIndex>0)
      {
        g.setPattern(fillState.patternIndex, fillState.patternColor);
      }
      Shape fillShape = shape.getFillShape();
      if (fillShape!=null) {

        GraphicsProcessor.addShapeToInfo(info, fillShape);
        g.fill(fillShape);

        g.setPattern(0, null);

        // No explicit stroke: outline the fill with the thin edge stroke
        if (strokeState==null)
        {
          g.setStroke(FILLED_3D_EDGE_STROKE);
          // Info is cleared only while the thin outline is drawn and is restored straight after.
          g.setInfo(null);
          g.draw(fillShape);
          g.setInfo(info);
        }
        else if (isOpaque())
        {
          // Outline the fill edges that the stroke does not cover
          Shape dualShape = shape.getDualOfStrokeShape();
          if (dualShape!=null) {
            g.setStroke(FILLED_3D_EDGE_STROKE);
            g.setInfo(null);
            g.draw(dualShape);
            g.setInfo(info);
          }
        }
      }
    }
    if (strokeState != null)
    {
      // Rebuilt from the stroke points on each draw, since Shape3D caches only the fill shape.
      Shape s = shape.getStrokeShape();
      if (s!=null)
      {
        GraphicsProcessor.addShapeToInfo(info, s);
        g.setStroke(strokeState.stroke);
        g.setPaint(strokeState.paint);
        g.draw(s);
      }
    }
    removeRotation(g);
    
  }

  public String toString()
  {
    return shape.toString();
  }

  /**
   * Another Shape3DObject obscures this one only when this projection lies wholly inside its
   * projection; other kinds of item use the base rule.
   */
  public boolean isObscuredBy(Graphics3DObject q)
  {
    if (q instanceof Shape3DObject)
    {
      Shape3DObject shape3DFilledObject = (Shape3DObject)q;
      return shape.isProjectionContainedBy(shape3DFilledObject.shape);
    }
    return super.isObscuredBy(q);
  }

  protected ClippingPlane getClippingPlane(boolean positive)
  {
    return ClippingPlane.makeClippingPlane(shape.getPoints(), positive);
  }

  public Range getZExtent()
  {
    return shape.getZextent();
  }

  protected float[][] getPoints()
  {
    return shape.getPoints().getData();
  }

  protected boolean isSplittable()
  {
    return true;
  }

  /**
   * Returns null when the clipped fill has fewer than three points, even if stroke pieces remain;
   * a shape with no fill always gives a stroke-only piece.
   */
  public Graphics3DObject split(ClippingPlane clippingPlane)
  {
    PointArray fill = makeFill(clippingPlane);
    PointArray stroke = makeStroke(clippingPlane);
    Shape3D shape = Shape3D.makePolygon(fill, stroke);
    if (shape!=null) {
      // The piece keeps this object's info, index and both graphics states.
      Shape3DObject dShape = create3DShape(shape, info, index, state);
      dShape.fillState = fillState;
      dShape.strokeState = strokeState;
      return dShape;
    } else {
      return null;
    }
  }

  /**
   * Clips the closed fill ring. s starts at the last point, so the closing edge is handled on the
   * first pass. For each edge s→p the code adds p if both ends are inside, the crossing point and
   * then p when entering, only the crossing point when leaving, and nothing when both ends are
   * outside. Returns null when there are no fill points and an empty array for an empty fill.
   */
  private PointArray makeFill(ClippingPlane clippingPlane)
  {
    final List<float[]> fillPoints = new LinkedList<float[]>();
    PointArray fillPoints1 = shape.getFillPoints();
    if (fillPoints1==null) return null;
    PointArray in = new PointArray(fillPoints1.getData());
    float[] s = getLastPoint(in);
    if (s==null) return new PointArray(3, 0);
    boolean insideS = clippingPlane.inside(s);
    boolean firstWasIntersection = false;
    for (int j = 0; j < in.length(); j++)
    {
      float[] p = in.getRow(j);
      // Breaks are skipped without updating s, so the edge runs from the point before the break to
      // the point after it.
      if (isBreak(p)) continue;
      boolean insideP = clippingPlane.inside(p);
      if (insideS && insideP)
      {
        fillPoints.add(p);
      }
      else if (!insideS && insideP)
      {
        final float[] intersectionPoint = clippingPlane.intersect(p, s);
        if (fillPoints.isEmpty()) firstWasIntersection = true;
        fillPoints.add(intersectionPoint);
        fillPoints.add(p);
      }
      else if (insideS && !insideP)
      {
        float[] intersectionPoint = clippingPlane.intersect(s, p);
        if (fillPoints.isEmpty()) firstWasIntersection = true;
        fillPoints.add(intersectionPoint);
      }
      s = p;
      insideS = insideP;
    }
    // If the output began with a crossing point, the first point is repeated at the end to close
    // the ring. Example: square (2,0),(2,2),(0,2),(0,0) cut to x≤1 gives (1,0),(1,2),(0,2),(0,0),
    // and then (1,0) again.
    if (firstWasIntersection)
    {
      fillPoints.add(getFirstValidPoint(fillPoints));
    }

    return listToPointArray(fillPoints);
  }

  /**
   * Clips the stroke as a polyline that also covers the closing edge from the last point. Break
   * markers are inserted wherever the line leaves the inside, so the pieces come out as separate
   * open paths.
   */
  private PointArray makeStroke(ClippingPlane clippingPlane)
  {
    List<float[]> strokePoints = new LinkedList<float[]>();
    PointArray in = new PointArray(shape.getStrokePoints().getData());
    float[] s = getLastPoint(in);
    if (s==null) return new PointArray(3, 0);
    boolean insideS = clippingPlane.inside(s);
    boolean firstWasIntersection = false;
    boolean noIntersection = false;
    for (int j = 0; j < in.length(); j++)
    {
      float[] p = in.getRow(j);
      // An input break is copied to the output. noIntersection then stops the crossing point of
      // the edge spanning the break from being added on re-entry, since that edge isn't part of
      // the line.
      if (isBreak(p))
      {
        addBreakPoint(strokePoints);
        noIntersection = true;
      }
      else
      {
        boolean insideP = clippingPlane.inside(p);
        if (insideS && insideP)
        {
          strokePoints.add(p);
          noIntersection = false;
        }
        else if (!insideS && insideP)
        {
          float[] intersectionPoint = clippingPlane.intersect(p, s);
          // Entering starts a new piece, so a break separates it from earlier output.
          addBreakPoint(strokePoints);
          if (!noIntersection) strokePoints.add(intersectionPoint);
          noIntersection = false;
          strokePoints.add(p);
        }
        else if (insideS && !insideP)
        {
          float[] intersectionPoint = clippingPlane.intersect(s, p);
          if (strokePoints.isEmpty()) firstWasIntersection = true;
          strokePoints.add(intersectionPoint);
          // Leaving ends the current piece with the crossing point followed by a break.
          addBreakPoint(strokePoints);
        }
        s = p;
        insideS = insideP;
      }
    }
    if (firstWasIntersection)
    {
      strokePoints.add(getFirstValidPoint(strokePoints));
    }

    return listToPointArray(strokePoints);
  }

  /**
   * Shared marker: addBreakPoint and getFirstValidPoint recognise it by identity, while isBreak
   * accepts any infinite coordinate. Shape3D.buildShape turns it into a gap in the outline path.
   */
  private static final float[] BREAK_POINT = {Float.POSITIVE_INFINITY, Float.POSITIVE_INFINITY, Float.POSITIVE_INFINITY};

  /**
   * Adds a marker only after some point and never twice in a row, so the output never starts with
   * a break.
   */
  private void addBreakPoint(List<float[]> strokePoints)
  {
    int size = strokePoints.size();
    if (size>0 && strokePoints.get(size-1)!=BREAK_POINT)
    {
      strokePoints.add(BREAK_POINT);
    }
  }

  private float[] getFirstValidPoint(List fillPoints)
  {
    for (Object fillPoint : fillPoints)
    {
      float[] floats = (float[]) fillPoint;
      if (floats!=BREAK_POINT) return floats;
    }
    return null;
  }

  private boolean isBreak(float[] p)
  {
    for (float v : p)
    {
      if (Float.isInfinite(v)) return true;
    }
    return false;
  }

  /**
   * Null for an empty array, which the callers turn into an empty result.
   */
  private float[] getLastPoint(PointArray in)
  {
    int lastIndex = in.length() - 1;
    if (lastIndex<0) return null;
    return in.getRow(lastIndex);
  }

  /**
   * Builds a three-dimension array with one row per list entry, markers included.
   */
  private PointArray listToPointArray(List points)
  {
    PointArray result = new PointArray(3, points.size());
    for (int i = 0; i < points.size(); i++)
    {
      result.setRow(i, (float[]) points.get(i));
    }
    return result;
  }
}
