/*
 * Swing action that redoes the last undone change in the graphboard's model. It subscribes to
 * model events when built and keeps its enabled state in step with the model's redo availability
 * and the board's edit mode.
 */
package com.qualara.vis.graphboard.actions.edit;

import com.qualara.vis.graphboard.Graphboard;
import com.qualara.vis.graphboard.actions.ActionInternationalization;
import com.qualara.vis.graphboard.vismodel.NviznModel;
import com.qualara.vis.graphboard.vismodel.NviznModelEvent;
import com.qualara.vis.graphboard.vismodel.NviznModelEventListener;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Icon;

public class RedoAction extends AbstractAction implements NviznModelEventListener {
    private NviznModel model;
    private Graphboard graphboard;

    public RedoAction(Graphboard graphboard, Icon icon) {
        super(ActionInternationalization.UiBundle.getString("redo"), icon);
        this.graphboard = graphboard;
        this.model = graphboard.getModel();
        this.model.addListener(this);
        // The starting state checks only canRedo. The edit-mode condition is applied once
        // modelChanged first runs.
        this.setEnabled(model.canRedo());
    }

    public void actionPerformed(ActionEvent e) {
        model.redo();
    }

    @Override
    public void modelChanged(NviznModelEvent event) {
        // Only specification and edit-mode events are acted on. Any other event type leaves the
        // enabled state as it was.
        if (event.getType() == NviznModelEvent.SPECIFICATION_CHANGED || event.getType() == NviznModelEvent.EDIT_MODE_CHANGED) {
            setEnabled(graphboard.isEditEnabled() && model.canRedo());
        }
    }
}
