package com.qualara.repository.schema;

/**
 * The author of a file.
 */
public class Author
{
    /**
     * Free text, kept as set; null when not sent.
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
