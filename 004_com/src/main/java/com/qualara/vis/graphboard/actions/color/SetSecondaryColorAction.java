/*
 * Style action for the "color2" key with the label "Exterior", offered when the hit class reports
 * a secondary color.
 */
package com.qualara.vis.graphboard.actions.color;

import com.qualara.vis.component.hit.HitClass;
import com.qualara.vis.component.hit.HitInfo;
import com.qualara.vis.graphboard.Graphboard;

/**
 * Sets the exterior color of an element.
 *
 */
public class SetSecondaryColorAction extends SetStyleAction {

    public SetSecondaryColorAction(Graphboard graphboard) {
        super(graphboard, "color2", "Exterior");
    }

    protected boolean isApplicable(HitClass hitClass, HitInfo hitInfo) {
        return hitClass.hasSecondaryColor();
    }
}
