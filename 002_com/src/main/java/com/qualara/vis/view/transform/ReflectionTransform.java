/*
 * Mirrors one coordinate of unit-range points, replacing v with 1 - v in place, so 0.2 becomes
 * 0.8. Because the mapping is its own inverse, inverseTransform just reuses transformArray.
 */
package com.qualara.vis.view.transform;

import com.qualara.vis.util.PointArray;

import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.NoninvertibleTransformException;

public class ReflectionTransform extends Transform {
	final private int dim;
	final private AffineTransform affine;
	public ReflectionTransform(int dim) {
		this.dim = dim;
		if (dim == 0)
			affine = new AffineTransform(-1f, 0f, 0f, 1f, 1, 0);
		else if (dim == 1)
			affine = new AffineTransform(1f, 0f, 0f, -1f, 0, 1);
		else
			affine = null;
	}

	public PointArray transformArray(PointArray points, boolean closed, boolean clip) {
		for (int i = 0; i < points.length(); i++) {
			points.set(this.dim, i, 1 - points.get(dim, i));
		}
		return points;
	}

	public PointArray inverseTransform(PointArray points)
			throws NoninvertibleTransformException {
		return transformArray(points, false, false);
	}

	protected Shape transformShape(Shape shape, PointArray source) {
		// Only dimensions 0 and 1 have an equivalent AffineTransform; for any other dimension the
		// shape result is null.
		return affine != null
				? affine.createTransformedShape(shape)
				: null;
	}
}
