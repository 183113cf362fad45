package com.qualara.reporting.ws;

import com.qualara.reporting.ws.schema.DataSourceLogin;
import com.qualara.reporting.ws.schema.JobResult;
import com.qualara.reporting.ws.schema.LocationType;
import com.qualara.reporting.ws.schema.RenderSpecification;
import com.qualara.reporting.ws.schema.ReportMetadata;
import com.qualara.reporting.ws.schema.ValidateDataSourceResult;

import java.rmi.RemoteException;

/**
 * The port of the reporting web service (/reporting-ws/services/Reporting), which renders reports
 * kept in the repository. Rendered output travels as SOAP attachments of the port's stub.
 */
public interface Reporting extends java.rmi.Remote
{
    /**
     * @param report the report
     * @param selection the part of the report to describe, or null for all of it
     * @return the data sources and data sets of the report.
     */
    public ReportMetadata getSelectedReportMetadata(LocationType report, LocationType selection)
        throws RemoteException;

    /**
     * @return the results of trying each login with its data source of the report.
     */
    public ValidateDataSourceResult[] validateDataSource(LocationType report, DataSourceLogin[] logins)
        throws RemoteException;

    /**
     * Starts a job that renders a report.
     *
     * @return the ID of the job.
     */
    public String renderJob(RenderSpecification specification) throws RemoteException;

    /**
     * @return the outcome of the job; its rendered output is attached to the response.
     */
    public JobResult retrieveJobResult(String jobId) throws RemoteException;
}
