package com.qualara.reporting.ws.schema;

/**
 * What a report holds: the data sources it reads and the data sets it defines.
 */
public class ReportMetadata
{
    /**
     * Every data source the report reads. Each data set refers to one of these.
     */
    private DataSource[] reportDataSources;
    private DataSet[] dataSets;

    public DataSource[] getReportDataSources()
    {
        return reportDataSources;
    }

    public void setReportDataSources(DataSource[] reportDataSources)
    {
        this.reportDataSources = reportDataSources;
    }

    public DataSet[] getDataSets()
    {
        return dataSets;
    }

    public void setDataSets(DataSet[] dataSets)
    {
        this.dataSets = dataSets;
    }
}
