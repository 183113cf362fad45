/*
 * Sets the position type of an axis's minor ticks, major ticks or both, creating any missing tick
 * child on the way. The minor flag picks the kind: true for minor, false for major, null for both.
 */
package com.qualara.vis.action.axis;

import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.axis.AxisSpecification;
import com.qualara.vis.specification.axis.MajorTicksSpecification;
import com.qualara.vis.specification.axis.MinorTicksSpecification;
import com.qualara.vis.specification.axis.TickPositionType;
import com.qualara.vis.specification.axis.TicksSpecification;
import com.qualara.vis.specification.dimension.DimensionType;

public class SetTickPositionAction extends AbstractAxisAction {
	
	private final Boolean minor;
	private final TickPositionType type;

	public SetTickPositionAction(TicksSpecification ticksSpec,
			TickPositionType type) {
		super((AxisSpecification) ticksSpec.getParent());
		this.type = type;
		// Built from a ticks child, the action acts on that child's axis and only on ticks of the
		// same kind.
		minor = ticksSpec instanceof MinorTicksSpecification ? Boolean.TRUE : Boolean.FALSE;
	}

	public SetTickPositionAction(AxisSpecification axisSpec, TickPositionType type, Boolean isMinor) {
		
		super(axisSpec);
		this.type = type;
		this.minor = isMinor;
	}

	public SetTickPositionAction(DimensionType dim, Boolean isMinor, TickPositionType type) {
		super(dim);
		this.minor = isMinor;
		this.type = type;
	}

	protected Specification updateAxisSpecification(AxisSpecification axisSpec) {
		Specification result = null;
		// With minor null both branches run, so the result ends as the major ticks. For example,
		// an axis with neither child gains both and returns the new major ticks.
		if (minor == null || minor) {
			MinorTicksSpecification minorTicksSpec = axisSpec.getMinorTickChild();
			if(minorTicksSpec == null) {
				minorTicksSpec = new MinorTicksSpecification();
				axisSpec.setMinorTickChild(minorTicksSpec);
			}
			minorTicksSpec.setPosition(type);
			result = minorTicksSpec;
		}
		if (minor == null || !minor) {
			MajorTicksSpecification majorTicksSpec = axisSpec.getMajorTickChild();
			if (majorTicksSpec == null) {
				majorTicksSpec = new MajorTicksSpecification();
				axisSpec.setMajorTickChild(majorTicksSpec);
			}
			// type is passed on as given, null included.
			majorTicksSpec.setPosition(type);
			result = majorTicksSpec;
		}
		return result;
	}

}
