/*
 * Action that switches the cluster cells display to the absolute-distance type.
 */
package com.qualara.vis.modelviewer.view.cluster.actions;

import com.qualara.vis.modelviewer.datamodel.DataModel;
import com.qualara.vis.modelviewer.datamodel.DataModel.ClusterViewType;
import com.qualara.vis.modelviewer.main.ModelViewerInternationalization;

import javax.swing.Icon;

/**
 * An action that sets the cluster cells type to 'Absolute Distance' 
 */
public class CellsAbsoluteDistAction extends ClusterBaseAction {
    
    public CellsAbsoluteDistAction( DataModel dataModel, Icon icon ) {
        // The label is the "cellsAbsolute" message in the data model's UI locale, and toString
        // returns it.
        super( ModelViewerInternationalization.getLocalizedMessage("cellsAbsolute", dataModel.getUiLocale()), dataModel, icon ); //NON-NLS
    }
    
    /**
     * The base actionPerformed passes this value to setClusterCellsType, because this class is in
     * its cells list.
     */
    public ClusterViewType getViewType() {
        return ClusterViewType.cellsAbsolute;
    }
    
}
