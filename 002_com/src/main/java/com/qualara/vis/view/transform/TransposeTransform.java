/*
 * Swaps two chosen coordinate axes of every point in place. The inverse is the same swap. Shapes
 * are transformed only when the constructor's axes sum to 3, as 1 and 2 do, using an affine matrix
 * that exchanges x and y; for other pairs transformShape returns null.
 */
package com.qualara.vis.view.transform;

import com.qualara.vis.util.PointArray;

import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.NoninvertibleTransformException;

public class TransposeTransform extends Transform {
    
    final private int axis1;
    final private int axis2;
	final private AffineTransform affine;

    public TransposeTransform(int axis1, int axis2) {
        this.axis1 = axis1-1; //NOTE: 0 based index.
        this.axis2 = axis2-1;
		// This test uses the 1-based arguments, not the stored fields, so axes 1 and 2 in either
		// order give a sum of 3.
		if (axis1+axis2 == 3) {
    		// The matrix has m00 = 0, m10 = 1, m01 = 1 and m11 = 0, which maps (x, y) to (y, x).
    		affine = new AffineTransform(0,1,1,0,0,0);
		} else {
			affine = null;
		}
    }
    
    public boolean isTransposeXy() {
    	return (axis1 == 0 && axis2 == 1) || (axis1 == 1 && axis2 == 0);
    }
    
    @Override
    public PointArray transformArray(PointArray points, boolean isBoundary, boolean closed) {
        // The loop writes into the array it was given and returns that same object, so the
        // caller's points are changed.
        for (int i = 0; i < points.length(); i++) {
            float x = points.get(axis1,i);
            float y = points.get(axis2,i);
            points.set(axis1,i, y);
            points.set(axis2,i, x);
        }
        return points;
    }

    /** @inheritDoc */
    @Override
    public PointArray inverseTransform(PointArray points) throws NoninvertibleTransformException {
        // Swapping the same two axes twice restores the original order, so the forward swap serves
        // as the inverse.
        return transformArray(points, false, false);
    }

    /** @inheritDoc */
	@Override
	protected Shape transformShape(Shape shape, PointArray points) {
		if (affine != null) {
			return affine.createTransformedShape(shape);
		} else {
			return null;
		}
	}




}
