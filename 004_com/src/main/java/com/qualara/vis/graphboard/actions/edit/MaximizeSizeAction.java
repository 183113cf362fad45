/*
 * A Swing action that applies SetVisualizationSizeAction, with both arguments null, to the
 * graphboard's model. It never disables itself, and a model failure goes to the graphboard's error
 * handler instead of escaping actionPerformed.
 */
package com.qualara.vis.graphboard.actions.edit;

import com.qualara.vis.action.general.SetVisualizationSizeAction;
import com.qualara.vis.graphboard.Graphboard;
import com.qualara.vis.graphboard.actions.ActionInternationalization;
import com.qualara.vis.graphboard.vismodel.NviznModelException;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class MaximizeSizeAction extends AbstractAction
{
   private Graphboard graphboard;

   public MaximizeSizeAction(Graphboard graphboard)
   {
      super(ActionInternationalization.getLocalizedMessage("maximizeGraph"));
      this.graphboard = graphboard;
   }

   @Override
   public void actionPerformed(ActionEvent e)
   {
      try {
         graphboard.getModel().apply(new SetVisualizationSizeAction(null, null));
      } catch (NviznModelException ex) {
         graphboard.getErrorHandler().handleThrowable(ex);
      }
   }

}
