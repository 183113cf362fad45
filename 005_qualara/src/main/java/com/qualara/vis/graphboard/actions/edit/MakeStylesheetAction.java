/*
 * A Swing action that opens a MakeStyleDialog for the graphboard, passing true as its second
 * argument. It starts disabled, and on each model event it enables itself only when a
 * visualization specification exists and the graphboard has editing enabled. A NviznModelException
 * during that check disables it.
 */
package com.qualara.vis.graphboard.actions.edit;

import com.qualara.vis.graphboard.Graphboard;
import com.qualara.vis.graphboard.actions.ActionInternationalization;
import com.qualara.vis.graphboard.styleSheet.MakeStyleDialog;
import com.qualara.vis.graphboard.vismodel.NviznModelEvent;
import com.qualara.vis.graphboard.vismodel.NviznModelEventListener;
import com.qualara.vis.graphboard.vismodel.NviznModelException;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class MakeStylesheetAction extends AbstractAction implements NviznModelEventListener {

    private final Graphboard graphboard;

    public MakeStylesheetAction(Graphboard graphboard) {
        super(ActionInternationalization.UiBundle.getString("makeStylesheet"));
        this.graphboard = graphboard;
        this.graphboard.getModel().addListener(this);
        setEnabled(false);
    }

    public void actionPerformed(ActionEvent e) {
        new MakeStyleDialog(graphboard, true);
    }

    public void modelChanged(NviznModelEvent evt) {
        try {
            // The && short-circuits, so isEditEnabled is not called when there is no
            // specification.
            setEnabled(graphboard.getModel().getVisualizationSpecification() != null
                    && graphboard.isEditEnabled());
        } catch (NviznModelException ex) {
            setEnabled(false);
        }
    }
}
