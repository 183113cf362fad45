package com.qualara.vis.util.rowreduction;

import com.qualara.vis.util.Copyright;

/**
 * Merge candidate, providing the reference to the rows (or categories) that are the
 * potential merge targets.
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp\r\n\r\nExample Products: Visualization Platform\r\n\r\n(C) Copyright Example Corp. 2003, 2011\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n\r\n")
class RRMergeCandidate implements Comparable<RRMergeCandidate> {
	private final RRRows owner;  // may be null if this is a category merge candidate
	private final Comparable first;  // RRNumericRow or RRCategories
	private final Comparable second; // RRNumericRow or RRCategories
	final double d;
	final boolean isCategory;  // category candidates have a null owner
	
	// Force ordering by distance, and serial number
	// Without serial number, there's no way to tell two merge candidates with same
	// distance apart within the treeset.
	private final int serialNumber;

	/**
	 * Shared across all instances and never reset, so serial numbers only grow; a tie on distance
	 * is then broken by creation order.
	 */
	private static int serialNumberGenerator=0;

	public RRMergeCandidate(RRRows owner, RRNumericRow first, RRNumericRow second, double distance) {
		this.owner=owner;
		this.first=first;
		this.second=second;
		this.d=distance;
		this.isCategory=false;
		serialNumber=serialNumberGenerator++;
	}

	/**
	 * Category candidate: it has no owning rows, and only getACat/getBCat may be used on it.
	 */
	public RRMergeCandidate(RRCategories first, RRCategories second, double r) {
		this.first=first;
		this.second=second;
		this.d=r;
		owner=null;
		isCategory=true;
		serialNumber=serialNumberGenerator++;
	}

	/**
	 * @throws ClassCastException if not a category
	 */
	public RRCategories getACat() {
		return (RRCategories)first;
	}

	/**
	 * @throws ClassCastException if not a category
	 */
	public RRCategories getBCat() {
		return (RRCategories)second;
	}

	/**
	 * @throws ClassCastException if category
	 */
	public RRNumericRow getANum() {
		return (RRNumericRow)first;
	}

	/**
	 * @throws ClassCastException if category
	 */
	public RRNumericRow getBNum() {
		return (RRNumericRow)second;
	}

	/**
	 * The owning rows; null for a category candidate.
	 */
	public RRRows getNumOwner() {
		return owner;
	}

	@Override
	public int compareTo(RRMergeCandidate o) {
		// Smaller distance sorts first, so a TreeSet holds the closest pair at first() and the
		// farthest at last().
		int vtest = Double.compare(d,o.d);
		// Two distinct candidates never compare equal, so a TreeSet keeps both even when their
		// distances match. The subtraction holds as long as the serial numbers stay below the int
		// range.
		return vtest!=0?vtest:(serialNumber - o.serialNumber); 
	}


	@Override
	public String toString() {
		return "{"+first+" +  "+second+" @ "+d+ "}";
	}
}
