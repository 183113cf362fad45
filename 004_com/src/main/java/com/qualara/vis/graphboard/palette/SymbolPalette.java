/*
 * Builds the edit-mode palette that sets symbol, rotation, aspect ratio and size, each through its
 * own action taken from the graphboard's GraphboardSwingActions. Symbol, rotation and aspect ratio
 * pair their action with a choice window, while size uses only its action. The order of the add
 * calls in build sets the order of the controls.
 */
package com.qualara.vis.graphboard.palette;

import com.qualara.vis.graphboard.Graphboard;
import com.qualara.vis.graphboard.actions.GraphboardSwingActions;
import com.qualara.vis.graphboard.paletteChoice.symbolChoice.AspectRatioChoiceWindow;
import com.qualara.vis.graphboard.paletteChoice.symbolChoice.RotationChoiceWindow;
import com.qualara.vis.graphboard.paletteChoice.symbolChoice.SymbolChoiceWindow;

import javax.swing.JButton;

/**
 * A <code>Palette</code> for choosing symbol, rotation, aspect ratio and size.
 */
public class SymbolPalette extends Palette {

  private static final String HELP_ID = "Graphboard_editing_points";

  public SymbolPalette(Graphboard pGraphboard) {
    // The behavior flag limits the palette to edit mode; "symbol" is the key handed to Palette.
    super("symbol",pGraphboard,GraphboardToolBar.Behavior.ONLY_IN_EDIT_MODE);
    setHelpId(HELP_ID);
  }

  public String[] getValidOrientation() {
    // Restricts the palette to the North and South orientations.
    return new String[]{"North","South"};
  }

  protected void build(Graphboard pGraphboard) {
    GraphboardSwingActions vSwingActions=pGraphboard.getSwingActions();
    SymbolChoiceWindow vSymbolChoice=new SymbolChoiceWindow(pGraphboard);
    PaletteItem vSymbolItem=new PaletteSymbolItem(vSwingActions.SET_SYMBOL,vSymbolChoice,pGraphboard);
    RotationChoiceWindow vRotationChoice=new RotationChoiceWindow(pGraphboard);
    PaletteButtonItem vRotationItem=new PaletteRotationItem(vSwingActions.SET_ROTATION,vRotationChoice,pGraphboard,
      getInternationalizedString("rotationToolTip"));
    AspectRatioChoiceWindow vAspectRatioChoice=new AspectRatioChoiceWindow(pGraphboard);
    PaletteButtonItem vAspectRatioItem=new PaletteAspectRatioItem(vSwingActions.SET_ASPECT_RATIO,vAspectRatioChoice,
        pGraphboard,getInternationalizedString("aspectRatioToolTip"));
    PaletteItem vSizeItem=new PaletteSizeItem(vSwingActions.SET_SIZE,pGraphboard);

    // The cast expects the symbol item's main button to be a JButton; any other button type throws
    // ClassCastException here.
    add(vSymbolItem.makeSingleChoiceComponent(getInternationalizedString("symbolToolTip"),
        (JButton)vSymbolItem.getMainButton()));
    add(vRotationItem.makeWrappedComponent());
    add(vAspectRatioItem.makeWrappedComponent());
    // The size control is built as a joint component and has no choice window of its own.
    add(vSizeItem.makeJointComponent(PaletteInternationalization.getLocalizedMessage("sizeToolTip")));
    setName(PaletteInternationalization.getLocalizedMessage("symbolPalette"));
    setMnemonic('Y');
    setToolTipText(PaletteInternationalization.getLocalizedMessage("symbolPaletteToolTip"));
  }
}
