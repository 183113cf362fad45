package com.qualara.vis.graphLayout;

import com.qualara.vis.util.ShapeIntersection;

import java.awt.Shape;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * This is really just a tree for shape bounds
 *
 */
public abstract class RectangleTree {
	/**
	 * Depth alternates the split axis: odd depths split on x, even ones on y, and depth 0 holds
	 * shapes in a list.
	 */
	public static RectangleTree make( Rectangle2D b, int maxChildDepth) {
		if( maxChildDepth==0) return new TerminalTreeNode();
		else if( maxChildDepth%2==1) return new HorizontalSplitTreeNode(b, maxChildDepth);
		else return new VerticalSplitTreeNode(b,maxChildDepth);
	}
	public static int getGoodDepth(int numRects) {
		// depth is approximately log base 4 of the number of rectangles
		return (int)(Math.log( 1+numRects)/Math.log(4));
	}

	/**
	 * Scores an overlap from 0 to 1 as the bounding box overlap area over the smaller box area;
	 * lines always score 1.
	 */
	public static double getIntersectionNastiness(Shape shape1, Shape shape2){
		if( shape1 instanceof Line2D || shape2 instanceof Line2D)
			return 1.0;
		
		// if one shape is inside the other, return 1 (there is a strong overlap)
		// the nastiness is f(rectangle overlap / min(area1,area2))
		
		// first, get the overlap of the two bounding boxes
		Rectangle2D a = shape1.getBounds2D();
		Rectangle2D b = shape2.getBounds2D();
		Rectangle2D r = a.createIntersection(b);
		
		double v = r.getWidth()*r.getHeight();
		// now divide by the minimum bounds area
		v /= Math.min(a.getWidth()*a.getHeight(), b.getWidth()*b.getHeight());
		
		// Written so NaN from a zero area box also becomes 1.
		if( !(v< 1.0) )
			v=1.0;
		return v;

	}

	// ===============================================
	// Public
	// ===============================================

	/**
	 * Adds a shape to the branch of the tree that contains its bounds.  Use getClosest() or
	 * calculateTotalIntersection() to test intersections
	 */
	public abstract void add( Shape shape);
	public abstract Shape getClosest(Point2D p);
	public abstract double calculateTotalIntersection(Shape target);
	public abstract void removeShape(Shape shape);
	
	protected abstract RectangleTree getContainingChild(Rectangle2D r, boolean create);

	public double getDistance(Shape t, Point2D p) {
		if( t==null)
			return Double.POSITIVE_INFINITY;
		
		Rectangle2D bounds = t.getBounds2D();
		return p.distance(bounds.getCenterX(), bounds.getCenterY());
	}
	
	public abstract Rectangle2D getBounds();

	
	// ===============================================
	// Inner classes that make up the tree
	// ===============================================
	static abstract class SplitTreeNode extends RectangleTree {
		RectangleTree minSplit;
		RectangleTree unSplittable;
		RectangleTree maxSplit;
		final Rectangle2D bounds;
		final int maxChildDepth;

		// cached for speed
		double centerX;
		double centerY;

		SplitTreeNode(Rectangle2D bounds, int maxChildDepth) {
			this.bounds = bounds;
			this.maxChildDepth = maxChildDepth;

			this.centerX = bounds.getCenterX();
			this.centerY = bounds.getCenterY();
		}
		
		public void add( Shape shape) {
			getContainingChild( shape.getBounds2D(), true).add(shape);
		}

		public Rectangle2D getBounds() {
			return bounds;
		}
		public double calculateTotalIntersection( Shape target) {
			double result = 0;
			// a target in the unsplittable region may intersect shapes on either side;
			// a target on one side may only intersect that side and the unsplittable region
			RectangleTree containingTarget = getContainingChild(target.getBounds2D(), true);
			result += containingTarget.calculateTotalIntersection( target);
			if( containingTarget==unSplittable) {
				// keep checking below
				if( minSplit!=null) result+=minSplit.calculateTotalIntersection( target);
				if( maxSplit!=null) result+=maxSplit.calculateTotalIntersection( target);
			} else if( unSplittable!=null) 
				result+=unSplittable.calculateTotalIntersection(target);
			
			return result;
		}
		// --------------------------------------------
		// public methods
		// --------------------------------------------
		public void removeShape( Shape shape) {
			RectangleTree containingChild = getContainingChild( shape.getBounds2D(), false);

			if(  containingChild!=null) {
				containingChild.removeShape(shape);
			}
		}
		public Shape getClosest(Point2D p) {
			// we first search the region for the point.  Take the closest value, and check every tree region that
			// has space bounded by that distance (to ensure no chances of closer values)
			
			// find the tree region that contains the point
			RectangleTree sub = getContainingChild( new  Rectangle2D.Double(p.getX(), p.getY(), 0,0), false);

			if( sub==null) {
				RectangleTree other = minSplit==null ? maxSplit : minSplit;
				
				// nothing in this region, search the other regions
					return searchOtherBranches( other, p, null, Double.POSITIVE_INFINITY);
			} else {
				Shape closestShape = sub.getClosest(p);
				double closestDistance = getDistance(closestShape, p);

				// now get the region bounded by other rectangular regions and compare distance
				Rectangle2D testRect = new Rectangle2D.Double( p.getX()-closestDistance, p.getY()-closestDistance, 2*closestDistance, 2*closestDistance);
				// If the circle of the current best distance stays in the same child, the other
				// half cannot hold a closer shape, but shapes crossing the center line still can.
				RectangleTree test = getContainingChild(testRect,false);
				if( test!=sub) {
					RectangleTree other = sub==minSplit ? maxSplit : minSplit;
					closestShape = searchOtherBranches(other, p, closestShape, closestDistance);
				} else {
					closestShape = searchOtherBranches(null, p, closestShape, closestDistance);
				}
				return closestShape;
			}
		}
		private Shape searchOtherBranches(RectangleTree other, Point2D p, Shape closestShape, double closestDistance) {
			if( other!=null) {
				Shape s = other.getClosest(p);
				double d = getDistance(s, p);
				if( d<closestDistance) {
					closestDistance = d;
					closestShape = s;
				}
			}
			if( unSplittable!=null) {
				Shape s = unSplittable.getClosest(p);
				double d = getDistance(s, p);
				if( d<closestDistance) {
					closestDistance = d;
					closestShape = s;
				}
			}
			return closestShape;
		}
	}

