package com.qualara.vis.graphboard.actions.font;

import com.qualara.vis.component.hit.HitClass;
import com.qualara.vis.component.hit.HitInfo;
import com.qualara.vis.graphboard.Graphboard;
import com.qualara.vis.graphboard.actions.color.SetStyleAction;

import javax.swing.Icon;

/**
 * Style action for text elements whose style name is passed as null to the superclass, unlike the
 * family and size actions which name theirs.
 */
public class SetFontAttributeAction extends SetStyleAction {
	/**
	 * Constructor.
	 * @param graphboard the Graphboard this action acts upon
	 * @param icon the icon for the action's button; or null if none
	 * @param toolTip the tool tip text for the action
	 */
	public SetFontAttributeAction(Graphboard graphboard, Icon icon, String toolTip) {
		// The superclass takes the tool tip before a null style argument and the icon, so the
		// argument order differs from this constructor's.
		super(graphboard, toolTip, null, icon);
	}

	/**
	 * Returns true if this action is applicable to the given hit item. The action is
	 * considered applicable if it is a hit on a text element.
	 * @param hitClass the class of the hit item within the chart view
	 * @param hitInfo the details of the hit item within the chart view; may be null
	 * @return true if this action is applicable to the given hit item; otherwise, false
	 */
	protected boolean isApplicable(HitClass hitClass, HitInfo hitInfo) {
		return hitClass != null && hitClass.isText();
	}
}
