/*
 * Collects the graphboards from getGraphboards, turns the raw list into a typed array and passes
 * all of them to a new ChangeStyleDialog; the dialog reference is not kept.
 */
package com.qualara.vis.modelviewer.actions;

import com.qualara.vis.graphboard.Graphboard;
import com.qualara.vis.graphboard.styleSheet.ChangeStyleDialog;
import com.qualara.vis.modelviewer.ModelViewer;

import java.awt.event.ActionEvent;
import java.util.List;

public class SetStyleSheetAction extends ModelViewerAction {
    public SetStyleSheetAction(ModelViewer modelViewer) {
        super(modelViewer);
    }

    protected void fireAction(ActionEvent ev) {
        List graphboardList = getGraphboards();
        new ChangeStyleDialog((Graphboard[]) graphboardList.toArray(new Graphboard[graphboardList.size()]));
    }
}
