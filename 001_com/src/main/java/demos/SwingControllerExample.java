/*
 * Loads a visualization specification from an XML resource beside this class and shows it in a
 * window, doing all the Swing work on the event dispatch thread. getTextFile supplies the XML
 * text. DemoSwingController is a minimal Swing interaction that supplies a checkbox with the
 * default layout strategy.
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

public class SwingControllerExample  {


    public static void main(String[] args) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                try {
                    String specXml = getTextFile("swingControllerExample.xml");
                    Graphboard g = new Graphboard();

                    // The whole XML text becomes the model's base; a model error is rethrown
                    // unchecked on the event thread.
                    g.getModel().setBase(specXml, Boolean.TRUE);
                    JFrame jf = new JFrame("Defect Driver");
                    jf.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
                    jf.add(g);
                    jf.setPreferredSize(new Dimension(500, 400));
                    jf.pack();
                    jf.setVisible(true);
                } catch (NviznModelException e) {
                    throw new RuntimeException(e);
                }
            }
        });
    }

    public static class DemoSwingController implements SwingInteraction {

        /**
         * Returns a new checkbox on each call; the visualization data and locale are not used.
         */
        public JComponent createComponent(VisualizationComponent visData, Locale locale) {

            return new JCheckBox("Check!");
        }


        public SwingController.LayoutStrategyType getLayoutStrategy() {
            return SwingController.LayoutStrategyType.defaultSetting;
        }
    }


    /**
     * Reads a resource relative to the demos package line by line and joins the lines with a
     * newline after each one. A missing resource makes the InputStreamReader constructor throw. A
     * read error is printed, and the text read so far is returned.
     */
    public static String getTextFile(String filename) {
        StringBuilder sb = new StringBuilder();

        InputStream in = SwingControllerExample.class.getResourceAsStream(filename);
        BufferedReader r = new BufferedReader(new InputStreamReader(in));
        String line;
        try {
            while((line = r.readLine()) != null) {
                sb.append(line).append("\n");
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return sb.toString();
    }


}
