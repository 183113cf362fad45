/*
 * Binds one prompt name to the values given for it; because values is an array, a prompt can take
 * several values, and RenderSpecification carries these in its variables array.
 */
package com.qualara.reporting.ws.schema;

/**
 * The values given for one report prompt.
 */
public class VariableValue
{
    private VariableName variableName;
    private ValueDescription[] values;

    public VariableName getVariableName()
    {
        return variableName;
    }

    public void setVariableName(VariableName variableName)
    {
        this.variableName = variableName;
    }

    public ValueDescription[] getValues()
    {
        return values;
    }

    public void setValues(ValueDescription[] values)
    {
        this.values = values;
    }
}
