package com.qualara.vis.map;

import com.qualara.vis.mapio.Header;
import com.qualara.vis.mapio.MapInputStream;
import com.qualara.vis.maptool.LabelLocator;
import com.qualara.vis.maptool.MapFileExplorer;
import com.qualara.vis.maptool.MapFileExplorer.LayerInfo;
import com.qualara.vis.maptool.MapFiler;
import com.qualara.vis.maptool.MapHelper;
import com.qualara.vis.maptool.MapLayer;
import com.qualara.vis.maptool.MapLayerType;
import com.qualara.vis.maptool.MapToolkit;
import com.qualara.vis.maptool.MapTreeNode;
import com.qualara.vis.util.Log;
import com.qualara.vis.view.primitives.ShapeUtilities;

import java.awt.Shape;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.RenderedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

/**
 * A collection of high level operations on a .smz file
 *
 */
public class SmzModel {
	public static final String OTHER = "other";
	public static final String LON_LAT = "longitude, latitude";
	public static final String SPLIT_LAYER = "feature split";
	public static final String SPLIT_ID = "split id";

	private LayerInfo[] layerInfos;
	private Header header;
	private Map<String, String[][]> layerMap;
	private String fileName;
	private int mapKeyIndex;
	private MapTreeNode root;
	private String layerName;
	private boolean isSplit;

	/**
	 * load the .smz pointed to by fl
	 */
	public SmzModel(File fl) throws IOException {
		fileName = fl.getAbsolutePath();
		// The streams are chained inside out, so closing di in the finally block also closes zipIn
		// and fis; if the GZIP header is unreadable the constructor throws before di exists and
		// fis stays open.
		FileInputStream fis = new FileInputStream(fl);
		GZIPInputStream zipIn = new GZIPInputStream(fis);
		MapInputStream di = null;
		try {
			di = new MapInputStream(zipIn);
			header = Header.read(di);
			// All layer records come before any feature records in the stream, so the layer infos
			// must be read first; their node counts say how many features to read for each layer
			// next.
			layerInfos = processMapLayers(di, header.getNumberOfLayers(), header.getVersion());
			layerMap = new HashMap<String, String[][]>();
			for (LayerInfo layer: layerInfos) {
				// The features are read in the same order as the layer infos, and each read
				// consumes exactly getNumberOfNodes() records, so a wrong count makes every later
				// layer misaligned.
				String[][] features = getFeatureValues(di, layer.getNumberOfNodes());
				layerMap.put(layer.getName(), features);
				// Level 1 is the first layer below the root, so it becomes the current layer; if
				// several layers report level 1, the last one read wins.
				if (layer.getLevel() == 1) {
					layerName = layer.getName();
				}
			}
			// This parses the whole file a second time through MapFiler to get the tree, only to
			// take the key index stored for the current layer.
			MapLayer layer = getRoot().getMapLayer(layerName);
			mapKeyIndex = layer.getIndexOfAttributeToUseForTheKey();
		}
		finally {
			if (di != null) {
				di.close();
			}
		}
	}

	public String getLayerName() {
		return layerName;
	}

	/**
	 * set the default label location
	 * @return true on success false on failure
	 */
	public boolean resetDefaultLabelLocation(String nodename) throws IOException, InterruptedException {
		MapTreeNode node = getNodeByName(nodename);
		if (node == null) {
			return false;
		}
		LabelLocator.calculateLabelLocationForNode(node);
		return true;
	}
	
	/**
	 * 
	 * @return true if the coordinate system used in this map is longitude, latitude
	 */
	public boolean isLongitudeLatitude() {
		return LON_LAT.equals(getHeader().getCoodinatesUsed());
	}

	/** 
	 * recreate layerMap, should be called after the feature order has been changed.
	 */
	public void rebuildLayerMap() {
		layerMap = new HashMap<String, String[][]>();
		MapLayer[][] layers = root.getMapLayers();
		for (int x = 0; x < layers.length; x++) {
			for (int y = 0; y < layers[x].length; y++) {
				MapLayer layer = layers[x][y];
				String[][] attributes = getFeatureValues(layer);
				layerMap.put(layer.getName(), attributes);
			}
		}
	}
	/**
	 * find the mapKeyIndex and set it.
	 * @param attributeName the name of the attribute to set as the mapKeyAttribute
	 */
	public void setMapKeyIndex(String attributeName) {
		// Index 1 is taken to be the first layer below the root, so a file with only a root layer
		// fails here with an out-of-bounds error.
		String[] attributes = layerInfos[1].getAttributes();
		for (int x = 0; x < attributes.length; x++) {
			// The loop does not break, so if the name occurs more than once the last match is
			// used; if it never occurs the key index is left as it was.
			if (attributes[x].equals(attributeName)) {
				setMapKeyIndex(x);
			}
		}
	}
	/**
	 * set and apply index as the mapKeyIndex
	 * @param index the index of the attribute to use as accessor
	 */
	public void setMapKeyIndex(int index) {
		// The field is set before the tree is touched, so when reading the tree fails the model
		// and the layer disagree until the next call that pushes mapKeyIndex into the layer.
		mapKeyIndex = index;
		try {
			MapLayer layer = getRoot().getMapLayer(layerName);
			layer.setIndexOfAttributeToUseForTheKey(index);
		} catch (IOException e) {}
	}

	/**
	 * 
	 * @return the mapKeyIndex 
	 */
	public int getMapKeyIndex() {
		return mapKeyIndex;
	}
	public MapTreeNode getRoot() throws IOException {
		Log.entering();
		// The tree is loaded lazily from fileName and cached; after clearRoot() the next call
		// rereads the file, and any edits made to the old tree are lost.
		if (root == null) {
			root = MapFiler.readMap(fileName);
			Log.finest("map read");
		}
		Log.exiting(root);
		return root;
	}
	/**
	 * clear out the root so it can be garbage collected
	 */
	public void clearRoot() {
		root = null;
	}
	/**
	 * 
	 * @param name the of the layer
	 * @return the attributes [feature index][attribute index]
	 */
	public String[][] getAttributes(String name) {
		return layerMap.get(name);
	}

