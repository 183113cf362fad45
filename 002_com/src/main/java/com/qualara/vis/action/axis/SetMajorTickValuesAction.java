package com.qualara.vis.action.axis;

import com.qualara.vis.specification.DataValue;
import com.qualara.vis.specification.DurationUnitType;
import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.axis.AxisSpecification;
import com.qualara.vis.specification.axis.MajorTicksSpecification;
import com.qualara.vis.specification.dimension.DimensionType;

/**
 * Sets base, delta and delta unit on major ticks; null values are skipped unless forced, so
 * forcing with null clears a value.
 */
public class SetMajorTickValuesAction extends AbstractAxisAction {

	private final DataValue base;
	private final Double delta;
	private final DurationUnitType durationType;
	private boolean forceBase;
	private boolean forceDelta;

	public SetMajorTickValuesAction(AxisSpecification axisSpec,
			DataValue base, Double delta) {
		this(axisSpec, base, delta, null);
	}	
	
	public SetMajorTickValuesAction(AxisSpecification axisSpec,
			DataValue base, Double delta, DurationUnitType deltaUnit) {
		this(axisSpec, base, delta, deltaUnit, null, null);
	}

	/**
	 * forces either base or delta to be applied to the TickSpec
	 * 
	 * @param axisSpec
	 * @param base
	 * @param delta
	 * @param forceBase
	 * @param forceDelta
	 */
	public SetMajorTickValuesAction(AxisSpecification axisSpec,
			DataValue base, Double delta, Boolean forceBase, Boolean forceDelta) {
			this(axisSpec, base, delta, null, forceBase, forceDelta);
	}

	/**
	 * forces either base or delta to be applied to the TickSpec
	 * 
	 * @param axisSpec
	 * @param base
	 * @param delta
	 * @param deltaUnit
	 * @param forceBase
	 * @param forceDelta
	 */
	public SetMajorTickValuesAction(AxisSpecification axisSpec,
			DataValue base, Double delta, DurationUnitType deltaUnit, Boolean forceBase, Boolean forceDelta) {
		super(axisSpec);
		this.base = base;
		this.delta = delta;
		this.durationType = deltaUnit;
		setForceBase(forceBase);
		setForceDelta(forceDelta);
	}

	public SetMajorTickValuesAction(DimensionType dim,
			DataValue base, Double delta) {
		this(dim, base, delta, null);
	}	

	public SetMajorTickValuesAction(DimensionType dim,
			DataValue base, Double delta, DurationUnitType deltaUnit) {
		this(dim, base, delta, deltaUnit, null, null);
	}	

	/**
	 * forces either base or delta to be applied to the TickSpec
	 * 
	 * @param dim
	 * @param base
	 * @param delta
	 * @param deltaUnit
	 * @param forceBase
	 * @param forceDelta
	 */
	public SetMajorTickValuesAction(DimensionType dim,
			DataValue base, Double delta, DurationUnitType deltaUnit, Boolean forceBase, Boolean forceDelta) {
		super(dim);
		this.base = base;
		this.delta = delta;
		this.durationType = deltaUnit;
		setForceBase(forceBase);
		setForceDelta(forceDelta);
	}

	protected Specification updateAxisSpecification(AxisSpecification axisSpec) {
		MajorTicksSpecification majorTicksSpec = axisSpec.getMajorTickChild();
		// Ticks are created only when there is a base or delta to store; a unit alone never
		// creates them.
		if (majorTicksSpec == null && (base != null || delta != null)) {
			majorTicksSpec = new MajorTicksSpecification();
			axisSpec.setMajorTickChild(majorTicksSpec);
		}
		
		// nothing to update when the axis has no major ticks and no values are given
		if (majorTicksSpec == null)
			return null;
		
		// Forcing with a null base writes null, which clears any previous base.
		if (forceBase || base != null)
			majorTicksSpec.setBase(base);
		
		if (forceDelta || delta != null)
			majorTicksSpec.setDelta(delta);
		
		// A null unit never clears an existing one; there is no force flag for it.
		if (durationType != null)
			majorTicksSpec.setDeltaUnit(durationType);
		
		return majorTicksSpec;
	}

	private void setForceBase(Boolean forceBase) {
		// Null flags mean false, so the short constructors never force.
		this.forceBase = forceBase == null ? false : forceBase.booleanValue();
	}

	private void setForceDelta(Boolean forceDelta) {
		this.forceDelta = forceDelta == null ? false : forceDelta.booleanValue();
	}


}
