package com.qualara.vis.mapio;

import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.exception.VisualizationIOException;
import com.qualara.vis.util.Copyright;
import com.qualara.vis.util.GuardedBy;
import com.qualara.vis.util.Log;
import com.qualara.vis.util.OrderedMap;
import com.qualara.vis.util.ThreadSafe;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

/**
 * The Class MapLayer.
 */
@Copyright("\r\n" + //
        "\r\n" + //
        "Licensed Materials - Property of Northwind\r\n" + //
        "\r\n" + //
        "Northwind Products: Visualization Designer\r\n" + //
        "\r\n" + //
        "© Copyright Northwind Corp. 2011\r\n" + //
        "\r\n" + //
        "US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP\r\n"
        + //
        "Schedule Contract with Northwind Corp.\r\n" + //
        "\r\n")
@ThreadSafe
public class MapLayer {

    // --- class fields ---

    /** The name. */
    @GuardedBy("this")
    private final String name;

    /** The uri. */
    @GuardedBy("this")
    private final URI uri;

    /** The features. */
    @GuardedBy("this")
    private final List<MapFeature> features = new LinkedList<MapFeature>();

    /** The attribute names. */
    @GuardedBy("this")
    private final List<String> attributeNames = new LinkedList<String>();
    
    /** The primary key. */
    private final String primaryKey;

    /** The is read. */
    @GuardedBy("this")
    private boolean isRead;
    
    /** The invalid. */
    @GuardedBy("this")
    private boolean invalid;

    /** The type. */
    @GuardedBy("this")
    private MapLayerType type;

    /** The number of features. */
    private final int numberOfFeatures;

    /** First 5 possible keys for quick lookup */
    @GuardedBy("this")
    private final Map<String, List<String>> sampleKeyValues = new HashMap<String, List<String>>();

    /** number of samples to display */
    private static final int SAMPLE_LIMIT = 5;

    /**
     * Instantiates a new map layer.
     * 
     * @param name
     *            the name
     * @param uri
     *            the uri
     * @param keyNames
     *            the key names
     * @param primaryKey
     *            the primary key
     * @param type
     *            the layer type, or null if not known
     * @param numberOfFeatures
     *            the number of features
     */
    private MapLayer(String name, URI uri, List<String> keyNames, String primaryKey, MapLayerType type,
            int numberOfFeatures) {
        // Instances come only from readMapLayer and hold descriptor data only. Features are loaded
        // lazily by read().
        Log.entering(name, uri, keyNames);
        this.name = name;
        // The position of each name here matches the position of its value in a feature's
        // display-value array (see readSamples).
        this.attributeNames.addAll(keyNames);
        this.primaryKey = primaryKey;
        this.uri = uri;
        this.type = type;
        this.numberOfFeatures = numberOfFeatures;
        Log.exiting();
    }

    /**
     * Gets the name.
     * 
     * @return the name
     * @throws VisualizationException
     *             the visualization exception
     */
    public synchronized String getName() throws VisualizationException {
        // After invalidate(), this getter and the ones below throw with a null cause.
        if (invalid) throw new VisualizationIOException(null);
        return name;
    }

    /**
     * Gets the number of features.
     * 
     * @return the number of features
     * @throws VisualizationException
     *             the visualization exception
     */
    public synchronized int getNumberOfFeatures() throws VisualizationException {
        if (invalid) throw new VisualizationIOException(null);
        return numberOfFeatures;
    }

    /**
     * Gets the primary key.
     * 
     * @return the primary key
     * @throws VisualizationException
     *             the visualization exception
     */
    public synchronized String getPrimaryKey() throws VisualizationException {
        if (invalid) throw new VisualizationIOException(null);
        return primaryKey;
    }

    /**
     * Gets the key names.
     * 
     * @return the key names
     * @throws VisualizationException 
     */
    public synchronized List<String> getAttributeNames() throws VisualizationException {
        if (invalid) throw new VisualizationIOException(null);
        return Collections.unmodifiableList(attributeNames);
    }


