/*
 * Converts a drop onto a component into a bundle for the processor. canImport accepts a drop that
 * offers a file list or a string. importData tries the file list before the text, so a drop
 * offering both is read as files. Any failure while reading or processing is reported and returned
 * as a refused import.
 */
package com.qualara.vis.autovis.main;

import com.qualara.vis.autovis.extractor.BundleBuilder;
import com.qualara.vis.autovis.extractor.BundleProcessor;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.io.File;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.TransferHandler;

/**
 * Takes files and text dropped on the view and hands them to the processor as bundles. Of several
 * files only the first is taken.
 */
class DragAndDropHandler extends TransferHandler {
    private final BundleProcessor processor;

    DragAndDropHandler(BundleProcessor processor) {
        this.processor = processor;
    }

    @Override
    public boolean canImport(JComponent comp, DataFlavor[] flavors) {
        for (int i = 0; i < flavors.length; i++) {
            if (flavors[i].equals(DataFlavor.javaFileListFlavor) || flavors[i].equals(DataFlavor.stringFlavor)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean importData(JComponent comp, Transferable t) {
        try {
            if (t.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
                final List files = (List) t.getTransferData(DataFlavor.javaFileListFlavor);
                // An empty file list is refused here and does not fall through to the string
                // flavor.
                if (files.isEmpty()) {
                    return false;
                }
                processor.process(BundleBuilder.make((File) files.get(0)));
                return true;
            }
            if (t.isDataFlavorSupported(DataFlavor.stringFlavor)) {
                processor.process(BundleBuilder.make((String) t.getTransferData(DataFlavor.stringFlavor)));
                return true;
            }
        } catch (Exception e) {
            // Errors from getTransferData, BundleBuilder.make or process all end here, and the
            // method then returns false.
            AutoVisMain.showError("Error processing data", e);
        }
        return false;
    }
}
