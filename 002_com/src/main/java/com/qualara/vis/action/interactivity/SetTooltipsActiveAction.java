/*
 * Turns every popup (tooltip) in a spec on or off. Turning them on when the spec has no popups
 * delegates to AddToolTipsAction; otherwise each popup's active flag is set and the first popup is
 * returned.
 */
package com.qualara.vis.action.interactivity;

import com.qualara.vis.action.SpecificationAction;
import com.qualara.vis.action.SpecificationActionResult;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.interaction.PopupSpecification;

public class SetTooltipsActiveAction extends SpecificationAction {

	private Boolean active;

	public SetTooltipsActiveAction(Boolean active) {
		super(ACTS_ON_WHOLE);
		this.active = active;
	}

	public Specification modifyWhole(VisualizationSpecification target) throws VisualizationException {
		PopupSpecification[] popups = target.findDescendantsOfType(PopupSpecification.class);
		// active is unboxed here, so it must be non-null.
		if (active && popups.length == 0) {
			AddToolTipsAction action = new AddToolTipsAction();
			if (target != null) {
				SpecificationActionResult result = action.modify(target);
				if (result != null) {
					return result.getPrimarySpecification();
				}
			}
			return null;
		}
		
		for (int i = 0; i < popups.length; i++) {
			PopupSpecification popup = popups[i];
			popup.setActive(active);
		}
		
		// Turning tooltips off in a spec that has no popups changes nothing and returns null.
		return popups.length > 0 ? popups[0] : null;
	}
}
