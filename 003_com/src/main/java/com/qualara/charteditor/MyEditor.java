package com.qualara.charteditor;

import com.qualara.charteditor.datamodel.ChartOuterFrameCoordsEdit;
import com.qualara.charteditor.datamodel.ChartUndoManager;
import com.qualara.charteditor.datamodel.DataResolverEx;
import com.qualara.charteditor.datamodel.DataStreamer;
import com.qualara.charteditor.factory.AgentFactory;
import com.qualara.charteditor.factory.HighlightItemsHolder;
import com.qualara.charteditor.imageWriter.BaseImageWriter;
import com.qualara.charteditor.imageWriter.SelectionHighlighter;
import com.qualara.charteditor.palettes.PaletteManager;
import com.qualara.charteditor.util.CETracer;
import com.qualara.vis.Source;
import com.qualara.vis.Visualization;
import com.qualara.vis.VisualizationFactory;
import com.qualara.vis.implementation.VisualizationImplementation;
import com.qualara.vis.specification.SpecificationChangeSeverity;
import com.qualara.vis.specification.VisualizationSpecification;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.Iterator;

import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * The chart editor: opens a chart, given as VizML and a packed data stream, in the editor window
 * with its palettes and agents, and is the event scheduler that hands every event to the agents
 * and draws the chart again when they changed it.
 */
public class MyEditor implements ActionListener {

    /** The window trace and error output goes to; null sends it to standard error. */
    public static DebugOutputWindow debug = null;

    /**
     * Looked up under template/ beside this class to find the shipped schema folder.
     */
    private static final String kSchemaName = "vizml-template-3.0.xsd";

    private final EditorInfo mInfo;
    private final AgentFactory mFactory;
    private final ImageComponent mImage;
    private final JScrollPane mScrollPane;
    private final ChartEditorFrame mFrame;
    private final DataResolverEx mResolver;
    private String mDTDPath;

    /**
     * @param chart    the chart's VizML, plain or zlib compressed
     * @param data     the packed data stream of the chart's sources (may be empty)
     * @param dtdPath  the folder of the template schema, or null for the one the editor ships
     */
    public MyEditor(final byte[] chart, final ByteBuffer data, final String dtdPath) throws Exception {
        // The labels must be loaded first; the frame and actions built below take all their texts
        // from UILocale.
        UILocale.initialize();
        // Still null when the shipped schema is missing or packed in a jar.
        mDTDPath = (dtdPath != null) ? dtdPath : shippedSchemaFolder();

        mInfo = new EditorInfo();
        mInfo.setEditor(this);
        mResolver = EditorInfo.getDataResolver();
        // Each use makes a fresh stream from the chart bytes, because a stream read once cannot be
        // read again.
        if (!new DataStreamer(mResolver).readStreamData(data, ChartImager.getProperInputStream(chart))) {
            // A false from readStreamData stops the editor from opening at all.
            throw new java.util.zip.DataFormatException("Bad packed chart data");
        }
        final VisualizationSpecification spec = new VisualizationSpecification(ChartImager.getProperInputStream(chart));
        final Dimension fileSize = spec.getOutputSize();
        if (fileSize != null) {
            // the size edits read and write the right and bottom locations, so the size is kept in that form
            spec.setOutputSize(fileSize.width, fileSize.height);
        }
        final Visualization vis = VisualizationFactory.getInstance().makeVisualization(spec);
        mInfo.setVisualization(vis);
        mResolver.setupDateVariables();
        for (final Iterator it = mResolver.getSources().iterator(); it.hasNext();) {
            vis.addUserSource((Source) it.next());
        }

        mInfo.setUndoManager(new ChartUndoManager(mInfo));
        mInfo.setSelection(new SelectionModel(mInfo));
        mInfo.setHighlightItemsHolder(new HighlightItemsHolder());
        mFactory = new AgentFactory();
        mInfo.setFactory(mFactory);
        // Set before the frame and its actions exist; an action fired while the scheduler is null
        // does nothing.
        mInfo.setEventScheduler(this);

        mImage = new ImageComponent(mInfo);
        // Focusable so the Delete key listener gets key events.
        mImage.setFocusable(true);
        mImage.addMouseListener(new EditorMouseListener(this));
        mInfo.setEkl(new EditorKeyboardListener(mInfo));
        mImage.addKeyListener(mInfo.getEkl());
        mInfo.setImageComponent(mImage);
        mScrollPane = new JScrollPane(mImage);

        mFrame = new ChartEditorFrame(mInfo, mFactory, mScrollPane);
        mInfo.setFrame(mFrame);
        mInfo.setPaletteMgr(new PaletteManager(mInfo, this));
        mFrame.addWindowListener(new WindowAdapter() {
            public void windowClosing(final WindowEvent e) {
                close();
            }
        });
        mInfo.applyPreferences();
        // The first render also fixes the output size of a chart that had none.
        render();
        mFrame.enableMenuItems(mInfo);
    }

