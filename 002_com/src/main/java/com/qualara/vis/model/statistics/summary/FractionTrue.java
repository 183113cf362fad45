package com.qualara.vis.model.statistics.summary;

import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.model.scales.Scale;
import com.qualara.vis.model.statistics.SummaryStatisticResult;
import com.qualara.vis.specification.statistic.AugmentType;
import com.qualara.vis.specification.statistic.SummaryBaseType;
import com.qualara.vis.util.Range;
import com.qualara.vis.util.stats.BasicStats;

/**
 * calculate fraction of true on data, optionally representing the fraction
 * as a percent value
 */
public class FractionTrue extends SummaryStatisticWithBase {

    /**
     * This scales the fraction, so 1 gives a proportion and 100 gives a percent.
     */
    final private double multiplier;

    FractionTrue(double multiplier, SummaryBaseType base, Integer baseElement, boolean distinctNestedPanels, AugmentType augmentType) {
        super(base, baseElement, distinctNestedPanels, augmentType);
        this.multiplier = multiplier;
    }

    public SummaryStatisticResult compute(final String[] data, final double[] weight, final int representativeRow,
                                          final int[] caseArray, final double[] originalWeights) throws VisualizationException {

        // Only the MISSING augment turns empty input into NaN. Other augments carry on and give a
        // zero fraction when there is no scale.
        if (data.length == 0 && getAugment() == AugmentType.MISSING) {
            return (new SummaryStatisticResult(Double.NaN));
        }

        double sum = 0;
        double[] mapData = new double[data.length];
        for (int i = 0; i < data.length; i++) {
            String v = data[i];
            // The match is exact and case-sensitive. Any other string, including "null", counts as
            // a case but not as a true one.
            if (v.equals("true")) {
                // A NaN weight on a true case makes the sum NaN, which the check below catches.
                sum += weight == null ? 1 : weight[i];
                mapData[i] = 1;
            }
        }
        if (Double.isNaN(sum)) {
            return (new SummaryStatisticResult(Double.NaN));
        }

        // The mapped values of 1 and 0 only feed the weighted count. The count covers every case,
        // not just the true ones.
        final BasicStats basicStats = new BasicStats(mapData, weight);
        final double weightedCount = basicStats.getWeightedCount(0);
        final Scale scale = getScale();
        if (scale == null) {
            return (new SummaryStatisticResult(data.length == 0 ? 0 : multiplier * sum / weightedCount));
        } else {
            // With a scale, the divisor is the weighted count after the scale's transform.
            final double scaledCount = scale.transformValue(weightedCount);
            return (new SummaryStatisticResult(multiplier * sum / scaledCount));
        }
    }

    @Override
    public boolean formatAsVariable() {
        return true;
    }

    @Override
    public Range getDefaultEmptyRange() {
        return Range.ZERO;
    }

    @Override
    public boolean isDimensionAddingStatistic() {
        return false;
    }

    public void reset() {
    }

    /**
     * method for interface compatibility - do not use this, call compute with string[] data.
     *
     * @param data          data in dimension
     * @param weight        case weights
     * @param representativeRow the representativeRow
     * @param caseArray representative row for stat, all cases
     * @param originalWeights Weights that have not been averaged
     */
    public SummaryStatisticResult compute(double[] data, double[] weight, int representativeRow, int[] caseArray, double[] originalWeights) throws VisualizationException {
        if (data.length == 0 && getAugment() == AugmentType.MISSING) {
            return (new SummaryStatisticResult(Double.NaN));
        }

        double sum = 0;

        for (int i = 0; i < data.length; i++) {
            double v = data[i];
            if (v == 1) {
                sum += weight == null ? 1 : weight[i];
            }
        }
        if (Double.isNaN(sum)) {
            return (new SummaryStatisticResult(Double.NaN));
        }

        final BasicStats basicStats = new BasicStats(data, weight);
        final double weightedCount = basicStats.getWeightedCount(0);
        final Scale scale = getScale();
        if (scale == null) {
            return (new SummaryStatisticResult(data.length == 0 ? 0 : multiplier * sum / weightedCount));
        } else {
            final double scaledCount = scale.transformValue(weightedCount);
            return (new SummaryStatisticResult(multiplier * sum / scaledCount));
        }
    }


}
