/*
 * Saves the VIZML of the main graphboard and then of the auxiliary one, asking for a separate file
 * for each. fireAction relabels the shared Swing file chooser title for each prompt. writeFile
 * opens the chooser at the directory remembered in user preferences, adds the .xml extension, asks
 * before overwriting, embeds the user sources and writes UTF-8 XML. The folder of the saved file
 * is stored back under the same key, so the next prompt opens there.
 */
package com.qualara.vis.modelviewer.actions;

import com.qualara.vis.action.source.ConvertToEmbeddedAction;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.graphboard.Graphboard;
import com.qualara.vis.graphboard.actions.file.CurrentFile;
import com.qualara.vis.graphboard.util.VisFileChooser;
import com.qualara.vis.graphboard.vismodel.NviznModelException;
import com.qualara.vis.modelviewer.ModelViewer;
import com.qualara.vis.modelviewer.ModelViewerApp;
import com.qualara.vis.modelviewer.component.ModelViewerOptionPane;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.util.Log;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.MessageFormat;
import java.util.prefs.Preferences;

import javax.swing.JOptionPane;
import javax.swing.UIManager;

public class SaveVizmlAction extends  ModelViewerAction {

    
    /**
     * Extension passed to the chooser and appended to chosen names that lack it.
     */
    private String type = ".xml"; //$NON-NLS-1$

	private final String ConfirmMSG = "Overwrite existing file \"{0}\"?";
	/**
	 * Preference key read by getWorkingDirectory and written by setWorkingDirectory.
	 */
	private final String Key = "save-vizmlDirectory";

    
    public SaveVizmlAction(ModelViewer modelViewer) {
        super(modelViewer);
    }

    
    protected void fireAction(ActionEvent e) throws Throwable {
    	 final Graphboard graphboard = modelViewer.getComponent().getGraphboard(true);
         final Graphboard auxGraphboard = modelViewer.getComponent().getGraphboard(false);
         // UIManager defaults are global to the application, so the earlier title is kept here and
         // put back in the finally block even when a write fails.
         final String fileTitle = UIManager.getString("FileChooser.saveDialogTitleText");
         
         try {
	         UIManager.put("FileChooser.saveDialogTitleText", "Save Vizml for the main graphboard");
	         try {
	             writeFile(graphboard);
	         } catch (Exception e1) {
	             modelViewer.handleThrowable(e1);
	         }
	         
	         UIManager.put("FileChooser.saveDialogTitleText", "Save Vizml for the aux graphboard");
	         // A failure writing either file is reported to the user; a failure writing the main
	         // file does not skip the auxiliary one.
	         writeFile(auxGraphboard);
         } finally {
             UIManager.put("FileChooser.saveDialogTitleText", fileTitle);
         }

    
    }
    public static File getWorkingDirectory(String Key) {
        final String defaultDir = ".";

        Preferences prefs = Preferences.userNodeForPackage(ModelViewerApp.class); //$NON-NLS-1$

        // A stored path that is not an existing directory, such as a deleted folder, falls back to
        // its parent, which is null when the path has no parent part.
        File workingDirectory = new File(prefs.get(Key, defaultDir));
        if (workingDirectory.isDirectory()) {
            return workingDirectory;
        } else {
            return workingDirectory.getParentFile();
        }
    }
    
    private void writeFile(final Graphboard graphboard ) throws NviznModelException, VisualizationException, IOException {

        // CurrentFile only supplies the chooser's starting location, and a failure setting it is
        // logged while the save goes on.
        CurrentFile cf = new CurrentFile(null);
        
        try {
            cf.setCurrentFile(getWorkingDirectory(Key));
        } catch (IOException ioe) {
            Log.warning("Error setting CcurrentFile"); //$NON-NLS-1$

        }

        VisFileChooser fileChooser = new VisFileChooser(modelViewer.getComponent(), cf.getFile(), new String[] {type},
                "ViZml File (.xml)", true); //$NON-NLS-1$

        File file = fileChooser.chooseFile();

        if (file == null) {
            return;
        }

        // The test ignores case, so report.XML is kept as it is while report becomes report.xml.
        if (!file.getName().toLowerCase().endsWith(type)) {
            file = new File(file.getParent(), file.getName() + type);
        }

        // The overwrite question comes after the extension is added, so it names the file that
        // will actually be written.
        if (file.exists()) {
            String message = (new MessageFormat(ConfirmMSG)).format(new Object[] {file.getName()});
            int k = ModelViewerOptionPane.showConfirmDialog(modelViewer.getComponent(), message, UIManager
                    .getString("OptionPane.titleText"), JOptionPane.YES_NO_OPTION); //$NON-NLS-1$
            if (k != JOptionPane.YES_OPTION) {
                return;
            }
        }

        OutputStreamWriter os = null;
        VisualizationSpecification s = graphboard.getModel().getVisualizationSpecification();
        // With no specification no file is created, but the chosen folder is still remembered
        // below.
        if ( s != null ){
            ConvertToEmbeddedAction a = new ConvertToEmbeddedAction(graphboard.getUserSources());
            a.modifyWhole(s);
            os = new OutputStreamWriter(new FileOutputStream(file), "UTF-8"); //$NON-NLS-1$
            s.writeXml(os);
            os.flush();
            os.close();
        }

     

        if ( file.isDirectory() ) {
        	setWorkingDirectory(Key, file);
        } else {
        	setWorkingDirectory(Key, file.getParentFile());
        }

    }
    
    public static void setWorkingDirectory(String Key, File file) {
        Preferences prefs = Preferences.userNodeForPackage(ModelViewerApp.class);
        try {
        // The canonical form resolves relative parts such as "." so the stored path does not
        // depend on the current directory; if it cannot be computed, the preference is left
        // unchanged.
        prefs.put(Key, file.getCanonicalPath());
        } catch (IOException exception) {}
    } 
}
