/*
 * Shows a Graphboard whose specification is read from an XML resource on the classpath.
 * DemoSwingController is a SwingInteraction that supplies a checkbox as its component and the
 * default layout strategy. main does all setup on the Swing event thread: it reads the resource
 * text, sets it as the model base, and packs a 500x400 frame.
 */
package demos;

import com.qualara.vis.component.VisualizationComponent;
import com.qualara.vis.graphboard.Graphboard;
import com.qualara.vis.graphboard.vismodel.NviznModelException;
import com.qualara.vis.implementation.SwingInteraction;
import com.qualara.vis.implementation.swingControllers.SwingController;

import java.awt.Dimension;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Locale;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

/**
 * This class demonstrates a Java Swing controller
 */
public class SwingControllerExample {
  
  /**
   * This Swing controller implementation just wraps a JCheckBox.
   */
  public static class DemoSwingController implements SwingInteraction {
    /**
     * Return a JCheckBox
     */
    public JComponent createComponent(VisualizationComponent panel, Locale locale)
    {
      // A new checkbox is made on every call, and both the panel and the locale are ignored.
      return new JCheckBox("Check!");
    }
    
    /* (non-Javadoc)
     * @see com.qualara.vis.implementation.SwingInteraction#getLayoutStrategy()
     */
    public com.qualara.vis.implementation.swingControllers.SwingController.LayoutStrategyType 
    getLayoutStrategy() 
    {
      return SwingController.LayoutStrategyType.defaultSetting;
    }
  
  }

  public static void main(String[] args)
  {
    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        String visualizationSpecification;
        try {
          // A relative name is resolved against this class's package, so the file must sit beside
          // it in the demos package.
          visualizationSpecification = getTextFile("swingControllerExample.xml");
          Graphboard graphboard = new Graphboard();
          graphboard.getModel().setBase(visualizationSpecification, true);
      
          //Create a very simple frame
          JFrame frame = new JFrame("Defect Driver");
          frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
          frame.add(graphboard);
          frame.setPreferredSize(new Dimension(500, 400));
          frame.pack();
          frame.setVisible(true);
          
        } catch(NviznModelException e) {
          // On the event thread a model error can't be declared, so it is rethrown unchecked.
          throw new RuntimeException(e);
        }
      }
    });
  }
  
  /**
   * Convenience function to read a text file from a resource.
   */
  public static String getTextFile(String resourceName)
  {
    StringBuilder builder = new StringBuilder();
    // A missing resource returns null here, and the reader built on it then fails with
    // NullPointerException.
    InputStream in= SwingControllerExample.class.getResourceAsStream(resourceName);
    // The platform default charset is used to decode the file.
    BufferedReader reader = new BufferedReader(new InputStreamReader(in)); 
    try
    {
      String line;
      while ((line=reader.readLine())!=null)
      {
        // Every line gets a '\n', so CRLF endings become LF and a trailing newline is added even
        // if the file lacks one.
        builder.append(line).append('\n');
      }
    } catch (IOException e)
    {
      // On a read error, the text read so far is still returned.
      e.printStackTrace();
    }
    return builder.toString();
  }
  
  
  
}
