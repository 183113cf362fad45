/*
 * Stores fisheye settings as named attributes: the focus x and y, the radius and the
 * magnification. Each is read back as a Double, null when unset. Each focus has two setters
 * writing the same attribute, one taking a Double that may be null and one taking a primitive
 * double.
 */
package com.qualara.vis.specification.coordinate;

/**
 * The FishEyeTransformSpecification represents a fisheye transformation that is
 * applied to coordinates.
 */
public class FishEyeTransformSpecification extends
	CoordinateTransformSpecification {

    public Double getFocusX() {
	return getAttributeAsDouble("x");
    }

    public void setXFocus(Double x) {
	setAttribute("x", x);
    }
    
    public void setFocusX(double x) {
	setAttribute("x", x);
    }

    public Double getFocusY() {
	return getAttributeAsDouble("y");
    }

    public void setYFocus(Double y) {
	setAttribute("y", y);
    }

    public void setFocusY(double y) {
	setAttribute("y", y);
    }
    
    public Double getRadius() {
    	return getAttributeAsDouble("radius");
    }
    
    public void setRadius(Double radius) {
    	// Only negative values are rejected; 0 and null pass this check.
    	if((radius != null) && radius < 0) {
    		throw new IllegalArgumentException("radius must be greater than 0");
    	}
    	setAttribute("radius", radius);
    }
    
    public Double getMagnification() {
	return getAttributeAsDouble("magnification");
    }
    
    public void setMagnification(Double magnification) {
        // Values below 1 are rejected, so 1 itself and null are accepted.
        if((magnification != null) && (magnification < 1)) {
            throw new IllegalArgumentException("magnification must be greater than 1");
        }
	setAttribute("magnification", magnification);
}
}
