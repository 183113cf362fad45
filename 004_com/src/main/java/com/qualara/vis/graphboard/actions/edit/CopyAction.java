/*
 * This clipboard action copies the current graph. It puts HTML on the clipboard when
 * canExportAsHtml accepts the rendered visualization's specification, and a picture otherwise. Its
 * enabled state is managed by the base class.
 */
package com.qualara.vis.graphboard.actions.edit;

import com.qualara.vis.graphboard.Graphboard;
import com.qualara.vis.graphboard.actions.ActionInternationalization;
import com.qualara.vis.graphboard.util.GraphboardDND;

import java.awt.event.ActionEvent;

import javax.swing.Icon;

/**
 * Copy the blocks/graph
 */
public class CopyAction extends AbstractClipboardAction {
  public CopyAction(Graphboard graphboard, Icon icon) {
    super(graphboard, icon, ActionInternationalization.getLocalizedMessage("copyGraph"));
  }

  public void actionPerformed(ActionEvent e) {
    // The specification tested here comes from the visualization component, not from the model the
    // base class checks for enablement.
    if (canExportAsHtml(graphboard.getVisualizationComponent().getVisualization().getSpecification())) {
      graphboard.toClipboard(GraphboardDND.ExportType.HTML);
    } else {
      graphboard.toClipboard(GraphboardDND.ExportType.PICTURE);
    }
  }
}
