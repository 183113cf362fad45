package com.qualara.tree.treemodel;

/**
 * One value of a variable as listed in the PMML data dictionary (a DataField Value element).
 */
public interface IValue {

    /** Property of a value that counts as a valid category. */
    public static final int PROPERTY_VALID = 0;
    /** Property of a value marked as invalid. */
    public static final int PROPERTY_INVALID = 1;
    /** Property of a value marked as missing. */
    public static final int PROPERTY_MISSING = 2;

    /**
     * @return the value as written in the model
     */
    public String getStringValue();

    /**
     * @return the value as a number, or NaN when it is not numeric
     */
    public double getDoubleValue();

    /**
     * @return the display label of the value, or null when the model gives none
     */
    public String getLabel();

    /**
     * @return one of PROPERTY_VALID, PROPERTY_INVALID or PROPERTY_MISSING
     */
    public int getProperty();
}
