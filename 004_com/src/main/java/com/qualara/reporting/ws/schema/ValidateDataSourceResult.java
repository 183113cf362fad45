package com.qualara.reporting.ws.schema;

/**
 * Whether a data source login works: the status "FAILED" if it does not.
 */
public class ValidateDataSourceResult
{
    /**
     * "FAILED" when the login does not work.
     */
    private String status;
    /**
     * The login that was tried, returned with its outcome.
     */
    private DataSourceLogin dataSourceLogin;

    public String getStatus()
    {
        return status;
    }

    public void setStatus(String status)
    {
        this.status = status;
    }

    public DataSourceLogin getDataSourceLogin()
    {
        return dataSourceLogin;
    }

    public void setDataSourceLogin(DataSourceLogin dataSourceLogin)
    {
        this.dataSourceLogin = dataSourceLogin;
    }
}
