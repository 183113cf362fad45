package com.qualara.reporting.ws.schema;

/**
 * Where the rendered output of a job is to be put.
 */
public abstract class OutputLocation
{
}
