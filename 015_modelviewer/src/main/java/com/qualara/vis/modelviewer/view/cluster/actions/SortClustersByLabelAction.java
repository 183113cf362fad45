/*
 * Action that selects sorting the clusters by label.
 */
package com.qualara.vis.modelviewer.view.cluster.actions;

import com.qualara.vis.modelviewer.datamodel.DataModel;
import com.qualara.vis.modelviewer.datamodel.DataModel.ClusterViewType;
import com.qualara.vis.modelviewer.main.ModelViewerInternationalization;

import javax.swing.Icon;

/**
 * An action that sorts the clusters by label
 */
public class SortClustersByLabelAction extends ClusterBaseAction {

    public SortClustersByLabelAction( DataModel dataModel, Icon icon ) {
        // The label is the "sortClustersByLabel" message in the data model's UI locale.
        super( ModelViewerInternationalization.getLocalizedMessage("sortClustersByLabel", dataModel.getUiLocale()), dataModel, icon ); //NON-NLS
    }
    
    /**
     * The base actionPerformed passes this value to setClusterSortClusterType, because this class
     * is in its cluster-sort list.
     */
    public ClusterViewType getViewType() {
        return ClusterViewType.sortClustersByLabel;
    }


}
