/*
 * Checks the model viewer used as a library, without opening a window of its own. Each test makes
 * a viewer with ModelViewer.make and gives it the bundled cluster model through clusterModel, then
 * reads back what the viewer offers: the views it lists and which of them show, the visualizations
 * it builds for them by name, the revised PMML document, or its handling of data and release. The
 * Before method skips every test where the graphics environment is headless.
 */
package com.qualara.vis.modelviewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.qualara.vis.Visualization;
import com.qualara.vis.modelviewer.util.ArraySource;
import com.qualara.vis.modelviewer.view.ViewInfo;

import java.awt.GraphicsEnvironment;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

import org.junit.Assume;
import org.junit.Before;
import org.junit.Test;
import org.w3c.dom.Document;

/**
 * The model viewer as a library: a PMML cluster model in, its views and their visualizations out.
 */
public class ModelViewerTest {

    /**
     * An assumption rather than an assertion, so on a machine without a display each test is
     * reported as skipped, not as failed.
     */
    @Before
    public void needsDisplay() {
        Assume.assumeFalse(GraphicsEnvironment.isHeadless());
    }

    /**
     * Opens a new UTF-8 reader on the bundled model at each call, so every test starts from its
     * own stream; nothing here closes it.
     */
    static Reader clusterModel() throws Exception {
        return new InputStreamReader(ModelViewerTest.class.getResourceAsStream("/com/qualara/vis/modelviewer/cluster_model.xml"), "UTF-8");
    }

    @Test
    public void clusterModelGivesItsViewsAndTheirVisualizations() throws Exception {
        ModelViewer viewer = ModelViewer.make();
        viewer.setPmml(clusterModel());
        assertNotNull(viewer.getComponent());

        List<String> names = new ArrayList<String>();
        String shownMain = null;
        String shownAux = null;
        // Collects every view's name and records which showing view is the main one and which is
        // auxiliary; if two of one kind were showing, the one listed last would be kept.
        for (ViewInfo info : viewer.getViewInformation()) {
            names.add(info.getName());
            if (info.isShowing()) {
                if (info.isMainView()) {
                    shownMain = info.getName();
                } else {
                    shownAux = info.getName();
                }
            }
        }
        assertTrue(names.toString(), names.contains("Summary"));
        assertTrue(names.toString(), names.contains("Main"));
        assertTrue(names.toString(), names.contains("SummaryDetail"));
        // the summary shows beside the cluster sizes when a cluster model opens
        assertEquals("Summary", shownMain);
        assertEquals("SummaryDetail", shownAux);

        // Each of the three views is built by its name, and its specification must hold a child
        // specification with the id "graph".
        for (String name : new String[] {"Summary", "Main", "SummaryDetail"}) {
            Visualization visualization = viewer.makeVisualizationForView(name);
            assertNotNull(name, visualization);
            assertNotNull(name, visualization.getSpecification().getSpecification("graph"));
        }
    }

    @Test
    public void revisedPmmlKeepsTheClusterLabels() throws Exception {
        ModelViewer viewer = ModelViewer.make();
        viewer.setPmml(clusterModel());
        // The bundled model's labels come back in the revised document as two CustomCluster
        // elements, the first labelled "Younger".
        Document revised = viewer.getRevisedPmml();
        org.w3c.dom.NodeList custom = revised.getElementsByTagName("CustomCluster");
        assertEquals(2, custom.getLength());
        assertEquals("Younger", ((org.w3c.dom.Element) custom.item(0)).getAttribute("label"));
    }

    /**
     * getComponent is never called here, so setData and release run on a viewer whose component
     * was never asked for; the test passes as long as neither throws.
     */
    @Test
    public void dataAndReleaseBeforeTheComponentIsMade() throws Exception {
        ModelViewer viewer = ModelViewer.make();
        viewer.setPmml(clusterModel());
        viewer.setData(new ArraySource(new String[] {"age"}, new String[][] {{"30"}}, "extra"));
        viewer.release();
    }
}
