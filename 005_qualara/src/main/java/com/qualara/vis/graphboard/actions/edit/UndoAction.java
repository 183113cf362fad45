package com.qualara.vis.graphboard.actions.edit;

import com.qualara.vis.graphboard.Graphboard;
import com.qualara.vis.graphboard.actions.ActionInternationalization;
import com.qualara.vis.graphboard.vismodel.NviznModel;
import com.qualara.vis.graphboard.vismodel.NviznModelEvent;
import com.qualara.vis.graphboard.vismodel.NviznModelEventListener;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Icon;

/**
 * Undo menu action that keeps its enabled state in step with the model's undo availability.
 */
public class UndoAction extends AbstractAction implements NviznModelEventListener {
    private NviznModel model;
    private Graphboard graphboard;

    public UndoAction(Graphboard graphboard, Icon icon) {
        super(ActionInternationalization.UiBundle.getString("undo"), icon);
        this.graphboard = graphboard;
        this.model = graphboard.getModel();
        this.model.addListener(this);
        // Initial state reflects only canUndo; edit mode is not taken into account until the first
        // listened event arrives.
        this.setEnabled(model.canUndo());
    }

    public void actionPerformed(ActionEvent e) {
        model.undo();
    }

    @Override
    public void modelChanged(NviznModelEvent event) {
        // Other event types leave the enabled state untouched; both edit mode and an undo step are
        // required.
        if (event.getType() == NviznModelEvent.SPECIFICATION_CHANGED || event.getType() == NviznModelEvent.EDIT_MODE_CHANGED) {
            setEnabled(graphboard.isEditEnabled() && model.canUndo());
        }
    }
}
