/*
 * Handles drag and drop and clipboard transfer for a graphboard as a Swing TransferHandler.
 * Outgoing data is built by createTransferable from an ExportType into one of three nested
 * Transferables: a text and HTML table, an HTML table only, or a picture that can also offer an
 * EMF file. Incoming data in importData is a single dropped model or style file, a zone variable
 * list handed to the ZoneController, or a string that is sniffed as a visualization spec or a
 * style sheet. Whether EMF is offered is decided once, in the constructor, from the OS name and
 * EMFProcessor.isInstalled.
 */
package com.qualara.vis.graphboard.util;

import com.qualara.vis.Visualization;
import com.qualara.vis.VisualizationFactory;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.graphboard.Graphboard;
import com.qualara.vis.graphboard.zone.ZoneController;
import com.qualara.vis.processors.EMFProcessor;
import com.qualara.vis.processors.html.HTMLTableProcessor;
import com.qualara.vis.util.Log;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceAdapter;
import java.awt.dnd.InvalidDnDOperationException;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.TooManyListenersException;

import javax.swing.JComponent;
import javax.swing.TransferHandler;

/**
 * Deal with Graphboard DND as well as providing export and other content manipulation
 */
public class GraphboardDND extends TransferHandler implements DragGestureListener, ClipboardOwner {

    /**
     * Selects the Transferable made by createTransferable: TABLE gives text plus HTML, PICTURE
     * gives an image with optional EMF, and HTML gives an HTML table only.
     */
    public enum ExportType {
        PICTURE, TABLE, HTML
    };

    private static final DataFlavor fileFlavor = DataFlavor.javaFileListFlavor;

    private static final DataFlavor stringFlavor = DataFlavor.stringFlavor;

    /**
     * This is the same flavor as fileFlavor, so an EMF export travels as a list of files and
     * hasFileFlavor matches it too.
     */
    private static final DataFlavor emfDataFlavor = DataFlavor.javaFileListFlavor;

    private static final DataFlavor htmlDataFlavor;

    public static final DataFlavor variablesDataFlavor;

    static {
        DataFlavor aHtmlDataFavor = null;
        DataFlavor aVariablesDataFlavor = null;
        // If either constructor throws ClassNotFoundException, both flavors end up null, since the
        // catch also clears the HTML one.
        try {
            aHtmlDataFavor = new DataFlavor("text/html; class=java.lang.String; charset=Unicode");
            // The representation class ZoneVariablesList must be loadable for this flavor to be
            // built.
            aVariablesDataFlavor = new DataFlavor("data/html; class=com.qualara.vis.graphboard.util.ZoneVariablesList; charset=Unicode");
        } catch (ClassNotFoundException ex) {
            Log.warning("Could not make a DataFlavor for text/html");
            aHtmlDataFavor = null;
        }
        htmlDataFlavor = aHtmlDataFavor;
        variablesDataFlavor = aVariablesDataFlavor;
    }

    // Used only if drag and drop was initiated from the graphboard
    private final DragSourceAdapter dragger;

    private final Graphboard graphboard;
    private final ZoneController zoneController;

    private final boolean emfSupported;

    public GraphboardDND(Graphboard graphboard, ZoneController zoneController) {
        this.graphboard = graphboard;
        this.zoneController = zoneController;

        String os = System.getProperty("os.name").toLowerCase();
        // Example: an os.name of Windows 10 lowercases to windows 10, which contains windows; EMF
        // is then offered only if EMFProcessor.isInstalled() is also true.
        emfSupported = os.indexOf("windows") >= 0 && EMFProcessor.isInstalled();

        // An adapter with no overrides, passed to startDrag as the drag source listener.
        dragger = new DragSourceAdapter() {
        };
    }

    /**
     * Nothing is held after losing clipboard ownership, so there is nothing to release.
     */
    public void lostOwnership(Clipboard arg0, Transferable arg1) {
    }

    public void dragGestureRecognized(DragGestureEvent dge) {
        try {
            // Drags always carry the picture export; an invalid drag operation is logged, and the
            // drag does not start.
            dge.startDrag(DragSource.DefaultCopyNoDrop, createTransferable(ExportType.PICTURE), dragger);
        } catch (InvalidDnDOperationException e) {
            Log.warning("error " + e);
        }
    }

    /**
     * Copy the graphboard content of the given export type to the supplied clipboard
     * 
     * @param c
     *            the clipboard to write to
     * @param exportType
     *            the kind of content to copy
     */
    public void exportToClipboard(Clipboard c, ExportType exportType) {
        // This handler is registered as the clipboard owner, so lostOwnership is called when other
        // content replaces it.
        c.setContents(createTransferable(exportType), this);
    }

    @Override
    protected Transferable createTransferable(JComponent b) {
        return createTransferable(ExportType.PICTURE);
    }

