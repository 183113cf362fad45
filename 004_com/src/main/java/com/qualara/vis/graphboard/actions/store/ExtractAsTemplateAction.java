/*
 * Saves the current visualization specification as a template, either as a file in the
 * graphboard's template directory or in a remote store through PESBrowser. A TemplateExtractor
 * collects the user's choices; actionPerformed then routes its contents to saveLocalTemplate or,
 * via a temporary file from getContentFile, to saveRemoteFile. The action listens to the model and
 * is enabled by modelChanged only while a specification exists and editing is allowed. The last
 * local file written is kept in a static field shared by all instances.
 */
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
import com.qualara.vis.util.Log;
import com.qualara.vis.util.Utilities;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

public class ExtractAsTemplateAction extends AbstractAction implements
        NviznModelEventListener {
    private Graphboard graphboard;
    /**
     * Static, so getLastFile returns the result of the latest local save from any instance; null
     * after a declined overwrite.
     */
    private static File lastFile;

    public static File getLastFile() {
        return lastFile;
    }

    public ExtractAsTemplateAction(Graphboard graphboard) {
        super(ActionInternationalization.getLocalizedMessage("extractTemplate"));
        Log.entering(graphboard);
        this.graphboard = graphboard;
        
        // we will here listen to the model container, even though we
        // are only interested in the model's visualization specification

        // Initially there is no visualization specification
        graphboard.getModel().addListener(this);
        // Starts disabled until the first model event calls modelChanged.
        this.setEnabled(false);
        Log.exiting();
    }

    public void actionPerformed(ActionEvent e) {
        Log.entering(e);
        try {
            TemplateExtractor templateExtractor = new TemplateExtractor(
                    this.graphboard);
            // When isWanted is false nothing is saved or shown.
            if (templateExtractor.isWanted()) {
                String fileName = templateExtractor.getFileName();
                String contents = templateExtractor.getContents();
                if (templateExtractor.isLocal()) {
                    // Returns null when the user declines to overwrite an existing file.
                    lastFile = this.saveLocalTemplate(fileName, contents);
                } else {
                    File contentFile = this.getContentFile(fileName, contents);
                    this.saveRemoteFile(contentFile, templateExtractor
                            .getSelectFolderPath(), templateExtractor
                            .getDescription());
                }
                // lastFile is assigned only in the local branch, so this check reads the value
                // kept from the latest local save.
                if (lastFile != null) {
                    if (GraphboardPreferences.getBoolean(
                            "showInfoForExtractingTemplate", true)) {
                        if (Utilities.showInfoMessage(this.graphboard,
                                "showInfoForExtractingTemplate",
                                new Object[] { fileName })) {
                            // The ignore selection has been set to true, so
                            // don't show again
                            GraphboardPreferences.setBoolean(
                                    "showInfoForExtractingTemplate", false);
                        }
                    }
                }
            }
        } catch (Throwable t) {
            // Any failure in extraction or saving, including I/O errors from the local save, is
            // passed to the error handler instead of reaching Swing.
            this.graphboard.getErrorHandler().handleThrowable(t, false);
        }
        Log.exiting();
    }

    private File getContentFile(String fileName, String contents)
            throws Exception {
        Log.entering(fileName, contents);
        // The temporary file keeps the chosen file name, so an earlier temporary file with the
        // same name is overwritten.
        File contentFile = new File(System.getProperty("java.io.tmpdir"),
                fileName);

        FileOutputStream stream = new FileOutputStream(contentFile);
        // Contents are written as UTF-8, the same encoding used for local templates.
        OutputStreamWriter writer = new OutputStreamWriter(stream, "utf-8");
        writer.write(contents);
        writer.close();
        stream.close();
        Log.exiting(contentFile);
        return contentFile;
    }

    private void saveRemoteFile(File file, String folderName,
            String description) {
        Log.entering(file, folderName, description);
        try {
            PESBrowser.doStoreObject(folderName, file, VisualizationType.TEMPLATE, description);
        } catch (Exception e) {
            // Errors from the remote store are handled here, so actionPerformed continues and its
            // info message logic still runs.
            this.graphboard.getErrorHandler().handleThrowable(e);
        }
        Log.exiting();
    }
    
    private File saveLocalTemplate(String fileName, String contents) throws FileNotFoundException, UnsupportedEncodingException, IOException {
		Log.entering(fileName, contents);
		File file = new File(this.graphboard.getTemplateDirectory(), fileName);
		if (file.exists()) {
			int result = JOptionPane.showConfirmDialog(
					this.graphboard,
					ActionInternationalization
							.getLocalizedMessage("confirmMessage"),
					ActionInternationalization
							.getLocalizedMessage("confirm"),
					JOptionPane.YES_NO_OPTION);
			// 0 is YES_OPTION; No or closing the dialog returns null, leaving the existing file
			// untouched.
			if (0 != result) {
				return null;
			}

			// first delete it then create a new one
			file.delete();
			file = new File(this.graphboard.getTemplateDirectory(),
					fileName);
		}
		
		OutputStreamWriter writer = null;
		try {
			FileOutputStream stream = new FileOutputStream(file);
			writer = new OutputStreamWriter(stream, "utf-8");
			writer.write(contents);
			writer.close();
		} finally {
			// The finally closes the writer when write throws; after a normal close, the second
			// close has no effect.
			if (null != writer) {
				writer.close();
			}
		}
		Log.exiting(file);
		return file;
	}

    public void modelChanged(NviznModelEvent event) {
        // The extract template action should be enabled only when there's a valid spec to save.
        // In the Designer when there is no model to put the spec into, there's nothing to save so
        // don't let the action be enabled.
        Log.entering(event);
        try {
            // Both a specification and edit permission are required; a model that throws when
            // asked for its specification disables the action.
            this.setEnabled(this.graphboard.getModel()
                    .getVisualizationSpecification() != null && this.graphboard.isEditEnabled());
        } catch (NviznModelException e) {
            this.setEnabled(false);
        }
        Log.exiting();
    }

}
