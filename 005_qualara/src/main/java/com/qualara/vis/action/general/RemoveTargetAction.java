/*
 * Deletes one targeted specification from a visualization and then tidies the rest of the tree.
 * The removal is followed by ActionHelper cleanup of variables and dimensions.
 */
package com.qualara.vis.action.general;

import com.qualara.vis.action.AbstractRemoveAction;
import com.qualara.vis.action.ActionHelper;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.specification.AbstractSpecification;
import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.VisualizationSpecification;

public class RemoveTargetAction extends AbstractRemoveAction {

    public RemoveTargetAction(Specification targetSpec) {
        super(ACTS_ON_TARGET);
        setTargetSpec(targetSpec);
    }

    @Override
    public Specification modifyTarget(AbstractSpecification oldTarget, VisualizationSpecification oldWhole) throws VisualizationException {
        if (oldTarget instanceof VisualizationSpecification) {
            return null; // the whole visualization is never removed
        }
        // The order matters: the cleanup calls must see the tree without the target, so they run
        // after delete rather than before.
        delete(oldTarget, oldWhole);
        ActionHelper.stripUselessVariables(oldWhole);
        ActionHelper.ensureCorrectDimensions(oldWhole);
        // The removed target itself is returned, not the modified whole.
        return oldTarget;
    }
}
