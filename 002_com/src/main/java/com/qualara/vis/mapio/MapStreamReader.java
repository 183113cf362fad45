package com.qualara.vis.mapio;

import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.exception.VisualizationIOException;

import java.awt.geom.Rectangle2D;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;
import java.util.zip.GZIPInputStream;

public class MapStreamReader implements MapReader {

	private DataInputStream stream; 
	private double version;
	
	/**
	 * Constructs a MapStreamReader based on an inputstream representing a compressed map file.
	 * @param inputStream the stream producing a compressed map file
	 * @throws IOException
	 */
	public MapStreamReader(InputStream inputStream) throws IOException {
		this.stream = getDataInputStream(inputStream);
	}
	
	/**
	 * Fetch all map features from the stream for the given layer.
	 * Does not provide any matching or picking functionality.
	 * @see MapReader#getMapFeatures(String)
	 */
	public MapFeature[] getMapFeatures(String layer) throws VisualizationException {
		return getMapFeatures(layer, null);
	}
	
	/**
	 * Fetch all features for the given layer that lie within the given picking bounds.
	 * Does not provide matching functionality.
	 * @see MapReader#getMapFeatures(String, Rectangle2D)
	 */
	public MapFeature[] getMapFeatures(String layer, Rectangle2D bounds) throws VisualizationException {
		return getMapFeaturesMatchingAttribute(layer,null,null,false, bounds);
	}
	
	/**
	 * Fetch all features for the given layer that have the given attribute values.
	 * @see MapReader#getMapFeaturesMatchingAttribute(String, String, String[], boolean)
	 */
	public MapFeature[] getMapFeaturesMatchingAttribute(String layer, String attributeName, String[]matchAttributeValues, boolean isExclude) throws VisualizationException {
		return getMapFeaturesMatchingAttribute(layer, attributeName, matchAttributeValues, isExclude, null);
	}
	
	/**
	 * Fetch all features for the given layer that have the given attribute values
	 * and lie within the given picking bounds.
	 * @see MapReader#getMapFeaturesMatchingAttribute(String, String, String[], boolean, Rectangle2D)
	 */
	public MapFeature[] getMapFeaturesMatchingAttribute(String layer, String attributeName, String[]matchAttributeValues, boolean isExclude, Rectangle2D pickBounds) throws VisualizationException {
		MapFeature[] retval = null;
		try {
			retval = getMapFeaturesMatchingAttribute(stream,layer,attributeName,matchAttributeValues, isExclude, pickBounds);
		}
		catch (IOException e) {
			throw new VisualizationIOException(e);
		}
		return retval;
	}
	
	/**
	 * Fetch all map features that match the given parameters.
	 * Will subset to given layer, then match against given attribute values
	 * and lie within the given picking bounds (or ignore bounds if the 
	 * bounds are null).
	 * @param stream
	 * @param layerName
	 * @param attributeName
	 * @param matchAttributeValues
	 * @param isExclude
	 * @param pickBounds
	 * @return
	 * @throws IOException
	 */
	private MapFeature[] getMapFeaturesMatchingAttribute (DataInputStream stream, String layerName, String attributeName, String[]matchAttributeValues, boolean isExclude, Rectangle2D pickBounds) throws IOException {
		// The header and every layer record precede all features, so the layers are read first and
		// the preceding features skipped afterwards.
		Header header = Header.read((MapInputStream) stream);
		version = header.getVersion();
		int numberOfLayers = header.getNumberOfLayers();
		if (numberOfLayers < 1) {
			// With no layers the result still has one slot per requested value, all null, matching
			// the positional contract of matched results.
			return new MapFeature[matchAttributeValues == null ? 0 : matchAttributeValues.length];
		}
		int hminus1 = 0;
		boolean layerFound = false;
		Layer myLayer = null;
		
		for (int i=0; i<numberOfLayers; i++) {
			Layer layer = readLayer(stream);
			
			//	empty layer names are legal
			if (layer.getName().equals(layerName) || (layerName == null && i == 1)) {
				layerFound = true;
				myLayer = layer;
			}
			else if (!layerFound) {
				// Counts features in layers before the chosen one, which are stored first and must
				// be skipped.
				hminus1 += layer.getNumberOfFeaturesInLayer();
			}
		}
		if (myLayer == null) {
			return new MapFeature[matchAttributeValues == null ? 0 : matchAttributeValues.length];
		}
		// Returns 0 when no attribute name is given, so index 0 is used only where a match map
		// exists.
		int attributeIndex = getAttributeIndex(myLayer, attributeName);
		if (attributeName != null && attributeIndex < 0) {
			return new MapFeature[0];
		}
		
		MapFeature.skip((MapInputStream) stream, hminus1, (float) version);
		return matchNodes(stream, myLayer, attributeIndex, matchAttributeValues, isExclude, pickBounds);
	}

