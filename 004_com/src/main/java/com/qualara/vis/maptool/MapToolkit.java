package com.qualara.vis.maptool;

import com.qualara.vis.map.MapData;
import com.qualara.vis.map.MapFeature;

import java.awt.geom.Rectangle2D;
import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * This class contains utility methods used in the initial mapping that are used for loading maps.
 */
public class MapToolkit {
  public final static String fileExtEsri = "shp";
	
	// Used internally to tag the column data types in aggregateNodeData
	protected final static int FEATURE_ID = 0;
	protected final static int STRING = 1;
	protected final static int DOUBLE = 2;
	protected final static int FLOAT = 3;
	
	public static final String LONGITUDE_LATITUDE = "Longitude, Latitude";
	
	/**
	 * This function takes coordinates and attribute data from their respective structures, combines the data
	 * as required (typically perimeter + attribute), then returns the resulting data in two Maps.
	 * 
	 * This is necessary because in practice there is a many-to-many relationship between perimeters and attribute rows.
	 *   - multiple attributes often have identical perimeters
	 *   - attributes are often shared between perimeters
	 *   
	 * The cases that cause aggregation conflict is where one attribute can have many perimeters. This relationship is
	 * shown by the following examples:
	 *   - traversing down the tree, we might have state, country and continent as levels with Texas, USA and NorthAmerica as attributes.
	 *     in this case Texas would have only one perimeter, but USA would have many and NorthAmerica would also have many since there are many
	 *     perimeters in each level of the ontology
	 *   - a set of zip code perimeters where multiple zips are adjacent to each other such that the perimeters have shared borders
	 *     in this case you would given both ZipCode and State as attributes, then ZipCode would have one perimeter each, but state would have many
	 * 
	 * The set of perimeters is tracked for each key attribute so that they can be combined after the classification
	 * of all the records is done. The group level aggregation is done on ALL layers, even simple one-to-one layers.
	 * 
	 * @param attributeRowCount -- number of attributes in each row
	 * @param attrToGroupByColumn -- column whose value is used as the key to group the attribute rows and coordinates.
	 * @return the map of coordinate lists by key, and the map of attribute rows by key
	 */
	protected static Map[] aggregateNodeData( DataBundle dataBundle, 
			MapDataBundle mapDataBundle,
			int attributeRowCount,
			int attrToGroupByColumn){
		
    // Reassigned for each feature and added by reference into coordLookup. It is never copied.
    double[][] coord = null;//Temporary storage for coordinates of each perimeter.
    
	  HashMap coordLookup = new HashMap();  // contains sets of coordinates for each attribute key
	  HashMap attrLookup = new HashMap();	// contains attributes for each row.
	  
	  int featureCount = mapDataBundle.featureIds.size();
    
		// Categorize the type of the data in the columns so that the attributes may be remapped.
    // set each type as constants that mean that type.
    int[] dataConversionFlags = setTypesForAttributeMapping(dataBundle);
		
	  // Create a set of attributes out of each entry in the data table.
    for (int featureIndex = 0; featureIndex < featureCount; featureIndex++) {
      Integer featureID = mapDataBundle.featureIds.get(featureIndex);
      coord = mapDataBundle.coordinates.get(featureIndex);
      // Feature IDs are 1-based while the data columns are 0-based, so ID 1 reads row 0.
      int featureRow = featureID.intValue() -1;
      
      String[] attrArray = new String[attributeRowCount];        
      
	    // Convert each object in the columns to a string.
      int type;
	    // Every column is stringified, not just the kept ones. Columns are cut down later, in
	    // addLayerToRoot.
	    for (int attributeIndex = 0; attributeIndex < attributeRowCount; attributeIndex++) {
	      type = dataConversionFlags[attributeIndex];
	      // Translate a none primitive value type.
        switch (type) {
          case FEATURE_ID:  
            { // Do special processing for feature ID
              attrArray[attributeIndex] = featureID.toString();
            }  
            break;
          case STRING:
            // Get a string value item in the table.
            attrArray[attributeIndex] = ((String[])dataBundle.data[attributeIndex])[featureRow];
            break;
          case DOUBLE:
            // Get the double value converted into a string.
            attrArray[attributeIndex] = Double.toString(((double[])dataBundle.data[attributeIndex])[featureRow]);               
            break;
          case FLOAT:
            // Get the float value converted into a string.
            attrArray[attributeIndex] = Float.toString(((float[])dataBundle.data[attributeIndex])[featureRow]);          
            break;
          // A column of an unrecognised array type is already tagged FEATURE_ID by
          // setTypesForAttributeMapping, so this branch is not reached with the tags set there.
          default:
        }
	    }
      
	    // Get the attribute to use as the key column.
      String key = attrArray[attrToGroupByColumn];
      
      // Store all attributes in the table using the key.
      attrLookup.put(key, attrArray);
      
      // Get or create a list for the coordinate set.
      ArrayList coordList;
      coordList = (ArrayList)coordLookup.get(key);
      if ( coordList == null) {
        coordList = new ArrayList();
        coordLookup.put(key, coordList);
      }
      // Add the coordinates.
      coordList.add(coord);      
    }
    return new Map[]{coordLookup, attrLookup};
  }

