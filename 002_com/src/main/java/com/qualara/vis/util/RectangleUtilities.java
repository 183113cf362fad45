package com.qualara.vis.util;

import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Dimension2D;
import java.awt.geom.Line2D;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class RectangleUtilities {
    /**
     * Shared scratch buffer for path iteration; every use holds its monitor, so concurrent callers
     * serialize rather than overwrite each other's coordinates.
     */
    private static final float[] coords = new float[6];

    
    /** Returns a rectangle which is the argument rectangle,
     * expanded on each side by the given amounts.          */
    public final static Rectangle2D expand(Rectangle2D r, double borderX, double borderY) {
    	// A null rectangle passes through as null; negative borders shrink, e.g. expand(0,0,10,10
    	// by -0.2) gives (0.2,0.2,9.6,9.6).
    	if (r == null) return null;
    	return new Rectangle2D.Double(
                r.getMinX() - borderX , r.getMinY() - borderY,
                r.getWidth() + 2*borderX, r.getHeight() + 2*borderY);
    }
    
    /**
     * Get the largest font size which will fit in the rectangle (the smaller of width and height)
     */
    public final static float get100PercentSize(Rectangle2D r) {
        // Throws on a null rectangle, unlike expand.
        return (float)Math.min(r.getWidth(), r.getHeight());
    }
    
    /**
     *  Convert a canonical rectangle back into one scaled by the larger dimension of the given size.
     */
    public static Rectangle2D fromCanonical(Rectangle2D base, Dimension2D scale) {
        // Scale uses the larger side so the aspect ratio is kept; e.g. size 800x600 multiplies by
        // 800.
        double maxDimension = Math.max(scale.getWidth(), scale.getHeight());
        return new Rectangle2D.Double(
                base.getX() * maxDimension,
                (1 - base.getY() - base.getHeight()) * maxDimension,
                base.getWidth() * maxDimension,
                base.getHeight() * maxDimension);
    }
    
    /**
     * Convert the given Rectangle to a canonical rectangle.
     *
     * All dimensions are divided by the larger of the scale's width and height,
     * and the y position is flipped.
     */
    public final static Rectangle2D toCanonical(Rectangle2D base, Dimension2D scale) {
        // Dividing by the larger side maps the longer axis onto 0..1; the y flip measures from the
        // bottom edge, so y=0,h=100 at scale 800 gives y of 0.875.
        double maxDimension = Math.max(scale.getWidth(), scale.getHeight());
        return new Rectangle2D.Double(
                base.getX() / maxDimension,
                1 - (base.getY() + base.getHeight()) / maxDimension,
                base.getWidth() / maxDimension,
                base.getHeight() / maxDimension);
    }
    
    /** Make a rectangle from the center.  The top left
     * is thus at the center x - width/2  and the center y - height/2 */
    public final static Rectangle2D makeCenteredRect(double x, double y, double w, double h) {
        return new Rectangle2D.Double(x - w/2, y - h/2, w, h);
    }

    /** Return a rectangle centered on the
     * centroid of {@code s}.  The rectangle is axis aligned, but
     * we try to keep its area within {@code s}
     * @param s a shape around which to fit the rectangle.
     * @param angle the rotation, in radians, of the orientation to fit in.
     * @return a Rectangle2D fitting in the space of {@code s}
     */
    public static Rectangle2D getCenteredRectangleIn(Shape s, double angle) {
    	// Near-horizontal angles try the bounds, then the bounds shrunk by 0.2, before the slower
    	// centroid fit below.
    	if (Math.abs(Math.sin(angle)) < 0.01) {
    		Rectangle2D guess = s.getBounds2D();
	    	if (s.contains(guess)) return guess;
	    	guess = expand(guess, -0.2);
	    	if (s.contains(guess)) return guess;
    	} else if (Math.abs(Math.cos(angle)) < 0.01) {
    		Rectangle2D c = s.getBounds2D();
    		Shape rotated = AffineTransform.getRotateInstance(-angle, c.getCenterX(), c.getCenterY())
    				.createTransformedShape(s);
    		Rectangle2D guess = rotated.getBounds2D();
	    	if (s.contains(spin90(guess))) return guess;
	    	guess = expand(guess, -0.2);
	    	if (s.contains(spin90(guess))) return guess;
    	}

    	// The centroid is taken before rotation, so the rotation pivots on it and it stays fixed
    	// in the rotated outline.
    	List<Point2D> points = getPoints(s);
    	Point2D c = getCentroid(points);
    	if (Math.abs(angle) > 0.01) {
	    	AffineTransform trans = AffineTransform.getRotateInstance(-angle, c.getX(), c.getY());
	    	s = trans.createTransformedShape(s);
	    	points = getPoints(s);
    	}

        double minSize = Double.POSITIVE_INFINITY;
        Iterator<Point2D> iterator = points.iterator();
        // getPoints always returns at least one point and repeats the first at the end, so next()
        // cannot fail and the last segment closes the outline.
        Point2D q = iterator.next();
        while ( iterator.hasNext() ) {
            Point2D p = iterator.next();
            Line2D line = new Line2D.Double(p, q);
            minSize = Math.min(minSize, line.ptSegDistSq(c));
            q = p;
        }
        // Half the squared distance gives the half-side of a square whose corners touch the
        // nearest edge's circle; the result is never below 0.5.
        minSize = Math.max(0.5, Math.sqrt(minSize / 2));
        return new Rectangle2D.Double(c.getX() - minSize, c.getY() - minSize, minSize * 2, minSize * 2);
    }

    /**
     * Swaps width and height about the same center, turning the box through 90 degrees.
     */
    public static Rectangle2D spin90(Rectangle2D r) {
        double cx = r.getCenterX();
        double cy = r.getCenterY();
    	return new Rectangle2D.Double(
                cx - r.getHeight()/2, cy - r.getWidth()/2,
                r.getHeight(), r.getWidth());
    }

    /**
     * Method to determine the maximal rectangle completely inside a shape.
     * @param shape the shape to fit the rectangle into
     * @return a rectangle inside the shape
     */
    public static Rectangle2D getMaximalRectangleInside(Shape shape) {
    	// fast path for rectangles
    	if (shape instanceof Rectangle2D) { return (Rectangle2D)shape; }
    	
    	// If the bounds shrunk by 0.1 lie inside, the whole bounds are returned as the answer.
    	Rectangle2D guess = shape.getBounds2D();
    	if (shape.contains(expand(guess, -0.1))) return guess;
    	
        List<Point2D> points = getPoints(shape);
        Point2D c = getCentroid(points);

        double minSize = Double.POSITIVE_INFINITY;
        double maxSize = 0;
        Iterator<Point2D> iterator = points.iterator();
        Point2D q = iterator.next();
        double cx = c.getX();
        double cy = c.getY();
        while ( iterator.hasNext() ) {
            Point2D p = iterator.next();
            double distance = Line2D.ptSegDistSq(
                        p.getX(), p.getY(),
						q.getX(), q.getY(),
						cx, cy);
            minSize = Math.min(minSize, distance);
            // This takes the current step's values only, not a running maximum; maxSize is not
            // read afterwards to pick the result.
            maxSize = Math.max(c.distanceSq(p), distance);
            q = p;
        }
        // Side of the largest square centred on the centroid that touches the nearest edge only at
        // its corners; binary growth below aims toward it.
        double maxSquareSize = Math.sqrt(minSize);
        minSize = Math.sqrt(minSize / 2);

        maxSize = Math.sqrt(maxSize);
        
        // Shapes whose nearest edge is closer than about 2.8 units get a fixed 2x2 square at the
        // centroid.
        if(minSize < 2){
            return new Rectangle2D.Double(cx - 1, cy - 1, 2, 2);
        }
        
        Rectangle2D fits = new Rectangle2D.Double(c.getX() - minSize, c.getY() - minSize, minSize * 2, minSize * 2);

        // so now we have a centered square fitting inside the polygon.  TRY TO EXPAND IT
        Rectangle2D trial = new Rectangle2D.Double();
        // The step halves each pass and stops at 1, so growth is only approximate to within one
        // unit.
        double d = (maxSquareSize - minSize) / 2;
        while (d > 1.0) {
            // Width is used for both sides, keeping the trial square.
            trial.setRect(fits.getX() - d, fits.getY() - d, fits.getWidth()+2*d, fits.getWidth()+2*d);
            if (shape.contains(trial)) {
            	fits.setRect(trial);
                minSize += d;
            }
            d = d / 2;
        }
        Rectangle2D sqMax = new Rectangle2D.Double();
        sqMax.setRect(fits);
        adjustToFit(sqMax, trial, shape);
        
        // Also grow from a smaller centered square and keep whichever result is larger
        double innerMin = fits.getWidth() / 2;
    	fits.setRect(c.getX() - innerMin/2, c.getY() - innerMin/2, innerMin, innerMin);
    	adjustToFit(fits, trial, shape);
    	if (fits.getWidth() * fits.getHeight() > sqMax.getWidth() * sqMax.getHeight()) return fits;
    	return sqMax;
    }

    /**
     * Mutates fits in place; trial is a reusable scratch rectangle. Steps start at 8 and halve
     * only after a pass where no side grew, so it ends after a pass at step 1 fails.
     */
    private static void adjustToFit(Rectangle2D fits, Rectangle2D trial, Shape shape) {
        // Grow the rectangle one side at a time, halving the step when nothing fits.
        int d = 8;
        boolean changed = true;
        while (d > 0) {
        	changed=false;
        
        	// grow left
	        trial.setRect(fits.getX() - d, fits.getY(), fits.getWidth() + d, fits.getHeight());
	        if (shape.contains(trial)) {
	            fits.setRect(trial);
	            changed = true;
	        } 

        	// grow right
	        trial.setRect(fits.getX(), fits.getY(), fits.getWidth() + d, fits.getHeight());
	        if (shape.contains(trial)) {
	            fits.setRect(trial);
	            changed = true;
	        } 

        	// grow towards smaller y
	        trial.setRect(fits.getX(), fits.getY() - d, fits.getWidth(), fits.getHeight() + d);
	        if (shape.contains(trial)) {
	            fits.setRect(trial);
	            changed = true;
	        } 

        	// grow towards larger y
	        trial.setRect(fits.getX(), fits.getY(), fits.getWidth(), fits.getHeight() + d);
	        if (shape.contains(trial)) {
	            fits.setRect(trial);
	            changed = true;
	        } 
	        
	        if (!changed) d = d / 2;
        }    	
    }

    public final static Rectangle2D expand(Rectangle2D r, double border) {
        return expand(r, border, border);
    }

    /**
     * Return the centroid of a region.
     * @param points the closed outline of the region
     * @return the centroid of the region.
     */
    static Point2D getCentroid(List<Point2D> points) {

        // Shoelace sums: A is twice the signed area; each term also weights the edge midpoints for
        // the centroid.
        double A = 0;   // accumulates the area of the polygon formed by the feature points
        double cx = 0; // accumulates the centroid x position
        double cy = 0; // accumulates the centroid y position

        Iterator<Point2D> iterator = points.iterator();
        // Requires a non-empty list that ends with a copy of its first point; getPoints provides
        // that.
        Point2D p = iterator.next();
    	double x0 = p.getX();
    	double y0 = p.getY();
    	
        while (iterator.hasNext())
        {
            p = iterator.next();
    		double x1 = p.getX();
    		double y1 = p.getY();
    		
            double v = (x0 * y1) - (x1 * y0);
            A += v;
            cx += ((x0 + x1) * v);
            cy += ((y0 + y1) * v);

            x0 = x1;
            y0 = y1;
        }

        // Degenerate outlines have (almost) no area; use the center of the bounding range instead.
        if (Math.abs(A) < 1) {
        	return getInterRangeCenter(points);
        } else {
            A /= 2;
            // The signs of A and the sums cancel, so either winding order yields the same
            // centroid.
            cx /= 6 * A;
            cy /= 6 * A;
            return new Point2D.Double(cx, cy);
        }
    }

    private static Point2D getInterRangeCenter(List<Point2D> points) {
        double minx = Double.POSITIVE_INFINITY;
        double miny = Double.POSITIVE_INFINITY;
        double maxx = Double.NEGATIVE_INFINITY;
        double maxy = Double.NEGATIVE_INFINITY;
        for (Iterator<Point2D> iterator = points.iterator(); iterator.hasNext();) {
            Point2D p = iterator.next();
            minx = Math.min(minx, p.getX());
            miny = Math.min(miny, p.getY());
            maxx = Math.max(maxx, p.getX());
            maxy = Math.max(maxy, p.getY());
        }
    	
        return new Point2D.Double((minx + maxx)/2, (miny + maxy)/2);
    }

	public static Point2D getCentroid(Shape s)
    {
    	return getCentroid(RectangleUtilities.getPoints(s));
    }
    
	static List<Point2D> getPoints(Shape s) {
        LinkedList<Point2D> points = new LinkedList<Point2D>();
        // Flattening at 1.0 turns curves into line segments no more than one unit from the true
        // curve.
        PathIterator it = s.getPathIterator(null, 1.0);
        float firstx = Float.NaN;
        float firsty = Float.NaN;
        synchronized(coords) {
	        while (!it.isDone()) {
	            int type = it.currentSegment(coords);
	            if (type == PathIterator.SEG_MOVETO) {
	            	firstx = coords[0];
	            	firsty = coords[1];
	                points.add(new Point2D.Float(firstx, firsty));
	            } else if (type == PathIterator.SEG_LINETO) {
	                points.add(new Point2D.Float(coords[0], coords[1]));
	            } else if (type == PathIterator.SEG_CLOSE) {
	    	        Point2D last = points.getLast();
	    	        // The closing point is added unless the last point already equals the
	    	        // subpath start.
	    	        if (last.getX() != firstx || last.getY() != firsty) {
	    	            points.add(new Point2D.Float(firstx, firsty));
	    	        }	            	
	            }
	            it.next();
	        }	        
        }
        // Empty paths get the bounds center as a single point, so callers can still take next()
        // safely.
        if (points.size() == 0) {
        	Rectangle2D bounds = s.getBounds2D();
            points.add(new Point2D.Double(bounds.getCenterX(), bounds.getCenterY()));
        }
        if (!points.getLast().equals(points.getFirst())) points.add(points.getFirst());
        return points;
    }
    
	/**
	 * Return the intersection area of two rectangles
	 * 
	 * @return the intersection area of two rectangles
	 */
	public static double getIntersectionArea(Rectangle2D a, Rectangle2D b) 
	{
        double left = Math.max(a.getMinX(), b.getMinX());
        double right = Math.min(a.getMaxX(), b.getMaxX());
        // Touching or disjoint rectangles give zero rather than a negative area.
        if (right - left <= 0) return 0.0;
        double top = Math.max(a.getMinY(), b.getMinY());
        double bottom = Math.min(a.getMaxY(), b.getMaxY());
        if (bottom - top <= 0) return 0.0;
        return (right - left) * (bottom - top);
    }

	/** Return a rectangle of the same size as the argument rectangle,
	 * with its corner moved to the given position.          */
    public static Rectangle2D move(Rectangle2D rect, double x, double y){
        // Null passes through; translate instead throws on null.
        if( rect == null ) return null;
    	return new Rectangle2D.Double(x, y, rect.getWidth(), rect.getHeight());    	
    }
    
    public static Rectangle2D translate(Rectangle2D rect, double dx, double dy){
    	return move(rect, rect.getX() + dx, rect.getY() + dy);
    }

    // Point along the given angle from the center, at the largest projected corner distance
    public static Point2D getPointOnLineFromCenter(Rectangle2D r, double angle) {
        double cx = r.getCenterX();
        double cy = r.getCenterY();
	    double r1 = Math.cos(angle)*(r.getMinX()-cx)+Math.sin(angle)*(r.getMinY()-cy);// top-left     
	    double r2 = Math.cos(angle)*(r.getMinX()-cx)+Math.sin(angle)*(r.getMaxY()-cy);// bottom-left  
	    double r3 = Math.cos(angle)*(r.getMaxX()-cx)+Math.sin(angle)*(r.getMinY()-cy);// top-right    
	    double r4 = Math.cos(angle)*(r.getMaxX()-cx)+Math.sin(angle)*(r.getMaxY()-cy);// bottom-right 
	    // Largest projection of a corner onto the direction; the point lies on the ray at that
	    // distance, on or beyond the rectangle boundary.
	    double radius = Math.max(Math.max(r1,r2),Math.max(r3,r4));                    
        return new Point2D.Double(cx + radius * Math.cos(angle), cy + radius * Math.sin(angle));
    }
    
    /** Place a rotated rectangle outside the target shape.<br>
     *  This can be used to place a text label perpendicular to a bar chart bar
     *  so that its baseline is always along the major axis without overlapping the bar itself. 
     *  
     * @param rectangle  Rectangle2D the text rectangle, assumed to be unrotated in its own coordinate system
     * @param textAngle double the rotation angle for the text rectangle
     * @param relativeAngle double the rotation angle relative to the text. We will order
     *  the text to be as near as possible to this angle, so long as it doesn't overlap the shape.
     * @param shape Shape the thing you need to keep the text from overlapping.
     * @return a Point2D for the position of the rectangle's center.
     */
    public static Point2D placeRotatedRectangleOutsideShape(Rectangle2D rectangle, double textAngle, double relativeAngle, Shape shape) {
      // We can save some trouble by ALWAYS rotating the shape so that the text baseline is horizontal
      if (textAngle != 0) {
        // Turning the shape instead of the text lets the search use an axis-aligned rectangle.
        AffineTransform ccw = AffineTransform.getRotateInstance(-textAngle);
        shape = ccw.createTransformedShape(shape); // never modify the caller's shape
        relativeAngle = relativeAngle - textAngle;
      }
      double width = rectangle.getWidth();
      double height = rectangle.getHeight();
      // get a unit vector in the desired direction
      double dx = Math.cos(relativeAngle);
      double dy = Math.sin(relativeAngle);
      // Distance of the center, approximately, for the text to go.
      // tbd clean up the case where dx ~ 0
      Rectangle2D shapeRect = shape.getBounds2D();
      double ox = shapeRect.getCenterX()-width/2;
      double oy = shapeRect.getCenterY()-height/2;
      double max =  Double.POSITIVE_INFINITY, min = Double.POSITIVE_INFINITY;
      // Components under 1e-3 are skipped so the divisions cannot blow up; if both are skipped min
      // and max stay infinite.
      if (Math.abs(dx) > 1e-3) {
          min = width/2 / Math.abs(dx);
          max = (width + shapeRect.getWidth()) / 2 / Math.abs(dx);
      }
      if (Math.abs(dy) > 1e-3) {
          min = Math.min(min, height/2 / Math.abs(dy));
          max = Math.min(max, (height + shapeRect.getHeight()) / 2 / Math.abs(dy));
      }
      // First test if a rectangle running at 'max' works.
      Rectangle2D trial = new Rectangle2D.Double(ox + (max-0.25) * dx, oy + (max-0.25) * dy, width, height);
      if (!shape.intersects(trial)) {
          // Bisection keeps min overlapping and max clear, stopping within 0.5 or after 20 steps.
          for (int i=0; i<20 && max - min > 0.5; i++) {
              double mid = (min + max) / 2;
              trial.setRect(ox + mid * dx, oy + mid * dy, width, height);
              if (shape.intersects(trial)) {
                  min = mid;
              } else {
                  max = mid;
              }
          }
      }
      // Uses max, the known-clear distance, and turns the corner into a center position.
      Point2D result = new Point2D.Double(ox + max * dx + width/2, oy + max * dy + height/2);
      // rotate the position back into the original coordinates
      if (textAngle != 0) {
        AffineTransform cw = AffineTransform.getRotateInstance(textAngle);
        // Rotation is about the origin, matching the rotation applied to the shape.
        cw.transform(result, result);
      }
      return result;
    }

  public static boolean approximatelyEqual(Rectangle2D a, Rectangle2D b, float diff) {
    // Two nulls count as equal; one null does not.
    if (a == null) return b == null;
    if (b == null) return false;
    if (Math.abs(a.getX()-b.getX()) > diff) return false;
    if (Math.abs(a.getY()-b.getY()) > diff) return false;
    if (Math.abs(a.getWidth()-b.getWidth()) > diff) return false;
    if (Math.abs(a.getHeight()-b.getHeight()) > diff) return false;
    return true;
  }

  /** If the given shape is a rectangle or easily represented as a rectangle,
   * return the rectangle. Otherwise return null
   */
  public static Rectangle2D toRectangle(Shape s) {
    if (s == null) return null;
    
    // Special-cased return for Rectangle2D
    if (s instanceof Rectangle2D) {
      return (Rectangle2D)s;
    }

    Rectangle2D result = s.getBounds2D();

    // Second pass - examine shape to see if it is identically its bounds
    PathIterator iter;
    synchronized (coords) {
      iter = s.getPathIterator(null);
      while (!iter.isDone()) {
        iter.currentSegment(coords);
        // Any path coordinate strictly inside either bounds range means the shape is not its
        // bounding box.
        if (coords[0] > result.getMinX() && coords[0] < result.getMaxX()) return null;
        if (coords[1] > result.getMinY() && coords[1] < result.getMaxY()) return null;
        iter.next();
      }
    }
    return result;
  }


}