    /** The folder of the template schema shipped with the editor, when it lies in a folder. */
    private static String shippedSchemaFolder() {
        final URL url = MyEditor.class.getResource("template/" + kSchemaName);
        // Only a file URL names a folder on disk; a schema inside a jar gives null.
        if (url != null && "file".equals(url.getProtocol())) {
            try {
                return new File(url.toURI()).getParent();
            } catch (final Exception e) {
                // A URL that is no valid URI, such as one with unescaped spaces, falls back to the
                // raw path, which keeps any percent escapes.
                return new File(url.getPath()).getParent();
            }
        }
        return null;
    }

    public EditorInfo getEditorInfo() {
        return mInfo;
    }

    public ChartEditorFrame getFrame() {
        return mFrame;
    }

    /** Shows the editor window. */
    public void show() {
        mFrame.pack();
        mFrame.setVisible(true);
    }

    /** Saves the preferences and closes the window and its palettes. */
    public void close() {
        mInfo.savePreferences();
        mInfo.getPaletteMgr().dispose();
        mFrame.dispose();
    }

    /**
     * Hands the event to the agents (Undo and Redo to the undo manager first); an event an agent
     * answers with is handed on in turn. Then the chart is drawn again when an agent changed it,
     * and the commands are brought up to date.
     */
    public void actionPerformed(final ActionEvent event) {
        try {
            // Undo and Redo are carried out here before the agents see the event; the event still
            // goes on to the agents below.
            if (Constants.UNDO_ACTION_KEY.equals(event.getActionCommand())) {
                mInfo.getUndoManager().undo();
                mInfo.getPaletteMgr().refreshPalettes();
            } else if (Constants.REDO_ACTION_KEY.equals(event.getActionCommand())) {
                mInfo.getUndoManager().redo();
                mInfo.getPaletteMgr().refreshPalettes();
            }
            ActionEvent next = event;
            // An agent may answer with a further event; the chain ends at the first answer that is
            // not an ActionEvent, null included.
            while (next != null) {
                final Object result = mFactory.create(next, mInfo);
                next = (result instanceof ActionEvent) ? (ActionEvent) result : null;
            }
        } catch (final Exception e) {
            // A failing agent is only traced; the redraw check and command update below still run.
            CETracer.printStackTrace(e, debug);
        }
        // Only an agent that sets the render flag causes a redraw.
        if (mInfo.isRenderNeeded()) {
            render();
        }
        mFrame.enableMenuItems(mInfo);
    }

    /** Draws the chart and the highlight of the selection into the editor's image. */
    public void render() {
        final Visualization vis = mInfo.getVisualization();
        try {
            final VisualizationSpecification spec = mInfo.getVisualizationSpecification();
            final Dimension size = spec.getOutputSize();
            if (size != null) {
                vis.setOutputSize(size.width, size.height);
            }
            vis.setRenderingHints(BaseImageWriter.getRendingHints());
            if (mInfo.isChartDirt()) {
                // the agents edit the specification in place; the visualization rebuilds only when told
                ((VisualizationImplementation) vis).specChanged(SpecificationChangeSeverity.allChanged);
            }
            final BufferedImage img = vis.makeImage();
            // Cleared only after makeImage succeeds, so after a failed render the visualization is
            // rebuilt again next time.
            mInfo.setChartDirt(false);
            if (size == null) {
                // a chart with no fixed size keeps the size it was first drawn at
                spec.setOutputSize(img.getWidth(), img.getHeight());
            }
            mImage.setImage(img);
            mImage.setHighlightImage(makeHighlight(img.getWidth(), img.getHeight()));
            // Two pixels more than the image each way: a 400 by 300 chart asks for 402 by 302.
            mImage.setPreferredSize(new Dimension(img.getWidth() + 2, img.getHeight() + 2));
        } catch (final Exception e) {
            CETracer.printStackTrace(e, debug);
            // On failure the error image takes the specification's size; with no size, or before
            // the component is shown, nothing is drawn.
            final Dimension size = mInfo.getVisualizationSpecification().getOutputSize();
            if (mImage.isDisplayable() && size != null) {
                mImage.drawErrorImage(e.toString(), size);
            }
        }
        // Cleared even when rendering failed, so a failed render is not tried again until an agent
        // asks for one.
        mInfo.setRenderNeeded(false);
        mImage.revalidate();
        mImage.repaint();
    }

