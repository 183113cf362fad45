/*
 * Puts the current visualization on a clipboard or drag as a one-element java file list holding a
 * freshly rendered EMF temp file. Each getTransferData call renders a new file; a rendering
 * failure is reported, and the file is still returned.
 */
package com.qualara.vis.graphboard.util;

import com.qualara.vis.Visualization;
import com.qualara.vis.graphboard.Graphboard;
import com.qualara.vis.processors.EMFProcessor;

import java.awt.Rectangle;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * A graphboard EMF transferable
 */
public class EMFTransferable implements Transferable {
    private DataFlavor emfDataFlavor;
    private Graphboard graphboard;

    /**
     * Create an emf transferable
     */
    public EMFTransferable(Graphboard iGraphboard) {
        graphboard = iGraphboard;
        // Uses the standard file list flavor, so receivers see a dropped file rather than an image
        // type.
        emfDataFlavor = DataFlavor.javaFileListFlavor;
    }

    /**
     * Get transfer data flavors
     */
    public DataFlavor[] getTransferDataFlavors() {
        return new DataFlavor[] {emfDataFlavor};
    }

    /**
     * Query to see if we support a given flavor
     */
    public boolean isDataFlavorSupported(DataFlavor flavor) {
        return emfDataFlavor.equals(flavor);
    }

    /**
     * Get the data for the transferable given the flavor
     */

    @SuppressWarnings("unchecked")
    public List getTransferData(DataFlavor flavor) throws UnsupportedFlavorException, IOException {
        if (!emfDataFlavor.equals(flavor)) {
            throw new UnsupportedFlavorException(flavor);
        }
        List list = new ArrayList();
        // Create a temp file for the image
        File f = File.createTempFile("temp", ".emf");
        try {
            Visualization viz = graphboard.getVisualizationComponent().getVisualization();
            // The output size matches the visualization's output width and height.
            EMFProcessor out = new EMFProcessor(new Rectangle(viz.getOutputWidth(), viz.getOutputHeight()), f.getAbsolutePath(), true);
            viz.runProcessor(out);
        } catch (Exception exception) {
            graphboard.getErrorHandler().handleThrowable(exception);
        }
        list.add(f);
        f.deleteOnExit();
        return list;
    }

}
