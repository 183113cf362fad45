/*
 * Merges items whose numeric values match in every dimension into one output point.
 * makeAggegationMap groups row indices under a key built from each row of the data. It uses a
 * LinkedHashMap, so groups keep the order in which their first row appears. compute then emits one
 * point per group: it copies the numbers and strings of the group's first row, sums the weights
 * when weights exist and concatenates each member row's cases. Strings play no part in the key, so
 * rows with equal numbers but different strings are merged and keep the first row's strings.
 */
package com.qualara.vis.model.statistics;

import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.model.Cases;
import com.qualara.vis.model.DataSubset;
import com.qualara.vis.model.scales.Scale;
import com.qualara.vis.model.subgraph.PointSubGraph;
import com.qualara.vis.model.subgraph.SubGraph;
import com.qualara.vis.util.DoubleArrayKey;
import com.qualara.vis.util.IntList;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Group the data. Items with identical values in every dimension are merged into
 * a single item; their weights are summed and all their cases are retained.
 */
public class Aggregate extends PositionStatistic {

	public Aggregate() {
		super(INITIALIZE_NONE, false, true);
	}

	@Override
	public SubGraph compute(DataSubset inputData, Scale[] scales,
			Double areaUnderCurve, Cases originalCases) throws VisualizationException {

		final double[][] baseData = inputData.getData();
		final String[][] baseStrings = inputData.getStrings();
		final double[] baseWeights = inputData.getWeights();
		final Cases baseCases = inputData.getCases();
		
		// The row count comes from the cases rather than from the data, because with zero
		// dimensions baseData has no columns to count. In that case every row gets the same key
		// and all rows collapse into one item.
		final Map map = makeAggegationMap(baseData, baseCases.getItemCount());

		final int N = map.size();
		final double[][] data = new double[baseData.length][N];
		String[][] strings = null;
		if (baseStrings != null) {
			// Only string columns that exist in the input are allocated; a null column stays null
			// in the output.
			strings = new String[baseData.length][];
			for (int i = 0; i < strings.length; i++)
				if (baseStrings[i] != null)
					strings[i] = new String[N];
		}
		double[] weights = baseWeights == null ? null : new double[N];
		int[][] cases = new int[N][];
		int aggIndex = 0;
		
		for (Iterator iterator = map.values().iterator(); iterator.hasNext();) {
			IntList rows = (IntList) iterator.next();
			// Any row of the group would serve for the numbers because they are equal there, so
			// the first is used.
			int row = rows.get(0);
			cases[aggIndex] = makeCases(rows, baseCases);
			if (weights != null)
				for (int r = 0; r < rows.size(); r++)
					weights[aggIndex] += baseWeights[rows.get(r)];
			for (int d = 0; d < data.length; d++)
				data[d][aggIndex] = baseData[d][row];
			if (strings != null)
				for (int d = 0; d < strings.length; d++)
					if (strings[d] != null)
						strings[d][aggIndex] = baseStrings[d][row];
			aggIndex++;
		}
		return new PointSubGraph(data, strings, weights, 
				Cases.makeOneToManyCases(cases));
	}

	private int[] makeCases(IntList rows, Cases cases) {
		final IntList result = new IntList(rows.size());
		for (int i = 0; i < rows.size(); i++)
			result.add(cases.getCases(rows.get(i)));
		return result.asArray();
	}

	private Map makeAggegationMap(double[][] baseData, int n) {
		final Map map = new LinkedHashMap();
		for (int i = 0; i < n; i++) {
			final DoubleArrayKey key = new DoubleArrayKey(baseData, i, -1);
			
			IntList rows = (IntList) map.get(key);
			if (rows == null) {
				rows = new IntList();
				map.put(key, rows);
			}
			rows.add(i);
		}
		return map;
	}

}
