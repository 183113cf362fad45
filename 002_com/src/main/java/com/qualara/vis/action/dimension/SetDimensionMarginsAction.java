/*
 * Replaces both margins of a dimension with percent lengths built from the two integers. A null
 * integer clears that margin rather than leaving it unchanged.
 */
package com.qualara.vis.action.dimension;

import com.qualara.vis.specification.Length;
import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.UnitType;
import com.qualara.vis.specification.dimension.DimensionSpecification;
import com.qualara.vis.specification.dimension.DimensionType;

public class SetDimensionMarginsAction extends AbstractBaseDimensionAction {

	private final Integer lowerValue;
	private final Integer upperValue;


	public SetDimensionMarginsAction(DimensionSpecification dimensionSpecification, Integer lowerValue, Integer upperValue) {
		super(dimensionSpecification);
		this.lowerValue = lowerValue;
		this.upperValue = upperValue;
	}

	public SetDimensionMarginsAction(DimensionType dim, Integer lowerValue, Integer upperValue) {
		super(dim);
		this.upperValue = upperValue;
		this.lowerValue = lowerValue;
	}

	@Override
	protected Specification updateDimension(DimensionSpecification target) {
		// Both margins are always written, so an action built with only an upper value, such as
		// (null, 10), also resets any earlier lower margin to null.
		if(lowerValue == null){
			target.setLowerMargin(null);
		} else {
			target.setLowerMargin(new Length(this.lowerValue.intValue(), UnitType.PERCENT));
		}
		if(upperValue == null){
			target.setUpperMargin(null);
		} else {
			target.setUpperMargin(new Length(this.upperValue.intValue(), UnitType.PERCENT));
		}
		return target;
	}

}