	/**
	 * Create a set of constants that indicate how the data types from the given data bundle must be remapped
	 * before they can be used.  This avoids the code having to check data types each time through an iterative loop.
	 *  
	 * @param dataBundle The DataBundle to be inspected.
	 */
  private static int[] setTypesForAttributeMapping(DataBundle dataBundle) {
    // One tag per attribute name. dataBundle.data is expected to have at least as many columns as
    // there are names.
    int[] dataConversionFlags = new int[dataBundle.getAttributeNames().length];

    for (int attributeIndex = 0; attributeIndex < dataConversionFlags.length; attributeIndex++) {

      // The default tag. Any column that is not double[], String[] or float[] is replaced by the
      // feature ID string.
      dataConversionFlags[attributeIndex] = FEATURE_ID;
      if (dataBundle.data[attributeIndex] instanceof double[]) {
          dataConversionFlags[attributeIndex] = DOUBLE;
      }
      else if (dataBundle.data[attributeIndex] instanceof String[]) {
          dataConversionFlags[attributeIndex] = STRING;
      }
      else if (dataBundle.data[attributeIndex] instanceof float[]) {
          dataConversionFlags[attributeIndex] = FLOAT;
      }           
      
    }
    
    return dataConversionFlags;
  }
	
	/**
	 * If a layer as some duplicate values in the specified attribute column,
	 * merge all duplicates into a one feature. This means all perimeters for the
	 * feature will be merged into the first node and the other duplicate nodes will be removed.
	 * 
	 * @param layer
	 * @param attributeName
	 */
	public static void aggregateFeatures(MapLayer layer, String attributeName){
		int indexOfAttribute = layer.getAttributeIndex(attributeName);
		List<MapTreeNode> layerNodes = layer.getNodes();
		List<MapTreeNode> secondaryNodes = new ArrayList<MapTreeNode>();
		// hash node values so we can quickly find the duplicates
		Map<String,MapTreeNode> flatSet = new HashMap<String,MapTreeNode>();
		
		int nodeCount = layerNodes.size();
		for (int n = 0; n < nodeCount; n++) {
			MapTreeNode node = layerNodes.get(n);
			MapData mapData = node.getMapFeature().getMapData();
			// Nodes are grouped by exact string equality, so values differing only in case or
			// whitespace are not merged.
			String featureName = mapData.getAttributes()[indexOfAttribute];

			MapTreeNode primaryNode = flatSet.get(featureName);

			// If this is a new node in the set, record it's name and move to the next one.
			if (primaryNode == null) {
				// The first node seen for a name becomes the primary node. Later duplicates are
				// merged into it in list order.
				flatSet.put(featureName, node);
			} else {
				// otherwise, copy over the coordinates and toss the node
				mergeCoordinates(primaryNode, mapData);
				secondaryNodes.add(node);
			}
		}
			// Now remove the secondary nodes.
		if (!secondaryNodes.isEmpty()) {
			// Nodes are removed only after the scan so the list being iterated is not changed
			// during the loop.
			removeNodes(layer, secondaryNodes.toArray(new MapTreeNode[secondaryNodes.size()]));
		}
	}
	
	/**
	 * Writes the attribute names and then the attributes of every feature in the layer to a file.
	 * Note this does NOT write the feature perimeters.
	 * 
	 * @param csvFileName
	 * @param layer
	 * @throws IOException 
	 */
	public static void writeLayerAttributesToCsvFile( String csvFileName, MapLayer layer) throws IOException {
		if (csvFileName == null || layer == null) return;
		// If a write fails, the stream is never closed, because close is not in a finally block.
		BufferedWriter bw = new BufferedWriter(new FileWriter(csvFileName));
		writeLine(layer.getAttributeNames(), bw);
		for (MapTreeNode node : layer.getNodes()) {
			writeLine(node.getMapFeature().getMapData().getAttributes(), bw);
		}
		bw.flush();
		bw.close();
	}
	private static void writeLine( String [] attribs, BufferedWriter bw) throws IOException {
		StringBuilder line = new StringBuilder();
		// An empty attribute array throws here. Values are written as is, so commas inside a value
		// are not quoted and shift columns in the output.
		line.append(attribs[0]);
		for (int i = 1 ; i < attribs.length ;i++) {
			line.append(",");
			line.append(attribs[i]);
		}
		bw.append(line.toString());
		bw.newLine();
	}
	
