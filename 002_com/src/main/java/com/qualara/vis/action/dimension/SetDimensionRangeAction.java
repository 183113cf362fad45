package com.qualara.vis.action.dimension;

import com.qualara.vis.specification.AbstractSpecification;
import com.qualara.vis.specification.DataValue;
import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.dimension.DimensionSpecification;
import com.qualara.vis.specification.dimension.DimensionType;
import com.qualara.vis.specification.domain.IntervalDomainSpecification;
import com.qualara.vis.specification.domain.RangeSpecification;

import java.util.List;

/**
 * Replaces a dimension's domain with a single interval built from the given min and max. Either
 * bound may be null, in which case that side of the range is left unset.
 */
public class SetDimensionRangeAction extends AbstractBaseDimensionAction {
	private final DataValue minValue;
	private final DataValue maxValue;
	
	public SetDimensionRangeAction(DimensionSpecification dimensionSpecification, DataValue minValue, DataValue maxValue) {
		super(dimensionSpecification);
		this.minValue = minValue;
		this.maxValue = maxValue;
	}
	
	public SetDimensionRangeAction(DimensionType dim, DataValue minValue, DataValue maxValue) {
		super(dim);
		this.minValue = minValue;
		this.maxValue = maxValue;
	}
	
	/* This action will always replace any existing domain with an interval domain holding the given information.
	 */
	protected Specification updateDimension(DimensionSpecification dimensionSpec) {
		AbstractSpecification domain = dimensionSpec.getDomain();
		// Union is switched off because the domain is overwritten rather than merged with existing
		// data.
		dimensionSpec.setUnionDomain(Boolean.FALSE);//SetDimensionRangeAction overwrites the domain, union doesn't make sense
		IntervalDomainSpecification domainSpec = null;
		RangeSpecification rangeSpec = null;
		
		// When the domain is an interval domain, its first range is reused so any other settings
		// on that range carry over. Any other kind of domain is dropped.
		if (domain != null && domain instanceof IntervalDomainSpecification) {
			domainSpec = ((IntervalDomainSpecification) domain);
			rangeSpec = getRangeSpecification(domainSpec);
		} else {
			rangeSpec = new RangeSpecification();
		}
		rangeSpec.setMin(minValue);
		rangeSpec.setMax(maxValue);
		// A fresh interval domain is always built, so intervals and references besides the reused
		// range do not survive.
		domainSpec = new IntervalDomainSpecification();
		domainSpec.addDomainInterval(rangeSpec);
		dimensionSpec.setDomain(domainSpec);
		return domainSpec;
	}
	
	/**
	 * @param domainSpec
	 * @return Multiple domains are not supported, so only the first range specification
	 * is removed from the domain and returned; if there is none, a new one is created.
	 */
	private RangeSpecification getRangeSpecification(IntervalDomainSpecification domainSpec) {
		// Only the first RangeSpecification is taken. It is detached from the old domain so it can
		// be added to the new one.
		List list = domainSpec.getIntervalsAndReferences();
		int size = list.size();
		for (int i = 0; i < size; ++i) {
			Object obj = list.get(i);
			if (obj instanceof RangeSpecification) {
				domainSpec.remove((Specification) obj);
				return (RangeSpecification) obj;
			}
		}
		return new RangeSpecification();
	}
}
