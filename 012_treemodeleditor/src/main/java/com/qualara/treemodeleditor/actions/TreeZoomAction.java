package com.qualara.treemodeleditor.actions;

import com.qualara.modelviewer.treeviewer.core.external.ITreeDisplaySettings;
import com.qualara.treemodeleditor.ScaleDialog;
import com.qualara.treemodeleditor.TreeEditor;

import java.awt.event.ActionEvent;

/**
 * This class handles the tree zoom items of the options menu.
 */
public class TreeZoomAction extends TreeEditorAction {

  /** Constructs a TreeZoomAction. */
  public TreeZoomAction(TreeEditor editor, String actionId) {
    super(editor, actionId);
    configureAction(false);
  }

  /** Handles ActionEvent */
  public void actionPerformed(ActionEvent evt) {
    // Get tree settings (highlighting, content type, orientation, label display etc.)
    ITreeDisplaySettings settings
            = mEditor.getModelRenderer().getTreeDisplaySettings();
    if (settings == null) {
      System.out.println("** No ITreeDisplaySettings interface! ** "); //NON-NLS
      return;
    }

    // The settings null check runs before the id test, so a missing settings interface aborts even
    // for the zoom item.
    if (mActionId.equals("Zoom_Menu_Item")) {
      // The dialog starts from the current zoom factor.
      ScaleDialog dlg = new ScaleDialog(mEditor, settings.getZoomFactor());
      dlg.show();
    }
  }
}
