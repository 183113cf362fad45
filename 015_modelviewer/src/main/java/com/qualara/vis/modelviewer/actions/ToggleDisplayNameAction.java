/*
 * Switches the viewer's name display between display names and variable names. Any type other than
 * DISPLAYNAME switches to DISPLAYNAME.
 */
package com.qualara.vis.modelviewer.actions;

import com.qualara.vis.modelviewer.ModelViewer;
import com.qualara.vis.modelviewer.NameType;

import java.awt.event.ActionEvent;

public class ToggleDisplayNameAction extends ModelViewerAction {
    public ToggleDisplayNameAction(ModelViewer modelViewer) {
        super(modelViewer);
    }


    protected void fireAction(ActionEvent ev) {
        if (modelViewer.getDisplayNameType() == NameType.DISPLAYNAME) {
            modelViewer.setDisplayNameType(NameType.VARIABLENAME);
        } else {
            modelViewer.setDisplayNameType(NameType.DISPLAYNAME);
        }
    }
}
