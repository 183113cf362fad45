/*
 * Pairs one report data source with the credential used to log into it; render specifications and
 * the validateDataSource call carry these in arrays.
 */
package com.qualara.reporting.ws.schema;

/**
 * The login to one data source of a report.
 */
public class DataSourceLogin
{
    private DataSource dataSource;
    private Credential credential;

    public DataSource getDataSource()
    {
        return dataSource;
    }

    public void setDataSource(DataSource dataSource)
    {
        this.dataSource = dataSource;
    }

    public Credential getCredential()
    {
        return credential;
    }

    public void setCredential(Credential credential)
    {
        this.credential = credential;
    }
}
