package com.qualara.tree.treemodel;

import java.util.List;

/**
 * A variable (mining field) of a tree model: the target or one of the predictors.
 */
public interface IVariable {

    /** Measurement level of a nominal (categorical) variable. */
    public static final int MEASUREMENT_NOMINAL = 0;
    /** Measurement level of an ordinal variable. */
    public static final int MEASUREMENT_ORDINAL = 1;
    /** Measurement level of a scale (continuous) variable. */
    public static final int MEASUREMENT_SCALE = 2;

    /** Storage type of a numeric variable. */
    public static final short STORAGE_NUMERIC = 0;
    /** Storage type of a string variable. */
    public static final short STORAGE_STRING = 1;
    /** Storage type of a date variable (stored as a number). */
    public static final short STORAGE_DATE = 2;

    /**
     * @return the variable name
     */
    public String getName();

    /**
     * @return the variable label (display name), or null when the model gives none
     */
    public String getLabel();

    /**
     * @return one of the MEASUREMENT_ constants
     */
    public int getMeasurementLevel();

    /**
     * @return one of the STORAGE_ constants
     */
    public short getStorageType();

    /**
     * @return the values (IValue) the data dictionary lists for this variable, in model order
     */
    public List getCategories();

    /**
     * @return the string values of the valid categories, or null for a scale variable
     */
    public String[] getValidValueNames();
}
