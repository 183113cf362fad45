/*
 * Chooses among four cluster-grid sub-views by the data model's current cells type and hands
 * source and specification building to the chosen one. The sub-view is looked up anew on each
 * request, so a change of cells type in the model switches the display at the next rebuild, which
 * needsRebuildForChange requests for cells-type and orientation changes. getViewAlertMessage
 * checks whether rows times clusters reach a cell limit. If they do, it forces the basic cells
 * type and records that in showBasicOnly, which customizeCustomPaletteComponents later reads to
 * set the cells button. After delegating, getSpecification may transpose the grid, and it shows
 * the legend only when a displayed feature has an importance.
 */
package com.qualara.vis.modelviewer.view.cluster;

import com.qualara.vis.Source;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.graphboard.palette.GraphboardToolBar;
import com.qualara.vis.implementation.ComponentNavigation;
import com.qualara.vis.modelviewer.datamodel.DataModel;
import com.qualara.vis.modelviewer.datamodel.DataModelChangeType;
import com.qualara.vis.modelviewer.datamodel.Feature;
import com.qualara.vis.modelviewer.main.ModelViewerInternationalization;
import com.qualara.vis.modelviewer.view.RebuildMethod;
import com.qualara.vis.modelviewer.view.View;
import com.qualara.vis.modelviewer.view.ViewCustomPaletteComponent;
import com.qualara.vis.modelviewer.view.ViewType;
import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.facet.CrossSpecification;
import com.qualara.vis.specification.facet.ExpressionSpecification;
import com.qualara.vis.specification.facet.FacetLevelSpecification;
import com.qualara.vis.specification.style.StyleSpecification;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ClustersMainView extends View

