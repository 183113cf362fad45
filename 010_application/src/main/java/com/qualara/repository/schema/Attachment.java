package com.qualara.repository.schema;

/**
 * Refers to a SOAP attachment of the message by its content ID.
 */
public class Attachment
{
    /**
     * The content ID of the attachment, kept exactly as set.
     */
    private String href;

    public String getHref()
    {
        return href;
    }

    public void setHref(String href)
    {
        this.href = href;
    }
}
