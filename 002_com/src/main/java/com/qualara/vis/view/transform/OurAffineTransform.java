/*
 * Wraps a java.awt AffineTransform as a Transform, mapping points in dimensions 0 and 1 in place
 * and passing shapes straight through the matrix. The matrix is held by reference, so translate
 * and scale alter it for every later call. Static helpers size a cell by the larger of its width
 * and height.
 */
package com.qualara.vis.view.transform;

import com.qualara.vis.util.PointArray;

import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

public class OurAffineTransform extends Transform {
	private final AffineTransform transform;
	public OurAffineTransform(AffineTransform transform) {
		this.transform = transform;
	}

	public OurAffineTransform() {
		transform = new AffineTransform();
	}

	/**
	 * The matrix (0,1,1,0) gives x' = y and y' = x, which swaps the two axes.
	 */
	public static OurAffineTransform makeTranspose() {
		return new OurAffineTransform(new AffineTransform(0f, 1f, 1f, 0f, 0f, 0f));
	}

	@Override
	protected Shape transformShape(Shape original, PointArray array) {
		return transform.createTransformedShape(original);
	}

	@Override
	public PointArray transformArray(PointArray array, boolean isBoundary, boolean isClosed) {
		Point2D.Double p = new Point2D.Double(0.5d, 0.5d);
		for(int i = 0; i < array.length(); i++) {
			// One point object is reused for every row, and dimensions beyond the first two are
			// left untouched.
			p.setLocation(array.get(0, i), array.get(1, i));
			transform.transform(p, p);
			array.set(0,i,(float)p.getX());
			array.set(1,i,(float)p.getY());
		}
		return array;
	}

	public void translate(float x, float y) {
		transform.translate(x, y);
	}

	public void scale(float scalex, float scaley) {
		transform.scale(scalex, scaley);
	}

	@Override
	public PointArray inverseTransform(PointArray array) throws NoninvertibleTransformException {
		for(int i = 0; i < array.length(); i++) {
			Point2D point = new Point2D.Double(array.get(0, i), array.get(1, i));
			transform.inverseTransform(point, point);
			array.set(0,i,(float)point.getX());
			array.set(1,i,(float)point.getY());
		}
		return array;
	}

	static AffineTransform makeAffineTransform(Rectangle2D cellBounds) {
		float scale = getScale(cellBounds);
		AffineTransform t = new AffineTransform();
		// Translate then scale, so y = 0 maps to scale and y = 1 maps to 0; for a 100 x 50 cell
		// the scale is 100 and (0.5, 1) maps to (50, 0).
		t.translate(0, scale);
		t.scale(scale, -scale);
		return t;
	}

	public static float inverseTransformScalar(Rectangle2D cellBounds, float scalar) {
		float scale = getScale(cellBounds);
		return scalar / scale;
	}

	private static float getScale(Rectangle2D cellBounds) {
		return (float)Math.max(cellBounds.getHeight(), cellBounds.getWidth());
	}

	public static float transformScalar(Rectangle2D cellBounds, float scalar) {
		float scale = getScale(cellBounds);
		return scalar * scale;
	}

	protected AffineTransform getAffineTransform() {
		return transform;
	}

	public static Transform getRotateInstance(double angle, double x, double y) {
		AffineTransform transform = AffineTransform.getTranslateInstance(x, y);
		transform.rotate(angle);
		// Shrinking by 1/sqrt(2) takes a length of sqrt(2), the unit square's diagonal, down to 1.
		transform.scale(1/Math.sqrt(2), 1/Math.sqrt(2));
		transform.translate(-x, -y);
		return new OurAffineTransform(transform);
	}
}
