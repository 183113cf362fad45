/*
 * Sets whether a dimension's domain must include zero. TRUE stores a 0-to-0 interval as the
 * domain. The union-domain flag is always set to the same value as includeZero. FALSE or null
 * clears the domain instead.
 */
package com.qualara.vis.action.dimension;

import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.dimension.DimensionSpecification;
import com.qualara.vis.specification.dimension.DimensionType;
import com.qualara.vis.specification.domain.DomainSpecification;
import com.qualara.vis.specification.domain.IntervalDomainSpecification;

public class SetDimensionIncludeZeroAction extends AbstractBaseDimensionAction {

	private final Boolean includeZero;

	public SetDimensionIncludeZeroAction(DimensionSpecification dimensionSpecification, Boolean includeZero) {
		super(dimensionSpecification);
		this.includeZero = includeZero;
	}

	public SetDimensionIncludeZeroAction(DimensionType dim, Boolean includeZero) {
		super(dim);
		this.includeZero = includeZero;
	}

	@Override
	protected Specification updateDimension(DimensionSpecification dimensionSpec) {
		dimensionSpec.setUnionDomain(includeZero);
		// Boolean.TRUE.equals copes with a null includeZero without unboxing and sends it to the
		// clearing branch.
		if(Boolean.TRUE.equals(includeZero)){
			dimensionSpec.setDomain(new IntervalDomainSpecification(0d,0d));
		} else {
			dimensionSpec.setDomain((DomainSpecification) null);
		}
		return dimensionSpec;
	}

}
