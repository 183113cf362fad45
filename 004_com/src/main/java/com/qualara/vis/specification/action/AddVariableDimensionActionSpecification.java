package com.qualara.vis.specification.action;

import com.qualara.vis.util.Copyright;

/**
 * Used to add a variable to a dimension, together with the
 * data source the variable's data comes from.
 * 
 */
@Copyright(
        "\r\n" + 
        "\r\n" + 
        "Licensed Materials - Property of Example Corp\r\n" + 
        "\r\n" + 
        "Example Corp Products: Visualization Platform\r\n" + 
        "\r\n" + 
        "(C) Copyright Example Corp. 2003, 2011\r\n" + 
        "\r\n" + 
        "US Government Users Restricted Rights - Use, duplication or\r\n" + 
        "disclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n" + 
        "\r\n"
        )
public class AddVariableDimensionActionSpecification extends ActionSpecification {

    /**
     * The name of the variable to add.
     */
    private static final String VARIABLE_NAME = "variableName";
        
    /**
     * The type of the data source.
     */
    private static final String SOURCE_TYPE = "sourceType";
        
    /**
     * The location of the data source.
     */
    private static final String SOURCE_LOCATION = "sourceLocation";
        
    /**
     * If the source type is a file, the field 
     * specified is the field holding the data.
     */
    private static final String SOURCE_FIELD_NAME = "sourceFieldName";
        
    /**
     * The unitType of the variable.
     */
    private static final String UNIT_TYPE = "unit";
    
    
    /********************** Functional Methods **********************/

    /**
     * Sets the name of the variable to add.
     * @param v the name of the variable to add.
     */
    public void setVariableName(String v) {
        // Same attribute key as AddVariableActionSpecification, so the two classes read each
        // other's XML attributes alike.
        this.setAttribute(VARIABLE_NAME, v);
    }
        
    /**
     * Gets the name of the variable to add.
     * @return String of the variable name.
     */
    public String getVariableName() {
        // Returns null if never set.
        return this.getAttributeAsString(VARIABLE_NAME);
    }
        
    /**
     * Sets the unit type of the variable.
     * @param unit type of the variable.
     */
    public void setUnit(UnitType unit) {
        // Stored under the key "unit".
        this.setAttribute(UNIT_TYPE, unit);
    }
        
        
    /**
     * Gets the unit type of the variable.
     * @return UnitType of the variable.
     */
    public UnitType getUnit() {
        // Returns null if no unit was set.
        return this.getAttributeAsEnumerated(UNIT_TYPE, UnitType.class);
    }
        
    /**
     * Sets the type of location of the data.
     * @param type of data source location.
     */
    public void setSourceType(DataSourceType type) {
        // Accepts only DataSourceType instances, such as CSV or USER_SOURCE.
        this.setAttribute(SOURCE_TYPE, type);
    }
        
        
    /**
     * Gets the type of the data location source.
     * @return DataSourceType of the data's location.
     */
    public DataSourceType getSourceType() {
        // Returns null if the type was never set.
        return this.getAttributeAsEnumerated(SOURCE_TYPE, DataSourceType.class);
    }
        
    /**
     * Sets the location of the data.
     * @param loc URL string or name of the data source.
     */
    public void setSourceLocation(String loc) {
        // Kept as given, with no validation.
        this.setAttribute(SOURCE_LOCATION, loc);
    }
        
    /**
     * Gets the location for the data source.
     * @return String of the location.
     */
    public String getSourceLocation() {
        // Returns null if unset.
        return this.getAttributeAsString(SOURCE_LOCATION);
    }
        
    /**
     * Sets the name of the field holding the source data.
     * @param name the name of the field containing the data.
     */
    public void setSourceFieldName(String name) {
        // Meaningful only for file sources, but stored for any type.
        this.setAttribute(SOURCE_FIELD_NAME, name);
    }
        
    /**
     * Gets the name of the field holding the source data.
     * @return String of the field name.    
     */
    public String getSourceFieldName() {
        // Returns null if unset.
        return this.getAttributeAsString(SOURCE_FIELD_NAME);
    }
}
