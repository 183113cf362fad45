package com.qualara.vis.graphboard.actions.font;

import com.qualara.vis.component.hit.HitClass;
import com.qualara.vis.component.hit.HitInfo;
import com.qualara.vis.graphboard.Graphboard;
import com.qualara.vis.graphboard.actions.color.SetStyleAction;

/**
 * Sets the "font-family" style, in the "Font" group, on hit text elements.
 */
public class SetFontFamilyAction extends SetStyleAction {
	/**
	 * Constructor.
	 * @param graphboard the Graphboard this action acts upon
	 */
	public SetFontFamilyAction(Graphboard graphboard) {
		// The style name "font-family" is the key the superclass writes; "Font" is passed as its
		// second argument.
		super(graphboard, "font-family", "Font");
	}

	/**
	 * Returns true if this action is applicable to the given hit item. The action is
	 * considered applicable if it is a hit on a text element.
	 * @param hitClass the class of the hit item within the chart view
	 * @param hitInfo the details of the hit item within the chart view; may be null
	 * @return true if this action is applicable to the given hit item; otherwise, false
	 */
	protected boolean isApplicable(HitClass hitClass, HitInfo hitInfo) {
		// A null hit class, such as when nothing is hit, makes the action inapplicable.
		return hitClass != null && hitClass.isText();
	}
}
