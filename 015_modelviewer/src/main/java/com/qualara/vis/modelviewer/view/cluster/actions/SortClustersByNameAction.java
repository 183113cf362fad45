/*
 * Action that selects sorting the clusters by name.
 */
package com.qualara.vis.modelviewer.view.cluster.actions;

import com.qualara.vis.modelviewer.datamodel.DataModel;
import com.qualara.vis.modelviewer.datamodel.DataModel.ClusterViewType;
import com.qualara.vis.modelviewer.main.ModelViewerInternationalization;

import javax.swing.Icon;

/**
 * An action that sorts the clusters by name
 */
public class SortClustersByNameAction extends ClusterBaseAction {
    
    public SortClustersByNameAction( DataModel dataModel, Icon icon ) {
        // The label is the "sortClustersByName" message in the data model's UI locale.
        super( ModelViewerInternationalization.getLocalizedMessage("sortClustersByName", dataModel.getUiLocale()), dataModel, icon ); //NON-NLS
    }
    
    /**
     * The base actionPerformed passes this value to setClusterSortClusterType, because this class
     * is in its cluster-sort list.
     */
    public ClusterViewType getViewType() {
        return ClusterViewType.sortClustersByName;
    }

}
