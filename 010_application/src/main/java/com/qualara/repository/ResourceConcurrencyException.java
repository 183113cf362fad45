package com.qualara.repository;

import org.apache.axis.AxisFault;

/**
 * Fault of the content repository web service: the resource was changed by another operation, or a resource of that name already exists.
 */
public class ResourceConcurrencyException extends AxisFault
{
    /**
     * On create and move this becomes a duplicate-name exception; elsewhere it becomes a server
     * error.
     */
    public ResourceConcurrencyException(String message)
    {
        super(message);
    }
}
