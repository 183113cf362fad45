package com.qualara.repository;

import org.apache.axis.AxisFault;

/**
 * Fault of the content repository web service: the content repository could not read or write its store.
 */
public class RepositoryDatabaseException extends AxisFault
{
    /**
     * RepositoryExceptionMapper turns this into a RepositoryServerErrorException for every
     * operation.
     */
    public RepositoryDatabaseException(String message)
    {
        super(message);
    }
}
