/*
 * Binds the shared style-setting action to the "glyph-angle" style key under the label "Rotation",
 * and offers it only when the hit element has a symbol.
 */
package com.qualara.vis.graphboard.actions.symbol;

import com.qualara.vis.component.hit.HitClass;
import com.qualara.vis.component.hit.HitInfo;
import com.qualara.vis.graphboard.Graphboard;
import com.qualara.vis.graphboard.actions.color.SetStyleAction;

public class SetRotationAction extends SetStyleAction {
    public SetRotationAction(Graphboard graphboard) {
        super(graphboard, "glyph-angle", "Rotation");
    }

    protected boolean isApplicable(HitClass hitClass, HitInfo info) {
        return hitClass.hasSymbol();
    }

}
