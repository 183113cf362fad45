package com.qualara.repository.schema;

import java.util.Date;/**
 * The date a file version was created.
 */
public class CreationDate
{
    /**
     * The Date is stored, not copied, so changing it afterwards changes this value.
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
