/*
 * Menu action that lets the user pick a delimited data file (.csv, .txt or .data), starting in the
 * last-used data directory. It stores the chosen file's parent directory under the OPEN_DATA
 * preference and builds a source specification from the file's canonical path for
 * modifySpecForNewData. Any exception along that path goes to the graphboard's error handler. The
 * action starts disabled, and setMenuState enables it only while the current visualization
 * specification has a data source.
 */
package com.qualara.vis.graphboard.actions.file;

import com.qualara.vis.action.ActionHelper;
import com.qualara.vis.graphboard.Graphboard;
import com.qualara.vis.graphboard.actions.ActionInternationalization;
import com.qualara.vis.graphboard.template.WorkbenchTemplateBuilder;
import com.qualara.vis.graphboard.util.GraphboardPreferences;
import com.qualara.vis.graphboard.util.VisFileChooser;
import com.qualara.vis.graphboard.vismodel.NviznModelException;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.data.DelimitedFileSourceSpecification;

import java.io.File;

/**
 * Creates a new visualization using a data source chosen by the user.
 */
final public class ChooseDataForCurrentTemplate extends NewVisualizationAction {
    private final WorkbenchTemplateBuilder templateBuilder;

    public ChooseDataForCurrentTemplate(Graphboard graphboard, WorkbenchTemplateBuilder templateBuilder) {
        super(graphboard, ActionInternationalization.getLocalizedMessage("newData"));
        this.templateBuilder = templateBuilder;
        setEnabled(false);
    }

    public void perform() {

        // Show a file-chooser dialog centered in the parent component.
        File startDir = GraphboardPreferences.getFile(OPEN_DATA);
        VisFileChooser fc = new VisFileChooser(
                graphboard, startDir,
                new String[]{".csv",".txt",".data"}, "Data Files",  //$NON-NLS-1$ //$NON-NLS-2$
                false);
        // Returns null when the user cancels, and in that case nothing is stored or changed.
        File file = fc.chooseFile();

        if (file != null) {
            // Saving the parent directory makes the next chooser open in the same folder.
            GraphboardPreferences.putFile(OPEN_DATA, file.getParentFile());

            try {
                // getCanonicalPath may throw IOException, which the catch below routes to the
                // error handler.
                String canon = file.getCanonicalPath();

                // Make a source specification from this data file.
                DelimitedFileSourceSpecification source = new DelimitedFileSourceSpecification(canon);

                // Modify the vis to bind the specification.
                modifySpecForNewData(source);
            } catch (Exception ex) {
                graphboard.getErrorHandler().handleThrowable(ex);
            }
        }
    }

    public void setMenuState() {
        try {
            VisualizationSpecification spec = graphboard.getModel().getVisualizationSpecification();
            // Enabled only when the current specification has a source; for example, a
            // visualization with no bound data leaves the action disabled.
            setEnabled(ActionHelper.getSource(spec) != null);
        } catch (NviznModelException ex) {
            // Leave the enabled state unchanged.
        }
    }

    /**
     * The same key is used both to read the chooser's start directory and to store the chosen
     * directory.
     */
    public static final String OPEN_DATA = "open-data"; //$NON-NLS-1$

    private void modifySpecForNewData(DelimitedFileSourceSpecification source) {
        throw new UnsupportedOperationException("Not yet implemented");
    }
}
