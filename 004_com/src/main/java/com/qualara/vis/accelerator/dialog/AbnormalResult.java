package com.qualara.vis.accelerator.dialog;

import com.qualara.vis.util.Copyright;

/**
 * Represents an exceptional situation querying the data source.
 */
@Copyright
public final class AbnormalResult extends Result
{
    /**
     * Throwable may be null; message describes the failure either way.
     */
    public AbnormalResult(Throwable throwable, String msg)
    {
        this.throwable = throwable;
        this.message = msg;
    }

    public Throwable getThrowable()
    {
        return throwable;
    }

    public String getMessage()
    {
        return message;
    }

    /**
     * The exception.  May be null.
     */
    public final Throwable throwable;
    /**
     * Describes the exception.
     */
    public final String message;
}
