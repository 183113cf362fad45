// Stand-in for the reporting web service of the repository server (the server and its report
// engine are not part of this program), handed out in-process by
// com.qualara.reporting.ws.ReportingServiceLocator. It checks the WS-Security UsernameToken of
// each call against com.qualara.security.standin.LocalUsers, but has no report engine: it reports
// no data sources and no data sets for any report, and every render job it is given fails.
package com.qualara.reporting.standin;

import com.qualara.reporting.ws.Reporting;
import com.qualara.reporting.ws.schema.DataSourceLogin;
import com.qualara.reporting.ws.schema.JobResult;
import com.qualara.reporting.ws.schema.JobStatus;
import com.qualara.reporting.ws.schema.LocationType;
import com.qualara.reporting.ws.schema.RenderSpecification;
import com.qualara.reporting.ws.schema.ReportMetadata;
import com.qualara.reporting.ws.schema.ValidateDataSourceResult;
import com.qualara.security.standin.LocalUsers;

import java.net.URL;
import java.rmi.RemoteException;

import org.apache.axis.AxisFault;
import org.apache.axis.client.Stub;

public class LocalReporting extends Stub implements Reporting
{
    private static final String NO_ENGINE = "No report engine is available to render reports";

    private int jobs = 0;

    public LocalReporting(URL portAddress)
    {
        // The address is only kept and never contacted, and each call is answered in-process,
        // whereas an Axis client stub sends every call there as a SOAP request.
        cachedEndpoint = portAddress;
    }

    public ReportMetadata getSelectedReportMetadata(LocationType report, LocationType selection)
        throws RemoteException
    {
        authenticate();
        ReportMetadata metadata = new ReportMetadata();
        metadata.setReportDataSources(new com.qualara.reporting.ws.schema.DataSource[0]);
        metadata.setDataSets(new com.qualara.reporting.ws.schema.DataSet[0]);
        return metadata;
    }

    public ValidateDataSourceResult[] validateDataSource(LocationType report, DataSourceLogin[] logins)
        throws RemoteException
    {
        authenticate();
        ValidateDataSourceResult[] results = new ValidateDataSourceResult[logins.length];
        for (int i = 0; i < logins.length; i++)
        {
            results[i] = new ValidateDataSourceResult();
            results[i].setDataSourceLogin(logins[i]);
            results[i].setStatus("FAILED");
        }
        return results;
    }

    public synchronized String renderJob(RenderSpecification specification) throws RemoteException
    {
        authenticate();
        return "job" + (++jobs);
    }

    public JobResult retrieveJobResult(String jobId) throws RemoteException
    {
        authenticate();
        JobStatus status = new JobStatus();
        status.setStatus("FAILED");
        status.setMessage(NO_ENGINE);
        JobResult result = new JobResult();
        result.setJobStatus(status);
        return result;
    }

    private void authenticate() throws AxisFault
    {
        if (LocalUsers.getUser(getHeaders()) == null)
        {
            throw new AxisFault("The user name or password is not valid");
        }
    }
}
