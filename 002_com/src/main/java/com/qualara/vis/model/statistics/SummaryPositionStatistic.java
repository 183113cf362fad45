package com.qualara.vis.model.statistics;

import com.qualara.vis.exception.StatisticNeedsContinuousException;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.model.Cases;
import com.qualara.vis.model.DataSubset;
import com.qualara.vis.model.scales.ResultDomain;
import com.qualara.vis.model.scales.Scale;
import com.qualara.vis.model.statistics.summary.SummaryStatistic;
import com.qualara.vis.model.subgraph.IntervalSubGraph;
import com.qualara.vis.model.subgraph.PointSubGraph;
import com.qualara.vis.model.subgraph.SubGraph;
import com.qualara.vis.specification.statistic.AugmentType;
import com.qualara.vis.util.Range;

/**
 * A summary statistic aggregates interval or ratio data along a given scale,
 * <i>y</i>.  In effect, summary statistics reduce two dimensions of data into
 * one but they don't actually change the declared scale levels.
 */
public class SummaryPositionStatistic extends PositionStatistic {
    /**
     * The summary is shared by compute and getResultRange, and both reset it before use, so one
     * instance must not be used by two computations at once.
     */
    private final SummaryStatistic summary;
    private AugmentType augment;


    public SummaryPositionStatistic(SummaryStatistic summary,
                                    AugmentType augmentType) {
        super(INITIALIZE_NONE, false, false);
        this.summary = summary;
        this.augment = augmentType;
    }

    public int getAddedDimensionCount() {
        return summary.getAddedDimensionCount();
    }

    public void setBaseReporter(SummaryBaseReporter baseReporter) {
        summary.setBaseReporter(baseReporter);
    }

    public SummaryStatistic getSummary() {
        return summary;
    }

    public boolean allowsCategoricalOutput() {
        return summary.allowsCategoricalOutput();
    }

    public SubGraph compute(DataSubset inputData,
                            final Scale[] scales,
                            Double areaUnderCurve,
                            Cases originalCases)
                                          throws VisualizationException {

        // Checked before reset so an incompatible call leaves the summary state untouched.
        if (!summary.compatibleScales(scales, yDim)) {
            throw new StatisticNeedsContinuousException();
        }
        assert yDim < inputData.getDimensionCount();

        // The summary keeps state between calls, so it is cleared before each computation.
        summary.reset();
        double[][] input = inputData.getData();
        Indexer splitIndexer = new Indexer(input,
                inputData.getStrings(),
                inputData.getWeights(),
                inputData.getCases(), summary, yDim,
                input.length, scales, originalCases);

        // Missing category crossings are only generated when every
        // non-y dimension is categorical.
        if (augment != AugmentType.NONE && augmentData(scales)) {
            splitIndexer.augmentWithMissingCategoryCrossings(scales);
        }

        double[][] resultData = splitIndexer.makeSummaryData();
        Cases resultCases = splitIndexer.getCases();

        // We've finished computing the data.  Now hope that the
        // subgraph computes the right points
        if (summary.isInterval()) {
            return new IntervalSubGraph(resultData, null, resultCases);
        }
        return new PointSubGraph(resultData, null, resultCases);
    }

    /**
     * Returns false for null scales, so augmentation never happens without scales. A null entry at
     * a non-y index would fail inside isCategorical.
     */
    private boolean augmentData(Scale[] scales) {
        if (scales == null) {
            return false;
        }

        // check that for each dimension other than the y dimension
        // the corresponding scale is categorical.

        for (int i = 0; i < scales.length; ++i) {
            if (i == yDim) {
                continue;
            }
            if (!SummaryPositionStatistic.isCategorical(scales[i])) {
                return false;
            }
        }
        return true;
    }

    /**
     * Special scales count as categorical here, so they never block augmentation.
     */
    public static boolean isCategorical(Scale scale) {
       return (scale.isSpecial() || scale.isCategorical());
    }

    /**
     * Overrides the parent's result range so that the y dimension holds the
     * range of the computed summary results.
     *
     * @param data a subset of the data to be visualized from which to compute the
     * domain.
     * @param areaUnderCurve passed on to the parent's computation.
     * @param scales the scale bounds for the super class to work within.
     * @return the ResultDomain for each dimension.
     */
    @Override
    public ResultDomain[] getResultRange(DataSubset data,
                                         double areaUnderCurve,
                                         Scale[] scales)
                                                        throws VisualizationException {
        // Pass the scales on to super so we get their opinion as to the domain...
        ResultDomain[] resultDomains = super.getResultRange(data, areaUnderCurve, scales);
        // Now force a computation of the summary result.
        resultDomains[yDim] = makeResultDomain(data, scales);

        return resultDomains;
    }

    /**
     * Converts every dimension to scaled positions in place, computes the summary there, then
     * converts back. The caller's arrays are changed for the duration, so an exception from
     * compute leaves them in transformed form.
     */
    private ResultDomain makeResultDomain(DataSubset data, Scale[] scales) throws VisualizationException {
        assert scales != null;

        summary.reset();
        double[][] input = data.getData();
        // Convert the posn values to scaled positions
        for (int v = 0; v < input.length; ++v) {
            for (int i = 0; i < input[v].length; ++i) { // Rows
                if (scales[v] != null) {
                    input[v][i] = scales[v].transformValue(input[v][i]);
                }
            }
        }

        SubGraph subGraph = compute(data, scales, null, null);
        // The output dimension is 1 when there are two or more dimensions and 0 otherwise, which
        // is not always yDim.
        int outputDim = data.getDimensionCount() > 1 ? 1: 0;  // currently, we use the dim number here rather than yDim, which is "sometimes 0".  The relationship needs clarification.
        Scale scale = scales[outputDim];
        // The empty range is mapped back from scaled positions, so the domain starts from the
        // summary's empty result in data units.
        Range baseRange = summary.getEmptyRange();
        baseRange = new Range(scale.inverseTransformValue(baseRange.getMin()),
                              scale.inverseTransformValue(baseRange.getMax()));
        ResultDomain result = new ResultDomain(baseRange, scale.isCategorical());

        double[] statResults = subGraph.getData()[outputDim];
        // filter out NaN in summary statistic results.
        for (double value : statResults) {
            if (!Double.isNaN(value) && !Double.isInfinite(value)) {
                result.addValue(scale.inverseTransformValue(value));
            }
        }

        // Then convert the positions back to the original scale
        // so the caller's data is left unchanged.
        for (int v = 0; v < input.length; ++v) {
            for (int i = 0; i < input[v].length; ++i) { // Rows
                if (scales[v] != null) {
                    input[v][i] = scales[v].inverseTransformValue(input[v][i]);
                }
            }
        }

        return result;
    }

}
