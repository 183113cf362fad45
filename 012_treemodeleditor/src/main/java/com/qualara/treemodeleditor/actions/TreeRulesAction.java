/*
 * Opens the apply-rules or export-rules dialog for the menu id, passing the editor, its frame and
 * the node ids selected in the tree at the moment of the click.
 */
package com.qualara.treemodeleditor.actions;

import com.qualara.treemodeleditor.ApplyRulesDlg;
import com.qualara.treemodeleditor.ExportRulesDlg;
import com.qualara.treemodeleditor.TreeEditor;

import java.awt.event.ActionEvent;

/**
 * This class handles apply and export rule actions.
 */
public class TreeRulesAction extends TreeEditorAction {

  /** Constructs a TreeRulesAction. */
  public TreeRulesAction(TreeEditor editor, String actionId) {
    super(editor, actionId);
    configureAction(false);
  }

  /**
   * Handles ActionEvent
   */
  public void actionPerformed(ActionEvent evt) {

    if (mActionId == "Apply_Rules_Menu_Item") {
      ApplyRulesDlg dlg = new ApplyRulesDlg(mEditor,
              mEditor.getFrame(),
              mEditor.getModelRenderer().getTreeStateInfo().getSelectedNodeIds());
      dlg.show();

    } else if (mActionId == "Export_Rules_Menu_Item") {
      ExportRulesDlg dlg = new ExportRulesDlg(mEditor,
              mEditor.getFrame(),
              mEditor.getModelRenderer().getTreeStateInfo().getSelectedNodeIds());
      // Only the export dialog gets defaults, and they are set before show so the dialog opens
      // with them.
      dlg.setDefaults(0, 0, false);
      dlg.show();
    }
  }
}
