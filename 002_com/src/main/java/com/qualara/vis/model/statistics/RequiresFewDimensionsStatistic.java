/*
 * Lets a position statistic that handles only a fixed number of leading dimensions run on data
 * with extra trailing dimensions. The extra columns act as conditions: rows are grouped by their
 * condition values, and each group is computed separately through the subclass's
 * computeWithCorrectDimensions. The group results are then joined into one subgraph, with break
 * rows after each non-empty group. getResultRange calls compute on scale-transformed data and
 * derives the y domain from the computed values.
 */
package com.qualara.vis.model.statistics;

import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.model.Cases;
import com.qualara.vis.model.DataSubset;
import com.qualara.vis.model.FilteredDataSubset;
import com.qualara.vis.model.scales.ResultDomain;
import com.qualara.vis.model.scales.Scale;
import com.qualara.vis.model.subgraph.IntervalSubGraph;
import com.qualara.vis.model.subgraph.PointSubGraph;
import com.qualara.vis.model.subgraph.SubGraph;
import com.qualara.vis.util.DoubleArrayKey;
import com.qualara.vis.util.IntList;
import com.qualara.vis.util.OrderedMap;
import com.qualara.vis.util.Range;
import com.qualara.vis.util.SMath;
import com.qualara.vis.util.stats.BasicStats;

import java.util.Iterator;
import java.util.Map;

/**
 * <p>
 * The main purpose of this class is to implement the getResultRange method.
 * </p>
 * <p>
 * Subclasses MUST override computeWithCorrectDimensions and crash if the array is not the correct
 * size for them.
 * </p>
 * 
 */
public abstract class RequiresFewDimensionsStatistic extends PositionStatistic
{
	/**
	 * When true, the y domain is widened to take in zero, provided the y scale maps zero to a
	 * finite value. When false, the y domain is clipped to the range of data column 1.
	 */
	private final boolean includeZero;
	
	protected RequiresFewDimensionsStatistic(PositionStatistic.Needs initializeNeeds, boolean needsAreasForCompute, boolean includeZero,
			boolean makesMultiples)
	{
		super(initializeNeeds,needsAreasForCompute, true);
		this.includeZero = includeZero;
	}

	/**
	 * Computes the result range of the y dimension from the computed values,
	 * including zero in the domain if 'includeZero' is true.
	 */
	public ResultDomain[] getResultRange(DataSubset data, double areaUnderCurve, Scale[] scales) throws VisualizationException
	{
		// The transform, compute and untransform steps must run in this order: compute requires
		// transformed input, and untransforming restores the subset for the caller.
		ResultDomain[] ranges = super.getResultRange(data, areaUnderCurve, scales);
		data.transformUsingScales(scales);
		SubGraph subGraph = compute(data, scales, new Double(areaUnderCurve),null);
		data.untransformUsingScales(scales);
		
		double[] values = subGraph.getData()[yDim];
		
		Scale yScale = scales[yDim];
		// The computed values are in transformed units, so their minimum and maximum are mapped
		// back through the y scale before building the range.
		Range range = new Range(yScale.inverseTransformValue(SMath.min(values)),
				yScale.inverseTransformValue(SMath.max(values)));
		if (includeZero)
		{
			// A zero that the scale turns into NaN or an infinity cannot be shown on it, so the
			// range is then kept without zero.
			double v = yScale.transformValue(0.0);
			if (Double.isNaN(v) || Double.isInfinite(v))
			{
				// don't add the zero
				ranges[yDim] = new ResultDomain(range,false);
			}
			else
			{
				ranges[yDim] = new ResultDomain(range.union(0.0), false);
			}
		}
		else
		{
			// The untransformed column 1 is summarised alone, which is why its range is read at
			// index 0.
			Range dataRange = new BasicStats(data.getData()[1], null).getRange(0);
			ranges[yDim] = new ResultDomain(range.intersect(dataRange),false);
		}
		return ranges;
	}


