package com.qualara.vis.specification.coordinate;

import com.qualara.vis.specification.AbstractSpecification;
import com.qualara.vis.specification.ReferenceSpecification;
import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.dimension.DimensionSpecification;

import java.util.LinkedList;
import java.util.List;

/**
 * Coordinates specification represents an individual coordinate system
 * within a graph specification. It captures the dimensionality of the space
 * as well as transforms that are applied to it.
 * One or more coordinates specifications are associated with a graph.
 * Dimensions may be shared among coordinate systems by reference.
 */
public class CoordinatesSpecification extends AbstractSpecification {

    /**
     * Create coordinates with no dimensions
     */
    public CoordinatesSpecification() {
        // Zero dimensions: the loop in the main constructor adds none.
        this(0, false);
    }

    /**
     * Create coordinates with a specific number of dimensions
     *
     * @param dimensions the number of dimensions to create
     */
    public CoordinatesSpecification(int dimensions) {
        this(dimensions, false);
    }

    /**
     * Create coordinates with a specific number of dimensions
     *
     * @param dimensions the number of dimensions to create
     * @param axes passed to each created dimension
     */
    public CoordinatesSpecification(int dimensions, boolean axes) {
        // A negative count also adds nothing, since the loop never runs.
        for (int i = 0; i < dimensions; i++) {
            addDimension(new DimensionSpecification(axes));
        }
    }

    /**
     * Returns the transforms that are to be applied
     *
     * @return zero or more coordinate transformations, in the order
     * they are to be applied
     */
    public CoordinateTransformSpecification[] getCoordinateTransformSpecifications() {
        // Transforms come back in child order, which is the order in which they are applied.
        return getChildrenAsArray(CoordinateTransformSpecification.class);
    }

    /**
     * Returns the dimension specifications of these coordinates, both those
     * held directly as children and those held by reference.
     *
     * @return zero or more dimensions instances
     */
    public DimensionSpecification[] getDimensionSpecifications() {
        // Dimensions and referenced dimensions are gathered in child order, so a referenced
        // dimension keeps its position among the owned ones.
        List results = new LinkedList();
        Specification[] children = getChildren();

        for (int i = 0; i < children.length; i++) {
            Specification child = children[i];
            if (child instanceof DimensionSpecification) {
                results.add(child);
            }
            // A reference child contributes the dimension it points to, so the same instance can
            // appear in several coordinates.
            if (child instanceof ReferenceSpecification) {
                ReferenceSpecification ref = (ReferenceSpecification) child;
                results.add(ref.getReference());
            }
        }

        // The array cast assumes every reference child points at a DimensionSpecification; other
        // children are skipped.
        return (DimensionSpecification[]) results.toArray(new DimensionSpecification[results.size()]);
    }

    /**
     * Adds a coordinate transform. It is added as a child.
     *
     * @param spec a coordinate transform should be a coordinate transformation subclass
     */
    public void addCoordinateTransform(CoordinateTransformSpecification spec) {
        add(spec);
    }

    /**
     * Adds a dimension. Dimensions are known as children.
     *
     * @param spec the dimension being added
     */
    public void addDimension(DimensionSpecification spec) {
        add(spec);
    }

    /**
     * Adds a dimension by reference. 
     *
     * @param dimensionSpecification the dimension to refer to
     */
    public void addDimensionByReference(DimensionSpecification dimensionSpecification) {
        // The dimension is not re-parented; a "dimension" reference wraps it so it stays owned by
        // its original coordinates.
        add(new ReferenceSpecification("dimension", dimensionSpecification));
    }
}