	/**
	 * find the mapKeyIndex for the attribute with the most categories
	 */
	void setMapKeyIndexToMostNumerousCategory() {
		String[][] attributeArray = getAttributes(layerInfos[1].getName());
		// The width of the first feature's row sets how many columns are counted, so an empty
		// layer throws here and shorter rows later throw too.
		HashSet[] sets = new HashSet[attributeArray[0].length];
		for (int x = 0; x < sets.length; x++) {
			sets[x] = new HashSet<String>();
		}
		for (int x = 0; x < attributeArray.length; x++) {
			String[] attributes = attributeArray[x];
			for (int y = 0; y < sets.length; y++) {
				sets[y].add(attributes[y]);
			}
		}
		int index = 0, max = 0;
		for (int x = 0; x < sets.length; x++) {
			int size = sets[x].size();
			// A strict greater-than keeps the earliest column on ties; when every column has at
			// most one distinct value max stays 0 and index 0 is chosen. For example, columns with
			// 3, 7 and 7 distinct values give index 1.
			if (size > max) {
				max = size;
				index = x;
			}
		}
		// Only the field changes; the layer in the tree keeps its own key index until a method
		// such as getNodeByName or removeNodes pushes this one into it.
		mapKeyIndex = index;
	}

	/**
	 * @return an array of information for each layer
	 */
	public MapFileExplorer.LayerInfo[] getLayerInfos() {
		return layerInfos;
	}
	/**
	 * 
	 * @return the smz header information
	 */
	public Header getHeader() {
		return header;
	}
	/**
	 * 
	 * @return list of map key attributes for the drawable or split node level
	 */
	public String[] getAttributesForMapKey() {
		// This reads the cache built at load time or by rebuildLayerMap, not the live tree, so
		// edits to the tree do not show here until the cache is rebuilt.
		String[][] attributeArray = getAttributes(layerName);
		String[] namesForKeys = new String[attributeArray.length];
		for (int x = 0; x < namesForKeys.length; x++) {
			namesForKeys[x] = attributeArray[x][mapKeyIndex];
		}
		return namesForKeys;
	}
	/**
	 * removes the specified nodes from the file tree (root)
	 * @param nodeNames the nodes to remove
	 * @throws IOException if map file cannot be read/written
	 */
	public void removeNodes(String[] nodeNames) throws IOException {
		MapTreeNode root = getRoot();
		// The layer's key index is synced first, because MapToolkit matches nodeNames against node
		// keys, which depend on that index.
		root.getMapLayer(layerName).setIndexOfAttributeToUseForTheKey(mapKeyIndex);
		MapToolkit.removeNodes(root, nodeNames);
	}
	
	public String getMapKeyName() {
		return getLayerInfo().getAttributes()[mapKeyIndex];
	}
	
	/**
	 * @return the projection
	 */
	public String getProjection() {
		return header.getProjection();
	}
	/**
	 * @param projection the projection to set
	 */
	public void setProjection(String projection) {
		header.setProjection(projection);
	}
	public void setPreview(RenderedImage preview) {
		header.setPreview(preview);
	}
	/**
	 * @return the layer that is loaded
	 */
	public LayerInfo getLayerInfo() {
		// With no current layer and no split, the first layer below the root is the default;
		// otherwise the layer is looked up by name and index 1 is the fallback.
		if (!isSplit && layerName == null) {
			return layerInfos[1];
		}
		for (int x = 0; x < layerInfos.length; x++) {
			if (layerInfos[x].getName().equals(layerName)) {
				return layerInfos[x];
			}
		}
		return layerInfos[1];
	}

