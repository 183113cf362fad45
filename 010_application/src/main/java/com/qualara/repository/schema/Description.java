/*
 * Pairs a text value with a language string; both start null and are set independently, and
 * Resource keeps any number of these in one list.
 */
package com.qualara.repository.schema;

/**
 * A description of a resource in one language.
 */
public class Description
{
    private String value;
    private String language;

    public String getValue()
    {
        return value;
    }

    public void setValue(String value)
    {
        this.value = value;
    }

    public String getLanguage()
    {
        return language;
    }

    public void setLanguage(String language)
    {
        this.language = language;
    }
}
