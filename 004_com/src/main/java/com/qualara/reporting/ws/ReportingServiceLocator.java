package com.qualara.reporting.ws;

import com.qualara.reporting.standin.LocalReporting;

import java.net.URL;

import javax.xml.rpc.ServiceException;

/**
 * Locates the reporting web service. The reporting server is not part of this program: the port
 * handed out is the in-process stand-in {@link LocalReporting} (under stubs/).
 */
public class ReportingServiceLocator
{
    /**
     * @param portAddress the address of the service, such as http://host:8080/reporting-ws/services/Reporting
     */
    public Reporting getReporting(URL portAddress) throws ServiceException
    {
        // Every call builds a new LocalReporting for the given address; no port is shared between
        // calls.
        return new LocalReporting(portAddress);
    }
}
