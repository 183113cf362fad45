package com.qualara.vis.model.statistics;

import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.model.DataSubset;
import com.qualara.vis.model.TableRows;
import com.qualara.vis.model.scales.Scale;
import com.qualara.vis.model.subgraph.PointSubGraph;
import com.qualara.vis.model.subgraph.SubGraph;
import com.qualara.vis.specification.statistic.PatternLinkStatisticSpecification;
import com.qualara.vis.util.Copyright;
import com.qualara.vis.util.IntList;

import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * This class implements the Pattern Link statistic.
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Example Vendor\r\n\r\nSample Suite: Visualization Platform\r\n\r\n(C) Copyright Example Vendor Ltd. 2003, 2011\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Vendor Ltd.\r\n\r\n")
public class PatternLinkStatistic extends PositionStatistic {

	/**
	 * Shortest repeated run that yields a pair; a null setting in the specification gives 2.
	 */
	public final int minLength;

	public PatternLinkStatistic(final PatternLinkStatisticSpecification specification) {
		super(INITIALIZE_NONE, false, false);
		this.minLength = specification.getMinLength() == null ? 2 : specification.getMinLength().intValue();
	}

	@Override
	public boolean allowsCategoricalOutput() {
		return false;
	}

	@Override
	public SubGraph compute(final DataSubset data, final Scale[] scales, final Double aestheticValue) throws VisualizationException {
		final double[][] xData = data.getData();
		// The last data column holds the pattern values searched for repeated runs; the other
		// columns are only averaged.
		final double[] patternData = xData[xData.length - 1];
		final TableRows rows = data.getRows();
		final Collection<Pair> pairs = makePairs(patternData);
		// Each pair yields two output points: column idx is the mean of the first run and idx + 1
		// the mean of the second.
		final double[][] result = new double[xData.length][pairs.size() * 2];
		final double[] weights = new double[pairs.size() * 2];
		final int[][] outRows = new int[pairs.size() * 2][];
		// Every point gets the weight 1/n of the case count, e.g. 0.25 for 4 cases.
		Arrays.fill(weights, 1.0d / xData[0].length);
		int idx = 0;

		for (final Pair p : pairs) {
			final IntList a = p.first;
			final IntList b = p.second;
			for (int i = 0; i < xData.length; i++) {
				result[i][idx] += getMean(xData[i], a);
				result[i][idx + 1] += getMean(xData[i], b);
			}
			// This merges the second run into the first run's list, so both points of a pair map
			// to the union of both runs' cases. The second run's own list is not used again after
			// this.
			a.add(b.asArray());
			a.sort();
			outRows[idx] = a.asArray();
			// Both points share the same row array, so the pair links back to the same set of
			// cases.
			outRows[idx + 1] = outRows[idx];
			idx += 2;
		}
		return new PointSubGraph(result, null, null, rows.make(outRows));
	}

	/**
	 * @param xArray
	 *            the values to average
	 * @param indexes
	 *            the indexes of the values to use
	 * @return the mean of the indexed values
	 */
	private double getMean(final double[] xArray, final IntList indexes) {
		double total = 0.0d;
		for (int i = 0; i < indexes.size(); i++) {
			total += xArray[indexes.get(i)];
		}

		// An empty index list gives 0/0, which is NaN; makePairs never builds an empty list
		// because minLength is at least the run length.
		return total / indexes.size();
	}

	/**
	 * @param pDataSet
	 *            the pattern values to search for repeated runs
	 * @return a collection of Pair objects
	 */
	private Collection<Pair> makePairs(final double[] pDataSet) {
		final LinkedList<Pair> results = new LinkedList<Pair>();
		int len;

		// Every ordered start pair i < j is compared, so runs are found in O(n^2) starts, each
		// extended as far as it matches.
		for (int i = 0; i < pDataSet.length; i++) {
			for (int j = i + 1; j < pDataSet.length; j++) {
				len = getLongestMatch(pDataSet, i, j);
				// Runs shorter than minLength are dropped; with the default 2, a single equal
				// value never forms a pair.
				if (len >= minLength) {
					final IntList a = new IntList(len);
					final IntList b = new IntList(len);
					for (int patternIt = 0; patternIt < len; patternIt++) {
						a.add(i + patternIt);
						b.add(j + patternIt);
					}
					addIn(results, new Pair(a, b));
				}
			}
		}

		return results;
	}

	/**
	 * Adds a pair unless it is contained in an existing one, dropping existing pairs it contains.
	 * 
	 * @param results
	 *            the pairs collected so far
	 * @param newPair
	 *            the pair to add
	 */
	private void addIn(final LinkedList<Pair> results, final Pair newPair) {
		// Containment is tested both ways, so a longer run replaces all shorter runs inside it and
		// a shorter one arriving later is ignored.
		for (final Iterator<Pair> it = results.iterator(); it.hasNext();) {
			final Pair p = it.next();
			if (subset(newPair, p)) {
				return;
			} else if (subset(p, newPair)) {
				it.remove();
			}
		}
		results.add(newPair);
	}

	/**
	 * @param other
	 *            the possibly contained pair
	 * @param newPair
	 *            the possibly containing pair
	 * @return true if other is smaller than newPair and all its indexes are contained in it
	 */
	private boolean subset(final Pair other, final Pair newPair) {
		// Equal sizes never count as contained, so two different runs of the same length are both
		// kept.
		if (other.size() >= newPair.size()) {
			return false;
		}
		for (int i = 0; i < other.size(); i++) {
			// Each index must appear in the matching side of the larger pair; an index that only
			// appears on the opposite side does not count.
			if (!newPair.first.contains(other.first.get(i))) {
				return false;
			} else if (!newPair.second.contains(other.second.get(i))) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Get the length of a match between two parts of a data set.
	 * 
	 * @param ds
	 *            - the dataset to match with
	 * @param start
	 *            - the start index of the first part
	 * @param end
	 *            - the start index of the second part
	 * @return the length of the sequence from the start and end points that match
	 */
	private int getLongestMatch(final double[] ds, final int start, final int end) {
		int len = 0;

		// Only the second start is bounds-checked; because start < end, start + len stays in range
		// too. Runs may overlap, e.g. with all values equal, starts 0 and 1 match up to n - 1.
		while (end + len < ds.length) {
			// Values are compared with exact double equality, so NaN never matches and ends a run.
			if (ds[start + len] != ds[end + len]) {
				break;
			}
			len++;
		}
		return len;
	}

	/**
	 * Holds a pair of groups of case ids.
	 */
	private static final class Pair {
		private final IntList first;
		private final IntList second;

		private Pair(final IntList first, final IntList second) {
			this.first = first;
			this.second = second;
		}

		@Override
		public boolean equals(final Object otherObject) {
			if (this == otherObject) {
				return true;
			}
			if (otherObject == null || getClass() != otherObject.getClass()) {
				return false;
			}
			final Pair pair = (Pair) otherObject;
			if (!first.equals(pair.first)) {
				return false;
			}
			if (!second.equals(pair.second)) {
				return false;
			}
			return true;
		}

		@Override
		public int hashCode() {
			// This hash agrees with equals because both use the two index lists in the same order.
			return 31 * first.hashCode() + second.hashCode();
		}

		public int size() {
			// Both lists of a pair are built with the same length, so the first list's size is the
			// run length.
			return first.size();
		}
	}
}
