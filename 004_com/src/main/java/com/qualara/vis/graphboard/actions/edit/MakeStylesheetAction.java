/*
 * A Swing action that opens MakeStyleDialog on the graphboard. It is enabled only while the model
 * holds a visualization specification and the graphboard allows editing. The constructor registers
 * it as a model listener, and modelChanged recomputes the enabled state on every model event.
 */
package com.qualara.vis.graphboard.actions.edit;

import com.qualara.vis.graphboard.Graphboard;
import com.qualara.vis.graphboard.actions.ActionInternationalization;
import com.qualara.vis.graphboard.styleSheet.MakeStyleDialog;
import com.qualara.vis.graphboard.vismodel.NviznModelEvent;
import com.qualara.vis.graphboard.vismodel.NviznModelEventListener;
import com.qualara.vis.graphboard.vismodel.NviznModelException;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class MakeStylesheetAction 
   extends AbstractAction implements NviznModelEventListener {
   
   private final Graphboard graphboard;
   
   public MakeStylesheetAction(Graphboard graphboard) {
      super(ActionInternationalization.getLocalizedMessage("makeStylesheet"));
      this.graphboard = graphboard;
      graphboard.getModel().addListener(this);
      // Starts disabled and becomes enabled only after the first model event arrives.
      setEnabled(false);
   }
   
   public void actionPerformed(ActionEvent event) {
      
      new MakeStyleDialog(graphboard, true);
   }

   public void modelChanged(NviznModelEvent event) {
      try {
         setEnabled(
               graphboard.getModel().getVisualizationSpecification() != null &&
               graphboard.isEditEnabled());
      }
      catch (NviznModelException e) {
         // If the specification can't be read, the action is disabled instead of letting the error
         // escape the listener.
         setEnabled(false);
      }
   }
}
