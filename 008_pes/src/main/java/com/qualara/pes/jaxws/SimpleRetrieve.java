package com.qualara.pes.jaxws;

import com.qualara.pes.util.RepositoryFileType;

/**
 * {@link com.qualara.pes.SimpleRetrieve} as the JAX-WS flavour of the client names it.
 */
public class SimpleRetrieve extends com.qualara.pes.SimpleRetrieve
{
    /**
     * A null or empty label reads the latest versions, as in the base class.
     */
    public SimpleRetrieve(String label, RepositoryFileType fileType)
    {
        super(label, fileType);
    }
}
