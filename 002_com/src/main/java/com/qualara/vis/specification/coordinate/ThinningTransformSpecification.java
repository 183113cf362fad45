/*
 * Keeps a thinning transform's spacing bound and vertex minimum as named attributes, checking each
 * in its setter before storing. Both constructors go through the setters, so initial values get
 * the same checks.
 */
package com.qualara.vis.specification.coordinate;

public class ThinningTransformSpecification
        extends CoordinateTransformSpecification {
    public ThinningTransformSpecification(Double maxSpacingToThin, int minVertices) {
        setMaxSpacingToThin(maxSpacingToThin);
        setMinVertices(new Integer(minVertices));
    }

    public ThinningTransformSpecification() {
        // Defaults to a spacing of 2.0 and 4 vertices, which passes the minimum-of-3 check.
        this(new Double(2.0f), 4);
    }

    public void setMinVertices(Integer minVertices) {
        // Null is rejected, as is any value below 3: for example, 2 throws and 3 is stored.
        if (minVertices == null || minVertices.intValue() < 3)
            throw new IllegalArgumentException("Minimum vertices must be >= 3 (was" + minVertices + ")");
        setAttribute("minVertices", minVertices);
    }

    public Integer getMinVertices() {
        return getAttributeAsInt("minVertices");
    }

    public void setMaxSpacingToThin(Double maxSpacingToThin) {
        // Null passes and is stored. The explicit NaN test is needed because NaN <= 0 is false, so
        // NaN would otherwise get through.
        if (maxSpacingToThin != null && (maxSpacingToThin.doubleValue() <= 0 || maxSpacingToThin.isNaN())) {
            throw new IllegalArgumentException(
                    "Maximum spacing is a length and must be strictly positive (was : " + maxSpacingToThin + ")");

        }
        setAttribute("maxSpacingToThin", maxSpacingToThin);
    }

    public Double getMaxSpacingToThin() {
        return getAttributeAsDouble("maxSpacingToThin");
    }
}
