package com.qualara.repository;

import org.apache.axis.AxisFault;

/**
 * Fault of the content repository web service: the requested resource does not exist in the content repository.
 */
public class ResourceNotFoundException extends AxisFault
{
    /**
     * RepositoryExceptionMapper turns this into a RepositoryServerResourceNotFoundException.
     */
    public ResourceNotFoundException(String message)
    {
        super(message);
    }
}
