package com.qualara.vis.specification.statistic;

import com.qualara.vis.specification.EnumeratedType;

/**
 * The base used for the summary computations.
 *
 */
public class SummaryBaseType extends EnumeratedType {

	/**
	 * This base should be used for percentages and fractions across the
	 * entire dataset.
	 */
	public static final SummaryBaseType GLOBAL = new SummaryBaseType("global");
	
	/**
	 * This base should be used for percentages and fractions inside the 
	 * coordinates.
	 */
	public static final SummaryBaseType COORDINATE = new SummaryBaseType("coordinate");

	/**
	 * This base should be used for percentages and fractions inside the 
	 * aesthetic domain coordinates.
	 */
	public static final SummaryBaseType AESTHETIC = new SummaryBaseType("aesthetic");
	
	/**
	 * Private, so the three constants are the only instances of this type.
	 */
	private SummaryBaseType(String name) {
		super(name);
	}
	
	/**
	 * Checks whether the name matches one of the base names declared in this class.
	 */
	public static boolean contains(String name) {
		return EnumeratedType.contains(SummaryBaseType.class, name);
	}

}
