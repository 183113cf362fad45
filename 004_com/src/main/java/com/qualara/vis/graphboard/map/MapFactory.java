/*
 * Base for the sources of visualization maps, with a static cache that hands out one factory per
 * repository, server and maps folder, or per canonical local directory. Subclasses list the maps
 * and turn names into URIs. This class keeps a default map name and a default map key in
 * GraphboardPreferences, under local or remote preference names chosen by whether the instance is
 * a FileSystemMapFactory. getDefaultMap caches the stored name and, when none is stored or the
 * registry does not know it, falls back to the first listed map, saving that map and its first
 * attribute name.
 */
package com.qualara.vis.graphboard.map;

import com.qualara.repository.client.application.Repository;
import com.qualara.repository.client.application.RepositoryServerException;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.exception.VisualizationIOException;
import com.qualara.vis.graphboard.util.GraphboardPreferences;
import com.qualara.vis.mapio.MapFile;
import com.qualara.vis.mapio.MapFileRegistry;
import com.qualara.vis.mapio.MapLayer;
import com.qualara.vis.util.Pair;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public abstract class MapFactory {
    
    private static String DEFAULT_MAP_FILE = "map-default-file"+"\t"; //$NON-NLS-1$ //$NON-NLS-2$
    private static String DEFAULT_MAP_KEY = "map-default-attribute"; //$NON-NLS-1$
    private static String DEFAULT_MAP_FILE_REMOTE = "map-default-file-remote"; //$NON-NLS-1$
    private static String DEFAULT_MAP_KEY_REMOTE = "map-default-attribute-remote"; //$NON-NLS-1$
    public static final String MAP_EXTENSION = ".smz"; //$NON-NLS-1$
    
    /**
     * Keys are held weakly, so the garbage collector may drop a cached factory.
     */
    private static final Map<Object, MapFactory> built = new WeakHashMap<Object, MapFactory>();
    /**
     * Filled by subclasses and null until they first build it.
     */
    protected ArrayList<MapInfo> maps;
    private boolean reloadMapsAnyway;
    private String defaultMap;
    private String chosenMapFile;

    /**
     * On a cache hit the existing factory keeps its state and only its selected file name is
     * replaced by fileName.
     */
    public static synchronized MapFactory getRepositoryInstance(Repository repository, String serverID, String maps, String fileName) throws RepositoryServerException {
        // This code makes sure we never have more than one MapFactory for the same repository
        // and maps folder.
        Pair<Object, String> pair = new Pair<Object, String>(repository, serverID+"-"+maps); //$NON-NLS-1$
        MapFactory mf = built.get(pair);
        if (mf != null) {
            ((RemoteMapFactory) mf).setSelectedFileName(fileName);
            return mf;
        }
        mf = new RemoteMapFactory(repository, serverID, maps, fileName);
        built.put(pair, mf);
        return mf;
    }

    public static synchronized MapFactory getLocalDirectoryInstance(File dir) throws VisualizationException {
        try {
            // The canonical path lets different spellings of one directory share a factory; if the
            // path cannot be resolved, the error is rethrown as VisualizationIOException.
            String key = "File-" + dir.getCanonicalPath(); //$NON-NLS-1$
            MapFactory mf = built.get(key);
            if (mf != null)
                return mf;
            mf = new FileSystemMapFactory(dir);
            built.put(key, mf);
            return mf;
        } catch (IOException ioe) {
            throw new VisualizationIOException(ioe);
        }
    }

    /**
     * Get the maps file URI given the map name. If the name doesn't have an extension, we're supposed to add the default extension for
     * visualization maps to it.
     * 
     * @param mapName
     *            the name of the visualization map.
     * @return the URI of the actual file containing the map.
     * @throws VisualizationException
     *             if there is a problem.
     */
    public abstract URI getMap(String mapName) throws VisualizationException;

    public abstract MapInfo[] getMaps() throws VisualizationMapException;
    
    /**
     * Returns null here; subclasses may override it.
     */
    public String getSelectedMapName() {
        return null;
    }
    
    /**
     * Read back only through reloadMapsAnyway; MapManager sets it after remote imports.
     */
    void forceReload(boolean getEm){
        reloadMapsAnyway = getEm;
    }

    public String getDefaultMap() {
        if(defaultMap == null){
            defaultMap = GraphboardPreferences.getString(isLocal() ? DEFAULT_MAP_FILE : DEFAULT_MAP_FILE_REMOTE, null);            
            try {
                // A stored name that the registry does not know is treated the same as no stored
                // name.
                if (defaultMap == null || !MapFileRegistry.getInstance().exists(defaultMap)){
                    MapInfo minfo[] = getMaps();
                    if(minfo != null && minfo.length > 0){
                        String mapName = minfo[0].getMapName();
                        // setDefaultMap clears defaultMap, so the name is assigned again
                        // afterwards to keep it cached.
                        setDefaultMap(mapName);
                        setDefaultMapKey(getMapKey(mapName));
                        defaultMap = mapName;
                    }else{
                        // With no maps, null is returned and nothing is cached, so the next call
                        // tries again.
                        return null;
                    }
                }                
            }catch (VisualizationMapException e) {
               // Example: with nothing stored and the maps roads and states listed, roads becomes
               // the default; if the listing fails, the result is null.
               defaultMap = null;
            }
        }
        return defaultMap;
    }

    private String getMapKey(String map) {
        try {
            MapFile mapFile = MapFileRegistry.getInstance().get(map);
            // Takes the first layer and the first attribute name it reports, which is not sorted
            // as in MapInfo.getKeys; a read failure gives null.
            MapLayer attributeLayer = mapFile.getLayer(mapFile.getLayerNames().iterator().next());
            List<String> keys = attributeLayer.getAttributeNames();
            return keys == null ? null : keys.get(0);
        } catch (VisualizationException e) {
           return null;
        }
    }

    public String getDefaultMapKey() {
        return GraphboardPreferences.getString(isLocal() ? DEFAULT_MAP_KEY :  DEFAULT_MAP_KEY_REMOTE, null);
    }

    public void setDefaultMap(String defaultMapName) {
        GraphboardPreferences.setString(isLocal() ? DEFAULT_MAP_FILE :  DEFAULT_MAP_FILE_REMOTE, defaultMapName);
        // Clearing the cache makes the next getDefaultMap read and check the stored value again.
        defaultMap = null;
    }

    public void setDefaultMapKey(String defaultMapKey) {
        GraphboardPreferences.setString(isLocal() ? DEFAULT_MAP_KEY : DEFAULT_MAP_KEY_REMOTE, defaultMapKey);        
    }
    
    public void setChosenMap(String name) {
        chosenMapFile = name;
    }
    
    public String getChosenMap() {
        return chosenMapFile;
    }
    
    private boolean isLocal() {
        // Chooses between the local and remote preference names used by the default map getters
        // and setters.
        return this instanceof FileSystemMapFactory;
    }

    boolean reloadMapsAnyway() {
        return reloadMapsAnyway;
    }
}