    /**
     * The selection highlight over a light grey ground, which the image component makes
     * transparent; null when nothing is selected.
     */
    private BufferedImage makeHighlight(final int width, final int height) {
        final HighlightItemsHolder holder = mInfo.getHighlightItemsHolder();
        holder.update(mInfo);
        if (holder.getItems().isEmpty()) {
            return null;
        }
        // TYPE_INT_RGB has no alpha, hence the solid grey ground.
        final BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        final Graphics2D g = img.createGraphics();
        // The image component clears this grey, so anything drawn in the same grey would vanish.
        g.setColor(new java.awt.Color(0xc0c0c0));
        g.fillRect(0, 0, width, height);
        SelectionHighlighter.drawHighlight(g, holder.getItems(), mInfo);
        g.dispose();
        return img;
    }

    /** The folder the template schema is read from. */
    public String getDTDPath() {
        return mDTDPath;
    }

    public void setDTDPath(final String path) {
        mDTDPath = path;
    }

    public JScrollPane getScrollPane() {
        return mScrollPane;
    }

    public int getFrameWidth() {
        // Relies on an output size, which the first successful render sets for a chart that had
        // none.
        return mInfo.getVisualizationSpecification().getOutputSize().width;
    }

    public int getFrameHeight() {
        return mInfo.getVisualizationSpecification().getOutputSize().height;
    }

    /**
     * Sets the size of the chart's outer frame; with undoable, the change is recorded as an edit
     * that can be undone.
     */
    public void setOuterFrameSize(final int width, final int height, final boolean undoable) {
        if (undoable) {
            // Nothing more is done here; the size change is left to the edit.
            new ChartOuterFrameCoordsEdit(mInfo, width, height);
            return;
        }
        mInfo.getVisualizationSpecification().setOutputSize(width, height);
        // Marks the chart dirty so the next render rebuilds the visualization; nothing is redrawn
        // until render runs.
        mInfo.setChartDirt(true);
    }

    /**
     * Reports XML warnings as trace output; errors stop the parse.
     */
    public static class XmlErrorHandler implements ErrorHandler {

        public void warning(final SAXParseException e) {
            CETracer.println("XML warning, line " + e.getLineNumber() + ": " + e.getMessage(), debug);
        }

        public void error(final SAXParseException e) throws SAXException {
            // Plain errors end the parse just as fatal ones do.
            throw e;
        }

        public void fatalError(final SAXParseException e) throws SAXException {
            throw e;
        }
    }

    /**
     * Opens a chart in the editor: MyEditor chart.xml [data.bin]
     */
    public static void main(final String[] args) throws Exception {
        if (args.length < 1) {
            System.err.println("usage: MyEditor <chart VizML file> [packed data file]");
            System.exit(1);
        }
        final byte[] chart = Files.readAllBytes(new File(args[0]).toPath());
        // With no data file, an empty buffer is passed.
        final ByteBuffer data = ByteBuffer.wrap((args.length > 1) ? Files.readAllBytes(new File(args[1]).toPath()) : new byte[0]);
        // The editor is built and shown on the event dispatch thread; invokeAndWait keeps main
        // waiting until it is up.
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                try {
                    new MyEditor(chart, data, null).show();
                } catch (final Exception e) {
                    CETracer.printStackTrace(e, debug);
                    // A chart that fails to open ends the program with status 1.
                    System.exit(1);
                }
            }
        });
    }
}
