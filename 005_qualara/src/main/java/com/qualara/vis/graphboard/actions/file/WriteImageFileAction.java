/*
 * Base action for raster image exports, configured by an image type and a high-resolution flag;
 * subclasses can replace writeImageFile. actionPerformed asks for a file, then writeImageFile adds
 * the extension, remembers the directory and confirms any overwrite. It then renders the
 * visualization through a Graphics2DProcessor into a BufferedImage and encodes it with ImageIO,
 * using the type's string form as the format name.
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
import com.qualara.vis.processors.Graphics2DProcessor;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.image.BufferedImage;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;

import javax.imageio.ImageIO;
import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

public class WriteImageFileAction extends AbstractAction implements NviznModelEventListener {

  /**
   * Protected so subclasses can reach the model and the visualization component.
   */
  protected Graphboard graphboard; 

  private ImageFileType type;

  /**
   * Boxed, and unboxed when writeImageFile picks the resolution.
   */
  private Boolean highRes;

  private String preference;

  public WriteImageFileAction(String label, Graphboard graphboard, ImageFileType type, Boolean highRes, String preference) {    
    super(label);
    this.graphboard = graphboard;
    this.type = type;
    this.highRes = highRes;
    this.preference = preference;
    graphboard.getModel().addListener(this);
    // Stays disabled until a SPECIFICATION_CHANGED event arrives.
    setEnabled(false);
  }

  public void modelChanged(NviznModelEvent e) {
    // Only this event type enables the action, and nothing here disables it again. The event is
    // dereferenced, so a null event would throw here.
    if (e.getType().equals(NviznModelEvent.SPECIFICATION_CHANGED)) {
      setEnabled(true);
    }
  }

  public void actionPerformed(ActionEvent ae) {
    try {
      VisFileChooser fileChooser = new VisFileChooser(graphboard, GraphboardPreferences.getFile("export"),
          new String[] { "." + type }, ActionInternationalization.getLocalizedMessage("imageFiles",
                      new Object[] { "(*.", type, ")"}), true);

      File out = fileChooser.chooseFile();
      // A cancelled chooser gives null, which writeImageFile treats as a no-op.
      writeImageFile(out);

    } catch (Throwable t) {
      graphboard.getErrorHandler().handleThrowable(t);
    }
  }

  public void writeImageFile(File outputFile) throws IOException, VisualizationException, ClassNotFoundException, 
      NoSuchMethodException, InstantiationException, IllegalAccessException, InvocationTargetException {

    if (outputFile != null) {
      if(!outputFile.getName().endsWith("." + type))
        outputFile = new File(outputFile.getParent(), outputFile.getName() + "." + type);
      // The parent directory is recorded before the overwrite prompt, so it is kept even if the
      // user cancels.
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
              ActionInternationalization.UiBundle.getString("confirm"), JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE) 
          != JOptionPane.OK_OPTION) {
        return;
      }
    }

    // Process for image file generation
    Visualization visualization =
        graphboard.getVisualizationComponent().getVisualization();

    // Generate the tabular/chart page picture
    BufferedImage bufferedImage;
    int saveOutputWidth = visualization.getOutputWidth();
    int saveOutputHeight = visualization.getOutputHeight();

    // The file is created or truncated only after the overwrite confirmation. A 1 MiB buffer wraps
    // the stream.
    FileOutputStream out = new FileOutputStream(outputFile);
    BufferedOutputStream buf = new BufferedOutputStream(out, 1048576);

    if (highRes) {
      // Each dimension is scaled by 5: for example, 800×600 becomes 4000×3000 (25 times the
      // pixels). The scale(5, 5) lets the processor draw in the original coordinates. The white
      // fill is needed because a new TYPE_3BYTE_BGR image has no alpha and starts black.
      bufferedImage = new BufferedImage(saveOutputWidth * 5, saveOutputHeight * 5, BufferedImage.TYPE_3BYTE_BGR);
      Graphics2D g2 = bufferedImage.createGraphics();
      g2.setColor(Color.white);
      g2.fillRect(0, 0, bufferedImage.getWidth(), bufferedImage.getHeight());
      g2.scale(5.0, 5.0);
      Graphics2DProcessor g2Proc = new Graphics2DProcessor(g2);
      visualization.runProcessor(g2Proc);
    } else {
      bufferedImage = new BufferedImage(saveOutputWidth, saveOutputHeight, BufferedImage.TYPE_3BYTE_BGR);
      Graphics2D g2 = bufferedImage.createGraphics();
      g2.setColor(Color.white);
      g2.fillRect(0, 0, bufferedImage.getWidth(), bufferedImage.getHeight());
      Graphics2DProcessor g2Proc = new Graphics2DProcessor(g2);
      visualization.runProcessor(g2Proc);
    }

    // Render the image
    ImageIO.write(bufferedImage, type.toString(), buf);
    // Closing the buffered stream flushes it and closes the underlying file stream.
    buf.close();
  }
}