	public boolean changeMapKeyAttributes(String[] oldNames, String[] newNames) throws IOException {
		MapLayer layer = getRoot().getMapLayer(layerName);
		Map<String, String> keyMap = new HashMap<String, String>();
		for (int x = 0; x < oldNames.length; x++) {
			keyMap.put(oldNames[x], newNames[x]);
		}
		// The change counts as made only when at least one node value was replaced; old and new
		// arrays are matched by position, so newNames must be at least as long as oldNames.
		return 0 < MapToolkit.changeAttributeValues(layer, mapKeyIndex, keyMap);
	}
	/**
	 * merge the specified nodes into one node with newNames
	 * @param nodeNames the nodes to merge
	 * @param newNames the attributes of the new node
	 * @param makeBoundary true to reduce the set of points required to describe the new node shape
	 * @throws IOException if an I/O error occurs.
	 * @return true if the model was changed
	 */
	public boolean mergeNodes(List<String> nodeNames, String[] newNames, boolean makeBoundary) throws IOException, InterruptedException {
		// Fewer than two names leaves nothing to merge.
		if (nodeNames == null || nodeNames.size() < 2) {
			return false;
		}
		MapLayer layer = getRoot().getMapLayer(layerName);
		Map<String, MapTreeNode> nodeMap = new HashMap<String, MapTreeNode>();
		for (MapTreeNode node: layer.getNodes()) {
			// Nodes are keyed by the map key attribute; if two nodes share a key, the later one
			// replaces the earlier in this map.
			nodeMap.put(node.getMapFeature().getMapData().getAttributes()[mapKeyIndex], node);
		}
		List<MapTreeNode> nodes = new ArrayList<MapTreeNode>();
		for (String name: nodeNames) {
			MapTreeNode node = nodeMap.get(name);
			// If any name is unknown the whole merge is refused before the tree is changed.
			if (null == node) {
				return false;
			}
			nodes.add(node);
		}
		MapTreeNode root = null;
		// newNames is a String[] while nodeNames holds Strings, so this lookup and the one in the
		// else branch are done with the array as the key.
		if (nodeNames.contains(newNames)) {
			root = nodeMap.get(newNames);
			nodes.remove(root);
		} else {
			if (nodeMap.get(newNames) != null) return false;
			// The first named node survives as the merged node and takes the new attributes; the
			// others lose their polygons into it and leave the tree.
			root = nodes.remove(0);
			root.getMapFeature().getMapData().setAttributes(newNames);
		}
	
		float[][][] coordinates =getCombinedCoordsAndRemoveCombinedNodesFromTree(nodes, root);
		// The merged node keeps every polygon of every merged node, with its own polygons first.
		root.getMapFeature().getMapData().setFeatureCoordinates(coordinates);		
		
		if (makeBoundary) {
			coordinates = MapHelper.makeBoundaryOfAggreatedFeatures(root);
			root.getMapFeature().getMapData().setFeatureCoordinates(coordinates);
			// Bounds are cleared and then read again so they are rebuilt from the new coordinates;
			// the same rebuild happens with or without the boundary step.
			root.getMapFeature().getMapData().setBounds(null);
			root.getBounds(); // force bounds to be recalculated
			// The label is moved only after the boundary step, because the outline it was based on
			// has changed.
			LabelLocator.calculateLabelLocationForNode(root);
			
		} else {
			root.getMapFeature().getMapData().setBounds(null);
			root.getBounds(); // force bounds to be recalculated
		}
		return true;
	}
	private float[][][] getCombinedCoordsAndRemoveCombinedNodesFromTree(List<MapTreeNode> nodes, MapTreeNode root) {
		List<float[][]> coords = new ArrayList<float[][]>();
		addPolygons(coords, root);
		for (MapTreeNode node: nodes) {
			addPolygons(coords, node);
			// Each absorbed node is taken out of the tree and has its layer link cleared, so it no
			// longer shows up under any layer.
			node.removeFromParent();
			node.setLayer(null);
		}
		return coords.toArray(new float[coords.size()][][]);
	}
	private void addPolygons(List<float[][]> coords, MapTreeNode root) {
		float[][][] featureCoords = root.getFeatureCoordinates();
		// The polygon arrays are added by reference, not copied, so the merged feature shares them
		// with the source nodes.
		for (float[][] fc: featureCoords) {
			coords.add(fc);
		}
	}
	/**
	 * Rows come in the layer's current node order, which is why rebuildLayerMap must be called
	 * again after nodes are reordered.
	 */
	private String[][] getFeatureValues(MapLayer layer) {
		List<MapTreeNode> nodes = layer.getNodes();
		String[][] results = new String[nodes.size()][];
		for (int x = 0; x < results.length; x++) {
			results[x] = nodes.get(x).getMapFeature().getMapData().getAttributes();
		}
		return results;
	}
	private String[][] getFeatureValues(MapInputStream di, int numberOfNodes) throws IOException {
		String[][] results = new String[numberOfNodes][];
		for (int x = 0; x < numberOfNodes; x++) {
			// A check on each feature lets a long load be cancelled; the interrupt flag is left
			// set while InterruptedIOException is thrown.
			if (Thread.currentThread().isInterrupted()) {
				throw new InterruptedIOException();
			}
			// The node name in the stream is not needed here and is skipped so that the next read
			// starts at the feature.
			di.skipString(); // name
			MapFeature feature = MapFeature.read(di, header.isReadLabelAnchor());
			results[x] = feature.getMapData().getAttributes();
		}
		return results;
	}
	private LayerInfo[] processMapLayers(MapInputStream di, int numberOfLayers, double version) throws IOException {
		MapFileExplorer.LayerInfo[] layers = new MapFileExplorer.LayerInfo[numberOfLayers];
		for (int i = 0; i < numberOfLayers; i++) {
			layers[i] = MapFileExplorer.processMapLayer(di, header);
		}
		return layers;
	}
	/**
	 * shift all the nodes in the map by dx, dy
	 */
	void shiftMap(float dx, float dy) throws IOException {
		root = getRoot();
		for (LayerInfo layer: getLayerInfos()) {
			String layerName = layer.getName();
			// The root layer is skipped so its bounds are not shifted; they are rebuilt from the
			// shifted children at the end.
			if ("root".equals(layerName)) {
				continue;
			}
			for (MapTreeNode node: root.getMapLayer(layer.getName()).getNodes()) {
				Rectangle2D.Float bounds = node.getBounds();
				MapData mapData = node.getMapFeature().getMapData();
				float[][][] featureCoords = mapData.getFeatureCoordinates();
				for (int x = 0; x < featureCoords.length; x++) {
					// Each polygon is stored as [0] = x values and [1] = y values, and the x
					// array's length gives the point count.
					for (int y = 0; y < featureCoords[x][0].length; y++) {
						featureCoords[x][0][y] += dx;
						featureCoords[x][1][y] += dy;
					}
				}
				// Bounds are moved by the same offset instead of being recomputed; the width and
				// height stay the same because the shape is only moved.
				mapData.setBounds(
						new Rectangle2D.Float(bounds.x + dx, bounds.y + dy, bounds.width, bounds.height));
			}
		}
		root.getMapFeature().getMapData().setBounds(null);
		root.getBounds(); // force root bounds to be recalculated
	}
	
	/**
	 * move the named node so its center lies at center
	 */
	boolean moveNode(String nodeName, double[] center) throws InterruptedException {
		MapTreeNode node = null;
		try {
			node = getNodeByName(nodeName);
		} catch (IOException e) {}
		if (node == null) {
			return false;
		}
		Rectangle2D.Float bounds = node.getBounds();
		// For example, a node whose bounds center on (10, 20) with center = (15, 18) gives dx = 5
		// and dy = -2.
		float dx = (float)(center[0] - bounds.getCenterX());
		float dy = (float)(center[1] - bounds.getCenterY());
		MapData mapData = node.getMapFeature().getMapData();
		float[][][] featureCoords = mapData.getFeatureCoordinates();
		for (int x = 0; x < featureCoords.length; x++) {
			for (int y = 0; y < featureCoords[x][0].length; y++) {
				featureCoords[x][0][y] += dx;
				featureCoords[x][1][y] += dy;
			}
		}
		mapData.setBounds(
				new Rectangle2D.Float(bounds.x + dx, bounds.y + dy, bounds.width, bounds.height));
		// This uses the root field directly; getNodeByName above has already loaded it through
		// getRoot.
		root.getMapFeature().getMapData().setBounds(null);
		root.getBounds(); // force root bounds to be recalculated
	
		LabelLocator.calculateLabelLocationForNode(node);
		return true;
	}
	/**
	 * get a node of the current layer by its key
	 */
	private MapTreeNode getNodeByName(String nodeName) throws IOException {
		MapLayer layer = getRoot().getMapLayer(layerName);
		// The key index is pushed into the layer before the search, because node.getKey() reads
		// the key through that index.
		layer.setIndexOfAttributeToUseForTheKey(mapKeyIndex);
		for (MapTreeNode node: layer.getNodes()) {
			if (nodeName.equals(node.getKey())) {
				return node;
			}
		}
		return null;
	}
	