	/**
	 * Removes the nodes from the layer and from their parents.
	 * @param layer
	 * @param toNodeArray
	 */
	public static void removeNodes(MapLayer layer,	MapTreeNode[] toNodeArray) {
		for (int i=0; i<toNodeArray.length; i++) {
			layer.removeNode(toNodeArray[i]);
			toNodeArray[i].removeFromParent();
		}
	}
	
	/**
	 * Put all coordinate data into destNode by re-allocating the coordinates
	 * array to accommodate the the coordinates of both nodes. Use the
	 * MapData to access the coordinates rather than the nodes since a
	 * node may not have any perimeters for itself if it is part of a group.
	 *@param destNode
	 *@param srcData
	 */
	private static void mergeCoordinates(MapTreeNode destNode, MapData srcData){
   MapData destData = destNode.getMapFeature().getMapData();
		
		float[][][] destCoords = destData.getFeatureCoordinates(); 
		float[][][] srcCoords = srcData.getFeatureCoordinates();
		// The new array holds the destination parts first and then the source parts. The inner
		// arrays are shared, not copied.
		float[][][] newCoords = new float[destCoords.length + srcCoords.length][][];
		
		int i = 0;
		for (; i < destCoords.length; i ++){
			newCoords[i] = destCoords[i];// remember the arrays by references not value
		}
		
		for (int j =0; j < srcCoords.length; j++){// pick up where the last one left off
			newCoords[i +j] = srcCoords[j];
		}
		
		destData.setFeatureCoordinates(newCoords);
		Rectangle2D.Float newBounds = destData.getBounds();
		// Bounds are expected to be non-null Rectangle2D.Float here. The result of createUnion is
		// cast back to Float.
		destData.setBounds((Rectangle2D.Float)newBounds.createUnion(srcData.getBounds()));
		
	}	
	
	/**
	 * Create a layer, initialize the parameters for labelling and filter based
	 * on keptIndices (usually it's all attributes)
	 * 
	 * Sets the name of the layer
	 */
	public static MapLayer makeMapLayer( DataBundle dataBundle, int attribColumnToKeepId, int[] keptIndices, String mapName, int mapLayer){
		if (dataBundle == null) return null;
		
		MapLayer layer = new MapLayer();
		layer.setLevel(mapLayer);
		layer.setName(mapName);
		setLabelIndexAndKeyIndex( layer, attribColumnToKeepId, keptIndices);
		layer.setAttributeNames( getKeptAttributeNames(dataBundle, keptIndices));	
		
		return layer;
	}	
	
	/**
	 * Some columns are typically kept and some dropped. In order to have the label and menuing 
	 * pick up the right attribute for the current map, the label column is adjusted to its
	 * position within the kept attribute indices. If the attribute is not kept, nothing is set.
	 */
	private static void setLabelIndexAndKeyIndex( MapLayer mapLayer, int attrColumnToKeepId, int[] keptIndices){
		if (mapLayer == null || keptIndices == null) return;
		
		// The key column index is turned into its position within keptIndices. For example, column
		// 5 with kept {2,5,7} gives 1.
		for ( int i = 0; i < keptIndices.length; i ++){
			if (attrColumnToKeepId == keptIndices[i]){
        // Replace indexes with the update index.
				mapLayer.setLabelIndices( new int[]{i});
				mapLayer.setIndexOfAttributeToUseForTheKey(i);
				return;
			}
		}		
	}

