/*
 * Exports the current graphboard content to a file the user picks in a Swing save dialog. The
 * dialog offers three filters, one per export kind. The filter selected when the user approves
 * decides both the extension added to the name and what is written: the visualization
 * specification as XML, the working style sheet, or the contents produced by a template extractor.
 * The chosen file is stored under the "export" preference key, so the next dialog opens there. Any
 * throwable raised along the way goes to the graphboard's error handler.
 */
package com.qualara.vis.graphboard.debug;

import com.qualara.vis.graphboard.Graphboard;
import com.qualara.vis.graphboard.actions.ActionInternationalization;
import com.qualara.vis.graphboard.template.templateExtractor.TemplateExtractor;
import com.qualara.vis.graphboard.util.GraphboardPreferences;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileWriter;

import javax.swing.AbstractAction;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileFilter;

/**
 * This is the action for export vis file.
 */
@SuppressWarnings("serial")
public class ExportVisAction extends AbstractAction {

    /**
     * Serves as the parent of both dialogs and as the source of the model whose content is
     * written.
     */
    private Graphboard graphboard;
    public static final String VIS_EXTENSION = ".viz";
    public static final String VIS_STYLE_EXTENSION = ".vizstyle";
    public static final String VIS_TEMPLATE_EXTENSION = ".viztemplate";

    public ExportVisAction(Graphboard graphboard) {
        super("Extract visualizationi.");
        this.graphboard = graphboard;
    }

    public void actionPerformed(ActionEvent ev) {
        try {
            /*
             * Popup the FileChooser dialog.
             */
            final JFileChooser exporter = new JFileChooser(GraphboardPreferences.getFile("export")); //$NON-NLS-1$
            // With the accept-all filter disabled, getFileFilter returns one of the three filters
            // set below, so one of the write branches runs.
            exporter.setAcceptAllFileFilterUsed(false);
            exporter.setFileFilter(new VisFilter());
            exporter.setFileFilter(new StyleFilter());
            // Each setFileFilter call adds its filter to the dialog's choices and selects it, so
            // the template filter is the one selected when the dialog opens.
            exporter.setFileFilter(new TemplateFilter());
            int returnVal = exporter.showSaveDialog(graphboard);
            if (returnVal != JFileChooser.APPROVE_OPTION) {
                return;
            }

            /*
             * Get the file the user selected and ensure it has the correct
             * extension.
             */
            File chosenFile = exporter.getSelectedFile();
            
            // A name is extended only when it lacks the selected filter's extension. With the vis
            // filter, "graph" becomes "graph.viz". With the template filter, "a.viz" becomes
            // "a.viz.viztemplate".
            if (!chosenFile.getName().endsWith(VIS_EXTENSION)
                    && exporter.getFileFilter() instanceof VisFilter)
                chosenFile = new File(chosenFile.getParentFile(), chosenFile.getName() + VIS_EXTENSION);
            
            if (!chosenFile.getName().endsWith(VIS_STYLE_EXTENSION)
                    && exporter.getFileFilter() instanceof StyleFilter)
                chosenFile = new File(chosenFile.getParentFile(), chosenFile.getName() + VIS_STYLE_EXTENSION);

            if (!chosenFile.getName().endsWith(VIS_TEMPLATE_EXTENSION)
                    && exporter.getFileFilter() instanceof TemplateFilter)
                chosenFile = new File(chosenFile.getParentFile(), chosenFile.getName() + VIS_TEMPLATE_EXTENSION);

            /*
             * If the chosen file already exists, give the user one final chance
             * to reconsider.
             */
            if (chosenFile.exists()) {
                // Cancel or closing the dialog aborts; only OK goes on to overwrite the file.
                switch (JOptionPane.showConfirmDialog(this.graphboard,
                        ActionInternationalization.getLocalizedMessage("overwrite", new Object[]{chosenFile.getName()}),
                        ActionInternationalization.getLocalizedMessage("confirm"),
                        JOptionPane.OK_CANCEL_OPTION,
                        JOptionPane.QUESTION_MESSAGE)) {
                    case JOptionPane.CLOSED_OPTION:
                    case JOptionPane.CANCEL_OPTION:
                        return;
                    default:
                }
            }

            // Creating the writer truncates an existing file, which is why the overwrite
            // confirmation must come first.
            final FileWriter fw = new FileWriter(chosenFile);
            if (exporter.getFileFilter() instanceof VisFilter)
                fw.write(graphboard.getModel().getVisualizationSpecification().toXml());
            if (exporter.getFileFilter() instanceof StyleFilter)
                fw.write(graphboard.getModel().getWorkingStyleSheet());
            if (exporter.getFileFilter() instanceof TemplateFilter){
                TemplateExtractor extractor = new TemplateExtractor(graphboard);
                // A null result from the extractor is written as an empty string, which leaves an
                // empty file.
                fw.write(extractor.getContents() != null? extractor.getContents() : "");
            }
            GraphboardPreferences.putFile("export", chosenFile); //$NON-NLS-1$
            fw.close();

        } catch (Throwable e) {
        	// Catching Throwable routes dialog, I/O and extraction failures alike to the error
        	// handler instead of letting them propagate out of actionPerformed.
        	graphboard.getErrorHandler().handleThrowable(e);
        }

    }

    public class VisFilter extends FileFilter {

        @Override
        public boolean accept(File file) {
            // Directories are accepted so the user can browse into folders. Apart from them, only
            // names ending in the .viz extension are listed.
            return (file.isDirectory() || file.getName().endsWith(VIS_EXTENSION));
        }

        @Override
        public String getDescription() {
            return "visualizaiton specification";
        }
    }
    
    public class StyleFilter extends FileFilter {

        @Override
        public boolean accept(File file) {
            // As in the vis filter, but matching the .vizstyle extension.
            return (file.isDirectory() || file.getName().endsWith(VIS_STYLE_EXTENSION));
        }

        @Override
        public String getDescription() {
            return "visualizaiton specification style sheet";
        }
    }
    
    public class TemplateFilter extends FileFilter {

        @Override
        public boolean accept(File file) {
            // As in the vis filter, but matching the .viztemplate extension.
            return (file.isDirectory() || file.getName().endsWith(VIS_TEMPLATE_EXTENSION));
        }

        @Override
        public String getDescription() {
            return "visualizaiton specification template";
        }
    }
}