	public boolean resizeNode(String nodeName, float zoomScale) {
		// A scale of 1 would change nothing, so it reports no change.
		if (zoomScale == 1) {
			return false;
		}
		MapTreeNode node = null;
		try {
			node = getNodeByName(nodeName);
		} catch (IOException e) {}
		if (node == null) {
			return false;
		}
		float dx, dy;
		Rectangle2D.Float bounds = node.getBounds();
		float centerX = (float)bounds.getCenterX();
		float centerY = (float)bounds.getCenterY();
		MapData mapData = node.getMapFeature().getMapData();
		float[][][] featureCoords = mapData.getFeatureCoordinates();
		// The min and max start at the old center, which lies inside the shape, so they end up
		// holding the true extent of the scaled points. For example, scale 2 about center (0, 0)
		// moves the point (1, 3) to (2, 6).
		float maxX = centerX, maxY = centerY, minX = centerX, minY = centerY;
		for (int index = 0; index < featureCoords.length; index++) {
			for (int y = 0; y < featureCoords[index][0].length; y++) {
				dx = (featureCoords[index][0][y] - centerX) * zoomScale;
				dy = (featureCoords[index][1][y] - centerY) * zoomScale;
				featureCoords[index][0][y] = dx + centerX;
				featureCoords[index][1][y] = dy + centerY;
				maxX = featureCoords[index][0][y] > maxX ? featureCoords[index][0][y] : maxX;
				maxY = featureCoords[index][1][y] > maxY ? featureCoords[index][1][y] : maxY;
				minX = featureCoords[index][0][y] < minX ? featureCoords[index][0][y] : minX;
				minY = featureCoords[index][1][y] < minY ? featureCoords[index][1][y] : minY;
			}
		}
		// Bounds are computed from the scaled points, unlike moveNode, because scaling changes
		// both size and position.
		mapData.setBounds(new Rectangle2D.Float(minX, minY, maxX - minX, maxY - minY));
		root.getMapFeature().getMapData().setBounds(null);
		root.getBounds(); // force root bounds to be recalculated
		return true;
		
	}
	public boolean split() throws IOException {
		MapLayer layer = getRoot().getMapLayer(layerName);
		MapLayer splitLayer = new MapLayer();
		splitLayer.setLevel(layer.getLevel() + 1);
		splitLayer.setName(SPLIT_LAYER);
		splitLayer.setType(layer.getType());
		String[] attrNames = {SPLIT_ID, getMapKeyName()};
		splitLayer.setAttributeNames(attrNames);
		int splitCount = 0;
		for (MapTreeNode node: layer.getNodes()) {
			MapData mapData = node.getMapFeature().getMapData();
			String[] origAttrs = mapData.getAttributes();
			String keyValue = origAttrs[mapKeyIndex];
			float[][][] coords = mapData.getFeatureCoordinates();
			for (int splitIndex = 0; splitIndex < coords.length; splitIndex++) {
				// Each polygon of a feature becomes its own child node one level below the current
				// layer, so a feature with three polygons gets three children.
				float[][][] splitCoords = {coords[splitIndex]};
				// Split ids count from 1 inside each feature, for example "Ohio (1)", "Ohio (2)";
				// the second value keeps the original key.
				String[] attrs = {new StringBuilder(keyValue).append(" (").append(splitIndex + 1).append(")").toString(), keyValue};
				MapData splitData = new MapData();
				splitData.setAttributeNames(attrNames);
				splitData.setAttributes(attrs);
				splitData.setFeatureCoordinates(splitCoords);
				MapFeature feature = new MapFeature(splitData);
				MapTreeNode splitNode = new MapTreeNode();
				splitNode.setMapFeature(feature);
				splitNode.setLayer(splitLayer);
				// Bounds are forced while each split node holds exactly one polygon.
				splitNode.getBounds(); // force the node to load boundaries
				node.add(splitNode);
				splitCount++;
			}
		}
		// The split layer now becomes current, keyed by its split id column at index 0.
		mapKeyIndex = 0;
		layerName = SPLIT_LAYER;
		return true;
	}
	/**
	 * set the split feature flag
	 * @param isSplit true if the model should recognize a change into split mode
	 */
	public void setSplit(boolean isSplit) {
		// Turning split mode off leaves layerName and mapKeyIndex pointing at the split layer, so
		// the caller has to set them back.
		if (isSplit) {
			mapKeyIndex = 0;
			this.layerName = SPLIT_LAYER;
		}
		this.isSplit = isSplit;
	}
	/**
	 * set the labellocation and anchor point for name
	 * @param name the name of the feature to place a label on
	 * @param point the new location of the label
	 * @return true on success, false if the name is not found
	 */
	public boolean setLabelLocation(String name, Point2D.Float point, boolean setIfInside) throws IOException {
		if (name == null || point == null) return false;
		MapTreeNode node = getNodeByName(name);
		if (node == null) return false;
		MapFeature feature = node.getMapFeature();
		feature.setLabelLocation(point);
		feature.setPreferredLabel(true);
		// The anchor follows the label only when there is no anchor yet, or when the caller asks
		// for it and the point lies inside an area feature.
		if (feature.getLabelAnchor() == null || (setIfInside && isPolygon(node) && isInsideFeature(point, feature))) {
			feature.setLabelAnchor(point);
		}
		feature.getMapData().setBounds(null);
		node.getBounds(); // force the node to load boundaries
		return true;
	}
	
	private boolean isPolygon(MapTreeNode node) {
		MapLayerType type = node.getLayer().getType();
		// A layer with no type is treated as an area layer.
		return type == null || type == MapLayerType.AREA;
	}
	
	private boolean isInsideFeature(Point2D.Float point, MapFeature feature) {
		float[][][] coords = feature.getMapData().getFeatureCoordinates();
		Shape shape = ShapeUtilities.makeShapeFromMapCoordinates(coords, true);
		return shape.contains(point);
	}
	
	/**
	 * assign the default point to every feature, it may be labelled or not, but just assign all the locations 
	 * @param defaultLabelLocations name -> default label locations
	 */
	public boolean setDefaultLabelLocations(Map<String, Point2D.Float> defaultLabelLocations) throws IOException {
		if (defaultLabelLocations == null || defaultLabelLocations.isEmpty()) return false;
		MapLayer layer = getRoot().getMapLayer(layerName);
		boolean change = false;
		for (MapTreeNode node: layer.getNodes()) {
			MapFeature feature = node.getMapFeature();
			Point2D.Float loc = defaultLabelLocations.get(feature.getMapData().getAttributes()[mapKeyIndex]);
			if (loc != null) {
				// An existing anchor is kept, but the label location is always replaced.
				if (feature.getLabelAnchor() == null) { // an existing anchor is assume to be valid and not overridden 
					feature.setLabelAnchor(loc);
				}
				feature.setLabelLocation(loc);
				feature.setPreferredLabel(true);
				feature.getMapData().setBounds(null);
				node.getBounds(); // force the node to load boundaries
				change = true;
			}
		}
		return change;
	}
	/**
	 * calculate the default label locations
	 */
	public void setDefaultLabelLocations() throws IOException, InterruptedException {
		if (getLayerType() == MapLayerType.LINE) {
			LabelLocator.addLabelLocationsForLinearLayer(getRoot().getMapLayer(layerName));
		} else {
			LabelLocator.addLabelLocations(getRoot());
		}
	}

