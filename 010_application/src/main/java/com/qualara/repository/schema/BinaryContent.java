package com.qualara.repository.schema;

import java.util.ArrayList;
import java.util.List;

/**
 * The content of a file version: inline bytes, or references to SOAP attachments.
 */
public class BinaryContent
{
    /**
     * The stored array itself, not a copy, so later writes to it show through getContent.
     */
    private byte[] content;
    private final List<Attachment> attachments = new ArrayList<Attachment>();

    public byte[] getContent()
    {
        return content;
    }

    public void setContent(byte[] content)
    {
        this.content = content;
    }

    public void addAttachment(Attachment attachment)
    {
        attachments.add(attachment);
    }

    /**
     * A fresh array on each call; writing into it leaves the attachment list unchanged.
     */
    public Attachment[] getAttachment()
    {
        return attachments.toArray(new Attachment[attachments.size()]);
    }
}