    /**
     * Gets the key values. Slow and use sparingly
     *
     * @param attributeName 
     * @return the key values
     * @throws VisualizationException 
     */
    public synchronized List<String> getKeyValues(String attributeName) throws VisualizationException {
        Log.entering(attributeName);
        // The attribute name is checked before the invalid flag, so an unknown name fails with
        // MapKeyNotFoundException even on an invalidated layer.
        if(!attributeNames.contains(attributeName)) {
            throw new MapKeyNotFoundException(uri.toString(), name, attributeName);
        }
        
        if (invalid) throw new VisualizationIOException(null);
        
        // The first call loads all features of the layer. Later calls reuse them.
        read();
        List<String> ret = new LinkedList<String>();

        for (MapFeature feature : features) {
            String val = feature.getAttribute(attributeName);
            // There is one entry per feature, in file order, with duplicates and nulls kept.
            ret.add(val);
        }
        Log.exiting(ret);
        return ret;
    }

    /**
     * Gets the sample key values. For quick checks
     * 
     * @param attributeName 
     * @return the sample key values
     * @throws VisualizationException for invalid layer
     */
    public synchronized List<String> getSampleKeyValues(String attributeName) throws VisualizationException {
        // This is filled only by readSamples and has no invalid check. It returns null for an
        // attribute without samples, and returns the internal list itself.
        return sampleKeyValues.get(attributeName);
    }

    /**
     * Gets the features.
     * 
     * @param attributeName the attribute name
     * @param values the values
     * @return the features
     * @throws VisualizationException
     *          Signals that an I O exception has occurred.
     */
    public synchronized OrderedMap<String, List<MapFeature>> getFeatures(String attributeName,
            List<String> values) throws VisualizationException {
        
        Log.entering(attributeName, values);
        if(!attributeNames.contains(attributeName)) {
            throw new MapKeyNotFoundException(uri.toString(), name, attributeName);
        }
        if (invalid) throw new VisualizationIOException(null);
        
        read();

        OrderedMap<String, List<MapFeature>> ret = new OrderedMap<String, List<MapFeature>>();
        
        // Every requested value gets an entry, even one that no feature matches, in the order of
        // the values list.
        for(String val :values) {
            ret.put(val, new LinkedList<MapFeature>());
            
        }
        
        int idx = attributeNames.indexOf(attributeName);
        if (idx < 0) {   
          //do nothing
        } else {
            for (MapFeature feature : features) {
                String val = feature.getAttribute(attributeName);                
                // contains scans the values list for each feature, so the cost grows with features
                // times values.
                if(values.contains(val)) {
                    List<MapFeature> ls = ret.get(val);
                    ls.add(feature);
                }   
            }

        }
        Log.exiting(ret);
        return ret;
    }

    /**
     * Gets all features grouped by their keyName attribute value
     * Returned map is modifiable
     * 
     * @param attributeName the attribute name
     * @return map of feature lists, key the value of the keyName attribute
     * @throws VisualizationException  if file is invalide or the uri doesn't exist
     */
    public synchronized OrderedMap<String, List<MapFeature>> getAllFeatures(String attributeName) throws VisualizationException {
        
        Log.entering(attributeName);
        if(!attributeNames.contains(attributeName)) {
            throw new MapKeyNotFoundException(uri.toString(), name, attributeName);
        }
        if (invalid) throw new VisualizationIOException(null);
        
        read();

        OrderedMap<String, List<MapFeature>> ret = new OrderedMap<String, List<MapFeature>>();

        int idx = attributeNames.indexOf(attributeName);
        if (idx < 0) {   
          //do nothing
        } else {
            for (MapFeature feature : features) {

                String val = feature.getAttribute(attributeName);
                // Groups appear in order of the first feature carrying each value.
                List<MapFeature> ls = ret.get(val);
                if(ls == null) {
                    ls = new LinkedList<MapFeature>();
                    ret.put(val, ls);
                }
                ls.add(feature);
            }
         
        }

        Log.exiting(ret);

        return ret;
    }

