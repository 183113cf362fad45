package com.qualara.vis.graphboard.map;

import com.qualara.vis.util.ExtensionFilter;
import com.qualara.vis.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.net.URI;
import java.util.ArrayList;

/**
 * This class represents a set of maps that are contained in a particular directory on the local file system.
 */
public class FileSystemMapFactory extends MapFactory {
    private final File directory;
    private long directoryLastModified;

    public FileSystemMapFactory(File dir) {
        super();
        directory = dir;
    }

    /**
     * Given the name of the map we're interested in, return the URI of the map file. If the name of the map doesn't have an extension, we'll
     * add the extension .smz to it.
     * 
     * @param mapKey
     *            the name of the map (with or without an extension).
     * @return the URI of the map file, or <code>null</code> if it doesn't exist.
     */
    public URI getMap(String mapKey) {
        // A key such as "world" becomes "world.smz"; a key already ending in ".smz" is used
        // unchanged.
        if (!mapKey.endsWith(MapFactory.MAP_EXTENSION))
            mapKey += MapFactory.MAP_EXTENSION;
        File f = new File(directory, mapKey);
        if (f.exists()) {
            return f.toURI();
        }
        // Also returned when the name resolves to a directory entry that does not exist; callers
        // must handle null.
        return null;
    }

    /**
     * Get the list of maps found in the directory embodied by this object.
     * 
     * @return information about the maps found.
     * @throws VisualizationMapException
     *             in case there's a problem.
     */
    public MapInfo[] getMaps() throws VisualizationMapException {
        // The list is rebuilt when the directory's modification time changes, so adding or
        // removing a file refreshes it, but editing a file in place may not.
        if (maps == null || directory.lastModified() != directoryLastModified) {
            // Our cached list of maps is either not loaded yet or the directory has been
            // updated.
            buildMapsFromDirectory();
            directoryLastModified = directory.lastModified();
        }

        return maps.toArray(new MapInfo[maps.size()]);
    }

    private void buildMapsFromDirectory() throws VisualizationMapException {
        // listFiles returns null if the directory is missing or unreadable; the loop then throws,
        // which the outer catch turns into a warning and an empty list.
        File[] files = directory.listFiles(new ExtensionFilter(new String[] { MapFactory.MAP_EXTENSION }));
        maps = new ArrayList<MapInfo>();
        FileInputStream in = null;
        File lastFileNameRead = null;
        try {
            for (File mf : files) {
                try {
                    in = new FileInputStream(mf);
                    // Empty files are skipped, so a zero-length .smz never appears as a map.
                    if (in.available() == 0) {
                        continue;
                    }
                    maps.add(new MapInfo(mf));
                    lastFileNameRead = mf;
                } catch (Exception e) {
                    // A file that cannot be read is skipped; the files after it are still read.
                    Log.warning("Error reading map in file: " + mf.getName()); //$NON-NLS-1$
                } finally {
                    if (in != null) {
                        in.close();
                        in = null;
                    }
                }
            }
        } catch (Exception e) {
            // A failure outside reading one file (no listing, or a failed close) stops the scan;
            // maps read before it stay in the list.
            Log.warning("Error reading map in file: " + ((lastFileNameRead != null) ? lastFileNameRead.getName() : "")); //$NON-NLS-1$
        }
    }

}
