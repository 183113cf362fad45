/*
 * Computes the sample kurtosis of a column by passing data and weights to BasicStats and wrapping
 * its single value in a SummaryStatisticResult. The class decides only the empty-input case
 * itself, choosing by augment type. It needs no base reporter.
 */
package com.qualara.vis.model.statistics.summary;

import com.qualara.vis.model.statistics.SummaryStatisticResult;
import com.qualara.vis.specification.statistic.AugmentType;
import com.qualara.vis.util.Range;
import com.qualara.vis.util.stats.BasicStats;

/**
 * Calculate kurtosis as
 * [N*(N+1)*Sum[(x-mean)4]/((N-1)*(N-2)*(N-3)*s4] -  3*(N-1)2/((N-2)*(N-3))
 * when empty:
 *  zero augment: return 0
 *  otherwise: return NaN
 *
 */
class Kurtosis extends SummaryStatistic {

    Kurtosis(AugmentType augmentType) {
        super(augmentType);
    }


    public SummaryStatisticResult compute(final double[] data, final double[] weight, final int representativeRow,
                                          final int[] caseArray, final double[] originalWeights) {
        // Empty input never reaches BasicStats. The ZERO augment gives 0, and every other augment,
        // including null, gives NaN.
        if (data.length == 0) {
            AugmentType type = getAugment();
            if (type == AugmentType.ZERO) {
                return new SummaryStatisticResult(0);
            } else {
                return new SummaryStatisticResult(Double.NaN);
            }
        }
        // Weights may be null; KurtosisTest passes null and gets an unweighted result.
        final BasicStats basicStats = new BasicStats(data, weight);
        return (new SummaryStatisticResult(basicStats.getKurtosis(0)));

    }

    /**
     * The default range for no data is EMPTY, where FractionTrue uses ZERO.
     */
    protected Range getDefaultEmptyRange() {
        return Range.EMPTY;
    }

    public boolean isDimensionAddingStatistic() {
        return false;
    }

    public boolean isInterval() {
        return false;
    }

    public boolean formatAsVariable() {
        return true;
    }

    public void reset() {
    }

    public boolean needsBase() {
        return false;
    }
}
