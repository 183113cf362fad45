package com.qualara.vis.mapio;

import com.qualara.vis.exception.BadParameterException;
import com.qualara.vis.exception.VisualizationIOException;
import com.qualara.vis.util.Copyright;
import com.qualara.vis.util.GuardedBy;
import com.qualara.vis.util.Log;
import com.qualara.vis.util.ThreadSafe;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.URI;
import java.util.HashMap;
import java.util.Map;

/**
 * Caching map file registry. Acquire access to map files via this instance.
 */
@Copyright("\r\n" + //
        "\r\n" + //
        "Licensed Materials - Property of Northwind\r\n" + //
        "\r\n" + //
        "Northwind Products: Visualization Designer\r\n" + //
        "\r\n" + //
        "© Copyright Northwind Corp. 2011,2012\r\n" + //
        "\r\n" + //
        "US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP\r\n"
        + //
        "Schedule Contract with Northwind Corp.\r\n" + //
        "\r\n")
@ThreadSafe
public final class MapFileRegistry {

    /**
     * The instance.
     */
    // --- class fields ---
    private static final MapFileRegistry INSTANCE = new MapFileRegistry();

    /**
     * The cache.
     */
    @GuardedBy("this")
    private final Map<URI, SoftReference<MapFile>> cache = new HashMap<URI, SoftReference<MapFile>>(); // key
                                                                                                       // =
                                                                                                       // resolved
                                                                                                       // URI

    /**
     * Instantiates a new map file registry.
     */
    private MapFileRegistry() {
    }

    /**
     * Gets the single instance of MapFileRegistry.
     * 
     * @return single instance of MapFileRegistry
     */
    public static MapFileRegistry getInstance() {
        // The registry is a process-wide singleton, so every caller shares one cache.
        return INSTANCE;
    }

    /**
     * Check if map file exists
     *
     * @param name
     *            the file name
     * @return true, if exists
     */
    public boolean exists(String name) {
        // A name that cannot be resolved counts as not existing instead of raising an exception.
        URI uri;
        try {
            uri = MapURIResolver.getInstance().toURI(name);

        } catch (BadParameterException e1) {
            return false;
        }
        
        // check whether it's already loaded
        synchronized (this) {
            // Any cached key counts as existing, even when its soft reference has been cleared,
            // and no stream is opened.
            if(cache.containsKey(uri)) {
                return true;
            }
        }
        
        InputStream is;

        // Opening and closing the stream is the existence test. It runs outside the lock, so two
        // threads may probe the same file at once.
        try {
            is = MapURIResolver.getInstance().openStream(uri);
            is.close();

        } catch (IOException e) {
            // An IOException from either opening or closing the stream reports the file as absent.
            return false;
        }

        return true;
    }

    /**
     * Gets the map file.
     * 
     * @param name
     *            the name
     * @return the map file
     * @throws VisualizationIOException
     *             Signals that an I O exception has occurred.
     * @throws BadParameterException
     *             the bad parameter exception
     */
    public synchronized MapFile get(String name) throws VisualizationIOException, BadParameterException {

        Log.entering(name);

        MapFile mf = null;

        // convert the logicalName to a URI in order to get the possible java.io.File path.
        URI uri = MapURIResolver.getInstance().toURI(name);
        // Keys are resolved URIs, so different names that resolve to the same URI share one
        // MapFile.
        SoftReference<MapFile> ref = cache.get(uri);
        if (ref != null) {

            // The garbage collector may clear a soft reference under memory pressure. It then
            // yields null and the MapFile is rebuilt below.
            mf = ref.get();
        }

        if (mf == null) {

            // Construction runs under the registry lock, so concurrent callers for one URI always
            // receive the same instance.
            mf = new MapFile(uri, name);
            cache.put(uri, new SoftReference<MapFile>(mf));

        }

        Log.exiting(mf);

        return mf;
    }

    /**
     * Invalidate. The logical name based map file in the registry and flush the associated cache
     * entry.
     * 
     * @param name
     *            the name
     */
    public synchronized void invalidate(String name) {

        Log.entering(name);

        try {
            // A name that cannot be resolved makes this a no-op.
            URI uri = MapURIResolver.getInstance().toURI(name);
            SoftReference<MapFile> ref = cache.get(uri);
            if (ref != null) {

                MapFile mf = ref.get();

                if (mf != null) {
                    mf.invalidate();
                    // The entry is removed only while its MapFile is still reachable. A key whose
                    // referent was already cleared stays in the map.
                    cache.remove(uri);
                }

            }
        } catch (BadParameterException e) {
            //no need to do anything
        }

        Log.exiting();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public synchronized String toString() {
        return cache.toString();
    }

}
