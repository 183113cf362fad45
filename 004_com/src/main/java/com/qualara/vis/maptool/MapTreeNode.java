package com.qualara.vis.maptool;

import com.qualara.vis.map.MapFeature;

import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Each node wraps one MapFeature and may belong to one MapLayer; the layer's level id groups nodes
 * when layers are collected from a subtree.
 */
public class MapTreeNode extends DefaultMutableTreeNode {
	MapLayer mapLayer;
	MapFeature mapFeature = new MapFeature();
	
	/**
	 * Create an empty MapTreeNode (no MapLayer assigned).
	 */
	public MapTreeNode() {
		super();
	}

	public MapTreeNode(Object userData) {
		super(userData);
	}

	/**
	 * Sets the MapLayer for this node.
	 */
	//A node belongs to a single map layer at a time.
	public void setLayer(MapLayer mapLayer) {
		// Detach from the old layer first so the node is never listed by two layers; passing null
		// only detaches.
		if (this.mapLayer != null)
			this.mapLayer.removeNode(this); // remove node from previous map layer
		this.mapLayer = mapLayer;
		if (mapLayer != null)
			mapLayer.addNode(this);
	}

	public MapLayer getLayer()
	{
		return mapLayer;
	}

	/**
	 * Key is the attribute selected by the map layer (the first attribute if there is no layer),
	 * or null if there are no attributes.
	 */
	
	public String getKey() {
		String[] attributes = mapFeature.getMapData().getAttributes();
		if (attributes==null || attributes.length<1)
			return null;
		// The layer chooses which attribute is the key; with no layer, index 0 is used, which the
		// length check above guarantees exists.
		int index = mapLayer==null ? 0 : mapLayer.getIndexOfAttributeToUseForTheKey(); //If no layer yet, just use first attribute
		return mapFeature.getMapData().getAttributes()[index];
	}

	public void setMapFeature(MapFeature mapFeature) {
		this.mapFeature = mapFeature;
	}
	
	public float[][][] getFeatureCoordinates() {
		return mapFeature.getMapData().getFeatureCoordinates(); 
	}
	
	public MapFeature getMapFeature() {
		return mapFeature;
	}

	public boolean intersectsBounds(Rectangle2D mapWindowMapWorldRect) {
		if (mapWindowMapWorldRect==null)
			return false;		
		return mapWindowMapWorldRect.intersects(mapFeature.getMapData().getBounds());
	}
	
	public boolean isLayerVisible(){
		// Throws NullPointerException if no layer has been set.
		return mapLayer.isLayerVisible();
	}
	
	/**
	 * Builds a sorted (by MapLayer level Id) array of MapLayers. Each element in the sorted array
	 * contains a list of the map layers corresponding to a level id.
	 */
	public MapLayer[][] getMapLayers() {
		HashMap<Integer, List<MapLayer>> map = new HashMap<Integer, List<MapLayer>>();
		getMapLayers(map); //build the map
		return convertMapLayersMapToArray(map);//convert to array of arrays
	}
	
	/**
	 * Returns the MapLayers for the specified level id.
	 */
	protected List<MapLayer> getMapLayer(int levelId) {
		Map<Integer, List<MapLayer>> tempMap = new HashMap<Integer, List<MapLayer>>();
		getMapLayers(tempMap); //build the map
		return tempMap.get(new Integer(levelId));
	}
	
	/**
	 * Returns a map layer by name. First one it finds that matches name is returned.
	 * Null is returned if no map layer found with that name.
	 */
	public MapLayer getMapLayer(String mapLayerName) {
		if (mapLayerName==null)
			return null;
		// Assumes this node has a layer; a node without one throws here instead of being skipped.
		// The search is depth-first, so an ancestor's layer wins over a descendant's with the same
		// name.
		if (mapLayerName.equals(mapLayer.getName()))
			return mapLayer;
		if (children==null)
			return null;

		Iterator<?> it = children.iterator();
		while (it.hasNext()) {
			MapTreeNode node = (MapTreeNode) it.next();
			MapLayer layer = node.getMapLayer(mapLayerName);
			if (layer!=null)
				return layer;
		}
		return null;
	}
	
	/**
	 * Collects not just the map layer of this node but of all the nodes in the tree rooted at this node.
	 * Populates tempMap (which may already contain entries); a null map is ignored.
	 */
	protected void getMapLayers(Map<Integer, List<MapLayer>> tempMap) {

		if (tempMap==null)
			return;
		
		// Every node in the subtree must have a layer, or this throws NullPointerException.
		Integer levelId = mapLayer.getLevelId();
		List<MapLayer> layers = tempMap.get(levelId);
		// A layer shared by several nodes is added once per level, so each inner list holds
		// distinct layers.
		if (layers==null) {
			layers = new ArrayList<MapLayer>();
			tempMap.put(levelId, layers);
			layers.add(mapLayer);
		}
		else if (!layers.contains(mapLayer)) {
			layers.add(mapLayer);
		}
		int numChildren = this.getChildCount();
		for (int i=0; i<numChildren; ++i)
			((MapTreeNode)this.getChildAt(i)).getMapLayers(tempMap);
	}
	
