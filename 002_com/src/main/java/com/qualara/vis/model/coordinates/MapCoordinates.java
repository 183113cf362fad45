/*
 * Adds a map-projection step to a coordinate chain, choosing the projection class from the
 * specification's type each time a transform is built. Every projection except orthographic
 * receives the label size and both ranges; orthographic gets only the ranges. The node always
 * keeps the plot square.
 */
package com.qualara.vis.model.coordinates;

import com.qualara.vis.specification.coordinate.MapProjectionSpecification;
import com.qualara.vis.specification.coordinate.MapProjectionType;
import com.qualara.vis.util.Range;
import com.qualara.vis.view.transform.LambertConicConformalProjection;
import com.qualara.vis.view.transform.MercatorProjection;
import com.qualara.vis.view.transform.OrthographicTransform;
import com.qualara.vis.view.transform.Transform;
import com.qualara.vis.view.transform.TransverseMercatorProjection;
import com.qualara.vis.view.transform.WinkelTripelProjection;

import java.awt.geom.Dimension2D;

public class MapCoordinates extends Coordinates {

	public MapCoordinates(Coordinates chained, MapProjectionSpecification spec) {
		super(chained);
		this.type = spec.getType();
	}

	@Override
	public Transform getBaseTransform(Dimension2D labelSize, Range yminmax, Range xminmax) {
		if (type == MapProjectionType.LAMBERT) {
			return new LambertConicConformalProjection(labelSize, yminmax, xminmax);
		} else if (type == MapProjectionType.ORTHOGRAPHIC) {
			return new OrthographicTransform( yminmax, xminmax );
		} else if (type == MapProjectionType.MERCATOR || type == null) {
			return new MercatorProjection(labelSize, yminmax, xminmax);
		} else if (type == MapProjectionType.TRANSVERSE_MERCATOR) {
			return new TransverseMercatorProjection( labelSize, yminmax, xminmax);
		} else if (type == MapProjectionType.WINKEL_TRIPEL) {
			return new WinkelTripelProjection( labelSize, yminmax, xminmax);
		} else {
			// Reached only for a type not listed above. The error surfaces when a transform is
			// built, not when the node is constructed.
			throw new UnsupportedOperationException("Not a known map coordinate system: "+type);
		}
	}

	@Override
	public boolean requiresInsideAxes() {
		// Orthographic, Winkel Tripel and Lambert always require inside axes. Mercator, transverse
		// Mercator and a null type defer to the chained node.
		return type == MapProjectionType.ORTHOGRAPHIC ||
				type == MapProjectionType.WINKEL_TRIPEL ||
				type == MapProjectionType.LAMBERT
				|| super.requiresInsideAxes();
	}

	/**
	 * Always true, whichever projection is chosen.
	 */
	@Override
	public boolean keepSquare() {
		return true;
	}

	private final MapProjectionType type;
}
