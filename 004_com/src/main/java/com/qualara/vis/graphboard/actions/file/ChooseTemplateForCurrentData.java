/*
 * Menu action that reopens the template wizard for the data source of the current visualization.
 * setMenuState enables it only when that source exists. perform passes the source to
 * templateBuilder.showSource and routes any exception to the graphboard's error handler.
 */
package com.qualara.vis.graphboard.actions.file;

import com.qualara.vis.action.ActionHelper;
import com.qualara.vis.graphboard.Graphboard;
import com.qualara.vis.graphboard.actions.ActionInternationalization;
import com.qualara.vis.graphboard.template.WorkbenchTemplateBuilder;
import com.qualara.vis.graphboard.vismodel.NviznModelException;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.data.DataSpecification;

/**
 * Creates a new visualization using a template chosen by the user.
 */
final public class ChooseTemplateForCurrentData extends NewVisualizationAction {
    private final WorkbenchTemplateBuilder templateBuilder;

    public ChooseTemplateForCurrentData(Graphboard graphboard, WorkbenchTemplateBuilder templateBuilder) {
        super(graphboard, ActionInternationalization.getLocalizedMessage("openForCurrentData"));
        this.templateBuilder = templateBuilder;
        setEnabled(false);
    }


    public void perform() {
        try {
            templateBuilder.showSource(getSource());
        } catch (Exception ex) {
            graphboard.getErrorHandler().handleThrowable(ex);
        }
    }

    public void setMenuState() {
        try {
            setEnabled(getSource() != null);
        } catch (NviznModelException ex) {
            // A model failure disables the action instead of leaving its previous state.
            setEnabled(false);
        }
    }

    /**
     * Yields null when there is no visualization specification, which in turn disables the action.
     */
    private DataSpecification getSource() throws NviznModelException {
        VisualizationSpecification spec = graphboard.getModel().getVisualizationSpecification();
        // With no visualization there is no source.
        return spec == null ? null : ActionHelper.getSource(spec);
    }
}
