/*
 * Holds the four string properties of a plain parameter; a NodeItem carries it in its simple slot,
 * and Password has the same shape for password values.
 */
package com.qualara.execution.xml;

/**
 * A named, typed, described parameter value.
 */
public class Simple
{
    private String name;
    private String objectType;
    private String description;
    /**
     * Always held as a string, whatever the object type names.
     */
    private String value;

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getObjectType()
    {
        return objectType;
    }

    public void setObjectType(String objectType)
    {
        this.objectType = objectType;
    }

    public String getDescription()
    {
        return description;
    }

    public void setDescription(String description)
    {
        this.description = description;
    }

    public String getValue()
    {
        return value;
    }

    public void setValue(String value)
    {
        this.value = value;
    }
}
