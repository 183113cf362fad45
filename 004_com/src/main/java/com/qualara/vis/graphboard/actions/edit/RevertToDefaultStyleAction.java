/*
 * A Swing action labeled from the localized message revertToDefaultStyle. Its actionPerformed
 * hands all the work to Graphboard.revertToUserDefaultStylesheet, it keeps no state beyond the
 * graphboard, and it never disables itself.
 */
package com.qualara.vis.graphboard.actions.edit;

import com.qualara.vis.graphboard.Graphboard;
import com.qualara.vis.graphboard.actions.ActionInternationalization;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Action that reverts the graphboard to the user's default style sheet.
 */
public class RevertToDefaultStyleAction extends AbstractAction {
   
   private final Graphboard graphboard;
   
   public RevertToDefaultStyleAction(Graphboard graphboard) {
      super(ActionInternationalization.getLocalizedMessage("revertToDefaultStyle"));
      this.graphboard = graphboard;
   }
   
   public void actionPerformed(ActionEvent e) {
      graphboard.revertToUserDefaultStylesheet();
   }
}
