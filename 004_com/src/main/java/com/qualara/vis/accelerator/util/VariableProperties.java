/*
 * Holds the metadata of one variable: its name, type, output format, variable and column labels,
 * multiple-response components and date input format. It is set once in the constructor and has no
 * setters. VariableDictionary keys entries by getVariableName, and VariableDictionarys sorts
 * variables into string and double lists by getType. VariableDictionarys also calls these
 * no-argument getters reflectively by name, so renaming one breaks any caller that passes the old
 * name.
 */
package com.qualara.vis.accelerator.util;

import com.qualara.vis.model.data.source.VariableType;
import com.qualara.vis.specification.format.FormatSpecification;
import com.qualara.vis.util.Copyright;

/**
 * The properties of a single variable.
 */
@Copyright("\r\n\r\nLicensed Materials - Property of IBM\r\n\r\nIBM SPSS Products: Visualization Platform\r\n\r\n(C) Copyright IBM Corp. 2003, 2011\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with IBM Corp.\r\n\r\n")
public final class VariableProperties {

    /**
     * Used as the map key in VariableDictionary, so two instances with the same name cannot both
     * be stored there.
     */
    private final String variableName;
    /**
     * May be null. A null type is not in VariableDictionarys' string-type list, so such a variable
     * is reported as a double variable.
     */
    private final VariableType type;
    private final FormatSpecification outputFormat;
    private final String variableLabel;
    private final String columnLabel;
    /**
     * The constructor stores the caller's array and the getter returns that same array, so a
     * change made through either reference is seen everywhere.
     */
    private final String[] multipleResponseComponents;
    private final String dateInputFormat;
    
    
    /**
     * Constructor.
     * @param variableName  the variable name
     * @param type     the variable type
     * @param outputFormat  may be null
     * @param variableLabel may be null
     * @param columnLabel   may be null
     * @param multRespComp  may be null
     * @param dateInputFormat may be null
     */
    public VariableProperties(String variableName, VariableType type, FormatSpecification outputFormat,
            String variableLabel, String columnLabel, String[] multRespComp, String dateInputFormat) {
        this.variableName = variableName;
        this.type = type;
        this.outputFormat = outputFormat;
        this.variableLabel = variableLabel;
        this.columnLabel = columnLabel;
        this.multipleResponseComponents = multRespComp;
        this.dateInputFormat = dateInputFormat;
    }

    
    /**
     * Leaves every property other than name and type null.
     */
    public VariableProperties(String variableName, VariableType type) {
        this(variableName, type, null, null, null, null, null);
    }
    

    public String getVariableName() {
        return variableName;
    }
    
    public VariableType getType() {
        return type;
    }
    
    public FormatSpecification getOutputFormat() {
        return outputFormat;
    }
    
    public String getVariableLabel() {
        return variableLabel;
    }
    
    public String getColumnLabel() {
        return columnLabel;
    }
    
    public String[] getMultipleResponseComponents() {
        return multipleResponseComponents;
    }
    
    
    public String getDateInputFormat() {
        return dateInputFormat;
    }
}
