package com.qualara.repository.schema;

/**
 * The MIME type of a file, with its parameters (such as the code page). Two are equal when their
 * values are.
 */
public class MimeType
{
    /**
     * Kept as sent, with its parameters.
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

    /**
     * Compares the whole string case-sensitively, parameters included, so "text/plain" and
     * "TEXT/PLAIN" differ.
     */
    public boolean equals(Object obj)
    {
        return (obj instanceof MimeType) && String.valueOf(value).equals(String.valueOf(((MimeType)obj).value));
    }

    public int hashCode()
    {
        return String.valueOf(value).hashCode();
    }
}
