package com.qualara.vis.graphboard.template;

/**
 * Interface shared amongst template panels that can sort the field list.
 * 
 * The three types of sort order supported are:
 * <ul>
 *   <li>NATURAL the order that the fields are in the data set</li>
 *   <li>NAME alphabetical order of field name</li>
 *   <li>TYPE order of field type</li>
 * </ul>
 * <p>
 * The sort direction can either be ascending or descending.
 * </p>
 */
public interface VariableSorter {
		
	/**
	 * Sort orders supported by field list managers.
	 * NATURAL the order that the fields are in the data set.
	 * NAME alphabetical order of field name (alphabetized).
	 * TYPE order of field type
	 */
	public enum Order {NATURAL, NAME, TYPE};
	
	/**
	 * @return the current sort order by which the field list is sorted.
	 */
	public Order getSortOrder();

	/**
	 * @return true if the sort ascending and false if sort descending
	 */
	public boolean isSortAscending();

	
	/**
	 * Sorts the target's variable list as per to <code>sortOrder</code>.
	 * @param sortOrder the order in which to sort the fields
	 */
	public void setSort(Order sortOrder);

	/**
	 * Indicates whether the list is to be sorted ascending or descending
	 * @param isAscending true for ascending order, false for descending
	 */
	public void setSortAscending(boolean isAscending);
}
