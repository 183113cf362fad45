/*
 * Moves graphboard content between the application and the system clipboard or drag-and-drop. On
 * export, createTransferable picks one of four nested Transferable classes by ExportType, and each
 * renders the current visualization into the flavors it advertises: an image on a white
 * background, an EMF temp file when on Windows with the EMF processor installed, an HTML table, or
 * a text table. On import, importData accepts one dropped .gpl/.xml/.viz or .vizstyle file, a
 * dragged zone variable handed to the ZoneController, or pasted text read as a specification or a
 * style sheet. The HTML and variables flavors are built once in a static block and may be null, so
 * each use of them checks for null first.
 */
package com.qualara.vis.graphboard.util;

import com.qualara.vis.Visualization;
import com.qualara.vis.VisualizationFactory;
import com.qualara.vis.component.VisualizationComponent;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.graphboard.Graphboard;
import com.qualara.vis.graphboard.zone.model.ZoneVariable;
import com.qualara.vis.graphboard.zone.view.ZoneController;
import com.qualara.vis.processors.EMFProcessor;
import com.qualara.vis.processors.html.HTMLTableProcessor;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.coordinate.CoordinatesSpecification;
import com.qualara.vis.specification.facet.TableLayoutSpecification;
import com.qualara.vis.util.Log;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceAdapter;
import java.awt.dnd.InvalidDnDOperationException;
import java.awt.font.FontRenderContext;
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
 *Class for copy/paste and drag-n-drop to/from the Graphboard.
 */
public class GraphboardDND extends TransferHandler implements DragGestureListener, ClipboardOwner {
    /** Clipboard and d-n-d handling code:
     * 
     * support for importing GPL from a file, a string, or a flavor specific for drag and drop of a single zone variable.  Support for exporting to a file or string for drag and drop support for putting an image into other applications (clipboard and drag-n-drop).
     */

    public static final DataFlavor variablesDataFlavor;
    /**
     * Standard Java file-list flavor; importData reads a dropped file list through it.
     */
    private static final DataFlavor fileFlavor;
    private static final DataFlavor stringFlavor;
    /**
     * Same file-list flavor as fileFlavor, so EMF output is handed over as a one-element list
     * holding a temporary .emf file.
     */
    private static final DataFlavor emfDataFlavor;
    /**
     * Null when the flavor could not be built; every transferable then leaves HTML out of its
     * flavor list.
     */
    private static final DataFlavor htmlDataFlavor;
    /**
     * May be null, in which case zone-variable drops fail and installDropTargetListener does
     * nothing.
     */
    private final ZoneController zoneController;
    private final Graphboard graphboard;
    /**
     * Worked out once in the constructor and passed to each picture and combined transferable,
     * which offer the EMF flavor only when it is true.
     */
    private final boolean emfSupported;
    /**
     * Empty adapter: events from a drag this class starts are not acted on.
     */
    private final DragSourceAdapter dragger;

    /**
     * Chooses what createTransferable builds; ALL falls back to PICTURE when the visualization is
     * not a single HTML-exportable table.
     */
    public enum ExportType {PICTURE, TABLE, HTML, ALL};

    static {
        fileFlavor = DataFlavor.javaFileListFlavor;
        stringFlavor = DataFlavor.stringFlavor;
        emfDataFlavor = DataFlavor.javaFileListFlavor;

        DataFlavor tempFlavor;

        // create the html flavor, if possible
        tempFlavor = null;
        try {
            // Builds the flavor from a MIME string whose class parameter is java.lang.String; a
            // ClassNotFoundException only logs, leaving htmlDataFlavor null.
            tempFlavor = new DataFlavor("text/html; class=java.lang.String; charset=Unicode");
        } catch (java.lang.ClassNotFoundException e) {
            Log.warning("Could not make a DataFlavor for text/html");
        }
        htmlDataFlavor = tempFlavor;

        tempFlavor = null;
        try {
            // Representation class is ZoneVariablesList in this package; if that class cannot be
            // loaded the flavor stays null and hasVariablesFlavor always answers false.
            tempFlavor = new DataFlavor("data/html; class=com.qualara.vis.graphboard.util." +
                "ZoneVariablesList; charset=Unicode");
        } catch (java.lang.ClassNotFoundException e) {
            Log.warning("Could not make a DataFlavor for the zone variables list.");
        }
        variablesDataFlavor = tempFlavor;
    }

