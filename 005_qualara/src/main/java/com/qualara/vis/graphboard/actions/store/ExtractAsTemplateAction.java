package com.qualara.vis.graphboard.actions.store;

import com.qualara.pes.PESBrowser;
import com.qualara.pes.util.VisualizationType;
import com.qualara.vis.graphboard.Graphboard;
import com.qualara.vis.graphboard.actions.ActionInternationalization;
import com.qualara.vis.graphboard.template.templateExtractor.TemplateExtractor;
import com.qualara.vis.graphboard.util.GraphboardPreferences;
import com.qualara.vis.graphboard.vismodel.NviznModelEvent;
import com.qualara.vis.graphboard.vismodel.NviznModelEventListener;
import com.qualara.vis.graphboard.vismodel.NviznModelException;
import com.qualara.vis.util.Utilities;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;

import javax.swing.AbstractAction;

/**
 * This action is used to extract a template and save it locally or in the
 * remote repository.
 * 
 */
public class ExtractAsTemplateAction extends AbstractAction implements
        NviznModelEventListener {

    /**
     * the parent graphboard
     */
    private Graphboard graphboard;

    /**
     * last written file
     */
    private static File lastFile;

    /**
     * getter of last file
     * 
     * @return last file written
     */
    public static File getLastFile() {
        // Holds the file from the most recent local save only; remote stores never update it, and
        // it stays null until the first local save in this JVM.
        return lastFile;
    }

    /**
     * constructor
     * 
     * @param graphboard
     *            the parent graphboard instance
     */
    public ExtractAsTemplateAction(Graphboard graphboard) {
        super(ActionInternationalization.UiBundle.getString("extractTemplate"));
        this.graphboard = graphboard;
        // Registers for model events so the enabled state follows the model; it starts disabled
        // until the first modelChanged call enables it.
        this.graphboard.getModel().addListener(this);
        this.setEnabled(false);
    }

    /**
     * Extracts the template from the graphboard and stores it locally or in
     * the remote repository.
     * 
     * {@inheritDoc}
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        try {
            TemplateExtractor extractor = new TemplateExtractor(graphboard);
            // A false isWanted ends the action with nothing written and no info message.
            if (!extractor.isWanted())
                return;
            String fileName = extractor.getFileName();
            String contentFile = extractor.getContents();
            if (extractor.isLocal()) {
                lastFile = this.saveLocaleTemplate(fileName, contentFile);
            } else {
                // The remote store needs a real file, so the contents go to a same-named file in
                // the system temp directory before upload.
                File tmpFile = this.getContentFile(fileName, contentFile);
                String selectedFolder = extractor.getSelectFolderPath();
                this.saveRemoteFile(tmpFile, selectedFolder,
                        extractor.getDescription());
            }

            // The info message shows until the user ticks the option to stop it; that choice is
            // then saved as a false preference.
            if (GraphboardPreferences.getBoolean(
                    "showInfoForExtractingTemplate", true)) {
                boolean stopShowMessage = Utilities.showInfoMessage(graphboard,
                        "showInfoForExtractingTemplate", new Object[] { fileName });
                if (stopShowMessage)
                    GraphboardPreferences.setBoolean(
                            "showInfoForExtractingTemplate", false);
            }
        } catch (Throwable ex) {
            // Any failure in extraction, writing or the message is passed to the graphboard's
            // error handler with false as its second argument.
            this.graphboard.getErrorHandler().handleThrowable(ex, false);
        }
    }

    /**
     * Write out a temporary template file
     * 
     * @param fileName
     *            file path
     * @param contentFile
     *            file contents
     * @return temporary file
     * @throws Exception
     *             any exception possibly thrown during file creation
     */
    private File getContentFile(String fileName, String contentFile)
            throws Exception {
        String tmpDirName = System.getProperty("java.io.tmpdir");
        File selectedFile = new File(tmpDirName, fileName);
        // An existing temp file with the same name is overwritten. The streams are closed only on
        // success, so a write failure leaves them open.
        FileOutputStream fout = new FileOutputStream(selectedFile);
        OutputStreamWriter writer = new OutputStreamWriter(fout, "utf-8");
        writer.write(contentFile);
        writer.close();
        fout.close();
        return selectedFile;
    }

    /**
     * store the extract template file in the remote Repository.
     * 
     * @param file
     *            the location of the extract template file
     * @param storeLocation
     *            the folder that need to store in
     * @param name
     *            the description of the extract template file
     */
    private void saveRemoteFile(File file, String storeLocation, String name) {
        try {
            // Store failures are reported here and not rethrown, so actionPerformed still shows
            // the info message after a failed remote store.
            PESBrowser.doStoreObject(storeLocation, file,
                    VisualizationType.TEMPLATE, name);
        } catch (Exception ex) {
            graphboard.getErrorHandler().handleThrowable(ex);
        }
    }

    /**
     * Save the template file in location graphboard.getTemplateDirectory().
     * 
     * @param fileName
     *            the name of the template file
     * @param contentFile
     *            the content of the template file
     * @return saved template file
     * @throws FileNotFoundException
     *             the file is not found
     * @throws UnsupportedEncodingException
     *             the file has the unsupport encoding type
     * @throws IOException
     *             the file can not output correctly
     */
    private File saveLocaleTemplate(String fileName, String contentFile)
            throws FileNotFoundException, UnsupportedEncodingException,
            IOException {
        // if the file is existed, delete it firstly.
        File templateFile = new File(graphboard.getTemplateDirectory(),
                fileName);
        // The delete result is not checked; the stream below truncates the file anyway if it still
        // exists.
        if (templateFile.exists()) {
            templateFile.delete();
            templateFile = new File(graphboard.getTemplateDirectory(), fileName);
        }

        FileOutputStream fout = new FileOutputStream(templateFile);
        OutputStreamWriter writer = new OutputStreamWriter(fout, "utf-8");
        writer.write(contentFile);
        writer.close();
        fout.close();
        return templateFile;
    }

    /**
     * {@inheritDoc}
     */
    public void modelChanged(NviznModelEvent event) {
        try {
            // Enabled only while a visualization specification exists and editing is allowed; a
            // model exception disables it.
            setEnabled(graphboard.getModel().getVisualizationSpecification() != null
                    && graphboard.isEditEnabled());
        } catch (NviznModelException e) {
            setEnabled(false);
        }
    }

}
