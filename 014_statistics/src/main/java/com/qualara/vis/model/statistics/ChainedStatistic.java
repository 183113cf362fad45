/*
 * Lets two position statistics run as one, with the second statistic applied to the output of the
 * first. Data passes through first.compute into an intermediate SubGraph, and that SubGraph is
 * then fed to second.compute. Any mesh, computed data or description entries that the second
 * result lacks are filled in from the first. Scales and area under curve are kept from the latest
 * compute or getResultRange call. The chain also acts as the base reporter for the second
 * statistic, so getBase can rebuild first-stage summaries from the outer reporter's tables. For
 * this to work, compute or getResultRange must run before getBase.
 */
package com.qualara.vis.model.statistics;

import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.model.Cases;
import com.qualara.vis.model.DataSubset;
import com.qualara.vis.model.scales.Scale;
import com.qualara.vis.model.subgraph.SubGraph;
import com.qualara.vis.specification.statistic.SummaryBaseType;
import com.qualara.vis.util.Range;
import com.qualara.vis.util.stats.BasicStats;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * The Chained Statistic wraps two statistics, applying the second one to the result of the first,
 * so that the pair can be treated as a single statistic.
 */
public class ChainedStatistic extends PositionStatistic implements SummaryBaseReporter {
    private final PositionStatistic first;

    private final PositionStatistic second;

    private SummaryBaseReporter baseReporter;
    private double[][] dataForBase;
    private Scale[] scales;
    private Double areaUnderCurve;

    public ChainedStatistic (final PositionStatistic first, final PositionStatistic second) {
        // Areas are needed if either statistic needs them, while output sorting comes from the
        // second statistic because its result is what the chain returns.
        super (getNeeds (first, second), first.needsAreasForCompute() || second.needsAreasForCompute(), second.outputSorted());
        this.first = first;
        this.second = second;
    }

    /**
     * If the second statistic's summary needs a base, the chain always asks for both scales and
     * data. When the second statistic needs data, scales are needed as well, because initialize
     * transforms the table with the scales before running the first stage.
     */
    private static Needs getNeeds (final PositionStatistic first, final PositionStatistic second) {
        if (needsBase (second)) {
            return INITIALIZE_BOTH;
        }
        final boolean needsData = first.needsData() || second.needsData();
        final boolean needsScales = first.needsScales() || second.needsScales() || second.needsData();
        if (needsData) {
            if (needsScales) {
                return INITIALIZE_BOTH;
            } else {
                return INITIALIZE_DATA;
            }
        } else {
            if (needsScales) {
                return INITIALIZE_SCALES;
            } else {
                return INITIALIZE_NONE;
            }
        }
    }

    private static boolean needsBase (final PositionStatistic statistic) {
        if (statistic instanceof SummaryPositionStatistic) {
            final SummaryPositionStatistic summaryStatistic = (SummaryPositionStatistic) statistic;
            return summaryStatistic.getSummary().needsBase();
        }
        return false;
    }

    public int getAddedDimensionCount() {
        return first.getAddedDimensionCount() + second.getAddedDimensionCount();
    }

    /**
     * The first statistic reports to the outer reporter, but the second reports to this chain, so
     * the second statistic's base requests are answered by getBase from first-stage output.
     */
    public void setBaseReporter (final SummaryBaseReporter baseReporter) {
        this.baseReporter = baseReporter;
        first.setBaseReporter (baseReporter);
        second.setBaseReporter (this);
    }

    /**
     * The chain's own yDim must match, since getBaseForGlobal and getBaseForCoordinate read
     * data[yDim].
     */
    public void setYDimension(final int yDim) {
        this.first.setYDimension (yDim);
        this.second.setYDimension (yDim);
        super.setYDimension (yDim);
    }

