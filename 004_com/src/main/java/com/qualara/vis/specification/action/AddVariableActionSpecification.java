package com.qualara.vis.specification.action;

import com.qualara.vis.util.Copyright;

/**
 * Used to signify that a variable should be added, together
 * with the data source the variable's data comes from.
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
public class AddVariableActionSpecification extends ActionSpecification {
    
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
     * The name of the data source.
     */
    private static final String SOURCE_NAME = "sourceName";
    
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
        // Writes under the same key string as the inherited constant, so both name one attribute.
        this.setAttribute(VARIABLE_NAME, v);
    }
    
    /**
     * Gets the name of the variable to add.
     * @return String of the variable name.
     */
    public String getVariableName() {
        // Returns null when the name was never set.
        return this.getAttributeAsString(VARIABLE_NAME);
    }
    
    /**
     * Set the unit type of the variable.
     * @param unit type of the variable.
     */
    public void setUnit(UnitType unit) {
        // The unit is stored under the key "unit", not "unitType".
        this.setAttribute(UNIT_TYPE, unit);
    }
    
    
    /**
     * Gets the unit type of the variable.
     * @return UnitType of the variable.
     */
    public UnitType getUnit() {
        // Gives back null if no unit was set.
        return this.getAttributeAsEnumerated(UNIT_TYPE, UnitType.class);
    }
    
    /**
     * Sets the type of data source.
     * @param type of the data source.
     */
    public void setSourceType(DataSourceType type) {
        // The type is limited to the instances defined in DataSourceType.
        this.setAttribute(SOURCE_TYPE, type);
    }
    
    
    /**
     * Gets the type of the data source.
     * @return DataSourceType of the data source.
     */
    public DataSourceType getSourceType() {
        // Gives back null if no source type was set.
        return this.getAttributeAsEnumerated(SOURCE_TYPE, DataSourceType.class);
    }
    
    /**
     * Sets the location of the data source.
     * @param loc URL string or name of the data source.
     */
    public void setSourceLocation(String loc) {
        // Stored as a plain string; no URL parsing or checking is done here.
        this.setAttribute(SOURCE_LOCATION, loc);
    }
    
    /**
     * Gets the location for the data source.
     * @return String of the location.
     */
    public String getSourceLocation() {
        // Gives back null when unset.
        return this.getAttributeAsString(SOURCE_LOCATION);
    }
    
    /**
     * Sets the name of the field holding the source data.
     * @param name the name of the field containing the data.
     */
    public void setSourceFieldName(String name) {
        // Only meaningful when the source type is a file; it is stored whatever the type.
        this.setAttribute(SOURCE_FIELD_NAME, name);
    }
    
    /**
     * Gets the name of the field holding the source data.
     * @return String of the field name.
     */
    public String getSourceFieldName() {
        // Gives back null when unset.
        return this.getAttributeAsString(SOURCE_FIELD_NAME);
    }
    
    /**
     * Sets the name of the source of the data.
     * @param name of the data source.
     */
    public void setSourceName(String name) {
        // This attribute has no counterpart in AddVariableDimensionActionSpecification.
        this.setAttribute(SOURCE_NAME, name);
    }
    
    /**
     * Gets the name of the source of the data.
     * @return String of the source name.
     */
    public String getSourceName() {
        // Gives back null when unset.
        return this.getAttributeAsString(SOURCE_NAME);
    }
}
