package com.qualara.vis.maptool;

import com.qualara.vis.map.MapData;
import com.qualara.vis.map.MapFeature;

import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MapHelper
{
	public static final String AGGREGATED_LAYER_NAME = "aggregatedBoundaries";

	
	
	/**
	 * Aggregate all the boundaries on a given layer to produce new maps with fewer
	 * polygons.
	 * @param mapTree the map
	 * @param layerKey the layer to aggregate
	 */
	public static void aggregateBoundariesOnLayer(MapTreeNode mapTree, String layerKey) 
	throws InterruptedException
	{
		MapLayer layer = mapTree.getMapLayer(layerKey);
		for (MapTreeNode node : layer.getNodes()) {
			// The thread is checked once per node, so cancellation takes effect between nodes, not
			// inside one node's aggregation.
			if (Thread.currentThread().isInterrupted()) throw new InterruptedException();
			aggregateBoundary(node);
		}
	}

	
	
	private static void aggregateBoundary(MapTreeNode node) throws InterruptedException
	{
		float[][][] newCoords = makeBoundaryOfAggreatedFeatures(node);
		node.getMapFeature().getMapData().setFeatureCoordinates(newCoords);
	}

	

	/**
	 * Aggregate all the boundaries on a given layer to produce new maps with fewer
	 * polygons.
	 * @param node the map
	 * @param layerKey the layer to aggregate
	 * @return the aggregated layer key, "aggregatedBoundaries"
	 */
	public static String makeLayerOfAggreatedFeatures(MapTreeNode node,
											   String layerKey) throws InterruptedException
	{
		// get layer of parent nodes 
		MapLayer sourceLayer = node.getMapLayer(layerKey);
		
		// shift rest of layer levels one level up
		int parentLayerLevel = sourceLayer.getLevel();
		// Levels are shifted before the new layer is made at parentLayerLevel, so the new layer
		// takes the level the source layer's level group held before the shift.
		updateLayerLevels(node, parentLayerLevel);
		
		// make parent layer
		MapLayer parentLayer = makeAggregatedMapLayer(sourceLayer, parentLayerLevel);
		
		// make aggregated parent nodes
		for (MapTreeNode childNode : sourceLayer.getNodes()) {
			buildAggregatedCoordinatesParentNode(childNode, parentLayer);
		}
		
		return AGGREGATED_LAYER_NAME;
	}
	
	
	
	/**
	 * Create a new MapLayer for aggregated parent boundaries
	 * @param sourceLayer source layer
	 * @param parentLayerLevel new level
	 * @return new parent layer
	 */
	private static MapLayer makeAggregatedMapLayer(MapLayer sourceLayer, int parentLayerLevel)
	{
		MapLayer parentLayer = new MapLayer();
		
		parentLayer.setAttributeNames(sourceLayer.getAttributeNames());
		parentLayer.setIndexOfAttributeToUseForTheKey(sourceLayer.getIndexOfAttributeToUseForTheKey());
		parentLayer.setName(AGGREGATED_LAYER_NAME);
		parentLayer.setLevel(parentLayerLevel);
		return parentLayer;
	}
	
	
	
	/**
	 * Shift all the layers at levels above startLevel up by one to make room for the added level.
	 * @param tree map to update
	 * @param startLevel level to start at
	 */
	private static void updateLayerLevels(MapTreeNode tree, int startLevel)
	{
		MapLayer[][] parentLayersArray = tree.getMapLayers();
		
		// have one array of layers per feature type: country, state, census block, etc.
		for (int ind = 0; ind < parentLayersArray.length; ind += 1) {
			MapLayer[] layers = parentLayersArray[ind];
			
			// for each feature type, bump up the grandparent layer levels
			if (layers == null || layers.length < 1 || layers[0] == null) continue;
			int layerLevel = layers[0].getLevel();
			
			// Only the first non-null layer decides whether the whole array is shifted. Every
			// layer in that array is then set to one more than that first layer's level, not one
			// more than its own level.
			if (layerLevel >= startLevel) {
				for (int layerInd = 0; layerInd < layers.length; layerInd += 1) {
					if (layers[layerInd] != null) layers[layerInd].setLevel(layerLevel + 1);
				}
			}
		}
	}
	
	
	
	/**
	 * Create aggregated parent node for this node
	 * @param node node to aggregate
	 * @param parentLayer layer in which to put parent
	 * @throws InterruptedException if the calling thread is interrupted
	 */
	private static void buildAggregatedCoordinatesParentNode(MapTreeNode node, MapLayer parentLayer)
	throws InterruptedException
	{
		float[][][] coords = makeBoundaryOfAggreatedFeatures(node);
		// A null result leaves this node unaggregated and the tree unchanged for it.
		if (coords == null) return;
		
		// create new map data object
		MapData mapData = new MapData();
		mapData.setFeatureCoordinates(coords);
		mapData.setAttributes(node.getMapFeature().getMapData().getAttributes());
		MapFeature aggregateMapFeature = new MapFeature(mapData);
		
		// create new connected polygon node
		MapTreeNode parentNode = new MapTreeNode();
		parentNode.setMapFeature(aggregateMapFeature);
		parentNode.setLayer(parentLayer);
		// The bounds are computed right after the feature is set and the return value is
		// discarded, so the call is kept only for what it does to the node.
		parentNode.getBounds();
		
		// link new nodes
		MapTreeNode grandparentNode = (MapTreeNode)node.getParent();
		grandparentNode.remove(node);
		grandparentNode.add(parentNode);
		parentNode.add(node);
	}
		

	
	/** 
	 * Build an array of coordinates for the outline of the provided nodes. The parent 
	 * node's coordinate array is a boundary surrounding the sources and will be a closed
	 * polygon. The source nodes form islands and surround lakes. 
	 * @param node node whose features are made into a connected polygon
	 * @return array of coordinates (2 axis coordinate list of x then y values 
	 * 			of a closed polygon)
	 * @throws InterruptedException if the calling thread is interrupted
	 */
	public static float[][][] makeBoundaryOfAggreatedFeatures(MapTreeNode node) throws InterruptedException
	{
		float[][][] polygons = node.getFeatureCoordinates();
		
		// If only a single boundary, it's already aggregated, just return it.
		if (polygons.length < 2) return polygons;
		
		// build the polygons on each feature and as we go, note which points have 
		// common neighbors
		Coord[][] featureLists = buildPolygonsAndFindNeighbors(polygons);
		
		// build a map from neighbor pair key to all the neighbor points in a continuous
		// edge that joins two neighbors.
		Map<String, Set<Neighbor>> allNeighbors = buildNeighborMap(featureLists);
		
		// now group the edges joining the same two features, collect the edge endpoints 
		// as strings on each feature and build the new boundary
		return buildBoundaries(polygons, featureLists, allNeighbors);
	}


	
	/**
	 * Convert the grouped neighbors into boundaries and build a new polygon array.
	 * @param polygons original polygons
	 * @param allNeighbors all the neighbors
	 * @param allCoords array of coordinate arrays, one per feature, converted from the 
	 * 		input polygon array
	 * @return the aggregated polygons
	 */
	private static float[][][] buildBoundaries(float[][][] polygons,
	        								  Coord[][] allCoords,
	        								  Map<String, Set<Neighbor>> allNeighbors)		
	{
		// group neighbors that join only 2 features into continuous chains and return 
		// that set of chains organized by feature
		HashMap<Integer, List<List<Neighbor>>> commonSideSpanByFeature 
				= buildCommonSegments(allNeighbors, allCoords);
	
		// Use the transition Coords we've found to break up each feature into runs of 
		// points to build the perimeter.
		Set<Coord> commonPoints = buildCommonPoints(commonSideSpanByFeature);	
		List<FeatureRuns> featureRunsList = buildFeatureRuns(allCoords, commonPoints);
	
		return buildPolygons(featureRunsList, commonSideSpanByFeature);
	}
	
	

	/**
	 * Build the arrays of interior points and fill in the neighbor lists.
	 * @param polygons polygons to parse
	 * @return array of coordinate arrays, one per feature, created from the polygons
	 */
	private static Coord[][] buildPolygonsAndFindNeighbors(float[][][] polygons)
	throws InterruptedException
	{
		// build Coord objects for all the vertices
		Coord[][] allCoords = new Coord[polygons.length][];
		for (int ind = 0; ind < polygons.length; ind += 1) {
			if (Thread.currentThread().isInterrupted()) throw new InterruptedException();
			allCoords[ind] = buildCoordArray(polygons[ind], ind);
		}		
		
		// for each feature, compare its vertices to the vertices of the others and 
		// note which points have the same location on another feature
		for (int ind = 0; ind < polygons.length; ind++) {
			// Each pair of features is compared once, and findNearestNeighbors records the match
			// on both sides. The cost grows with the product of the vertex counts of every pair.
			for (int ind2 = ind + 1; ind2 < polygons.length; ind2 += 1) {
				if (Thread.currentThread().isInterrupted()) throw new InterruptedException();
				Coord[] points = allCoords[ind];
				Coord[] toCheckAgainst = allCoords[ind2];
				findNearestNeighbors(points, toCheckAgainst);				
			}				
		}
		return allCoords;
	}

	
	
	/** 
	 * Build up lists of the coordinate points that are not shared by neighbors on the 
	 * same feature. 
	 * 
	 * The non-neighbor points are grouped into runs so that the hinge coordinates 
	 * can be saved and the non-neighbors can be skipped and form a gap.
	 * @param polygons the polygons to parse
	 * @param commonPoints points in common with other features
	 * @return list of FeatureRuns, one per polygon
	 */
	private static List<FeatureRuns> buildFeatureRuns(Coord[][] polygons, Set<Coord> commonPoints)
	{
		List<FeatureRuns> featureRunsList = new ArrayList<FeatureRuns>();
		for (Coord[] polygon : polygons) {
			FeatureRuns featureRuns = buildFeatureRunsForPolygon(commonPoints, polygon);
			featureRunsList.add(featureRuns);
		}
		
		return featureRunsList;
	}



	/**
	 * @param commonPoints points in common with other polygons in this feature set
	 * @param polygon polygon to parse into segments
	 * @return FeatureRuns for this polygon
	 */
	private static FeatureRuns buildFeatureRunsForPolygon(Set<Coord> commonPoints,
	        											 Coord[] polygon)
	{
		List<Coord> run = new ArrayList<Coord>();
		FeatureRuns featureRuns = new FeatureRuns(polygon);
		// split vertices into runs separated by boundary vertices
		for (Coord p : polygon) {
			// Shared points split the outline. A run keeps only unshared vertices, and consecutive
			// shared points produce no empty runs.
			if (commonPoints.contains(p)) {
				if (run.isEmpty()) {
					continue;
				}
				else {
					featureRuns.add(run);
					run = new ArrayList<Coord>();
				}
			}
			else {
				run.add(p);
			}
		}
		
		// add last of runs
		if (!run.isEmpty()) featureRuns.add(run);
		featureRuns.wrapSegmentsBrokenAtZero();
		return featureRuns;
	}
	
	

	/**
	 * Find the common points by each feature's segments of common points
	 * @return all the common points
	 */
	private static Set<Coord> buildCommonPoints(HashMap<Integer, List<List<Neighbor>>> commonSegmentsByFeature)
	{
		Set<Coord> extraPoints = new HashSet<Coord>();
		for (int ind : commonSegmentsByFeature.keySet()) {
			List<List<Neighbor>> segmentsOnThisFeature = commonSegmentsByFeature.get(ind);
			for (List<Neighbor> segment : segmentsOnThisFeature) {
		 		addSegment(extraPoints, segment);
			}
		}
		return extraPoints;
	}

	
	
	/**
	 * @param commonsByKey map of common segments by key (feature indices joined with a +)
	 * @return Map of common segments by feature
	 */
	private static HashMap<Integer, List<List<Neighbor>>> buildCommonSegments(
			Map<String, Set<Neighbor>> commonsByKey, Coord[][] coords)
	{
		HashMap<Integer, List<List<Neighbor>>> commonsByFeature = 					
			new HashMap<Integer, List<List<Neighbor>>>();
		
		// Find the continuous runs of common sides.
		for (Set<Neighbor> commonSegment : commonsByKey.values()) {
			if (commonSegment.isEmpty()) continue;
			List<List<Neighbor>> runs = findRuns(commonSegment);
			for (List<Neighbor>  run : runs) {
				// sort common point runs by feature
				int feature = run.get(0).getOwner().getFeatureIndex();
				
				List<List<Neighbor>> existingRuns = commonsByFeature.get(feature);
				if (existingRuns == null) {
					existingRuns = new ArrayList<List<Neighbor>>();
					commonsByFeature.put(feature, existingRuns);
				}
				existingRuns.add(run);
			}		
		}
		return commonsByFeature;
	}

	
	
	/**
	 * Create a key organized neighbor map from the coordinates.
	 * @param allCoords list of features, where the entry for each feature is an array
	 * 		of coordinates, at least one coordinate of which has a non-empty list
	 * 		of neighbors
	 * @return map of neighbors, keyed by neighbor key, a string of neighbor features' IDs
	 * 		joined together with a '+'
	 */
	private static Map<String, Set<Neighbor>> buildNeighborMap(Coord[][] allCoords)
	{
		// find all the neighboring pairs and note by neighbor pair key
		Map<String, Set<Neighbor>> allNeighbors = new HashMap<String, Set<Neighbor>>();
		for (int slot = 0; slot < allCoords.length; slot += 1) {
			Coord[] list = allCoords[slot];
			for (int ind = 0; ind < list.length; ind += 1) {
				Coord curPt = list[ind];
				List<Neighbor> neighbors = curPt.getNeighbors();
				for (Neighbor neighbor : neighbors) {
					String key = neighbor.getKey();
					Set<Neighbor> neighborsAtSpot = allNeighbors.get(key); 
					if (neighborsAtSpot == null) {
						neighborsAtSpot = new HashSet<Neighbor>();
						allNeighbors.put(key, neighborsAtSpot);
					}
					neighborsAtSpot.add(neighbor);
				}
			}
		}
		return allNeighbors;
	}



	/** 
	 * Convert the endpoints collected into polygons, adding islands 
	 * @param allFeatureEndpts feature runs
	 * @return the aggregated boundaries as 2-axis coordinate arrays
	 */
	private static float[][][] buildPolygons(List<FeatureRuns> allFeatureEndpts,
			 	 HashMap<Integer, List<List<Neighbor>>> commonSideSpanByFeature)
	{
		List<float[][]> all = new ArrayList<float[][]>();
		
		// copy any islands over unchanged
		addIslandsToFeaturesAndRemoveFromFeatureRuns(allFeatureEndpts, all);
		
		// build the rest
		List<FeatureRuns> leftOvers = new ArrayList<FeatureRuns>();
		for (FeatureRuns frs : allFeatureEndpts) if (!frs.isEmpty()) leftOvers.add(frs);
		// Each pass builds one closed boundary from the runs still left; the features it used are
		// dropped from both lists. The loop ends only when each pass removes at least one feature.
		while (! leftOvers.isEmpty()) {
			// The linker is given allFeatureEndpts, not leftOvers, so it can still start from a
			// feature that is empty only when none is non-empty; features with no runs stay in
			// that list.
			SegmentLinker linker = new SegmentLinker(allFeatureEndpts);
			
			Coord[] perimeterPoints = linker.getBoundary();
			if (perimeterPoints != null) addBoundary(all, perimeterPoints);
			
			List<FeatureRuns> fs = linker.getUsedFeatures();
			for (FeatureRuns frs2 : fs) {
				allFeatureEndpts.remove(frs2);
				leftOvers.remove(frs2);
			}

		}
		return all.toArray(new float[all.size()][][]);
	}



	private static void addIslandsToFeaturesAndRemoveFromFeatureRuns(
		    List<FeatureRuns> allFeatureEndpts, List<float[][]> all)
	{
		List<FeatureRuns> doneFRs = new ArrayList<FeatureRuns>();
		for (FeatureRuns frs : allFeatureEndpts) {
			if (frs.isIsland()) {
				addBoundary(all, frs.getPolygon());
				doneFRs.add(frs);
			}
		}
		allFeatureEndpts.removeAll(doneFRs);
	}



	private static void addBoundary(List<float[][]> boundaries, Coord[] coordList)
	{
		float[][] coordArray = new float[2][];
		coordArray[0] = new float[coordList.length];
		coordArray[1] = new float[coordList.length];
		for (int ind2 = 0; ind2 < coordArray[0].length; ind2 += 1) {
			Coord p = coordList[ind2];
			coordArray[0][ind2] = p.getLocation().x;
			coordArray[1][ind2] = p.getLocation().y;
		}
		boundaries.add(coordArray);
	}
	
	

	private static void addSegment(Set<Coord> commonPoints, List<Neighbor> segment)
	{
		for  (Neighbor neighbor : segment) {
			Coord owner = neighbor.getOwner();
			commonPoints.add(owner);
		}
	}



	/**
	 * Find the continuous runs of operative points
	 * @param points run of points to analyze
	 * @return a list of corresponding points on each neighbor that can be used to divide the 
	 * 		outline
	 */
	private static List<List<Neighbor>> findRuns(Set<Neighbor> points)
	{
		List<Neighbor> pointsOrderedByFeatureAndIndex = new ArrayList<Neighbor>(points);

		Collections.sort(pointsOrderedByFeatureAndIndex, new NeighborComparator());
		List<List<Neighbor>> continuousRuns = new ArrayList<List<Neighbor>>();
		int lastFeature = -1;
		int lastIndex = -1;
		
		// note all continuous runs
		List<Neighbor> curRun = null;
		for (Neighbor p: pointsOrderedByFeatureAndIndex) {
			int f = p.getOwner().featureIndex;
			int curIndex = p.getOwner().getIndex();
			
			// A new feature always starts a new run holding its first point.
			if (f != lastFeature) {
				if (curRun != null && ! curRun.isEmpty()) continuousRuns.add(curRun);
				curRun = new ArrayList<Neighbor>();
				curRun.add(p);
				lastFeature = f;
			}
			else if (curIndex == lastIndex  || curIndex == lastIndex + 1) {
				curRun.add(p);
			}
			else {
				if (curRun != null && ! curRun.isEmpty()) continuousRuns.add(curRun);
				curRun = new ArrayList<Neighbor>();
				curRun.add(p);
			}
			lastIndex = p.getOwner().getIndex();
		}
		
		// Catch the last one too
		if (curRun != null && ! curRun.isEmpty()) continuousRuns.add(curRun);
		
		return continuousRuns;
	}


	
	/** 
	 * Note points on one feature that are in the same location as points on the other.
	 */
	private static void findNearestNeighbors(Coord[] list1, Coord[] list2)
	{
		for (int p1 = 0; p1 < list1.length; p1++) {
			Coord coord1 = list1[p1];
			for (int p2 = 0; p2 < list2.length; p2++) {
				Coord coord2 = list2[p2];
				coord1.tryAsNeighbor(coord2);
				coord2.tryAsNeighbor(coord1);				
			}
		}
	}

	
	
	/**
	 * Convert a set of polygon points to a Coord[]
	 * @param floats a 2-axis array of x coordinates and y coordinates
	 * @param ind used as a field in the Coord constructor
	 * @return a Coord[] containing all the points as Coord objects
	 */
	private static Coord[] buildCoordArray(float[][] floats, int ind)
	{
		Coord[] coords = new Coord[floats[0].length];
		for (int ind2 = 0; ind2 < coords.length; ind2 += 1) {
			coords[ind2] = new Coord(floats[0][ind2], floats[1][ind2], ind, ind2);
		}
		
		return coords;
	}



	/**
	 * Class representing a pair of polygon coordinates on different features that
	 * share the same location
	 */
	private static class Neighbor
	{
		/** this neighboring Coord object - equivalent to the location of the other Coord */
		private Coord owner;
		
		/** the other Coord object in this neighboring pair - equivalent to the location
		 * 		of the owner */
		private Coord neighbor;
		
		/**
		 * Create a Neighbor from a pair of polygon locations.
		 * @param first the polygon location that references this one in a neighbor list
		 * @param other the polygon location equivalent to the owner
		 */
		Neighbor(Coord first, Coord other)
		{
			owner = first;
			neighbor = other;
		}
		
		
		
		/** 
		 * @return polygon location that referenced this one as a neighbor
		 */
		Coord getOwner()
		{
			return owner;
		}

		
		
		/**
		 * @return other location, which exists at the same place as the owner
		 */
		Coord getNeighbor()
		{
			return neighbor;
		}
		
		
		
 		/**
		 * Used to find both sides of the segment that connects two connected polygons.
		 * @return the feature indices of both polygons, lower first, joined with a '+'
		 */
		String getKey()
		{
			int estIndex = this.owner.getFeatureIndex();
			int neighborIndex = this.neighbor.getFeatureIndex();
			// The lower feature index comes first, so both Neighbor objects of a matching pair
			// give the same key, for example "2+5".
			return (neighborIndex < estIndex) ? neighborIndex+"+"+estIndex :
						estIndex+"+"+neighborIndex;
		}
		
		
		
		/** 
		 * @return a useful String when printing out results
		 */
		public String toString()
		{
			return "< " + this.owner.getIndices() + "|"
						+ this.neighbor.getIndices() + " >";
		}

	}
	

	
	/**
	 * Class to represent a single coordinate on a polygon
	 */
	private static  class Coord implements Comparable
	{
		/** x value of the polygon coordinate */
		private double x;
		
		/** y value of the polygon coordinate */
		private double y;
		
		private int featureIndex;
		
		/** the index number of this polygon coordinate in the source polygon point array */
		private int index;
		
		/** initial capacity of the neighbor list */
		private static int LIST_SIZE = 3;
		
		/** all of the polygon coordinates in other places that overlap this one */
		List<Neighbor> neighbors;
		
		
		
		/**
		 * Constructor with polygon point x and y and an index to identify 
		 * which row and column of the Coord structure this point came from.
		 * @param newX x value of the polygon point
		 * @param newY y value of the polygon point
		 * @param estIndex index number of the polygon in the feature array
		 * @param pointIndex index number of this point on the polygon
		 */
		Coord(double newX, double newY, int estIndex, int pointIndex)
		{
			this.x = newX;
			this.y = newY;
			this.featureIndex = estIndex;
			this.index = pointIndex;			
			neighbors = new ArrayList<Neighbor>(LIST_SIZE);
		}
		
		
		
		/** 
		 * @see java.lang.Comparable#compareTo(java.lang.Object)
		 */
		public int compareTo(Object object)
		{
			int comp = -1;
			
			if (object instanceof Coord) {
				Coord other = (Coord)object;
				if (featureIndex == other.featureIndex) {
					comp = index - other.index;
				}
				else {
					int offset = featureIndex - other.featureIndex;
					// The feature difference is scaled by 1000 so that it outweighs any index
					// difference. This holds only while indices differ by less than 1000 and the
					// product does not overflow.
					comp = offset * 1000;
				}
			}
			
			return comp;
		}
		
		
		
		/**
		 * Get the location of the Coord
		 * @return coordinate location as a Point2D.Float
		 */
		public Point2D.Float getLocation()
		{
			return new Point2D.Float((float)x, (float)y);
		}
		
		
		
		/**
		 * Return all known neighbors
		 * @return list of all polygon coordinates that have the same location as this one
		 */
		public List<Neighbor> getNeighbors()
		{
			return neighbors;
		}
		
		
		
		/**
		 * When passed a polygon coordinate with the same location as this 
		 * Coord, add it to this Coord's neighbor list.
		 * @param possibleNeighbor other polygon coordinate to add if same location as this one
		 */
		public void tryAsNeighbor(Coord possibleNeighbor)
		{
			// Positions must be exactly equal; shared edges match only when both features hold
			// identical vertex values.
			if (possibleNeighbor.x == x && possibleNeighbor.y == y) {
				Neighbor neighbor = new Neighbor(this, possibleNeighbor);
				neighbors.add(neighbor);
			}
		}
		
		

		/** 
		 * @return the featureIndex
		 */
		int getFeatureIndex()
		{
			return featureIndex;
		}



		/** 
		 * @return the index
		 */
		int getIndex()
		{
			return index;
		}



		/**
		 * @return the space separated values of the feature and index of this coord
		 */
		String getIndices()
		{
			return this.featureIndex + " " + this.index;
		}

		
		
		/**
		 * @see java.lang.Object#toString()
		 */
		public String toString()
		{
			StringBuilder sb = new StringBuilder("(");
			sb.append(this.getIndices()).append( " | n ");
			sb.append(neighbors.size());
			if (neighbors.isEmpty()) {
				sb.append(" - )");
			}
			else {
				sb.append(")");
			}
			return sb.toString();
		}
		
		
		
		void printXy()
		{
			System.out.println(x + ", " + y);
		}	
	}
	
	
	
	/**
	 * Private class representing a set of ordered points that have common neighbors 
	 * alternating with non-neighbors.
	 */
	private static class FeatureRuns 
	{
		private List<List<Coord>> runs = new ArrayList<List<Coord>>();
		private List<List<Coord>> used;
		private Coord[] polygon;
		
		
		FeatureRuns(Coord[] polygon)
		{
			this.polygon = polygon;
			this.used = new  ArrayList<List<Coord>>();
		}
		
		
		public void wrapSegmentsBrokenAtZero()
		{
			// a sign that polygon column 0 is part of the run at the end
			if (runs.size() < 2) return;
			
			List<Coord> lastRun = runs.get(runs.size() - 1);
			List<Coord> firstRun = runs.get(0);
			// If the first run starts at vertex 0 and the last ends at the final vertex, the two
			// are one run split by the array start. For a 10-point polygon with runs 0..2 and
			// 7..9, the result is one run 7..9,0..2.
			if (firstRun.get(0).getIndex() == 0 && 
					lastRun.get(lastRun.size() - 1).getIndex() == polygon.length - 1) {
				List<Coord> run0 = runs.remove(0);
				lastRun.addAll(run0);
			}
		}



		public int getFeatureIndex()
		{
			return this.polygon[0].getFeatureIndex();
		}
		
		
		
		public void add(List<Coord> runList)
		{
			runs.add(runList);
		}

			

		public List<Coord> getUnusedRun()
		{
			for (List<Coord> run : runs) {
				if (used.contains(run)) continue;
				used.add(run);
				return run;
			}

			return null;
		}

		
		
		/** @see java.lang.Object#toString() */
		public String toString()
		{
			StringBuilder sb = new StringBuilder();
			sb.append("FR ").append(getFeatureIndex()).append(" length ")
					.append(this.polygon.length).append(" runs ");
			for (List<Coord> run : runs) {
				int id1 = run.get(0).getIndex();
				int id2 = run.get(run.size() - 1).getIndex();
				
				sb.append("< ").append(id1).append(", ").append(id2);
				sb.append("  numPoints ").append(run.size()).append("> ");
			}
			
			return sb.toString();
		}


		
		Coord getHingeAfter(Coord hinge)
		{
			if (hinge == null || hinge.getFeatureIndex() != this.getFeatureIndex()) {
				return null;
			}
			
			int index = hinge.getIndex() + 1;
			index = (index == polygon.length) ? 0 : index;
			Coord possibleHinge = polygon[index];
			// A vertex with no neighbors cannot be a hinge, and a vertex that lies inside a run is
			// not a hinge either.
			if (possibleHinge.neighbors.isEmpty()) return null;
			
			// a point inside a run is not a hinge
			for (List<Coord> runs : this.runs) {
				if (runs.contains(possibleHinge)) return null;
			}
					
			return possibleHinge;
		}


		
		List<Coord> getUnusedRunStartingAfter(Coord hinge)
		{
			if (hinge == null || runs.isEmpty() || hinge.getFeatureIndex() != this.getFeatureIndex()) {
				return null;
			}
			
			int index = hinge.getIndex() + 1;
			index = (index == polygon.length) ? 0 : index;
			
			for (List<Coord> run : runs) {
				// Only a run that begins exactly one vertex after the hinge, wrapping to 0,
				// continues the path; a run already used stops the search here.
				if (run.get(0).getIndex() == index) {
					if (used.contains(run)) return null;
					used.add(run);
					return run;
				}
			}

			return null;
		}



		public Coord getHinge(List<Coord> previousRun)
		{
			if (previousRun == null || previousRun.isEmpty() || 
					previousRun.get(0).getFeatureIndex() != this.getFeatureIndex()) return null;
			// all done here
			if (previousRun.size() == polygon.length) return null;
			
			Coord potentialHinge = previousRun.get(previousRun.size() - 1);
			if (! potentialHinge.getNeighbors().isEmpty()) {
				return potentialHinge;
			}
			else {
				int index = potentialHinge.getIndex();
				if (index + 1 < polygon.length) {
					return polygon[index + 1];
				}
				else {
					return polygon[0];
				}
			}
		}


		
		public boolean isAllUsed()
		{
			return (runs.size() == used.size());
		}



		public void replaceRun(List<Coord> run)
		{
			used.remove(run);
		}



		public boolean isIsland()
		{
			// An island has no vertex shared with another feature, so its single run holds every
			// vertex and it is copied out unchanged.
			return (runs.size() == 1 && runs.get(0).size() == polygon.length);
		}



		public boolean isEmpty()
		{
			return runs.isEmpty();
		}



		public Coord[] getPolygon()
		{
			// Marking every run used lets isAllUsed report this feature as finished.
			used.addAll(runs);
			return polygon;
		}
	}	



	private static class SegmentLinker {		
		private Map<Integer, FeatureRuns> featureMap;
		private Coord[] boundaryCoords;
		private Set<Integer> usedFeatures;
		private Boundary boundary;
		
		
		SegmentLinker(List<FeatureRuns> runList)
		{
			featureMap = new HashMap<Integer, FeatureRuns>();
			for (FeatureRuns frs : runList) {
				int feature = frs.getFeatureIndex();
				featureMap.put(feature, frs);
			}
			usedFeatures = new HashSet<Integer>();
			boundary = new Boundary(featureMap);
		}

		
		
		public Coord[] getBoundary()
		{
			if (boundaryCoords == null) boundaryCoords = buildBoundary();
			
			return boundaryCoords;
		}
		
		
		
		public List<FeatureRuns> getUsedFeatures()
		{
			if (boundaryCoords == null) boundaryCoords = buildBoundary();
			
			List<FeatureRuns> used = new ArrayList<FeatureRuns>();
			for (Integer featureIndex : usedFeatures) {
				used.add(featureMap.get(featureIndex));
			}
			return used;
		}
		


		private Coord[] buildBoundary() {
			Integer key = getKeyForNonEmptyFeature();
			usedFeatures.add(key);
			FeatureRuns frs = featureMap.get(key);
			
			// starting segment
			List<Coord> previousRun = frs.getUnusedRun();
			boundary.add(previousRun);
			
			// stringing together the segments into a path around the boundary
			while (previousRun != null) {
				// The run's own feature supplies the next hinge: either the run's last point, when
				// it is shared with another feature, or the vertex just after it, wrapping to
				// index 0.
				Coord hinge = featureMap.get(previousRun.get(0).getFeatureIndex()).getHinge(previousRun);
				// A null hinge ends the path only when every feature touched has used all its
				// runs; otherwise the serialized path is recorded in badAttempts so later add
				// calls refuse to repeat it, and the loop carries on.
				if (hinge == null) {
					// no immediate path forward:
					if (boundary.verifyDone()) {
						// It's done! 
						break;
					}
					
					// got a bad path here
					System.out.println("NH bad path " + boundary.toString());
				}
								
				// add the hinge to avoid continuing past it
				if (!boundary.add(hinge)) {
					// no good, but keep going
					System.out.println("NH bad path " + boundary.toString());
				}
				
				// Try to add a new run by neighboring to the hinge
				previousRun = addRunForHinge(hinge, boundary);
			}
			
			return boundary.toCoords();
		}



		private Integer getKeyForNonEmptyFeature()
		{
			Set<Integer> keys = featureMap.keySet();
			for (Integer key : keys) {
				FeatureRuns frs = featureMap.get(key);
				if (! frs.isEmpty()) return key;
			}
			
			return null;
		}



		private List<Coord> addRunForHinge(Coord hinge, Boundary boundary) {
			List<Neighbor>neighbors = hinge.getNeighbors();			
			List<Coord> run = addRun(boundary, neighbors);
			if (run != null) return run;
			
			// try the hinge that follows each neighbor and a run starting after it
			for (Neighbor neighbor : neighbors) {
				Coord nPoint = neighbor.getNeighbor();
				FeatureRuns nfrs = featureMap.get(nPoint.getFeatureIndex());
				if (nfrs == null) continue;
				Coord newHinge = nfrs.getHingeAfter(nPoint);
				// The next hinge on the neighbor's feature is tried only if the boundary accepts
				// it. A refused hinge skips this neighbor, while an accepted one stays on the
				// boundary even if no run follows.
				if (newHinge != null && boundary.add(newHinge)) {
					run = addRun(boundary, newHinge.getNeighbors());
					if (run != null) return run;
				}
			}
			
			// A hinge at index 0 sits where a run may have been split at the polygon's start, so
			// the hinge's own feature is tried for a run containing it; if that run cannot be used
			// it is put back as unused.
			if (hinge.getIndex() == 0) {
				FeatureRuns frs = featureMap.get(hinge.getFeatureIndex());
				run = frs.getUnusedRun();
				if (run != null && run.contains(hinge) && boundary.add(run)) {
					// an unused run on the hinge's own feature continues the path
					return run;
				}
				else if (run != null) {
					frs.replaceRun(run);
				}
			}
			
			return null;
		}


		
		private List<Coord> addRun(Boundary boundary, List<Neighbor>neighbors) {
			// try all the neighbors and see if any of them can provide
			// a run
			for (Neighbor neighbor : neighbors) {
				Coord nPoint = neighbor.getNeighbor();
				FeatureRuns nfrs = featureMap.get(nPoint.getFeatureIndex());
				if (nfrs == null) continue; // already done
				List<Coord> unusedRun = nfrs.getUnusedRunStartingAfter(nPoint);
				if (unusedRun == null) {
					// records the path as a bad attempt if it is not finished
					if (! boundary.verifyDone()) {
					}
					continue;
				}
				
				// avoid going down a path we've ruled out 
				if (! boundary.add(unusedRun)) continue;

				// The run's feature is recorded so that buildPolygons can remove it from later
				// passes once this boundary is built.
				usedFeatures.add(unusedRun.get(0).getFeatureIndex());
				
				return unusedRun;
			}
			
			return null;
		}
	}	
	
	
	/**
	 * Class representing a linked set of hinge points and runs.
	 */
	private static class Boundary
	{
		LinkedList<Segment> segments;
		Map<Integer, FeatureRuns> featureRunMap;
		Set<String> badAttempts;
		
		
				
		Boundary(Map<Integer, FeatureRuns> featureMap)
		{
			featureRunMap = featureMap;
			segments = new LinkedList<Segment>();
			badAttempts = new HashSet<String>();
		}
		
		
		
		public Coord[] toCoords() {
			List<Coord> coords = new ArrayList<Coord>();
			for (Segment segment : segments) {
				segment.addToBoundary(coords);
			}
			
			return coords.toArray(new Coord[coords.size()]);
		}

		

		boolean add(List<Coord> run)
		{
			return add(new SideSegment(run));
		}
		
				
		
		boolean add(Coord hinge)
		{
			return add(new HingeSegment(hinge));
		}
		

		
		boolean add(Segment segment)
		{
			// For SideSegment this is identity comparison, since it does not override equals;
			// HingeSegment compares by the wrapped Coord, which also has no equals, so a hinge
			// point is refused only when the same Coord object is already on the boundary.
			if (segments.contains(segment)) return false;
			
			segments.add(segment);
			
			// The whole path so far is serialized after the segment is added, so a bad attempt
			// matches only the exact sequence of segments, not any path ending in this segment.
			String str = serialize();
			if (badAttempts.contains(str)) {
				segments.removeLast();				
				return false;
			}

			return true;
		}

		
		
		/**
		 * Every feature touched by the path must have all of its runs marked used; a missing or
		 * unfinished feature records the current path as a bad attempt as a side effect.
		 */
		boolean verifyDone()
		{
			for (Segment segment : segments) {
				FeatureRuns frs = featureRunMap.get(segment.getFeatureIndex());
				if (frs == null) {
					badAttempts.add(serialize());
					return false;
				}
				
				if (!frs.isAllUsed()) {
					badAttempts.add(serialize());
					return false;
				}
			}
			return true;
		}
		
		
		
		private String serialize() {
			
			StringBuilder sb = new StringBuilder();
			for (Segment seg : this.segments) {
				sb.append(seg.toString());
			}
			return sb.toString();
		}
		
		
		
		public String toString()
		{
			return this.serialize();
		}
	}
	
	
	
	/**
	 * Class representing a list of vertexes that form a segment on a polygon. 
	 * The segment border is formed from the interior vertices of the polygon
	 */
	private static abstract class Segment
	{
		abstract boolean isHinge();

		
		
		abstract void addToBoundary(List<Coord> coords);
		
		
		
		abstract int getFeatureIndex();

	}



	/**
	 * Class representing a list of vertexes that form a segment on a polygon. 
	 * The segment border is formed from the interior vertices of the polygon
	 */
	private static class SideSegment extends Segment
	{
		private List<Coord> segment;
		
		
		
		SideSegment(List<Coord> segment)
		{
			this.segment = segment;
		}
		
		

		/** 
		 * @return whether or not this is only a single point
		 */
		boolean isHinge()
		{
			return false;
		}
		
		
		
		void addToBoundary(List<Coord> coords)
		{
			coords.addAll(segment);
		}
		
		
		
		/**
		 * @return the index of the feature the segment lies on
		 */
		int getFeatureIndex() {
			return segment.get(0).getFeatureIndex();
		}

		
		
		/** 
		 * @return a relevant string of the object's contents
		 */
		public String toString()
		{
			StringBuilder sb = new StringBuilder();
			sb.append("<").append(getFeatureIndex()).append("|");
			sb.append(segment.get(0).getIndex()).append(",")
					.append(segment.get(segment.size() - 1).getIndex()).append(">");
			return sb.toString();
		}
		
		
	}
	
	
	
	/**
	 * Class for use as a single point on a polygon 
	 */
	
	private static class HingeSegment extends Segment
	{
		private Coord hinge;
		
		/**
		 * Create a new hinge from the provided point
		 * @param hinge
		 */
		HingeSegment(Coord hinge)
		{
			this.hinge = hinge;
		}
		
		
		/** 
		 * @return whether or not this is only a single point
		 */
		boolean isHinge()
		{
			return true;
		}
		
		
		/**
		 * @return the index of the feature the hinge lies on
		 */
		int getFeatureIndex() {
			return hinge.getFeatureIndex();
		}


		/**
		 * Helper method to add the contents of this object to a coordinate listing
		 * @param coords coordinate listing to add one point to
		 */
		void addToBoundary(List<Coord> coords)
		{
			coords.add(hinge);
		}



		/** 
		 * @return a relevant string of the object's contents
		 */
		public String toString()
		{
			StringBuilder sb = new StringBuilder();
			sb.append("(").append(getFeatureIndex()).append("|");
			sb.append(hinge.getIndex()).append(")");
			return sb.toString();
		}



		@Override
		public boolean equals(Object other)
		{
			boolean equals = false;
			if (other instanceof HingeSegment) {
				HingeSegment hingeObj = (HingeSegment)other;
				equals = hingeObj.hinge.equals(this.hinge);
			}
			return equals;
		}
	}

	
	private static class NeighborComparator implements Comparator<Neighbor>
	{
		/**
		 * Order points only by feature and then by index, this way, runs of 
		 * differentiating points can be identified through collating them
		 * @see java.util.Comparator#compare(java.lang.Object, java.lang.Object)
		 */
		public int compare(Neighbor arg0, Neighbor arg1)
		{
			Neighbor neighbor1 = arg0;
			Neighbor neighbor2 = arg1;
			Coord owner1 = neighbor1.getOwner();
			Coord owner2 = neighbor2.getOwner();
			int offset = owner1.getFeatureIndex() - owner2.getFeatureIndex();
			if (offset != 0) {
				// The same scaling by 1000 as in Coord.compareTo orders by feature first, then by
				// vertex index.
				return offset * 1000;
			}
			else {
				return owner1.getIndex() - owner2.getIndex();
			}
		}
	}
}