	public Rectangle2D.Float getBounds() {
		Rectangle2D.Float bounds = mapFeature.getMapData().getBounds();
		// Bounds are computed once and cached in the map data; later calls return the cached
		// rectangle even if coordinates change.
		if (bounds == null) {
			if (isLeaf())
				calculateBounds();
			else
				calcBoundsFromChildren();
			// Still null when a leaf has no coordinate parts or no child has bounds.
			bounds = mapFeature.getMapData().getBounds();
		}
		return bounds;
	}
	
	/**
	 * Should only call this method when the node is a leaf.
	 */
	private void calculateBounds() {
		float[][][] featureCoordinates = mapFeature.getMapData().getFeatureCoordinates();
		// No parts means no bounds are stored, so getBounds keeps returning null for this leaf.
		if (featureCoordinates.length < 1)
			return;
		// Coordinates are laid out as [part][0 = x, 1 = y][point]. The first point seeds min and
		// max so no sentinel values are needed; this throws if the first part has no points.
		float[][] coords = featureCoordinates[0]; //start from the first point of the first part
		float minX = coords[0][0];
		float maxX = coords[0][0];
		float minY = coords[1][0];
		float maxY = coords[1][0];
		
		for (int i = 0; i < featureCoordinates.length; i++) {
			for (int j = 0; j < featureCoordinates[i][0].length; j++) {
				minX = Math.min(minX, featureCoordinates[i][0][j]);
				maxX = Math.max(maxX, featureCoordinates[i][0][j]);
				minY = Math.min(minY, featureCoordinates[i][1][j]);
				maxY = Math.max(maxY, featureCoordinates[i][1][j]);
			}
		}

		// The label/anchor positions can extend the bounds.
		if (mapFeature.isPreferredLabel()) {
			Point2D.Float la = mapFeature.getLabelAnchor();
			minX = Math.min(minX, la.x);
			maxX = Math.max(maxX, la.x);
			minY = Math.min(minY, la.y);
			maxY = Math.max(maxY, la.y);
			Point2D.Float lloc = mapFeature.getLabelLocation();
			minX = Math.min(minX, lloc.x);
			maxX = Math.max(maxX, lloc.x);
			minY = Math.min(minY, lloc.y);
			maxY = Math.max(maxY, lloc.y);
		}
		
		// Width and height come from the extremes, e.g. x in 2..7 gives x = 2, width = 5.
		mapFeature.getMapData().setBounds(new Rectangle2D.Float(minX, minY, maxX - minX, maxY - minY));
	}
	
	protected void calcBoundsFromChildren() {
		Rectangle2D.Float bounds = null;
		int num = this.getChildCount();
		if (num < 1)
			return; //no children, so no bounds
		int i = 0;
		// Skip leading children that have no bounds; the first non-null rectangle becomes the
		// union seed.
		while (bounds == null && i < num) {
			// getBounds computes and caches the bounds of a child that has none yet.
			bounds = ((MapTreeNode) this.getChildAt(i)).getBounds();
			i++;
		}
		if (bounds == null)
			return;
		bounds = (Rectangle2D.Float) bounds.clone();
		for (int j = i; j < num; j++)
			if (((MapTreeNode) this.getChildAt(j)).getBounds() != null)
				bounds = (Rectangle2D.Float) bounds.createUnion(((MapTreeNode) this.getChildAt(j)).getBounds());
		
		// The label/anchor positions can extend the bounds.
		if (mapFeature.isPreferredLabel()) {
			// add grows the rectangle in place; it is a copy, so no child's cached bounds grow.
			bounds.add(mapFeature.getLabelLocation());
			bounds.add(mapFeature.getLabelAnchor());
		}
		
		mapFeature.getMapData().setBounds(bounds);
	}
	
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		int indx = 0; //If no layer, use first attribute
		if (mapLayer != null) {
			sb.append("Layer: ").append(mapLayer.getName());
			indx = mapLayer.getIndexOfAttributeToUseForTheKey();
			MapLayerType type = mapLayer.getType();
			if (type != null)
				sb.append(" ").append(type);
			sb.append(" ");
		}
		
		// Unlike getKey, there is no empty-attributes check here, so a feature without attributes
		// throws.
		sb.append(getMapFeature().getMapData().getAttributes()[indx]);
		return sb.toString();
	}

	private static MapLayer[][] convertMapLayersMapToArray(Map<Integer, List<MapLayer>> map) {
		// A generic array cannot be created directly, so a raw ArrayList array is used; it only
		// supplies the count.
		List<MapLayer>[] lyrsByLevelId = new ArrayList[map.size()];
		Integer[] levelIds = map.keySet().toArray(new Integer[lyrsByLevelId.length]);
		// Level ids are sorted ascending so that row i of the result holds the layers of the i-th
		// smallest level.
		Arrays.sort(levelIds); //Sort the level ids in ascending order
		MapLayer[][] mapLayers = new MapLayer[lyrsByLevelId.length][];
		for (int i=0; i<lyrsByLevelId.length; ++i) {
			List<MapLayer> list = map.get(levelIds[i]);
			mapLayers[i] = list.toArray(new MapLayer[list.size()]);
		}
		return mapLayers;
	}
}