    /**
     * Returns null when exportType is null, or when building the picture throws
     * VisualizationException, which is reported first; clipboard and drag callers receive that
     * null as is.
     */
    public Transferable createTransferable(ExportType exportType) {
        try {
            if (exportType == ExportType.TABLE) {
                return new GraphboardDataTransferable(graphboard);
            } else if (exportType == ExportType.PICTURE) {
                return new GraphboardPictureTransferable(graphboard, emfSupported);
            } else if (exportType == ExportType.HTML) {
                return new GraphboardHTMLTableTransferable(graphboard);
            }

        } catch (VisualizationException e) {
            graphboard.getErrorHandler().handleThrowable(e);
        }
        return null;
    }

    public static class GraphboardDataTransferable implements Transferable {
        private final Graphboard graphboard;

        public GraphboardDataTransferable(Graphboard iGraphboard) {
            graphboard = iGraphboard;
        }

        public DataFlavor[] getTransferDataFlavors() {
            // Table data is built only when requested, so it reflects the visualization at paste
            // time; the HTML flavor is listed before plain text.
            return new DataFlavor[] {htmlDataFlavor, stringFlavor};
        }

        public boolean isDataFlavorSupported(DataFlavor flavor) {
            return htmlDataFlavor.equals(flavor) || stringFlavor.equals(flavor);
        }

        public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException, IOException {
            if (stringFlavor.equals(flavor)) {
                return VisualizationFactory.getInstance().makeTextTable(graphboard.getVisualizationComponent().getVisualization());
            } else if (htmlDataFlavor.equals(flavor)) {
                return VisualizationFactory.getInstance().makeHTMLTable(graphboard.getVisualizationComponent().getVisualization());
            } else {
                throw new UnsupportedFlavorException(flavor);
            }
        }
    }

    public static class GraphboardHTMLTableTransferable implements Transferable {
        private final Graphboard graphboard;

        public GraphboardHTMLTableTransferable(Graphboard iGraphboard) {
            graphboard = iGraphboard;
        }

        public DataFlavor[] getTransferDataFlavors() {
            return new DataFlavor[] {htmlDataFlavor};
        }

        public boolean isDataFlavorSupported(DataFlavor flavor) {
            return htmlDataFlavor.equals(flavor);
        }

        /**
         * Runs an HTMLTableProcessor into a StringWriter; a VisualizationException yields null
         * instead of an exception.
         */
        public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException, IOException {
            if (flavor.equals(htmlDataFlavor)) {
                StringWriter output = new StringWriter();
                HTMLTableProcessor tproc = new HTMLTableProcessor(output);
                try {
                    graphboard.getVisualizationComponent().getVisualization().runProcessor(tproc);
                } catch (VisualizationException e) {
                    return null;
                }
                return output.toString();
            } else {
                throw new UnsupportedFlavorException(flavor);
            }
        }

    }

    public static class GraphboardPictureTransferable implements Transferable {
        private final Graphboard graphboard;
        private final Boolean emfSupported;
        private final java.awt.image.BufferedImage image;

        public GraphboardPictureTransferable(Graphboard iGraphboard, Boolean iEmfSupported) throws VisualizationException {
            graphboard = iGraphboard;
            emfSupported = iEmfSupported;
            // Unlike the table transferables, the picture is captured now, at construction, so a
            // later paste shows the graphboard as it was when copied.
            BufferedImage original = (BufferedImage) graphboard.getVisualizationComponent().getImage();
            // Paint the image onto an opaque white background
            BufferedImage i2 = new BufferedImage(original.getWidth(), original.getHeight(), BufferedImage.TYPE_3BYTE_BGR);
            java.awt.Graphics2D g2 = i2.createGraphics();
            g2.setColor(Color.white);
            g2.fillRect(0, 0, original.getWidth(), original.getHeight());
            g2.drawImage(original, 0, 0, null);
            g2.dispose();
            image = i2;
        }

        public DataFlavor[] getTransferDataFlavors() {
            // EMF is listed first, so receivers that take the first supported flavor get the
            // vector file.
            if (emfSupported) {
                return new DataFlavor[] {emfDataFlavor, DataFlavor.imageFlavor};
            }
            return new DataFlavor[] {DataFlavor.imageFlavor};
        }

        public boolean isDataFlavorSupported(DataFlavor flavor) {
            return DataFlavor.imageFlavor.equals(flavor) || (emfSupported && emfDataFlavor.equals(flavor));
        }

        public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException, IOException {
            // Renders a new temp EMF file on each request; any Throwable is reported, and the
            // possibly empty file is still returned and then deleted when the JVM exits.
            if (emfDataFlavor.equals(flavor)) {
                @SuppressWarnings("rawtypes")
                List list = new ArrayList();
                // Create a temp file for the image
                File f = File.createTempFile("temp", ".emf");
                try {
                    Visualization viz = graphboard.getVisualizationComponent().getVisualization();
                    EMFProcessor out = new EMFProcessor(new Rectangle(viz.getOutputWidth(), viz.getOutputHeight()), f.getAbsolutePath(), true);
                    viz.runProcessor(out);
                } catch (Throwable exception) {
                    graphboard.getErrorHandler().handleThrowable(exception);
                }
                list.add(f);
                f.deleteOnExit();
                return list;
            } else if (DataFlavor.imageFlavor.equals(flavor)) {
                return image;
            } else {
                throw new UnsupportedFlavorException(flavor);
            }
        }

    }

