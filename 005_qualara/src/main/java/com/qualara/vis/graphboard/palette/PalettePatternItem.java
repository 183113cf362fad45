/*
 * Palette item whose main button shows a fill pattern picked from a pattern choice window, with
 * the pattern's integer index carried as the action command.
 */
package com.qualara.vis.graphboard.palette;

import com.qualara.vis.graphboard.paletteChoice.patternChoice.PatternChoiceWindow;
import com.qualara.vis.graphboard.util.GraphboardPreferences;

import java.awt.Color;
import java.awt.image.BufferedImage;

import javax.swing.Action;

/**
 *Palette item for choosing a fill pattern.
 *<p>
 */
public class PalettePatternItem extends PaletteColorItem {

	public PalettePatternItem(Action action, PatternChoiceWindow w) {
		super("pattern", action, w, true);
	}

	/*
	 * Overrides base class.
	 * 
	 * @see com.qualara.vis.graphboard.palette.PaletteItem#setActionCommand(java.lang.String)
	 */
	public void setActionCommand(String actionCommand) {
		// The index both picks the button icon and becomes the button's action command. Text that
		// is not an integer shows pattern 0 and keeps the old command. The value is saved to
		// preferences in every case, under "palette-" plus the item key.
		if (modifier != null) {
			try {
				mainButton.setIcon(((PatternChoiceWindow) modifier)
						.getIcon(Integer.parseInt(actionCommand)));
				mainButton.setActionCommand(actionCommand);
			} catch (NumberFormatException e) {
				mainButton.setIcon(((PatternChoiceWindow) modifier).getIcon(0));
			}
		}
		GraphboardPreferences.setString("palette-" + key, actionCommand);
	}

	/*
	 * Overrides base class. (non-Javadoc)
	 * 
	 * @see com.qualara.vis.graphboard.palette.PaletteColorItem#createImage(java.awt.Color)
	 */
	protected BufferedImage createImage(Color c) {
		// No image is drawn here; the icons come from the pattern window.
		return null;
	}

}
