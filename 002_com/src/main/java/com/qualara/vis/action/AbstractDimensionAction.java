/*
 * Selects which dimension specifications of a graph an action works on: one fixed axis across
 * several graphs, or every dimension when acting on a single target.
 */
package com.qualara.vis.action;

import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.coordinate.CoordinatesSpecification;
import com.qualara.vis.specification.dimension.DimensionSpecification;
import com.qualara.vis.specification.dimension.DimensionType;

public class AbstractDimensionAction extends SpecificationAction {

    protected final DimensionType dimension;

    /**
     * Acts on several graphs; getDimensionSpecs then narrows each graph to this one axis.
     */
    public AbstractDimensionAction(DimensionType dimensionIndex) {
        super(SpecificationAction.ACTS_ON_MULTIPLE_GRAPHS);
        dimension = dimensionIndex;
    }

    // Acts on the given target; no dimension is selected, so all dimensions apply.
    public AbstractDimensionAction(Specification spec) {
        super(SpecificationAction.ACTS_ON_TARGET);
        dimension = null;
        setTargetSpec(spec);
    }

    /**
     * Reads only the graph's first coordinates, so a graph with none throws
     * ArrayIndexOutOfBoundsException. X, Y and Z map to positions 0, 1 and 2, and asking for Z on
     * a two-dimensional graph returns an empty array instead of failing.
     */
    protected DimensionSpecification[] getDimensionSpecs(GraphSpecification graph) {
        CoordinatesSpecification[] coords = graph.getCoordinatesSpecifications();
        DimensionSpecification[] dimensions = coords[0].getDimensionSpecifications();
        if (dimension == null) {
            return dimensions;
        }
        if (dimension == DimensionType.X && dimensions.length > 0) {
            return new DimensionSpecification[] {dimensions[0]};
        }
        if (dimension == DimensionType.Y && dimensions.length > 1) {
            return new DimensionSpecification[] {dimensions[1]};
        }
        if (dimension == DimensionType.Z && dimensions.length > 2) {
            return new DimensionSpecification[] {dimensions[2]};
        }
        return new DimensionSpecification[0];
    }
}
