/*
 * Immutable data dictionary value holding its text, optional label and property, with a numeric
 * view computed on each call.
 */
package com.qualara.tree.treemodel.internal;

import com.qualara.tree.treemodel.IValue;

/**
 * A value of a data dictionary field.
 */
public class Value implements IValue {

    private final String mValue;
    private final String mLabel;
    private final int mProperty;

    public Value(String value, String label, int property) {
        mValue = value;
        mLabel = label;
        mProperty = property;
    }

    public String getStringValue() {
        return mValue;
    }

    /**
     * Parses the trimmed text each time; " 2.5 " gives 2.5, and text that is not a number gives
     * NaN instead of an exception.
     */
    public double getDoubleValue() {
        try {
            return Double.parseDouble(mValue.trim());
        } catch (NumberFormatException e) {
            return Double.NaN;
        }
    }

    public String getLabel() {
        return mLabel;
    }

    public int getProperty() {
        return mProperty;
    }

    public String toString() {
        return mValue;
    }
}
