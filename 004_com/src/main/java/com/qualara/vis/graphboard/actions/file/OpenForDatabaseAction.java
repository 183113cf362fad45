package com.qualara.vis.graphboard.actions.file;

import com.qualara.vis.graphboard.Graphboard;
import com.qualara.vis.graphboard.actions.ActionInternationalization;
import com.qualara.vis.graphboard.jdbc.DatabaseSourceBuilder;
import com.qualara.vis.graphboard.template.WorkbenchTemplateBuilder;
import com.qualara.vis.specification.data.DatabaseSourceSpecification;

/**
 * Creates a new visualization from a database query entered in the database dialog and a
 * template chosen in the template wizard.
 */
public class OpenForDatabaseAction extends NewVisualizationAction {
    private final WorkbenchTemplateBuilder templateBuilder;
    /**
     * Made on first use and then kept for the life of this action.
     */
    private DatabaseSourceBuilder databaseSourceBuilder;

    public OpenForDatabaseAction(Graphboard graphboard, WorkbenchTemplateBuilder templateBuilder) {
        super(graphboard, ActionInternationalization.getLocalizedMessage("openForDatabase"));
        this.templateBuilder = templateBuilder;
    }

    /**
     * Runs the database dialog and, unless it was cancelled, the template wizard.
     */
    public void perform() {
        // One builder for this action, so the dialog keeps what was typed between uses.
        if (databaseSourceBuilder == null) {
            databaseSourceBuilder = new DatabaseSourceBuilder(graphboard);
        }
        // Cleared first, so a result left from an earlier use is never taken for this one.
        databaseSourceBuilder.setDbSpec(null);
        // The database dialog is modal; its result is null when it was cancelled.
        databaseSourceBuilder.showSource();
        DatabaseSourceSpecification source = databaseSourceBuilder.getDbSpec();
        if (source != null) {
            try {
                // Failures of the wizard go to the graphboard's error handler, not to the caller;
                // failures of the database dialog above are not caught here.
                templateBuilder.showSource(source);
            } catch (Exception ex) {
                graphboard.getErrorHandler().handleThrowable(ex);
            }
        }
    }
}
