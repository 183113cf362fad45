/*
 * Style action for the "color" key with the label "Interior", offered when the hit class has a
 * main color. It returns the range level supplied by its caller.
 */
package com.qualara.vis.graphboard.actions.color;

import com.qualara.vis.component.hit.HitClass;
import com.qualara.vis.component.hit.HitInfo;
import com.qualara.vis.graphboard.Graphboard;

/**
 * Sets the main (interior) color of an element.
 */
public class SetMainColorAction extends SetStyleAction {
    private String rangeLevel;

    public SetMainColorAction(Graphboard graphboard, String rangeLevel) {
        super(graphboard, "color", "Interior");
        this.rangeLevel = rangeLevel;
    }

    protected boolean isApplicable(HitClass hitClass, HitInfo hitInfo) {
        return hitClass.hasMainColor();
    }

    protected String getRangeLevel() {
        return rangeLevel;
    }

}
