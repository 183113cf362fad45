package com.qualara.vis.specification.coordinate;

import com.qualara.vis.specification.AbstractSpecification;

/**
 * Specification is the ancestor of all specifications to do with coordinate transformations.
 * A transform is a scalar transformation that is applied to data. A single
 * coordinates specification can comprise several. They will be applied in
 * order.
 */
abstract public class CoordinateTransformSpecification extends AbstractSpecification {

    /**
     * Constructor for CoordinateTransformation
     */
    protected CoordinateTransformSpecification() {
        // Base for every coordinate transform; each subclass keeps its parameters as attributes.
        super();
    }
}
