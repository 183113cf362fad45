/*
 * Builds the edit-mode palette of line attribute controls. The superclass constructor runs build,
 * which adds a dash chooser. Only when the "experimental" preference is true does it also add a
 * smoothed-line menu button and a normal-distribution button. It then sets the palette's name, its
 * L mnemonic and its tooltip.
 */
package com.qualara.vis.graphboard.palette;

import com.qualara.vis.graphboard.Graphboard;
import com.qualara.vis.graphboard.actions.GraphboardSwingActions;
import com.qualara.vis.graphboard.util.GraphboardPreferences;

import java.awt.BorderLayout;
import java.awt.event.KeyEvent;

import javax.swing.JComponent;

/**
 * The palette for setting the attributes of lines.
 * 
 */
public class LinePalette extends Palette {

	private static final String HELP_ID = "graphboard_editing_fill";

	@SuppressWarnings("serial")
	public LinePalette(Graphboard g) {
		super("line", g, Behavior.ONLY_IN_EDIT_MODE);
		// Set only after build has already run inside the superclass constructor.
		setHelpId(HELP_ID);
	}


	protected void build(Graphboard g) {
		GraphboardSwingActions sa = g.getSwingActions();

		DashItem dashItem = new DashItem(sa.SET_DASH, g, getInternationalizedString("dashToolTip"));
		JComponent dashButton = dashItem.getMainButton();
		add(dashButton);
		if (GraphboardPreferences.getBoolean("experimental", false)) {
			add(new OpenSmoothedLineMenuButton(g, PaletteInternationalization.getLocalizedMessage("smoothToolTip")));
			add(makeImageButton(sa.ADD_NORMAL_DISTRIBUTION, PaletteInternationalization.getLocalizedMessage("normalToolTip")));
		}
		setName(PaletteInternationalization.getLocalizedMessage("linePalette"));
		setMnemonic(KeyEvent.VK_L);		
		this.setToolTipText(PaletteInternationalization.getLocalizedMessage("linePaletteToolTip"));

	}

	/**
	 * Restricts this palette to the top and bottom docking slots.
	 */
	public String[] getValidOrientation() {
		return new String[] { BorderLayout.NORTH, BorderLayout.SOUTH };
	}
}
