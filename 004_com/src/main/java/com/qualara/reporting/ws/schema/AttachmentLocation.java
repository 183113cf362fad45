package com.qualara.reporting.ws.schema;

import org.apache.axis.types.URI;

/**
 * A location in a SOAP attachment of the response, by its content ID.
 */
public class AttachmentLocation extends LocationType
{
    /**
     * Names the attachment by its content ID; null until set.
     */
    private URI href;

    public URI getHref()
    {
        return href;
    }

    public void setHref(URI href)
    {
        this.href = href;
    }
}