    @Override
    public int getSourceActions(JComponent c) {
        // Only copying is offered; the graphboard is never a move source.
        return COPY;
    }

    @Override
    public boolean importData(JComponent np, Transferable transferable) {
        if (!canImport(np, transferable.getTransferDataFlavors())) {
            return false;
        }

        try {
            // Flavors are checked in the order file, variables, string, so a transferable offering
            // a file list is always handled as a file.
            if (hasFileFlavor(transferable.getTransferDataFlavors())) {
                @SuppressWarnings("unchecked")
                List<File> files = (List<File>) transferable.getTransferData(fileFlavor);
                // Exactly one file is accepted; dropping two files returns false and loads
                // nothing.
                if (files.size() != 1) {
                    return false;
                }
                final File f = files.get(0);
                // The suffix checks are case-sensitive: chart.viz is read as a model, while
                // chart.VIZ is refused.
                if (f.getName().endsWith(".gpl") || f.getName().endsWith(".xml") || f.getName().endsWith(".viz")) {
                    graphboard.getModel().read(new FileInputStream(f));
                    return true;
                } else if (f.getName().endsWith(".vizstyle")) {
                    graphboard.getModel().setBaseStyleSheet(new FileInputStream(f), false);
                    return true;
                } else {
                    return false;
                }
            } else if (hasVariablesFlavor(transferable.getTransferDataFlavors())) {
                ZoneVariablesList vl = (ZoneVariablesList) transferable.getTransferData(variablesDataFlavor);
                if (zoneController != null) {
                    // Variable drops are delegated to the zone controller; without one, the drop
                    // fails.
                    return zoneController.handleDrop(vl.getVariables(), vl.getSource());
                }
                return false;
            } else if (hasStringFlavor(transferable.getTransferDataFlavors())) {
                String s = (String) transferable.getTransferData(stringFlavor);
                // String content is sniffed: a visualization tag or an ELEMENT: marker sets the
                // base spec; otherwise, a string with both braces is taken as a style sheet. Any
                // other string, such as hello, changes nothing yet still returns true.
                if (s.indexOf("<visualization") >= 0 || s.indexOf("ELEMENT:") >= 0) {
                    graphboard.getModel().setBase(s, null);
                } else if (s.indexOf("{") >= 0 && s.indexOf("}") >= 0) {
                    graphboard.getModel().setBaseStyleSheet(s, false);
                }
                return true;
            }
        } catch (Exception ex) {
            // Read or parse failures are reported, and the drop returns false.
            graphboard.getErrorHandler().handleThrowable(ex);
        }
        return false;
    }

    /**
     * A linear scan of the offered flavors; the other has-flavor helpers work the same way.
     */
    private boolean hasVariablesFlavor(DataFlavor[] transferDataFlavors) {
        for (int i = 0; i < transferDataFlavors.length; i++) {
            if (variablesDataFlavor.equals(transferDataFlavors[i])) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean canImport(JComponent source, DataFlavor[] flavors) {
        // Accepts any transfer that offers a file list or a string.
        if (hasFileFlavor(flavors)) {
            return true;
        }
        if (hasStringFlavor(flavors)) {
            return true;
        }
        return false;
    }

    private boolean hasFileFlavor(DataFlavor[] flavors) {
        for (int i = 0; i < flavors.length; i++) {
            if (fileFlavor.equals(flavors[i])) {
                return true;
            }
        }
        return false;
    }

    /**
     * Reads the file in chunks of up to 2000 characters for as long as the reader reports ready.
     */
    private String getAsString(File f) throws IOException {
        FileReader fr = new FileReader(f);
        char[] cs = new char[2000];
        StringBuilder sb = new StringBuilder();
        while (fr.ready()) {
            sb.append(cs, 0, fr.read(cs));
        }
        return sb.toString();
    }

    private boolean hasStringFlavor(DataFlavor[] flavors) {
        for (int i = 0; i < flavors.length; i++) {
            if (stringFlavor.equals(flavors[i])) {
                return true;
            }
        }
        return false;
    }

    /**
     * Set up a drop target listener for the import of files to both the graph board and alternative approaches such as
     * the variable zones
     */
    public void installDropTargetListener() {
        // A DropTarget holds a single listener, so adding the zone listener fails with
        // TooManyListenersException when one is already set; that failure is logged, not thrown.
        // Without a zone controller, nothing is installed.
        try {
            if (zoneController != null) {
                graphboard.getVisualizationComponent().getJComponent().getDropTarget().addDropTargetListener(zoneController.makeZoneListener());
            }
        } catch (TooManyListenersException e) {
            Log.severe("TooManyListenersException: " + e.getMessage());
        }
    }

}
