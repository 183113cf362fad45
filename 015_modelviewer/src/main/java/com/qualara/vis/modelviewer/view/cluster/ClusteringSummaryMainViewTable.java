/*
 * Builds the small summary table for a clustering model, with three rows giving the algorithm, the
 * number of input fields and the number of clusters. getSource turns model values into localized
 * text rows held in an ArraySource, using the row, column and cell variable names inherited from
 * the parent table view. getSpecification adds a localized title and the viewer title style on top
 * of the parent's table specification. customizeTable keeps the parent's hidden column axis and
 * also pins the table to the bottom location.
 */
package com.qualara.vis.modelviewer.view.cluster;

import com.qualara.vis.Source;
import com.qualara.vis.action.guide.SetGraphTitleAction;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.modelviewer.datamodel.ClusteringModel;
import com.qualara.vis.modelviewer.datamodel.DataModel;
import com.qualara.vis.modelviewer.main.ModelViewerInternationalization;
import com.qualara.vis.modelviewer.util.ArraySource;
import com.qualara.vis.modelviewer.view.View;
import com.qualara.vis.modelviewer.view.ViewType;
import com.qualara.vis.specification.LabelPurposeType;
import com.qualara.vis.specification.Length;
import com.qualara.vis.specification.UnitType;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.layout.LocationPartType;
import com.qualara.vis.specification.layout.LocationSpecification;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

class ClusteringSummaryMainViewTable extends SummaryBasedTableView
{
        /**
         * @param model
         * @return null if model has no clustering model
         */
        public static View makeView(DataModel model)
        {
                if(model.getClusteringModel()==null)
                {
                        return null;
                }
                else
                {
                        return new ClusteringSummaryMainViewTable(model);
                }
        }
        
        /** Label used if no algorithm name is provided. */
        private static final String UNSPECIFIED_ALGORITHM = "Unspecified";

        /**
         * Package-private, so code outside this package reaches the table only through the public
         * makeView.
         */
        ClusteringSummaryMainViewTable(DataModel dataModel)
        {
                super(ViewType.CLUSTERSUMMARYMAIN, dataModel);
        }

        protected Source getSource(Locale locale) throws VisualizationException
        {
                // initialize from model
                ClusteringModel clusteringModel = dataModel.getClusteringModel();
                String algorithmName = clusteringModel.getAlgorithmName();
                // An empty algorithm name is swapped for the Unspecified key, so the localized
                // lookup below never gets an empty key.
                if (algorithmName.equals(""))
                {
                        algorithmName = UNSPECIFIED_ALGORITHM;
                }
                // The algorithm name itself is passed as the message key, so the text shown is
                // whatever localized message exists for that name.
                String algorithm = ModelViewerInternationalization.getLocalizedMessage(algorithmName, locale);

                int numberOfClusters = clusteringModel.getNumberOfClusters();
                // The field count is the length of the whole cluster feature list; no display flag
                // is checked here.
                int fieldsSize = dataModel.getClusterFeatureList().size();

                // --- algorithm / number of fields / number of clusters --- //
                String algorithmTitle = ModelViewerInternationalization.getLocalizedMessage("algorithmTitle", locale);
                String inputFieldsTitle = ModelViewerInternationalization.getLocalizedMessage("inputFeaturesTitle", locale);
                String numberOfClustersTitle = ModelViewerInternationalization.getLocalizedMessage("clustersTitle", locale);

                List<String[]> values = new ArrayList<String[]>();

                // Each row follows varNames: the localized title as row, "0" as the single shared
                // column, and the value as cell; for example, a model with 5 clusters yields the
                // clusters title, "0" and "5".
                values.add(new String[] { algorithmTitle, "0", algorithm });
                values.add(new String[] { inputFieldsTitle, "0", String.valueOf(fieldsSize) });
                values.add(new String[] { numberOfClustersTitle, "0", String.valueOf(numberOfClusters) });

                // create and add source to list
                ArraySource source = new ArraySource(ClusteringSummaryMainViewTable.varNames, values, "tableSource");
                return source;
        }

        public VisualizationSpecification getSpecification(Locale uiLocale) throws VisualizationException
        {
                VisualizationSpecification spec = super.getSpecification(uiLocale);

                // ------------- set the title ----------------//
                String title = ModelViewerInternationalization.getLocalizedMessage("clusterSummaryMain", uiLocale);
                SetGraphTitleAction titleAction = new SetGraphTitleAction(title + "\n\n", LabelPurposeType.TITLE);
                titleAction.modify(spec);

                // --------- viewer title style ---------//
                updateViewerTitleStyle(spec);

                return spec;
        }

        protected void customizeTable(VisualizationSpecification spec, Locale uiLocale)
        {
                // The parent runs first so its hidden column axis stays in place, and the location
                // is then set on top.
                super.customizeTable(spec, uiLocale);

                // --- place table in bottom location ---//
                Length length100Percent = new Length(100.0f, UnitType.PERCENT);
                // A bottom location with a 100 percent length places the table at the bottom of
                // its area.
                LocationSpecification locBasic = new LocationSpecification(LocationPartType.BOTTOM, length100Percent);
                setLocation(spec, locBasic, true);
        }
}
