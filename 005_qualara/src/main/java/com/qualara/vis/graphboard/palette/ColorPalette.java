/*
 * Builds the color palette of the graphboard toolbar, which is available only in edit mode. build
 * wires four palette items to the graphboard's swing actions. The main and secondary color items
 * share one ColorChoiceWindow, the fill pattern gets its own PatternChoiceWindow, and opacity
 * works straight from the graphboard through a joint component. Each item's component is added
 * with a localized tooltip, and then the palette's name, mnemonic and tooltip are set.
 */
package com.qualara.vis.graphboard.palette;

import com.qualara.vis.graphboard.Graphboard;
import com.qualara.vis.graphboard.actions.GraphboardSwingActions;
import com.qualara.vis.graphboard.paletteChoice.colorChoice.ColorChoiceWindow;
import com.qualara.vis.graphboard.paletteChoice.patternChoice.PatternChoiceWindow;

import java.awt.event.KeyEvent;

/**
 * Color palette for the graphboard. 
 * Contains Main Color, Secondary Color, Fill Pattern, and Opacity menu items.
 *
 */
public class ColorPalette extends Palette {
	private static final String HELP_ID = "graphboard_editing_fill";

	/**
	 * Color palette component constructor.
	 * @param graphboard  the Graphboard this palette will hang off of
	 */
	public ColorPalette(Graphboard graphboard) {
		super("color", graphboard, GraphboardToolBar.Behavior.ONLY_IN_EDIT_MODE);
		setHelpId(HELP_ID);
	}

	/**
	 * Restricts this palette to the North and South orientations.
	 */
	public String[] getValidOrientation() {
		return new String[]{"North", "South"};
	}

	protected void build(Graphboard graphboard) {
		GraphboardSwingActions actions = graphboard.getSwingActions();
	
		// One window serves both the main and the secondary color item.
		ColorChoiceWindow colorChoiceWindow = new ColorChoiceWindow(graphboard);
		
		
		PaletteItem mainColor = new PaletteMainColorItem(actions.SET_MAIN_COLOR, colorChoiceWindow);
		PaletteItem secondaryColor = new PaletteSecondaryColorItem(actions.SET_SECONDARY_COLOR, colorChoiceWindow);
		PaletteItem pattern = new PalettePatternItem(actions.SET_PATTERN, new PatternChoiceWindow(graphboard));

		PaletteItem opacity = new PaletteOpacityItem(actions.SET_OPACITY, graphboard);

		// The add order fixes the order of the controls in the palette.
		add(mainColor.makeSingleChoiceComponent(PaletteInternationalization.UiBundle.getString("mainColorToolTip")));
		add(secondaryColor.makeSingleChoiceComponent(PaletteInternationalization.UiBundle.getString("secondaryColorToolTip")));
		add(pattern.makeSingleChoiceComponent(PaletteInternationalization.UiBundle.getString("patternToolTip")));
		add(opacity.makeJointComponent(PaletteInternationalization.UiBundle.getString("opacityToolTip")));

		setName(PaletteInternationalization.UiBundle.getString("colorPalette"));
		setMnemonic(KeyEvent.VK_C);
		setToolTipText(PaletteInternationalization.UiBundle.getString("colorPaletteToolTip"));
	}
}
