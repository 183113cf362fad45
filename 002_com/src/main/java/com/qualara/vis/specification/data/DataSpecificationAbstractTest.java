/*
 * Shared JUnit checks that each concrete DataSpecification test inherits. A subclass supplies a
 * fresh instance through makeDataSpecification, and the tests here exercise filter children, the
 * filter-to-missing flag and the missing data type on it.
 */
package com.qualara.vis.specification.data;

import junit.framework.TestCase;

public abstract class DataSpecificationAbstractTest extends TestCase
{
	public void testFilters()
	{
		DataSpecification data = makeDataSpecification();
		
		FilterSpecification filter = new FilterSpecification();
		data.addFilter(filter);
		
		FilterSpecification[] filters = data.getFilters();
		assertEquals(1, filters.length);
		assertEquals(filter, filters[0]);
		
		// The filter is removed through the generic remove of the specification, and getFilters
		// must then return an empty array rather than null.
		data.remove(filters[0]);
		
		filters = data.getFilters();
		assertEquals(0, filters.length);
	}
	
	public void testFilterToMissing(){
		DataSpecification data = makeDataSpecification();
		
		
		// The flag is expected to be null before any set, which is why the getter returns a
		// Boolean and not a boolean.
		assertEquals(data.getFilterToMissing(), null); //defaults to nothing
		
		data.setFilterToMissing(Boolean.TRUE);
		assertEquals(data.getFilterToMissing(), Boolean.TRUE);
		data.setFilterToMissing(Boolean.FALSE);
		assertEquals(data.getFilterToMissing(), Boolean.FALSE);
		
	}
	
	public void testMissingDataType(){
		DataSpecification data = makeDataSpecification();
		
		assertEquals(MissingDataType.PAIRWISE, data.getMissingDataType());
		
		// Storing null must read back as PAIRWISE, the same result as never setting the type.
		data.setMissingDataType(null); //bad value
		assertEquals(MissingDataType.PAIRWISE, data.getMissingDataType()); //default value
		
		data.setMissingDataType(MissingDataType.PAIRWISE); //set to same as default
		assertEquals(MissingDataType.PAIRWISE, data.getMissingDataType());
		
		data.setMissingDataType(MissingDataType.LISTWISE);
		assertEquals(MissingDataType.LISTWISE, data.getMissingDataType());
	}
	
	protected abstract DataSpecification makeDataSpecification();
}
