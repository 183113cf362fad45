/*
 * Binds an animation specification to a graph through drag and drop. A drop becomes a
 * full-animation action keyed by the first variable's name, and clearing removes the current
 * specification. Before a drop, variables that have components are filtered out, and the rest are
 * checked for summary statistics.
 */
package com.qualara.vis.graphboard.zone;

import com.qualara.vis.action.CompositeAction;
import com.qualara.vis.action.SpecificationAction;
import com.qualara.vis.action.general.RemoveTargetAction;
import com.qualara.vis.action.interactivity.SetAnimationAction;
import com.qualara.vis.specification.interaction.AnimationModeType;
import com.qualara.vis.specification.interaction.AnimationSpecification;

import java.awt.geom.Rectangle2D;
import java.util.LinkedList;

/**
 * Specifies that all graphlets contained inside this composition graphlet should be animated by
 * the given animation variable.
 * 
 */
class ZoneAnimation extends Zone {
    /**
     * A null animation gives an empty zone with no displayed name.
     */
    ZoneAnimation(Rectangle2D  viewBounds, AnimationSpecification animation) {
		super("animation",viewBounds, 0d, animation == null ? null : animation.getSourceColumnName(), animation, null);
	}
    
	@Override
    public SpecificationAction doDrop(ZoneVariable[] variables) {
		// Only the first variable is used, so the array must hold at least one entry.
		return new SetAnimationAction(variables[0].getName(), AnimationModeType.FULL_ANIMATION, null, null, Boolean.FALSE, Boolean.FALSE) ;
    }

    @Override
    protected SpecificationAction doClear() {
    	AnimationSpecification animation = (AnimationSpecification)getSpecification();
    	// When a target frame exists, it is removed in the same composite action as the animation.
    	if (animation.getTargetFrame() != null) {
			return new CompositeAction(
				new RemoveTargetAction(animation), 
				new RemoveTargetAction(animation.getTargetFrame()));
    	} else {
    		return new RemoveTargetAction(animation);
    	}
    }

	@Override
    protected boolean canDrop(ZoneVariable[] variables, Zone target) {
    	// skip MR components
    	LinkedList<ZoneVariable> filteredVariables = new LinkedList<ZoneVariable>();
    	for (ZoneVariable var:  variables) {
    		if (var.getMrComponents() == null) {
    			filteredVariables.add(var);
    		}
    	}
    	// This rejects the drop only when every variable was filtered out. For example, two
    	// variables that both have components give 0 against 2 and return false, while an empty
    	// array passes through to the check below.
    	if (filteredVariables.size() == 0 && variables.length != filteredVariables.size()) {
    		return false;
    	}
        return canDropNoSummaryStatistics(filteredVariables.toArray(new ZoneVariable[filteredVariables.size()]));
    }

}