{
        // the limit of the cells number above which only the basic view is shown
        private final static int maxFeatusByClusters = 400;

        /**
         * Set by getViewAlertMessage and read by customizeCustomPaletteComponents, so the
         * palette's cells button follows the latest scalability check.
         */
        private boolean showBasicOnly = false;

        /**
         * Sub-views keyed by cells type, filled once in the constructor and looked up on every
         * call.
         */
        private Map<DataModel.ClusterViewType, AbstractClustersMainView> views = new HashMap<DataModel.ClusterViewType, AbstractClustersMainView>();

        //custom palette tools
        private ClusterToolbarPalette toolbarPalette = null;

        /**
         * @param model
         * @return null if model has no clustering model
         */
        public static View makeView(DataModel model)
        {
                // Without this check the constructor would store null for at least the minimal
                // sub-view, whose factory returns null when there is no clustering model.
                if (model.getClusteringModel() == null)
                {
                        return null;
                }
                else
                {
                        return new ClustersMainView(ViewType.CLUSTERSBASIC, model);
                }
        }

        public ClustersMainView(ViewType type, DataModel dataModel)
        {
                super(type, dataModel);
                paletteBehavior.put("clustering", GraphboardToolBar.Behavior.ALWAYS_AVAILABLE);

                // cellsBasic is served by ClusterCenterView and cellsMinimal by ClustersBasicView;
                // a cells type missing from this map makes every lookup below return null.
                views.put(DataModel.ClusterViewType.cellsBasic, ClusterCenterView.makeView(dataModel));
                views.put(DataModel.ClusterViewType.cellsMinimal, ClustersBasicView.makeView(dataModel));
                views.put(DataModel.ClusterViewType.cellsAbsolute, ClusterAbsDistributionView.makeView(dataModel));
                views.put(DataModel.ClusterViewType.cellsRelative, ClusterRelativeDistributionView.makeView(dataModel));
        }

        public List<Source> getSources(Locale uiLocale) throws VisualizationException
        {
                // The sub-view is chosen at call time from the model, so a change of cells type
                // needs no new instance of this view.
                AbstractClustersMainView subView = views.get(getClusterViewType());
                return subView.getSources(uiLocale);
        }

        public VisualizationSpecification getSpecification(Locale uiLocale) throws VisualizationException
        {
                AbstractClustersMainView subView = views.get(getClusterViewType());
                VisualizationSpecification spec = subView.getSpecification(uiLocale);

                // ----- now, see if transpose needs to be done -------
                //
                if (dataModel.isMainViewIsHorizontal())
                {
                        // Transposition runs on the sub-view's finished specification, so every
                        // sub-view gets the same horizontal handling.
                        transpose(spec);
                }

                // hide the legend, if all importance values are missing
                boolean isActive = false;
                // Only displayed features count: the legend becomes visible as soon as one
                // displayed feature has a non-null importance, and three features that all have
                // null importance hide it.
                List<Feature> features = dataModel.getClusterFeatureList();
                for (Feature feature : features)
                {
                        if (feature.isDisplayed() && feature.getImportance() != null)
                        {
                                isActive = true;
                                break;
                        }
                }

                // The legend style is found by the name legendStyle; a specification without it is
                // left unchanged.
                StyleSpecification legendStyle = (StyleSpecification) spec.getSpecification("legendStyle");
                if (legendStyle != null)
                {
                        if (isActive)
                        {
                                legendStyle.setVisible(true);
                        }
                        else
                        {
                                legendStyle.setVisible(false);
                        }
                }

                return spec;
        }

        public List<ViewCustomPaletteComponent> customizeCustomPaletteComponents(List<ViewCustomPaletteComponent> components)
        {
                // The palette is built on first use and then kept, so it lasts across calls;
                // updateState runs on every call before the cells button state is set.
                if (null == toolbarPalette)
                {
                        toolbarPalette = new ClusterToolbarPalette(dataModel);
                }

                toolbarPalette.updateState();

                // update cells state
                if (showBasicOnly)
                {
                        toolbarPalette.setCellsButtonState(false);
                }
                else
                {
                        toolbarPalette.setCellsButtonState(true);
                }

                // The caller's list is emptied and given only this palette, and the same list
                // object is returned.
                components.clear();
                components.add(toolbarPalette);

                return components;
        }

        public String getViewAlertMessage()
        {
                String message = null;

                int featureSize = 0;
                int evalSize = 0;

                int clusterNum = dataModel.getClusteringModel().getClusters().size();

                if (dataModel.isClusterShowFeature())
                {
                        // The feature count is the full feature list, not only displayed features,
                        // and each count is added only when its show flag is on.
                        featureSize = dataModel.getClusterFeatureList().size();
                }

                if (dataModel.isClusterShowEvaluationField())
                {
                        evalSize = dataModel.getSelectedEvalFeatureList().size();
                }

                // Cells are rows times clusters: 30 features plus 10 evaluation fields over 10
                // clusters gives 400, which reaches the limit of 400 and forces the basic view,
                // while 399 would not.
                if ((featureSize + evalSize) * clusterNum >= maxFeatusByClusters)
                {
                        // The warning text is produced only while the model's check flag is set,
                        // but the basic view is forced on every call at or above the limit.
                        if (dataModel.isCheckScalability())
                        {
                                // Having checked, reset the flag to prevent repeated alerting.
                                dataModel.setCheckScalability(false);
                                message = ModelViewerInternationalization.getLocalizedMessage("cellsLimitWarning", new Object[] { maxFeatusByClusters }, dataModel.getUiLocale());
                        }
                        showBasicOnly = true;
                        // Writing cellsBasic into the model makes getClusterViewType, and with it
                        // every later sub-view lookup, pick the basic sub-view.
                        dataModel.setClusterCellsType(DataModel.ClusterViewType.cellsBasic);
                }
                else
                {
                        showBasicOnly = false;
                }

                return message;
        }

        public ComponentNavigation.Method getMethod()
        {
                AbstractClustersMainView subView = views.get(getClusterViewType());
                return subView.getMethod();
        }

        @Override
        public RebuildMethod needsRebuildForChange(DataModelChangeType changeType)
        {
                // Orientation and cells-type changes alter the specification built here, so both
                // get a normal rebuild; every other change follows the parent's rules.
                if (changeType == DataModelChangeType.TRANSPOSE_ORIENTATION
                                || changeType == DataModelChangeType.CLUSTER_MAINVIEW_TYPE)
                {
                        return RebuildMethod.NORMAL;
                }
                return super.needsRebuildForChange(changeType);
        }

        public DataModel.ClusterViewType getClusterViewType()
        {
                return dataModel.getClusterCellsType();
        }

        public AbstractClustersMainView getSubView()
        {
                return views.get(getClusterViewType());
        }

        /**
         * Reverses the cross of every graph, so graphs laid over one another turn together.
         */
        public static void transpose(VisualizationSpecification spec)
        {
                // Removing all operands and re-adding them in reverse turns an A-by-B cross into B
                // by A; each operand must be an ExpressionSpecification for the cast to succeed.
                for (CrossSpecification cross : spec.findDescendantsOfType(CrossSpecification.class))
                {
                        Specification[] ops = cross.getOperands();
                        for (Specification op : ops)
                        {
                                cross.remove(op);
                        }

                        for (int i = ops.length - 1; i >= 0; i--)
                        {
                                cross.addOperand((ExpressionSpecification) ops[i]);
                        }
                }

                // Facet levels 1 and 2 are swapped as well; any other level is left alone.
                FacetLevelSpecification[] levels = spec.findDescendantsOfType(FacetLevelSpecification.class);
                for (FacetLevelSpecification facetLevelSpecification : levels)
                {
                        if (facetLevelSpecification.getLevel() == 1)
                        {
                                facetLevelSpecification.setLevel(2);
                        }
                        else if (facetLevelSpecification.getLevel() == 2)
                        {
                                facetLevelSpecification.setLevel(1);
                        }
                }
        }

}
