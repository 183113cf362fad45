/*
 * Edit-mode-only palette with a dash-style choice control, plus a smoother choice and a
 * normal-distribution button when the experimental preference is on. Docking is offered only on
 * the North and South sides.
 */
package com.qualara.vis.graphboard.palette;

import com.qualara.vis.graphboard.Graphboard;
import com.qualara.vis.graphboard.actions.GraphboardSwingActions;
import com.qualara.vis.graphboard.paletteChoice.lineChoice.DashChoiceWindow;
import com.qualara.vis.graphboard.paletteChoice.lineChoice.SmootherChoiceWindow;
import com.qualara.vis.graphboard.util.GraphboardPreferences;

import java.awt.event.KeyEvent;

public class LinePalette extends Palette
{
  private static final String HELP_ID = "graphboard_editing_fill";


  public LinePalette(Graphboard graphboard)
  {
    super("line", graphboard, GraphboardToolBar.Behavior.ONLY_IN_EDIT_MODE);
    setHelpId(HELP_ID);
  }

  /**
   * Runs from the Palette constructor, so the name, mnemonic and tooltip set here come before this
   * class's constructor body sets the help id.
   */
  protected void build(Graphboard gb)
  {
    GraphboardSwingActions actions = gb.getSwingActions();

    // dash choices
    DashChoiceWindow dashChoiceWindow = new DashChoiceWindow(gb);
    // Pairs the SET_DASH action with its choice window and adds the single-choice component it
    // builds.
    PaletteDashItem dashItem = new PaletteDashItem(actions.SET_DASH, dashChoiceWindow);
    add(dashItem.makeSingleChoiceComponent(PaletteInternationalization.UiBundle.getString("dashToolTip")));

    if (GraphboardPreferences.getBoolean("experimental", false))
    {
      SmootherChoiceWindow smootherChoiceWindow = new SmootherChoiceWindow(gb);
      PaletteSmoothedLineItem smoothItem = new PaletteSmoothedLineItem(actions.ADD_SMOOTHER, smootherChoiceWindow, gb);
      add(smoothItem.makeSingleChoiceComponent(PaletteInternationalization.UiBundle.getString("smoothToolTip")));

      // The two-argument makeImageButton loads no icon file; it only styles the button built from
      // the action.
      add(makeImageButton(actions.ADD_NORMAL_DISTRIBUTION, PaletteInternationalization.UiBundle.getString("normalToolTip")));
    }

    setName(PaletteInternationalization.UiBundle.getString("linePalette"));
    setMnemonic(KeyEvent.VK_L);

    setToolTipText(PaletteInternationalization.UiBundle.getString("linePaletteToolTip"));
  }

  public String[] getValidOrientation()
  {
    // makeDockMenu then offers only North and South, in that order.
    return new String[] {"North", "South"};
  }

}
