package com.qualara.vis.graphboard.actions.edit;

import com.qualara.vis.graphboard.Graphboard;
import com.qualara.vis.graphboard.actions.ActionInternationalization;
import com.qualara.vis.graphboard.vismodel.NviznModelEvent;
import com.qualara.vis.graphboard.vismodel.NviznModelEventListener;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 *  Action which restores the last known GPL of the model as its base
 *  specification when the model no longer has a GPL.
 */
public class RevertToLastGPLAction extends AbstractAction 
   implements NviznModelEventListener {
   
   private final Graphboard graphboard;
   /**
    * Most recent non-null GPL seen; it stays null until the model has had a GPL.
    */
   private String lastGPL = null;
   
   public RevertToLastGPLAction(Graphboard graphboard) {
      super(ActionInternationalization.getLocalizedMessage("revertGPL"));
      this.graphboard = graphboard;
      graphboard.getModel().addListener(this);
      lastGPL = graphboard.getModel().getGpl();
   }
   
   public void actionPerformed(ActionEvent e) {
      try {
         if (lastGPL != null) {
            // A null lastGPL makes this a no-op.
            graphboard.getModel().setBase(lastGPL, Boolean.FALSE);
         }
      }
      catch (Exception ex) {
         graphboard.getErrorHandler().handleThrowable(ex);
      }
   }

   public void modelChanged(NviznModelEvent event) {
      String currentGPL = graphboard.getModel().getGpl();
      
      // Enabled only if the current GPL is empty but the lastGPL isn't
      setEnabled(currentGPL == null && lastGPL != null);

      // Keep track of the last GPL used
      if (currentGPL != null) {
         // A null GPL never overwrites the value kept here; that is why the revert still works
         // after the GPL is cleared.
         lastGPL = currentGPL;
      }
   }

}
