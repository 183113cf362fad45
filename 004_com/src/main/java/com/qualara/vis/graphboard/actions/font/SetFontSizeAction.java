package com.qualara.vis.graphboard.actions.font;

import com.qualara.vis.component.hit.HitClass;
import com.qualara.vis.component.hit.HitInfo;
import com.qualara.vis.graphboard.Graphboard;
import com.qualara.vis.graphboard.actions.color.SetStyleAction;

/**
 * Sets the "font-size" style on hit text elements.
 */
public class SetFontSizeAction extends SetStyleAction {
	/**
	 * Constructor.
	 * @param graphboard the Graphboard this action acts upon
	 */
	public SetFontSizeAction(Graphboard graphboard) {
		super(graphboard, "font-size", "Font");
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
	
	// A blank size falls back to the default of 12.
	protected void applyStyle(String styleName, String newValue, HitInfo hitInfo) {
		// Throws if newValue is null; only a blank or all-whitespace string is replaced, so " "
		// becomes "12".
		if (newValue.trim().length() == 0) {
			newValue = "12";
		}
		// Non-blank values pass through untrimmed and unchecked.
		super.applyStyle(styleName, newValue, hitInfo);
	}
}