	/**
	 * Returns the features of the given layer that should be returned.
	 * Uses the layer, the match attribute values and the attribute index
	 * to select the features.
	 * @param layer
	 * @param attributeIndex
	 * @param matchAttributeValues
	 * @param isExclude
	 * @param pickBounds
	 * @return
	 * @throws IOException
	 */
	private MapFeature[] matchNodes(DataInputStream stream, Layer layer, int attributeIndex, String[] matchAttributeValues, boolean isExclude, Rectangle2D pickBounds) throws IOException {

		boolean showAll;
		Map map = null;
		Vector features;

		//when we should return all features
		if (attributeIndex < 0 || matchAttributeValues == null || isExclude) {
			showAll = true;
			features = new Vector();
			if (isExclude) {
				map = makeAttributeMap(matchAttributeValues);
			}
		}
		//when we should return only certain features
		else {
			showAll = false;
			features = new Vector();
			// Sized up front so features can be set at the position of the value they matched.
			features.setSize(matchAttributeValues.length);
			map = makeAttributeMap(matchAttributeValues);
		}
		
		//use the picking bounds if they exist
		if (!showAll && pickBounds != null) {
			addMatchingFeaturesWithinBounds(layer, stream, attributeIndex, map, pickBounds, features);			
		}
		else {
			addMatchingFeatures(layer, stream, attributeIndex, map, features, showAll, isExclude);
			if (showAll && pickBounds != null) {
				for (int i = features.size() - 1; i >= 0; i--) {
					if (!pickBounds.intersects(((MapFeature) features.get(i)).getMapData().getBounds())) {
						features.remove(i);
					}
				}
			}
		}
		return (MapFeature[]) features.toArray(new MapFeature[features.size()]);
	}
	
	private void addMatchingFeatures(Layer layer, DataInputStream stream, int attributeIndex, Map map, Vector features, boolean showAll, boolean isExclude) throws IOException {
		if (showAll) {
			if (isExclude) {
				addAllFeaturesExceptExcluded(layer, stream, attributeIndex, map, features);
			}
			else {
				addAllFeatures(layer, stream, features);
			}
		}
		else {
			addMatchedFeatures(layer, stream, attributeIndex, map, features);
		}
	}

	private void addAllFeatures(Layer layer, DataInputStream stream, Vector features) throws IOException {
		int size = layer.getNumberOfFeaturesInLayer();
		for (int i=0; i<size; i++) {
			// Each feature record starts with a string that is not used here.
			stream.readUTF();
			MapFeature feature = getMapFeature(stream, layer);
			features.add(feature);
		}
	}

	private void addAllFeaturesExceptExcluded(Layer layer, DataInputStream stream, int attributeIndex, Map map, Vector features) throws IOException {
		int numberOfFeaturesInLayer = layer.getNumberOfFeaturesInLayer();
		for (int i=0; i<numberOfFeaturesInLayer; i++) {
			stream.readUTF();
			MapFeature feature = getMapFeature(stream, layer);
			Integer index = getFeatureIndex(feature, attributeIndex, map);
			if (index == null) {
				features.add(feature);
			}
		}			
	}

	private void addMatchedFeatures(Layer layer, DataInputStream stream, int attributeIndex, Map map, Vector features) throws IOException {
		int numberNeeded = map.size();
		// Stops reading once every requested value has been found; the stream is left mid-layer,
		// so this reader serves one query.
		for (int i=0; i<layer.getNumberOfFeaturesInLayer() && numberNeeded > 0; i++) {
			stream.readUTF();
			MapFeature feature = getMapFeature(stream, layer);
			Integer index = getFeatureIndex(feature, attributeIndex, map);
			if (index != null) {
				// A duplicate attribute value among features overwrites the slot only before all
				// values are found.
				if (features.get(index.intValue()) == null) {
					numberNeeded--;
				}
				features.set(index.intValue(), feature);
			}
		}
	}

