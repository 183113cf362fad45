/*
 * Sets how many minor ticks an axis gets per major tick, creating the minor-ticks child first when
 * the axis has none.
 */
package com.qualara.vis.action.axis;

import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.axis.AxisSpecification;
import com.qualara.vis.specification.axis.MinorTicksSpecification;
import com.qualara.vis.specification.dimension.DimensionType;

public class SetNumberOfMinorTicksAction extends AbstractAxisAction {
	
	private final Integer numTicksPerMajorTick;

	public SetNumberOfMinorTicksAction(AxisSpecification axisSpec, Integer numTicksPerMajorTick) {
		super(axisSpec);
		this.numTicksPerMajorTick = numTicksPerMajorTick;
	}

	public SetNumberOfMinorTicksAction(DimensionType dim, Integer numTicksPerMajorTick) {
		super(dim);
		this.numTicksPerMajorTick = numTicksPerMajorTick;
	}

	protected Specification updateAxisSpecification(AxisSpecification axisSpec) {
		MinorTicksSpecification minorTicksSpec = axisSpec.getMinorTickChild();
		if(minorTicksSpec == null) {
			minorTicksSpec = new MinorTicksSpecification();
			axisSpec.setMinorTickChild(minorTicksSpec);
		}
		// The value is written even when null, and the minor ticks are returned as changed whether
		// or not the number differed.
		minorTicksSpec.setNumber(numTicksPerMajorTick);
		return minorTicksSpec;
	}

}