    public GraphboardDND(Graphboard graphboard, ZoneController zoneController) {
        this.graphboard = graphboard;
        this.zoneController = zoneController;
        boolean onWindows = false;
        // Case-insensitive substring match on the os.name system property.
        if (System.getProperty("os.name").toLowerCase().indexOf("windows") >= 0) {
            onWindows = true;
        }
        // Both conditions are needed: not on Windows, or on Windows without the EMF processor
        // installed, no EMF flavor is offered.
        emfSupported = (onWindows && EMFProcessor.isInstalled());

        dragger = new DragSourceAdapter() {};
    }

    public void lostOwnership(Clipboard clipboard, Transferable transferable) {}

    /** 
     * Drag gesture handler
     */
    public void dragGestureRecognized(DragGestureEvent event) {
        try {
            // Drags always carry the picture export and start with the copy, no-drop cursor; a
            // refused drag is only logged.
            event.startDrag(DragSource.DefaultCopyNoDrop, createTransferable(ExportType.PICTURE), dragger);
        } catch (InvalidDnDOperationException ex) {
            Log.warning("error " + ex);
        }
    }
    
    public void exportToClipboard(Clipboard clipboard, ExportType exportType) {
    	// Passes this as owner; lostOwnership does nothing, so losing the clipboard needs no
    	// cleanup.
    	clipboard.setContents(createTransferable(exportType), this);
    }

    /** 
     * Implementation of createTransferable(JComponent) in superclass.
     */
    protected Transferable createTransferable(JComponent component) {
        // Swing's built-in copy and drag paths come here, so they always export a picture whatever
        // the component.
        return createTransferable(ExportType.PICTURE);
    }

    /**
     * True only when the specification has exactly one GraphSpecification, and that graph has
     * exactly one TableLayoutSpecification and exactly one CoordinatesSpecification under it.
     */
    boolean canExportAsHtml(VisualizationSpecification specification) {
        GraphSpecification[] gs = specification.findDescendantsOfType(GraphSpecification.class);
        boolean oneHtmlTable = false;
        boolean oneNonHtmlTable = false;
        for (GraphSpecification g : gs) {
            boolean hasTableLayout =
                g.findDescendantsOfType(TableLayoutSpecification.class).length == 1;
            boolean hasCoordinates =
                g.findDescendantsOfType(CoordinatesSpecification.class).length == 1;
            if (hasTableLayout && hasCoordinates) {
                oneHtmlTable = true;
            } else {
                oneNonHtmlTable = true;
            }
        }
        // Example: two graphs that both qualify give gs.length 2 and return false; zero graphs
        // leave oneHtmlTable false and also return false.
        return oneHtmlTable && !oneNonHtmlTable && gs.length == 1;
    }

    /**
     * Create a Transferable for the Graphboard.
     * @param exportType    -- The kind of transfer to make.
     */
     public Transferable createTransferable(ExportType exportType) {
        // Stays null when HTML was requested but its flavor is missing, or when building a
        // transferable throws a VisualizationException, which goes to the error handler; callers
        // must allow a null result.
        Transferable t = null;
        try {
            if (exportType == ExportType.TABLE) { // text and HTML table
                t = new GraphboardDataTransferable(graphboard);
            } else if (exportType == ExportType.PICTURE) {
                t = new GraphboardPictureTransferable(graphboard, emfSupported);
            } else if (exportType == ExportType.HTML) {
                // Without the HTML flavor there is nothing the HTML table transferable could
                // offer.
                if (htmlDataFlavor == null) {
                    t = null;
                } else {
                    t = new GraphboardHTMLTableTransferable(graphboard);
                }
            } else if (exportType == ExportType.ALL) { // picture + table
                Visualization v = graphboard.getVisualizationComponent().getVisualization();
                // ALL adds tables to the picture only for a single table-layout graph; any other
                // layout gets the picture-only transferable.
                if (canExportAsHtml(v.getSpecification())) {
                    t = new GraphboardAllTransferable(graphboard, emfSupported);
                } else {
                    t = new GraphboardPictureTransferable(graphboard, emfSupported);
                }
            }
        } catch (VisualizationException exception) {
            graphboard.getErrorHandler().handleThrowable(exception);
        }
        return t;
    }

