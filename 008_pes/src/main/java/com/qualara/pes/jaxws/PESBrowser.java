package com.qualara.pes.jaxws;

/**
 * The repository browser as the JAX-WS flavour of the client names it: the same static entry
 * points as {@link com.qualara.pes.PESBrowser}, which this client provides.
 */
public class PESBrowser extends com.qualara.pes.PESBrowser
{
    /**
     * Protected, so only subclasses create it; callers use the static entry points.
     */
    protected PESBrowser()
    {
    }
}