	static class VerticalSplitTreeNode extends SplitTreeNode  {

		private VerticalSplitTreeNode(Rectangle2D bounds,int maxChildDepth) {
			super(bounds,maxChildDepth);
		}

		protected RectangleTree getContainingChild(Rectangle2D r, boolean create) {
			// Shapes touching the center line from below count as the min side; only those
			// crossing it go to unSplittable, which covers the full bounds.
			if (r.getMaxY() <= centerY) {
				if (minSplit == null) {
					Rectangle2D b = new Rectangle2D.Double(bounds.getMinX(), bounds.getMinY(),
							bounds.getWidth(), bounds.getHeight() / 2);
					minSplit = RectangleTree.make(b, maxChildDepth - 1);
				}
				return minSplit;
			} else if (r.getMinY() > centerY) {
				if (maxSplit == null) {
					Rectangle2D b = new Rectangle2D.Double(bounds.getMinX(), centerY,
							bounds.getWidth(), bounds.getHeight() / 2);
					maxSplit = RectangleTree.make(b, maxChildDepth - 1);
				}
				return maxSplit;
			} else {
				if (unSplittable == null) {
					Rectangle2D b = new Rectangle2D.Double(bounds.getMinX(), bounds.getMinY(), 
							bounds.getWidth(), bounds.getHeight());
					unSplittable = RectangleTree.make(b, maxChildDepth - 1);
				}
				return unSplittable;
			}
		}
	}

	static class HorizontalSplitTreeNode extends SplitTreeNode  {
		private HorizontalSplitTreeNode(Rectangle2D bounds,int maxChildDepth) {
			super(bounds,maxChildDepth);
		}

		protected RectangleTree getContainingChild(Rectangle2D r, boolean create) {
			if (r.getMaxX() <= centerX) {
				// Unlike the vertical split, lookups with create false return null for a missing
				// child.
				if (minSplit == null && create) {
					Rectangle2D b = new Rectangle2D.Double(bounds.getMinX(), bounds.getMinY(),
							bounds.getWidth() / 2, bounds.getHeight());
					minSplit = RectangleTree.make(b, maxChildDepth - 1);
				}
				return minSplit;
			} else if (r.getMinX() > centerX) {
				if (maxSplit == null && create) {
					Rectangle2D b = new Rectangle2D.Double(centerX, bounds.getMinY(),
							bounds.getWidth() / 2, bounds.getHeight());
					maxSplit = RectangleTree.make(b, maxChildDepth - 1);
				}
				return maxSplit;
			} else {
				if (unSplittable == null && create) {
					Rectangle2D b = new Rectangle2D.Double(bounds.getMinX(), bounds.getMinY(), 
							bounds.getWidth(), bounds.getHeight());
					unSplittable = RectangleTree.make(b, maxChildDepth - 1);
				}
				return unSplittable;
			}
		}
	}

	static class TerminalTreeNode extends RectangleTree {
		final List contents = new LinkedList();
		
		public void add( Shape shape) { contents.add(shape);}
		public Rectangle2D getBounds() {
			return null;
		}
		public Shape getClosest(Point2D p) {
			double bestD = Double.POSITIVE_INFINITY;
			Shape best = null;
			for (Iterator iter = contents.iterator(); iter.hasNext();) {
				Shape s = (Shape)iter.next();
				double d = getDistance(s,p);
				if( d<bestD) {
					bestD = d;
					best = s;
				}
			}
			return best;
		}
		public double calculateTotalIntersection(Shape target) {
			double result = 0.0;
			for( Iterator iter = contents.iterator(); iter.hasNext();) {
				Shape s = (Shape)iter.next();
				if( ShapeIntersection.intersect(s, target)) {
					double v = getIntersectionNastiness(s, target);
					result+=v;
				}
			}
			return result;
		}
		/**
		 * Callers must not descend below depth 0; terminal nodes only hold shapes.
		 */
		protected RectangleTree getContainingChild(Rectangle2D r, boolean create) {
			throw new IllegalStateException("TerminalTreeNodes do not have children");
				}
		public void removeShape(Shape shape) {
			contents.remove(shape);
		}
	}
}
