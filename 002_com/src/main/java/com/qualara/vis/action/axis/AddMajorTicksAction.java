/*
 * Gives an axis a default major-ticks child when it has none, reached through the shared axis walk
 * of the parent class.
 */
package com.qualara.vis.action.axis;

import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.axis.AxisSpecification;
import com.qualara.vis.specification.axis.MajorTicksSpecification;
import com.qualara.vis.specification.dimension.DimensionType;

public class AddMajorTicksAction extends AbstractAxisAction {

	public AddMajorTicksAction(AxisSpecification axisSpec) {
		super(axisSpec);
	}

	public AddMajorTicksAction(DimensionType dim) {
		super(dim);
	}

	protected Specification updateAxisSpecification(AxisSpecification axisSpec) {
		MajorTicksSpecification majorTicks = axisSpec.getMajorTickChild();
		if (majorTicks == null) {
			majorTicks = new MajorTicksSpecification();
			axisSpec.setMajorTickChild(majorTicks);
			// The axis itself, not the new child, is reported as changed.
			return axisSpec;
		} else {
			// An existing child is left as is, so repeating the action reports no change.
			return null;
		}
	}

}
