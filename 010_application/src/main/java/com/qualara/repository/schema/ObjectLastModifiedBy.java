package com.qualara.repository.schema;

/**
 * The user who last changed a resource.
 */
public class ObjectLastModifiedBy
{
    /**
     * The user name, kept as sent.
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
