/*
 * Fills the table rows for the minimal cluster grid: one membership row per cluster, then one row
 * per displayed feature, then one per displayed evaluation field. It reuses the maps, the row
 * counter and the per-feature row builder inherited from ClusterCenterView. The maps are cleared
 * at the start of each fill, so a rebuild never keeps entries for old clusters. Only the table
 * source is published, and the navigation method is scrolling.
 */
package com.qualara.vis.modelviewer.view.cluster;

import com.qualara.vis.Source;
import com.qualara.vis.implementation.ComponentNavigation;
import com.qualara.vis.modelviewer.datamodel.Cluster;
import com.qualara.vis.modelviewer.datamodel.ClusteringModel;
import com.qualara.vis.modelviewer.datamodel.DataModel;
import com.qualara.vis.modelviewer.datamodel.Feature;
import com.qualara.vis.modelviewer.view.ViewType;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class ClustersBasicView extends ClusterCenterView
{
        /**
         * @param model
         * @return null if model has no clustering model
         */
        public static AbstractClustersMainView makeView(DataModel model)
        {
                if (model.getClusteringModel() == null)
                {
                        return null;
                }
                else
                {
                        return new ClustersBasicView(ViewType.CLUSTERSBASIC, model);
                }
        }

        public ClustersBasicView(ViewType type, DataModel dataModel)
        {
                super(type, dataModel);
        }

        public List<Source> getSources(Locale locale)
        {
                List<Source> sources = new ArrayList<Source>();
                sources.add(getTableSource(locale));
                return sources;
        }

        protected void fillInTableData(List<String[]> mainSourceValues, Locale locale)
        {
                // Reset before refilling; it is overwritten once the feature rows have been
                // counted.
                lastFeatureRowIndex = 0;
                // A null locale falls back to the JVM default, so the number format and the
                // localized strings below always get a locale.
                if (locale == null)
                {
                        locale = Locale.getDefault();
                }

                // The maps are cleared on every call, so their entries always match the model's
                // current clusters.
                nameSizeMap.clear();
                nameLabelMap.clear();
                clusterImportances.clear();

                final String dummy = getMembershipString(locale);

                ClusteringModel clusteringModel = dataModel.getClusteringModel();

                // ------------- create the cluster rows ---------------- //
                ArrayList<Cluster> clusters = clusteringModel.getClusters();

                // number format
                NumberFormat nf = NumberFormat.getNumberInstance(locale);
                nf.setMaximumFractionDigits(1);
                nf.setMinimumFractionDigits(1);

                int idx = 1;

                for (Iterator<Cluster> ite = clusters.iterator(); ite.hasNext();)
                {
                        Cluster cluster = ite.next();

                        String clusterName = cluster.getClusterName();
                        // The maps are filled for every cluster, whether or not membership rows
                        // are shown.
                        clusterImportances.put(clusterName, cluster.getImportances());

                        int totalSize = clusteringModel.getTotalClusterSize();
                        // Clusters are numbered from 1 in list order, regardless of their names.
                        String nameString = String.valueOf(idx);
                        // Share of all clustered records: for example, size 37 out of a total of
                        // 120 gives 30.833…, which the one-digit format renders as 30.8 under a US
                        // locale.
                        double ratio = cluster.getSize() * 100.0 / totalSize;

                        nameSizeMap.put(clusterName, cluster.getSize());
                        nameLabelMap.put(clusterName, cluster.getLabel());

                        if (dataModel.isClusterShowMembership())
                        {
                                // Each membership row carries "1" first, then the cluster number,
                                // the name, the formatted percentage such as 30.8%, the size in
                                // brackets such as (37) and the membership string; the null
                                // entries stay unset.
                                mainSourceValues.add(new String[] { "1", nameString, clusterName, null, "", nf.format(ratio) + "%", null, "(" + String.valueOf(cluster.getSize()) + ")", dummy, "0", null });
                        }
                        idx++;
                }

                // ------------- add the features --------------------- //
                String features = getFeaturesString(locale);
                String evalFields = getEvaluationFieldsString(locale);

                // Feature rows are numbered upward from TABLE_START_ROW, one per displayed
                // feature.
                int row = TABLE_START_ROW;
                if (dataModel.isClusterShowFeature())
                {
                        List<Feature> input = dataModel.getClusterFeatureList();

                        for (Feature feature : input)
                        {
                                if (!feature.isDisplayed())
                                {
                                        continue;
                                }

                                String name = feature.getFeatureName();

                                if (!feature.isDisplayed())
                                {
                                        continue;
                                }

                                // The false flag marks these rows as input features; the
                                // evaluation rows below pass true.
                                fillInTableDataForAFeature(String.valueOf(row), name, mainSourceValues, features, false, locale);
                                ++row;
                        }
                }
                // Records the last feature row, which is TABLE_START_ROW - 1 when no feature is
                // displayed or features are hidden. Evaluation rows continue numbering from row,
                // directly after the features.
                lastFeatureRowIndex = row - 1;

                // ------------- add the evaluation fields --------------- //
                if (dataModel.isClusterShowEvaluationField())
                {
                        List<Feature> evalFieldList = dataModel.getSelectedEvalFeatureList();
                        // With no selected evaluation fields the fill ends here, after
                        // lastFeatureRowIndex has already been set.
                        if (evalFieldList == null || evalFieldList.size() == 0)
                        {
                                return;
                        }

                        for (Feature feature : evalFieldList)
                        {
                                if (!feature.isDisplayed())
                                {
                                        continue;
                                }

                                String name = feature.getFeatureName();

                                // Evaluation rows use the evaluation fields label and the true
                                // flag, which sets them apart from the feature rows above.
                                fillInTableDataForAFeature(String.valueOf(row), name, mainSourceValues, evalFields, true, locale);
                                ++row;
                        }
                }
        }

        protected String getVizfileName()
        {
                return "clustersBasic.xml";
        }

        public ComponentNavigation.Method getMethod()
        {
                return ComponentNavigation.Method.SCROLL;
        }

}
