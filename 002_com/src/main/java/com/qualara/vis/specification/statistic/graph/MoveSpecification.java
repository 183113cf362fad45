package com.qualara.vis.specification.statistic.graph;

import com.qualara.vis.exception.SpecificationException;

/**
 * Contains parameters for graph layout algorithms that move nodes or labels.
 *
 */

public class MoveSpecification extends ImproveSpecification {

    /**
     * Attribute names used by both the constructors and the accessors below.
     */
    private static final String initialDistanceAttr = "initialDistance";
    private static final String reductionFactorAttr = "reductionFactor";

    /**
     * Create an unparameterized move specification.
     *
     */

    public MoveSpecification() {
        // Passes nulls through the Double constructor, so neither value is set and the
        // reduction-factor range check is skipped.
        this(null, null);
    }

    /**
     * Create a parameterized move specification.
     *
     * @param initialDistance     the starting distance for moving nodes
     * @param reductionFactor     the factor by which to reduce the moving distance
     */

    public MoveSpecification(double initialDistance, double reductionFactor) {
        // Boxes the primitives; a reductionFactor outside (0, 1] makes this constructor throw a
        // SpecificationException from setReductionFactor.
        this(new Double(initialDistance), new Double(reductionFactor));
    }

    /**
     * Both values may be null; initial distance is set first, so a bad reduction factor throws
     * after the distance is already stored.
     */
    public MoveSpecification(Double initialDistance, Double reductionFactor) {
        setInitialDistance(initialDistance);
        setReductionFactor(reductionFactor);
    }

    /**
     * Get the initial distance for this layout.
     *
     * @return the initial distance
     */

    public Double getInitialDistance() {
        return getAttributeAsDouble(initialDistanceAttr);
    }

    /**
     * Set the initial distance for this layout.
     *
     * @param initialDistance the initial distance
     */

    public void setInitialDistance(Double initialDistance) {
        setAttribute(initialDistanceAttr, initialDistance);
    }

    /**
     * Get the reduction factor for this layout.
     *
     * @return the reduction factor
     */

    public Double getReductionFactor() {
        return getAttributeAsDouble(reductionFactorAttr);
    }

    /**
     * Set the reduction factor for this layout.
     *
     * @param reductionFactor the reduction factor
     */

    public void setReductionFactor(Double reductionFactor) {
        // Valid range is greater than 0 and at most 1, e.g. 0.5 halves the move distance, 1.0
        // keeps it; 0 or 1.5 throw. Null skips the check and clears the value.
        if (reductionFactor != null && (reductionFactor <= 0.0 || reductionFactor > 1.0))
            throw new SpecificationException(
                    "The reduction factor must be greater than 0 and less than or equal to 1");

        setAttribute(reductionFactorAttr, reductionFactor);
    }


}


/*
   Local Variables:
   mode: java
   c-basic-offset: 4
   tab-width: 8
   End:
*/
