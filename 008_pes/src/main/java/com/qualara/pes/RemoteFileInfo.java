package com.qualara.pes;

import java.util.Date;

/**
 * A text file read from the repository: its name, when its version was created, and its content.
 */
public class RemoteFileInfo
{
    private final String name;
    /**
     * The Date is kept as passed in, so a caller that later changes that Date also changes what
     * this returns.
     */
    private final Date createDate;
    private final String content;

    public RemoteFileInfo(String name, Date createDate, String content)
    {
        this.name = name;
        this.createDate = createDate;
        this.content = content;
    }

    public String getName()
    {
        return name;
    }

    public Date getCreateDate()
    {
        return createDate;
    }

    public String getContent()
    {
        return content;
    }
}
