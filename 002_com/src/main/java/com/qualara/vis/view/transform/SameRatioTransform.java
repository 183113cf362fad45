/*
 * Rescales unit-range points so that x and y show the same data units per cell length, by
 * shrinking the axis that has fewer units per length. Every forward and inverse call rebuilds the
 * affine transform from the Dimension2D's current size, so later changes to that object affect
 * later calls.
 */
package com.qualara.vis.view.transform;

import com.qualara.vis.util.PointArray;

import java.awt.geom.Dimension2D;
import java.awt.geom.NoninvertibleTransformException;

public class SameRatioTransform extends Transform {
	private final Dimension2D cellSize;
	private final double xScaleRange;
	private final double yScaleRange;
	private final boolean center;

	public SameRatioTransform(Dimension2D cellSize, double xScaleRange, double yScaleRange, boolean center) {
		this.cellSize = cellSize;
		this.xScaleRange = xScaleRange;
		this.yScaleRange = yScaleRange;
		this.center = center;
	}

	public PointArray transformArray(PointArray points, boolean closed, boolean shift) {
		return getTransform().transformArray(points, closed, shift);
	}

	public PointArray inverseTransform(PointArray points) throws NoninvertibleTransformException {
		return getTransform().inverseTransform(points);
	}

	/**
	 * @return a transform that shrinks one axis so both axes show the same units per length
	 */
	private OurAffineTransform getTransform() {
		final double width = cellSize.getWidth();
		final double height = cellSize.getHeight();

		final double xUnitsPerCanonicalUnit = xScaleRange / width;
		final double yUnitsPerCanonicalUnit = yScaleRange / height;

		final OurAffineTransform t = new OurAffineTransform();

		// If either range is NaN, or both ratios are equal, the identity transform is returned.
		if (!Double.isNaN(xScaleRange) && !Double.isNaN(yScaleRange)) {
			if (xUnitsPerCanonicalUnit != yUnitsPerCanonicalUnit) {
				// Example: width 200, height 100 and both ranges 10 give 0.05 x-units and 0.1
				// y-units per length. The else branch then shrinks x by 0.05 / 0.1 = 0.5.
				if (xUnitsPerCanonicalUnit > yUnitsPerCanonicalUnit) {
					float scaley = (float)(yUnitsPerCanonicalUnit / xUnitsPerCanonicalUnit);
					if (center) {
						// With center set, the scale is bracketed by opposite 0.5 translations on
						// the shrunk axis; without it the plain scale keeps 0 in place.
						t.translate(0,0.5f);
						t.scale(1.0f, scaley);
						t.translate(0, -0.5f);
					} else {
						t.scale(1.0f, scaley);
					}
				} else {
					float scalex = (float)(xUnitsPerCanonicalUnit / yUnitsPerCanonicalUnit);
					if (center) {
						t.translate(0.5f, 0);
						t.scale(scalex, 1.0f);
						t.translate(-0.5f, 0);
					} else {
						t.scale(scalex, 1.0f);
					}
				}
			}
		}
		return t;
	}
}
