/*
 * Draws the cluster size pie chart, with one slice per cluster sized by record count and shown as
 * a percentage. getSources builds an ArraySource of rows holding count, cluster number and label.
 * getSpecification fills the standard pie template with source variables that refer to the same
 * source name and column names, so the two must be changed together. After the template is filled,
 * actions add a color legend, switch the element to a percent statistic, replace the label
 * aesthetic with percent values formatted to one decimal, set a localized title and attach a popup
 * showing the cluster and its size.
 */
package com.qualara.vis.modelviewer.view.cluster;

import com.qualara.vis.Source;
import com.qualara.vis.action.aesthetic.AddLegendForAestheticAction;
import com.qualara.vis.action.aesthetic.RemoveAestheticAction;
import com.qualara.vis.action.aesthetic.SetAestheticAction;
import com.qualara.vis.action.guide.SetGraphTitleAction;
import com.qualara.vis.action.statistic.SetSummaryStatisticAction;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.modelviewer.datamodel.Cluster;
import com.qualara.vis.modelviewer.datamodel.DataModel;
import com.qualara.vis.modelviewer.main.ModelViewerInternationalization;
import com.qualara.vis.modelviewer.util.ArraySource;
import com.qualara.vis.modelviewer.util.FormatUtil;
import com.qualara.vis.modelviewer.view.View;
import com.qualara.vis.modelviewer.view.ViewType;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.LabelPurposeType;
import com.qualara.vis.specification.TokenMappingSpecification;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.aesthetic.AestheticType;
import com.qualara.vis.specification.aesthetic.LabelingSpecification;
import com.qualara.vis.specification.data.SourceVariableSpecification;
import com.qualara.vis.specification.data.UserSourceSpecification;
import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vis.specification.element.ElementSpecification;
import com.qualara.vis.specification.interaction.PopupSpecification;
import com.qualara.vis.specification.statistic.SummaryType;
import com.qualara.vis.template.Template;
import com.qualara.vis.template.TemplateFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