	/**
	 * Splits the data into groups by the extra (conditional) dimensions when
	 * there are more than allowed, then calls {@link #computeWithCorrectDimensions(DataSubset, Scale[], Double)}
	 */
	public SubGraph compute(DataSubset datasubset, Scale[] scales, Double areaUnderCurve, Cases originalCases) throws VisualizationException
	{
		// Conditional columns are those beyond the allowed count. For example, 4 dimensions with 2
		// allowed give 2 conditional columns and 2 regular ones. A clustered first scale forces at
		// least one conditional column.
		int possibleDimensions = getAllowedDimensions();
		int nConditional;
		if(scales[0].isClustered()){
			nConditional = Math.max(datasubset.getDimensionCount() - possibleDimensions, 1);
		}else{
			nConditional = datasubset.getDimensionCount() - possibleDimensions;
		}
		if (nConditional <= 0)
		{
			// With no extra columns, the subclass result is returned as is, with no grouping or
			// break rows.
			return computeWithCorrectDimensions(datasubset, scales, areaUnderCurve);
		}
		int nRegular = datasubset.getDimensionCount() - nConditional;
		// Regular columns are the leading ones and conditional columns the trailing ones. The
		// helper arrays hold references to the input columns, not copies.
		double[][] conditionalData = makeConditionalData(nConditional, datasubset.getData(), nRegular);
		double[][] regularData = makeRegularData(nRegular, datasubset.getData());
		Scale[] regularScales = makeRegularScales(nRegular, scales);
		// Each key stands for one distinct combination of conditional values and maps to the row
		// indices that share it.
		Map splitting = mapConditionsToRows(conditionalData);
		DataSubset regular = new DataSubset(regularData,datasubset.getWeights(),datasubset.getCases());
		SubGraph[] results = new SubGraph[splitting.size()];
		int[] conditionRow = new int[splitting.size()];
		int index = 0;
		int totalRows = 0;
		boolean isPairs = false;
		for (Iterator iterator = splitting.keySet().iterator(); iterator.hasNext();)
		{
			DoubleArrayKey key = (DoubleArrayKey) iterator.next();
			conditionRow[index] = key.getRow();
			FilteredDataSubset filtered = new FilteredDataSubset(regular,(IntList) splitting.get(key));
			results[index] = computeWithCorrectDimensions(filtered,regularScales,areaUnderCurve);
			totalRows += results[index].getLength();
			// isPairs is overwritten on every group, so after the loop it reflects the last group,
			// and that value sets the padding for all groups in the copy loop below.
			isPairs = results[index] instanceof IntervalSubGraph;
			if (results[index].getLength() > 0)
			{
			 // Each non-empty group reserves one break row after its results, or two when the
			 // result is an interval subgraph.
			 totalRows += isPairs ?  2 : 1; // pad with break rows
			}
			index++;
		}
		double[][] data = new double[datasubset.getData().length][totalRows];
		int[][] cases = new int[totalRows][];
		// With no groups there are no rows; computing on the whole regular subset still yields a
		// result whose type and weight presence decide the empty output.
		if (results.length == 0)
		{
			// With no groups, an empty computation only decides the type of the empty result.
			results = new SubGraph[] {computeWithCorrectDimensions(regular, regularScales, areaUnderCurve)};
		}
		// The output carries weights only if the first group's result has weights.
		double[] weights = results[0].getWeights() == null ? null :  new double[totalRows];
		index = 0;
		for (int i = 0; i < conditionRow.length; i++)
		{
			SubGraph result = results[i];
			// Empty groups are skipped here, which matches the counting loop that reserved no
			// break rows for them.
			if (result.getLength() == 0) continue;
			double[][] currentData = result.getData();
			for (int j = 0; j < result.getLength(); j++)
			{
				for (int k = 0; k < nRegular; k++)
				{
					data[k][index] = currentData[k][j];
				}
				for (int k = 0; k < nConditional; k++)
				{
					// Every output row of a group gets the condition values of the row stored in
					// the group's key, so the whole group shares that key's values.
					data[k + nRegular][index] = conditionalData[k][conditionRow[i]];
				}
				cases[index] = result.getCases().getCases(j);
				if (weights != null)
				{
					weights[index] = result.getWeights()[j];
				}
				index++;
			}
			insertBreak(data, index++, cases);
			if (isPairs)
			{
				insertBreak(data, index++,cases);
			}
		}
		// The first result's type decides the type of the combined subgraph.
		if (results[0] instanceof IntervalSubGraph)
		{
			return new IntervalSubGraph(data,weights,Cases.makeOneToManyCases(cases));
		}
		if (results[0] instanceof PointSubGraph)
		{
			return new PointSubGraph(data,weights,Cases.makeOneToManyCases(cases));
		}
		throw new IllegalStateException("Cannot use RequiresFewDimensionsStatistic for subgraphs: " + results[0]);
	}

	/**
	 * Fills the break row by copying the previous row, then sets y to NaN and gives it an empty
	 * case list. When two earlier rows exist, x steps on by half the last step: previous x values
	 * 1 and 3 give a break x of 3 + (3 - 1) / 2 = 4.
	 */
	private void insertBreak(double[][] data, int index,int[][] cases)
	{
		for (int k = 0; k < data.length; k++)
		{
			data[k][index] = data[k][index - 1];
		}
		if (index > 1)
		{
			data[0][index] += (data[0][index] - data[0][index-2]) / 2.0d;
		}
		data[yDim][index] = Double.NaN;
		cases[index] = new int[] {};
	}

	/**
	 * @pre this is a stats-like auxiliary method for PositionStatistics - input
	 *      data must be transformed already
	 */
	protected abstract SubGraph computeWithCorrectDimensions(DataSubset datasubset, 
			Scale[] scales,Double areaUnderCurve) throws VisualizationException;
	

	/**
	 * Scans every row of the conditional columns; rows with equal keys are appended to the same
	 * IntList in row order. conditionalData must hold at least one column.
	 */
	private Map mapConditionsToRows(double[][] conditionalData)
	{
		Map splitting = new OrderedMap();
		for (int i = 0; i < conditionalData[0].length; i++)
		{
			DoubleArrayKey key = new DoubleArrayKey(conditionalData,i,-1);
			IntList rows = (IntList) splitting.get(key);
			if (rows == null)
			{
				rows = new IntList();
				splitting.put(key,rows);
			}
			rows.add(i);
		}
		return splitting;
	}

	private Scale[] makeRegularScales(int nRegular, Scale[] scales)
	{
		Scale[] regularScales = new Scale[nRegular];
		for (int i = 0; i < regularScales.length; i++)
		{
			regularScales[i] = scales[i];
		}
		return regularScales;
	}

	private double[][] makeRegularData(int nRegular, double[][] inputData)
	{
		double[][] regularData = new double[nRegular][];
		for (int i = 0; i < regularData.length; i++)
		{
			regularData[i] = inputData[i];
		}
		return regularData;
	}

	private double[][] makeConditionalData(int nConditional, double[][] inputData, int nRegular)
	{
		double[][] conditionalData = new double[nConditional][];
		for (int i = 0; i < conditionalData.length; i++)
		{
			conditionalData[i] = inputData[i + nRegular];
		}
		return conditionalData;
	}

	/**
	 * The number of leading dimensions that computeWithCorrectDimensions expects.
	 */
	protected abstract int getAllowedDimensions();

}
