/*
 * This clipboard action asks the graphboard to place the ALL export type on the clipboard. It
 * inherits model-driven enablement from the base class, so it is usable only while the model holds
 * a visualization specification.
 */
package com.qualara.vis.graphboard.actions.edit;

import com.qualara.vis.graphboard.Graphboard;
import com.qualara.vis.graphboard.actions.ActionInternationalization;
import com.qualara.vis.graphboard.util.GraphboardDND;

import java.awt.event.ActionEvent;

import javax.swing.Icon;

/**
 * Copy graphic, data table, and html.
 */
public class CopyAllToClipboardAction extends AbstractClipboardAction {
  public CopyAllToClipboardAction(Graphboard graphboard, Icon icon) {
    super(graphboard, icon, ActionInternationalization.getLocalizedMessage("copy"));
  }

  public void actionPerformed(ActionEvent e) {
    graphboard.toClipboard(GraphboardDND.ExportType.ALL);
  }
}