	/**
	 * Walk the tree and remap the perimeter longitudes by 360 degrees across the threshold.
	 * direction true shifts longitudes above the threshold to the West, false shifts longitudes
	 * below the threshold to the East.
	 */
	public static void remapCoordinates(MapTreeNode dataNode, double degreeThresholdForRemapping , boolean direction) {
		if (dataNode.isLeaf()) {
			remapCoordinatesOnLeafNode(dataNode, degreeThresholdForRemapping, direction);
		}
		else {
      MapData frame = dataNode.getMapFeature().getMapData();

      // Nullify the bounds before recursing. They will be immediately recalculated on the way out.
      frame.setBounds(null);
      int nodeCount = dataNode.getChildCount();
			for (int n = 0; n < nodeCount; n++) {
				remapCoordinates((MapTreeNode)dataNode.getChildAt(n), degreeThresholdForRemapping, direction);
			}
		}
		// Guarantee Bounds.
		dataNode.getBounds();
	}
	
	
	/**
	 * Remap coordinates for the provided node. direction is true = to West, false = to East.
	 * 
	 * @param dataNode
	 */
	private static void remapCoordinatesOnLeafNode(MapTreeNode dataNode, double degreeThresholdForRemapping, boolean direction){
		float[][][] featureCoordinates = dataNode.getMapFeature().getMapData().getFeatureCoordinates();
		if (direction){
			if (shiftLargeCoordinatesToWest(featureCoordinates, degreeThresholdForRemapping)){
				dataNode.getMapFeature().getMapData().setBounds(null); // This data has changed, discard the bounds
			}
		}else {
			if (shiftLargeCoordinatesToEast(featureCoordinates, degreeThresholdForRemapping)){
				dataNode.getMapFeature().getMapData().setBounds(null); // This data has changed, discard the bounds
			}
		}
		
	}
	/**
	 * Add 360 degrees to every longitude below the threshold
	 * and report whether any change happened
	 * @param threshold threshold
	 * @param featureCoordinates
	 * @return true if any coordinate was shifted
	 */
	private static boolean shiftLargeCoordinatesToEast(float[][][] featureCoordinates, double threshold){
		boolean didChange = false;
		float distanceEastWest = 360;
		for (int j = 0; j < featureCoordinates.length; j++) {// for each perimeter in a feature
			// Row 0 of each part holds longitudes. Only these are shifted; latitudes in row 1 are
			// left unchanged.
			for (int k = 0; k < featureCoordinates[j][0].length; k++){// for each longitude coordinate in the perimeter
				// Strictly below the threshold. For example, with a threshold of -30, -170 becomes
				// 190 while -30 stays as it is.
				if (featureCoordinates[j][0][k] < threshold) {
					featureCoordinates[j][0][k] += distanceEastWest;
					didChange = true;
				}
			}
		}		
		return didChange;
	}	
	/**
	 * Subtract 360 degrees from every longitude above the threshold
	 * and report whether any change happened
	 * @param threshold threshold
	 * @param featureCoordinates
	 * @return true if any coordinate was shifted
	 */
	private static boolean shiftLargeCoordinatesToWest(float[][][] featureCoordinates, double threshold){
		boolean didChange = false;
		float distanceEastWest = 360;
		for (int j = 0; j < featureCoordinates.length; j++) {// for each perimeter in a feature
			for (int k = 0; k < featureCoordinates[j][0].length; k++){// for each longitude coordinate in the perimeter
				// Strictly above the threshold. For example, with a threshold of 150, 170 becomes
				// -190.
				if (featureCoordinates[j][0][k] > threshold) {
					featureCoordinates[j][0][k] -= distanceEastWest;
					didChange = true;
				}
			}
		}		
		return didChange;
	}

	/**
	 * Return the attributes for the kept attributes listed in keptIndices[]
	 */
	public static String[] getKeptAttributeNames( DataBundle dataBundle, int[] keptIndices){
		if (dataBundle == null || keptIndices == null || keptIndices.length <  1) return null;
		
		String[] retval = new String[keptIndices.length];
		String [] names = dataBundle.getAttributeNames();
		for (int i = 0; i < keptIndices.length; i ++){
			// Entries of keptIndices index into the full attribute name array. Their order becomes
			// the layer's column order.
			retval[i] = names[keptIndices[i]];
		}
		return retval;
	}	

	/**
	 * Take a map from old to new values and replace all older values for the attrib files with the new
	 * values for the layer.
	 */
	public static int changeAttributeValues(MapLayer layer, int columnIndex, Map<String, String> valueChangeAssignmentMap) {
	  int valuesChanged = 0;
    if (valueChangeAssignmentMap == null || valueChangeAssignmentMap.isEmpty() || layer == null) return 0;
    List<MapTreeNode> layerNodes = layer.getNodes();
    String[] attribs;
    // Replace all the old values with their new overrides.
    for ( MapTreeNode node: layerNodes) {
      attribs = node.getMapFeature().getMapData().getAttributes();

      // Only exact matches on the whole value are replaced. The attribute array is changed in
      // place.
      String newValue = valueChangeAssignmentMap.get(attribs[columnIndex]);
      if (newValue != null) {
        valuesChanged++;
        // Translate new value into old column.
        attribs[columnIndex] = newValue;
      }
    }
    return valuesChanged;
  }

	public static MapTreeNode makeRootNode(){
		MapTreeNode parentNode = new MapTreeNode();
		MapLayer mapLayer = new MapLayer();
		mapLayer.setName("root");
		mapLayer.setLevel(0);
		mapLayer.setLayerVisible(false);// always make the root node invisible, we never want to view it
		parentNode.setLayer(mapLayer);
		return parentNode;
		
	}
  
