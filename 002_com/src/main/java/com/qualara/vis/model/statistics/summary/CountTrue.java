/*
 * Counts, with weights, the values in a cell that mean true: the String overload matches entries
 * equal to "true", and the double overload matches entries exactly equal to 1.0. Both add 1 per
 * match when weight is null and the matching weight otherwise, so weight must run parallel to
 * data. Under the MISSING augment an empty cell gives NaN, and otherwise the total goes through
 * the scale if one is set.
 */
package com.qualara.vis.model.statistics.summary;

import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.model.scales.Scale;
import com.qualara.vis.model.statistics.SummaryStatisticResult;
import com.qualara.vis.specification.statistic.AugmentType;
import com.qualara.vis.util.Range;

/**
 * Summary statistic for the "count true" function.
 *
 *@see Count
 */
public class CountTrue extends SummaryStatistic {
    CountTrue(AugmentType missing) {
        super(missing);
    }

    public SummaryStatisticResult compute(String[] data, double[] weight, int representativeRow, int[] caseArray, double[] originalWeights) {
        if (data.length == 0 && getAugment() == AugmentType.MISSING)
            return new SummaryStatisticResult(Double.NaN);
        double count = 0;
        for (int i = 0; i < data.length; i++) {
            String v = data[i];
            // The match is exact and case-sensitive, so "True", "false" and "null" add nothing;
            // {"true", "false", "true"} with weights {2, 1, 3} gives 5.
            if (v.equals("true")) {
                count += weight == null ? 1 : weight[i];
            }
        }
        Scale scale = getScale();
        if (scale == null)
            return new SummaryStatisticResult(count);
        double scaledCount = scale.transformValue(count);
        return new SummaryStatisticResult(scaledCount);
    }

    public Range getDefaultEmptyRange() {
        return Range.ZERO;
    }

    public boolean formatAsVariable() {
        return false;
    }

    public boolean isDimensionAddingStatistic() {
        return false;
    }

    public boolean isInterval() {
        return false;
    }

    public void reset() {

    }

    public boolean needsBase() {
        return false;
    }

    public SummaryStatisticResult compute(double[] data, double[] weight, int representativeRow, int[] caseArray, double[] originalWeights) 
    throws VisualizationException {
        if (data.length == 0 && getAugment() == AugmentType.MISSING)
            return new SummaryStatisticResult(Double.NaN);
        double count = 0;
        for (int i = 0; i < data.length; i++) {
            double v = data[i];
            // Only an exact 1.0 counts; 0.5, 2.0 and NaN are not treated as true.
            if (v == 1.0) {
                count += weight == null ? 1 : weight[i];
            }
        }
        Scale scale = getScale();
        if (scale == null)
            return new SummaryStatisticResult(count);
        double scaledCount = scale.transformValue(count);
        return new SummaryStatisticResult(scaledCount);
    }
}
