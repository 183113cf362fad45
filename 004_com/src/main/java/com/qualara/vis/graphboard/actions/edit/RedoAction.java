/*
 * A Swing action that calls redo on the graphboard's model and listens to that model to keep its
 * enabled state in step with canRedo. The model reference is cached once in the constructor.
 */
package com.qualara.vis.graphboard.actions.edit;

import com.qualara.vis.graphboard.Graphboard;
import com.qualara.vis.graphboard.actions.ActionInternationalization;
import com.qualara.vis.graphboard.vismodel.NviznModel;
import com.qualara.vis.graphboard.vismodel.NviznModelEvent;
import com.qualara.vis.graphboard.vismodel.NviznModelEventListener;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Icon;

public class RedoAction extends AbstractAction implements NviznModelEventListener {

   private NviznModel model;
   private Graphboard graphboard;
   
   public RedoAction(Graphboard graphboard, Icon icon) {
      super(ActionInternationalization.getLocalizedMessage("redo"), icon);
      this.graphboard = graphboard;
      model = graphboard.getModel();
      model.addListener(this);
      setEnabled(model.canRedo());
   }
   
   @Override
   public void actionPerformed(ActionEvent evt) {
      model.redo();
   }

   @Override
   public void modelChanged(NviznModelEvent event) {
      // Only specification and edit-mode changes recompute the state, and any other event type
      // leaves it unchanged. The action is enabled only when edit mode is on and there is
      // something to redo.
      if (event.getType() == NviznModelEvent.SPECIFICATION_CHANGED ||
          event.getType() == NviznModelEvent.EDIT_MODE_CHANGED) {
         setEnabled(graphboard.isEditEnabled() && model.canRedo());
      }
   }

}
