/*
 * Returns the final element of the column as it stands, with no sorting, weighting or skipping of
 * missing values. The class handles empty input itself, giving 0 under the ZERO augment and NaN
 * otherwise. It needs no base and allows categorical output.
 */
package com.qualara.vis.model.statistics.summary;

import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.model.statistics.SummaryStatisticResult;
import com.qualara.vis.specification.statistic.AugmentType;
import com.qualara.vis.util.Range;

/**
 * Returns last value in a sequence.
 * <p/>
 * When empty:
 * <ul>
 * <li>AugmentType.ZERO will output 1 zero
 * <li>any other augment type will output 1 missing value
 * </ul>
 */
public class Last extends SummaryStatistic {

    /**
     * The public constructor also passes the interval flag to SummaryStatistic; the protected one
     * leaves it to the superclass.
     */
    public Last(AugmentType augmentType, boolean intervalOperator) {
        super(augmentType, intervalOperator);
    }

    protected Last(AugmentType augmentType) {
        super(augmentType);
    }

    @Override
    public SummaryStatisticResult compute(double[] data, double[] weights, int representativeRow, int[] caseArray, double[] originalWeights) throws VisualizationException {
        // Empty input is checked first because data[data.length - 1] would throw on a zero-length
        // array.
        if (data.length == 0) {
            AugmentType type = getAugment();
            if (type == AugmentType.ZERO) {
                return new SummaryStatisticResult(0);
            } else {
                return new SummaryStatisticResult(Double.NaN);
            }
        }
        // Takes the value as is, so {1, NaN} gives NaN and the order of the data alone decides the
        // result.
        return (new SummaryStatisticResult(data[data.length - 1]));
    }

    @Override
    public boolean formatAsVariable() {
        return true;
    }

    protected Range getDefaultEmptyRange() {
        return Range.EMPTY;
    }

    protected boolean isDimensionAddingStatistic() {
        return false;
    }

    public boolean isInterval() {
        return false;
    }

    public boolean needsBase() {
        return false;
    }

    @Override
    public void reset() {
    }

    /**
     * The result is always one of the input values rather than a computed one.
     */
    public boolean allowsCategoricalOutput() {
        return true;
    }

}
