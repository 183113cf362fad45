/*
 * Holds a line orientation as a DimensionType and a snap-to-integer flag as a Boolean, both as
 * plain attributes. No reference attribute names are passed, because the implicit no-argument base
 * constructor is used.
 */
package com.qualara.vis.specification.interaction;

import com.qualara.vis.specification.dimension.DimensionType;

public class LineGuideControllerSpecification extends InteractionSpecification {
	private static final String NEW_LINE_ORIENTATION = "newLineOrientation";
	private static final String SNAP_TO_INTEGER = "snapToInteger";

	public DimensionType getNewLineOrientation() {
    	// The class argument lets the base class turn the stored value back into one of the
    	// DimensionType instances.
    	return getAttributeAsEnumerated(NEW_LINE_ORIENTATION, DimensionType.class);
    }
    
    public void setNewLineOrientation(DimensionType dimension) {
        setAttribute(NEW_LINE_ORIENTATION, dimension);    	
    }

    public void setSnapToInteger(Boolean snapToInteger) {
        setAttribute(SNAP_TO_INTEGER, snapToInteger);    	
    }

    public Boolean getSnapToInteger() {
    	return getAttributeAsBoolean(SNAP_TO_INTEGER);
    }
}
