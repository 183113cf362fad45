/*
 * Builds an always-available palette of buttons bound to graphboard actions. Toggle buttons cover
 * node dragging, tooltips, three brush types and four layouts, and two guide buttons appear only
 * when the experimental preference is on. Groups are divided by 20 x 12 separators, and tooltip
 * keys are resolved through PaletteInternationalization.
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

@SuppressWarnings("serial")
public class InteractionsPalette extends Palette {

  private static final String HELP_ID = "graphboard_exploring_intro";

  public InteractionsPalette(Graphboard model) {
    // With ALWAYS_AVAILABLE, isShowable is always true, so switching edit mode never hides this
    // palette.
    super("interactions", model, GraphboardToolBar.Behavior.ALWAYS_AVAILABLE);
    setName(PaletteInternationalization.getLocalizedMessage("interactionsPalette"));
    setMnemonic(KeyEvent.VK_I);
    setToolTipText(PaletteInternationalization.getLocalizedMessage("interactionsToolTip"));
    setHelpId(HELP_ID);
  }

  @Override
  protected void build(Graphboard model) {

    {
      GraphboardSwingActions actions = model.getSwingActions();
      addToggleButton(actions.TOGGLE_NODE_DRAG_CONTROLLER, "nodeDragToolTip");
      addToggleButton(actions.TOGGLE_TOOLTIP_CONTROLLER, "toolTipToolTip");
      // The preference defaults to false, so the two guide buttons appear only when it has been
      // set to true.
      if (GraphboardPreferences.getBoolean("experimental", false)) {
        addButton(actions.EXPERIMENTAL_ADD_DIAGONAL_GUIDE_ACTION,
                "diagonalGuideToolTip");
        addButton(actions.EXPERIMENTAL_ADD_FUNCTION_GUIDE_ACTION,
                "functionGuideToolTip");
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
  }

  /**
   * Builds the toggle through the inherited makeToggleButton with the localized tooltip and adds
   * Enter key handling through UiHelper. Adding it through GraphboardToolBar.add also binds F1 to
   * the palette help on the button itself.
   */
  private AbstractButton addToggleButton(final StatefulAction action,
          String toolTipKey) {
    final JToggleButton toggle = makeToggleButton(action,
            PaletteInternationalization.getLocalizedMessage(toolTipKey));
    UiHelper.addEnterKeyToToggleButton(toggle);
    add(toggle);
    return toggle;
  }

}
