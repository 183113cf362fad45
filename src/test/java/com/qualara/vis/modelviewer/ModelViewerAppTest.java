package com.qualara.vis.modelviewer;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeFalse;

import com.qualara.vis.modelviewer.component.ModelViewerUIComponent;

import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The model viewer window on a PMML model (needs a display; runs under Xvfb).
 */
public class ModelViewerAppTest {

    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();

    @Test
    public void opensClusterModelAndShowsItsViews() throws Exception {
        opensModelAndShowsItsViews("cluster_model.xml");
    }

    /** Its linked view has a graph for each of several features, each with its own cycles. */
    @Test
    public void opensNearestNeighbourModelAndShowsItsViews() throws Exception {
        opensModelAndShowsItsViews("knn_model.xml");
    }

    private void opensModelAndShowsItsViews(String file) throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless());
        File pmml = mFolder.newFile(file);
        InputStream in = ModelViewerAppTest.class.getResourceAsStream("/com/qualara/vis/modelviewer/" + file);
        FileOutputStream out = new FileOutputStream(pmml);
        try {
            out.write(in.readAllBytes());
        } finally {
            out.close();
            in.close();
        }

        ModelViewerApp.main(new String[] {pmml.getPath()});
        final JFrame[] window = new JFrame[1];
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                for (Frame frame : Frame.getFrames()) {
                    if (frame instanceof ModelViewerApp && frame.isVisible()) {
                        window[0] = (JFrame) frame;
                    }
                }
            }
        });
        try {
            assertNotNull(window[0]);
            assertTrue(window[0].getContentPane() instanceof ModelViewerUIComponent);
            ModelViewerUIComponent component = (ModelViewerUIComponent) window[0].getContentPane();
            assertNotNull(component.getGraphboard(true).getVisualizationComponent().getVisualization());
            assertNotNull(component.getGraphboard(false).getVisualizationComponent().getVisualization());
            assertTrue(window[0].getJMenuBar().getMenuCount() >= 2);
        } finally {
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    if (window[0] != null) {
                        window[0].dispose();
                    }
                }
            });
        }
    }
}
