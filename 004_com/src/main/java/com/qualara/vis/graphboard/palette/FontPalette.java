/*
 * Assembles the font toolbar palette, shown only in edit mode, from items built on the
 * graphboard's shared swing actions. build adds components in a fixed sequence: the text color
 * control, the family and size combos, then the weight, style, optional underline and three
 * alignment buttons. Every button in that last group passes through one helper that sets its
 * localized tooltip and, for AbstractButton instances, an Enter key binding before adding it.
 * Components therefore appear in the container in exactly the order build adds them.
 */
package com.qualara.vis.graphboard.palette;

import com.qualara.vis.graphboard.Graphboard;
import com.qualara.vis.graphboard.actions.GraphboardSwingActions;
import com.qualara.vis.graphboard.paletteChoice.colorChoice.ColorChoiceWindow;
import com.qualara.vis.graphboard.util.GraphboardPreferences;
import com.qualara.vis.graphboard.util.UiHelper;
import com.qualara.vis.specification.style.TextAlignmentType;

import javax.swing.AbstractButton;
import javax.swing.JComponent;

/**
 * An object that contains font selection palette buttons.
 */
@SuppressWarnings("serial")
public class FontPalette extends Palette {

  /**
   * Help topic identifier handed to setHelpId in the constructor.
   */
  private static final String HELP_ID = "Graphboard_editing_text";
  /**
   * Constructor for FontPalette
   *
   * @param model the graphboard
   */
  public FontPalette(Graphboard model) {
    super("font", model, GraphboardToolBar.Behavior.ONLY_IN_EDIT_MODE);
    setHelpId(HELP_ID);
  }

  /**
   * Only the horizontal edges are offered, so the palette is laid out as a row.
   */
  public String[] getValidOrientation() {
    return new String[] {"North", "South"};
  }

  protected void build(Graphboard model) {
    GraphboardSwingActions swingActions = model.getSwingActions();
    PaletteFontWeightItem item;  
              
    item = new PaletteFontWeightItem(
                    swingActions.SET_FONT_WEIGHT, model);
    PaletteFontStyleItem style;
    style = new PaletteFontStyleItem(
                    swingActions.SET_FONT_STYLE, model);
    PaletteFontUnderlineItem under;
    under = new PaletteFontUnderlineItem(
                    swingActions.SET_FONT_UNDERLINE, model);
    PaletteTextAlignmentItem leftItem = new PaletteTextAlignmentItem(
                    swingActions.SET_TEXT_ALIGNMENT_LEFT, model, TextAlignmentType.LEFT.toString());
    PaletteTextAlignmentItem centerItem =new PaletteTextAlignmentItem(
                    swingActions.SET_TEXT_ALIGNMENT_CENTER, model, TextAlignmentType.CENTER.toString());
    PaletteTextAlignmentItem rightItem = new PaletteTextAlignmentItem(
                    swingActions.SET_TEXT_ALIGNMENT_RIGHT, model, TextAlignmentType.RIGHT.toString());
    // Each palette creates its own color choice window and gives it to the text color item.
    ColorChoiceWindow colorChoiceWindow = new ColorChoiceWindow(model);
    PaletteTextColorItem textColorItem = new PaletteTextColorItem(
                    swingActions.SET_TEXT_COLOR, colorChoiceWindow, model,getInternationalizedString("fontColorToolTip"));
    // The color item contributes a wrapped component rather than its bare main button.
    add(textColorItem.makeWrappedComponent()); 
    
    FontFamilyItem familyItem = new FontFamilyItem(swingActions.SET_FONT_FAMILY, model,
            getInternationalizedString("fontFamilyToolTip"));
    add(familyItem.getMainButton());
    FontSizeItem sizeItem = new FontSizeItem(swingActions.SET_FONT_SIZE, model,
            getInternationalizedString("fontSizeToolTip"));
    add(sizeItem.getMainButton());
    
    addButtonSetToolTipAndEnterKeybinding(item.getMainButton(), "fontWeightToolTip");
    addButtonSetToolTipAndEnterKeybinding(style.getMainButton(), "fontStyleToolTip");
    // The underline item is always constructed, but its button is added only when the
    // "experimental" preference is true; it defaults to false.
    if (GraphboardPreferences.getBoolean("experimental", false)){
    	addButtonSetToolTipAndEnterKeybinding(under.getMainButton(), "fontUnderlineToolTip");
    }
    addButtonSetToolTipAndEnterKeybinding(leftItem.getMainButton(), "fontAlignmentLeftToolTip");
    addButtonSetToolTipAndEnterKeybinding(centerItem.getMainButton(), "fontAlignmentCenterToolTip");
    addButtonSetToolTipAndEnterKeybinding(rightItem.getMainButton(), "fontAlignmentRightToolTip");
    
    // The palette's name and tooltip are set after the items are built, from the same localized
    // message source.
    setName(PaletteInternationalization.getLocalizedMessage("fontPalette"));
    setMnemonic('F');
    setToolTipText(PaletteInternationalization.getLocalizedMessage("fontPaletteToolTip")); 
  }
  
  /**
   * Adds a palette button after giving it a localized tooltip looked up by id.
   */
  private void addButtonSetToolTipAndEnterKeybinding(JComponent button,String id){
  	button.setToolTipText(PaletteInternationalization.getLocalizedMessage(id));
  	// getMainButton returns a JComponent, so only AbstractButton instances receive the Enter key
  	// binding; other components are added with just the tooltip.
  	if(button instanceof AbstractButton){
  		UiHelper.addEnterKeyToToggleButton((AbstractButton)button);
  	}
  	add(button);
  }
}
