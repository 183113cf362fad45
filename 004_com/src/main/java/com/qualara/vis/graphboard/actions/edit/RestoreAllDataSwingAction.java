/*
 * A Swing action that applies RestoreAllDataAction to the graphboard's model. It is never disabled
 * here. Any Exception from the model, checked or unchecked, goes to the graphboard's error handler
 * instead of being thrown out of actionPerformed.
 */
package com.qualara.vis.graphboard.actions.edit;

import com.qualara.vis.action.filter.RestoreAllDataAction;
import com.qualara.vis.graphboard.Graphboard;
import com.qualara.vis.graphboard.actions.ActionInternationalization;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class RestoreAllDataSwingAction extends AbstractAction {
   
   private final Graphboard graphboard;

   public RestoreAllDataSwingAction(Graphboard graphboard) {
      super(ActionInternationalization.getLocalizedMessage("restoreAllData"));
      this.graphboard = graphboard;
   }
   
   @Override
   public void actionPerformed(ActionEvent evt) {
      try {
         graphboard.getModel().apply(new RestoreAllDataAction());
      }
      catch (Exception e) {
         graphboard.getErrorHandler().handleThrowable(e);
      }
   }

}
