/*
 * Filters a group of data by a summary value: it computes the configured summary of the group's
 * y-dimension values and either passes the whole group through as points or returns an empty point
 * set. The empty set is returned when the summary falls outside the bounds, where min is inclusive
 * and max exclusive. With neither bound set, the group is passed through without computing the
 * summary.
 */
package com.qualara.vis.model.statistics;

import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.model.Cases;
import com.qualara.vis.model.DataSubset;
import com.qualara.vis.model.scales.Scale;
import com.qualara.vis.model.statistics.summary.SummaryStatistic;
import com.qualara.vis.model.subgraph.PointSubGraph;
import com.qualara.vis.model.subgraph.SubGraph;
import com.qualara.vis.specification.statistic.SummaryStatisticSpecification;
import com.qualara.vis.specification.statistic.SummaryType;
import com.qualara.vis.specification.statistic.WhenStatisticSpecification;

/**
 * Statistic which tests whether a particular subgroup of data matches the
 * summary statistic specified in the WhenStatistic
 */
public class WhenStatistic extends PositionStatistic {
    private final SummaryStatistic summary;
    /**
     * Optional bounds; passesTest treats min as inclusive and max as exclusive.
     */
    private final Double min, max;

    public WhenStatistic(WhenStatisticSpecification specification) {
        super(PositionStatistic.INITIALIZE_NONE, false, false);

        SummaryType type = specification.getMethod();
        // A missing method falls back to a count summary.
        if (type == null) type = SummaryType.COUNT;
        summary = SummaryStatistic.getInstance(new SummaryStatisticSpecification(type));
        min = specification.getMin();
        max = specification.getMax();
    }

    @Override
    public SubGraph compute(DataSubset data, Scale[] scales, Double areaUnderCurve, Cases originalCases) throws VisualizationException {
        if (min != null || max != null) {
            if (passesTest(data)) {
                return new PointSubGraph(data.getData(), data.getStrings(), data.getWeights(), data.getCases());
            }
            else {
                // A failing group yields a point graph with the same dimension count but no
                // points.
                return new PointSubGraph(new double[data.getDimensionCount()][0], null, Cases.makeNull());
            }
        }
        else {
            return new PointSubGraph(data.getData(), data.getStrings(), data.getWeights(), data.getCases());
        }
    }

    private boolean passesTest(DataSubset data) throws VisualizationException {
        double[] weights = data.getWeights();
        double[][] values = data.getData();
        // The summary runs over the values of the dimension given by getYDim, weighted by the
        // group's weights.
        SummaryStatisticResult stats = summary.compute(values[getYDim()], weights, 0, null, weights);
        // A range result passes when it overlaps [min, max): with min 5, the range (3, 6) passes
        // because its upper end, 6, is not below 5.
        if (stats.isRange()) {
            if (min != null && Math.max(stats.getValues()[0], stats.getValues()[1]) < min) {
                return false;
            }
            if (max != null && Math.min(stats.getValues()[0], stats.getValues()[1]) >= max) {
                return false;
            }
        }
        else {
            // A single value v must satisfy min <= v < max; with min 5 and max 10, 5 passes and 10
            // fails.
            if (min != null && stats.getValues()[0] < min) {
                return false;
            }
            if (max != null && stats.getValues()[0] >= max) {
                return false;
            }
        }
        return true;
    }
}
