/*
 * Ends a coordinate chain: it has no predecessor, contributes an identity affine transform, and
 * answers each property query with a fixed value. The one exception is the dimension count, which
 * is set at construction. Every chained Coordinates delegates down to this node.
 */
package com.qualara.vis.model.coordinates;

import com.qualara.vis.util.Range;
import com.qualara.vis.view.transform.OurAffineTransform;
import com.qualara.vis.view.transform.Transform;

import java.awt.geom.Dimension2D;

public class BaseCoordinates extends Coordinates {
	public BaseCoordinates(final int dimensionCount) {
		// Passes null as the chained link. This class overrides getTransform and each delegating
		// query, so none of them reach the null link.
		super( null );
		this.dimensionCount = dimensionCount;
	}
	@Override
	public Transform getBaseTransform(Dimension2D labelSize, Range yminmax, Range xminmax) {
		return new OurAffineTransform();
	}

	@Override
	public Transform getTransform( final Dimension2D labelSize, final Range yMinMax, final Range xMinMax, final AlternatingContext context ) {
		return new OurAffineTransform();
	}

	@Override
	public boolean keepSquare() {
		return false;
	}

	@Override
	public Double getPreferredAspectRatio(double xrange, double yrange) {
		return null;
	}
	@Override
	public boolean requiresInsideAxes() {
		return false;
	}
	@Override
	public int getNumDimensions() {
		return dimensionCount;
	}

	@Override
	public boolean isXYTransposed() {
		return false;
	}
	@Override
	public int getWrappingUnits() {
		return 1;
	}
	@Override
	public boolean isBaseCoordinates() {
		return true;
	}
	public boolean projectsInto2D() {
		return false;
	}
	private final int dimensionCount;
}
