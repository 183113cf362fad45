package com.qualara.vis.accelerator.dialog;

import com.qualara.vis.Source;
import com.qualara.vis.accelerator.metadata.MetaData;
import com.qualara.vis.util.Copyright;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Represents the result of a successful query of a data source.
 */
@Copyright
public final class NormalResult extends Result
{
    public NormalResult(Source source,
                        Set<? extends MetaData> metaDatas)
    {
        assert source != null;
        assert metaDatas != null;
        // Copied into an insertion-ordered set so later changes to the caller's set are not seen.
        this.metaDatas = Collections.unmodifiableSet(new LinkedHashSet<MetaData>(metaDatas)); // defensive copy
        this.source = source; // non-null
    }

    /**
     * Equals is implemented quite unusually so do not use it.
     */
    @Override
    public int hashCode()
    {
        // A constant hash is consistent with equals never reporting two results as equal.
        return 1;
    }

    /**
     * Equals is implemented quite unusually so do not use it.
     *
     * @throws UnsupportedOperationException when both objects are {@code NormalResult}'s
     *      to discourage anyone from relying on this implementation
     */
    @Override
    public boolean equals(Object obj)
    {
        // Any non-NormalResult is unequal; comparing two NormalResults throws, so results must be
        // matched by identity.
        if (!(obj instanceof NormalResult))
        {
            return false;
        }
        throw new UnsupportedOperationException("equals() is unsupported for " + NormalResult.class.getSimpleName());
    }

    /**
     * The source representing a temporary copy (in some fashion)
     * of the data (messaged from the data source).  Guaranteed
     * never to change during the life of this instance.
     */
    public final Source source;

    public final Set<? extends MetaData> metaDatas;
}
