/*
 * Holds one ScaleMethodType and writes it into a dimension's scale specification in
 * updateDimension. The two constructors differ only in how the target dimension is given, as a
 * specification or as a DimensionType, and both pass it to the base class.
 */
package com.qualara.vis.action.dimension;

import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.dimension.DimensionSpecification;
import com.qualara.vis.specification.dimension.DimensionType;
import com.qualara.vis.specification.dimension.ScaleMethodType;
import com.qualara.vis.specification.dimension.ScaleSpecification;

public class SetDimesionScaleMethodAction extends AbstractBaseDimensionAction {
	private final ScaleMethodType value;
	
	public SetDimesionScaleMethodAction(DimensionSpecification dimensionSpecification, ScaleMethodType value) {
		super(dimensionSpecification);
		this.value = value;
	}
	
	public SetDimesionScaleMethodAction(DimensionType dim, ScaleMethodType value) {
		super(dim);
		this.value = value;
	}
	
	protected Specification updateDimension(DimensionSpecification dimensionSpec) {
		// An existing scale child is reused so its other settings stay; a new one is created and
		// attached only when none exists. The returned spec is the one that was changed.
		ScaleSpecification scaleSpec = dimensionSpec.getScaleChild();
		if (scaleSpec == null) {
			scaleSpec = new ScaleSpecification();
			dimensionSpec.setScaleChild(scaleSpec);
		}
		scaleSpec.setMethod(value);
		return scaleSpec;
	}

}
