package com.qualara.repository.schema;

/**
 * The user who created a file version.
 */
public class CreatedBy
{
    /**
     * The user name, kept as sent; null when unknown.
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
