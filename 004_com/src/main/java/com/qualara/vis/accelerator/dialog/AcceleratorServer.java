package com.qualara.vis.accelerator.dialog;

import com.qualara.vis.accelerator.query.SummaryQuery;
import com.qualara.vis.util.Copyright;

/**
 * Implementations decide whether a summary query still needs to be run.
 */
@Copyright
public interface AcceleratorServer
{
    /**
     * An unfulfilled summary query is one that no existing summary
     * query exists for.
     */
    public boolean isUnfulfilled(SummaryQuery summaryQuery);
}
