package com.qualara.vis.graphboard.palette;

import com.qualara.vis.component.hit.HitInfo;
import com.qualara.vis.graphboard.Graphboard;
import com.qualara.vis.graphboard.actions.StatefulAction;
import com.qualara.vis.graphboard.vismodel.NviznModel;
import com.qualara.vis.graphboard.vismodel.NviznModelEvent;
import com.qualara.vis.graphboard.vismodel.NviznModelEventListener;
import com.qualara.vis.specification.AbstractVisualSpecification;
import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.legend.LegendSpecification;
import com.qualara.vis.specification.legend.LegendTargetSpecification;
import com.qualara.vis.specification.style.StyleSpecification;
import com.qualara.vis.specification.style.TextAlignmentType;
import com.qualara.vis.specification.style.TextStyle;

import java.awt.image.BufferedImage;

import javax.swing.JComponent;
import javax.swing.JToggleButton;

/**
 * One toggle button per alignment value. Several instances, each built with a different alignment,
 * behave as a group that reflects the selection's text alignment.
 */
public class PaletteTextAlignmentItem extends PaletteItem implements NviznModelEventListener {

	private final NviznModel model;
	private JToggleButton mainButton;
	private String textAlignment;
	private String alignment;

	public PaletteTextAlignmentItem(StatefulAction actionToWrap, Graphboard graphboard, String alignment) {
		// Constructor argument sets name of image loaded by this item
		super("font-weight", actionToWrap, null, false, true);
		model = graphboard.getModel();
		model.addListener(this);
		this.alignment = alignment;
		makeMainButton(actionToWrap);
	}

	private void makeMainButton(StatefulAction actionToWrap) {
		mainButton = new ToggleRespectingUI(actionToWrap);

		setPaletteStyleOnButton(mainButton);

		// Runs before any model event, so textAlignment is still null and the button starts
		// unselected. It stays disabled until a text item is hit.
		updateMainButton();
		mainButton.setActionCommand(alignment);
		mainButton.setEnabled(false);
	}

	/**
	 * Update button state to reflect current state of the model currently
	 * selected items
	 */
	private void updateMainButton() {
		// The fixed alignment is the receiver, so a null textAlignment simply deselects the
		// button.
		if (alignment.equals(textAlignment)) {
			mainButton.setSelected(true);
		} else {
			mainButton.setSelected(false);
		}
	}

	public JComponent getMainButton() {
		return mainButton;
	}

	public void modelChanged(NviznModelEvent event) {
		HitInfo hitItem = model.getHitItem();
		if (hitItem != null && hitItem.getHitClass().isText()) {
			// Resetting first means a style without an alignment leaves the button unselected,
			// instead of keeping a previous selection's value.
			textAlignment = null;
			final StyleSpecification style = getTargetedStyle(hitItem);
			final Specification hitSpecification = hitItem.getSpecification();
			if (hitSpecification instanceof AbstractVisualSpecification) {
				setButtonState(style);
			} else if (hitSpecification instanceof LegendTargetSpecification) {
				/*
				 * A greater level of specificity can be obtained by digging
				 * into the 'kind of axis' when this item is ticks or labels.
				 * That is overkill for the current needs.
				 */
				LegendSpecification legspec = (LegendSpecification) hitSpecification.getParent();
				TextStyle tickStyle = legspec.getTickTextStyle();
				// Text hits of any other specification type, or a tick style that is not a
				// StyleSpecification, leave the enabled state unchanged.
				if (tickStyle instanceof StyleSpecification) {
					setButtonState((StyleSpecification) tickStyle);
				}
			}
		} else {
			mainButton.setEnabled(false);
		}
	}

	public String getActionCommand() {
		return alignment;
	}

	public void setActionCommand(String command) {
		/**
		 * The alignment command is fixed at construction and should not be
		 * modified
		 */
	}

	@Override
	protected BufferedImage createImage() {
		// Image is controlled by parent class
		return null;
	}

	/**
	 * Enable the button and select it if the provided style specification
	 * has this item's alignment.
	 * 
	 * @param style the style to read the text alignment from, may be null
	 */
	private void setButtonState(StyleSpecification style) {
		setTextAlignmentFromStyle(style);
		updateMainButton();
		mainButton.setEnabled(true);
	}

	/**
	 * Take the text alignment from the provided style specification, keeping
	 * the current value if the style defines none.
	 * 
	 * @param style the style to read the text alignment from, may be null
	 */

	private void setTextAlignmentFromStyle(StyleSpecification style) {
		if (style != null) {
			TextAlignmentType spec = style.getTextAlignment();
			textAlignment = (spec == null ? textAlignment : spec.toString());
		}
	}

}
