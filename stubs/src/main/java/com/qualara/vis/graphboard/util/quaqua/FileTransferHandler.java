/*
 * Stand-in for the FileTransferHandler of the Quaqua Mac look and feel, which Maven Central does
 * not serve: it lets files be dropped on a file chooser.
 */
package com.qualara.vis.graphboard.util.quaqua;

import java.awt.datatransfer.DataFlavor;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTargetAdapter;
import java.awt.dnd.DropTargetDropEvent;
import java.io.File;
import java.util.List;

import javax.swing.JFileChooser;

/**
 * Drop listener that selects the files dropped on a file chooser: a dropped folder becomes the
 * current folder, dropped files the selection.
 */
public class FileTransferHandler extends DropTargetAdapter {
    private final JFileChooser fileChooser;

    public FileTransferHandler(JFileChooser fileChooser) {
        this.fileChooser = fileChooser;
    }

    public void drop(DropTargetDropEvent event) {
        if (!event.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
            event.rejectDrop();
            return;
        }
        event.acceptDrop(DnDConstants.ACTION_COPY);
        try {
            List<?> files = (List<?>) event.getTransferable().getTransferData(DataFlavor.javaFileListFlavor);
            if (files.size() == 1 && ((File) files.get(0)).isDirectory()) {
                fileChooser.setCurrentDirectory((File) files.get(0));
            } else if (fileChooser.isMultiSelectionEnabled()) {
                fileChooser.setSelectedFiles(files.toArray(new File[files.size()]));
            } else if (!files.isEmpty()) {
                fileChooser.setSelectedFile((File) files.get(0));
            }
            event.dropComplete(true);
        } catch (Exception e) {
            event.dropComplete(false);
        }
    }
}
