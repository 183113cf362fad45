/*
 * Stores two nice-mapping flags on a dimension, one for the lower bound and one for the upper
 * bound.
 */
package com.qualara.vis.action.dimension;

import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.dimension.DimensionSpecification;
import com.qualara.vis.specification.dimension.DimensionType;

public class SetDimensionNiceBoundsAction extends AbstractBaseDimensionAction {

	private final Boolean lowerValue;
	private final Boolean upperValue;


	public SetDimensionNiceBoundsAction(DimensionSpecification dimensionSpecification, Boolean lowerValue, Boolean upperValue) {
		super(dimensionSpecification);
		this.lowerValue = lowerValue;
		this.upperValue = upperValue;
	}

	public SetDimensionNiceBoundsAction(DimensionType dim, Boolean lowerValue, Boolean upperValue) {
		super(dim);
		this.upperValue = upperValue;
		this.lowerValue = lowerValue;
	}

	@Override
	protected Specification updateDimension(DimensionSpecification target) {
		// Both flags are written on every call, so a null argument clears that setting rather than
		// keeping the old one.
		target.setNiceLowerMapping(this.lowerValue);
		target.setNiceUpperMapping(this.upperValue);
		return target;
	}

}
