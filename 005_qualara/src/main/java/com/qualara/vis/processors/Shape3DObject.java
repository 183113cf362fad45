/*
 * Wraps a Shape3D as a depth-sorted drawable item whose extents, depth and clipping points all
 * come from the wrapped shape. draw sends the clip, item info and rotation to a GraphicsProcessor,
 * then fills and strokes the outlines, and removes the rotation at the end. split clips the fill
 * and stroke point lists against a ClippingPlane with Sutherland-Hodgman and wraps the result in a
 * new object that reuses this object's fill and stroke state. In stroke lists, points with an
 * infinite coordinate mark breaks between separate runs.
 */
package com.qualara.vis.processors;

import com.qualara.vis.ItemInfo;
import com.qualara.vis.util.PointArray;
import com.qualara.vis.util.Range;

import java.awt.BasicStroke;
import java.awt.Shape;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

class Shape3DObject extends Graphics3DObject {
    final Shape3D       shape;
    /**
     * A null fillState skips the whole fill pass in draw; split copies the reference to the new
     * piece.
     */
    GraphicsState fillState;
    /**
     * A null strokeState skips the outline pass in draw; split copies the reference to the new
     * piece.
     */
    GraphicsState strokeState;
    /**
     * One-unit, butt-capped, round-joined stroke used only to paint the dual stroke outline over
     * the edges of opaque filled polygons.
     */
    static final BasicStroke FILLED_3D_EDGE_STROKE = new BasicStroke(1, BasicStroke.CAP_BUTT , BasicStroke.JOIN_ROUND);
      // construct from GraphicsState, Shape3D ...
      Shape3DObject(GraphicsState state, Shape3D shape, ItemInfo info, int tag, boolean bBackground) {
         // The depth passed to the superclass comes from shape.getZ(), not from the z extent that
         // getMinZ and getMaxZ report.
         super(state, shape.getZ(), tag, info, bBackground);
         this.shape = shape;
      }

    public void setFillState(GraphicsState fillState) {
        this.fillState = fillState;
    }

    protected Range getXExtent(){
        return this.shape.getXextent();
    }

    protected Range getYExtent(){
        return this.shape.getYextent();
    }

    protected Shape getShape(){
        // Prefers the fill outline and falls back to the stroke outline, so a stroke-only polygon
        // still yields a shape.
        Shape filled = this.shape.getFillShape();
        if (filled != null) {
            return filled;
        } else {
            return this.shape.getStrokeShape();
        }
    }

    Shape3D get3DShape() {
        return this.shape;
    }

    public void setStrokeState(GraphicsState strokeState) {
        this.strokeState = strokeState;
    }

    public double getMinZ() {    // 3D Z extent
       return shape.getZextent().getMin();
    }

    public double getMaxZ() {
       return shape.getZextent().getMax();
    }

//   Draw the clipping, object fill state point info to the GraphicsProcessor
//   associated with an individual item
    public void draw(GraphicsProcessor processor) {
        // The clip and info are set before the rotation is applied, and removeRotation at the end
        // restores the processor for the next item.
        processor.setClip(state.clip);
        processor.setInfo(this.info);
        applyRotation(processor);
        if (fillState != null) {
            processor.setPaint(fillState.paint);
            // A patternIndex of zero or less means a plain paint with no pattern.
            if (fillState.patternIndex > 0){
            	processor.setPattern(fillState.patternIndex, fillState.patternColor);
            }
            Shape fillShape = shape.getFillShape();
            if (fillShape != null) {
                GraphicsProcessor.addShapeToInfo(info, fillShape);
                processor.fill(fillShape);
                // Resets the pattern straight after the fill so later items drawn on the same
                // processor do not inherit it.
                processor.setPattern(0, null); //reset for other items
                if (isOpaque()){
                  Shape strk = this.shape.getDualOfStrokeShape();
                  if (strk != null) {
                    // now use the interior stroke to fill in the edges
                    processor.setStroke(FILLED_3D_EDGE_STROKE);
                    // Clearing the info keeps this edge pass from being tied to the item; the info
                    // is restored right after.
                    processor.setInfo(null); //hide that its an edge
                    processor.draw(strk);
                    processor.setInfo(this.info);
                  }
                }
            }
        }
        // The stroke pass runs after the fill, so the outline is drawn on top of it.
        if (strokeState != null) {
            Shape strokeShape = shape.getStrokeShape();
            if (strokeShape != null) {
                GraphicsProcessor.addShapeToInfo(info, strokeShape);
                processor.setStroke(strokeState.stroke);
                processor.setPaint(strokeState.paint);
                processor.draw(strokeShape);
            }
        }
        removeRotation(processor);
    }