class SummaryDetailChartView extends View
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
                        return new SummaryDetailChartView(model);
                }
        }

        /**
         * Shared by the UserSourceSpecification in getParamVariables and the ArraySource in
         * getPieSource; keeping them equal ties the chart variables to the built rows.
         */
        private final static String SOURCE_NAME = "pieSource";

        private final static String templateName = "pie";

        SummaryDetailChartView(DataModel dataModel)
        {
                super(ViewType.CLUSTERSUMMARYDETAIL, dataModel);
        }

        public List<Source> getSources(Locale uiLocale)
        {
                List<Source> sources = new ArrayList<Source>();
                // Clusters are taken in model order, which fixes the slice numbering in
                // getPieSource.
                ArrayList<Cluster> clusters = dataModel.getClusteringModel().getClusters();
                Source source = getPieSource(clusters, uiLocale);
                sources.add(source);
                return sources;
        }

        public VisualizationSpecification getSpecification(Locale uiLocale) throws VisualizationException
        {
                TemplateFactory instance = TemplateFactory.getStandardInstance();
                Template template = instance.getTemplate(templateName);

                // The keys labels, categories and values are the names handed to the pie template,
                // and the popup below reads labels and values back from this same map.
                Map<String, VariableSpecification> paramVariables = getParamVariables(uiLocale);
                VisualizationSpecification spec = template.makeSpecification(paramVariables);

                // --------------- add label and percentage --------------------- //
                GraphSpecification[] graphSpec = spec.findDescendantsOfType(GraphSpecification.class);
                ElementSpecification[] elements = spec.findDescendantsOfType(ElementSpecification.class);

                // ---- add legend ---------//
                new AddLegendForAestheticAction(AestheticType.COLOR).modify(spec);

                // ----add default statistic as percentage -------------//
                SetSummaryStatisticAction percentAction = new SetSummaryStatisticAction(SummaryType.PERCENT);
                // Order matters: the percent statistic is set first, then the existing label
                // aesthetic is removed, then a label on values with the percent summary is added
                // across the whole specification.
                percentAction.modifyElement(elements[0], graphSpec[0], spec);

                RemoveAestheticAction a2 = new RemoveAestheticAction(AestheticType.LABEL);
                a2.modifyElement(elements[0], graphSpec[0], spec);

                // used set aesthetic action to add label property 
                new SetAestheticAction(AestheticType.LABEL, "values", SummaryType.PERCENT, false).modify(spec);

                // ----- set the title ----------//
                String title = ModelViewerInternationalization.getLocalizedMessage("clusterSummaryDetail", uiLocale);
                SetGraphTitleAction titleAction = new SetGraphTitleAction(title, LabelPurposeType.TITLE);
                titleAction.modify(spec);

                // ----format the percentage to show one decimal digit -------------//
                LabelingSpecification[] labelings = spec.findDescendantsOfType(LabelingSpecification.class);
                // might not be specified, e.g. we have no label variable.
                if (labelings.length > 0)
                {
                        Integer minFraction = 1;
                        Integer maxFraction = 1;
                        String suffix = "%";
                        LabelingSpecification labeling = labelings[0];
                        // Percentages get no prefix, exactly one decimal digit and a "%" suffix,
                        // e.g. 30.8%.
                        FormatUtil.applyNumericDisplayFormat(labeling, null, suffix, minFraction, maxFraction);
                }

                // ----- set popup ----------//
                String popTemplate = ModelViewerInternationalization.getLocalizedMessage("cluster", uiLocale) + ": $[1]$\n" + ModelViewerInternationalization.getLocalizedMessage("clusterSize", uiLocale)
                                + " = $[2]$";

                // In the popup template, $[1]$ and $[2]$ are tokens filled from the mappings
                // below: token 1 from the labels variable and token 2 from the values variable.
                PopupSpecification popSpec = new PopupSpecification();
                // The popup targets the same first element that received the percent statistic.
                popSpec.setTarget(elements[0]);
                popSpec.setOutputTemplate(popTemplate);
                popSpec.addTokenMapping(new TokenMappingSpecification(paramVariables.get("labels"), "1"));
                popSpec.addTokenMapping(new TokenMappingSpecification(paramVariables.get("values"), "2"));
                spec.addInteraction(popSpec);

                // --------- viewer title style ---------//

                updateViewerTitleStyle(spec);

                return spec;
        }

        /**
         * Builds the three template variables over one user source named SOURCE_NAME and returns
         * them read-only, so callers cannot add or replace entries.
         */
        private Map<String, VariableSpecification> getParamVariables(Locale uiLocale)
        {
                Map<String, VariableSpecification> map = new HashMap<String, VariableSpecification>(2);

                // ----create the source --------------//
                UserSourceSpecification source = new UserSourceSpecification(SOURCE_NAME);

                SourceVariableSpecification labelVar = new SourceVariableSpecification("label", source, true);
                // The category variable is named with the localized cluster message, the same text
                // getPieSource uses as its second column name, so both must be built with the same
                // locale.
                SourceVariableSpecification varCluster = new SourceVariableSpecification(ModelViewerInternationalization.getLocalizedMessage("cluster", uiLocale), source, true);
                // The category variable gets the label variable as its label variable, tying each
                // cluster number to the label in the same row.
                varCluster.setLabelVariable(labelVar);
                map.put("labels", labelVar);
                map.put("categories", varCluster);

                // ----- value var -----------//
                SourceVariableSpecification varCounts = new SourceVariableSpecification("values", source, false);
                map.put("values", varCounts);

                // -------- make read only -------------//
                return Collections.unmodifiableMap(map);
        }

        /**
         * Each row holds the size, the 1-based position and the display label, in the varNames
         * order of values, localized cluster name and label.
         */
        private Source getPieSource(ArrayList<Cluster> clusters, Locale uiLocale)
        {
                String[] varNames = new String[] { "values", ModelViewerInternationalization.getLocalizedMessage("cluster", uiLocale), "label" };

                List<String[]> values = new ArrayList<String[]>();
                int index = 0;
                for (Cluster element : clusters)
                {
                        int count = element.getSize();
                        String label = element.getLabel();
                        // A null or empty label falls back to the cluster name, so every slice has
                        // text.
                        if (null == label || label.length() == 0)
                        {
                                label = element.getClusterName();
                        }
                        else
                        {
                                // A label the model lists as conflicting gets the cluster name
                                // appended so the slices can be told apart; for example, label
                                // High on cluster 3 becomes High(3).
                                if (dataModel.getClusteringModel().getConflictLabels().contains(label))
                                {
                                        label = label + "(" + element.getClusterName() + ")";
                                }
                        }

                        // The pre-increment numbers slices from 1, so the first cluster gets "1",
                        // and the count is the cluster size as text.
                        String[] row = new String[] { String.valueOf(count), String.valueOf(++index), label };

                        values.add(row);
                }

                // create and add source to list
                ArraySource source = new ArraySource(varNames, values, SOURCE_NAME);
                return source;
        }

}
