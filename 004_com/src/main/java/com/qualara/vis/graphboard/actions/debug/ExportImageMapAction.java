/*
 * Lets the user pick an HTML file and writes an image map of the current visualization into it.
 * actionPerformed opens a chooser that starts from the file last remembered under the "export"
 * key. It stores the chosen file back under that key and hands it to writeFile, which streams the
 * output of an ImagemapProcessor run over the visualization into the file. Any throwable raised
 * along that path goes to the graphboard's error handler. modelChanged does nothing.
 */
package com.qualara.vis.graphboard.actions.debug;

import com.qualara.vis.Visualization;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.graphboard.Graphboard;
import com.qualara.vis.graphboard.util.GraphboardPreferences;
import com.qualara.vis.graphboard.util.VisFileChooser;
import com.qualara.vis.graphboard.vismodel.NviznModelEvent;
import com.qualara.vis.graphboard.vismodel.NviznModelEventListener;
import com.qualara.vis.processors.ImagemapProcessor;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;

import javax.swing.AbstractAction;

public class ExportImageMapAction extends AbstractAction implements NviznModelEventListener {
  
  private Graphboard graphboard;
  
  public ExportImageMapAction( Graphboard graphboard) {
    super("Export Image Map");
    this.graphboard = graphboard;
  }
  
  public void actionPerformed(final ActionEvent event) {
    try {
      VisFileChooser chooser = new VisFileChooser(graphboard, GraphboardPreferences.getFile("export"), new String[]{ ".html", ".htm"}, "HTML files (*.htm, *.html)", true);
      File f = chooser.chooseFile();
      if ( f != null) {
        // A .html suffix is added when the name ends in neither .html nor .htm: for example
        // "report" becomes "report.html" in the same directory, while "report.htm" is kept as
        // chosen.
        if (!f.getName().endsWith( ".html") && !f.getName().endsWith( ".htm")) {
          f = new File( f.getParent(), f.getName()+".html");
        }
        GraphboardPreferences.putFile("export", f);
        writeFile( f);
      }
    }
    catch(Throwable th) {
      graphboard.getErrorHandler().handleThrowable(th);
    }
  }

  /**
   * When called directly, exceptions reach the caller instead of the graphboard's error handler.
   */
  public void writeFile( File file) throws IOException, VisualizationException, ClassNotFoundException, NoSuchMethodException, InstantiationException, IllegalAccessException, InvocationTargetException {
    Visualization vis = graphboard.getVisualizationComponent().getVisualization();
    FileOutputStream os = new FileOutputStream(file);
    ImagemapProcessor pr = new ImagemapProcessor( os, "test");
    pr.setGraphID("myGraphId");
    vis.runProcessor(pr);
    os.close();
  }
    
  public void modelChanged(NviznModelEvent event) {
  }

}
