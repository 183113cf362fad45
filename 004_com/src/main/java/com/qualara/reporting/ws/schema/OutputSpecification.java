/*
 * Describes one output a render job is to produce; a RenderSpecification holds an array of these,
 * so one job can ask for several outputs.
 */
package com.qualara.reporting.ws.schema;

/**
 * An output that a job renders: its MIME type, encoding and location.
 */
public class OutputSpecification
{
    private String mimeType;
    private String encoding;
    /**
     * OutputLocation is abstract, so this holds a subclass such as AttachmentOutput, which puts
     * the output in a SOAP attachment.
     */
    private OutputLocation outputLocation;

    public String getMimeType()
    {
        return mimeType;
    }

    public void setMimeType(String mimeType)
    {
        this.mimeType = mimeType;
    }

    public String getEncoding()
    {
        return encoding;
    }

    public void setEncoding(String encoding)
    {
        this.encoding = encoding;
    }

    public OutputLocation getOutputLocation()
    {
        return outputLocation;
    }

    public void setOutputLocation(OutputLocation outputLocation)
    {
        this.outputLocation = outputLocation;
    }
}
