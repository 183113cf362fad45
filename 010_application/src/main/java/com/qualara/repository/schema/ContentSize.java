package com.qualara.repository.schema;

/**
 * The size in bytes of the content of a file version.
 */
public class ContentSize
{
    /**
     * A Java int, so at most 2147483647 bytes; 0 until set.
     */
    private int value;

    public int getValue()
    {
        return value;
    }

    public void setValue(int value)
    {
        this.value = value;
    }
}