    public int getSourceActions(JComponent component) {
        // Only copying is offered as a source action, never move or link.
        return DnDConstants.ACTION_COPY;
    }

    /** 
     * Import an object of the indicated flavor, if possible.
     * @param component  --   Parent of the possible destination object.
     * @param transferable  -- Data to import or paste.
     */
    public boolean importData(JComponent component, Transferable transferable) {
        // canImport accepts only the file-list and string flavors, so data with neither is
        // rejected here before any branch runs.
        if (!canImport(component, transferable.getTransferDataFlavors())) {
            return false;
        }
        try {
            // Checks run in a fixed order, file list first, then zone variables, then string, so
            // data offering several flavors takes the first match.
            if (hasFileFlavor(transferable.getTransferDataFlavors())) {
                final List files = (List)transferable.getTransferData(fileFlavor);

                // Drops of several files, or of none, are refused instead of choosing one.
                if (files.size() != 1) {
                    return false;
                }

                final File file = (File)files.get(0);
                // Suffix checks are case-sensitive: "chart.GPL" does not match and ends in a false
                // return.
                if (file.getName().endsWith(".gpl") || file.getName().endsWith(".xml") ||
                    file.getName().endsWith(".viz")) {
                    graphboard.getModel().read(new FileInputStream(file));
                    return true;
                }

                if (file.getName().endsWith(".vizstyle")) {
                    graphboard.getModel().setBaseStyleSheet(new FileInputStream(file), false);
                    return true;
                }
                // fall through to fail
            } else if (hasVariablesFlavor(transferable.getTransferDataFlavors())) {
                // Expects exactly one variable in the list; only the first is used, and the size
                // and null checks are assertions that are active only when assertions are enabled.
                final ZoneVariablesList list =
                    (ZoneVariablesList)transferable.getTransferData(variablesDataFlavor);
                List variables = list.getVariables();
                assert variables.size() == 1;
                ZoneVariable variable = (ZoneVariable)variables.get(0);
                assert variable != null;
                // The controller's own return value becomes the result, so it alone decides
                // whether the drop is accepted.
                if (zoneController != null) {
                    return zoneController.handleDrop(variable);
                }
                // fall through to fail
            } else if (hasStringFlavor(transferable.getTransferDataFlavors())) {
                String text = (String)transferable.getTransferData(stringFlavor);
                // Example: "ELEMENT: point(...)" or text holding "<visualization" replaces the
                // base specification; "x { color: red }" has neither marker but both braces and
                // becomes the base style sheet.
                if (text.indexOf("<visualization") < 0 && text.indexOf("ELEMENT:") < 0) {
                    // GPL has ELEMENT etc.   GPL Styles have { }.
                    // So it's a styles if there's no ELEMENT: or visualization marker.
                    if (text.indexOf("{") >= 0 && text.indexOf("}") >= 0) {
                        graphboard.getModel().setBaseStyleSheet(text, false);
                    }
                } else {
                    graphboard.getModel().setBase(text, null);
                }
                // Returns true for any string, even when it has no marker and no braces and so
                // changes nothing.
                return true;
            }
        } catch (Exception e) {
            // Any failure while reading or applying the data goes to the graphboard's error
            // handler, and the import reports false.
            graphboard.getErrorHandler().handleThrowable(e);
            return false;
        }
        return false;
    }

    /**
     * False outright when the variables flavor could not be built, so a null flavor is never
     * compared.
     */
    private boolean hasVariablesFlavor(DataFlavor[] flavors) {
        if (variablesDataFlavor == null) {
            return false;
        }
        for(int i = 0; i < flavors.length; i++){
            if(variablesDataFlavor.equals(flavors[i])){
                return true;
            }
        }

        return false;
    }

