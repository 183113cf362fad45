/*
 * Connects an animation specification to a drop zone: dropping a variable yields a full-animation
 * action keyed by the variable's name, and clearing removes the animation and any target frame in
 * one action. Copy checks refuse statistics and multiple-response variables and throw for any
 * other value kind, and the zone accepts every variable type.
 */
package com.qualara.vis.graphboard.zone.model;

import com.qualara.vis.action.CompositeAction;
import com.qualara.vis.action.SpecificationAction;
import com.qualara.vis.action.general.RemoveTargetAction;
import com.qualara.vis.action.interactivity.SetAnimationAction;
import com.qualara.vis.specification.interaction.AnimationModeType;
import com.qualara.vis.specification.interaction.AnimationSpecification;

/**
 * Animation Variable Zone Model
 */

public final class ZoneAnimationModel extends UndelegatedZoneModel {

    /**
     * May be null; getContent then returns null.
     */
    private final AnimationSpecification animation;
    
    public ZoneAnimationModel(AnimationSpecification animation, final ZoneModelContainer zoneModelContainer) {
        super(zoneModelContainer);
        this.animation = animation;
    }

    @Override
    SpecificationAction doDropVariable(final ZoneVariable poZV) {
        // The cast expects a ZoneVariableV; doCanCopy returns false for statistics, and only the
        // name is passed to the action.
        ZoneVariableV v = (ZoneVariableV)poZV;
        return new SetAnimationAction(v.getName(), AnimationModeType.FULL_ANIMATION, null, null, null, Boolean.FALSE);
    }

    @Override
    public SpecificationAction doClear() {
        // if there is a target frame, remove it too so it doesn't stay on the model
        if (animation.getTargetFrame() != null) {
            // One CompositeAction removes both the animation and its target frame.
            return new CompositeAction(new RemoveTargetAction(animation), new RemoveTargetAction(animation.getTargetFrame()));
        } 
        return new RemoveTargetAction(animation);
    }
    
    @Override
    Boolean doGetCategorical() {
        // Imposes no categorical or continuous preference.
        return ALL_VARIABLE_TYPES;
    }

    public boolean isOkToRemove() {
        return true;
    }

    public String getContent() {
        return (animation == null) ? null : animation.getSourceColumnName();
    }

    public String getTitle() {
        return "animation";
    }

    /**
     * Statistics and multiple-response variables give false, other ZoneVariableV values give true,
     * and unknown kinds throw UnsupportedOperationException naming the class.
     */
    final boolean doCanCopy( final ZoneVariable zv ) {
		if (zv instanceof StatisticZoneValue) {
			return false;
		} else if (zv instanceof ZoneVariableV) {
			if(((ZoneVariableV) zv).isMultipleResponse()){
				return false;
			} else{
				return true;
			}
		} else {
			throw new UnsupportedOperationException( "Unrecognized zoneValue: " + zv.getClass() );
		}
    }
}
