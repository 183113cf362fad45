package com.qualara.reporting.ws.schema;

/**
 * Puts the rendered output in a SOAP attachment of the response.
 */
public class AttachmentOutput extends OutputLocation
{
}
