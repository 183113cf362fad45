package com.qualara.reporting.ws.schema;

/**
 * A data source of a report, and whether it needs a login.
 */
public class DataSource
{
    private String name;
    /**
     * False by default. When true, the data source needs a DataSourceLogin with a credential.
     */
    private boolean isCredentialRequired;

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public boolean isIsCredentialRequired()
    {
        return isCredentialRequired;
    }

    public void setIsCredentialRequired(boolean isCredentialRequired)
    {
        this.isCredentialRequired = isCredentialRequired;
    }
}
