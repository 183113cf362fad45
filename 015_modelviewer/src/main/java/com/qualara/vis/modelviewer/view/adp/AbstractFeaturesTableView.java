/*
 * Builds the base for table views that list model fields as a grid, with one row per field and one
 * column per property. Subclasses supply an ArraySource whose rows follow the order of names:
 * column heading, row number, shown value and tooltip label. They then style the generated
 * specification through addPoint, setTitleAndRelayout and setPaddingForSortController. addPoint
 * expects the specification to hold a "value" variable and at least one interval element.
 * getTargetSource expects the data model to have a target. Column headings are localized strings,
 * so the same locale must be used when the data is built and when cells are matched by column.
 */
package com.qualara.vis.modelviewer.view.adp;

import com.qualara.vis.action.variable.DefineSourceVariableAction;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.model.data.source.VariableType;
import com.qualara.vis.modelviewer.datamodel.DataModel;
import com.qualara.vis.modelviewer.datamodel.common.Field;
import com.qualara.vis.modelviewer.main.ModelViewerInternationalization;
import com.qualara.vis.modelviewer.util.ArraySource;
import com.qualara.vis.modelviewer.util.FacetTableUtil;
import com.qualara.vis.modelviewer.view.ViewType;
import com.qualara.vis.modelviewer.view.ViewUtil;
import com.qualara.vis.modelviewer.view.common.TableBasedView;
import com.qualara.vis.modelviewer.view.common.WhereCondition4CellProperty;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.Length;
import com.qualara.vis.specification.UnitType;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.aesthetic.ImageAestheticSpecification;
import com.qualara.vis.specification.aesthetic.LabelingSpecification;
import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vis.specification.element.IntervalSpecification;
import com.qualara.vis.specification.facet.FacetLevelSpecification;
import com.qualara.vis.specification.layout.LocationPartType;
import com.qualara.vis.specification.layout.LocationSpecification;
import com.qualara.vis.specification.style.ImageStrategyType;
import com.qualara.vis.specification.style.StyleSpecification;
import com.qualara.vis.specification.style.SymbolType;
import com.qualara.vis.specification.style.TextAlignmentType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * This is an abstract class providing a appropriate structures to make a table for field display and some related utilities.
 *
 */
public abstract class AbstractFeaturesTableView extends TableBasedView{

    public AbstractFeaturesTableView(ViewType viewType, DataModel dataModel) {
        // The row, column and cell variable names given here are entries of names, so any source
        // built from that array feeds these table variables.
        super(viewType, dataModel, new String[] {"rowVar1"}, new String[] {"colVar1"}, new String[] {"cellValue"}, new VariableType[] {VariableType.SET});

    }

    /**
     * Column order of every row array built for "tableSource": heading, row number as text,
     * displayed value, tooltip label.
     */
    protected static final String[] names = new String[] { "colVar1", "rowVar1", "cellValue", "cellLabel" };

    /**
     * The returned heading is used both as data in colVar1 and in column conditions, so both uses
     * must call this with the same locale.
     */
    protected static String getTypeColumn(Locale locale){
        return ModelViewerInternationalization.getLocalizedMessage("labelForType", locale);
    }

    protected static String getNameColumn(Locale locale){
        return ModelViewerInternationalization.getLocalizedMessage("labelForName", locale);
    }

    protected static String getVersiontoUseColumn(Locale locale){
        return ModelViewerInternationalization.getLocalizedMessage("labelForVersiontoUse", locale);
    }

    protected static String getPredictivePowerColumn(Locale locale){
        return ModelViewerInternationalization.getLocalizedMessage("labelForPredictivePower", locale);
    }

