package com.qualara.vis.action.axis;

import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.axis.AxisSpecification;
import com.qualara.vis.specification.axis.GridlineSpecification;
import com.qualara.vis.specification.axis.MajorTicksSpecification;
import com.qualara.vis.specification.axis.MinorTicksSpecification;
import com.qualara.vis.specification.axis.TicksSpecification;
import com.qualara.vis.specification.dimension.DimensionType;

/**
 * Shows or hides gridlines on the major ticks, minor ticks or both, creating the ticks when
 * missing.
 */
public class SetGridlinesAction extends AbstractAxisAction {

	private final Boolean gridLinesVisible;
	/**
	 * set to <code>null</code> if the gridlines affect both major and minor ticks
	 */
	private final Boolean minor;

	/**
	 * sets gridlines on targeted ticks specification
	 * @param ticksSpec
	 * @param gridLinesVisible
	 */
	public SetGridlinesAction(TicksSpecification ticksSpec, Boolean gridLinesVisible) {
		// The ticks must already sit under an axis; minor is derived from the ticks type, so only
		// that kind is changed.
		super((AxisSpecification)ticksSpec.getParent());
		this.gridLinesVisible = gridLinesVisible;
		minor = ticksSpec instanceof MinorTicksSpecification ? Boolean.TRUE : Boolean.FALSE;
	}
	
	/**
	 * sets gridlines on all axis in the spec
	 * @param gridLinesVisible
	 */
	public SetGridlinesAction(Boolean gridLinesVisible) {
		// A null dimension type means every axis in the graph, and a null minor affects both major
		// and minor ticks.
		super((DimensionType)null);
		this.gridLinesVisible = gridLinesVisible;
		minor = null;
	}

	/**
	 * sets gridlines on the ticks of the targeted axis specification
	 * @param axisSpec
	 * @param gridLinesVisible
	 * @param isMinor set to <code>null</code> if the gridlines affect both major and minor ticks
	 */
	public SetGridlinesAction(AxisSpecification axisSpec, Boolean gridLinesVisible, Boolean isMinor) {
		super(axisSpec);
		this.gridLinesVisible = gridLinesVisible;
		this.minor = isMinor;
	}
	
	/**
	 * sets gridlines on all axis in the spec
	 * @param gridLinesVisible
	 * @param isMinor set to <code>null</code> if the gridlines affect both major and minor ticks
	 */
	public SetGridlinesAction(Boolean gridLinesVisible, Boolean isMinor) {
		super((DimensionType)null);
		this.gridLinesVisible = gridLinesVisible;
		this.minor = isMinor;
	}

	/**
	 * sets gridlines on all axis in the spec matching the dimension type
	 * @param dim
	 * @param gridLinesVisible
	 * @param isMinor set to <code>null</code> if the gridlines affect both major and minor ticks
	 */
	public SetGridlinesAction(DimensionType dim, Boolean gridLinesVisible, Boolean isMinor) {
		super(dim);
		this.gridLinesVisible = gridLinesVisible;
		this.minor = isMinor;
	}

	/**
	 * operates on the child ticks of the axis
	 */
	protected Specification updateAxisSpecification(AxisSpecification axisSpec) {
		TicksSpecification ticksSpec = null;
		// With minor null both blocks run; the major ticks are handled last and become the
		// returned spec.
		if (minor == null || minor) {
			MinorTicksSpecification minorTicksSpec = axisSpec.getMinorTickChild();
			if (minorTicksSpec == null) {
				minorTicksSpec = new MinorTicksSpecification();
				axisSpec.setMinorTickChild(minorTicksSpec);
			}
			ticksSpec = minorTicksSpec;
			modifyTickSpec(ticksSpec);
		}

		if (minor == null || !minor) {
			MajorTicksSpecification majorTicksSpec = axisSpec.getMajorTickChild();
			if (majorTicksSpec == null) {
				majorTicksSpec = new MajorTicksSpecification();
				axisSpec.setMajorTickChild(majorTicksSpec);
			}
			ticksSpec = majorTicksSpec;
			modifyTickSpec(ticksSpec);
		}

		return ticksSpec;
	}

	private void modifyTickSpec(TicksSpecification ticksSpec) {
		// A null visibility counts as false and removes any gridlines.
		boolean addGridlines = this.gridLinesVisible != null && this.gridLinesVisible;
		boolean hasGridlines = ticksSpec.getGridLinesChild() != null;
		// Only adds or removes when the state differs, so an existing gridline child is kept
		// rather than replaced.
		if (addGridlines && !hasGridlines) {
			ticksSpec.setGridLinesChild(new GridlineSpecification());
		} else if (!addGridlines && hasGridlines) {
			ticksSpec.setGridLinesChild(null);
		}
	}

}
