/*
 * Sets the tree orientation to top-down, left-to-right or right-to-left by menu id, marks the
 * matching frame menu item, redraws, and then refreshes the tree map dialog if the editor holds
 * one.
 */
package com.qualara.treemodeleditor.actions;

import com.qualara.modelviewer.treeviewer.core.external.ITreeDisplaySettings;
import com.qualara.treemodeleditor.EditorFrame;
import com.qualara.treemodeleditor.TreeEditor;
import com.qualara.treemodeleditor.TreeMapDialog;

import java.awt.event.ActionEvent;

/**
 * This class handles the tree orientation items of the options menu.
 */
public class TreeOrientAction extends TreeEditorAction {

  /** Constructs a TreeOrientAction. */
  public TreeOrientAction(TreeEditor editor, String actionId) {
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

    EditorFrame frame = mEditor.getFrame();
    // Each id stores one orientation constant and marks its own menu item as selected; the other
    // items are not touched here.
    if (mActionId.equals("Top_Down_Menu_Item")) {
      settings.setOrientation( ITreeDisplaySettings.ORIENTATION_TOP_DOWN ); // top down
      frame.setTopDownItemState(true);

    } else if (mActionId.equals("Left_To_Right_Menu_Item")) {
      settings.setOrientation( ITreeDisplaySettings.ORIENTATION_LEFT_TO_RIGHT ); // left to right
      frame.setLeftRightItemState(true);

    } else if (mActionId.equals("Right_To_Left_Menu_Item")) {
      settings.setOrientation( ITreeDisplaySettings.ORIENTATION_RIGHT_TO_LEFT ); // right to left
      frame.setRightLeftItemState(true);
    }

    // The redraw and rerender flag run for any id, matched or not.
    mEditor.getModelRenderer().redraw();
    mEditor.setNeedsRerendering(true);

    // Update the tree map if it exists.
    TreeMapDialog tree = mEditor.getTreeMap();
    // getTreeMap yields null when there is no tree map, and then nothing is refreshed; the refresh
    // follows the settings change so it sees the new orientation.
    if (tree != null) {
      tree.updateTreeMap();
    }

  }
};
