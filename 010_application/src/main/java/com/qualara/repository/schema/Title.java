package com.qualara.repository.schema;

/**
 * The title of a resource: its name within its folder.
 */
public class Title
{
    /**
     * The name within its folder, not the full path.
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
