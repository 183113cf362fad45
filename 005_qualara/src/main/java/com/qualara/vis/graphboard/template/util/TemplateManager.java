/*
 * Imports, exports and renames visualization template files (.viztemplate) for a graphboard
 * through Swing file choosers. Import hands each chosen file to
 * TemplateExtractorHelper.importTemplate, with the graphboard's template directory as the target.
 * Export builds a map from each template's source file to its destination files, each paired with
 * whether it already existed, and passes that map to the inherited exportVizFiles. Rename refuses
 * invalid or already used names, then rewrites the name attribute inside the template file and
 * touches the template directory's timestamp. Chooser locations are remembered in
 * GraphboardPreferences under the keys importTemplate and exportTemplate.
 */
package com.qualara.vis.graphboard.template.util;

import com.qualara.vis.graphboard.Graphboard;
import com.qualara.vis.graphboard.GraphboardInternationalization;
import com.qualara.vis.graphboard.actions.ActionInternationalization;
import com.qualara.vis.graphboard.actions.file.ExportFileFilter;
import com.qualara.vis.graphboard.util.GraphboardPreferences;
import com.qualara.vis.graphboard.util.VisFileChooser;
import com.qualara.vis.graphboard.vizResourceManager.LocalVizImportExportManager;
import com.qualara.vis.template.Template;
import com.qualara.vis.template.TemplateFactory;
import com.qualara.vis.util.XmlSerialization;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.UIManager;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class TemplateManager extends LocalVizImportExportManager {
    /**
     * Shared by both export choosers; with the accept-all filter switched off, it is the only
     * filter they show.
     */
    private static final ExportFileFilter EXPORT_AS_VIZTEMPLATE = new ExportFileFilter(new String[] {".viztemplate" }, ".viztemplate");
    
    /**
     * Consulted only by handleRename, to detect that a template with the requested name already
     * exists.
     */
    private final TemplateFactory localTemplateFactory;
    
    public TemplateManager(Graphboard iGraphboard, TemplateFactory localTemplateFactory) {
        super(iGraphboard);
        this.localTemplateFactory = localTemplateFactory;
    }

    @Override
    public void handleImport() {
        // Opens at the location last stored under importTemplate and offers only .viztemplate
        // files.
        VisFileChooser fc = new VisFileChooser(JOptionPane.getFrameForComponent(graphboard), GraphboardPreferences.getFile("importTemplate"), new String[] {".viztemplate" }, ".viztemplate", false, true);
        File[] sourceFiles = fc.chooseFiles();
        // A null result means the chooser was cancelled, so nothing is imported and the preference
        // stays unchanged.
        if (sourceFiles == null) {
            return;
        }

        // Only the first chosen file is remembered, even when several were picked.
        GraphboardPreferences.putFile("importTemplate", sourceFiles[0]);
        for (File sourceFile : sourceFiles) {
            // Each file has its own try, so a failing file is reported through the error handler
            // and the remaining files are still imported.
            try {
                TemplateExtractorHelper.importTemplate(sourceFile, graphboard.getTemplateDirectory());
            } catch (Exception e) {
                graphboard.getErrorHandler().handleThrowable(e);
            }
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void handleExport(List selectedTemplates) {
        // No templates selected, nothing to do
        if ((selectedTemplates == null) || (selectedTemplates.size() == 0)) {
            return;
        }

        // If multiple templates selected, save them all to a directory
        if (selectedTemplates.size() > 1) {
            // UIManager defaults are global, so the current label is saved here and put back in
            // the finally block; otherwise every later file chooser would keep the folder-name
            // label.
            String folderNameText = UIManager.getString("FileChooser.fileNameLabelText");
            try {
                UIManager.put("FileChooser.fileNameLabelText", GraphboardInternationalization.getString("folderName", graphboard.getLocale()));
                JFileChooser fc = VisFileChooser.getJFileChooser(GraphboardPreferences.getFile("exportTemplate"));
                fc.setAcceptAllFileFilterUsed(false);
                fc.addChoosableFileFilter(EXPORT_AS_VIZTEMPLATE);
                // Only a folder is chosen here, because each destination name comes from its
                // template's name.
                fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);

                int returnVal = fc.showSaveDialog(JOptionPane.getFrameForComponent(graphboard));

                if (returnVal == JFileChooser.APPROVE_OPTION) {
                    File selectedFolder = fc.getSelectedFile();
                    GraphboardPreferences.putFile("exportTemplate", selectedFolder);
                    // Maps each source file to its destination files and whether each existed
                    // before export. Example: a template Sales located at t/Sales.viztemplate,
                    // exported to folder out, gives t/Sales.viztemplate -> {out/Sales.viztemplate
                    // -> false} when that file is absent.
                    Map<File, Map<File, Boolean>> sourceToDestToExistsMap = new HashMap<File, Map<File, Boolean>>();
                    // When this preference is true, each template also gets a .viztmpl
                    // destination, so its inner map holds two entries.
                    boolean exportTmplAsWell = GraphboardPreferences.getBoolean("palette-clem-version", false);
                    for (Iterator<Template> it = selectedTemplates.iterator(); it.hasNext();) {
                        Template templ = ((Template) it.next());

                        Map<File, Boolean> destToExistsMap = new HashMap<File, Boolean>();

                        // Destination names come from the template name, so two selected templates
                        // with the same name map to the same file in the folder.
                        File destFile = new File(selectedFolder, templ.getName() + ".viztemplate");
                        if (exportTmplAsWell) {
                            File tmplDestFile = new File(selectedFolder, templ.getName() + ".viztmpl");
                            destToExistsMap.put(tmplDestFile, tmplDestFile.exists());
                        }
                        destToExistsMap.put(destFile, destFile.exists());
                        // Keys are source locations; two templates with the same location would
                        // leave only the later entry in the map.
                        File sourceFile = new File(templ.getLocation());

                        sourceToDestToExistsMap.put(sourceFile, destToExistsMap);
                    }

                    exportVizFiles(sourceToDestToExistsMap);
                }
            } finally {
                // Restore the previous label text
                UIManager.put("FileChooser.fileNameLabelText", folderNameText);
            }
        } else if (selectedTemplates.size() == 1) { // Else only one template selected, let file chooser get
                                                    // filename
            JFileChooser fc = VisFileChooser.getJFileChooser(GraphboardPreferences.getFile("exportTemplate"));
            fc.setAcceptAllFileFilterUsed(false);
            fc.addChoosableFileFilter(EXPORT_AS_VIZTEMPLATE);
            fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
            Template templ = (Template) selectedTemplates.get(0);
            String templateName = templ.getName();
            // Preselects the bare template name; the extension is added after the dialog if the
            // user leaves it off.
            fc.setSelectedFile(new File(templateName));

            int returnVal = fc.showSaveDialog(JOptionPane.getFrameForComponent(graphboard));

            if (returnVal == JFileChooser.APPROVE_OPTION) {
                String selectedFileName = fc.getSelectedFile().getName();
                // The folder, not the file, is remembered, so the next export opens there.
                File selectedFolder = fc.getSelectedFile().getParentFile();
                GraphboardPreferences.putFile("exportTemplate", selectedFolder);
                Map<File, Map<File, Boolean>> sourceToDestToExistsMap = new HashMap<File, Map<File, Boolean>>();

                Map<File, Boolean> destToExistsMap = new HashMap<File, Boolean>();
                // The check is case-sensitive: Sales becomes Sales.viztemplate, Sales.viztemplate
                // stays as is, and Sales.VIZTEMPLATE becomes Sales.VIZTEMPLATE.viztemplate.
                if (!selectedFileName.endsWith(".viztemplate")) {
                    selectedFileName += ".viztemplate";
                }
                File destFile = new File(selectedFolder, selectedFileName);
                destToExistsMap.put(destFile, destFile.exists());
                File sourceFile = new File(templ.getLocation());

                sourceToDestToExistsMap.put(sourceFile, destToExistsMap);

                exportVizFiles(sourceToDestToExistsMap);
            }
        }
    }

    @Override
    public void handleRename(Object template, String newName) {
        // The cast happens outside the try, so a non-Template argument throws ClassCastException
        // to the caller instead of reaching the error handler.
        Template templ    = (Template) template;
        File   sourceFile = new File(templ.getLocation());

        // An invalid name or a missing source file ends the rename without any message.
        if (! isValidateFilePath(newName, 192)) {
        	return;
        }
        if (! sourceFile.exists()) {
        	return;
        }
        
        try {
            // A non-null result means the name is already taken; an alert is shown and the file
            // keeps its old name.
            Template template2 = localTemplateFactory.getTemplate(newName);
            if (null != template2) {
            	JOptionPane.showMessageDialog(JOptionPane.getFrameForComponent(graphboard), 
            			ActionInternationalization.getLocalizedMessage("renameTemplateAlert", new Object[]{newName}));
            	return;
            	
            }
            // Only the name inside the file changes; the file keeps its path and file name.
            changeNameWithinFile(sourceFile, newName);

            // Updates the directory's timestamp once; if setLastModified returns false the
            // update is not retried.
            graphboard.getTemplateDirectory().setLastModified(System.currentTimeMillis());
        } catch (Exception e) {
            // Factory and file errors are reported through the graphboard's error handler rather
            // than thrown.
            graphboard.getErrorHandler().handleThrowable(e);
        }
    }

    /**
     * Change the name attribute of the template within the template file
     * 
     * @param sourceFile
     * @param newName
     */
    private void changeNameWithinFile(File sourceFile, String newName) {

        try {
            InputStream targetIs = new FileInputStream(sourceFile);
            XmlSerialization xml = new XmlSerialization();
            // The whole document is parsed into memory first, because opening the FileOutputStream
            // below truncates the same file.
            Document doc = xml.parse(targetIs);

            // Set the new name on the template element
            NodeList nodes = doc.getElementsByTagName("template");
            // Only the first template element is renamed. If there is none, item(0) returns null,
            // and the resulting NullPointerException is reported by the catch below.
            Element node = (Element) nodes.item(0);
            node.setAttribute("name", newName);
            // The input is closed before the same file is reopened for writing.
            targetIs.close();

            // The document is written back as UTF-8, replacing the previous contents of the file.
            Writer siWriter = new OutputStreamWriter(new FileOutputStream(sourceFile), "utf-8");
            xml.write(doc, siWriter);
            siWriter.close();
        } catch (Exception e) {
            graphboard.getErrorHandler().handleThrowable(e);
        }

    }

}
