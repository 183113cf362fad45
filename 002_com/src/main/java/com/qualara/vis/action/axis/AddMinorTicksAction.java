/*
 * Gives an axis a default minor-ticks child when it has none, through the shared axis walk of the
 * parent class.
 */
package com.qualara.vis.action.axis;

import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.axis.AxisSpecification;
import com.qualara.vis.specification.axis.MinorTicksSpecification;
import com.qualara.vis.specification.dimension.DimensionType;

public class AddMinorTicksAction extends AbstractAxisAction {

	public AddMinorTicksAction(AxisSpecification axisSpec) {
		super(axisSpec);
	}

	public AddMinorTicksAction(DimensionType dim) {
		super(dim);
	}

	protected Specification updateAxisSpecification(AxisSpecification axisSpec) {
		MinorTicksSpecification minorTicks = axisSpec.getMinorTickChild();
		if(minorTicks == null) {
			minorTicks = new MinorTicksSpecification();
			axisSpec.setMinorTickChild(minorTicks);
			// The axis itself, not the new child, is reported as changed.
			return axisSpec;
		} else {
			// An existing child is kept untouched and null is returned, so a repeat reports no
			// change.
			return null;
		}
	}

}
