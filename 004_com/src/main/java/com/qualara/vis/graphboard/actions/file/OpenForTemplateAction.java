package com.qualara.vis.graphboard.actions.file;

import com.qualara.vis.graphboard.Graphboard;
import com.qualara.vis.graphboard.actions.ActionInternationalization;
import com.qualara.vis.graphboard.delimited.DelimiterBuilder;
import com.qualara.vis.graphboard.template.WorkbenchTemplateBuilder;
import com.qualara.vis.graphboard.util.GraphboardPreferences;
import com.qualara.vis.graphboard.util.VisFileChooser;
import com.qualara.vis.specification.data.DelimitedFileSourceSpecification;
import com.qualara.vis.specification.data.SavFileSourceSpecification;

import java.io.File;

/**
 * Creates a new visualization from a data file chosen by the user and a template chosen in the
 * template wizard. A delimited text file first goes through the delimiter dialog; a .sav file is
 * used as it is.
 */
public class OpenForTemplateAction extends NewVisualizationAction {
    private final WorkbenchTemplateBuilder templateBuilder;

    public OpenForTemplateAction(Graphboard graphboard, WorkbenchTemplateBuilder templateBuilder) {
        super(graphboard, ActionInternationalization.getLocalizedMessage("openForTemplate"));
        this.templateBuilder = templateBuilder;
    }

    public void perform() {
        // Starts in the last folder a data file was chosen from; the key is shared with
        // ChooseDataForCurrentTemplate, so both choosers start in the same folder.
        File startDir = GraphboardPreferences.getFile(ChooseDataForCurrentTemplate.OPEN_DATA);
        VisFileChooser fc = new VisFileChooser(
                graphboard, startDir,
                new String[]{".csv", ".txt", ".data", ".sav"}, "Data Files", //$NON-NLS-1$
                false);
        File file = fc.chooseFile();
        // Cancelled: nothing is done and the folder is not remembered.
        if (file == null) {
            return;
        }
        // Remembered before the file is read, so the folder is kept even when loading fails.
        GraphboardPreferences.putFile(ChooseDataForCurrentTemplate.OPEN_DATA, file.getParentFile());
        try {
            // The canonical path is what every source specification gets; an IOException from
            // resolving it goes to the error handler below.
            String canon = file.getCanonicalPath();
            // Case is ignored, e.g. DATA.SAV counts; every other ending the chooser lets through
            // goes to the delimiter dialog.
            if (canon.toLowerCase().endsWith(".sav")) { //$NON-NLS-1$
                templateBuilder.showSource(new SavFileSourceSpecification(canon));
                return;
            }
            // A new builder on each use, unlike the database action, so no delimiter settings
            // carry over between uses.
            DelimiterBuilder delimiterBuilder = new DelimiterBuilder(graphboard);
            // The delimiter dialog is modal; its result is null when it was cancelled.
            delimiterBuilder.showSource(new DelimitedFileSourceSpecification(canon));
            DelimitedFileSourceSpecification source = delimiterBuilder.getDelimitedSpec();
            if (source != null) {
                templateBuilder.showSource(source);
            }
        } catch (Exception ex) {
            // Errors from the dialogs and the wizard alike go to the graphboard's error handler,
            // not to the caller.
            graphboard.getErrorHandler().handleThrowable(ex);
        }
    }
}
