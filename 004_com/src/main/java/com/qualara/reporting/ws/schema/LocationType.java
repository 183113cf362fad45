package com.qualara.reporting.ws.schema;

/**
 * Where a report, or a rendered result, is found.
 */
public abstract class LocationType
{
}
