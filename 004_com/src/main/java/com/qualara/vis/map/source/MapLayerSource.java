/*
 * Exposes the nodes of one layer of a map file as rows. The layer's attribute names are string
 * columns, and seven localized names are numeric columns computed per node: vertex count, feature
 * count, the four bound edges and a random value. The static block fills those names before any
 * instance exists. The constructor reads the map, picks the layer, then builds the column index
 * and one MapRow per node. freeContents clears every field, so most later calls throw
 * NullPointerException.
 */
package com.qualara.vis.map.source;

import com.qualara.vis.Row;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.map.wizard.MapLocalization;
import com.qualara.vis.maptool.MapFiler;
import com.qualara.vis.maptool.MapLayer;
import com.qualara.vis.maptool.MapTreeNode;
import com.qualara.vis.model.data.source.AbstractInformativeSource;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class MapLayerSource extends AbstractInformativeSource {
	
	public static final String ID_PREFIX = "mapLayerSource_";
    
	public static String VERTEX_COUNT;	
	public static String FEATURE_COUNT;	 
	public static String NORTH;
	public static String SOUTH;
	public static String EAST;	
	public static String WEST;
	public static String RANDOM;	
	
	private static int COUNT = 0;
	
    /**
     * This is initialized per instance after the static block has run, so it holds the localized
     * names rather than nulls.
     */
    public List<String> featureAttributes = 
    		Arrays.asList(new String[] {VERTEX_COUNT,FEATURE_COUNT,NORTH,SOUTH,EAST,WEST,RANDOM});
	
	private MapLayer layer;
	private List<String> columnNames;
	private Map<String, Integer> columnMap;
	private List<MapRow> rows;
	
	static {
		VERTEX_COUNT = MapLocalization.getLocalizedMessage("vertexCount");	
		FEATURE_COUNT = MapLocalization.getLocalizedMessage("featureCount");	
		NORTH = MapLocalization.getLocalizedMessage("north");	
		SOUTH = MapLocalization.getLocalizedMessage("south");	
		EAST = MapLocalization.getLocalizedMessage("east");	
		WEST = MapLocalization.getLocalizedMessage("west");
		RANDOM = MapLocalization.getLocalizedMessage("random");
	}
	
	MapLayerSource(String mapFile, Locale loc, String layerName) throws IOException {
		// The id is evaluated before readMap, so a failed read still consumes a number; the first
		// source gets "mapLayerSource_1".
		this(ID_PREFIX+(++COUNT),MapFiler.readMap(mapFile), loc, layerName);
	}
	
	private MapLayerSource(String id, MapTreeNode e, Locale loc, String layerName) {
        super(id);
        layer = getLayer1Node(e, layerName);
    	buildRows();
    }
    
    private void buildRows() {
    	String[] names = layer.getAttributeNames();
    	columnMap = new HashMap<String, Integer>(names.length);
		// Maps each attribute name to its array position, which MapRow.getString uses to pick the
		// cell.
		for(int i = 0; i < names.length; i++) columnMap.put(names[i],i);
		
    	rows = new ArrayList<MapRow>(layer.getNodes().size());
    	for(MapTreeNode node: layer.getNodes()) {
    		rows.add(new MapRow(node));
    	}
    }

    private MapLayer getLayer1Node(MapTreeNode e, String layerName) {
    	// With no layer name, the layer at [1][0] of the node's layer array is used.
    	if(layerName == null) return e.getMapLayers()[1][0];
		
    	return e.getMapLayer(layerName);
	}

	public Iterator<? extends Row> iterator(@SuppressWarnings("rawtypes") Collection variables) throws VisualizationException {
    	return rows.iterator();
    }

    public int size() throws VisualizationException {
    	return layer.getNodes().size();
    }
	
	public void freeContents() {
		layer = null;
		rows = null;
		columnMap = null;
		columnNames = null;
	}
	
	public String[] getVariables() { 
		// Caches the attribute names followed by the computed names on first call, so later calls
		// only copy the list.
		if(columnNames == null) {
			List<String> l = Arrays.asList(layer.getAttributeNames());
			columnNames = new ArrayList<String>(l);
			columnNames.addAll(featureAttributes);
		}
		return columnNames.toArray(new String[columnNames.size()]);
	}
	
	public String getName() {
		return layer.getName();
	}
    
	class MapRow implements Row {

		MapTreeNode node;
		int attributeLength;
		double random;
		
		MapRow(MapTreeNode node) {
			this.node = node;
			// Drawn once in [0, 20) so repeated reads of the random column agree.
			random = Math.random()*20;
			attributeLength = node.getLayer().getAttributeNames().length;
		}
		
		public double getDouble(String colName) throws VisualizationException {
			return getNumericValue(colName);
		}

		public String getString(String colName) throws VisualizationException {
			Integer index = columnMap.get(colName);
			// Names outside the attribute index are computed and returned as text; NORTH yields
			// Double.toString of the maximum Y, and an unknown name yields "NaN".
			if(index == null) return Double.toString(getNumericValue(colName));
			return node.getMapFeature().getMapData().getAttributes()[index];
		}

		private double getNumericValue(String colName) {
			// Computed names are matched by equals against the localized strings. An attribute
			// sharing one of those names is read as the attribute by getString but computed by
			// getDouble.
			if(FEATURE_COUNT.equals(colName)) {
				float[][][] coords = node.getFeatureCoordinates();
				return coords == null ? 0d : coords.length;
			} else if(VERTEX_COUNT.equals(colName)) {
				float[][][] coords = node.getFeatureCoordinates();
				if(coords == null) return 0d;
				int count = 0;
				for(int i = 0; i < coords.length; i++) {
					// Adds the length of the first array of each part; for example, parts whose
					// first arrays hold 10 and 6 entries give 16.
					count += coords[i][0].length;
				}
				return count;
			} else if(NORTH.equals(colName)) {
				return node.getBounds().getMaxY();
			} else if(SOUTH.equals(colName)) {
				return node.getBounds().getMinY();
			} else if (EAST.equals(colName)) {
				return node.getBounds().getMaxX();
			} else if (WEST.equals(colName)) {
				return node.getBounds().getMinX();
			} else if (RANDOM.equals(colName)) {
				return random;
			}
			// Attribute columns and unknown names have no numeric value here.
			return Double.NaN;
		}
		
	}
	
}
