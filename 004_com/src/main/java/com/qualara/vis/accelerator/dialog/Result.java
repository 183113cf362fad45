package com.qualara.vis.accelerator.dialog;

import com.qualara.vis.util.Copyright;

/**
 * Represents the result of a query of a data source.
 */
@Copyright
public abstract class Result
{
    /*package*/ Result()
    {}
}