    public String toString(){
       return shape.toString();
    }

    public boolean isObscuredBy(Graphics3DObject o2){
       // Two shape objects are compared by whether this shape's projection lies inside the
       // other's; any other kind of object uses the superclass test.
       if (o2 instanceof Shape3DObject) {
          Shape3DObject polyo2 = (Shape3DObject) o2;
          return this.shape.isProjectionContainedBy( polyo2.shape);
       } else {
          return super.isObscuredBy( o2);
       }

    }

    protected ClippingPlane getClippingPlane(boolean bLeft) {
    return ClippingPlane.makeClippingPlane(shape.getPoints(), bLeft);
    }

    public Range getZExtent() {
    return shape.getZextent();
    }

    protected float[][] getPoints(){
    return shape.getPoints().getData();
    }

    protected boolean isSplittable(){
        // Every shape object can be split, so callers may always pass it to split.
        return true;
    }

       /*
    Split the polygon against the clipping plane, clipping both the fill
    and the stroke points, and wrap the result in a new object that shares
    this object's fill and stroke state.
  */
   public Graphics3DObject split( ClippingPlane clippingPlane) {

      // makeFill returns null when the shape has no fill points; if makePolygon yields null, split
      // returns null.
      Shape3D newShape = Shape3D.makePolygon(makeFill(clippingPlane),
            makeStroke(clippingPlane));

      Graphics3DObject newObject = null;
      if (newShape != null) {
         // The new piece keeps this object's info, index, state and background flag.
         Shape3DObject newPolygon = create3DShape( newShape, info, index, state, isInBack());
         newPolygon.fillState = fillState;
         newPolygon.strokeState = strokeState;
         newObject = newPolygon;
      }

      return newObject;
   }

   // clip the fill poly against the clipping plane (all of the polys must be
   // counterclockwise if they are right hand polygons ...)
   private PointArray makeFill(ClippingPlane clippingPlane) {
      List v = new LinkedList();
      PointArray fillPoints = shape.getFillPoints();
      if (fillPoints == null) {

         return null;
      }
      fillPoints = new PointArray(fillPoints.getData());

      // Sutherland-Hodgman starts with the last vertex as the previous point, so the closing edge
      // from last to first is clipped first.
      float[] p1 = getLastPoint(fillPoints);

      if (p1 == null) {
         // An empty input gives an empty three-column point array rather than null.
         return new PointArray(3, 0);
      }

      boolean clipped = false;

      // Sutherland-Hodgman algorithm
      boolean p1Inside = clippingPlane.inside(p1);
      for (int i = 0; i < fillPoints.length(); i++) {
         float[] p2 = fillPoints.getRow(i);
         // Fill clipping ignores break points, and p1 keeps the last real vertex, so the edge
         // spans the break.
         if (isBreak( p2)) {
            continue;
         }

         boolean p2Inside = clippingPlane.inside(p2);
         // In-in keeps p2, out-in adds the intersection then p2, in-out adds only the
         // intersection, and out-out adds nothing.
         if (p1Inside && p2Inside) {
            v.add(p2);
         } else if (!p1Inside && p2Inside) {
            float[] inter = clippingPlane.intersect(p2, p1);
            // clipped is set only when an intersection is the first output point; the closing step
            // below then appends that first point again.
            if (v.isEmpty()) {
               clipped = true;
            }
            v.add(inter);
            v.add(p2);
         } else if (p1Inside && !p2Inside) {
            float[] inter = clippingPlane.intersect(p1, p2);
            if (v.isEmpty()) {
               clipped = true;
            }
            v.add(inter);
         }
         p1 = p2;
         p1Inside = p2Inside;
      }

      if (clipped) {
         // add back the first point to close the polygon
         v.add( getFirstValidPoint( v) );
      }

      return listToPointArray(v);
   }

