/*
 * Exports the visualization as an HTML file by running a VMLProcessor into a file stream.
 * actionPerformed asks for a target starting from the remembered export location, adds an
 * extension if needed, records the location, then calls writeFile. Disabled until a model event
 * reports a valid model.
 */
package com.qualara.vis.graphboard.actions.file;

import com.qualara.vis.Visualization;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.graphboard.Graphboard;
import com.qualara.vis.graphboard.actions.ActionInternationalization;
import com.qualara.vis.graphboard.util.GraphboardPreferences;
import com.qualara.vis.graphboard.util.VisFileChooser;
import com.qualara.vis.graphboard.vismodel.NviznModelEvent;
import com.qualara.vis.graphboard.vismodel.NviznModelEventListener;
import com.qualara.vis.processors.VMLProcessor;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;

import javax.swing.AbstractAction;

public class WriteHTMLFileAction extends AbstractAction implements
    NviznModelEventListener {

  private Graphboard graphboard;

  private static final String KEY = "exportHTML";

  public WriteHTMLFileAction(Graphboard graphboard) {
    super(ActionInternationalization.UiBundle.getString(KEY));
    this.graphboard = graphboard;
    graphboard.getModel().addListener(this);
    setEnabled(false);
  }

  public void modelChanged(NviznModelEvent e) {
    setEnabled(graphboard.getModel().isValid());
  }

  public void actionPerformed(ActionEvent ae) {
    try {
      VisFileChooser fileChooser = new VisFileChooser(graphboard, GraphboardPreferences.getFile("export"),
          new String[] { ".html", ".htm" }, 
          ActionInternationalization.getLocalizedMessage("htmlFiles", new Object[] { "(*.htm, *.html)" }), true);

      // Null means the chooser was cancelled, and nothing is written.
      File out = fileChooser.chooseFile();

      if (out != null) {
        // For example, "report" becomes "report.html", while "report.htm" and "report.html" are
        // kept.
        if(!(out.getName().endsWith(".html")) && !(out.getName().endsWith(".htm")))
          out = new File(out.getParent(), out.getName() + ".html");
        // The file itself is stored under "export", whereas the image actions store its parent
        // directory.
        GraphboardPreferences.putFile("export", out);
        writeFile(out);
      }
    } catch (Throwable t) {
      // Any Throwable from the chooser or the write is reported through the graphboard's error
      // handler.
      graphboard.getErrorHandler().handleThrowable(t);
    }
  }

  /**
   * Writes without an existence check; any existing file is replaced. The stream is opened before
   * the processor runs and closed after it returns.
   */
  public void writeFile(File outputFile) throws IOException,
      VisualizationException, ClassNotFoundException,
      NoSuchMethodException, InstantiationException, IllegalAccessException,
      InvocationTargetException {

    // Process for HTML file generation
    Visualization visualization = graphboard.getVisualizationComponent()
        .getVisualization();

    // Write the html file
    FileOutputStream fileWriter = new FileOutputStream(outputFile);
    VMLProcessor vml = new VMLProcessor(fileWriter, true, false,
        "http://unknown");

    // Run the HTML processor
    visualization.runProcessor(vml);
    fileWriter.close();
  }
}
