package com.qualara.charteditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeFalse;

import java.awt.GraphicsEnvironment;
import java.nio.ByteBuffer;

import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * MyEditor opens a chart in the editor window (run under Xvfb).
 */
public class MyEditorTest {

    @Test
    public void opensTheChartInTheEditorWindow() throws Exception {
        assumeFalse("needs a display", GraphicsEnvironment.isHeadless());
        final MyEditor[] editor = new MyEditor[1];
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                try {
                    editor[0] = new MyEditor(ChartImagerTest.CHART.getBytes("UTF-8"), ByteBuffer.wrap(new byte[0]), null);
                    editor[0].show();
                } catch (final Exception e) {
                    throw new RuntimeException(e);
                }
            }
        });
        try {
            final EditorInfo info = editor[0].getEditorInfo();
            assertTrue(editor[0].getFrame().isShowing());
            assertEquals(UILocale.getLabel("ChartEditorFrameTitle"), editor[0].getFrame().getTitle());
            assertNotNull("the chart is drawn", info.getImageComponent().getImage());
            assertEquals(info.getVisualizationSpecification().getOutputSize().width,
                    info.getImageComponent().getImage().getWidth());
            assertTrue("the agents' commands are in the menus", editor[0].getFrame().getJMenuBar().getMenu(1).getItemCount() > 0);
            assertNotNull(editor[0].getDTDPath());
        } finally {
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    editor[0].close();
                }
            });
        }
    }
}
