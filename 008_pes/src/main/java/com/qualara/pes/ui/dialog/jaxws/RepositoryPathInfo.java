package com.qualara.pes.ui.dialog.jaxws;

/**
 * {@link com.qualara.pes.ui.dialog.RepositoryPathInfo} as the JAX-WS flavour of the client names it.
 */
public class RepositoryPathInfo extends com.qualara.pes.ui.dialog.RepositoryPathInfo
{
}
