package com.qualara.vis.model.statistics;

import com.qualara.vis.util.Range;

/**
 * Represents the result of a SummaryStatistic.
 * <p/>
 * Note: When isRange is true [and only then], the values array will contain exactly two values,
 * min at values[0] and max at values[1].
 */
public class SummaryStatisticResult {
    /**
     * This is set once by the constructor used and never changes afterward.
     */
    private final boolean isRange; // The meaning of isRange is that there is an interpretation of values as [min, max]
    private final double[] values;

    public SummaryStatisticResult(double[] values) {
        isRange = false;   // Always
        this.values = values;
    }

    public SummaryStatisticResult(double value) {
        isRange = false;   // Always
        // The single-value constructor always yields a one-element array.
        this.values = new double[]{value}; // So callers can assume array of length 1, generally
    }

    public SummaryStatisticResult(double min, double max) {
        isRange = true;   // Always
        values = new double[]{min, max};
    }

    public SummaryStatisticResult(Range range) {
        this(range.getMin(), range.getMax());
    }

    public boolean isRange() {
        return isRange;
    }

    public double[] getValues() {
        // Returns the stored array itself, so changes made by a caller are visible in this result.
        return values;
    }
}
