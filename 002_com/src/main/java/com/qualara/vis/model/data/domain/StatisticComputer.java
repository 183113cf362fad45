package com.qualara.vis.model.data.domain;

import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.model.statistics.summary.SummaryStatistic;
import com.qualara.vis.specification.statistic.SummaryStatisticSpecification;
import com.qualara.vis.util.Copyright;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Computes summary statistics for each group of categorical grouping data with a single statistic.
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Example Vendor\r\n\r\nExample Vendor Products: Visualization Platform\r\n\r\n(C) Copyright Example Vendor Corp. 2003, 2011\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Vendor Corp.\r\n\r\n")
final class StatisticComputer {

	/** Passed to {@link SummaryStatistic#getInstance} so that the statistic yields a single value. */
	private static final boolean FORCE_CONVERSION_TO_SINGLE_VALUE = true;

	/**
	 * Statistic result map.  Each key is a distinct category, and the corresponding value is the statistic value
	 * for the section of the data represented by that category.
	 */
	private final Map<String, Double> results;

	/**
	 * Computes the statistic results using the arguments supplied.
	 * @param spec Summary statistic specification on which to match type of statistic to compute
	 * @param categoricalCaseValues Category of each case
	 * @param caseValues (value, weight) pair of each case
	 * @param domainCategories Categories to include as groups - only groups with included cases get a result
	 * @param included BitSet if element is <code>true</code> then the corresponding case value is included in
	 * the calculation, otherwise it is excluded.
	 * @throws VisualizationException with appropriate message and key if problem performing
	 * statistic.
	 */
	StatisticComputer(SummaryStatisticSpecification spec, String[] categoricalCaseValues, double[][] caseValues, Set<String> domainCategories, boolean[] included) throws VisualizationException {
		// Forcing a single value makes getValues()[0] in computeStatistic the whole result for
		// each group.
		this(SummaryStatistic.getInstance(spec, FORCE_CONVERSION_TO_SINGLE_VALUE),
				categoricalCaseValues,
				caseValues,
				domainCategories,
				included);
	}

	/**
	 * Computes the statistic results using the arguments supplied.
	 * @param stat Statistic to apply to the data.
	 * @param categoricalCaseValues categories.
	 * @param caseValues (value, weight) pair of each case
	 * @param domainCategories Categories to include as groups - only groups with included cases get a result
	 * @param included BitSet if element is <code>true</code> then the corresponding case value is included in
	 * the calculation, otherwise it is excluded.
	 * @throws VisualizationException with appropriate message and key if problem performing
	 * statistic.
	 */
	private StatisticComputer(SummaryStatistic stat, String[] categoricalCaseValues, double[][] caseValues, Set<String> domainCategories, boolean[] included) throws VisualizationException {
		// Interval statistics yield a pair of values per group and cannot be reduced to one sort
		// key.
		assert stat.isInterval() == false;

		Map<String, List<double[]>> accumulatedValues = accumulateValues(categoricalCaseValues, caseValues, domainCategories, included);
		// The map is wrapped unmodifiable because getResults hands it out directly to comparators.
		results = Collections.unmodifiableMap(computeAllGroups(accumulatedValues, stat));
	}

	/**
	 * Accessor for results.
	 * @return Results as a map from category name to the statistic computed from the corresponding data.
	 */
	Map<String, Double> getResults() {
		return results;
	}

	/**
	 * Computes the statistic on the values in the map grouped by the key.  The result is a map having the
	 * same keys, but with values replaced by a double, the result of the statistic computed from the values contributing
	 * to each key from the original map.
	 * @param groupValues map with keys referencing groups of statistic values
	 * @param stat Statistic to compute on each group of values
	 * @return Map with the same keys as the original whose values are the statistic of each group.
	 * @throws VisualizationException if the statistic cannot be computed.
	 */
	private static Map<String, Double> computeAllGroups(Map<String, List<double[]>> groupValues, SummaryStatistic stat) throws VisualizationException {

		// Keys are exactly the groups that received at least one included case.
		Map<String, Double> result = new HashMap<String, Double>(groupValues.size());

		for (String key : groupValues.keySet()) {

			double statValue = computeStatistic(groupValues.get(key), stat);
			result.put(key, statValue);
		}
		assert groupValues.keySet().equals(result.keySet());
		// Cannot assert equality of values since any NaN values would cause false to be returned, even if the contract is honored.
		return result;
	}

	/**
	 * Iterates over the values in <code>valueList</code> (as tuples pairing (value, weight)) and computes
	 * the statistic defined by stat.
	 * @param valueList (value, weight) tuples on which to compute the statistic.
	 * @param stat {@link SummaryStatistic} object defining the specific statistic to compute.
	 * @return The result of the summary statistic computed on the values in <code>valueList</code>.
	 * @throws VisualizationException
	 */
	private static double computeStatistic(List<double[]> valueList, SummaryStatistic stat) throws VisualizationException {
		// Build the input data and weight arrays from values
		double[][] trValueList = transposeList(valueList);
		double[] values = trValueList[0];
		double[] weights = trValueList[1];
		// The index length comes from the number of cases, so every position in the group is
		// indexed.
		int[] index = new int[values.length];
		for (int i = 0; i < index.length; i++) {
			index[i] = i;
		}
		// The weights array is passed in both weight positions, and the third argument is null.
		double statValue = stat.compute(values, weights, null, index, weights).getValues()[0];

		return statValue;
	}


	/**
	 * Accumulates data points into groups based on the case group value.
	 * @param categoricalCaseValues Values of a single categorical variable one element per data point aligned with all other arrays of data values
	 * @param caseValues Values of the variable for which the summary is being computed, one element per data point aligned with all other arrays of data values.
	 * @param domainCategories Categories to include as groups
	 * @param included BitSet if element is <code>true</code> then the corresponding case value is included in
	 * the calculation, otherwise it is excluded.
	 * @return Map<String, List<double[]>> where the key is the categorical value, and the values are double[2] {value, weight}.
	 */
	private static Map<String, List<double[]>>  accumulateValues(String[] categoricalCaseValues, double[][] caseValues, Set<String> domainCategories, boolean[] included) {
		// All three arrays must be aligned by case index; a longer included array is not allowed.
		assert categoricalCaseValues.length == caseValues.length;
		assert categoricalCaseValues.length == included.length;

		Map<String, List<double[]>> result = new HashMap<String, List<double[]>>(16);
		for (int i = 0; i < categoricalCaseValues.length; i++) {
			if (included[i]) {
				String category = categoricalCaseValues[i];
				// Cases whose category is outside the domain are skipped, and so is a null
				// category not in the set.
				if (domainCategories.contains(category)) {
					List<double[]> resultValues = result.get(category);
					if (resultValues == null) {
						// This category does not yet appear in the results list, add it
						resultValues = new LinkedList<double[]>();
						result.put(category, resultValues);
					}
					// The caller's row array is stored without a copy.
					double[] resultValue = caseValues[i];
					assert resultValue.length == 2;
					resultValues.add(resultValue);
				}
			}
		}
		return result;
	}


	/**
	 * Converts the list of (value, weight) pairs into a double[2][_] of values and weights.
	 */
	private static double[][] transposeList(List<double[]> list) {
		// The result is always 2 rows by n columns. For pairs {5,1},{7,2} it gives values [5,7]
		// and weights [1,2].
		double[][] result = new double[2][list.size()];
		final Iterator<double[]> iter = list.iterator();
		for (int i = 0; iter.hasNext(); i++) {
			final double[] values = iter.next();
			result[0][i] = values[0];
			result[1][i] = values[1];
		}
		return result;
	}
}
