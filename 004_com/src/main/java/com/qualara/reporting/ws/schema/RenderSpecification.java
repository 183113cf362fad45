/*
 * Carries the request passed to Reporting.renderJob; the setters store the given arrays without
 * copying them, so later changes to those arrays show through the getters.
 */
package com.qualara.reporting.ws.schema;

/**
 * A job that renders one data set of a report, with the logins of its data sources and the values
 * of its prompts.
 */
public class RenderSpecification
{
    /**
     * LocationType is abstract, so this holds a subclass such as UriLocation giving the report's
     * repository URI.
     */
    private LocationType reportLocation;
    private OutputSpecification[] outputs;
    /**
     * Names one of the data sets that getSelectedReportMetadata lists for the report.
     */
    private String dataSetName;
    /**
     * Each entry pairs a DataSource of the report with the Credential to use for it.
     */
    private DataSourceLogin[] dataSources;
    private VariableValue[] variables;

    public LocationType getReportLocation()
    {
        return reportLocation;
    }

    public void setReportLocation(LocationType reportLocation)
    {
        this.reportLocation = reportLocation;
    }

    public OutputSpecification[] getOutputs()
    {
        return outputs;
    }

    public void setOutputs(OutputSpecification[] outputs)
    {
        this.outputs = outputs;
    }

    public String getDataSetName()
    {
        return dataSetName;
    }

    public void setDataSetName(String dataSetName)
    {
        this.dataSetName = dataSetName;
    }

    public DataSourceLogin[] getDataSources()
    {
        return dataSources;
    }

    public void setDataSources(DataSourceLogin[] dataSources)
    {
        this.dataSources = dataSources;
    }

    public VariableValue[] getVariables()
    {
        return variables;
    }

    public void setVariables(VariableValue[] variables)
    {
        this.variables = variables;
    }
}