   // clip the stroke poly against the clipping plane ...
   private PointArray makeStroke(ClippingPlane clippingPlane) {
      List v = new LinkedList();
      PointArray strokePoints = shape.getStrokePoints();
      strokePoints = new PointArray(strokePoints.getData());

      // Unlike the fill, stroke runs are cut into pieces with break points where they leave the
      // region, so outside stretches become gaps instead of joining edges.
      float[] p1 = getLastPoint(strokePoints);
      if (p1 == null) {
         return new PointArray(3, 0);
      }

      boolean p1Inside = clippingPlane.inside(p1);
      boolean clipped = false;
      boolean lastPointWasClip = false;

      for (int i = 0; i < strokePoints.length(); i++) {
         float[] p2 = strokePoints.getRow(i);
         if (isBreak( p2)) {
            // An input break is copied as one break, and the flag makes the next entering edge
            // start at p2 without adding an intersection.
            addBreakPoint( v);
            lastPointWasClip = true;
            continue;
         }

         boolean p2Inside = clippingPlane.inside(p2);
         if (p1Inside && p2Inside) {
            v.add(p2);
            lastPointWasClip = false;
         } else if (!p1Inside && p2Inside) {  // entering clip region
            float[] inter = clippingPlane.intersect(p2, p1);
            // addBreakPoint adds nothing when v is empty or already ends in a break, so runs never
            // start with a break or hold two in a row.
            addBreakPoint( v);
            if( !lastPointWasClip ) {
               v.add(inter);
            }
            v.add(p2);
            lastPointWasClip = false;
         } else if (p1Inside && !p2Inside) {  // exiting clip region
            float[] inter = clippingPlane.intersect(p1, p2);
            // clipped is set only when the first edge produced, from the last vertex to the first,
            // leaves the region.
            if (v.isEmpty()) {
               clipped = true;
            }
            v.add(inter);
            addBreakPoint( v);
         }
         p1 = p2;
         p1Inside = p2Inside;
      }

      if (clipped) {
         // need to close the gap in the polygon left by clipping,
         // so add back the first point
         v.add( getFirstValidPoint( v) );
      }

      return listToPointArray(v);
   }

   // break points contain Java's concept of infinity in each dimension
   private static final float break_point[] = { Float.POSITIVE_INFINITY,
         Float.POSITIVE_INFINITY, Float.POSITIVE_INFINITY };

   private void addBreakPoint( List v) {
      int nPoints = v.size();
      if( nPoints > 0 && v.get( nPoints-1) != break_point ) {
         v.add( break_point);
      }
   }

   private float[] getFirstValidPoint( List v) {
      Iterator iter = v.iterator();
      while( iter.hasNext() ) {
         float[] point = (float[]) iter.next();
         if( point != break_point ) {
            return point;
         }
      }
      return null;
   }

   private boolean isBreak( float[] point) {
      for(float fp: point) {
         if( Float.isInfinite(fp)) {
            return true;
         }
      }
      return false;
   }

   private float[] getLastPoint( PointArray pointArray) {
      // Returns null for an empty array, which both clipping methods turn into an empty result.
      int lastPt = pointArray.length() - 1;
      if (lastPt < 0) {
         return null;
      }

      return pointArray.getRow(lastPt);
   }

   private PointArray listToPointArray(List v) {
      // Three columns per point and one row per list entry, with break sentinels kept as rows.
      PointArray pointArray = new PointArray(3, v.size());
      for (int j = 0; j < v.size(); j++) {
         pointArray.setRow(j, (float[]) v.get(j));
      }

      return pointArray;
   }

}
