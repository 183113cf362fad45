package com.qualara.charteditor.uimodel;

import javax.swing.SpinnerNumberModel;

/**
 * A spinner model of numbers that wraps: past the maximum the next value is the minimum, and
 * before the minimum the previous one is the maximum.
 */
public class CyclingSpinnerNumberModel extends SpinnerNumberModel {

    public CyclingSpinnerNumberModel(final Number value, final Comparable minimum, final Comparable maximum,
            final Number stepSize) {
        super(value, minimum, maximum, stepSize);
    }

    public Object getNextValue() {
        final Object next = super.getNextValue();
        // The superclass returns null when a step would pass the maximum, and that null becomes
        // the minimum. The overshoot is lost: with 0 to 10, step 3, the value after 9 is 0.
        return (next != null) ? next : getMinimum();
    }

    public Object getPreviousValue() {
        final Object previous = super.getPreviousValue();
        // Likewise, stepping below the minimum lands exactly on the maximum.
        return (previous != null) ? previous : getMaximum();
    }
}
