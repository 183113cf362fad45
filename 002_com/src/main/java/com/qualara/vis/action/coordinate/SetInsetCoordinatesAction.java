package com.qualara.vis.action.coordinate;

import com.qualara.vis.specification.coordinate.CoordinateTransformSpecification;
import com.qualara.vis.specification.coordinate.InsetTransformSpecification;

public class SetInsetCoordinatesAction extends CoordinatesAction {
	private Double minX;

	private Double minY;

	private Double maxX;

	private Double maxY;

	/**
	 * When true, existing inset transforms are removed before the new one is added.
	 */
	private final boolean replaceExisting;

	public SetInsetCoordinatesAction(Double minX, Double maxX, Double minY, Double maxY) {
		this(minX, maxX, minY, maxY, true);
	}

	/**
	 * With replaceExisting false the inset is added beside any inset already in the chain, so an
	 * inset before and one after the other transforms can both be kept.
	 */
	public SetInsetCoordinatesAction(Double minX, Double maxX, Double minY, Double maxY, boolean replaceExisting) {
		this.replaceExisting = replaceExisting;
		this.minX = minX;
		this.minY = minY;
		this.maxX = maxX;
		this.maxY = maxY;
	}

	public Double getMinX() {
		return minX;
	}

	public Double getMaxX() {
		return maxX;
	}

	public Double getMinY() {
		return minY;
	}

	public Double getMaxY() {
		return maxY;
	}

	protected CoordinateTransformSpecification makeSpecification() {
		// If all four bounds are null, no inset is made and any existing inset transform is
		// removed.
		if (minX == null && minY == null && maxY == null && maxX == null)
			return null;
		InsetTransformSpecification inset = new InsetTransformSpecification();
		inset.setMinX(minX);
		inset.setMinY(minY);
		inset.setMaxX(maxX);
		inset.setMaxY(maxY);
		return inset;
	}

	protected Class getCoordinateClassToRemove() {
		// A null class matches no transform, so nothing is removed.
		return replaceExisting ? InsetTransformSpecification.class : null;
	}
}
