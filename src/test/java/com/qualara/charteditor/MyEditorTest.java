package com.qualara.charteditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeFalse;

import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.nio.ByteBuffer;

import javax.swing.JMenu;
import javax.swing.SwingUtilities;

import org.junit.Test;

import com.qualara.charteditor.factory.ItemPickHelper;
import com.qualara.vis.ItemInfo;
import com.qualara.vis.specification.element.IntervalSpecification;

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
                    editor[0] = new MyEditor(ChartImagerTest.chart(), ByteBuffer.wrap(new byte[0]), null);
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

            // a click selects the item drawn last there: the bar, not the chart behind it
            assertTrue(info.getVisualizationSpecification().getSpecification(ItemPickHelper.getInstance()
                    .pick(new Point(300, 200), info, false).getName()) instanceof IntervalSpecification);
            // a label tells the bounds of the cell it lies in
            final ISelectedItem label = ItemPickHelper.getInstance().pick(new Point(300, 291), info, false);
            assertTrue(((Rectangle2D) label.getItemInfo().get(ItemInfo.CELL_SHAPE_KEY)).contains(300, 291));
        } finally {
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    editor[0].close();
                }
            });
        }
    }

    @Test
    public void anEditRedrawsTheChart() throws Exception {
        assumeFalse("needs a display", GraphicsEnvironment.isHeadless());
        final MyEditor[] editor = new MyEditor[1];
        final BufferedImage[] images = new BufferedImage[2];
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                try {
                    editor[0] = new MyEditor(ChartImagerTest.chart(), ByteBuffer.wrap(new byte[0]), null);
                    images[0] = editor[0].getEditorInfo().getImageComponent().getImage();
                    // Options > Show Gridline
                    final JMenu options = editor[0].getFrame().getJMenuBar().getMenu(2);
                    for (int i = 0; i < options.getItemCount(); i++) {
                        if ("ShowGridline".equals(options.getItem(i).getActionCommand())) {
                            options.getItem(i).doClick();
                        }
                    }
                    images[1] = editor[0].getEditorInfo().getImageComponent().getImage();
                } catch (final Exception e) {
                    throw new RuntimeException(e);
                } finally {
                    editor[0].close();
                }
            }
        });
        int changed = 0;
        for (int x = 0; x < images[0].getWidth(); x++) {
            for (int y = 0; y < images[0].getHeight(); y++) {
                changed += (images[0].getRGB(x, y) != images[1].getRGB(x, y)) ? 1 : 0;
            }
        }
        assertTrue("the grid lines are drawn", changed > 100);
    }
}
