/*
 * Holds one map feature: its bounds, its coordinates indexed as [feature][0 for x, 1 for
 * y][point], and parallel arrays of attribute names and values that getAttributesAsMap pairs by
 * index. Setters and getters hand over the arrays themselves, not copies.
 */
package com.qualara.vis.mapio;

import java.awt.geom.Rectangle2D;
import java.util.HashMap;
import java.util.Map;

public class MapData  {
	
	//min and max values of coordinates
	private Rectangle2D.Float bounds;
	
	//[graphical_feature_ID: either polygon or polyline][0=x - 1=y][coordinates]
	private float[][][] featureCoordinates;
	
	//attribute values, e.g. "China"
	private String[] attributes;
	
	//attribute names, e.g. "Country"
	private String[] attributeNames;
	
	public String[] getAttributes() {
		return attributes;
	}

	public void setAttributes(String[] attributes) {
		this.attributes = attributes;
	}

	public Rectangle2D.Float getBounds() {
		return bounds;
	}

	public void setBounds(Rectangle2D.Float bounds) {
		this.bounds = bounds;
	}

	public float[][][] getFeatureCoordinates() {
		return featureCoordinates;
	}

	public void setFeatureCoordinates(float[][][] featureCoordinates) {
		this.featureCoordinates = featureCoordinates;
	}

	public String[] getAttributeNames() {
		return attributeNames;
	}

	public void setAttributeNames(String[] attributeNames) {
		this.attributeNames = attributeNames;
	}
	
	public Map getAttributesAsMap() {
		if (attributeNames == null || attributes == null) {
			return null;
		}
		HashMap retval = new HashMap();
		// Relies on attributes being at least as long as attributeNames; a name that appears twice
		// keeps the value of its last position.
		for (int i=0; i<attributeNames.length; i++) {
			retval.put(attributeNames[i],attributes[i]);
		}
		return retval;
	}
	
	
}
