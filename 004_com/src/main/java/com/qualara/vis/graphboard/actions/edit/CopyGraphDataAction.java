/*
 * This clipboard action asks the graphboard to place the TABLE export type on the clipboard. It
 * inherits enablement from the base class, so it is enabled only while the model holds a
 * visualization specification.
 */
package com.qualara.vis.graphboard.actions.edit;

import com.qualara.vis.graphboard.Graphboard;
import com.qualara.vis.graphboard.actions.ActionInternationalization;
import com.qualara.vis.graphboard.util.GraphboardDND;

import java.awt.event.ActionEvent;

import javax.swing.Icon;

/**
 * Copy the case table
 */
public class CopyGraphDataAction extends AbstractClipboardAction {
  public CopyGraphDataAction(Graphboard graphboard, Icon icon) {
    super(graphboard, icon, ActionInternationalization.getLocalizedMessage("copyGraphData"));
  }

  public void actionPerformed(ActionEvent e) {
    graphboard.toClipboard(GraphboardDND.ExportType.TABLE);
  }
}
