package com.qualara.modelviewer.treeviewer.core.external;

import java.text.DateFormat;

/**
 * The formats of date and duration values, for all variables or for one.
 */
public interface ITreeDateSettings {

    /** Sets the format of the target's date values. */
    public void setDateFormat(DateFormat format);

    /**
     * A per-variable format overrides the target's format for that variable only.
     */
    public void setDateFormat(String varName, DateFormat format);

    /** Sets the format of the target's duration values. */
    public void setDurationFormat(DateFormat format);

    /**
     * A per-variable format overrides the target's format for that variable only.
     */
    public void setDurationFormat(String varName, DateFormat format);

    /**
     * @return the date format of the variable, else the target's, else null
     */
    public DateFormat getDateFormat(String varName);

    /**
     * @return the duration format of the variable, else the target's, else null
     */
    public DateFormat getDurationFormat(String varName);
}
