package com.qualara.reporting.ws.schema;

/**
 * The status of a job, such as "COMPLETED" or "FAILED", with a message.
 */
public class JobStatus
{
    /**
     * Compared as text, such as "COMPLETED" or "FAILED"; the message explains it.
     */
    private String status;
    private String message;

    public String getStatus()
    {
        return status;
    }

    public void setStatus(String status)
    {
        this.status = status;
    }

    public String getMessage()
    {
        return message;
    }

    public void setMessage(String message)
    {
        this.message = message;
    }
}
