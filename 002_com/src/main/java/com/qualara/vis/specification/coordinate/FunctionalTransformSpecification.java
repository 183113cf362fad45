package com.qualara.vis.specification.coordinate;

import com.qualara.vis.specification.dimension.DimensionType;

/**
 * The FunctionalTransformSpecification represents a functional transformation
 * that is applied to coordinates. The exact nature of the transformation
 * is specified by its method, a <code>{@link FunctionalTransformType}</code>.
 */
public class FunctionalTransformSpecification extends
	CoordinateTransformSpecification {

    /**
     * Set the dimension of the coordinate system to which this transform will
     * be applied
     *
     * @param newDimension the dimension to transform
     */
    public void setDimension(DimensionType newDimension) {
	// Stored as an enumerated attribute; null leaves the transform without a target dimension.
	setAttribute("dimension", newDimension);
    }

    /**
     * Returns the dimension of the coordinate system to which this transform
     * will be applied.
     * @return null if not yet set
     */
    public DimensionType getDimension() {
    	// Read back as a DimensionType enumerated value.
    	return getAttributeAsEnumerated("dimension", DimensionType.class);
    }

    /**
     * Sets type of functional transformation being represented.
     *
     * @param method An instance of <code>FunctionalTransformType</code>
     */
    public void setMethod(FunctionalTransformType method) {
    	setAttribute("method", method);
    }

    /**
     * Returns transform type of this functional transformation
     * @return null if not yet set
     */
    public FunctionalTransformType getMethod() {
    	return getAttributeAsEnumerated("method", FunctionalTransformType.class);
    }

    /**
     * Sets the base for each log (log transform).
     *
     * @param base The new base amount.
     */
    public void setBase(Double base) {
	// Stored under the key "base".
	setAttribute("base", base);
    }

    /**
     * Gets the exponent (power transformation), stored in the base attribute.
     *
     * @return The exponent
     */
    public Double getExponent() {
	// Reads the same "base" attribute that setBase writes.
	return getAttributeAsDouble("base");
    }

}