    /** 
     * Indicate whether we can accept the indicated set of flavors.
     * @param component Parent of the possible paste/drop destination object.
     */
    public boolean canImport(JComponent component, DataFlavor[] transferFlavors) {
        // Used both by Swing to decide whether to accept a drop or paste and by importData as its
        // first gate.
        if (hasFileFlavor(transferFlavors)) {
            return true;
        }
        if (hasStringFlavor(transferFlavors)) {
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
     * Reads the whole file into a string in 2000-character chunks, looping while the reader
     * reports more input ready.
     */
    private String getAsString(File file) throws IOException {
        final FileReader reader = new FileReader(file);
        char[] buffer = new char[2000];
        final StringBuilder sb = new StringBuilder();
        while (reader.ready()) {
            final int numberOfCharsRead = reader.read(buffer);
            sb.append(buffer, 0, numberOfCharsRead);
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
     * Clipboard payload for ExportType.ALL: the picture plus the table as HTML and text, all
     * produced on demand from the current visualization each time data is requested.
     */
    public static class GraphboardAllTransferable implements Transferable {
        private final Graphboard graphboard;
        private final boolean emfSupported;

        public GraphboardAllTransferable(Graphboard graphboard, boolean emfSupported) {
            this.graphboard = graphboard;
            this.emfSupported = emfSupported;
        }

        /**
         * Flavors are listed from richest to plainest (EMF, image, HTML, text), leaving out EMF
         * when unsupported and HTML when its flavor is null.
         */
        public DataFlavor[] getTransferDataFlavors() {
            if (htmlDataFlavor != null) {
               if (emfSupported) {
                   return new DataFlavor[]{emfDataFlavor, DataFlavor.imageFlavor,
                                           htmlDataFlavor, stringFlavor};
               } else {
                   return new DataFlavor[]{DataFlavor.imageFlavor, htmlDataFlavor, stringFlavor};
               }
           } else {
               if (emfSupported) {
                   return new DataFlavor[]{emfDataFlavor, DataFlavor.imageFlavor, stringFlavor};
               } else {
                   return new DataFlavor[]{DataFlavor.imageFlavor, stringFlavor};
               }
           }
        }

        public boolean isDataFlavorSupported(DataFlavor flavor) {
            DataFlavor[] flavors = getTransferDataFlavors();
            for(int i = 0; i < flavors.length; i++) {
                if(flavors[i].equals(flavor)) {
                    return true;
                }
            }
            return false;
        }

        public Object getTransferData(DataFlavor flavor)
            throws UnsupportedFlavorException, IOException
        {
            // Handle HTML flavors
            if (htmlDataFlavor != null && htmlDataFlavor.equals(flavor)) {
                // Renders the HTML table anew on every request; a VisualizationException gives a
                // null result, not an exception.
                StringWriter writer = new StringWriter();
                HTMLTableProcessor p = new HTMLTableProcessor(writer);
                try {
                    graphboard.getVisualizationComponent().getVisualization().runProcessor(p);
                    return writer.toString();
                } catch (VisualizationException exception) {
                    // Swallow this
                    return null;
                }
            }
            else if (stringFlavor.equals(flavor)) {
                // Handle text flavors
                return VisualizationFactory.getInstance().makeTextTable(
                    graphboard.getVisualizationComponent().getVisualization());
            } else if (emfDataFlavor.equals(flavor)) {
                // Handle EMF flavors
                final List list = new ArrayList();
                // A new temp file is made per request; deleteOnExit removes it only when the JVM
                // ends, so the receiving application can still read it until then.
                File scratch = File.createTempFile("temp", ".emf");
                try {
                    VisualizationComponent component = graphboard.getVisualizationComponent();
                    FontRenderContext fontRenderContext = component.getFontRenderContext();
                    Visualization v = component.getVisualization();
                    Rectangle renderBounds = new Rectangle(
                        v.getOutputWidth(fontRenderContext), v.getOutputHeight(fontRenderContext));

                    EMFProcessor emfProcessor = new EMFProcessor(
                        renderBounds, scratch.getAbsolutePath(), true);
                    v.runProcessor(emfProcessor);
                } catch (Throwable e) {
                    // A rendering failure is reported but the file is still returned, and may be
                    // empty or incomplete.
                    graphboard.getErrorHandler().handleThrowable(e);
                }
                list.add(scratch);
                scratch.deleteOnExit();
                return list;
            } else if (DataFlavor.imageFlavor.equals(flavor)) {
                try {
                    // Assumes the component's image is a BufferedImage; the copy is
                    // TYPE_3BYTE_BGR, which has no alpha, so it is filled white first and
                    // transparent areas come out white.
                    BufferedImage image = (BufferedImage)graphboard.getVisualizationComponent().getImage();

                    // Turn transparent pixels white.
                    BufferedImage white = new BufferedImage(image.getWidth(),
                                                            image.getHeight(),
                                                            BufferedImage.TYPE_3BYTE_BGR);
                    Graphics2D g2d = white.createGraphics();
                    g2d.setColor(Color.white);
                    g2d.fillRect(0, 0, image.getWidth(), image.getHeight());
                    g2d.drawImage(image, 0, 0, null);
                    g2d.dispose();
                    return white;
                } catch (Throwable e) {
                    graphboard.getErrorHandler().handleThrowable(e);
                }
            }
            // Reached for unknown flavors and also when building the image failed, after that
            // failure was reported.
            throw new UnsupportedFlavorException(flavor);
        }
    }

    /**
     * Offers only the HTML table, generated on first request and kept for later requests.
     */
    public static class GraphboardHTMLTableTransferable implements Transferable {
        private final Graphboard graphboard;
        /**
         * Null until the first successful HTML render; a failed render leaves it null, so the next
         * request tries again.
         */
        private String table;

        public GraphboardHTMLTableTransferable(Graphboard graphboard) {
            this.graphboard = graphboard;
        }

        public DataFlavor[] getTransferDataFlavors() {
            if (htmlDataFlavor != null) {
                return new DataFlavor[]{htmlDataFlavor};
            } else {
                return new DataFlavor[0];
            }
        }

        public boolean isDataFlavorSupported(DataFlavor flavor) {
            return (htmlDataFlavor != null &&
                    htmlDataFlavor.equals(flavor));
        }

        public Object getTransferData(DataFlavor flavor)
            throws UnsupportedFlavorException, IOException
        {
            if ((htmlDataFlavor != null) &&
                htmlDataFlavor.equals(flavor)) {
                if (table == null) {
                    StringWriter writer = new StringWriter();
                    HTMLTableProcessor p = new HTMLTableProcessor(writer);
                    try {
                        graphboard.getVisualizationComponent().getVisualization().runProcessor(p);
                        table = writer.toString();
                    } catch (VisualizationException exception) {
                        // Swallow this
                        return null;
                    }
                }
                return table;
            } else {
                throw new UnsupportedFlavorException(flavor);
            }
        }
    }

    /**
     * Table-only payload for ExportType.TABLE, built by VisualizationFactory anew on each request.
     */
    public static class GraphboardDataTransferable implements Transferable {
        private final Graphboard graphboard;

        public GraphboardDataTransferable(Graphboard graphboard) {
            this.graphboard = graphboard;
        }

        public DataFlavor[] getTransferDataFlavors() {
            if (htmlDataFlavor != null) {
                return new DataFlavor[] { htmlDataFlavor, stringFlavor };
            } else {
                return new DataFlavor[] { stringFlavor };
            }
        }

        public boolean isDataFlavorSupported(DataFlavor flavor) {
            return ((htmlDataFlavor != null &&
                     htmlDataFlavor.equals(flavor)) ||
                    (stringFlavor.equals(flavor)));
        }

        public Object getTransferData(DataFlavor flavor)
            throws UnsupportedFlavorException, IOException
        {
            // Text is checked first; HTML is served only when its flavor exists.
            if (stringFlavor.equals(flavor)) {
                return VisualizationFactory.getInstance().makeTextTable(
                    graphboard.getVisualizationComponent().getVisualization());
            } else if ((htmlDataFlavor != null) && htmlDataFlavor.equals(flavor)) {
                return VisualizationFactory.getInstance().makeHTMLTable(
                    graphboard.getVisualizationComponent().getVisualization());
            } else {
                throw new UnsupportedFlavorException(flavor);
            }
        }
    }

    /**
     * Picture payload whose raster is captured once when constructed, so later changes to the
     * graphboard do not alter what was copied or dragged; EMF is still rendered at request time.
     */
    public static class GraphboardPictureTransferable implements Transferable {
        private final Graphboard graphboard;
        private final Boolean emfSupported;
        /**
         * Opaque white-backed copy of the component image, made once in the constructor.
         */
        private final BufferedImage image;

        public GraphboardPictureTransferable(Graphboard graphboard, Boolean emfSupported)
            throws VisualizationException 
        {
            this.graphboard = graphboard;
            this.emfSupported = emfSupported;

            // Getting or casting the image happens in the constructor, so a failure here surfaces
            // in createTransferable, not in getTransferData.
            BufferedImage image = (BufferedImage)graphboard.getVisualizationComponent().getImage();
            // Turn transparent pixels white.
            BufferedImage scratch = new BufferedImage(image.getWidth(),
                                                      image.getHeight(),
                                                      BufferedImage.TYPE_3BYTE_BGR);
            Graphics2D g2d = scratch.createGraphics();
            g2d.setColor(Color.white);
            g2d.fillRect(0, 0, image.getWidth(), image.getHeight());
            g2d.drawImage(image, 0, 0, null);
            g2d.dispose();
            this.image = scratch;
        }

        public DataFlavor[] getTransferDataFlavors() {
            // EMF comes first so applications that accept both prefer the vector form.
            if (emfSupported) {
                return new DataFlavor[] { emfDataFlavor, DataFlavor.imageFlavor };
            } else {
                return new DataFlavor[] { DataFlavor.imageFlavor };
            }
        }

         public boolean isDataFlavorSupported(DataFlavor flavor) {
            // Accepts EMF only when supported, matching getTransferDataFlavors.
            return DataFlavor.imageFlavor.equals(flavor) ||
                   (emfSupported && emfDataFlavor.equals(flavor));
        }

        public Object getTransferData(DataFlavor flavor)
            throws UnsupportedFlavorException, IOException
        {
            if (emfDataFlavor.equals(flavor)) {
                final List list = new ArrayList();
                // Same EMF path as in the combined transferable: a new temp file per request,
                // returned in a list even if rendering failed, and removed only at JVM exit.
                File scratch = File.createTempFile("temp", ".emf");
                try {
                    VisualizationComponent component = graphboard.getVisualizationComponent();
                    FontRenderContext fontRenderContext = component.getFontRenderContext();
                    Visualization v = component.getVisualization();
                    Rectangle renderBounds = new Rectangle(
                        v.getOutputWidth(fontRenderContext), v.getOutputHeight(fontRenderContext));

                    EMFProcessor emfProcessor = new EMFProcessor(
                        renderBounds, scratch.getAbsolutePath(), true);
                    v.runProcessor(emfProcessor);
                } catch (Throwable e) {
                    graphboard.getErrorHandler().handleThrowable(e);
                }
                list.add(scratch);
                scratch.deleteOnExit();
                return list;
            } else if (DataFlavor.imageFlavor.equals(flavor)) {
                // Returns the same image captured at construction on every request.
                return image;
            }
            throw new UnsupportedFlavorException(flavor);
        }
    }

    public void installDropTargetListener() {
        try {
            if (zoneController != null) {
                // Adds the zone listener to the drop target already set on the component; no new
                // DropTarget is created here.
                graphboard.getVisualizationComponent().getJComponent().getDropTarget().
                    addDropTargetListener(zoneController.makeZoneListener());
            }
        } catch(TooManyListenersException ex) {
            // A refused listener is logged as severe and zone drops are then not delivered through
            // it.
            Log.severe("TooManyListenersException: " + ex.getMessage());
        }
    }
}