    // Reads the features of this layer from the map file, skipping the
    // features of the layers stored before it.
    /**
     * Read.
     * 
     * @throws VisualizationIOException
     *             Signals that an I O exception has occurred.
     */
    private synchronized void read() throws VisualizationIOException {

        Log.entering();

        try {
            if (isRead)
                return;

            InputStream inputStream = MapURIResolver.getInstance().openStream(uri);
            // Map files are gzip-compressed. The second argument is the decompression buffer size
            // in bytes.
            GZIPInputStream gis = new GZIPInputStream(inputStream, 2000);

            MapInputStream mis = null;
            try {
                mis = new MapInputStream(gis);

                // The stream layout is header, then every layer descriptor, then the features of
                // all layers in layer order.
                Header hdr = Header.read(mis);

                double version = hdr.getVersion();
                int nlayers = hdr.getNumberOfLayers();

                // local variables just used in this method
                int nFeatures = 0;
                int nSkipFeatures = 0;
                boolean found = false;

                // read the map layers and skip over all the other layers in
                // the file
                for (int i = 0; i < nlayers; i++) {
                    // Every descriptor must be consumed, even after this layer is found, to reach
                    // the start of the feature section.
                    MapLayer mapLayer = readMapLayer(mis, version, uri);

                    String layerName = mapLayer.getName();
                    int numberOfFeatures = mapLayer.getNumberOfFeatures();

                    // If no layer matches this name, nFeatures stays 0 and the layer is marked
                    // read with no features.
                    if (layerName.equals(name)) {
                        nFeatures = numberOfFeatures;
                        found = true;
                    } else {
                        // Only layers before this one add to the skip count. For example, layers
                        // of 10, 4, this one with 7, then 3 give a skip of 14 and a read of 7.
                        if (!found) {
                            nSkipFeatures += numberOfFeatures;
                        }
                    }
                }

                // skip through features for previous map layers until this
                // layer
                MapFeature.skip(mis, nSkipFeatures, (float) version);

                // read the features for this layer
                for (int i = 0; i < nFeatures; i++) {
                    // Each feature begins with an id string that is not kept.
                    mis.skipString(); // id
                    MapFeature feature = MapFeature.read(mis, (float) version,  attributeNames);
                    features.add(feature);
                }
                // This flag is set last, so a failure part way through leaves the layer to be read
                // again on the next call.
                isRead = true;
            } catch (VisualizationException e) {
                // ignored; the layer stays unread
            } finally {
                if (mis != null) {
                    // Closing the MapInputStream also closes the gzip stream and the resolver's
                    // stream beneath it.
                    mis.close();
                }
            }

        } catch (IOException e) {

            // Failures to open, decompress, read or close all surface as VisualizationIOException.
            VisualizationIOException vioe = new VisualizationIOException(e);
            Log.throwing(vioe);
            throw vioe;

        }

        // This runs when the descriptor gave no type, either before version 1.4 or for an
        // unrecognised string. The largest vertex count decides: 1 gives POINT, 2 gives LINE,
        // anything else (including 0 with no features) gives POLYGON. MULTIPOINT is never
        // inferred.
        if (this.type == null) {
            int vertices = 0;
            for (MapFeature f : features) {
                vertices = Math.max(vertices, f.getMaxGeometryVertices());
            }
            if (vertices == 1) {
                this.type = MapLayerType.POINT;
            } else if (vertices == 2) {
                this.type = MapLayerType.LINE;
            } else {
                this.type = MapLayerType.POLYGON;
            }
        }

        Log.exiting();

    }

    /**
     * Read samples.
     * 
     * @param mis
     *            the MapInputStream
     * @param version
     *            the double version of the map file
     * @throws IOException Signals that an I O exception has occurred.
     */
    synchronized void readSamples(MapInputStream mis, double version) throws IOException {

        // The caller must position the stream at this layer's first feature. All numberOfFeatures
        // features are consumed, leaving the stream at the next layer's features.
        int nFeatures = numberOfFeatures;
        for (int i = 0; i < nFeatures; i++) {

            // Only the first SAMPLE_LIMIT (5) features are parsed for samples.
            if (i < SAMPLE_LIMIT) {
                // save sample display vals
                mis.skipString(); // id
                // These 16 bytes are the bounds, four floats of 4 bytes each.
                mis.skipBytes(16); // bounds
                String[] vals = mis.readStringArray(); // display vals

                for (int j = 0; j < vals.length; j++) {

                    // Value j belongs to attribute name j. More values than names throws
                    // IndexOutOfBoundsException.
                    String attributeName = attributeNames.get(j);
                    List<String> attrVals = sampleKeyValues.get(attributeName);
                    if(null == attrVals) {
                        // The extra slot holds the ellipsis appended below.
                        attrVals = new ArrayList<String>(SAMPLE_LIMIT + 1);
                        sampleKeyValues.put(attributeName , attrVals);
                    }
                    
                    attrVals.add(vals[j]);
                }

                // skip coordinates
                MapFeature.skipFeatureCoordinates(mis);

                // skip last 2 parts of a map feature which don't support skipping
                if (version >= 1.2) {
                    // The trailing part is 17 bytes from version 1.2 onward and 9 bytes before it.
                    mis.skipBytes(17);

                } else {

                    mis.skipBytes(9);

                }

            } else {
                MapFeature.skip(mis, 1, (float) version);
            }
        }

        // add elipse to indicate if more possible values exist
        if (nFeatures > SAMPLE_LIMIT ) {            
            // For example, 8 features leave each list with 5 values followed by a single "…"
            // character.
            for(List<String> attrVals: sampleKeyValues.values())
                attrVals.add("\u2026");            
        }
    }