	public boolean isSplitFeatureLayer() {
		return isSplit;
	}
	/**
	 * is preferred label set
	 * @return true if isPreferredLabel is set for features in the layer
	 */
	public boolean isPreferedLabels() {
		try {
			MapLayer layer = getRoot().getMapLayer(layerName);
			for (MapTreeNode node: layer.getNodes()) {
				if (node.getMapFeature().isPreferredLabel()) {
					return true;
				}
			}
		} catch (IOException e) {}
		return false;
	}
	/**
	 * reverse split() by removing the leaves
	 * @return attribute index of attribute
	 */
	public Integer rejoinSlitFeatures() throws IOException, InterruptedException {
		MapLayer splitLayer = getRoot().getMapLayer(SPLIT_LAYER);
		if (splitLayer == null) {
			return null;
		}
		// The attribute names, parent layer and attribute index are all taken from the first split
		// node, so every split node is assumed to share one source layer. If the split layer
		// exists but is empty, this throws.
		MapTreeNode node = splitLayer.getNodes().get(0);
		// Index 1 is where split() stored the original key name, after the split id.
		String attributeName = node.getLayer().getAttributeNames()[1];
		MapTreeNode sourceNode = (MapTreeNode)node.getParent();
		MapLayer sourceLayer = sourceNode.getLayer();
		Integer index = sourceLayer.getAttributeIndex(attributeName);
		List<MapTreeNode> toRemove = new ArrayList<MapTreeNode>();
		for (MapTreeNode sourceItem: sourceLayer.getNodes()) { 
			int nodesCombined = sourceItem.getChildCount();
			// A source node with no split children is cut from the tree and removed from the layer
			// list after the loop, so the list is not changed while it is being iterated.
			if (nodesCombined == 0) {
				MapTreeNode pruneNode = (MapTreeNode)sourceItem.getParent();
				pruneNode.remove(sourceItem); // prune to leaf
				toRemove.add(sourceItem); // take the branch and throw it out
			} else if (nodesCombined == sourceItem.getMapFeature().getMapData().getFeatureCoordinates().length) {
				// the children cover all of the source coordinates, nothing to rejoin
			} else {
				// When only some split nodes remain, the source feature is rebuilt from the first
				// polygon of each remaining child, in child order.
				float[][][] newCoords = new float[nodesCombined][][];
				int split = 0;
				List<MapTreeNode> leaves = new ArrayList<MapTreeNode>(); 
				for (Enumeration<?> enumeration = sourceItem.children(); enumeration.hasMoreElements(); ) {
					MapTreeNode mapTreeNode = (MapTreeNode)enumeration.nextElement();
					newCoords[split++] = mapTreeNode.getMapFeature().getMapData().getFeatureCoordinates()[0];
					leaves.add(mapTreeNode);
				}
				sourceItem.getMapFeature().getMapData().setFeatureCoordinates(newCoords);
				sourceItem.getMapFeature().getMapData().setBounds(null);
				sourceItem.getBounds(); // force bounds to be recalculated
				LabelLocator.calculateLabelLocationForNode(sourceItem);
			}
			// Every source node loses its children, which removes all split nodes from the tree.
			sourceItem.removeAllChildren();
		}
		if (!toRemove.isEmpty()) {
			sourceLayer.getNodes().removeAll(toRemove);
		}
		return index;
	}
	/**
	 * 
	 * @param index is the index of the attribute to use for the aggregation 
	 * @return the new name of the aggregation layer 
	 */
	public String createAggregationLayer(int index) throws IOException {
		MapLayer layer = getRoot().getMapLayer(layerName);
		int oldLevel = layer.getLevel();
		String attributeName = layer.getAttributeNames()[index];
		String newLayerName = findUnusedLayerName(attributeName);
		MapLayer newLayer = new MapLayer();
		newLayer.setName(newLayerName);
		newLayer.setLevel(oldLevel);
		newLayer.setType(layer.getType());
		newLayer.setAttributeNames(new String[]{attributeName});
		// The new layer has one attribute, the grouping value, so its key index is 0.
		newLayer.setIndexOfAttributeToUseForTheKey(0);
		
		// The tree is regrouped first; the levels are changed afterwards, so the old layer moves
		// down one level under the new parent layer.
		buildParentLayer(newLayer, layer, index);
		
		layer.setLevel(oldLevel + 1);
		mapKeyIndex = 0;
		this.layerName = newLayerName;
		return newLayerName;
	}
	/**
	 * remove the named layer from the tree promoting sub nodes.
	 * @return true if the map was changed.
	 */
	public boolean removeLayer(String name) throws IOException {
		// With fewer than three layers only the root and one drawable layer exist, and neither may
		// be removed.
		if (layerInfos.length < 3 || name == null || "root".equals(name)) {
			return false; // cannot remove these layers
		}
		MapLayer removeLayer = getRoot().getMapLayer(name);
		if (layerName != null && layerName.equals(name)) {
			// If the current layer is being removed, the loop does not break, so the last layer
			// after index 0 with a different name becomes current; layerInfos is not updated when
			// a layer is removed.
			for (int i = 1; i < layerInfos.length; i++) {
				if (!layerName.equals(layerInfos[i].getName())) {
					layerName = layerInfos[i].getName();
				}
			}
		}
		List<MapTreeNode> list = removeLayer.getNodes();
		if (list.isEmpty()) return true; // already removed
		
		MapTreeNode node = list.get(0);
		// The layer to promote is taken from the first child of the first removed node; if that
		// node is a leaf, no levels are shifted.
		MapLayer promotedLayer = node.isLeaf() ? null : ((MapTreeNode)node.getChildAt(0)).getLayer();

		for (MapTreeNode removeNode: list) {
			MapTreeNode parent = (MapTreeNode)removeNode.getParent();
			parent.remove(removeNode);
			// The children are copied out before removeAllChildren, because adding a child to the
			// parent detaches it from its old parent and would change the child indexes during the
			// loop.
			MapTreeNode[] children = new MapTreeNode[removeNode.getChildCount()];
			for (int x = 0; x < children.length; x++) {
				children[x] = (MapTreeNode)removeNode.getChildAt(x);
			}
			removeNode.removeAllChildren();
			for (int x = 0; x < children.length; x++) {
				parent.add(children[x]);
			}
		}
		shiftDescendentLayersUp(promotedLayer, removeLayer.getLevel());
		return true;
	}
	private void shiftDescendentLayersUp(MapLayer promotedLayer, int level) {
		if (promotedLayer == null) {
			return;
		}
		promotedLayer.setLevel(level);
		for (MapTreeNode node: promotedLayer.getNodes()) {
			if (!node.isLeaf()) {
				shiftDescendentLayersUp(((MapTreeNode)node.getChildAt(0)).getLayer(), level + 1);
				// Only the first non-leaf node is followed down, so every node at a level is
				// assumed to have its children in the same layer.
				return;
			}
		}
	}
	private void buildParentLayer(MapLayer newLayer, MapLayer oldLayer, int index) {
		Map<String, List<MapTreeNode>> aggregationMap = buildAggregationMap(oldLayer, index);
		for (String key: aggregationMap.keySet()) {
			List<MapTreeNode> list = aggregationMap.get(key);
			int size = list.size();
			MapTreeNode parent = makeAggregatedNode(key, newLayer);
			
			MapTreeNode node =  list.get(0);
			// The new group node goes under the parent of the first member, so all members are
			// assumed to share one parent.
			MapTreeNode rawParent = (MapTreeNode)node.getParent();
			ArrayList<float[][]> featureCoords = new ArrayList<float[][]>();
			changeParentAndFillFeatureCoordinates(parent, featureCoords, node);
			for (int i = 1; i < size; i++) {
				changeParentAndFillFeatureCoordinates(parent, featureCoords, list.get(i));
			}
			parent.setLayer(newLayer);
			parent.setMapFeature(makeMapFeature(key, featureCoords));
			// Bounds are forced after the feature is set, because before that the node has no
			// coordinates.
			parent.getBounds(); // force the bounds to load
			rawParent.add(parent);
		}
	}
	private MapFeature makeMapFeature(String key, List<float[][]> featureCoords) {
		float[][][] fCoords = featureCoords.toArray(new float[featureCoords.size()][][]);
		MapData data = new MapData();
		data.setFeatureCoordinates(fCoords);
		data.setAttributes(new String[]{key});
		return new MapFeature(data);
	}
	private void changeParentAndFillFeatureCoordinates(MapTreeNode parent, ArrayList<float[][]> featureCoords,
			MapTreeNode node) {
		MapTreeNode nodeParent = (MapTreeNode)node.getParent();
		nodeParent.remove(node);
		parent.add(node);
		addCoordinatesToList(node, featureCoords);
	}
	private void addCoordinatesToList(MapTreeNode node, List<float[][]> featureCoords) {
		MapFeature feature = node.getMapFeature();
		float[][][] fcs = feature.getMapData().getFeatureCoordinates();
		for (int i = 0; i < fcs.length; i++) {
			featureCoords.add(fcs[i]);
		}
	}
	private MapTreeNode makeAggregatedNode(String key, MapLayer parentLayer) {
		MapTreeNode node = new MapTreeNode();
		node.setLayer(parentLayer);
		return node;
	}
	private Map<String, List<MapTreeNode>> buildAggregationMap(MapLayer layer, int index) {
		Map<String, List<MapTreeNode>> map = new HashMap<String, List<MapTreeNode>>();
		for (MapTreeNode node: layer.getNodes()) {
			String[] attributes = node.getMapFeature().getMapData().getAttributes();
			String key = attributes[index];
			List<MapTreeNode> list = map.get(key);
			if (list == null) {
				list = new ArrayList<MapTreeNode>();
				map.put(key, list);
			}
			list.add(node);
		}
		return map;
	}
	/**
	 * find a name that is not used as a layer name
	 * @param baseName base of name
	 * @return baseName followed by some number that has not already been used
	 * @throws IOException if the file cannot be read
	 */
	private String findUnusedLayerName(String baseName) throws IOException {
		MapTreeNode rootNode = getRoot();
		MapLayer layer = rootNode.getMapLayer(baseName);
		if (layer == null) {
			return baseName;
		}
		String newLayerName = baseName;
		// Numbered candidates start at baseName0; once all 109 are taken the last candidate is
		// returned even though it is in use.
		for (int i = 0; i < 109; i++) {
			newLayerName = baseName + i;
			layer = rootNode.getMapLayer(newLayerName);
			if (layer == null) {
				return newLayerName;
			}
		}
		/*
		 * when all candidate names are in use, the last candidate is returned
		 */
		return newLayerName;
	}
	public MapLayerType getLayerType() throws IOException {
		Log.entering();
		MapTreeNode root = getRoot();
		Log.finest("getRoot complete");
		MapLayer layer = root.getMapLayer(layerName);
		Log.finest("getMapLayer complete");
		// A current layer name that is not found in the tree gives a null type rather than an
		// error.
		MapLayerType result = layer == null ? null : layer.getType();
		Log.exiting(result);
		return  result;
	}
	/**
	 * get an array of layers names for displayable layers
	 */
	public String[] getDrawableLayerNames() {
		// Entry 0 of layerInfos is left out, since it is taken to be the root.
		String[] retValue = new String[layerInfos.length - 1];
		for (int x = 1; x < layerInfos.length; x++) {
			retValue[x - 1] = layerInfos[x].getName();
		}
		return retValue;
	}
	public boolean setLayerType(MapLayerType type) throws IOException {
		MapTreeNode root = getRoot();
		for (LayerInfo info: layerInfos) {
			MapLayer layer = root.getMapLayer(info.getName());
			layer.setType(type);
		}
		return true;
	}
	public void makeLayerOfAggreatedFeatures() throws IOException, InterruptedException {
		layerName = MapHelper.makeLayerOfAggreatedFeatures(getRoot(), getLayerName());
	}
	public void setLayerName(String name) {
		layerName = name;
	}
	
