/*
 * EMF export that reuses the parent's chooser flow but overrides the writing step to run an
 * EMFProcessor sized to the visualization's output. Enablement follows model validity instead of
 * the parent's specification-changed events.
 */
package com.qualara.vis.graphboard.actions.file;

import com.qualara.vis.Visualization;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.graphboard.Graphboard;
import com.qualara.vis.graphboard.actions.ActionInternationalization;
import com.qualara.vis.graphboard.util.GraphboardPreferences;
import com.qualara.vis.graphboard.vismodel.NviznModelEvent;
import com.qualara.vis.processors.EMFProcessor;

import java.awt.Rectangle;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;

import javax.swing.JOptionPane;

public class WriteEMFAction extends WriteImageFileAction {

  public WriteEMFAction(Graphboard graphboard) {
    super(ActionInternationalization.UiBundle.getString("writeEMF"), graphboard, ImageFileType.EMF, Boolean.TRUE, "emf");

    // Sets the initial state; the null event is harmless because this override never reads it,
    // unlike the parent's version.
    modelChanged(null);
  }

  public void modelChanged(NviznModelEvent e) {
    setEnabled(graphboard.getModel().isValid());
  }

  @Override
  public void writeImageFile(File outputFile) throws IOException,
  VisualizationException, ClassNotFoundException,
  NoSuchMethodException,
  InstantiationException, IllegalAccessException,
  InvocationTargetException {

    if (outputFile != null) {
      // The suffix is "." plus the EMF type's string form, appended when the name lacks it. The
      // check is case-sensitive, so a differently cased suffix gets a second one.
      if(!outputFile.getName().endsWith("." + ImageFileType.EMF))
        outputFile = new File(outputFile.getParent(), outputFile.getName()
            + "." + ImageFileType.EMF);
      // The directory is remembered before the overwrite prompt, so it is kept even if the user
      // then cancels.
      GraphboardPreferences.putFile("export", outputFile.getParentFile());
    }

    if (outputFile == null) {
      return;
    }

    // If the file already exists, we need to generate a warning message. The user can choose OK
    // or Cancel.  If Cancel, we just return back, and let the user proceed.
    if (outputFile.exists()) {
      if (JOptionPane.showConfirmDialog(graphboard, 
          ActionInternationalization.getLocalizedMessage("overwrite", new Object[]{outputFile.getName()}),
          ActionInternationalization.UiBundle.getString("confirm"), JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE) != JOptionPane.OK_OPTION) {
        return;
      }
    }

    // Process for EMF file generation
    Visualization visualization =
      graphboard.getVisualizationComponent().getVisualization();
    int saveOutputWidth = visualization.getOutputWidth();
    int saveOutputHeight = visualization.getOutputHeight();
    // The processor gets a rectangle at the origin with the current output size and the file path
    // rather than a stream. The visualization's output size is left unchanged.
    EMFProcessor emf = new EMFProcessor(new Rectangle(saveOutputWidth,saveOutputHeight), outputFile.getAbsolutePath(), true);
    visualization.runProcessor(emf);
  }
}
