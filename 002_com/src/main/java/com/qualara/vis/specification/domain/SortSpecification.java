package com.qualara.vis.specification.domain;

import com.qualara.vis.specification.AbstractSpecification;

import java.util.Collection;
import java.util.List;

/**
 * This class is a base class for different types of sorting based on different data
 * sources.
 * 
 */
public abstract class SortSpecification extends AbstractSpecification {
	
	private static final String DESCENDING = "descending";

	protected SortSpecification() {
	}
	
	/**
	 * The named attributes hold references to other specifications instead of plain values.
	 */
	protected SortSpecification(Collection referenceAttributes) {
		super(referenceAttributes);
	}

	/**
	 * @param descending Whether values are sorted from the higher ones
	 *         to the lower ones;
	 * null signifies that no sort order has been defined here
	 */
	public void setDescending(Boolean descending) {
		setAttribute(DESCENDING, descending);
	}
	
	/**
	 * @return null if no sort direction is declared here.
	 */
	public Boolean getDescending() {
		return getAttributeAsBoolean(DESCENDING);
	}
	
	/**
	 * Moves are kept as child specifications in the order they are added.
	 */
	public void addDomainSortMove(SortMoveSpecification spec) {
		add(spec);
	}
	
	/**
	 * @return A list of SortMoveSpecifications
	 */
	public List getDomainSortMoves() {
		// Only children of type SortMoveSpecification are returned; other children are left out.
		return getMatchingChildren(SortMoveSpecification.class);
	}

}