    public Range[] getResultRange (final DataSubset subset, final double areaUnderCurve, final Scale[] scales) throws VisualizationException {
        // This records the scales and area so that getBase works while the second statistic
        // computes its range.
        setScaleSystemInformation(scales, new Double (areaUnderCurve));
        // The subset is in scaled space while the first statistic computes, and the intermediate
        // result is returned to data units before the second statistic sees it. The subset is then
        // untransformed again before the first statistic's own range is taken.
        subset.transformUsingScales(scales);
        final SubGraph subgraph = computeIntermediate (subset, scales, new Double (areaUnderCurve), null);
        subgraph.untransformUsingScales(scales);

        final Range[] secondRange = second.getResultRange (subgraph, areaUnderCurve, scales);
        subset.untransformUsingScales(scales);
        final Range[] firstRange = first.getResultRange (subset, areaUnderCurve, scales);

        // Dimensions for which the second statistic gives no range fall back to the first
        // statistic's range. For example, second [null, r] and first [a, b] give [a, r].
        // firstRange must be at least as long as secondRange.
        for (int i = 0; i < secondRange.length; i++) {
            if (secondRange[i] == null) {
                secondRange[i] = firstRange[i];
            }
        }
        return secondRange;
    }

    private SubGraph computeIntermediate (final DataSubset subset, final Scale[] scales, final Double areaUnderCurve, final Cases cases) throws VisualizationException {
        final SubGraph subgraph;
        subgraph = first.compute (subset, scales, areaUnderCurve, cases);
        // This points the second statistic's base reporter back at this chain before the second
        // stage uses it.
        second.setBaseReporter (this);
        return subgraph;
    }

    public void initialize (final DataSubset dataTable, final Scale[] scales) throws VisualizationException {
        first.initialize (dataTable, scales);
        // The transformed rows are kept in dataForBase, where match compares them as reference
        // cases when a coordinate base is requested.
        if (needsBase (second) || second.needsData()) {
            dataTable.transformUsingScales (scales);
            dataForBase = dataTable.getData();
        }
        if (second.needsData()) {
            // There is no area under curve during initialization, and the table's own cases carry
            // through to the intermediate result.
            final SubGraph subgraph = computeIntermediate (dataTable, scales, null, dataTable.getCases());
            subgraph.untransformUsingScales (scales);
            second.initialize (subgraph, scales);
        } else {
            // A second statistic that needs no data is initialized with scales only.
            second.initialize (null, scales);
        }
    }

    public boolean calculatesAreas () {
        return first.calculatesAreas() || second.calculatesAreas();
    }

    public SubGraph compute (final DataSubset subset,final Scale[] scales, final Double areaUnderCurve, final Cases summaryCases) throws VisualizationException {
        setScaleSystemInformation(scales, areaUnderCurve);
        final SubGraph firstSubGraph = computeIntermediate (subset, scales, areaUnderCurve, summaryCases);
        final SubGraph secondSubGraph = second.compute (firstSubGraph, scales, areaUnderCurve, summaryCases);

        // The second stage may produce no mesh or computed data of its own, and in that case the
        // first stage's values are carried forward.
        if (secondSubGraph.getMesh() == null) {
            secondSubGraph.setMesh (firstSubGraph.getMesh());
        }
        if (secondSubGraph.getComputedStatisticData() == null) {
            secondSubGraph.setComputedStatisticData (firstSubGraph.getComputedStatisticData());
        }
        final Map newDescription = secondSubGraph.getDescription();
        final Map oldDescription = firstSubGraph.getDescription();

        // Description entries from the first stage are added only where the second stage has no
        // entry for that key, so the second stage's entries win.
        for (final Object element : oldDescription.keySet()) {
            if (! newDescription.containsKey (element)) {
                newDescription.put (element, oldDescription.get (element));
            }
        }
        return secondSubGraph;
    }

    private void setScaleSystemInformation (final Scale[] scales, final Double areaUnderCurve) {
        this.scales = scales;
        this.areaUnderCurve = areaUnderCurve;
    }

