/*
 * Toggles one of four tree label options in the custom display settings, picked by menu id, and
 * redraws the tree only when one of them changed.
 */
package com.qualara.treemodeleditor.actions;

import com.qualara.modelviewer.treeviewer.core.external.ITreeDisplaySettings;
import com.qualara.treemodeleditor.TreeEditor;

import java.awt.event.ActionEvent;

/**
 * This class handles the tree labeling items of the options menu.
 */
public class TreeLabelAction extends TreeEditorAction {

  /** Constructs a TreeLabelAction. */
  public TreeLabelAction(TreeEditor editor, String actionId) {
    super(editor, actionId);
    configureAction(false);
  }

  /** Handles ActionEvent */
  public void actionPerformed(ActionEvent evt) {
    ITreeDisplaySettings settings
            = mEditor.getModelRenderer().getTreeDisplaySettings();
    if (settings == null) {
      System.out.println("** No ITreeDisplaySettings interface! ** "); //NON-NLS
      return;
    }

    mEditor.getFrame();
    // Each branch reads a flag and writes back its negation, so repeated clicks on the same item
    // alternate it.
    if (mActionId.equals("Pred_Ranges_Menu_Item")) {
      boolean labelShown = settings.getCustomSettings().getUpperLabelDisplayState();
      settings.getCustomSettings().showUpperLabel(!labelShown);

    } else if (mActionId.equals("Branch_Stats_Menu_Item")) {
      // This branch reads the predictor statistics flag and writes the branch statistics label, so
      // a click sets the label to the opposite of that flag.
      boolean labelShown = settings.getCustomSettings().getShowPredictorStatistics();
      settings.getCustomSettings().showBranchStatisticsLabel(!labelShown);

    } else if (mActionId.equals("Branch_Variable_Menu_Item")) {
      boolean labelShown = settings.getCustomSettings().getLowerLabelDisplayState();
      settings.getCustomSettings().showLowerLabel(!labelShown);

    } else if (mActionId.equals("Text_Ranges_Menu_Item")) {
      boolean labelShown = settings.getCustomSettings().getFriendlierRangeDisplay();
      settings.getCustomSettings().showFriendlierRangeDisplay(!labelShown);

    } else {
      // An unmatched id returns here, skipping the redraw and rerender flag below, so nothing is
      // repainted.
      return;
    }

    mEditor.getModelRenderer().redraw();
    mEditor.setNeedsRerendering(true);
  }
};
