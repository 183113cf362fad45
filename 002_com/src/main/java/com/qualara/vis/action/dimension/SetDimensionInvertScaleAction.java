/*
 * Sets the invert flag on a dimension's scale, first creating and attaching an empty
 * ScaleSpecification when the dimension has none.
 */
package com.qualara.vis.action.dimension;

import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.dimension.DimensionSpecification;
import com.qualara.vis.specification.dimension.DimensionType;
import com.qualara.vis.specification.dimension.ScaleSpecification;

public class SetDimensionInvertScaleAction extends AbstractBaseDimensionAction {

	private final Boolean invert;

	public SetDimensionInvertScaleAction(DimensionSpecification dimensionSpecification, Boolean invert) {
		super(dimensionSpecification);
		this.invert = invert;
	}

	public SetDimensionInvertScaleAction(DimensionType dim, Boolean invert) {
		super(dim);
		this.invert = invert;
	}

	@Override
	protected Specification updateDimension(DimensionSpecification target) {
		ScaleSpecification scaleSpec = target.getScaleChild();
		if(scaleSpec == null ){
			scaleSpec = new ScaleSpecification();
			target.setScaleChild(scaleSpec);
		}
		scaleSpec.setInvert(invert);
		// Returns the scale rather than the dimension, so the caller receives the child that
		// changed; a null invert is stored as given.
		return scaleSpec;
	}

}
