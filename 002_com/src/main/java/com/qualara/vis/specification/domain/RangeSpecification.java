package com.qualara.vis.specification.domain;

import com.qualara.vis.exception.SpecificationException;
import com.qualara.vis.specification.AbstractSpecification;
import com.qualara.vis.specification.DataValue;

/**
 * This class is used to represent setting boundaries on a range. This is
 * interpreted as a subset of the domain associated with the containing
 * Specification.
 */
public class RangeSpecification extends AbstractSpecification {
	
	private static final String MIN = "min";
	private static final String MAX = "max";
	private static final String EXACT = "exact";
	
	public RangeSpecification() {
		this(null, null);
	}
	
	public RangeSpecification(DataValue min, DataValue max) {
		// A range is nested inside another specification and carries no identifier of its own, so
		// the inherited id attribute is dropped.
		removeAttribute("id");
		
		// Endpoints are checked only when both are present; an open range with one null end is
		// allowed.
		if (min != null && max != null && min.getType() != max.getType()) {
			throw new SpecificationException("An interval must have min and max endpoints of the same data type");
		}
		
		setMin(min);
		setMax(max);
	}
	
	public DataValue getMin() {
		return getAttributeAsDataValue(MIN);
	}
	
	public void setMin(DataValue min) {
		setAttribute(MIN, min);
	}
	
	public DataValue getMax() {
		return getAttributeAsDataValue(MAX);
	}
	
	public void setMax(DataValue max) {
		setAttribute(MAX, max);
	}
	
	/**
	 * Null leaves exactness undeclared, which differs from false.
	 */
	public void setExact(Boolean exact) {
		setAttribute(EXACT, exact);
	}
	
	public Boolean getExact() {
		return getAttributeAsBoolean(EXACT);
	}
	
}
