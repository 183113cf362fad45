/*
 * Static helpers that adjust a KNN visualization specification before it is shown: they relabel
 * coded values in named formats, attach value-label formats to source variables found by display
 * name, and set legend and page titles from localized messages. Every method changes the
 * specification or map passed in, in place. The source lookup can itself relabel the
 * "RespondValue" source, so a later lookup for the same display name succeeds by label. Numbering
 * of features that share a label persists across calls in a map owned by the caller.
 */
package com.qualara.vis.modelviewer.view.knn;

import com.qualara.vis.action.guide.SetLabelAction;
import com.qualara.vis.action.guide.SetPageTitleAction;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.modelviewer.datamodel.DataModel;
import com.qualara.vis.modelviewer.datamodel.Feature;
import com.qualara.vis.modelviewer.datamodel.common.DataField;
import com.qualara.vis.modelviewer.main.ModelViewerInternationalization;
import com.qualara.vis.modelviewer.util.FormatUtil;
import com.qualara.vis.specification.LabelPurposeType;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.data.SourceVariableSpecification;
import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vis.specification.format.FormatSpecification;
import com.qualara.vis.specification.format.RelabelSpecification;
import com.qualara.vis.specification.legend.LegendSpecification;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class KnnSpecUtilities
{
    /**
     * Replaces the codes "0" and "1" in the "typeFormat" format with localized training and
     * holdout text, and in "focalFormat" with localized no and yes text; if either lookup yields
     * null, addRelabeling throws NullPointerException.
     */
    static void setLegendLabel (VisualizationSpecification spec, Locale locale)
    {
        FormatSpecification typeFormat = (FormatSpecification)spec.getSpecification("typeFormat");
        typeFormat.addRelabeling(new RelabelSpecification("0", ModelViewerInternationalization.getLocalizedMessage("partitionTraining", locale)));
        typeFormat.addRelabeling(new RelabelSpecification("1", ModelViewerInternationalization.getLocalizedMessage("partitionHoldout", locale)));

        FormatSpecification focalFormat = (FormatSpecification)spec.getSpecification("focalFormat");
        focalFormat.addRelabeling(new RelabelSpecification("0", ModelViewerInternationalization.getLocalizedMessage("no", locale)));
        focalFormat.addRelabeling(new RelabelSpecification("1", ModelViewerInternationalization.getLocalizedMessage("yes", locale)));
    }

    /**
     * For each data dictionary entry, finds the source variable matched by the field's display
     * name; only when a match exists and the field's value map is non-empty does that source get a
     * display format built from the map.
     */
    static void addRelabelingForSourceVariable (VisualizationSpecification vizSpec, DataModel dataModel)
    {
        for (final String name : dataModel.getDataDictionary().keySet())
        {
            DataField field = dataModel.getDataDictionary().get(name);
            VariableSpecification spec = getVariableSpecification(dataModel, vizSpec, field.getDisplayName());
            if (spec != null)
            {
                Map valueLabels = field.getValueMap();
                if (valueLabels != null && valueLabels.size() > 0)
                    spec.setDisplayFormatChild(FormatUtil.CreateFormatSpecFromValueMap(valueLabels));
            }
        }
    }

    /**
     * Returns null when the name is not a dictionary key, otherwise the field's display name.
     */
    static String getDisplayName (DataModel dataModel, String name)
    {
        DataField field = dataModel.getDataDictionary().get(name);
        if(null == field)
            return null;
        return field.getDisplayName();
    }

    /**
     * First returns any source whose label equals displayName. Failing that, if displayName is the
     * display name of the KNN response field, it labels the first source named "RespondValue" with
     * displayName and returns it, so the next lookup matches in the first loop. Otherwise it
     * returns null. A null displayName with a response name set throws NullPointerException at the
     * equals call.
     */
    static SourceVariableSpecification getVariableSpecification (DataModel dataModel, VisualizationSpecification vizSpec, String displayName)
    {
        SourceVariableSpecification[] sources = vizSpec.findDescendantsOfType(SourceVariableSpecification.class);

        for (SourceVariableSpecification source : sources)
        {
            if (source.getLabel() != null && source.getLabel().equals(displayName))
                return source;
        }

        //No labelled source matched; the response variable is found by its source name and labelled here
        if (dataModel.getKnnDataModel().getResponseName() != null
                && displayName.equals(
                dataModel.getDataDictionary().get(dataModel.getKnnDataModel().getResponseName()).getDisplayName()))
        {
            for (SourceVariableSpecification source : sources)
            {
                if (source.getSourceName().equals("RespondValue"))
                {
                    source.setLabel(displayName);
                    return source;
                }
            }
        }

        return null;
    }

    static void setLegendTitle (VisualizationSpecification spec, Locale locale) throws VisualizationException
    {
        setLegendTitle(spec, locale, null);
    }

    /**
     * Legends are titled by position: index 1 gets the type title, index 0 the focal title, and
     * index 2, when present, the response title; with fewer than two legends nothing is changed.
     */
    static void setLegendTitle (VisualizationSpecification specification, Locale locale, String responseName) throws VisualizationException
    {
        LegendSpecification[] legends = specification.findDescendantsOfType(LegendSpecification.class);
        if (legends.length >= 2)
        {
            new SetLabelAction(legends[1].getTitleChild(), ModelViewerInternationalization.getLocalizedMessage("legendType", locale)).modify(specification);
            new SetLabelAction(legends[0].getTitleChild(), ModelViewerInternationalization.getLocalizedMessage("focal", locale)).modify(specification);
            if (legends.length >= 3)
            {
                // With a null responseName the third legend's title is set to empty text rather
                // than left unchanged.
                String responseTitle = "";
                if (null != responseName)
                {
                    responseTitle = ModelViewerInternationalization.getLocalizedMessage("targets", new Object[] {responseName}, locale);
                }
                new SetLabelAction(legends[2].getTitleChild(), responseTitle).modify(specification);
            }
        }
    }

    /**
     * The parameterized lookup is used only when params is non-empty; callers passing new
     * Object[0] get the plain message for the key.
     */
    static void setViewTitle (VisualizationSpecification spec, LabelPurposeType type, Locale locale, String key, Object... params) throws VisualizationException
    {
        String title = "";
        if (params.length > 0)
            title = ModelViewerInternationalization.getLocalizedMessage(key, params, locale);
        else
            title = ModelViewerInternationalization.getLocalizedMessage(key, locale);
        new SetPageTitleAction(title, type).modify(spec);
    }

    /**
     * Returns the display name, or the feature name when there is none, suffixed with "(n)" when
     * the label is shared. On the first call for a feature it counts list entries with the same
     * label and stores 1 if there are more than one. Each later call increments the stored number,
     * e.g. A and B both labelled "Age": the first call for A gives "Age(1)" and the next gives
     * "Age(2)".
     */
    static String getDuplicatedFeatureLabel (Feature feature, List<Feature> features, Map<Feature, Integer> updatedDuplicatedFeatures)
    {
        List<Feature> label = new ArrayList<Feature>();
        Boolean featureHasDisplayName = feature.getDisplayName() != null;

        String featureLabel = featureHasDisplayName ? feature.getDisplayName() : feature.getFeatureName();
        Integer updatedNum = null;

        if (updatedDuplicatedFeatures.containsKey(feature))
        {
            updatedNum = updatedDuplicatedFeatures.get(feature).intValue() + 1;
            updatedDuplicatedFeatures.put(feature, updatedNum);
        }
        else
        {
            for (Feature amongFeatures : features)
            {
                if (featureHasDisplayName)
                {
                    if (feature.getDisplayName().equals(amongFeatures.getDisplayName()))
                    {
                        label.add(amongFeatures);
                    }
                }
                else
                {
                    if (amongFeatures.getFeatureName().equals(feature.getFeatureName()))
                    {
                        label.add(amongFeatures);
                    }
                }
            }
            if (label.size() > 1)
            {
                updatedNum = new Integer(1);
                updatedDuplicatedFeatures.put(feature, updatedNum);
            }
        }

        // A feature whose label matched at most one entry is never stored, so it returns the plain
        // label.
        if (updatedDuplicatedFeatures.containsKey(feature))
        {
            featureLabel += "(" + updatedNum + ")";
        }
        return featureLabel;
    }
}
