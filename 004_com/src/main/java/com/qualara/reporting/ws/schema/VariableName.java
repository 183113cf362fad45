package com.qualara.reporting.ws.schema;

/**
 * The name of a report prompt.
 */
public class VariableName
{
    /**
     * Wraps the prompt name so a VariableValue can refer to it.
     */
    private String name;

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }
}
