/*
 * Handles the editor's save-as-chart-XML menu command and stores the chart's VizML either in a
 * local file or in the repository. `create` receives each `MenuItemEvent` and ignores commands
 * other than this agent's. For its own command it records the editor in `mInfo`, shows a reused
 * save chooser, forces an ".xml" ending and calls `writeXml`. `saveXmlToRepository` reads `mInfo`
 * and `mChooser`, so it needs `create` to have run first; it writes a temporary file the same way
 * and passes it to the repository's store dialog. `getAction` hands out one cached action for the
 * agent's id.
 */
package com.qualara.charteditor.factory.agents;

import com.qualara.charteditor.ChartEditorAction;
import com.qualara.charteditor.Constants;
import com.qualara.charteditor.EditorInfo;
import com.qualara.charteditor.EventState;
import com.qualara.charteditor.IFactory;
import com.qualara.charteditor.MyEditor;
import com.qualara.charteditor.UILocale;
import com.qualara.charteditor.datamodel.ChartWriter;
import com.qualara.charteditor.events.MenuItemEvent;
import com.qualara.charteditor.factory.AgentWorker;
import com.qualara.charteditor.template.FileChooserWithHelp;
import com.qualara.charteditor.util.CETracer;
import com.qualara.pes.PESBrowser;
import com.qualara.pes.ResultObjectInfo;
import com.qualara.pes.util.SPSSRepositoryFileType;
import com.qualara.vis.specification.VisualizationSpecification;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Locale;

import javax.swing.Action;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

/**
 * Saves the chart as a VizML file ("SaveAsXML"), with the data the editor holds written into
 * its sources; or stores it in the repository.
 */
public class ExportChartXmlAgent extends AgentWorker implements Constants {

    /** The help topic of the save dialog. */
    private static final int kHelpId = 302;

    /** The repository's type of an XML file. */
    private static final int kXmlType = SPSSRepositoryFileType.XML_TYPE;

    /**
     * Built on the first request for this agent's id and returned on every later one, so it keeps
     * the `EditorInfo` of that first request.
     */
    private ChartEditorAction mCachedAction = null;
    /**
     * Created on the first save and reused afterwards; this agent is its repository handler.
     */
    private FileChooserWithHelp mChooser = null;
    /**
     * Editor of the latest handled save command; `saveXmlToRepository` writes this editor's chart.
     */
    private EditorInfo mInfo = null;

    public ExportChartXmlAgent(final IFactory factory) {
        super(factory);
    }

    protected String getActionId() {
        return SAVEAS_CHARTXML_ACTION_KEY;
    }

    /**
     * The agent receives menu events of every kind; `create` picks out its own command.
     */
    public Class getSpec() throws ClassNotFoundException {
        return Class.forName("com.qualara.charteditor.events.MenuItemEvent");
    }

    /**
     * Returns null for any other id.
     */
    public Action getAction(final String id, final EditorInfo info) {
        if (id.equals(getActionId())) {
            if (mCachedAction == null) {
                mCachedAction = new ChartEditorAction(info, getActionId(), 0);
                mCachedAction.configureAction(false);
            }
            return mCachedAction;
        }
        return null;
    }

    /**
     * Returns null for another action's command, and an empty string once the command is handled,
     * whether or not a file was chosen and written.
     */
    public Object create(final Object obj) {
        final EventState state = (EventState) obj;
        final MenuItemEvent event = (MenuItemEvent) state.getEvent();
        if (!getActionId().equals(event.getActionCommand())) {
            return null;
        }
        mInfo = state.getInfo();
        if (mChooser == null) {
            mChooser = new FileChooserWithHelp(kHelpId);
            mChooser.setRepositoryHandler(this);
        }
        if (mChooser.showSaveDialog(mInfo.getFrame()) == JFileChooser.APPROVE_OPTION) {
            String name = mChooser.getSelectedFile().getPath();
            // Locale.ENGLISH keeps the lowercasing free of locale rules. For example "chart"
            // becomes "chart.xml", while "Chart.XML" is kept as it is.
            if (!name.toLowerCase(Locale.ENGLISH).endsWith(".xml")) {
                name += ".xml";
            }
            // A failed write shows an error dialog naming the file; the exception has already been
            // traced.
            if (!writeXml(mInfo, name)) {
                JOptionPane.showMessageDialog(mInfo.getFrame(), UILocale.getMessage("SaveAsXMLFailed", new Object[] { name }),
                        UILocale.getLabel("WarningTitle"), JOptionPane.ERROR_MESSAGE);
            }
        }
        return "";
    }

    /** Writes the chart's VizML, with the editor's data in its sources, to the file. */
    public static boolean writeXml(final EditorInfo info, final String fileName) {
        // Any exception, from building the document, writing or closing, is traced and turned into
        // false.
        try {
            final VisualizationSpecification spec = info.getVisualizationSpecification();
            // A new empty DOM document, into which the specification builds its element tree.
            final Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            spec.makeInDocument(doc);
            final ChartWriter writer = new ChartWriter(false, EditorInfo.getDataResolver());
            writer.setPrintWhiteSpace(true);
            final FileOutputStream fos = new FileOutputStream(fileName);
            // The stream is closed even when the write throws, and the exception still reaches the
            // outer catch.
            try {
                writer.setOutput(fos, "UTF-8");
                writer.write(doc);
            } finally {
                fos.close();
            }
            // Cleared only after the whole file was written.
            info.setXmlDirty(false);
            return true;
        } catch (final Exception e) {
            CETracer.printStackTrace(e, MyEditor.debug);
            return false;
        }
    }

    /** Stores the chart's VizML in the repository. */
    public void saveXmlToRepository() {
        // The chart goes to a temporary file first because the store dialog takes a path. The file
        // is deleted afterwards whatever the outcome; if `createTempFile` fails, nothing exists to
        // delete.
        try {
            final File file = File.createTempFile("Chart", ".xml");
            if (writeXml(mInfo, file.getPath())) {
                final Locale locale = UILocale.getLocale();
                PESBrowser.initBasicAppWithSystemLAF(locale.getLanguage(), locale.getCountry());
                // When the repository reports a store through its dialog, the save chooser is
                // cancelled so `create` sees no approval and writes no local file.
                if (PESBrowser.doStoreSPSSObject(file.getPath(), "Chart", kXmlType, "", false).getWhichOK() == ResultObjectInfo.STORE_DLG) {
                    mChooser.cancelSelection();
                }
            }
            file.delete();
        } catch (final IOException e) {
            CETracer.printStackTrace(e, MyEditor.debug);
        }
    }
}
