/*
 * Palette button for choosing a font family. The main button's action command holds the family
 * name, which is drawn as clipped text on the button face. The width is fixed at construction from
 * the widest family name in the choice window, capped at a maximum. modelChanged disables the
 * button for non-text hits, otherwise shows the family from the hit item's style, and then copies
 * the button's enabled and selected state to the action.
 */
package com.qualara.vis.graphboard.palette;

import com.qualara.vis.component.hit.HitInfo;
import com.qualara.vis.graphboard.Graphboard;
import com.qualara.vis.graphboard.actions.StatefulAction;
import com.qualara.vis.graphboard.vismodel.NviznModelEvent;
import com.qualara.vis.specification.AbstractVisualSpecification;
import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.aesthetic.LabelingSpecification;
import com.qualara.vis.specification.legend.LegendSpecification;
import com.qualara.vis.specification.legend.LegendTargetSpecification;
import com.qualara.vis.specification.style.StyleSpecification;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.font.FontRenderContext;

import javax.swing.Action;
import javax.swing.JButton;

public class PaletteFontFamilyItem extends PaletteButtonItem {
	
	private static final int PAD = 3;

	public PaletteFontFamilyItem(Action action, FontFamilyChoiceWindow fontFamilyChoiceWindow,
								 Graphboard graphboard, String tooltip)  {

		// Starts with the choice window's first font name. getWidth is static because it runs
		// inside the super call, where instance methods cannot be used.
		super("font", action, fontFamilyChoiceWindow, graphboard, tooltip,
				fontFamilyChoiceWindow.getFontNames()[0], true, getWidth(fontFamilyChoiceWindow));
	}
	
	private static final int MAX_WIDTH = 90;
	
	/**
	 * Measures only the first column of the button grid, rendering each name in that button's own
	 * font with anti-aliased, non-fractional metrics. It then adds PAD on both sides and caps the
	 * result at MAX_WIDTH. Example: a widest name of 70.2 pixels gives 71 + 6 = 77, while 100
	 * pixels gives 106, which is capped to 90.
	 */
	private static Integer getWidth(FontFamilyChoiceWindow fontFamilyChoiceWindow) {
		
		FontRenderContext frc = new FontRenderContext(null, true, false);
		double maxWidth = 0;

		//run through all of the font family buttons, find the one with
		//the longest name, when rendered in its own font
		JButton[][] buttons = fontFamilyChoiceWindow.getButtons();

		int j = 0;
		for (int i = 0; i < buttons.length; i++) {
			JButton button = buttons[i][j];
			String fontFamily = button.getActionCommand();
			Font font = button.getFont();
			double width = font.getStringBounds(fontFamily, frc).getWidth();
			maxWidth = Math.max(maxWidth, width);
		}
		int width = (int)Math.ceil(maxWidth) + 2*PAD;
		
		return Math.min(MAX_WIDTH, width);
	}
	
	@Override
	protected void drawButtonContent(Graphics2D graphics, int width) {
		// The clip cuts long names at the button width, and the baseline sits PAD above the bottom
		// edge. The clip is cleared afterwards so later drawing on the same graphics is not
		// limited.
		graphics.setFont(mainButton.getFont());
		graphics.setPaint(Color.BLACK);
		graphics.setClip(0, 0, width, ITEM_HEIGHT);
		graphics.drawString(mainButton.getActionCommand(), PAD, ITEM_HEIGHT - PAD);
		graphics.setClip(null);
	}


	/**
	 * A null style or family keeps the name already shown, but the button is enabled in every
	 * case.
	 */
	protected void setFontAttributeAndUpdateButton(StyleSpecification style) {
		if (style != null) {
			String fontFamily = style.getFontFamily();
			if (fontFamily != null) {
				setActionCommand(fontFamily);
			}
		}
		mainButton.setEnabled(true);			
	}

	@Override
	public String getActionCommand() {
		return mainButton.getActionCommand();
	}

	@Override
	public void setActionCommand(String actionCommand) {
		// Null is ignored, so the last family shown stays in place.
		if (actionCommand == null) return;
		mainButton.setActionCommand(actionCommand);
		updateMainButton();
	}
	
	/**
	 * Same flow as PaletteFontItem.modelChanged, but the hit item comes from getHitInfo.
	 */
	public void modelChanged(NviznModelEvent evt) {
		HitInfo hitInfo = getHitInfo();
		if (PaletteFontItem.isNotText(hitInfo)) {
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
	 * Labeling hits use the first labeling descendant's style instead of the main style, and
	 * legend targets use the parent legend's tick text style. Any other specification leaves the
	 * button, including its enabled state, as it is.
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

}
