package com.qualara.vis.graphboard.map;

import com.qualara.vis.exception.BadParameterException;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.exception.VisualizationIOException;
import com.qualara.vis.mapio.MapFile;
import com.qualara.vis.mapio.MapFileRegistry;
import com.qualara.vis.mapio.MapLayer;
import com.qualara.vis.util.StringComparator;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Arrays;
import java.util.List;

/**
 * This class represents information about a single Spss viz map file.
 */
public class MapInfo {
    /**
     * Keys and full (non-sample) values are cached on first successful read and never refreshed,
     * even after setMapFile.
     */
    private File mapFile;
    private String[] cachedKeys = null;
    private String[][] cachedValues = null;

    /**
     * Initialize the contained file with the file passed.
     * 
     * @param file
     *            the file that represents the map.
     */
    public MapInfo(File file) {
        super();
        mapFile = file;
    }

    /**
     * Get the map file represented by this object.
     * 
     * @return the mapfile
     */
    public File getMapFile() {
        return mapFile;
    }

    /**
     * @param file the file to set
     */
    public void setMapFile(File file) {
        mapFile = file;
    }

    /**
     * Get the map's key name. It does not have an extension.
     * 
     * @return the map's key name without an extension.
     */
    public String getMapName() {
        // For "europe.smz" this gives "europe".
        return removeExtension(mapFile.getName());
    }

    /**
     * Return a sorted array of the keys for the map represented. This array is suitable for putting up in a UI from which the user can
     * choose.
     * 
     * @return a sorted array of strings representing the keys of the map.
     */
    public String[] getKeys() {
        if(cachedKeys != null)
            return cachedKeys;
        try {
            MapFile mapFile = getMapFileObject();
            if (mapFile == null)
                return new String[0];
            MapLayer attributeLayer = mapFile.getLayer(mapFile.getLayerNames().iterator().next());
            List<String> keyList = attributeLayer.getAttributeNames();
            String[] keys = new String[keyList.size()];
            keyList.toArray(keys);
            Arrays.sort(keys, StringComparator.ASCENDING);
            cachedKeys = keys;
            return keys;
        } catch (VisualizationException e) {
            // On failure an empty array is returned and nothing is cached, so a later call tries
            // again.
            return new String[0];
        }
    }
    
    public MapFile getMapFileObject() {
        try {
            // Looked up by name without extension; returns null when the registry cannot load it.
            return MapFileRegistry.getInstance().get(getMapName());
        } catch (VisualizationIOException e) {
        } catch (BadParameterException e) {
        }
        return null;
    }

    /**
     * Get a sorted array of values representing all possible values for all map keys.
     *
     * @param getSample When true, the returned values will be only a sample of the available attribute values.
     * 
     * @return an array of String arrays representing all values for each key. The outermost array is parallel to the array returned by
     *         {@link #getKeys()}. Each inner array contains the sorted values for the corresponding keys.
     */
    public String[][] getValues(boolean getSample) {
        if(cachedValues != null && !getSample)
            return cachedValues;
        
        try {
            MapFile mapFile = getMapFileObject();
            if (mapFile == null)
                return new String[0][];
            MapLayer attributeLayer = mapFile.getLayer(mapFile.getLayerNames().iterator().next());
            List<String> keyList = attributeLayer.getAttributeNames();
            String[] keys = new String[keyList.size()];
            keyList.toArray(keys);
            Arrays.sort(keys, StringComparator.ASCENDING);
            String[][] result = new String[keys.length][];
            for (int i = 0; i < keys.length; i++) {
                // The outer array is sorted the same way as getKeys, so index i matches key i
                // there.
                List<String> valueList = getSample ? attributeLayer.getSampleKeyValues(keys[i]) : attributeLayer.getKeyValues(keys[i]);
                String[] values = new String[valueList.size()];
                valueList.toArray(values);                
                Arrays.sort(values, StringComparator.ASCENDING);    
                result[i] = values;
            }
            // Only the full result is cached, so a sample result is never returned for a full
            // request.
            if (!getSample)
                cachedValues = result;
            return result;
        } catch (VisualizationException e) {
            return new String[0][];
        }
    }

    /**
     * Load the comment from the map if there is one available. An empty string is returned if the map can't be read.
     * 
     * @return the map's description.
     */
    public String getComment() {
        try {
            // getMapFileObject may return null; the NullPointerException catch maps that to an
            // empty description.
            return this.getMapFileObject().getDescription();
        } catch (VisualizationException e) {
            return ""; //$NON-NLS-1$
        } catch (NullPointerException e) {
            return ""; //$NON-NLS-1$
        }
    }

    public BufferedImage getPreview() {
        try {
            return this.getMapFileObject().getPreview();
        } catch (VisualizationException e) {
            return null;
        } catch (NullPointerException e) {
            return null;
        }
    }
    
    public String toString() {
        return getMapName();
    }
    
    public static String removeExtension(String filename) {
        int pos = filename.lastIndexOf('.');
        // ".smz" stays ".smz", and "a.b/c" stays unchanged because the dot belongs to a directory
        // part.
        if (pos >= 1) { // >= 1: a name starting with '.' is not treated as having an extension
            if ((filename.lastIndexOf('/') > pos) || (filename.lastIndexOf('\\') > pos)) {
                return filename;
            } else {
                return filename.substring(0, pos);
            }
        }
        return filename;
    }

}
