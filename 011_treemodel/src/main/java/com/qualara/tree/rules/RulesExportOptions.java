package com.qualara.tree.rules;

import java.text.Format;
import java.util.HashMap;
import java.util.Map;

/**
 * Options for exporting the rules of tree nodes.
 */
public class RulesExportOptions {

    private boolean mWithVariableLabels = false;
    private boolean mWithValueLabels = false;
    /**
     * Surrogates are used by default; both kinds of labels are off.
     */
    private boolean mWithSurrogates = true;
    private final Map mFormats = new HashMap();

    /**
     * @param withLabels true to add the variable labels as comments after the variable names
     */
    public void setWithVariableLabels(boolean withLabels) {
        mWithVariableLabels = withLabels;
    }

    public boolean isWithVariableLabels() {
        return mWithVariableLabels;
    }

    /**
     * @param withLabels true to add the value labels as comments after the values
     */
    public void setWithValueLabels(boolean withLabels) {
        mWithValueLabels = withLabels;
    }

    public boolean isWithValueLabels() {
        return mWithValueLabels;
    }

    /**
     * @param withSurrogates true to use the surrogate conditions of a split when the values of
     *            its primary variable are missing; false to use the primary condition only
     */
    public void setWithSurrogates(boolean withSurrogates) {
        mWithSurrogates = withSurrogates;
    }

    public boolean isWithSurrogates() {
        return mWithSurrogates;
    }

    /**
     * @param varName a variable name
     * @param format the format its values are written in
     */
    public void setFormat(String varName, Format format) {
        // Keyed by exact variable name; a second call for the same name replaces the first format,
        // and a null format reads back the same as none.
        mFormats.put(varName, format);
    }

    /**
     * @return the format of a variable's values, or null
     */
    public Format getFormat(String varName) {
        return (Format) mFormats.get(varName);
    }
}
