package com.qualara.charteditor.util;

/**
 * The smallest and largest value of an axis's scale.
 */
public class MinMaxVal {

    private DataValue mMin = null;
    private DataValue mMax = null;
    /**
     * The category ends start empty, not null.
     */
    private String mCatMin = "";
    private String mCatMax = "";

    public DataValue getMin() {
        return mMin;
    }

    public void setMin(final DataValue min) {
        mMin = min;
    }

    public DataValue getMax() {
        return mMax;
    }

    public void setMax(final DataValue max) {
        mMax = max;
    }

    /** The first category of a category axis. */
    public String getCatMin() {
        return mCatMin;
    }

    public void setCatMin(final String min) {
        mCatMin = min;
    }

    /** The last category of a category axis. */
    public String getCatMax() {
        return mCatMax;
    }

    public void setCatMax(final String max) {
        mCatMax = max;
    }

    /** The span from the smallest to the largest value. */
    public double getDistance() {
        // Both min and max must be set, or this throws NullPointerException.
        return mMax.toDouble() - mMin.toDouble();
    }

    /** The value half way between, as a number or (for dates) in the dates' format. */
    public String getMiddle() {
        final double middle = (mMin.toDouble() + mMax.toDouble()) / 2;
        if (mMin instanceof DataValue.DateValue) {
            final DataValue.DateValue d = (DataValue.DateValue) mMin;
            return d.formatDate(new java.util.Date((long) middle));
        }
        return new DataValue.NumericValue(middle).format();
    }
}
