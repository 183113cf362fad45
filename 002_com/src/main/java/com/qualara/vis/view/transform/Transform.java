package com.qualara.vis.view.transform;

import com.qualara.vis.util.PointArray;
import com.qualara.vis.util.ShapePointArray;

import java.awt.Shape;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Point2D;

/**
 * The base class of a transform from one PointArray to another (of the same length) 
 */
public abstract class Transform {

    /**
     * The method for transforming data coordinates.
     * @param points an array of data
     * @param isBoundary a flag to determine if it the transformation should deal with boundary coordinates.
     * @param closed a flag to determine if it the transformation should deal with a closed boundary.
     * @return the transformed points.
     */
	public PointArray transform(PointArray points, boolean isBoundary, boolean closed) {
        // When the input carries a shape, the shape is transformed along with the points; a null
        // shape means a plain PointArray is returned.
        if (points instanceof ShapePointArray) {
        	Shape s = transformShape(((ShapePointArray)points).getShape(), points);
            PointArray p = transformArray(points, isBoundary, closed);
            if(s==null) {
                return new PointArray(p.getData());
            }
            return new ShapePointArray(p.getData(),s);
        } else {
            return transformArray(points, isBoundary, closed);
        }
    }

	/**
	 * Subclasses may change the given array in place and return it, as TransposeTransform does, so
	 * callers should use the returned array.
	 */
	protected abstract PointArray transformArray(PointArray points, boolean isBoundary, boolean closed);
    
    /**
     * Transforms the shape.
     * If shapes are not supported (i.e. there isn't a 2d rectangular geometry) then null will be returned. 
     */
    protected Shape transformShape(Shape shape, PointArray points) {
        return null;
    }
        
    /**
     * Creates a composite transform of the <code>originalTransform</code> and this transform.
     *
     * @param originalTransform the transform to combine with this one.
     * @return the chained transform.
     */
    public Transform chain(Transform originalTransform) {
        // The original transform comes first and this one second, so this one is applied to the
        // output of the original.
        return new CompositeTransform(originalTransform, this);
    }

    /**
     * Returns the minimum number of input coordinates for this transform
     * @return the minimum.
     */
    public int getMinimumInputCoordinateCount(int targetDimensions) {
        // By default a transform needs as many input coordinates as it produces.
        return targetDimensions;
    }

    /**
     * Does the inverse transform.
     * @param points an array of screen points.
     * @return the inverse of this points.
     * @throws NoninvertibleTransformException if the inverse fails.
     */
    public PointArray inverseTransform(PointArray points) throws NoninvertibleTransformException {
        // By default no transform can be inverted; subclasses that can be inverted override this.
        throw new NoninvertibleTransformException("Could not invert the transform " + this);
    }

	public Point2D transformPoint(Point2D position) {
		PointArray p = PointArray.fromPoint(position);
		p = transformArray(p, false, false);
		return p.toPoint(0);
	}

	/**
	 * The second transform of a composite is searched first, so the MatrixTransform nearest the
	 * output wins. Returns null when there is none.
	 */
	public static MatrixTransform findMatrixTransform(Transform t) {
		if (t instanceof MatrixTransform) {
			return (MatrixTransform) t;
		} else if (t instanceof CompositeTransform) {
			MatrixTransform a = findMatrixTransform(((CompositeTransform)t).getSecondTransform());
			if (a != null) {
				return a;
			} else {
				return findMatrixTransform(((CompositeTransform)t).getFirstTransform());
			}
		} else {
			return null;
		}
	}

	public boolean canClip() {
		return true;
	}
}
