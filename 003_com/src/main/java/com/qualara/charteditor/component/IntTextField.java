/*
 * Accepts whole numbers in a range, each end of which setAllowMinMax can exclude, and gives them
 * as numeric DataValues.
 */
package com.qualara.charteditor.component;

import com.qualara.charteditor.util.DataValue;

import java.awt.event.ActionListener;

/**
 * A field for a whole number between a minimum and a maximum.
 */
public class IntTextField extends CETextField {

    private final int mMin;
    private final int mMax;

    public IntTextField(final int min, final int max, final boolean allowEmpty, final ActionListener applyListener) {
        super(allowEmpty, applyListener);
        mMin = min;
        mMax = max;
    }

    public IntTextField(final int min, final int max, final ActionListener applyListener) {
        this(min, max, false, applyListener);
    }

    /** A field for a whole number of 1 or more. */
    public IntTextField(final boolean allowEmpty, final ActionListener applyListener) {
        // The lower bound is 1, so 0 and negatives are rejected.
        this(1, Integer.MAX_VALUE, allowEmpty, applyListener);
    }

    public DataValue getValue() {
        try {
            // parseInt rejects decimals such as "2.5" and numbers beyond int range, and both give
            // null.
            final int i = Integer.parseInt(getText().trim());
            // Example: with range 1 to 10 and the minimum excluded, "1" gives null and "2" is
            // accepted.
            final boolean inRange = i >= mMin && i <= mMax && (mAllowMin || i != mMin) && (mAllowMax || i != mMax);
            return inRange ? new DataValue.NumericValue(i) : null;
        } catch (final NumberFormatException e) {
            return null;
        }
    }
}
