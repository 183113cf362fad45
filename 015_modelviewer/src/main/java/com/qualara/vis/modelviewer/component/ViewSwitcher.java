package com.qualara.vis.modelviewer.component;

import com.qualara.vis.modelviewer.view.RebuildMethod;
import com.qualara.vis.modelviewer.view.View;

import java.util.List;

/**
 * ViewSwitchers are responsibles for showing and supervise the Views that
 * will be visualized in a ModelViewerUIComponent.
 */
public interface ViewSwitcher {

    /**
     * Informs the ViewSwitcher to show the specified View. 
     * @param viewClass The View to be shown.
     * @param isMainView Whether the View is the main View of ModelViewerUIComponent. 
     * @param rebuildAction How the ModelViewerUIComponent should be rebuilt 
     * @return if the show of the View was successful
     */
    boolean showView(String viewClass, boolean isMainView, RebuildMethod rebuildAction);
    
    /**
     * Returns every View known to the switcher. The callers pick out the shown main or auxiliary
     * view from this list.
     */
    List<View> getViews();
}
