/*
 * Opens a modal print preview dialog around a PrintCenter, wired to the shared print and page
 * setup actions from the graphboard's Swing actions. Like the other print actions, it is enabled
 * only while the model has a visualization specification. Failures go to the graphboard's error
 * handler.
 */
package com.qualara.vis.graphboard.actions.print;

import com.qualara.vis.component.VisualizationComponent;
import com.qualara.vis.graphboard.Graphboard;
import com.qualara.vis.graphboard.actions.ActionInternationalization;
import com.qualara.vis.graphboard.actions.GraphboardSwingActions;
import com.qualara.vis.graphboard.vismodel.NviznModelEvent;
import com.qualara.vis.graphboard.vismodel.NviznModelEventListener;
import com.qualara.vis.graphboard.vismodel.NviznModelException;

import java.awt.Frame;
import java.awt.event.ActionEvent;

import javax.swing.Action;
import javax.swing.JDialog;
import javax.swing.JOptionPane;

public class PrintPreviewAction extends AbstractPrintAction implements NviznModelEventListener
{
  private final Graphboard graphboard;

  public PrintPreviewAction(Graphboard graphboard)
  {
    super(ActionInternationalization.getLocalizedMessage("printPreview"), null);
    this.graphboard = graphboard;
    graphboard.getModel().addListener(this);
    this.setEnabled(false);
  }

  public void actionPerformed(ActionEvent actionEvent)
  {
    try
    {
      VisualizationComponent component = graphboard.getVisualizationComponent();
      // The dialog's owner is the frame that contains the visualization component.
      Frame owner = JOptionPane.getFrameForComponent(component.getJComponent());
      // The dialog is modal, so setVisible below blocks until it is closed.
      JDialog dialog = new JDialog(owner, (String) getValue(Action.NAME), true);
      GraphboardSwingActions swingActions = graphboard.getSwingActions();
      // Requires that PRINT holds a PrintAction; any other type throws ClassCastException, which
      // the catch sends to the error handler.
      PrintAction printAction = (PrintAction)swingActions.PRINT;
      // A set attribute set is copied onto the shared print action before the preview opens. When
      // none is set, the print action keeps its own.
      if (pras != null)
        printAction.setPrintRequestAttributeSet(pras);
      PrintCenter panel = new PrintCenter(component,
          printAction,
          swingActions.SET_PRINT_SETUP);
      dialog.getContentPane().add(panel);
      dialog.pack();
      dialog.setVisible(true);
    }
    catch (Exception e)
    {
      graphboard.getErrorHandler().handleThrowable(e);
    }
  }

  public void modelChanged(NviznModelEvent nviznModelEvent)
  {
    try
    {
      // Enabled exactly when the model has a specification. A model exception disables the action.
      this.setEnabled(graphboard.getModel().getVisualizationSpecification() != null);
    }
    catch (NviznModelException e)
    {
      this.setEnabled(false);
    }
  }
}
