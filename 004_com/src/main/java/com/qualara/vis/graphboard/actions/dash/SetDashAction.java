/*
 * Dash variant of SetStyleAction that targets the stroke-dasharray style property and is offered
 * only for linear, fillable-symbol and fillable hits.
 */
package com.qualara.vis.graphboard.actions.dash;

import com.qualara.vis.component.hit.HitClass;
import com.qualara.vis.component.hit.HitInfo;
import com.qualara.vis.graphboard.Graphboard;
import com.qualara.vis.graphboard.actions.color.SetStyleAction;

/**
 * The "Dash" action.
 *
 */
public class SetDashAction extends SetStyleAction
{
    public SetDashAction(Graphboard graphboard) {
        super(graphboard, "stroke-dasharray", "Dash");
    }

    @Override
	protected boolean isApplicable(HitClass hc, HitInfo info) {
        // A null hit class gives false, and so does any class other than these three.
        return hc != null && (HitClass.LINEAR == hc ||
			HitClass.FILLABLE_SYMBOL == hc ||
			HitClass.FILLABLE == hc);
	}
}
