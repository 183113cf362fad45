/*
 * A Swing action that applies a ConvertToEmbeddedAction built from the graphboard's user sources
 * and credentials, then tells the user in a message dialog whether the model reported the data as
 * embedded. It never registers as a model listener or disables itself, so it stays enabled, which
 * is AbstractAction's default.
 */
package com.qualara.vis.graphboard.actions.debug;

import com.qualara.vis.action.source.ConvertToEmbeddedAction;
import com.qualara.vis.graphboard.Graphboard;
import com.qualara.vis.graphboard.actions.ActionInternationalization;
import com.qualara.vis.graphboard.vismodel.NviznModelException;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

public class ConvertSourcesToEmbeddedAction extends AbstractAction {
   private final Graphboard graphboard;

   public ConvertSourcesToEmbeddedAction(Graphboard graphboard) {
      super(ActionInternationalization.UiBundle.getString("convertToEmbedded"));
      this.graphboard = graphboard;
   }

   public void actionPerformed(ActionEvent e) {
      try {
         String msg;
         // The boolean returned by apply picks the message key. On an exception no dialog is shown
         // and only the error handler is called.
         if (graphboard.getModel().apply(new ConvertToEmbeddedAction(graphboard.getUserSources(), graphboard.getCredentials()))) {
            msg = ActionInternationalization.UiBundle.getString("dataWasEmbedded");
         }
         else {
            msg = ActionInternationalization.UiBundle.getString("dataNotEmbedded");
         }
         JOptionPane.showMessageDialog(graphboard, msg);
      }
      catch (NviznModelException ex) {
         graphboard.getErrorHandler().handleThrowable(ex);
      }
   }
}