  /**
   * Create a single layer tree from the given <code>MapDataBundle</code>.
   * 
   * @param mapDataBundle
   * @return MapTreeNode the map tree node
   */
  public static MapTreeNode buildSingleLayerMap(DataBundle dataBundle, 
      MapDataBundle mapDataBundle, 
      int labelColumn,
      int[] keptAttributeIndices, 
      String mapLayerName, 
      int mapLayerId) {
    
    Map[] nodeData = MapToolkit.aggregateNodeData( dataBundle,
        mapDataBundle,
        dataBundle.getAttributeNames().length,
        labelColumn);

    MapLayer mapLayer = MapToolkit.makeMapLayer( dataBundle, labelColumn, keptAttributeIndices, mapLayerName, mapLayerId);
    MapTreeNode rootNode = MapToolkit.makeRootNode();
    MapToolkit.addLayerToRoot(rootNode, mapLayer, nodeData[0], nodeData[1], keptAttributeIndices);
    mapLayer.setType(mapDataBundle.getMapLayerType());
    return rootNode;
  }
	/**
	 * This function assume all of the regions are assignable to this layer.
	 * Sets the layer for all nodes in this layer.
	 * Assumes that the first row in the attributes table tells whether all attributes are kept for all the rows.
	 * @param rootNode
	 * @param mapLayer
	 * @param coordTable
	 * @param attribTable
	 */
	public static void addLayerToRoot(	MapTreeNode rootNode, MapLayer mapLayer, Map coordTable, Map attribTable, int[] keptIndices){
		if (rootNode == null || mapLayer == null || coordTable == null|| attribTable == null) return;
		
		MapFeature feature;
		float[][][] coords;
		
		Object[] attributeSetKeys = (attribTable.keySet().toArray());
		// keepAll is decided once from the first row's length, so all rows are expected to have
		// the same width. This throws if attribTable is empty or keptIndices is null.
		boolean keepAll = ((String[])attribTable.get(attributeSetKeys[0])).length == keptIndices.length? true: false;
		
		for (int i = 0; i < attributeSetKeys.length; i ++){
			// Each key's list of raw coordinate arrays is split at NaN separators into float parts
			// for one feature.
			coords = makeCoords( (List)coordTable.get(attributeSetKeys[i]));
			
			MapData mapData = new MapData();
			// When keepAll is true, the row array itself is stored, not a copy.
			mapData.setAttributes(getAttributes( (String[]) attribTable.get(attributeSetKeys[i]), keptIndices, keepAll));
			mapData.setFeatureCoordinates(coords);
			mapData.setBounds( makeBounds(coords));
			
			feature = new MapFeature(mapData);
			MapTreeNode node = new MapTreeNode();
			
			node.setLayer(mapLayer);// Set the layer for a node here, not in a constructor.
			node.setMapFeature(feature);
			rootNode.add(node);			
		}
	}

	/**
	 * If treeTwo has multiple levels, add them to treeOne as new layers,
	 * or merge them with an existing layer on that level. If treeTwo has multiple
	 * layers on the same level, merge them or add them to a new layer on the same level.
	 * Add the children of the root nodes of treeTwo accordingly.
	 * 
	 * @param treeOne
	 * @param treeTwo
	 * @param keptIndices int[] of keptAttributeIndices
	 */
	public static void mergeTrees( MapTreeNode treeOne, MapTreeNode treeTwo, int[] keptIndices){
		
		if (treeOne == null || treeTwo == null) return;
		
		// get a hashtable of layers in treeOne by level
		Map layersTable = new HashMap();
		treeOne.getMapLayers(layersTable);
		
		// Row 0 is skipped below, since layers start at level 1.
		MapLayer[][] layersTwo = treeTwo.getMapLayers();// levels 1-n, layers indexed within the level				
		List addendList;
		MapLayer addendLayer;
		
		// start at 1 since that's the first level with legit layers
	  for (int i = 1; i < layersTwo.length; i++){
	  	// is this level in treeTwo in treeOne? if not, add the contents of treeTwo to the root of treeOne
	  	addendList = (List)layersTable.get(layersTwo[i][0].getLevelId());
	  	if (addendList == null) {// check treeOne for layers on the same level
	  	  // append the root nodes to treeOnes root
	    	for (int j = 0; j < layersTwo[i].length; j++){
	    		List<MapTreeNode> nodes = layersTwo[i][j].getNodes();
	    		moveLayerNodesToRoot( treeOne, nodes.toArray(new MapTreeNode[nodes.size()]));	    		
	    	}
	    	continue;
	    }
	  	
	  	for (int j = 0; j < layersTwo[i].length; j++){// begin new block
				addendLayer = getMergableLayer( addendList, layersTwo[i][j]);
				// Take the nodes before merging, then move them to the first tree.
				List<MapTreeNode> nodes = layersTwo[i][j].getNodes();
				MapTreeNode[] movedNodes = nodes.toArray(new MapTreeNode[nodes.size()]);
				if (addendLayer != null){
			    addendLayer.mergeLayer(layersTwo[i][j], keptIndices);
			  }
				// Nodes are moved to treeOne's root whether or not a mergable layer was found.
				moveLayerNodesToRoot( treeOne, movedNodes);
	    }// end new block
	  }
	}

