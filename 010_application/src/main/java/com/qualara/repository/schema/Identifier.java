package com.qualara.repository.schema;

/**
 * Names a resource: by its path ({@link ResourcePath}) or by its ID ({@link ResourceID}). Two
 * identifiers are equal when they are of the same kind and have the same value.
 */
public abstract class Identifier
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

    public boolean equals(Object obj)
    {
        return obj != null && obj.getClass() == getClass()
            && String.valueOf(value).equals(String.valueOf(((Identifier)obj).value));
    }

    public int hashCode()
    {
        return String.valueOf(value).hashCode();
    }
}
