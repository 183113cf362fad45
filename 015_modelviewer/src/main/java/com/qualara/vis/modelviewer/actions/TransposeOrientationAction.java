/*
 * Switches the data model's main view between horizontal and vertical, then fires a
 * TRANSPOSE_ORIENTATION change so the model's listeners can react. The first constructor gives the
 * action an icon and an empty name.
 */
package com.qualara.vis.modelviewer.actions;

import com.qualara.vis.graphboard.Graphboard;
import com.qualara.vis.modelviewer.datamodel.DataModel;
import com.qualara.vis.modelviewer.datamodel.DataModelChangeType;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.ImageIcon;

public class TransposeOrientationAction extends AbstractAction {
    private DataModel dataModel;


    public TransposeOrientationAction(DataModel dataModel, Icon icon) {
        super("", icon);
        this.dataModel = dataModel;
    }

    public TransposeOrientationAction(Graphboard component, ImageIcon transposeIcon) {
        super(null, null);
    }

    public void actionPerformed(ActionEvent e) {
        dataModel.setMainViewIsHorizontal(!dataModel.isMainViewIsHorizontal());
        // Fired after the flag is set so that listeners read the new orientation.
        dataModel.fireDataModelChange(DataModelChangeType.TRANSPOSE_ORIENTATION);
    }
}
