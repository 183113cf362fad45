package com.qualara.repository.schema;

/**
 * A keyword associated with a file.
 */
public class Keyword
{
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
