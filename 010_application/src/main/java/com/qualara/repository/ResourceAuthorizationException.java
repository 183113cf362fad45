package com.qualara.repository;

import org.apache.axis.AxisFault;

/**
 * Fault of the content repository web service: the caller is not authenticated or may not perform the operation on the resource.
 */
public class ResourceAuthorizationException extends AxisFault
{
    /**
     * RepositoryExceptionMapper turns this into a RepositoryServerResourceAuthorizationException.
     */
    public ResourceAuthorizationException(String message)
    {
        super(message);
    }
}
