/*
 * Style action for the "pattern" key, offered only when the hit class is exactly FILLABLE or
 * FILLABLE_SYMBOL.
 */
package com.qualara.vis.graphboard.actions.color;

import com.qualara.vis.component.hit.HitClass;
import com.qualara.vis.component.hit.HitInfo;
import com.qualara.vis.graphboard.Graphboard;

/**
 * Action builds the pattern style sheet entry
 *
 */
public class SetPatternAction extends SetStyleAction {

    public SetPatternAction(Graphboard graphboard) {
        super(graphboard, "pattern", "pattern");
    }

    protected boolean isApplicable(HitClass hitClass, HitInfo hitInfo) {
        return hitClass == HitClass.FILLABLE || hitClass == HitClass.FILLABLE_SYMBOL;
    }
}
