/*
 * Renders a print preview of the component's visualization as one image label per page, laid out
 * in a grid. The constructor builds once on the calling thread. After that, each setter stores its
 * value and calls rebuild. rebuild cancels any earlier background build and starts a new thread
 * that runs run() and then buildStructure. buildStructure makes a separate output manager from a
 * cloned specification, applies the print settings, and renders every page (of every layer when
 * showAllLayers is set) through addPage. Changes to the Swing tree go through onEventThread or
 * invokeLater, and an interrupt caught at any of the short sleeps empties the panel.
 */
package com.qualara.vis.graphboard.actions.print;

import com.qualara.vis.CustomOutputManager;
import com.qualara.vis.VisualizationFactory;
import com.qualara.vis.component.VisualizationComponent;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.graphboard.util.PrintOptions;
import com.qualara.vis.processors.Graphics2DProcessor;
import com.qualara.vis.specification.Length;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.util.Log;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.GridLayout;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.util.Iterator;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class PrintPreviewPanel extends JPanel implements Runnable {

    /**
     * Ratio of preview pixels to page units, used both to size each page image and to scale its
     * Graphics2D.
     */
    private float zoom = 1f / 4f;
    private final VisualizationComponent component;
    private boolean showAllLayers = false;
    private CustomOutputManager customOutputManager;
    private boolean shrinkToFitHorizontally;
    private boolean shrinkToFitVertically;
    private String topText;
    private String bottomText;
    private int widowOrphans = 2;
    /**
     * User scale, converted at buildStructure into the output manager's scaling factor.
     */
    private float scale = 1.0f;
    /**
     * Thread started by the latest rebuild; rebuild interrupts it and waits for it before starting
     * a new one.
     */
    private Thread buildThread;
    private PrintOptions printOptions;

    /**
     * Builds synchronously here, so the first set of pages is made on the caller's thread. Any
     * exception, including one from PrintOptions, goes to the component's error handler.
     */
    public PrintPreviewPanel(VisualizationComponent component) {
        this.component = component;
        try {
            printOptions = PrintOptions.getInstance();
            customOutputManager = component.getVisualization()
                    .getCustomOutputManager(printOptions.getPageFormat());
            buildStructure();
        } catch (Exception e) {
            component.getErrorHandler().handleThrowable(e);
        }
    }

    /**
     * Body of each background build thread started by rebuild.
     */
    public void run() {
        try {
            // Clears and revalidates before building, so the old pages disappear while the new
            // ones are rendered. Not run on the event thread, so the panel is changed there.
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    removeAll();
                    invalidate();
                    getParent().validate();
                    getParent().repaint();
                }
            });
            // Runs on this background thread; the label additions it makes are queued to the event
            // thread behind the clearing task above.
            buildStructure();
            // invokeLater runs tasks in order, so this relayout runs after every label queued
            // during the build has been added.
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    invalidate();
                    getParent().validate();
                    getParent().repaint();
                }
            });
        } catch (VisualizationException e) {
            component.getErrorHandler().handleThrowable(e);
        }
    }

    public String getBottomText() {
        return bottomText;
    }

    /**
     * Every setter below calls rebuild, so setting several properties in a row starts several
     * builds, each cancelling the one before.
     */
    public void setBottomText(String bottomText) {
        this.bottomText = bottomText;
        rebuild();
    }

    public CustomOutputManager getCustomOutputManager() {
        return customOutputManager;
    }

    public String getTopText() {
        return topText;
    }

    public void setTopText(String topText) {
        this.topText = topText;
        rebuild();
    }

    public float getScale() {
        return scale;
    }

    public void setScale(float scale) {
        this.scale = scale;
        rebuild();
    }

    public int getWidowOrphans() {
        return widowOrphans;
    }

    public void setWidowOrphans(int widowOrphans) {
        this.widowOrphans = widowOrphans;
        rebuild();
    }

    public float getZoom() {
        return zoom;
    }

    public void setZoom(float zoom) throws VisualizationException {
        // Only setZoom skips the rebuild when the value is unchanged (exact float comparison).
        if (zoom == this.zoom) {
            return;
        }
        this.zoom = zoom;
        rebuild();
    }

    public boolean isShowAllLayers() {
        return showAllLayers;
    }

    public void setShowAllLayers(boolean showAllLayers) {
        this.showAllLayers = showAllLayers;
        rebuild();
    }

    public boolean isShrinkToFitHorizontally() {
        return shrinkToFitHorizontally;
    }

    public void setShrinkToFitHorizontally(boolean shrinkToFitHorizontally) {
        this.shrinkToFitHorizontally = shrinkToFitHorizontally;
        rebuild();
    }

    public boolean isShrinkToFitVertically() {
        return shrinkToFitVertically;
    }

    public void setShrinkToFitVertically(boolean shrinkToFitVertically) {
        this.shrinkToFitVertically = shrinkToFitVertically;
        rebuild();
    }

    public void rebuild() {
        try {
            // The old build only notices the interrupt at one of its sleep calls. join(0) waits
            // with no time limit, so the caller blocks until that thread ends.
            if (buildThread != null) {
                buildThread.interrupt();
                buildThread.join(0);
            }
            // A Thread cannot be restarted, so every rebuild creates a new one.
            buildThread = new Thread(this, "PrintPreviewBuilder");
            buildThread.start();
        } catch (Exception e) {
            component.getErrorHandler().handleThrowable(e);
        }
    }

    /**
     * The constructor builds on the event thread and runs the change at once; a rebuild's
     * background thread hands it to the event thread.
     */
    private static void onEventThread(Runnable change) {
        if (SwingUtilities.isEventDispatchThread()) {
            change.run();
        } else {
            SwingUtilities.invokeLater(change);
        }
    }

    /**
     * The column and row from addingPages arrive as width and height and are passed together as a
     * Dimension to runProcessor, which draws that page.
     */
    private void addPage(int width, int height) throws VisualizationException, InterruptedException {
        Log.fine("start page");
        GraphicsConfiguration graphicsConfiguration = component.getJComponent()
                .getGraphicsConfiguration();
        // Every preview image is sized from page format 0.
        PageFormat pageFormat = customOutputManager.getPageFormat(0);
        int tw = (int) pageFormat.getWidth();
        int th = (int) pageFormat.getHeight();
        // Adding 0.99 before truncating rounds fractional sizes up. For example, a width of 610 at
        // zoom 0.25 gives 152.5 + 0.99, which truncates to 153.
        final BufferedImage bi = graphicsConfiguration.createCompatibleImage((int) (tw * zoom + 0.99),
                (int) (th * zoom + 0.99));
        Graphics2D g2 = bi.createGraphics();
        // Scaling first lets the white fill and the processor work in page units while the image
        // stays zoomed.
        g2.scale(zoom, zoom);
        g2.setColor(Color.white);
        g2.fillRect(0, 0, tw, th);
        Log.finer("run processor");
        // A sleep throws InterruptedException at once if rebuild has interrupted this thread, so
        // these calls act as cancellation points.
        Thread.currentThread().sleep(10);
        customOutputManager.runProcessor(new Graphics2DProcessor(g2), new Dimension(width, height));
        Thread.currentThread().sleep(10);
        Log.finer("done run processor");
        // Only wrapping the finished image in a label touches Swing; the rendering itself stays
        // off the event thread.
        onEventThread(new Runnable() {
            public void run() {
                JLabel label = new JLabel(new ImageIcon(bi));
                label.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
                add(label);
            }
        });
        Log.finer("end page");
    }

    /**
     * Visits pages row by row, left to right, matching the order in which GridLayout fills cells.
     * A 3 by 2 page layout gives (0,0), (1,0), (2,0), (0,1), (1,1), (2,1).
     */
    private void addingPages() throws VisualizationException, InterruptedException {
        Log.fine("getSizeInPages");
        Dimension sizeInPages = customOutputManager.getSizeInPages();
        Thread.currentThread().sleep(10);
        Log.fine("adding pages: " + sizeInPages);
        for (int y = 0; y < sizeInPages.height; y++) {
            for (int x = 0; x < sizeInPages.width; x++) {
                addPage(x, y);
            }
        }
        Log.fine("end");
    }

    /**
     * Replaces customOutputManager, so settings applied to the old manager do not carry over.
     * Every option is reapplied from this panel's fields on each build.
     */
    private void buildStructure() throws VisualizationException {
        try {
            Log.fine("start");
            VisualizationSpecification s = this.component
                    .getVisualization().getSpecification().clone();

            // build a separate visualization from a copy of the specification
            this.customOutputManager = VisualizationFactory.getInstance().makeVisualization(s)
                    .getCustomOutputManager(printOptions.getPageFormat());
            customOutputManager.setContinuationText(topText, bottomText);
            customOutputManager.setShrinkToFit(shrinkToFitHorizontally, shrinkToFitVertically);
            customOutputManager.setWidowOrphanLimit(widowOrphans);
            // Turns the user scale into the manager's factor. With scale 1 and a DPI of 96 the
            // factor is 72 / 96 = 0.75.
            customOutputManager.setScalingFactor(scale * 72 / Length.getDPI());

            Thread.currentThread().sleep(10);
            // GridLayout(0, 3) gives three columns and as many rows as needed, so the pages of
            // successive layers run on one after another.
            if (showAllLayers) {
                final List layers = customOutputManager.getLayers();
                onEventThread(new Runnable() {
                    public void run() {
                        setLayout(new GridLayout(0, 3));
                    }
                });
                // With no layer list, only the pages of the manager's current state are shown.
                if (layers == null) {
                    addingPages();
                } else {
                    Log.fine("getSizeInPages");
                    // The current layer is saved so it can be set back after each layer in the
                    // list has been rendered.
                    String[] currentLayer = customOutputManager.getCurrentLayer();
                    for (Iterator iterator = layers.iterator(); iterator.hasNext();) {
                        String[] layer = (String[]) iterator.next();
                        customOutputManager.setCurrentLayer(layer);
                        addingPages();
                    }
                    customOutputManager.setCurrentLayer(currentLayer);
                }
            } else {
                // The grid matches the page layout exactly; 3 pages wide by 2 high gives
                // GridLayout(2, 3).
                final Dimension sizeInPages = customOutputManager.getSizeInPages();
                onEventThread(new Runnable() {
                    public void run() {
                        setLayout(new GridLayout(sizeInPages.height, sizeInPages.width));
                    }
                });
                addingPages();
            }
        } catch (InterruptedException e) {
            onEventThread(new Runnable() {
                public void run() {
                    removeAll();
                }
            });
        }
    }

}