	/**
	 * Returns the position of the feature's attribute value in the request, or null when the value
	 * was not requested.
	 */
	private Integer getFeatureIndex(
			MapFeature feature,
			int attributeIndex, Map map) {
		String value = feature.getMapData().getAttributes()[attributeIndex];
		return (Integer)map.get(value);
	}

	private void addMatchingFeaturesWithinBounds(Layer layer, DataInputStream stream, int attributeIndex, Map map, Rectangle2D pickBounds, Vector features) throws IOException {
		int numberNeeded;
		numberNeeded = layer.getNumberOfFeaturesInLayer();
		for (int i=0; i<numberNeeded; i++) {
			stream.readUTF();
			MapFeature feature = getMapFeature(stream, layer);
			Integer index = getFeatureIndex(feature, attributeIndex, map);
			if (index != null && pickBounds.intersects(feature.getMapData().getBounds())) {
				features.set(index.intValue(), feature);
			}
		}
	}
	
	/**
	 * Read a feature from the given input stream, in the context of the given layer.
	 * @param stream the stream to read from
	 * @param layer the current layer
	 * @return
	 * @throws IOException
	 */
	private MapFeature getMapFeature(DataInputStream stream, Layer layer) throws IOException {

		MapFeature feature = MapFile.readMapFeature(stream);
		if (version >= Header.VERSION1_2) {
			((MapInputStream) stream).skipFloatPoint(); // label anchor
		}
		MapData mapData = feature.getMapData();
		// Feature records carry no attribute names, so they are taken from the layer.
		mapData.setAttributeNames(layer.getAttributeNames());
		return feature;
	}
	
	private Map makeAttributeMap (String [] attributeValues) {
		Map map = new HashMap();
		for (int i=0; i<attributeValues.length; i++) {
			// A value listed twice maps to its last position, leaving the earlier slot null.
			map.put(attributeValues[i],new Integer(i));
		}
		return map;
	}

	
	private int getAttributeIndex(Layer layer, String attributeName) {
		if (layer == null || attributeName == null) {
			return 0;
		}
		String[] names = layer.getAttributeNames();
		for (int i=0; i<names.length; i++) {
			if (attributeName.equals(names[i])) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Reads one layer record; the marker string must match MAPLAYER exactly or the stream is
	 * treated as malformed.
	 */
	private Layer readLayer(DataInputStream stream) throws IOException {
		Layer layer = new Layer();
		String mli = stream.readUTF(); 
		if (!MapFile.MAPLAYER.equals(mli)) {
			//TODO: better exception type here
			throw new IOException("MapStreamReader file has bad format.");
		}
		
		// skip layer properties not used here
		stream.readInt();
		stream.readInt();
		stream.readBoolean();

		layer.setName(MapFile.readUTF(stream));
		if (version >= Header.VERSION1_4) {
			stream.readUTF(); // layer type
		}
		layer.setAttributeNames(MapFile.readAttributes(stream));
		// skip unused string field
		stream.readUTF();
		layer.setNumberOfFeaturesInLayer(stream.readInt());
		return layer;

	}	
	
	/**
	 * Get the data input stream for reading map data files.
	 * @param input
	 * @return
	 * @throws IOException
	 */
	private DataInputStream getDataInputStream(InputStream input) throws IOException {
		// The whole map stream is gzip-compressed; 2000 is the inflater buffer size in bytes.
		GZIPInputStream gzis = new GZIPInputStream(input, 2000);
		return new MapInputStream(gzis);
	}

	/*
	 * Help class for keeping track of layer info.
	 */
	private static class Layer {
		private String name;
		private String[] attributeNames;
		int numberOfFeaturesInLayer;
		
		public String[] getAttributeNames() {
			return attributeNames;
		}
		public void setAttributeNames(String[] attributeNames) {
			this.attributeNames = attributeNames;
		}
		public String getName() {
			return name;
		}
		public void setName(String name) {
			this.name = name;
		}
		public int getNumberOfFeaturesInLayer() {
			return numberOfFeaturesInLayer;
		}
		public void setNumberOfFeaturesInLayer(int numberOfFeaturesInLayer) {
			this.numberOfFeaturesInLayer = numberOfFeaturesInLayer;
		}
		
	}

}