    /**
     * Add point to an existing table spec
     * @param spec
     * @param columnName
     * @param isRemoved true for the removed set, false for the accepted set
     * @param includePredictivePower       true for the predictivePower; false for other numeric columns like version to Use
     */
    protected void addPoint(VisualizationSpecification spec, String[] columnName, String[] secondColumn, boolean isRemoved, boolean includePredictivePower, Locale locale) {


        // In order for the image to display, we need to hide the '[insert data here]' text so that it doesn't nudge the image to the side
        VariableSpecification valueSpec = (VariableSpecification) spec.getSpecification("value"); // Variable
        LabelingSpecification label = new LabelingSpecification();
        label.setVariable(valueSpec);
        StyleSpecification textStyle = new StyleSpecification();
        textStyle.setOpacity(0.0F);
        label.setStyle(textStyle);
        // Keys are localized optype names, so they match cell values only when the source
        // localized the optype with the same locale, as getTargetSource does; any other value has
        // no entry here.
        Map<String, String> uriMap = new HashMap<String, String>();
        uriMap.put(ModelViewerInternationalization.getLocalizedMessage("continuous", locale), "Continuous.png");
        uriMap.put(ModelViewerInternationalization.getLocalizedMessage("ordinal", locale), "Ordered Set.png");
        uriMap.put(ModelViewerInternationalization.getLocalizedMessage("categorical", locale), "Set.png");
        ImageAestheticSpecification imageSpec = ViewUtil.createImageAesthetic(uriMap, valueSpec);
        // Takes the first interval element below the root; a specification without one throws
        // ArrayIndexOutOfBoundsException.
        IntervalSpecification point = spec.findTrueDescendantsOfType(IntervalSpecification.class)[0];
        point.addAesthetic(imageSpec);
        StyleSpecification pointStyle = new StyleSpecification();
        // The removed set centres the image, while the accepted set puts it at the left so the
        // padded label can follow it.
        if (isRemoved)
        {
            pointStyle.setImageStrategy(ImageStrategyType.CENTER);
        }
        else
        {
            pointStyle.setImageStrategy(ImageStrategyType.LEFT);
        }

        pointStyle.setSymbol(SymbolType.CIRCLE);
        point.setStyle(pointStyle);


        // Maps one style to its conditions, so the labeling style applies only in cells whose
        // column is one of columnName: hidden for the removed set, padded 20px otherwise so the
        // text clears the left-aligned image.
        Map visibilityMap = new HashMap<>();
        List visibilityConditions = new LinkedList<>();
        StyleSpecification visibilityStyle = new StyleSpecification();
        if (isRemoved)
        {
            // Hide labels for looks
            visibilityStyle.setVisible(false);
        }
        else
        {
            // Pad label slightly for looks
            visibilityStyle.setPaddingLeft(new Length(20.0f, UnitType.PX));
        }
        visibilityConditions.add(new WhereCondition4CellProperty("column", columnName));
        visibilityMap.put(visibilityStyle, visibilityConditions);
        FacetTableUtil.setValueCellProperty(spec, "labeling", visibilityMap);



        // Hide irrelevant points
        Map hiddenPointMap = new HashMap<>();
        StyleSpecification hiddenStyle = new StyleSpecification();
        hiddenStyle.setVisible(false);
        List hiddenConditions = new LinkedList<>();
        // Points in secondColumn cells become invisible; with the type and name headings passed by
        // FeaturesTableView, the image shows only in type cells.
        hiddenConditions.add(new WhereCondition4CellProperty("column", secondColumn));
        hiddenPointMap.put(hiddenStyle, hiddenConditions);
        FacetTableUtil.setValueCellProperty(spec, point.getId(), hiddenPointMap);

        // The tooltip reads cellLabel from "tableSource"; a VisualizationException is caught and
        // ignored, so the table is still returned, just without tooltips.
        if(includePredictivePower){
            // Add tooltip for the PredictivePower only
            try
            {
                DefineSourceVariableAction action = new DefineSourceVariableAction("cellLabel", Boolean.valueOf(true), "tableSource", "cellLabel");
                ViewUtil.addTooltips(new DefineSourceVariableAction[] { action }, point, spec);
            }
            catch (VisualizationException e)
            {

            }
        }
    }

    protected void setTitleAndRelayout(String title, VisualizationSpecification spec) throws VisualizationException {
        // Adds the title as a left-aligned label, then pins the graph's left location at 0px; a
        // specification with no GraphSpecification throws ArrayIndexOutOfBoundsException.
        addLabel(spec, true, null, TextAlignmentType.LEFT, title, new StyleSpecification(), false);
        GraphSpecification graphSpec = spec.findDescendantsOfType(GraphSpecification.class)[0];
        LocationSpecification locationSpec = new LocationSpecification(LocationPartType.LEFT, new Length("0px"));
        graphSpec.addLocation(locationSpec);
    }

    protected void setPaddingForSortController(VisualizationSpecification spec) {
        // Relies on a specification element registered under the name "graph".
        GraphSpecification graphSpec = ((GraphSpecification) spec.getSpecification("graph"));

        FacetLevelSpecification[] levels = graphSpec.getFacetLayoutChild().getFacetLevels();
        // Only the first axis of the first facet level gets 15px right padding on its major ticks;
        // a missing style is created and attached so the padding still applies.
        if (levels != null && levels.length > 0){
            StyleSpecification style = levels[0].getAxis()[0].getMajorTickChild().getMainStyle();
            if (style != null){
                style.setPaddingRight(new Length("15px"));
            }else{
                style=new StyleSpecification();
                style.setPaddingRight(new Length("15px"));
                levels[0].getAxis()[0].getMajorTickChild().setMainStyle(style);
            }
        }
    }


    protected ArraySource getTargetSource(String labelForType, String nameColumn, Locale locale) {
        List<String[]> tmpData = new ArrayList<>();
        // Checked only when assertions are enabled; otherwise a missing target surfaces later in
        // the lookups.
        assert (dataModel.getTarget() != null);

        // For the target record
        Field field = dataModel.getDerivedField(dataModel.getTarget());
        // Prefers a derived field with the target's name and falls back to the data dictionary
        // entry.
        if (field == null)
        {
            field = dataModel.getDataField(dataModel.getTarget());
        }

        // Name
        tmpData.add(new String[] {nameColumn, "1", dataModel.getFieldOriginalName(field.getName()), null});
        // Type
        String optype = ModelViewerInternationalization.getLocalizedMessage(field.getOptype(), locale);
        // The localized optype serves as both value and label, so the tooltip shows the same text
        // and the image map in addPoint can match it.
        tmpData.add(new String[] {labelForType, "1", optype, optype});

        // The name "tableSource" must stay equal to the source named in the tooltip actions.
        return new ArraySource(names, tmpData, "tableSource");
    }

}
