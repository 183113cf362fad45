/*
 * Stacks two sub-views of a clustering model, a summary table and a cluster quality view, into one
 * combined page laid out one above another. The static factory returns null when the data model
 * has no clustering model, so callers must check its result. When the specification is built, the
 * parent's combined specification comes first, and a localized footnote is added to it when the
 * model holds at most one cluster.
 */
package com.qualara.vis.modelviewer.view.cluster;

import com.qualara.vis.action.guide.SetPageTitleAction;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.graphboard.palette.GraphboardToolBar;
import com.qualara.vis.implementation.ComponentNavigation;
import com.qualara.vis.modelviewer.datamodel.ClusteringModel;
import com.qualara.vis.modelviewer.datamodel.DataModel;
import com.qualara.vis.modelviewer.main.ModelViewerInternationalization;
import com.qualara.vis.modelviewer.view.CombinedView;
import com.qualara.vis.modelviewer.view.View;
import com.qualara.vis.modelviewer.view.ViewType;
import com.qualara.vis.specification.LabelPurposeType;
import com.qualara.vis.specification.VisualizationSpecification;

import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

public class ClusteringSummaryMainView extends CombinedView
{
        /**
         * @param model
         * @return null if model has no clustering model
         */
        public static View makeView(DataModel model)
        {
                // Checked here because neither the constructor nor getSpecification checks, and
                // getSpecification reads the clustering model's clusters directly.
                if(model.getClusteringModel()==null)
                {
                        return null;
                }
                else
                {
                        return new ClusteringSummaryMainView(model);
                }
        }
        
        public ClusteringSummaryMainView(DataModel dataModel)
        {
                // makeViews is static so it can build the sub-view list inside the super call,
                // before this object exists.
                super(ViewType.CLUSTERSUMMARYMAIN,dataModel,makeViews(dataModel),CombineMethod.ONE_ABOVE_ANOTHER,0.50f);
                paletteBehavior.put("clustering", GraphboardToolBar.Behavior.ALWAYS_AVAILABLE);
        }
        
        public boolean isAlteringMethod()
        {
                return true;
        }
        
        private static List<View> makeViews(DataModel dataModel)
        {
                List<View> views = new LinkedList<View>();
                views.add(new ClusteringSummaryMainViewTable(dataModel));
                views.add(new ClusterQualitySubView(dataModel));
                return views;
        }
        
        public VisualizationSpecification getSpecification(Locale uiLocale) throws VisualizationException
        {
                VisualizationSpecification spec = super.getSpecification(uiLocale);

                // -- set the page footnote if there is single cluster
                ClusteringModel clusteringModel = dataModel.getClusteringModel();
                int size = clusteringModel.getClusters().size();
                // Covers both zero and one cluster: a model with 1 cluster gets the footnote, one
                // with 2 does not.
                if (size <= 1)
                {
                        String footnote = ModelViewerInternationalization.getLocalizedMessage("singleClusterFootnote", uiLocale);
                        SetPageTitleAction action = new SetPageTitleAction(footnote, LabelPurposeType.FOOTNOTE);
                        // The action edits the specification returned by the parent in place, so
                        // it must run after super.getSpecification.
                        action.modify(spec);
                }
                
                return spec;
        }
        
        public ComponentNavigation.Method getMethod() {
                return ComponentNavigation.Method.SCROLL;
        }
}
