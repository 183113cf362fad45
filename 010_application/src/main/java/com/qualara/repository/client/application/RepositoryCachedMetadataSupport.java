package com.qualara.repository.client.application;

import java.util.HashMap;
import java.util.Map;

/**
 * The metadata of a repository resource that has been read from the server, by name, so that it is
 * not read again until it is flushed. A value may be cached as null.
 */
class RepositoryCachedMetadataSupport
{
    private final Map values = new HashMap();

    public synchronized void setMetadataValue(String metadataName, Object value)
    {
        values.put(metadataName, value);
    }

    public synchronized boolean isMetadataValueCached(String metadataName)
    {
        // Use this rather than a null check on getMetadataValue. That is the only way to tell a
        // cached null from a value not yet read.
        return values.containsKey(metadataName);
    }

    /**
     * @return the cached value, or null when none is cached.
     */
    public synchronized Object getMetadataValue(String metadataName)
    {
        return values.get(metadataName);
    }

    public synchronized void flushMetadata(String metadataName)
    {
        values.remove(metadataName);
    }

    /**
     * A null array throws NullPointerException. Names that are not cached are ignored.
     */
    public synchronized void flushMetadata(String[] metadataNames)
    {
        for (int i = 0; i < metadataNames.length; i++)
        {
            values.remove(metadataNames[i]);
        }
    }
}
