/*
 * Base for palette controls that edit a font attribute of text. It registers on the graphboard
 * model, and on each change it either disables the control for non-text hits or passes the hit
 * item's style to setFontAttributeAndUpdateButton, which subclasses implement. After that, the
 * action's enabled state follows the main button, and so does its active state when the action is
 * a StatefulAction. The base modelChanged dereferences mainButton, which this class never assigns.
 */
package com.qualara.vis.graphboard.palette;

import com.qualara.vis.component.hit.HitInfo;
import com.qualara.vis.graphboard.Graphboard;
import com.qualara.vis.graphboard.actions.StatefulAction;
import com.qualara.vis.graphboard.vismodel.NviznModel;
import com.qualara.vis.graphboard.vismodel.NviznModelEvent;
import com.qualara.vis.graphboard.vismodel.NviznModelEventListener;
import com.qualara.vis.specification.AbstractVisualSpecification;
import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.aesthetic.LabelingSpecification;
import com.qualara.vis.specification.axis.MajorTicksSpecification;
import com.qualara.vis.specification.legend.LegendSpecification;
import com.qualara.vis.specification.legend.LegendTargetSpecification;
import com.qualara.vis.specification.style.StyleSpecification;

import java.awt.event.FocusEvent;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JComponent;

public abstract class PaletteFontItem extends PaletteItem implements NviznModelEventListener {

	protected final NviznModel model;
	protected AbstractButton mainButton;
	
	protected PaletteFontItem(String id, Action action, PaletteItemModifyAction modifyAction,
								Graphboard graphboard) {
		super(id, action, modifyAction, false, true);
		
		// From here on, modelChanged runs on every model event.
		model = graphboard.getModel();
		model.addListener(this);
	}

	
	@Override
	public void modelChanged(NviznModelEvent evt) {
		HitInfo hitInfo = model.getHitItem();
		if (isNotText(hitInfo)) {
			mainButton.setEnabled(false);
		} else {
			updateButton(hitInfo);
		}
	    action.setEnabled(mainButton.isEnabled());
	    if (action instanceof StatefulAction) {
	        ((StatefulAction)action).setActive(mainButton.isSelected());
	    }
	}
	
	/**
	 * True for no hit item, a non-text hit, or major-tick text with subtype "majorTicks"; && binds
	 * tighter than ||, so the last two tests form one case. It is static so the font family button
	 * can reuse it.
	 */
	public static boolean isNotText(HitInfo hitInfo) {
		//return true to disable the font item
		return hitInfo == null || !hitInfo.getHitClass().isText()
			|| hitInfo.getSpecification() instanceof MajorTicksSpecification && "majorTicks".equals(hitInfo.getSubType());
	}

	/**
	 * Labeling hits use the first labeling descendant's style in place of the main style, and
	 * legend targets use their parent legend's tick text style. Other specifications leave the
	 * control unchanged.
	 */
	protected void updateButton(HitInfo hitInfo) {
		Specification spec = hitInfo.getSpecification();
		if (spec instanceof AbstractVisualSpecification) {
			AbstractVisualSpecification visualSpec = (AbstractVisualSpecification) spec;
			StyleSpecification style = visualSpec.getMainStyle();
			if ("Labeling".equals(hitInfo.getSubType())) {
				Specification[] labelings = visualSpec.findDescendantsOfType(LabelingSpecification.class);
				if (labelings.length > 0) {
					style = (StyleSpecification) ((LabelingSpecification) labelings[0]).getStyle();
				}
			}
			setFontAttributeAndUpdateButton(style);
		} else if (spec instanceof LegendTargetSpecification) {
			LegendSpecification legend = (LegendSpecification) spec.getParent();
			setFontAttributeAndUpdateButton((StyleSpecification) legend.getTickTextStyle());
		}
	}
	
	/**
	 * Receives a style that may be null; each implementation decides what to show and whether to
	 * enable.
	 */
	protected abstract void setFontAttributeAndUpdateButton(StyleSpecification styleSpec);

	@Override
	public JComponent getMainButton() {
		return mainButton;
	}
	
	/**
	 * Stores the command when focus arrives; focusLost compares against this stored value before
	 * firing the action.
	 */
	public void focusGained(FocusEvent e) {
		originalValue = getActionCommand();
	}

	public void focusLost(FocusEvent e) {
		if (originalValue != getActionCommand()) {
			fireAction();
		}
	}

}
