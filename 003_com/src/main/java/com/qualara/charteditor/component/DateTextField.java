package com.qualara.charteditor.component;

import com.qualara.charteditor.util.DataValue;

import java.awt.event.ActionListener;
import java.text.SimpleDateFormat;

/**
 * A field for a date in a pattern (the date format of the axis); without one, in the ISO form
 * in which the chart gives and reads its dates.
 */
public class DateTextField extends CETextField {

    private SimpleDateFormat mFormat = new SimpleDateFormat("yyyy-MM-dd");
    private DataValue mFallBack = null;

    public DateTextField(final ActionListener applyListener) {
        super(true, applyListener);
    }

    public void setFormatPattern(final String pattern) {
        mFormat = new SimpleDateFormat(pattern);
        mFormat.setLenient(false);
    }

    /** The value the field gives when it is left empty. */
    public void setFallBackValue(final DataValue value) {
        mFallBack = value;
    }

    public DataValue getValue() {
        if (getText().trim().length() == 0) {
            return mFallBack;
        }
        try {
            return new DataValue.DateValue(getText().trim(), mFormat);
        } catch (final IllegalArgumentException e) {
            return null;
        }
    }
}
