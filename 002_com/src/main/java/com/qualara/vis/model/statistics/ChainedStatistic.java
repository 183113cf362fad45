package com.qualara.vis.model.statistics;

import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.model.Cases;
import com.qualara.vis.model.DataSubset;
import com.qualara.vis.model.scales.ResultDomain;
import com.qualara.vis.model.scales.Scale;
import com.qualara.vis.model.subgraph.SubGraph;
import com.qualara.vis.specification.statistic.SummaryBaseType;
import com.qualara.vis.util.stats.BasicStats;

import java.awt.Shape;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * A statistic that feeds the output of one statistic into another.
 */
public class ChainedStatistic extends PositionStatistic implements SummaryBaseReporter {
    private final PositionStatistic first;
    private final PositionStatistic second;
    /** 
     * Reporter that is used to get base values for Y dimension summary algorithms.
     */
    private SummaryBaseReporter baseReporter;
    /** Scales for all dimensions, used to compute base values. */
    private Scale[] scales;
    /** 
     * The area under the curve, used to compute base values; may be null.
     */
    private Double areaUnderCurve;

    /**
     * Creates a chained statistic which uses first to compute intermediate results,
     * and uses the second to compute the final result.
     * 
     * @param first 
     *        the first statistic to chain (the source)
     * @param second 
     *        the second statistic to chain (the sink)
     */
    public ChainedStatistic(PositionStatistic first, PositionStatistic second) {
        super(getNeeds(first, second),
              first.needsAreasForCompute() || second.needsAreasForCompute(),
              second.outputSorted());
        this.first = first;
        this.second = second;
    }
    
    @Override
    public Shape getLineGlyph(boolean respectDiscontinuity) {
        // Use the sink statistic to get the ideal line path shape, since it creates the final output
        return second.getLineGlyph(respectDiscontinuity);
    }
    
    private static Needs getNeeds(PositionStatistic first, PositionStatistic second) {
        // A base summary in the sink re-runs the source on the original data tables, so data and
        // scales must both be ready from the start.
        if(needsBase(second)) {
            // Second statistic needs to return to the original dataset to evaluate the base,
            // therefore everything needs to be there from the start
            return INITIALIZE_BOTH;
        }
        boolean needsData = first.needsData() || second.needsData();
        // If the sink needs data, initialize transforms the data through the scales to build its
        // input, so scales are needed too.
        boolean needsScales = first.needsScales() || second.needsScales() || second.needsData();
        if(needsData) {
            if(needsScales) {
                return INITIALIZE_BOTH;
            }
            else {
                return INITIALIZE_DATA;
            }
        }
        else if(needsScales) {
            return INITIALIZE_SCALES;
        }
        else {
            return INITIALIZE_NONE;
        }
    }
    
    /**
     * Returns true if the statistic is a summary statistic whose summary needs
     * a base computed from the original dataset.
     * 
     * @param statistic The statistic to test.
     * @return true if base must be returned to original dataset, false otherwise.
     */
    private static boolean needsBase(PositionStatistic statistic) {
        if(statistic instanceof SummaryPositionStatistic) {
            SummaryPositionStatistic stat = (SummaryPositionStatistic) statistic;
            return stat.getSummary().needsBase();
        }
        return false;
    }

    @Override
    public int getAddedDimensionCount() {
        // Each statistic in the chain adds its own dimensions, so the counts add up.
        return first.getAddedDimensionCount() + second.getAddedDimensionCount();
    }
    
    @Override
    public void setBaseReporter(SummaryBaseReporter baseReporter) {
    	this.baseReporter = baseReporter;
        // Pass the baseReporter down the chain, and change the base reporter of the subsequent
        // statistic to reflect the fact that base values need to be evaluated on intermediate
        // results.
        first.setBaseReporter(baseReporter);
        // The sink sees only intermediate results, so it asks this chain for its base; the chain
        // re-runs the source statistic on the outer reporter's tables.
        second.setBaseReporter(this);
    }
    
    @Override
    public void setYDimension(int yDim) {
        first.setYDimension(yDim);
        second.setYDimension(yDim);
        // Both statistics get the same Y dimension, because getBase reads yDim on the data the
        // source computes.
        super.setYDimension(yDim);
    }

