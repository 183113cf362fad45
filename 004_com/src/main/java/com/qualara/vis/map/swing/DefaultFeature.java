/*
 * Holds one map feature: string attributes in a hash map, shapes in a list, label points, and a
 * running union of the shapes' bounds. addShape copies the first shape's bounds and grows them
 * with each later shape. removeShape does not shrink those bounds, and getPosition reads the first
 * shape, so it requires at least one shape.
 */
package com.qualara.vis.map.swing;

import com.qualara.vis.util.Copyright;

import java.awt.geom.Rectangle2D;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A basic implementation of <code>MapFeature</code>. It uses a <code>Map</code>
 * for storing attributes and it maintains a simple list of shapes.
 * It assumes that the shape at index 0 is always the overall feature position.
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Examplesoft\r\n\r\nExamplesoft Products: Visualization Designer\r\n\r\n\u00a9 Copyright Examplesoft 2011\r\n\r\nUS Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP\r\nSchedule Contract with Examplesoft.\r\n\r\n")
public class DefaultFeature implements MapFeature {
    private Point labelLocation=null;
    private Point labelAnchor = null;
    /**
     * setAttributes replaces this map with the caller's own, and getAttributes returns it
     * directly, so changes through either side are shared.
     */
    private Map<String, String> attributes=new HashMap<String,String>();
    private List<MapShape> polygons = new LinkedList<MapShape>();
    private Rectangle2D bounds;

    public Point getLabelLocation() {
        return labelLocation;
    }

    public void setLabelLocation(Point labelLocation) {
        this.labelLocation = labelLocation;
    }

    public Point getLabelAnchor() {
        return labelAnchor;
    }

	/**
	 * Always false in this implementation.
	 */
	public boolean getHasPreferredLabel() {
		return false;
	}
    
	public void setLabelAnchor(Point labelAnchor) {
        this.labelAnchor = labelAnchor;
    }

    public void setAttribute(String key, String value) {
        attributes.put(key,value);
    }

    public Object getAttribute(String key) {
        return attributes.get(key);
    }

    public Set<String> getAttributeKeys() {
        // Read-only view that still reflects later attribute changes.
        return Collections.unmodifiableSet(attributes.keySet());
    }

    public void removeAttribute(String key) {
        attributes.remove(key);
    }

    public void addShape(MapShape polygon) {
        // update bounds
        if (polygons.size()==0) {
            // Copied so that growing the union later does not alter the first shape's own bounds
            // rectangle.
            bounds = (Rectangle2D) polygon.getBounds().clone();
        } else {
            bounds.add(polygon.getBounds());
        }
        polygons.add(polygon);
    }

    public void removeShape(MapShape polygon) {
        // Bounds are left unchanged and keep covering the removed shape.
        polygons.remove(polygon);
    }

    public List<MapShape> getShapes() {
        return Collections.unmodifiableList(polygons);
    }

    public Point getPosition() {
        // return position of 1st polygon
        return polygons.get(0).getPosition();
    }

    @Override
    public String toString() {
        return "Feature{" +
                "labelLocation=" + labelLocation +
                ", labelAnchor=" + labelAnchor +
                ", attributes=" + attributes +
                ", polygons=" + polygons +
                '}';
    }

    public void setAttributes(Map<String, String> attributes) {
        this.attributes = attributes;
    }

    public Map<String, String> getAttributes() {
        return attributes;
    }

    public Rectangle2D getBounds() {
        return bounds;
    }
}
