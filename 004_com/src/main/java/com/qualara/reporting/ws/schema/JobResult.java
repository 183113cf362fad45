package com.qualara.reporting.ws.schema;

/**
 * The outcome of a job: its status and what it rendered.
 */
public class JobResult
{
    private JobStatus jobStatus;
    /**
     * Holds the rendered output's location. Both fields stay null until set.
     */
    private RenderedResult renderedResult;

    public JobStatus getJobStatus()
    {
        return jobStatus;
    }

    public void setJobStatus(JobStatus jobStatus)
    {
        this.jobStatus = jobStatus;
    }

    public RenderedResult getRenderedResult()
    {
        return renderedResult;
    }

    public void setRenderedResult(RenderedResult renderedResult)
    {
        this.renderedResult = renderedResult;
    }
}
