/*
 * Action that selects the overall feature sort order.
 */
package com.qualara.vis.modelviewer.view.cluster.actions;

import com.qualara.vis.modelviewer.datamodel.DataModel;
import com.qualara.vis.modelviewer.datamodel.DataModel.ClusterViewType;
import com.qualara.vis.modelviewer.main.ModelViewerInternationalization;

import javax.swing.Icon;

/**
 * An action that selects the overall feature sort order
 */
public class SortFeaturesByOverallAction extends ClusterBaseAction {
    
    public SortFeaturesByOverallAction( DataModel dataModel, Icon icon ) {
        // The label is the "sortFeaturesByOverall" message in the data model's UI locale.
        super( ModelViewerInternationalization.getLocalizedMessage("sortFeaturesByOverall", dataModel.getUiLocale()), dataModel, icon ); //NON-NLS
    }
    
    /**
     * The base actionPerformed passes this value to setClusterSortFeatureType, because this class
     * is in its feature-sort list.
     */
    public ClusterViewType getViewType() {
        return ClusterViewType.sortFeaturesByOverall;
    }

}
