/*
 * Prints the visualization. The action stays disabled until a model event shows a visualization
 * specification. When fired, it names the job after the current file, shows the system print
 * dialog on the shared print options' attributes, and hands the visualization's custom output
 * manager to the printer job as its pageable. Any throwable on that path goes to the graphboard's
 * error handler.
 */
package com.qualara.vis.graphboard.actions.print;

import com.qualara.vis.CustomOutputManager;
import com.qualara.vis.graphboard.Graphboard;
import com.qualara.vis.graphboard.actions.ActionInternationalization;
import com.qualara.vis.graphboard.actions.file.CurrentFile;
import com.qualara.vis.graphboard.util.PrintDefaults;
import com.qualara.vis.graphboard.util.PrintOptions;
import com.qualara.vis.graphboard.vismodel.NviznModelEvent;
import com.qualara.vis.graphboard.vismodel.NviznModelEventListener;
import com.qualara.vis.graphboard.vismodel.NviznModelException;
import com.qualara.vis.implementation.ComponentNavigation;

import java.awt.event.ActionEvent;
import java.awt.print.PrinterJob;

import javax.swing.Icon;

public class PrintAction extends AbstractPrintAction implements NviznModelEventListener
{   
  private Graphboard graphboard;
  private CurrentFile currentFile;
  
  public PrintAction(Graphboard graphboard, CurrentFile currentFile, Icon icon) 
  {
    super(ActionInternationalization.getLocalizedMessage("print"), icon );
    this.currentFile = currentFile;
    this.graphboard = graphboard;
    // Listening lets modelChanged switch the action on and off. It starts disabled because no
    // specification is known before the first model event.
    graphboard.getModel().addListener(this);
    this.setEnabled(false);
  }
  
  public void actionPerformed(ActionEvent actionEvent)
  {
    try
    {
      PrinterJob pj = PrintDefaults.getPrinterJob();
      PrintOptions options = PrintOptions.getInstance();
      
      // With a current file, its name goes into the localized job name; without one, a generic
      // localized name is used.
      if (currentFile.getFile() != null)
        pj.setJobName(ActionInternationalization.getLocalizedMessage("printJobnameWithFile", new Object[]{currentFile.getFile().getName()}));
      else
        pj.setJobName(ActionInternationalization.getLocalizedMessage("printJobnameNoFile"));
        
      
      // printDialog returns false on cancel, and then nothing prints. The same attribute set feeds
      // the dialog and the print call, so choices made in the dialog reach the job.
      if (pj.printDialog(options.getAttributes()))
      {
        //this will cause the handling of custom output styles and other custom output issues
        CustomOutputManager com = graphboard.getVisualizationComponent()
          .getVisualization().getCustomOutputManager(options.getPageFormat());
        // No top continuation text is set. The bottom text wraps the job name, e.g. a job named
        // "Sales" prints "(Sales continued)".
        com.setContinuationText(null , "("+pj.getJobName()+" continued)");
        // Under table-scroll navigation, shrink-to-fit is switched off in both directions before
        // the pages are handed over.
        if (graphboard.getVisualizationComponent().getNavigation().getMethod() == ComponentNavigation.Method.TABLE_SCROLL)
          com.setShrinkToFit(false, false);
        pj.setPageable(com);
        pj.print(options.getAttributes());
      }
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
      // The action is enabled exactly when the model has a specification. If the model throws
      // while asked, the action is disabled.
      this.setEnabled(graphboard.getModel().getVisualizationSpecification() != null);
    }
    catch (NviznModelException e)
    {
      this.setEnabled(false);
    }
  }
}
