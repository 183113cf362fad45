/*
 * Always-available palette of interaction toggles taken from the graphboard's
 * GraphboardSwingActions: node drag and tooltips, then three brush shapes, then four layouts, with
 * two 20x12 separators between the groups. Two experimental guide buttons are added only when the
 * experimental preference is on. The Palette constructor calls build before this constructor's
 * body runs, so the name, mnemonic, tooltip and help id are applied after the buttons exist.
 */
package com.qualara.vis.graphboard.palette;

import com.qualara.vis.graphboard.Graphboard;
import com.qualara.vis.graphboard.actions.GraphboardSwingActions;
import com.qualara.vis.graphboard.actions.StatefulAction;
import com.qualara.vis.graphboard.util.GraphboardPreferences;
import com.qualara.vis.graphboard.util.UiHelper;

import java.awt.Dimension;
import java.awt.event.KeyEvent;

import javax.swing.AbstractButton;
import javax.swing.JToggleButton;

public class InteractionsPalette extends Palette
{
  private static final String HELP_ID = "graphboard_exploring_intro";
  public InteractionsPalette(Graphboard graphboard)
  {
    super("interactions", graphboard, Behavior.ALWAYS_AVAILABLE);
    setName(PaletteInternationalization.UiBundle.getString("interactionsPalette"));

    setMnemonic(KeyEvent.VK_I);
    setToolTipText ( PaletteInternationalization.UiBundle.getString("interactionsToolTip") );
    
    setHelpId(HELP_ID);
  }

  /**
   * Called from the Palette constructor while this subclass's instance fields are not yet set, so
   * only static fields like HELP_ID are safe to use here.
   */
  protected void build(Graphboard gb)
  {
    GraphboardSwingActions actions = gb.getSwingActions();

    addToggleButton(actions.TOGGLE_NODE_DRAG_CONTROLLER, "nodeDragToolTip");
    addToggleButton(actions.TOGGLE_TOOLTIP_CONTROLLER, "toolTipToolTip");

    // The experimental preference defaults to false.
    if (GraphboardPreferences.getBoolean("experimental", false))
    {
      addButton(actions.EXPERIMENTAL_ADD_DIAGONAL_GUIDE_ACTION, "diagonalGuideToolTip");
      addButton(actions.EXPERIMENTAL_ADD_FUNCTION_GUIDE_ACTION, "functionGuideToolTip");
    }

    addSeparator(new Dimension(20, 12));

    addToggleButton(actions.TOGGLE_RECTANGLE_BRUSH, "rectangleBrushTip");
    addToggleButton(actions.TOGGLE_BAND_BRUSH, "bandBrushTip");
    addToggleButton(actions.TOGGLE_LASSO_BRUSH, "lassoBrushTip");

    addSeparator(new Dimension(20, 12));

    addToggleButton(actions.SET_LAYOUT_NETWORK, "networkToolTip");
    addToggleButton(actions.SET_LAYOUT_DAG, "dagToolTip");
    addToggleButton(actions.SET_LAYOUT_GRID, "gridToolTip");
    addToggleButton(actions.SET_LAYOUT_CIRCLE, "circleToolTip");

  }

  private AbstractButton addToggleButton (StatefulAction action, String tipTag)
  {
    // Each toggle gets a tooltip looked up by its tag and an Enter key binding. It then goes
    // through GraphboardToolBar.add, which also binds F1.
    JToggleButton button = makeToggleButton(action, PaletteInternationalization.UiBundle.getString(tipTag));
    UiHelper.addEnterKeyToToggleButton(button);
    add(button);
    return button;

  }
}
