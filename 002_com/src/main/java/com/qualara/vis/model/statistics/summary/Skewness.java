/*
 * Computes the skewness of a set of values as one summary value through BasicStats, with a fixed
 * result for empty input that depends on the augment setting. No state survives between calls, so
 * reset is empty, and the count and dependent-case arguments are not read.
 */
package com.qualara.vis.model.statistics.summary;

import com.qualara.vis.model.statistics.SummaryStatisticResult;
import com.qualara.vis.specification.statistic.AugmentType;
import com.qualara.vis.util.Range;
import com.qualara.vis.util.stats.BasicStats;

class Skewness extends SummaryStatistic {

    Skewness(AugmentType augment) {
        super(augment);
    }

    @Override
    public boolean needsBase() {
        return false;
    }

    @Override
    public void reset() {
    }

    @Override
    public SummaryStatisticResult compute(double[] datap, double[] weight, int count, int[] defaultCases, double[] defaultValues) {
        // For an empty array, augment ZERO gives 0.0 and any other augment, null included, gives
        // NaN; a non-empty result is returned as BasicStats gives it, with no check for infinity.
        if (datap.length == 0) {
            AugmentType missing = getAugment();
            if (missing == AugmentType.ZERO) {
                return new SummaryStatisticResult(0.0);
            } else {
                return new SummaryStatisticResult(Double.NaN);
            }
        }
        BasicStats stats = new BasicStats(datap, weight);
        double skew = stats.getSkewness(0);

        return new SummaryStatisticResult(skew);
    }

	@Override
	protected Range getDefaultEmptyRange() {
		return Range.EMPTY;
	}

	@Override
	public boolean formatAsVariable() {
		return true;
	}

	@Override
	public boolean isDimensionAddingStatistic() {
		return false;
	}

    @Override
    public boolean isInterval() {
        return false;
    }
	
}
