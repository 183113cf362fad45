package com.qualara.vis.mapio;

import java.awt.geom.Point2D;
import java.util.Comparator;

/**
 * Wraps a feature's MapData with label placement details read from the stream.
 */
public class MapFeature {
	private MapData data;
	private boolean isPreferredLabel;
	private Point2D.Float labelLocation;
	
	/**
	 * Class constructor.
	 * @param data
	 */
	public MapFeature (MapData data) {
		this.data = data;
	}
	
	/**
	 * Class constructor.
	 */
	public MapFeature () {
		data = new MapData();
	}
	
	/**
	 * Returns true if this is the preferred label for this map feature.
	 * @return true if this is the preferred label
	 */
	public boolean isPreferredLabel() {
		return isPreferredLabel;
	}
	
	/**
	 * Designate this as the preferred label for this feature.
	 * @param l set true if this is the preferred label
	 */
	public void setPreferredLabel(boolean l) {
		isPreferredLabel = l;
	}
	
	public void setMapData(MapData data) {
		this.data = data;
	}
	public MapData getMapData() {
		return data;
	}

	public Point2D.Float getLabelLocation() {
		return labelLocation;
	}

	public void setLabelLocation(Point2D.Float labelLocation) {
		this.labelLocation = labelLocation;
	}

	
	/**
	 * Compares features by the string attribute at one index; a null value in the first feature
	 * throws NullPointerException.
	 */
	private static class AlphabeticSorter implements Comparator<MapFeature> {
		private int index;
		
		public AlphabeticSorter (int attributeIndexForSorting) {
			this.index = attributeIndexForSorting;
		}
		
		public int compare(MapFeature o1, MapFeature o2) {
			String attribute1 = o1.getMapData().getAttributes()[index];
			return attribute1.compareTo(o2.getMapData().getAttributes()[index]);
		}
	}
	
	/**
	 * Compares attribute values as numbers, so "9" sorts before "10"; a value that does not parse
	 * throws NumberFormatException.
	 */
	private static class NumericSorter implements Comparator<MapFeature> {
		private int index;
		
		public NumericSorter (int attributeIndexForSorting) {
			this.index = attributeIndexForSorting;
		}
		
		public int compare(MapFeature o1, MapFeature o2) {
			String attribute1 = o1.getMapData().getAttributes()[index];
			String attribute2 = o2.getMapData().getAttributes()[index];
			return Double.compare(Double.parseDouble(attribute1),Double.parseDouble(attribute2));
		}
	}
	
	/**
	 * The index selects a position in each feature's attributes array and must be in range for
	 * every feature compared.
	 */
	public static Comparator<MapFeature> getAlphabeticSorter (int attributeIndexForSorting) {
		return new MapFeature.AlphabeticSorter(attributeIndexForSorting);
	}
	
	public static Comparator<MapFeature> getNumericSorter (int attributeIndexForSorting) {
		return new MapFeature.NumericSorter(attributeIndexForSorting);
	}
}
