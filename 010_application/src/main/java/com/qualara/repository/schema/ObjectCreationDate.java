package com.qualara.repository.schema;

import java.util.Date;/**
 * The date a resource was created.
 */
public class ObjectCreationDate
{
    /**
     * The Date is stored, not copied.
     */
    private Date value;

    public Date getValue()
    {
        return value;
    }

    public void setValue(Date value)
    {
        this.value = value;
    }
}
