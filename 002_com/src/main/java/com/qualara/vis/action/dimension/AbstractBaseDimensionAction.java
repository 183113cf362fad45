/*
 * Funnels both ways of running a dimension action into the one subclass hook, updateDimension.
 * setTargetSpec rejects a target that lies under no dimension when the action acts on a target.
 * modifyTarget finds that dimension again and passes it to the hook. modifyGraph runs the hook on
 * each dimension the graph yields.
 */
package com.qualara.vis.action.dimension;

import com.qualara.vis.action.AbstractDimensionAction;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.specification.AbstractSpecification;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.dimension.DimensionSpecification;
import com.qualara.vis.specification.dimension.DimensionType;

public abstract class AbstractBaseDimensionAction extends AbstractDimensionAction {

    protected abstract Specification updateDimension(DimensionSpecification dimSpec);

    protected AbstractBaseDimensionAction(DimensionSpecification dimSpec) {
        super(dimSpec);
    }

    protected AbstractBaseDimensionAction(DimensionType dim) {
        super(dim);
    }

    @Override
    public void setTargetSpec(Specification targetSpec) {
        if (targetSpec != null) {
            // Only actions of the ACTS_ON_TARGET type require a dimension ancestor. Other types
            // accept any non-null target unchecked, and a null target simply clears the current
            // one.
            if (getTargetType() == ACTS_ON_TARGET && getDimSpec(targetSpec) == null) {
                throw new IllegalArgumentException("Must target something on a dimension in this action: " + this);
            }
            super.setTargetSpec(targetSpec);
        } else {
            super.setTargetSpec(null);
        }
    }

    private DimensionSpecification getDimSpec(Specification targetSpec) {
        // The cast needs every target to be an AbstractSpecification; any other Specification
        // implementation throws ClassCastException here.
        return ((AbstractSpecification) targetSpec).findAncestorOfType(DimensionSpecification.class);
    }

    @Override
    public Specification modifyTarget(AbstractSpecification target, VisualizationSpecification spec) throws VisualizationException {
        return updateDimension(getDimSpec(target));
    }

    @Override
    public Specification modifyGraph(GraphSpecification graph, VisualizationSpecification spec) throws VisualizationException {

        Specification result = null;

        DimensionSpecification[] dimensionSpecs = getDimensionSpecs(graph);
        // The loop updates every dimension even after a result is found, so all of them change.
        // Only the first non-null result is kept. For example, hook results null, S1, S2 make the
        // method return S1; with no dimensions it returns null.
        for (int i = 0; i < dimensionSpecs.length; i++) {
            Specification specification = updateDimension(dimensionSpecs[i]);
            if (result == null) {
                result = specification;
            }
        }

        return result;
    }

}
