/*
 * Opens the local template and style-sheet resource builder for the graphboard. The one-argument
 * constructor supplies a localized title. When the triggering event's source is a Component, that
 * component is also handed to the builder; a null event or a non-component source uses the
 * graphboard-only constructor. A VisualizationException goes to the error handler.
 */
package com.qualara.vis.graphboard.actions.file;

import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.graphboard.Graphboard;
import com.qualara.vis.graphboard.actions.ActionInternationalization;
import com.qualara.vis.graphboard.vizResourceManager.LocalVizResourceBuilder;

import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class ManagerTemplatesAndStyleSheetAction extends AbstractAction {
    private Graphboard graphboard;

    public ManagerTemplatesAndStyleSheetAction(Graphboard graphboard, String title) {
        super(title);
        this.graphboard = graphboard;
    }

    public ManagerTemplatesAndStyleSheetAction(Graphboard graphboard) {
        this(graphboard, ActionInternationalization.UiBundle.getString("manageTemplateAndStylesheet"));
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        try {
            if (e != null && e.getSource() instanceof Component) {
                new LocalVizResourceBuilder(graphboard, (Component) e.getSource());
            }
            else
                new LocalVizResourceBuilder(graphboard);
        } catch (VisualizationException e1) {
            graphboard.getErrorHandler().handleThrowable(e1);
        }

    }


}