    /**
     * Read map layer.
     * 
     * @param mis
     *            the mis
     * @param version
     *            the version
     * @param uri
     *            the uri
     * @return the map layer
     * @throws IOException
     *             Signals that an I O exception has occurred.
     */
    static MapLayer readMapLayer(MapInputStream mis, double version, URI uri) throws IOException {

        MapLayerType type = null;
        // Every descriptor must start with the same marker as MapInputStream.MAPLAYER.
        if (!"_map__layer_".equals(mis.readUTF()))
            throw new IOException("MapStreamReader file has bad format.");

        // This value is read only to advance the stream.
        @SuppressWarnings("unused")
        int version2 = mis.readInt();
        int keyIndex = mis.readInt();
        @SuppressWarnings("unused")
        boolean pathOpen = mis.readBoolean();
        String logicalName = mis.readString();
        // The feature type string is present only from version 1.4 onward.
        if (version >= 1.4) {
            String annotationsFeatureType = mis.readString();
            type = getMapLayerType(annotationsFeatureType);
        }
        String[] map_display_all_keys = mis.readStringArray();
        String primaryKey = null;

        // If keyIndex is beyond the key list, primaryKey stays null.
        if (map_display_all_keys != null && map_display_all_keys.length > keyIndex) {
            primaryKey = map_display_all_keys[keyIndex];

        }

        // This string is read only to keep the stream aligned with the descriptor layout.
        mis.readUTF(); // unused
        int nFeatures = mis.readInt(); // number of features
        return new MapLayer(logicalName, uri, Arrays.asList(map_display_all_keys), primaryKey, type,
                nFeatures);

    }

    /**
     * Convert the feature type string to a MapLayerType enum value.
     * 
     * @param annotationsFeatureType
     *            the annotations feature type string
     * @return the map layer type or null
     */
    public static MapLayerType getMapLayerType(String annotationsFeatureType) {

        // A null or unrecognised string yields null, which makes read() infer the type from
        // feature geometry.
        if (annotationsFeatureType == null) {
            return null;
        }

        MapLayerType type = null;
        if (annotationsFeatureType.equals("polygon")) {
            type = MapLayerType.POLYGON;
        } else if (annotationsFeatureType.equals("path")) {
            type = MapLayerType.LINE;
        } else if (annotationsFeatureType.equals("point")) {
            type = MapLayerType.POINT;
        } else if (annotationsFeatureType.equals("multipoint")) {
            type = MapLayerType.MULTIPOINT;
        }

        return type;
    }

    /**
     * Gets the type.
     * 
     * @return the type
     * @throws VisualizationIOException
     *             if the feature type isn't known from the map file and an IO exception occurs when
     *             reading one of the features
     */
    public synchronized MapLayerType getType() throws VisualizationIOException {

        // There is no invalid check here. If the type is unknown, this triggers a full read of the
        // features.
        if (type == null) {
            read();
        }
        return type;
    }

    /**
     * Invalidate.
     */
    synchronized void invalidate() {
        Log.entering();
        // Only the getters that check the flag are affected. Features already loaded stay in
        // memory.
        invalid = true;
        Log.exiting();
    }

}
