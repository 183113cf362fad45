/*
 * Style action for the "shadow-color" key with the label "Shadow", offered whenever the hit class
 * has a main color.
 */
package com.qualara.vis.graphboard.actions.color;

import com.qualara.vis.component.hit.HitClass;
import com.qualara.vis.component.hit.HitInfo;
import com.qualara.vis.graphboard.Graphboard;

/**
 * Sets the shadow color of a specification.
 *
 */
public class SetShadowColorAction extends SetStyleAction {

    public SetShadowColorAction(Graphboard graphboard) {
        super(graphboard, "shadow-color", "Shadow");
    }

    protected boolean isApplicable(HitClass hitClass, HitInfo hitInfo) {
             return hitClass.hasMainColor();
    }
}