    @Override
    public ResultDomain[] getResultRange(final DataSubset data, final double areaUnderCurve, final Scale[] scales)
            throws VisualizationException {
        this.setScaleSystemInformation(scales, areaUnderCurve);
        // The source computes in scaled coordinates; the intermediate is turned back to data
        // coordinates before the sink measures its range.
        data.transformUsingScales(scales);
        // First compute the ranges of the sink
        final SubGraph intermediate = this.computeIntermediate(data, scales, areaUnderCurve, null);
        intermediate.untransformUsingScales(scales);
        final ResultDomain[] results = this.second.getResultRange(intermediate, areaUnderCurve, scales);
        // Now compute the ranges of the source, and use results from the sink
        // as overrides - for example, summary statistics do not see original data, they only see
        // intermediate data, so we would get invalid ranges from the source
        data.untransformUsingScales(scales);
        final ResultDomain[] firstRanges = this.first.getResultRange(data, areaUnderCurve, scales);
        // Sink ranges win; the source range is used only for dimensions where the sink gives none.
        // The source array is assumed to be at least as long as the sink array.
        for(int i = 0; i < results.length; i++) {
            if(results[i] == null) {
                results[i] = firstRanges[i];
            }
        }
        return results;
    }
    
	private SubGraph computeIntermediate(DataSubset data, Scale[] scales, Double areaUnderCurve,
            Cases originalCases) throws VisualizationException {
		final SubGraph result = this.first.compute(data, scales, areaUnderCurve, originalCases);
        // Make sure the sink statistic reports its base through this chain
        this.second.setBaseReporter(this);
        return result;
	}

    @Override
    public void initialize(DataSubset data, Scale[] scales) throws VisualizationException {
        this.first.initialize(data, scales);
        if(this.second.needsData()) {
            data.transformUsingScales(scales);
            // The whole dataset is passed as the original cases so the sink is initialized from
            // the complete intermediate result, not from one panel.
            final SubGraph global = this.computeIntermediate(data, scales, null, data.getCases());
            data.untransformUsingScales(scales);
            global.untransformUsingScales(scales);
            this.second.initialize(global, scales);
        }
        else {
            // The sink does not need data, so it is initialized without any
            this.second.initialize(null, scales);
        }
    }
    
    @Override
    public boolean calculatesAreas() {
        return first.calculatesAreas() || second.calculatesAreas();
    }

    @Override
    public SubGraph compute(DataSubset data, Scale[] scales, Double areaUnderCurve,
                            Cases originalCases) throws VisualizationException {
        // Kept for getBase, which the sink may call during its own compute.
        this.setScaleSystemInformation(scales, areaUnderCurve);
        final SubGraph intermediate = this.computeIntermediate(data, scales, areaUnderCurve, originalCases);
        final SubGraph result = this.second.compute(intermediate, scales, areaUnderCurve, originalCases);
        // Mesh and computed data come from the source when the sink produces none.
        if(result.getMesh() == null) {
            result.setMesh(intermediate.getMesh());
        }
        if(result.getComputedStatisticData() == null) {
            result.setComputedStatisticData(intermediate.getComputedStatisticData());
        }
        // Copy description from previous graph to current graph
        final Map description = result.getDescription();
        final Map otherDescription = intermediate.getDescription();
        for(final Iterator iterator = otherDescription.keySet().iterator(); iterator.hasNext();) {
            final Object key = iterator.next();
            // On a key clash the sink's description entry is kept.
            if(!description.containsKey(key)) {
                description.put(key, otherDescription.get(key));
            }
        }
        return result;
    }
    
    private void setScaleSystemInformation(Scale[] scales, Double areaUnderCurve) {
        this.scales = scales;
        this.areaUnderCurve = areaUnderCurve;
    }

    public BasicStats getBase(SummaryBaseType base, Integer index, boolean acrossPanels, 
        int representativeRow) throws VisualizationException
    {
        // Only valid after compute or getResultRange has stored the scales.
        assert this.scales != null;
        // baseReporter must have been set through setBaseReporter; otherwise this throws a
        // NullPointerException.
        final DataSubset[] baseTables = this.baseReporter.getDataTables(representativeRow,
        		scales, base, index, acrossPanels);
        // Stays -1 when no table holds the representative row, or when the base is not COORDINATE.
        int matchRow = -1;
        int rowsAlreadyProcessed = 0;
        final List list = new LinkedList();
        for (int i = 0; i < baseTables.length; i++) {
            // Each base table is re-run through the source statistic, so the base is measured on
            // intermediate results, the same data the sink summarizes.
            final SubGraph subResult = this.first.compute(baseTables[i], this.scales, areaUnderCurve, null);
            // only COORDINATE summary needs to compute the row
            if (base == SummaryBaseType.COORDINATE && matchRow < 0)
            {
                final int[] match = subResult.getCases().getItemsMatching(new int[]{representativeRow});
                // only the first match is used
                if (matchRow < 0 && match.length > 0)
                {
                    // The match index is local to this sub-result, so the rows of earlier tables
                    // are added to turn it into a row of the concatenated data. Example: tables of
                    // 5 and 3 rows with a match at 1 in the second give row 6.
                    matchRow = match[0] + rowsAlreadyProcessed;
                }
                // Rows are counted only until the first match is found; after that matchRow is
                // fixed and the running total is no longer needed.
                rowsAlreadyProcessed += subResult.getLength();
            }
            list.add(subResult.getData());
        }

        final double[][] data = this.concatenate(list);
        if(base == SummaryBaseType.GLOBAL) {
            return this.getBaseForGlobal(data);
        }
        else if(base == SummaryBaseType.COORDINATE) {
            return this.getBaseForCoordinate(data, index, matchRow);
        }
        else if(base == SummaryBaseType.AESTHETIC) {
            return this.getBaseForGlobal(data);
        }
        // Reached for any other base type, including null.
        throw new UnsupportedOperationException("Unknown summary type " + base);
    }

