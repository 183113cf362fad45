package com.qualara.vis.specification.coordinate;

/**
 * Specification for various cartographic projections. The 'type' defines the projection type.
 *
 */
public class MapProjectionSpecification extends
	CoordinateTransformSpecification {
	
	/* Default constructor. */
	public MapProjectionSpecification() {
		
	}
	
	/* Convenience constructor. */
	public MapProjectionSpecification(MapProjectionType type) {
		// Delegates to setType, so null is stored just as the setter would store it.
		setType(type);
	}

	/**
	 * Returns the projection type
	 * @return the projection type
	 */
    public MapProjectionType getType() {
    	// Read back as a MapProjectionType enumerated value; null means no type is set.
    	return getAttributeAsEnumerated("type", MapProjectionType.class);
    }

    /**
     * Sets the projection type.
     */
    public void setType(MapProjectionType type) {    	
    	setAttribute("type", type);    	
    }
}