  /**
   * Return true if the values for the attribute at the index 
   * are all unique, else false.
   * 
   * @param mapLayer
   * @param attIndex the column to check for uniqueness
   * @return boolean
   */
  public static boolean isAttributeHaveUniqueValues(MapLayer mapLayer,
      int attIndex) {
    if (mapLayer == null) return false;
    String value;
    Map tableOfValues = new HashMap();
    List layerNodes = mapLayer.getNodes();
    String attribs[];
    for (Iterator nodes = layerNodes.iterator(); nodes.hasNext();) {
      attribs = ((MapTreeNode) nodes.next()).getMapFeature().getMapData()
          .getAttributes();
      value = attribs[attIndex];
      // See if there is a non-null at this location in the table
      if (tableOfValues.get(value) == null) {
        // Store a non-null value at this location in the table
        tableOfValues.put(value, "blah");
      } else {
        // There is already a value stored at this location in the table, so
        // this cannot be a key.
        return false;
      }
    }
    return true;
  }

	/**
	 * Return the first index of the attribute that has unique values stored in the
	 * mapLayer. If there is no attribute which contains a set of unique values, return -1.
	 * 
	 * Used to find a default label attribute to display that actually has different values in it.
	 * This is preferred to putting the State label on for ZIPCODE.
	 *  
	 * @param mapLayer
	 * @return int -1 = not found, else return the index of the found attribute
	 * @param startingIndex lets you search only the attribute beyond the index of an artificial field.
	 */
	public static int getAttributeIndexWithUniqueValues(MapLayer mapLayer, int startingIndex) {
    // A negative startingIndex is treated as 0.
    if (mapLayer == null || startingIndex >= mapLayer.getAttributeNames().length) return -1;
    
    int startingAttrib = startingIndex < 0 ? 0 : startingIndex;
    int tableSize = mapLayer.getAttributeNames().length - startingAttrib;

    Map[] tablesOfValues = new Map[tableSize];

    for (int i = 0; i < tableSize; i++) {
      tablesOfValues[i] = new HashMap();
    }

    List layerNodes = mapLayer.getNodes();
    String attribs[];
    String value;
    // For every item in AttributeValues
    for (MapTreeNode node: (List<MapTreeNode>)layerNodes) {
      // Get the map attributes.
      attribs = node.getMapFeature().getMapData().getAttributes();

      //For each attribute using a Map to store any attributes that contain a non-unique value.
      for (int attIndex = 0; attIndex < tableSize; attIndex++) {
        // A null table means this column already had a duplicate, so it is no longer tracked.
        if (tablesOfValues[attIndex] != null) {
          value = attribs[attIndex + startingAttrib];
          // See if there is a value for this attribute
          if (tablesOfValues[attIndex].get(value) == null) {
            // Store a value at this location in the table
            tablesOfValues[attIndex].put(value, "blah");
          } else {
            // There is already a value stored at this location in the table,
            // so
            // this cannot be a key. Toss the table.
            tablesOfValues[attIndex] = null;
          }
        }
      }
    }

    // Find a map that is non-null and return it.
    for (int attIndex = 0; attIndex < tableSize; attIndex++) {
      // Returns the lowest column index at or after startingAttrib whose values are all unique.
      if (tablesOfValues[attIndex] != null) { return attIndex
          + startingAttrib; }
    }
    // didn't find anything, return no go.
    return -1;
  }
	/**
	 * Return the first MapLayer from addendList that can be merged with this candidate.
	 * @param addendList
	 * @param candidateMapLayer
	 * @return
	 */
	private static MapLayer getMergableLayer(List addendList, MapLayer candidateMapLayer){
		if (addendList == null) return null;
		int listLength = addendList.size();
		for ( int i = 0; i < listLength ; i ++){
			if ( ((MapLayer)addendList.get(i)).isMergable(candidateMapLayer)){
				return (MapLayer)addendList.get(i);
			}
		}
		return null;
	}

	private static void moveLayerNodesToRoot( MapTreeNode rootNode, MapTreeNode[] tempChildren){
 		for ( int k = 0; k < tempChildren.length; k++){
 			rootNode.add(tempChildren[k]);
 		}	
 }

  
	/**
	 * Remove the nodes from this map whose keys are named in targetNodeKeys and return the keys that were
	 * not found (null if all were found). If nothing was removed, targetNodeKeys is returned unchanged.
	 * @param targetNodeKeys
	 * @return
	 */
  public static String[] removeNodes(MapTreeNode mapTree, String[] targetNodeKeys){
  	if (mapTree == null || targetNodeKeys == null) return targetNodeKeys;
  	
  	Map map = new HashMap();
  	//Move the node keys to remove into a map.
  	for (int i = 0; i < targetNodeKeys.length; i ++){
  		map.put(targetNodeKeys[i], targetNodeKeys[i]);
  	}
  	
  	MapLayer[][] layers = mapTree.getMapLayers();
  	boolean anyChangesMade = false;
  	
  	for (int i = 0; i < layers.length; i ++){
  		for (int j = 0; j < layers[i].length; j++){
  			// Every layer is searched; keys already removed from the shared map are not searched
  			// for again.
  			anyChangesMade = removeNodes(layers[i][j], map) || anyChangesMade;
  		}
  	}	
  	
  	// The returned array lists keys still left in the map after removal. Null means every
  	// requested key was found, and the original array is returned when nothing matched.
  	if (anyChangesMade){
  		mapTree.calcBoundsFromChildren();
  		if (!map.isEmpty()){
  			return (String[]) map.keySet().toArray(new String[map.size()]);
  		} else {
  			return null;
  		}
  	}else {
  		return targetNodeKeys;
  	}
  	
  }
  
