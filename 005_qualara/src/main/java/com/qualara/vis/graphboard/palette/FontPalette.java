/*
 * Builds the font palette of the graphboard toolbar, which is available only in edit mode. build
 * creates one palette item for each font property and binds each to its swing action. Family and
 * size use their own choice windows and joint components, and text color uses its own
 * ColorChoiceWindow. Weight, style, underline and the three alignments contribute their main
 * buttons through addButtonSetToolTipAndEnterKeybinding, and the underline button is shown only
 * when the experimental preference is true. Finally the palette's name, mnemonic and tooltip are
 * set.
 */
package com.qualara.vis.graphboard.palette;

import com.qualara.vis.graphboard.Graphboard;
import com.qualara.vis.graphboard.actions.GraphboardSwingActions;
import com.qualara.vis.graphboard.paletteChoice.colorChoice.ColorChoiceWindow;
import com.qualara.vis.graphboard.util.GraphboardPreferences;
import com.qualara.vis.graphboard.util.UiHelper;
import com.qualara.vis.specification.style.TextAlignmentType;

import java.awt.event.KeyEvent;

import javax.swing.AbstractButton;
import javax.swing.JComponent;

/**
 * Font palette for the graphboard. 
 * Contains Font Color, Font Family, Font Size, Font Weight, Font Style, 
 * Font Underline, Left Alignment, Center Alignment, and Right Alignment menu items.
 *
 */
public class FontPalette extends Palette {
	private static final String HELP_ID = "Graphboard_editing_text";

	/**
	 * Constructor for the font palette in Graphboard.
	 * @param graphboard  the Graphboard this palette belongs to
	 */
	public FontPalette(Graphboard graphboard) {
		super("font", graphboard, GraphboardToolBar.Behavior.ONLY_IN_EDIT_MODE);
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
		FontFamilyChoiceWindow fontFamilyWindow = new FontFamilyChoiceWindow(graphboard);
		PaletteFontFamilyItem fontFamily = new PaletteFontFamilyItem(actions.SET_FONT_FAMILY, fontFamilyWindow, graphboard);
		FontSizeChoiceWindow fontSizeWindow = new FontSizeChoiceWindow(graphboard);
		PaletteFontSizeItem fontSize = new PaletteFontSizeItem(actions.SET_FONT_SIZE, fontSizeWindow, graphboard);
		PaletteFontWeightItem fontWeight = new PaletteFontWeightItem(actions.SET_FONT_WEIGHT, graphboard);
		PaletteFontStyleItem fontStyle = new PaletteFontStyleItem(actions.SET_FONT_STYLE, graphboard);
		PaletteFontUnderlineItem fontUnderline = new PaletteFontUnderlineItem(actions.SET_FONT_UNDERLINE, graphboard);
		// Each alignment item gets its own action along with the string form of its
		// TextAlignmentType constant.
		PaletteTextAlignmentItem textAlignmentLeft = new PaletteTextAlignmentItem(actions.SET_TEXT_ALIGNMENT_LEFT, graphboard, TextAlignmentType.LEFT.toString());
		PaletteTextAlignmentItem textAlignmentCenter = new PaletteTextAlignmentItem(actions.SET_TEXT_ALIGNMENT_CENTER, graphboard, TextAlignmentType.CENTER.toString());
		PaletteTextAlignmentItem textAlignmentRight = new PaletteTextAlignmentItem(actions.SET_TEXT_ALIGNMENT_RIGHT, graphboard, TextAlignmentType.RIGHT.toString());
		// A new ColorChoiceWindow used only for text color.
		ColorChoiceWindow fontColorWindow = new ColorChoiceWindow(graphboard);
		PaletteItem fontColor = new PaletteTextColorItem(actions.SET_TEXT_COLOR, fontColorWindow);

		
		// Controls appear in add order: color, family, size, weight, style, the optional
		// underline, then left, center and right alignment.
		add(fontColor.makeSingleChoiceComponent(PaletteInternationalization.UiBundle.getString("fontColorToolTip")));
		add(fontFamily.makeJointComponent(PaletteInternationalization.UiBundle.getString("fontFamilyToolTip")));
		add(fontSize.makeJointComponent(PaletteInternationalization.UiBundle.getString("fontSizeToolTip")));
		addButtonSetToolTipAndEnterKeybinding(fontWeight.getMainButton(), "fontWeightToolTip");
        addButtonSetToolTipAndEnterKeybinding(fontStyle.getMainButton(), "fontStyleToolTip");
        // The underline item is always created, but its button is added only when the experimental
        // preference is true, and that preference defaults to false.
        if (GraphboardPreferences.getBoolean("experimental", false)) {
	    	addButtonSetToolTipAndEnterKeybinding(fontUnderline.getMainButton(), "fontUnderlineToolTip");
        }
        addButtonSetToolTipAndEnterKeybinding(textAlignmentLeft.getMainButton(), "fontAlignmentLeftToolTip");
        addButtonSetToolTipAndEnterKeybinding(textAlignmentCenter.getMainButton(), "fontAlignmentCenterToolTip");
        addButtonSetToolTipAndEnterKeybinding(textAlignmentRight.getMainButton(), "fontAlignmentRightToolTip");

		setName(PaletteInternationalization.UiBundle.getString("fontPalette"));
		setMnemonic(KeyEvent.VK_F);
		setToolTipText(PaletteInternationalization.UiBundle.getString("fontPaletteToolTip"));
	}
	
	/**
	 * Looks up the tooltip by bundle key and adds an Enter key binding only when the component is
	 * an AbstractButton. The component is added either way.
	 */
	private void addButtonSetToolTipAndEnterKeybinding(JComponent comp, String itemKey) {
		comp.setToolTipText(PaletteInternationalization.UiBundle.getString(itemKey));
		if (comp instanceof AbstractButton) {
			UiHelper.addEnterKeyToToggleButton((AbstractButton)comp);
		}
		add(comp);
	}
}