    public DataSubset[] getDataTables(int representativeRow, Scale[] scales,
        SummaryBaseType base, Integer index, boolean acrossPanels)
    {
        return baseReporter.getDataTables(representativeRow, scales, base, index, acrossPanels);
    }

    public int getCaseForRow(int row)
    {
        // Rows of the intermediate result are used as case numbers without any mapping.
        return row;
    }

    private double[][] concatenate(List list) {
        int count = 0;
        int dimensionCount = 0;
        for(final Iterator iterator = list.iterator(); iterator.hasNext();) {
            final double[][] data = (double[][])iterator.next();
            // Each table is column-major, dimension by row, so the row count is data[0].length. An
            // empty list gives a 0 by 0 array, and an empty table throws.
            count += data[0].length;
            // Every table must have the same number of dimensions; the assertion checks this only
            // when assertions are enabled.
            assert dimensionCount == 0 || dimensionCount == data.length;
            dimensionCount = data.length;
        }
        final double[][] result = new double[dimensionCount][count];
        int row = 0;
        for(final Iterator iterator1 = list.iterator(); iterator1.hasNext();) {
            final double[][] data = (double[][])iterator1.next();
            for(int column = 0; column < dimensionCount; column++) {
                final double[] src = data[column];
                final double[] dest = result[column];
                final int length = src.length;
                System.arraycopy(src, 0, dest, row, length);
            }

            row += data[0].length;
        }

        return result;
    }

    /**
     * Returns a BasicStats for the values given, using only Y values for which
     * the index has the same value as the row of representativeRow.
     * 
     * @param data All values of the dataset.
     * @param index The 1-based dimension to use for comparing values, or null for all dimensions.
     * @return BasicStats for matching values on Y dimension
     */
    private BasicStats getBaseForCoordinate(double[][] data, Integer index, int representativeRow) {

        int count = 0;
        for(int i = 0; i < data[0].length; i++) {
            if(this.match(data, i, representativeRow, index)) {
                count++;
            }
        }
        // Two passes: the first counts matches so the array can be sized exactly. If matchRow is
        // -1, match indexes out of bounds.
        final double[] matchedData = new double[count];
        for(int i = 0, at = 0; i < data[0].length; i++) {
            if(this.match(data, i, representativeRow, index)) {
                matchedData[at++] = data[this.yDim][i];
            }
        }
        return new BasicStats(matchedData, null);
    }
    
    /**
     * Returns true if row a is the same as row b in all compared dimensions.
     * 
     * @param data All data.
     * @param rowA First row.
     * @param rowB Second row.
     * @return true if rows are equal on all dimensions used for comparison.
     */
    private boolean match(double[][] data, int rowA, int rowB, Integer index) {
        if(index == null) {
            for(int i = 0; i < data.length; i++) {
                // The Y dimension is skipped, because Y is the value being summarized, not a
                // coordinate.
                if(i != this.yDim && data[i][rowA] != data[i][rowB]) {
                    return false;
                }
            }
            return true;
        }
        else {
            final int dimension = index.intValue();
            // index is 1-based, so index 1 compares dimension 0.
            return data[dimension - 1][rowA] == data[dimension - 1][rowB];
        }
    }
    
    /**
     * Returns a BasicStats for all the values passed in the Y column.
     * 
     * @param data All values of the dataset.
     * @return BasicStats for all values on Y dimension.
     */
    private BasicStats getBaseForGlobal(double[][] data) {
        return new BasicStats(data[this.yDim], null);
    }
    
    
}
