/*
 * Shows the system page setup dialog on the shared print options' attribute set. Page choices are
 * kept there for later print and preview runs, which read the same options. Like the other print
 * actions, it is enabled only while the model has a visualization specification.
 */
package com.qualara.vis.graphboard.actions.print;

import com.qualara.vis.graphboard.Graphboard;
import com.qualara.vis.graphboard.actions.ActionInternationalization;
import com.qualara.vis.graphboard.util.PrintDefaults;
import com.qualara.vis.graphboard.util.PrintOptions;
import com.qualara.vis.graphboard.vismodel.NviznModelEvent;
import com.qualara.vis.graphboard.vismodel.NviznModelEventListener;
import com.qualara.vis.graphboard.vismodel.NviznModelException;

import java.awt.event.ActionEvent;
import java.awt.print.PrinterJob;

public class PrintSetupAction extends AbstractPrintAction implements NviznModelEventListener
{
  private Graphboard graphboard;

  public PrintSetupAction(Graphboard graphboard)
  {
    super(ActionInternationalization.getLocalizedMessage("pageSetup"), null);
    this.graphboard = graphboard;
    graphboard.getModel().addListener(this);
    this.setEnabled(false);
  }

  public void actionPerformed(ActionEvent actionEvent)
  {
    try
    {
      PrinterJob pj = PrintDefaults.getPrinterJob();
      PrintOptions options = PrintOptions.getInstance();

      // The returned PageFormat is ignored. The dialog updates the attribute set in place, and
      // PrintOptions holds on to it.
      pj.pageDialog(options.getAttributes());
    }
    catch (Throwable t)
    {
      graphboard.getErrorHandler().handleThrowable(t);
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