	/**
	 * Search through all of the nodes in the layer, remove the name of any that are in the map from that map and
	 * remove the node in the MapLayer. Stop when the map is empty.
	 * 
	 * @param mapLayer
	 * @param map
	 */
	protected static boolean removeNodes(MapLayer mapLayer, Map<String, String> map){
		if (mapLayer == null || map.isEmpty()) return false;
		
		List nodes = mapLayer.getNodes();
		if (nodes.isEmpty()) return false;
		boolean anyNodesDeleted = false;
		
		MapTreeNode dataNode;		
		MapFeature dataFeature;
		MapTreeNode parentNode;
		// Walks backwards because removeNode may shrink the list being iterated. Removing by
		// ascending index would skip the element after each removed one.
		int i = nodes.size() - 1;
		for (; i >-1; i--){
			dataNode = (MapTreeNode) nodes.get(i);
			// Removing the key from the map both tests membership and records that it was found,
			// so a duplicate node with the same key in a later layer is not removed.
			if (map.remove(dataNode.getKey()) != null){// check if this is in the list of deleted items
			  anyNodesDeleted = true;
				mapLayer.removeNode( dataNode);// removes by object reference
				dataNode.setLayer(null);
				
				parentNode = (MapTreeNode)dataNode.getParent();
				
				// Detach the node from its parent and clear the parent's labeling parameters.
				if (parentNode != null){
          parentNode.remove(dataNode);
          dataFeature = parentNode.getMapFeature();
          if (dataFeature !=null){
              dataFeature.setLabelAnchor(null);
              dataFeature.setLabelLocation(null);
              dataFeature.setPreferredLabel(false);
          }//end if
				}//end if	  
				
				// If this feature is spawned by a group of features, we need to remove its children.
        deleteChildren(dataNode);
				
				// Every requested key has been found, so the rest of the layer does not need
				// scanning.
				if (map.isEmpty()){ // quit if there are no more things to delete
					return anyNodesDeleted;
				}
			}
		}	
		return anyNodesDeleted;
	}
	/**
	 * Recursively remove all branches and sub-branches of this node.
	 * 
	 * @param node
	 */
	private static void deleteChildren(MapTreeNode node){
    MapLayer layer;
    MapTreeNode features;
    
	  if (node == null || node.isLeaf()){return;}
	  
	  // Goes from the last child to the first so removals from the layer do not disturb the child
	  // indexes still to be visited.
	  for (int i = node.getChildCount() - 1 ; i > -1 ; i --){
		  features = (MapTreeNode) node.getChildAt(i);// MapTreeNode
		  layer = features.getLayer();
		  if ( layer != null) {
        layer.removeNode(features);
      }
		  
		  deleteChildren(features);
		}
    
    // Children are detached only after each one and its subtree has been taken out of its layer.
    node.removeAllChildren();
		return;
	}

	/**
	 * Return the node in mapLayer with the name featureName
	 * 
	 * @param mapLayer
	 * @return
	 */
	protected static MapTreeNode getNode(MapLayer mapLayer, String featureName, int indexOfAttribute){
		
		if (mapLayer == null || featureName == null) return null;
		
		List layerNodes = mapLayer.getNodes();
		String[] attribs;
		
		for (Iterator iter = layerNodes.iterator(); iter.hasNext();){// for every node in a layer
			MapTreeNode node = (MapTreeNode)iter.next();
			attribs = node.getMapFeature().getMapData().getAttributes();
			if ( featureName.equals(attribs[indexOfAttribute])){
				return node;
			}
		}
		return null;	
	}
	
	// CONVENIENCE METHODS

	/**
	 * Return the subset of attribs at the keptIndices, return attribs unchanged if keepAll is true;
	 */
	private static String[] getAttributes(String[] atribs, int [] keptIndices, boolean keepAll){
		// Returns the caller's array itself, so later edits to the attributes change the source
		// row.
		if (keepAll) return atribs;// copy the same reference back
		
		String[] available = new String[keptIndices.length];
		for (int i = 0; i < keptIndices.length; i ++){
			available[i] = atribs[keptIndices[i]];
		}
		return available;
	} 
	
