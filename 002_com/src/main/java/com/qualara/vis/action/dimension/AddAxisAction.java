/*
 * Adds an axis, or completes an existing one, on a graph's dimensions. modifyGraph picks the scope
 * from the action's target. With no target, every dimension of the graph is handled. A dimension
 * target handles just that dimension, and any other target in this graph handles all dimensions. A
 * target in a different graph leaves the graph untouched and returns null.
 */
package com.qualara.vis.action.dimension;

import com.qualara.vis.action.AbstractDimensionAction;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.specification.AbstractSpecification;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.axis.AxisSpecification;
import com.qualara.vis.specification.axis.MajorTicksSpecification;
import com.qualara.vis.specification.dimension.DimensionSpecification;
import com.qualara.vis.specification.dimension.DimensionType;

public class AddAxisAction extends AbstractDimensionAction {

    public AddAxisAction(DimensionType dimension) {
        super(dimension);
    }

    @Override
    public Specification modifyGraph(GraphSpecification graph, VisualizationSpecification spec) throws VisualizationException {

        AbstractSpecification target = getTargetSpec();
        AxisSpecification axisSpec = null;

        if (target == null) {
            axisSpec = addAxisToDimensionOnGraph(graph);
        } else if (graph == target || graph == target.findAncestorOfType(GraphSpecification.class)) {
            if (target instanceof DimensionSpecification) {
                axisSpec = addAxisSpecification((DimensionSpecification) target);
            } else {
                axisSpec = addAxisToDimensionOnGraph(graph);
            }
        }

        return axisSpec;
    }

    private AxisSpecification addAxisToDimensionOnGraph(GraphSpecification graph) {
        AxisSpecification axisSpec = null;

        DimensionSpecification[] dimSpecs = getDimensionSpecs(graph);

        for (int i = 0; i < dimSpecs.length; i++) {
            AxisSpecification axisSpec1 = addAxisSpecification(dimSpecs[i]);
            // The last non-null axis wins. For example, if dimension A gets a new axis and
            // dimension B already has an axis with major ticks, B yields null and A's axis is
            // returned.
            axisSpec = (axisSpec1 == null) ? axisSpec : axisSpec1;
        }

        return axisSpec;
    }

    private AxisSpecification addAxisSpecification(DimensionSpecification dimSpec) {
        AxisSpecification axisSpec = null;
        AxisSpecification[] axisSpecifications = dimSpec.getAxisSpecifications();
        // Only the first axis is examined. If it already has major ticks, the dimension is left
        // unchanged and null is returned; a dimension with no axes gets a new one.
        if (axisSpecifications.length > 0) {
            if (axisSpecifications[0].getMajorTickChild() == null) {
                axisSpec = axisSpecifications[0];
                axisSpec.setMajorTickChild(new MajorTicksSpecification());
            }
        } else {
            axisSpec = new AxisSpecification(true);
            dimSpec.addAxis(axisSpec);
        }

        return axisSpec;
    }
}
