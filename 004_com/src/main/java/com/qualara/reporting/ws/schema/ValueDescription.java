package com.qualara.reporting.ws.schema;

/**
 * One value given for a report prompt.
 */
public class ValueDescription
{
    /**
     * One value as text; a prompt may take several.
     */
    private String value;

    public String getValue()
    {
        return value;
    }

    public void setValue(String value)
    {
        this.value = value;
    }
}
