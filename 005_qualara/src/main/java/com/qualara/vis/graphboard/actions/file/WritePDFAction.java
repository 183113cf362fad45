package com.qualara.vis.graphboard.actions.file;

import com.qualara.vis.Visualization;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.graphboard.Graphboard;
import com.qualara.vis.graphboard.actions.ActionInternationalization;
import com.qualara.vis.graphboard.util.GraphboardPreferences;
import com.qualara.vis.graphboard.vismodel.NviznModelEvent;
import com.qualara.vis.processors.GraphicsProcessor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;

import javax.swing.JOptionPane;

public class WritePDFAction extends WriteImageFileAction {

  /**
   * Null when pdflib or the PDF processor cannot be loaded. The action then stays disabled.
   */
  private final Class pdfProcessorClass;

  public WritePDFAction(Graphboard graphboard) {

    super(ActionInternationalization.UiBundle.getString("writePDF"), graphboard, ImageFileType.PDF, Boolean.TRUE, "pdf");

    Class clazz = null;
    try {
      // PDF export needs pdflib and the PDF processor on the classpath
      Class.forName("com.pdflib.pdflib");
      clazz = Class.forName("com.qualara.vis.processors.PDFProcessor");
    } catch (Throwable t) {
      // do nothing, just don't create clazz
    }
    pdfProcessorClass = clazz;

    modelChanged(null);
  }

  public void modelChanged(NviznModelEvent e) {
    setEnabled(pdfProcessorClass != null && graphboard.getModel().isValid());
  }

  @Override
  public void writeImageFile(File outputFile)
    throws IOException, VisualizationException, ClassNotFoundException,
    NoSuchMethodException, InstantiationException,
    IllegalAccessException, InvocationTargetException {

    if (outputFile != null) {
      if (!outputFile.getName().endsWith("." + ImageFileType.PDF))
        outputFile = new File(outputFile.getParent(), outputFile.getName()
            + "." + ImageFileType.PDF);
      GraphboardPreferences.putFile("export", outputFile.getParentFile());
    }

    if (outputFile == null) {
      return;
    }

    // If the file already exists, we need to generate a warning message. The
    // user can choose OK
    // or Cancel. If Cancel, we just return back, and let the user proceed.
    if (outputFile.exists()) {
      if (JOptionPane.showConfirmDialog(graphboard, 
          ActionInternationalization.getLocalizedMessage("overwrite", new Object[]{outputFile.getName()}),
          ActionInternationalization.UiBundle.getString("confirm"), JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE) 
          != JOptionPane.OK_OPTION) {
        return;
      }
    }

    FileOutputStream out = new FileOutputStream(outputFile);

    GraphicsProcessor pdfProcessor = (GraphicsProcessor) pdfProcessorClass.getConstructor(
      OutputStream.class).newInstance(out);

    // Process for PDF file generation
    Visualization visualization = graphboard.getVisualizationComponent().getVisualization();

    // Generate the tabular/chart page picture
    int saveOutputWidth = visualization.getOutputWidth();
    int saveOutputHeight = visualization.getOutputHeight();

    // A size of 0,0 makes the visualization report its natural size. Each dimension is then capped
    // at 10000, so 12000x800 becomes 10000x800.
    visualization.setOutputSize(0, 0);
    // Clamp the output size to at most 10000 in each dimension.
    int maxWidth = visualization.getOutputWidth();
    int maxHeight = visualization.getOutputHeight();
    if (maxWidth > 10000 || maxHeight > 10000) {
      maxWidth = Math.min(10000, maxWidth);
      maxHeight = Math.min(10000, maxHeight);
      visualization.setOutputSize(maxWidth, maxHeight);
    }
    visualization.runProcessor(pdfProcessor);
    // The caller's output size is restored after rendering, but not if the processor throws.
    visualization.setOutputSize(saveOutputWidth, saveOutputHeight);

    out.close();
  }
}
