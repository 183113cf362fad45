/*
 * Base for data source specifications, built on the attribute and child store of
 * AbstractSpecification. The aggregation child and the data reduction child are replaced through
 * setters that remove the current child of that type before adding the new one. Filters accumulate
 * as any number of children. Two attributes describe how missing values are handled: the missing
 * data type, which defaults to PAIRWISE when unset, and a filter-to-missing flag. Subclasses add
 * their source-specific attributes to the same store.
 */
package com.qualara.vis.specification.data;

import com.qualara.vis.specification.AbstractSpecification;

import java.util.Collection;

/**
 * <p>
 * Specification for a data source
 *
 */
public abstract class DataSpecification extends AbstractSpecification
{

	protected static final String MISSING = "missing";
	protected static final String FILTER_TO_MISSING = "filterToMissing";
	
	/**
	 * @param referenceAttributes opaque collection of attributes
	 * to be added to nodes as "reference attributes" IDs
	 */
	protected DataSpecification(final Collection referenceAttributes)
	{
		super(referenceAttributes);
	}
	
	protected DataSpecification(){
	}
	
	public void setAggregationChild(final AggregateSpecification spec)
	{
		// The current child is looked up by type and removed first, so two calls in a row leave
		// only the second spec as the aggregation child.
		remove(getAggregationChild());
		add(spec);
	}

	/**
	 * @return {@link   AggregateSpecification} (or <code>null</code>)
	 */
	private AggregateSpecification getAggregationChild()
	{
		return getChild(AggregateSpecification.class);
	}

	public void setDataReductionChild(final DataReductionSpecification spec)
	{
		// Same swap as setAggregationChild: the existing reduction child found by type is removed
		// before the new one is added.
		remove(getDataReductionChild());
		add(spec);
	}

	/**
	 * @return {@link DataReductionSpecification} (or <code>null</code>)
	 */
	public DataReductionSpecification getDataReductionChild()
	{
		return getChild(DataReductionSpecification.class);
	}

	public void addFilter(final FilterSpecification filter)
	{
		// Filters are never replaced; each call adds one more child, and getFilters returns all of
		// them.
		add(filter);
	}
	
	public FilterSpecification[] getFilters(){
		return getChildrenAsArray(FilterSpecification.class);
	}
	
	public MissingDataType getMissingDataType(){
		String missing = getAttributeAsString(MISSING);
		// No stored attribute means the caller never chose a type, so PAIRWISE is returned. Any
		// stored text is turned back into a type by MissingDataType.getMissingDataType.
		if(missing==null){
			return MissingDataType.PAIRWISE; //default value
		}
		return MissingDataType.getMissingDataType(missing);
	}
	
	public void setMissingDataType(MissingDataType type)
	{
		setAttribute(MISSING, type);
	}
	
	public Boolean getFilterToMissing(){
		// An unset attribute gives null rather than false, so callers see three states: TRUE,
		// FALSE and not set.
		return getAttributeAsBoolean(FILTER_TO_MISSING);
	}
	
	public void setFilterToMissing(Boolean filterToMissing){
		setAttribute(FILTER_TO_MISSING, filterToMissing);
	}
}
