/*
 * Removes a single targeted specification from the visualization, acting on a target rather than
 * on the whole; a top-level VisualizationSpecification target is never deleted.
 */
package com.qualara.vis.action.general;

import com.qualara.vis.action.AbstractRemoveAction;
import com.qualara.vis.specification.AbstractSpecification;
import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.VisualizationSpecification;

public class RemoveTargetAction extends AbstractRemoveAction {

    public RemoveTargetAction(Specification target) {
        super(ACTS_ON_TARGET);
        setTargetSpec(target);
    }

    @Override
    public Specification modifyTarget(AbstractSpecification target, VisualizationSpecification spec) {
        // A top-level target returns null and nothing is deleted; any other target is passed to
        // delete together with the spec and then returned.
        if (target instanceof VisualizationSpecification) {
            return null;
        } else {
            delete(target, spec);
            return target;
        }
    }
}
