/*
 * Accepts a typed number only when DataValue parses it and it lies inside the range, with each
 * bound allowed or excluded through setAllowMinMax. Numbers are shown with a period as the decimal
 * point and no more decimals than the digit count.
 */
package com.qualara.charteditor.component;

import com.qualara.charteditor.util.DataValue;

import java.awt.event.ActionListener;

/**
 * A field for a number between a minimum and a maximum, shown with at most the number of
 * decimals given (-1: as many as it has).
 */
public class FloatTextField extends CETextField {

    private final double mMin;
    private final double mMax;
    private final int mDigits;

    public FloatTextField(final double min, final double max, final int digits, final boolean allowEmpty,
            final ActionListener applyListener) {
        super(allowEmpty, applyListener);
        mMin = min;
        mMax = max;
        mDigits = digits;
    }

    public FloatTextField(final int digits, final ActionListener applyListener) {
        // -Double.MAX_VALUE is the most negative finite double, so this range takes every finite
        // number.
        this(-Double.MAX_VALUE, Double.MAX_VALUE, digits, true, applyListener);
    }

    public FloatTextField(final boolean allowEmpty, final ActionListener applyListener) {
        this(-Double.MAX_VALUE, Double.MAX_VALUE, -1, allowEmpty, applyListener);
    }

    public FloatTextField(final ActionListener applyListener) {
        this(true, applyListener);
    }

    public DataValue getValue() {
        final DataValue v = DataValue.createNumber(getText());
        if (v == null) {
            return null;
        }
        final double d = v.toDouble();
        // Example: with range 0 to 100 and the maximum excluded, "100" gives null and "99.5" is
        // accepted.
        if (d < mMin || d > mMax || (!mAllowMin && d == mMin) || (!mAllowMax && d == mMax)) {
            return null;
        }
        return v;
    }

    public void setValue(final DataValue value) {
        if (value instanceof DataValue.NumericValue && mDigits >= 0) {
            // The US format always uses a period as the decimal point, and with grouping off
            // 1234.5 is not shown as "1,234.5".
            final java.text.NumberFormat nf = java.text.NumberFormat.getNumberInstance(java.util.Locale.US);
            nf.setGroupingUsed(false);
            // This is a maximum, not a minimum: with 2 digits, 3.14159 shows as "3.14" but 2.5
            // stays "2.5".
            nf.setMaximumFractionDigits(mDigits);
            setText(nf.format(value.toDouble()));
        } else {
            // Other values, or a negative digit count, are shown through the value's own format.
            super.setValue(value);
        }
    }
}