	/**
	 * add attributeName and attributes to all the nodes in the current layer
	 * @param attributeName name of the attribute to add
	 * @param attributes values for the attributeName from each node
	 * @return true if the model was updated
	 */
	public boolean addAttributeToLayer(String attributeName, String[] attributes) throws IOException {
		if (attributeName == null || attributes == null) {
			return false;
		}
		MapTreeNode root = getRoot();
		MapLayer layer = root.getMapLayer(layerName);
		List<MapTreeNode> list = layer.getNodes();
		// Values are matched to nodes by position, so one value per node is required in the
		// layer's node order.
		if (list.size() != attributes.length) {
			return false;
		}
		String[] newAttrs = layer.getAttributeNames();
		String[] temp = new String[newAttrs.length + 1];
		System.arraycopy(newAttrs, 0, temp, 0, newAttrs.length);
		newAttrs = temp;
		newAttrs[newAttrs.length - 1] = attributeName;
		layer.setAttributeNames(newAttrs);
		for (int i = 0; i < attributes.length; i++) {
			MapTreeNode node = list.get(i);
			replaceAttributes(node, attributes[i], newAttrs);
		}
		return true;
	}
	private void replaceAttributes(MapTreeNode node, String newAttr, String[] newAttrs) {
		MapData mapData = node.getMapFeature().getMapData();
		String[] attributes = new String[newAttrs.length];
		String[] oldAttributes = mapData.getAttributes();
		System.arraycopy(oldAttributes, 0, attributes, 0, oldAttributes.length);
		// Any slots in the middle that the old attributes do not fill stay null; the new value
		// always goes in the last slot.
		attributes[newAttrs.length - 1] = newAttr;
		mapData.setAttributes(attributes);
		// the nodes share the layer's attribute name array
		mapData.setAttributeNames(newAttrs);
	}
	/**
	 * remove the specified attributes from all the map layers
	 * @param attributes the attributes to remove
	 * @return true if the map was changed
	 */
	public boolean removeAttributesFromLayer(String[] attributes) throws IOException {
		if (attributes == null || attributes.length < 1) {
			return false;
		}
		MapLayer layer = getRoot().getMapLayer(layerName);
		String[] oldAttributes = layer.getAttributeNames();
		String mapKey = oldAttributes[mapKeyIndex];
		List<Integer> indexes = new LinkedList<Integer>();
		List<String> list =  Arrays.asList(attributes);
		for (int x = 0; x < oldAttributes.length; x++) {
			// The kept indexes are collected in ascending order, so the remaining columns keep
			// their relative order.
			if (!list.contains(oldAttributes[x])) {
				indexes.add(x);
			}
		}
		// When nothing matches there is nothing to remove, so the layer is left as it was.
		if (indexes.size() == oldAttributes.length) {
			return false;
		}
		Integer[] iArray = indexes.toArray(new Integer[indexes.size()]);
		String[] remainingAttributes = copyRemainingAttributes(oldAttributes, iArray);
		layer.setAttributeNames(remainingAttributes);
		// If the key attribute itself is removed, mapKeyIndex is left at -1, and later key lookups
		// will fail.
		mapKeyIndex = -1;
		for (int x = 0; x < remainingAttributes.length; x++) {
			if (mapKey.equals(remainingAttributes[x])) {
				mapKeyIndex = x;
				break;
			}
		}
		for (MapTreeNode node: layer.getNodes()) {
			MapData mapData = node.getMapFeature().getMapData();
			mapData.setAttributes(copyRemainingAttributes(mapData.getAttributes(), iArray));
			mapData.setAttributeNames(remainingAttributes);
		}
		return true;
	}
	private String[] copyRemainingAttributes(String[] oldAttributes, Integer[] indexes) {
		String[] newAttributes = new String[indexes.length];
		for (int i  = 0; i < indexes.length; i++) {
			newAttributes[i] = oldAttributes[indexes[i]];
		}
		return newAttributes;
	}
	/**
	 * rename the current layer
	 * @param newName the new layer name
	 * @return true if the name was changed
	 * @throws IOException
	 */
	public boolean renameLayer(String newName) throws IOException {
		if (newName == null || newName.trim().length() == 0 || "root".equals(newName)) {
			return false; // must supply a name and can't name something root
		}
		MapLayer layer = getRoot().getMapLayer(layerName);
		layer.setName(newName.trim());
		layerName = layer.getName();
		return true;
	}
	/**
	 * replace any oldNames with their newName equivalents
	 * @param oldNames names to replace
	 * @param newNames new names
	 * @return true if the smz was changed
	 * @throws IOException
	 */
	public boolean renameAttributes(String[] oldNames, String[] newNames) throws IOException {
		if (oldNames == null || newNames == null || oldNames.length != newNames.length) {
			return false;
		}
		MapLayer layer = getRoot().getMapLayer(layerName);
		Map<String, String> map = new HashMap<String, String>();
		String[] actualNames = layer.getAttributeNames();
		for (String str: actualNames) {
			map.put(str, str);
		}
		for (int i = 0; i < newNames.length; i++) {
			if (newNames[i] != null && newNames[i].trim().length() > 0) {
				map.put(oldNames[i], newNames[i]);
			}
		}
		String[] translatedNames = new String[actualNames.length];
		for (int i = 0; i < actualNames.length; i++) {
			// Names listed in oldNames that the layer does not have are ignored; blank new names
			// leave the old name unchanged.
			translatedNames[i] = map.get(actualNames[i]);
		}
		layer.setAttributeNames(translatedNames);
		for (MapTreeNode node: layer.getNodes()) {
			MapFeature feature = node.getMapFeature();
			feature.getMapData().setAttributeNames(translatedNames);
		}
		return true;
	}
	/**
	 * attributesMap.put(key, newValues) for nodes with the key
	 * @param attributeNames replace all the attribute names with this list of names
	 * @param attributesMap attributesMap.put(key, newValues) for nodes with the key
	 * @return the list of nodes that are missing key entries
	 * @throws IOException
	 */
	public List<String> replaceAttributes(String[] attributeNames, Map<String, String[]> attributesMap) throws IOException {
		List<String> retValue = new ArrayList<String>();
		MapLayer layer = getRoot().getMapLayer(layerName);
		for (MapTreeNode node: layer.getNodes()) {
			String key = node.getKey();
			String[] values = attributesMap.get(key);
			if (values == null) {
				retValue.add(key);
			} else {
				node.getMapFeature().getMapData().setAttributes(values);
			}
		}
		// Nodes with no entry in the map keep their old values while the names are replaced, so
		// their value arrays may no longer match the new names.
		layer.setAttributeNames(attributeNames);
		return retValue;
	}
	public boolean addAttributesToLayer(String[] attributeNames, Map<String, String[]> attributesMap) throws IOException {
		if (attributesMap == null || attributeNames == null) {
			return false;
		}
		MapLayer layer = getRoot().getMapLayer(layerName);
		String[] newAttributeNames = layer.getAttributeNames();
		// The width of the new columns is taken from any one entry of the map; an empty map throws
		// here.
		String[] attributes = attributesMap.get(attributesMap.keySet().iterator().next());
		if (attributes.length != attributeNames.length) {
			return false;
		}
		int newLength = newAttributeNames.length + attributes.length;
		newAttributeNames = mergeAttributes(newAttributeNames, attributeNames, newLength);
		layer.setAttributeNames(newAttributeNames);
		for (MapTreeNode node: layer.getNodes()) {
			MapData mapData = node.getMapFeature().getMapData();
			mapData.setAttributeNames(newAttributeNames);
			String[] oldValues = mapData.getAttributes();
			// A node with no entry gets null in each new column, since mergeAttributes skips a
			// null values array.
			String[] newValues = attributesMap.get(oldValues[mapKeyIndex]);
			oldValues = mergeAttributes(oldValues, newValues, newLength);
			mapData.setAttributes(oldValues);
		}
		return true;
	}
	private String[] mergeAttributes(String[] newAttributeNames, String[] newValues, int newLength) {
		String[] array = new String[newLength];
		System.arraycopy(newAttributeNames, 0, array, 0, newAttributeNames.length);
		if (newValues != null) {
			for (int x = 0; x < newValues.length; x++) {
				array[x + newAttributeNames.length] = newValues[x];
			}
		}
		return array;
	}
	/**
	 * cleaning consists of removing all attributes except the map key and all layers except the current one
	 * @return true is the map was changed
	 */
	public boolean cleanMap() throws IOException {
		boolean changed = removeOtherAttributes();
		// The non-short-circuit or makes the layer removal run even when removing attributes
		// changed something.
		changed |= removeOtherLayers();
		return changed;
	}
	private boolean removeOtherAttributes() throws IOException {
		String[] attributes = getLayerInfo().getAttributes();
		if (attributes.length < 2) {
			return false;
		}
		String mapKey = getMapKeyName();
		List<String> attributesToRemove = new ArrayList<String>();
		for (String str: attributes) {
			if (!mapKey.equals(str)) {
				attributesToRemove.add(str);
			}
		}
		String[] removeAttributes = attributesToRemove.toArray(new String[attributesToRemove.size()]);
		return removeAttributesFromLayer(removeAttributes);
	}
	private boolean removeOtherLayers() throws IOException {
		LayerInfo[] layerInfos = getLayerInfos();
		if (layerInfos.length < 3) {
			return false;
		}
		String keepLayerName = getLayerName();
		List<String> layersToRemove = new ArrayList<String>();
		for (LayerInfo layer: layerInfos) {
			if (!keepLayerName.equals(layer.getName()) && !"root".equals(layer.getName())) {
				layersToRemove.add(layer.getName());
			}
		}
		/*
		 * remove from lowest layer to highest layer
		 */
		Collections.reverse(layersToRemove);
		boolean success = false;
		for (String layerToRemove: layersToRemove) { 
			boolean removedLayer = removeLayer(layerToRemove);
			success |= removedLayer;
		}
		return success;
	}
	/**
	 * return the label location and anchor point location for supplied key 
	 * @param key the map key identifying the node to retrieve
	 * @return null if the feature cannot be found, ymmv if there is not a preferred label location
	 */
	public Point2D.Float[] getLabelLocationforNode(String key) {
		try {
			MapLayer layer = getRoot().getMapLayer(layerName);
			for (MapTreeNode node: layer.getNodes()) {
				if (key.equals(node.getMapFeature().getMapData().getAttributes()[mapKeyIndex])) {
					Point2D.Float[] retValue = new Point2D.Float[2];
					retValue[0] = node.getMapFeature().getLabelAnchor(); 
					retValue[1] = node.getMapFeature().getLabelLocation();
					return retValue;
				}
			}
		} catch (IOException e) {}
		return null;
	}
	/**
	 * get the bounds of the specified node in the current layer of the smz file
	 * @param key the map key identifying the node to retrieve
	 * @return null if key is not found
	 */
	public Rectangle2D.Float getBoundsForNode(String key) {
		try {
			MapLayer layer = getRoot().getMapLayer(layerName);
			for (MapTreeNode node: layer.getNodes()) {
				if (key.equals(node.getMapFeature().getMapData().getAttributes()[mapKeyIndex])) {
					return node.getBounds();
				}
			}
		} catch (IOException e) {}
		return null;
	}
	/**
	 * 
	 * @param keys ordered list of keys identifying the desired nodes
	 * @return [keys.length] [attribute name sequence for the node]
	 */
	public String[][] getAttributesForNodes(String[] keys) {
		String[][] result = new String[keys.length][];
		Map<String, Integer> map = new HashMap<String, Integer>();
		for (int x = 0; x < keys.length; x++) {
			map.put(keys[x], x);
		}
		try {
			MapLayer layer = getRoot().getMapLayer(layerName);
			for (MapTreeNode node: layer.getNodes()) {
				String[] values = node.getMapFeature().getMapData().getAttributes();
				// Keys that no node matches leave null rows in the result; if a key appears twice
				// in keys, only its last position is filled.
				Integer index = map.get(values[mapKeyIndex]);
				if (index != null) {
					result[index] = values;
				}
			}
		} catch (IOException e) {}
		return result;
	}
	/**
	 * change a POINT layer to MULTI_POINT if any of its features has more than one point
	 */
	public void updateLayerTypeIfMultipoint() {
		try {
			MapLayer layer = getRoot().getMapLayer(layerName);
			MapLayerType type = layer.getType();
			if (MapLayerType.POINT != type) {
				return;
			}
			type = calculatePointType(layer.getNodes());
			layer.setType(type);
		} catch (IOException e) {
			return;
		}
	}
	/**
	 * 
	 * @param nodes to check for the presence of multipoint features
	 * @return the layer type
	 */
	private MapLayerType calculatePointType(List<MapTreeNode> nodes) {
		for (MapTreeNode node: nodes) {
			if (node.getFeatureCoordinates().length > 1) {
				return MapLayerType.MULTI_POINT;
			}
		}
		return MapLayerType.POINT;
	}
}
