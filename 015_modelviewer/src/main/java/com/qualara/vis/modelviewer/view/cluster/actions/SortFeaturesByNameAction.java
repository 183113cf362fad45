/*
 * Action that selects sorting the features by name.
 */
package com.qualara.vis.modelviewer.view.cluster.actions;

import com.qualara.vis.modelviewer.datamodel.DataModel;
import com.qualara.vis.modelviewer.datamodel.DataModel.ClusterViewType;
import com.qualara.vis.modelviewer.main.ModelViewerInternationalization;

import javax.swing.Icon;

/**
 * An action that sorts the features by name
 */
public class SortFeaturesByNameAction extends ClusterBaseAction {
    
    public SortFeaturesByNameAction( DataModel dataModel, Icon icon ) {
        // The label is the "sortFeaturesByName" message in the data model's UI locale.
        super( ModelViewerInternationalization.getLocalizedMessage("sortFeaturesByName", dataModel.getUiLocale()), dataModel, icon ); //NON-NLS
    }
    
    /**
     * The base actionPerformed passes this value to setClusterSortFeatureType, because this class
     * is in its feature-sort list.
     */
    public ClusterViewType getViewType() {
        return ClusterViewType.sortFeaturesByName;
    }

}
