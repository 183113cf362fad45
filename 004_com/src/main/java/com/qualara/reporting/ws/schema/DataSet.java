package com.qualara.reporting.ws.schema;

/**
 * A data set of a report, read from one data source.
 */
public class DataSet
{
    private String name;
    /**
     * Each data set reads from exactly one data source, held here; null until set.
     */
    private DataSource dataSource;

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public DataSource getDataSource()
    {
        return dataSource;
    }

    public void setDataSource(DataSource dataSource)
    {
        this.dataSource = dataSource;
    }
}
