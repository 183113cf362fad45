/*
 * Holds the bounds of an inset as six optional Double attributes, a minimum and a maximum for each
 * of x, y and z, under hyphenated names such as "x-min". Getters return null for bounds never set.
 * The setters make no range check, so a minimum above its maximum is stored as given.
 */
package com.qualara.vis.specification.coordinate;

/** Specification to subselect from a graph between boundaries given by
 * x/y/z max and min limits
 *
 */
public class InsetTransformSpecification extends
	CoordinateTransformSpecification {

	/**
	 * Each key is shared by one getter and its setter, so both sides always address the same
	 * attribute.
	 */
	private static final String MINX = "x-min";
	private static final String MINY = "y-min";
	private static final String MINZ = "z-min";
	private static final String MAXX = "x-max";
	private static final String MAXY = "y-max";
	private static final String MAXZ = "z-max";
	
    public Double getMaxX() {
    	return getAttributeAsDouble(MAXX);
    }
    
    public Double getMaxY() {
    	return getAttributeAsDouble(MAXY);
    }

    public Double getMaxZ() {
    	return getAttributeAsDouble(MAXZ);
    }
    
    public Double getMinX() {
    	return getAttributeAsDouble(MINX);
    }
    
    public Double getMinY() {
    	return getAttributeAsDouble(MINY);
    }
    
    public Double getMinZ() {
    	return getAttributeAsDouble(MINZ);
    }
    
    public void setMaxX(Double maxX) {
    	setAttribute(MAXX, maxX);
    }
    
    public void setMaxY(Double maxY) {
    	setAttribute(MAXY, maxY);
    }
    
    public void setMaxZ(Double maxZ) {
    	setAttribute(MAXZ, maxZ);
    }
    
    public void setMinX(Double minX) {
    	setAttribute(MINX, minX);
    }
    
    public void setMinY(Double minY) {
    	setAttribute(MINY, minY);
    }
    
    public void setMinZ(Double minZ) {
    	setAttribute(MINZ, minZ);
    }
}
