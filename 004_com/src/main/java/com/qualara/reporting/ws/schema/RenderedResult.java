package com.qualara.reporting.ws.schema;

/**
 * Where the rendered output of a job is found.
 */
public class RenderedResult
{
    /**
     * Any LocationType, such as an AttachmentLocation or a UriLocation.
     */
    private LocationType resultLocation;

    public LocationType getResultLocation()
    {
        return resultLocation;
    }

    public void setResultLocation(LocationType resultLocation)
    {
        this.resultLocation = resultLocation;
    }
}
