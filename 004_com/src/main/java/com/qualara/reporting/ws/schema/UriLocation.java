package com.qualara.reporting.ws.schema;

import org.apache.axis.types.URI;

/**
 * A location given by URI, such as the repository URI of a report.
 */
public class UriLocation extends LocationType
{
    /**
     * An Axis URI, not a java.net.URI.
     */
    private URI uri;

    public URI getUri()
    {
        return uri;
    }

    public void setUri(URI uri)
    {
        this.uri = uri;
    }
}