    public BasicStats getBase (final SummaryBaseType type, final Integer dimension, final boolean splitFacet, final int row) throws VisualizationException {
        // scales is set only by compute or getResultRange, so getBase fails if neither has run
        // yet.
        assert this.scales != null;
        final DataSubset[] dataTables = baseReporter.getDataTables (row, scales, type, dimension, splitFacet);
        final List<double[][]> summaryData = new LinkedList<double[][]>();
        // Each table from the outer reporter is summarized again by the first statistic, so the
        // base is measured in first-stage output and not in raw data.
        for (final DataSubset dataTable : dataTables) {
            final SubGraph subgraph = first.compute (dataTable, scales, areaUnderCurve, null);
            summaryData.add (subgraph.getData());
        }
        final double[][] data = extractData (summaryData);
        // AESTHETIC uses the same whole-column base as GLOBAL, and any other type throws.
        if (type == SummaryBaseType.GLOBAL) {
            return getBaseForGlobal (data);
        } else if (type == SummaryBaseType.COORDINATE) {
            return getBaseForCoordinate (data, dimension, row);
        } else if (type == SummaryBaseType.AESTHETIC) {
            return getBaseForGlobal (data);
        }
        throw new UnsupportedOperationException (new StringBuffer().append ("Unknown summary type ").append (type).toString());
    }

    public DataSubset[] getDataTables (final int row, final Scale[] scales, final SummaryBaseType type, final Integer dimension, final boolean splitFacet) {
        return baseReporter.getDataTables (row, scales, type, dimension, splitFacet);
    }

    /**
     * Rows map to cases one to one in the intermediate data.
     */
    public int getCaseForRow (final int row) {
        return row;
    }

    /**
     * This method takes a list of data tables, each a double[dimensions][cases] array with the same
     * number of dimensions, and merges them into one data table whose cases are the cases of the
     * passed-in tables concatenated to one another.
     *
     * @param dataTables A list of double[][] arrays, each indexed by dimension and then by case
     * @return A double[dimensions][totalCases] array, the concatenation of all of the cases in the passed-in arrays
     */
    private double[][] extractData (final List dataTables) {
        // In the first pass, total cases are summed and every table is checked to have the same
        // dimension count. Reading dataTable[0] needs at least one dimension per table. An empty
        // list yields double[0][0].
        int newSize = 0;
        int newDimension = 0;
        for (final Iterator iter = dataTables.iterator(); iter.hasNext();) {
            final double[][] dataTable = (double[][]) iter.next();
            newSize += dataTable[0].length;
            assert newDimension == 0 || newDimension == dataTable.length;
            newDimension = dataTable.length;
        }
        final double[][] result = new double[newDimension][newSize];
        int currentStart = 0;
        // For example, tables of 2x3 and 2x4 fill a 2x7 result, and the second table is copied
        // starting at column 3.
        for (final Iterator iter = dataTables.iterator(); iter.hasNext();) {
            final double[][] element = (double[][]) iter.next();
            for (int j = 0; j < newDimension; j++) {
                final double[] currentElement = element[j];
                System.arraycopy (currentElement, 0, result[j], currentStart, currentElement.length);
            }
            currentStart += element[0].length;
        }
        return result;
    }

    private BasicStats getBaseForCoordinate (final double[][] data, final Integer dimension, final int row) {
        // The first pass counts the matching cases so that newData can be sized exactly before the
        // second pass fills it with their y values.
        int newSize = 0;
        for (int i = 0; i < data[0].length; i++) {
            if (match (data, i, dataForBase, row, dimension)) {
                newSize++;
            }
        }
        final double[] newData = new double[newSize];
        for (int i = 0, index = 0; i < data[0].length; i++) {
            if (match (data, i, dataForBase, row, dimension)) {
                newData[index++] = data[yDim][i];
            }
        }
        return new BasicStats (newData, null);
    }

    private boolean match (final double[][] summary, final int caseIndex, final double[][] base, final int baseCaseIndex, final Integer dimension) {
        // With no dimension given, every dimension except yDim must be exactly equal as a double.
        if (dimension == null) {
            for (int i = 0; i < summary.length; i++) {
                if (i != yDim && summary[i][caseIndex] != base[i][baseCaseIndex]) {
                    return false;
                }
            }
            return true;
        } else {
            // The dimension is 1-based, so for example dimension 1 compares row 0 of the summary
            // with row 0 of the base.
            final int dim = dimension.intValue();
            return summary[dim - 1][caseIndex] == base[dim - 1][baseCaseIndex];
        }
    }

    private BasicStats getBaseForGlobal (final double[][] data) {
        return new BasicStats (data[yDim], null);
    }
}
