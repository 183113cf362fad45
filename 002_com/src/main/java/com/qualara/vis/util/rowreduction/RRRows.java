package com.qualara.vis.util.rowreduction;

import com.qualara.vis.util.Copyright;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

/**
 * A set of rows for the row reduction algorithm.  It synchronizes the maintenance
 * of a total row and center (record for the sum and mean of the contained rows).
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp\r\n\r\nExample Products: Visualization Platform\r\n\r\n(C) Copyright Example Corp. 2003, 2011\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n\r\n")
public class RRRows  {
	private List<RRNumericRow> list;

	private double[] totalRow;
	RRNumericRow center;
	
	/**
	 * Distance Double.MAX_VALUE makes this sort after every real candidate.
	 */
	private static final RRMergeCandidate NO_MERGE =
			new RRMergeCandidate(null,(RRNumericRow)null,(RRNumericRow)null,Double.MAX_VALUE);


	public RRRows(double[] numericRow) {
		list = new ArrayList<RRNumericRow>();
		add(numericRow);
	}

	/**
	 * Internal use method for merge operations.
	 */
	public RRRows(List<RRNumericRow> list, double[] sum, RRNumericRow center) {
		this.list=list;
		this.totalRow=sum;
		this.center=center;
	}

	/**
	 * Adds a row with linear update to maintain center and total (no merging).
	 */
	public void add(double[] numericRow) {
		list.add(new RRNumericRow(numericRow,1.0));
		// The first row sets up the total and a center of weight 1. Both get their own copies, so
		// the caller's array is not shared.
		if (totalRow==null) {
			totalRow = numericRow.clone();
			center = new RRNumericRow(totalRow.clone());
		} else {
			// Running mean: after rows 2 and 4 the total is 6 and the weight is 2, so the center
			// is 3.
			center.weight=center.weight+1.0;
			for (int ii=0; ii<numericRow.length; ii++) {
				totalRow[ii]+=numericRow[ii];
				center.values[ii] = totalRow[ii]/center.weight;
			}
		}
	}

	/**
	 * A stable comparison of two arrays of double in which lower
	 * indices have priority (earlier branch points in a decision tree).
	 */
	public static int compare(double[] a, double[] b) {
		// Assumes b is at least as long as a.
		for (int ii=0; ii<a.length; ii++) {
			int test = Double.compare(a[ii],b[ii]);
			if (test!=0) {
				return test;
			}
		}
		return 0;
	}
	
	/**
	 * The number of rows.
	 */
	public int size() {
		return list.size();
	}

	/**
	 * Copy into given arrays, starting at the given offset.
	 */
	public void copyIntoArrays(double[][] fillHere, double[] weightFillHere, int offset) {
		for (RRNumericRow row: list) {
			// fillHere is indexed [column][row]. Row values are written across the column arrays
			// at a single offset.
			for (int jj=0; jj< fillHere.length; jj++) {
				fillHere[jj][offset] = row.values[jj];
			}
			weightFillHere[offset] = row.weight;
			offset++;
		}
	}

	
	/**
	 * Get the nearest RRNumericRow in this RRRows to a given RRNumericRow,
	 * skipping the given row itself.
	 */
	private NNTarget getNN(RRNumericRow in, NNMetric m) {
		double curBest = Double.MAX_VALUE;
		RRNumericRow best = null;
		for (RRNumericRow test: list) {
			// Checked by identity, so a different row with equal values still counts as a
			// neighbour.
			if (test == in) {
				continue;
			}
			double d = m.distance(in.values,test.values,in.weight,test.weight);
			if (d < curBest) {
				curBest=d;
				best=test;
			}
			// Nothing can beat zero, so the scan stops early.
			if (d == 0) {
				break;
			}
		}
		// With no other row, target is null and d is Double.MAX_VALUE.
		return new NNTarget(best,curBest);
	}

	/**
	 * Merge two RRNumericRows situated in this RRRows, returning the merged
	 * result (which replaces the merged rows in this RRRows).
	 * <p>
	 * This does not alter the center and total values of the RRRows object.
	 */
	/*package*/ RRNumericRow merge(RRNumericRow a, RRNumericRow b) {
		// List.remove uses equals; RRNumericRow does not override it, so only these exact
		// instances are removed.
		list.remove(a);
		list.remove(b);
		RRNumericRow ret = a.mergeWith(b);
		list.add(ret);
		return ret;
	}

	/**
	 * Get the distance between the centers of two RRRows objects using the specified metric.
	 */
	public double distance(RRRows b, NNMetric m) {
		return m.distance(center.values, b.center.values, center.weight, b.center.weight);
	}

	public static RRRows merge(RRRows a, RRRows b) {
		if (a==null) {
			return b;
		}
		if (b==null) {
			return a;
		}
		// The two row lists are shared into the new object and are not copied.
		List<RRNumericRow> bigList = new ArrayList<RRNumericRow>(a.size()+b.size());
		bigList.addAll(a.list);
		bigList.addAll(b.list);
		double[] bigSum = new double[a.totalRow.length];
		for (int ii=0; ii<bigSum.length; ii++) {
			// The plain sum of the two totals is stored here.
			bigSum[ii] += a.totalRow[ii];
			bigSum[ii] += b.totalRow[ii];
		}

		return new RRRows(bigList,bigSum,a.center.mergeWith(b.center));
	}

	/**
	 * The total weight of these rows.
	 */
	public double getWeight() {
		return center.weight;
	}
	
	/**
	 * Adds a merge candidate (row and its nearest neighbor) for each row whose
	 * nearest neighbor lies within the guard radius, keeping at most maxRows
	 * candidates in the set.
	 * 
	 * @return the updated guard radius
	 */
	public double addMergeCandidates(TreeSet<RRMergeCandidate> twoDegreeMergeCandidates, NNMetric nnMetric, double guardRadius, int maxRows) {
		// Each row is tested against its nearest neighbour in this set. A pair can be added twice,
		// once from each side.
		for (RRNumericRow a: list) {
			NNTarget oneToAll = getNN(a,nnMetric);
			if (oneToAll.d < guardRadius) {
				// Until the set is full, every candidate inside the radius is added and the radius
				// stays the same.
				if (twoDegreeMergeCandidates.size()<maxRows) {
					twoDegreeMergeCandidates.add(new RRMergeCandidate(this,a,oneToAll.target,oneToAll.d));
				} else if (oneToAll.d < twoDegreeMergeCandidates.last().d) {
					/* Drop the current worst candidate, insert the new one, and
					 * shrink the guard radius to the new worst distance.
					 */
					twoDegreeMergeCandidates.remove(twoDegreeMergeCandidates.last());
					twoDegreeMergeCandidates.add(new RRMergeCandidate(this,a,oneToAll.target,oneToAll.d));
					// A full set only narrows the radius, so later rows must be closer than the
					// worst candidate kept.
					guardRadius = twoDegreeMergeCandidates.last().d;
				}
			}
		}
		return guardRadius;
	}

	/**
	 * Merges the given row into its nearest neighbor in this set.
	 */
	public void addViaMerge(RRNumericRow a, NNMetric nnMetric) {
		// Needs a second row in the set; with none, the target is null.
		NNTarget oneToAll = getNN(a,nnMetric);
		merge(oneToAll.target,a);
	}
}
