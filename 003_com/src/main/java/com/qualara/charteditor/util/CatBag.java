package com.qualara.charteditor.util;

/**
 * A category of a variable: its value in the data, the text it is shown as, and the text of a
 * third kind (the source stream, or the former relabel).
 */
public class CatBag {

    private final String mValue;
    private final String mDisplay;
    private final String mOther;

    public CatBag(final String value, final String display, final String other) {
        mValue = value;
        mDisplay = display;
        mOther = other;
    }

    /** The category's value in the data. */
    public String getValue() {
        // The data value, which may differ from the display text.
        return mValue;
    }

    /**
     * Lists and combo boxes that render this object show the display text, not the data value.
     */
    public String toString() {
        return mDisplay;
    }
}
