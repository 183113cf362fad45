package com.qualara.vis.util;

@Copyright("Copyright Example Corp.")
public @interface GuardedBy
{
    /**
     * How synchronization will be performed.
     */
    public String value();
}