	/**
	 * Create the bounding rectangle of all the coordinates[][][]
	 * 
	 * @param coordinates
	 * @return the bounds, or null if there are no coordinates
	 */
	public static Rectangle2D.Float makeBounds( float[][][] coordinates){
		// Only the first part is checked for being empty. Later parts with no points simply add
		// nothing.
		if (coordinates == null || coordinates.length == 0 || coordinates[0][0].length == 0) return null;		
		
		float maxX = (-Float.MAX_VALUE);
		float minX = (Float.MAX_VALUE);
		float maxY = (-Float.MAX_VALUE);
		float minY = (Float.MAX_VALUE);
		
		for (int j = 0; j < coordinates.length; j ++){
			for (int k = 0; k< coordinates[j][0].length; k++){
				
				minX = Math.min(coordinates[j][0][k], minX);
				maxX = Math.max(coordinates[j][0][k], maxX);
				minY = Math.min(coordinates[j][1][k], minY);
				maxY = Math.max(coordinates[j][1][k], maxY);
			}
		}
		// If every point is NaN, min and max stay at their starting extremes, which gives a
		// negative width.
		return new Rectangle2D.Float(minX, minY, maxX - minX, maxY - minY);
		
	}
	
/*
 === MAKE FEATURE FUNCTIONS === 
*/

	/**
	 * 
	 * @param featureCoordList a List of double[][] for the x and y data pairs
	 * @return a fully formed float[][][] coordinates set from the given argument.
	 * @return null if featureCoordList is null;
	 */
	private static float[][][] makeCoords( List featureCoordList ){
		// Check for null array.
		if (featureCoordList == null) return null;
		// Create an array to hold all the coordinates.
		List coords = new ArrayList();
		
		// Create the array of coordinates.
		// Get the number of sets of coordinates.
		int numSets = featureCoordList.size();
		// For every set of coordinates.
		for ( int d = 0; d < numSets ; d++){
			addFeaturesToList( coords, (double[][])featureCoordList.get(d), 0);
		}
		
		// Turn coords into an array.
		float[][][] outputCoordinates = new float[coords.size()][][];
		
		for ( int d = 0 ; d < outputCoordinates.length; d++){
			outputCoordinates[d] = (float[][])coords.get(d);
		}
		
		return outputCoordinates;
	}
	
	/**
	 * Adds float[2][] arrays  to the featureList from coordinates starting at index. 
	 * Splits the coordinate set into separate arrays at each NaN separator in the x coordinates.
	 * 
	 * For example: if there is a separator at index five then the points before it are added
	 * as one float[2][] array and the points from index six on are added as the next one(s).
	 * 
	 * @param featureList
	 * @param coordinates  A splittable set of coordinates.
	 * @param index 
	 */
	private static void addFeaturesToList( List featureList, double[][] coordinates, int index){

		// Number of points left to read from index onward. The table is sized for all of them,
		// then trimmed at the first separator.
		int coordTableSize = coordinates[0].length - index;// the length of the column

		// Reached when the input ends with a separator or is empty, so no empty part is added for
		// a trailing NaN.
		if (coordTableSize < 1) {// end the process when the last group of coordinates has been read.
			return;
	    }		
		
		float[][]coordinatesTable = new float[2][coordTableSize];// reinitialize with a temporary, adjustable length array
		int coordinateRow;
		
		for (int i = 0; i < coordTableSize; i++){
			coordinateRow = (i + index);
			// A NaN x value separates parts of one perimeter. For a column of 7 values with NaN at
			// position 3 and index 0, points 0 to 2 become one part and recursion restarts at 4
			// for the remaining 3 points.
			if (Double.isNaN(coordinates[0][coordinateRow])){// end of this set of points
				trimAndAddToList(featureList, i, coordinatesTable);
			    // start a new set of XYarrays after the separator
			    addFeaturesToList(featureList, coordinates, coordinateRow + 1);    
				return;	
			}else {
			    coordinatesTable[0][i] = (float)coordinates[0][coordinateRow];//x
			    coordinatesTable[1][i] = (float)coordinates[1][coordinateRow];//y
			}
		}
		// Update the count to include the previous segments.
		coordinateRow = coordTableSize + index;
		trimAndAddToList(featureList, coordinateRow, coordinatesTable);
	}
	
		/**
		 * Resize a segment to fit the actual size of the coordinates.
		 * Add a segment to a feature list.
		 * 
		 * @param aList
		 * @param trimLocation
		 * @param featureCoordinates
		 */
		private static void trimAndAddToList(List aList, int trimLocation, float[][] featureCoordinates){
			// Shave the unused points off the segment and save.
			if (trimLocation < featureCoordinates[0].length){
				// A separator in the first position, or two separators in a row, would produce a
				// zero-length part, so it is dropped instead of added.
				if (trimLocation== 0)return; // never add a degenerate segment
				
				featureCoordinates[0] = trim(featureCoordinates[0], trimLocation);
				featureCoordinates[1] = trim( featureCoordinates[1], trimLocation);
			}
			//Add the segment to the list.
	    aList.add(featureCoordinates);
		}

		private static float[] trim(float[] inputArray, int trimLocation){

			float[] tempArray = new float[(trimLocation)];
			System.arraycopy(inputArray, 0, tempArray, 0, trimLocation);
			return tempArray;
		}
}
