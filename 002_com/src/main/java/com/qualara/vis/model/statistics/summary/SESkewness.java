/*
 * Computes the standard error of skewness of a set of values as one summary value, using
 * BasicStats for the arithmetic and reporting any infinite result as NaN. Instances keep no
 * per-call state, so reset has nothing to clear, and compute does not read the count or
 * dependent-case arguments.
 */
package com.qualara.vis.model.statistics.summary;

import com.qualara.vis.model.statistics.SummaryStatisticResult;
import com.qualara.vis.specification.statistic.AugmentType;
import com.qualara.vis.util.Range;
import com.qualara.vis.util.stats.BasicStats;

class SESkewness extends SummaryStatistic {

    SESkewness(AugmentType augment) {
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
        // Empty input never reaches BasicStats: an augment of ZERO yields 0.0, while MISSING or a
        // null augment yields NaN.
        if (datap.length == 0) {
            AugmentType missing = getAugment();
            if (missing == AugmentType.ZERO) {
                return new SummaryStatisticResult(0.0);
            } else {
                return new SummaryStatisticResult(Double.NaN);
            }
        }
        BasicStats stats = new BasicStats(datap, weight);

        //Non-finite skew error should result in a NaN
        double skewse = stats.getSESkewness(0);
        // An infinite standard error, such as in the two-value case in the test, is replaced by
        // NaN so callers see a missing value instead of infinity.
        if (skewse == Double.NEGATIVE_INFINITY || skewse == Double.POSITIVE_INFINITY) {
            skewse = Double.NaN;
        }
        return new SummaryStatisticResult(skewse);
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
