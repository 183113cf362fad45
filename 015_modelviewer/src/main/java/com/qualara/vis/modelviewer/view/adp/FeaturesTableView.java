package com.qualara.vis.modelviewer.view.adp;

import com.qualara.vis.Source;
import com.qualara.vis.action.facet.FacetType;
import com.qualara.vis.action.guide.SetPageTitleAction;
import com.qualara.vis.action.variable.DefineSourceVariableAction;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.graphboard.palette.GraphboardToolBar;
import com.qualara.vis.implementation.ComponentNavigation;
import com.qualara.vis.modelviewer.datamodel.DataModel;
import com.qualara.vis.modelviewer.datamodel.FieldExtendedInfo;
import com.qualara.vis.modelviewer.datamodel.common.DataField;
import com.qualara.vis.modelviewer.main.ModelViewerInternationalization;
import com.qualara.vis.modelviewer.util.ArraySource;
import com.qualara.vis.modelviewer.view.View;
import com.qualara.vis.modelviewer.view.ViewType;
import com.qualara.vis.modelviewer.view.ViewUtil;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.LabelPurposeType;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.interaction.FacetSortControllerSpecification;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * This class makes a simple table view for field display: the original input fields,
 * the original input fields that are not used, or the target, depending on the
 * link selected in the field processing summary.
 *
 */
public class FeaturesTableView extends AbstractFeaturesTableView
{

    /**
     * Create the view of the fields table. 
     * @param dataModel
     * @return the View
     */
    public static View makeView(DataModel dataModel)
    {
        // Without a data dictionary there is no table to show and no view is made.
        if (dataModel.getDataDictionary() == null) {
            return null;
        }

        return new FeaturesTableView(dataModel);
    }

    public FeaturesTableView(DataModel dataModel)
    {
        super(ViewType.ADP_FEATURESTABLE, dataModel);
        // All these palette sections are switched off for this table view.
        paletteBehavior.put("coordinates", GraphboardToolBar.Behavior.UNAVAILABLE);
        paletteBehavior.put("properties", GraphboardToolBar.Behavior.UNAVAILABLE);
        paletteBehavior.put("navigation", GraphboardToolBar.Behavior.UNAVAILABLE);        
        paletteBehavior.put("interactions", GraphboardToolBar.Behavior.UNAVAILABLE);                
    }

    /**
     * Method is for Spec api
     */
    @Override
    public ComponentNavigation.Method getMethod()
    {
        return method;
    }
    
    /**
     * Scrolling is used for the table; getSpecification switches to size-to-fit for the note page.
     */
    private ComponentNavigation.Method method = ComponentNavigation.Method.SCROLL;

    protected enum SourceType{ TargetSource, OriginalInputSource, OriginalNotUsedSource};

    protected SourceType sourceType = SourceType.OriginalInputSource;

     
    @Override
    public VisualizationSpecification getSpecification(Locale locale) throws VisualizationException {
    	// With no supported link selected a note page is shown instead of the table.
    	if(isNotClicked()) {
    		method = ComponentNavigation.Method.SIZE_TO_FIT;
    		return View.makeNoViewSpecification(ModelViewerInternationalization.getLocalizedMessage("fieldsTableNote", locale));
    	} else {
    		method = ComponentNavigation.Method.SCROLL;
    		return super.getSpecification(locale);
    	}
    }

    /**
     * Returns the source of data that will populate the table: 
     * all original input fields, not used input fields, or target.
     */
    @Override
    protected Source getSource(Locale locale) {
        String labelForType = getTypeColumn(locale);
        String nameColumn = getNameColumn(locale);
        
        if(isNotClicked()) {
            // Empty source with the same columns, so the table spec can still be built.
            return new ArraySource(names, new String[][] {}, "tableSource");
        }
        else {
            Object linkType = dataModel.getCurrentLink(FieldProcessingSummaryView.class).getContent();

            if (FieldProcessingSummaryView.FPSHyperLinkType.LINKFORORIGINALFIELDS.equals(linkType))
                return originalInputSource(labelForType, nameColumn, locale);
            else if (FieldProcessingSummaryView.FPSHyperLinkType.LINKFORORIGINALNOTUSEDFIELDS.equals(linkType))
                return originalNotUsedSource(labelForType, nameColumn, locale);
            else if (FieldProcessingSummaryView.FPSHyperLinkType.LINKFORTARGET.equals(linkType))
            {
                // Set here because the target source is built in the parent class; the other
                // sources set it themselves.
                sourceType = SourceType.TargetSource;
                return getTargetSource(labelForType, nameColumn, locale);
            }

            // Unreachable after isNotClicked, but keeps the original fields as the default.
            return originalInputSource(labelForType, nameColumn, locale);
        }
    }

    @Override
    protected void customizeTable(VisualizationSpecification spec, Locale locale) throws VisualizationException {
        // Must run after getSource, which sets sourceType used by the title and footnote below.
        hideAxis(FacetType.ROW, 1, spec);

        String labelForType = getTypeColumn(locale);
        String labelForName = getNameColumn(locale);
        setTitle(spec, getTitleForSource(locale), true);
        // Icons go in the type column and points in the name column are hidden.
        addPoint(spec, new String[] {labelForType}, new String[]{labelForName}, false, false, locale);
        setCustomVariableSort(spec, "column",Arrays.asList(new String[] {labelForName, labelForType}));
        DefineSourceVariableAction action = new DefineSourceVariableAction("cellLabel", Boolean.valueOf(true), "tableSource", "cellLabel");
        GraphSpecification graphSpec = spec.findDescendantsOfType(GraphSpecification.class)[0];
        ViewUtil.addTooltips(new DefineSourceVariableAction[] { action }, graphSpec, spec);
        setPaddingForSortController(spec);
        spec.addInteraction(new FacetSortControllerSpecification(graphSpec));
        
        int originalInputFields = 0;
        // A field count that cannot be converted to int is treated as zero, so no footnote is
        // added.
        try{//a field count that cannot be converted to int is treated as zero
            // For the target source the count stays zero and no footnote is shown.
            if(sourceType == SourceType.OriginalInputSource) {
                originalInputFields = dataModel.getProcessingSummary().getOriginalInputFields();
            }
            else if(sourceType == SourceType.OriginalNotUsedSource) {
                originalInputFields = dataModel.getProcessingSummary().getOriginalFieldsNotUsed();
            }
        }catch (NumberFormatException ex){
            originalInputFields = 0;
        }

        int maxNumberOfFields = dataModel.getPageSize();

        // Example: 250 fields with page size 100 gives a footnote with 100 shown and 150 left out.
        if(originalInputFields > maxNumberOfFields) {
            String footnote = ModelViewerInternationalization.getLocalizedMessage("footNoteForexcludedFields2",
                    new String[]{maxNumberOfFields+"", (originalInputFields - maxNumberOfFields)+""}, locale);
            
            new SetPageTitleAction(footnote, LabelPurposeType.FOOTNOTE).modify(spec);
        }
    }

    private Source originalInputSource(String labelForType, String nameColumn, Locale locale) {

        sourceType = SourceType.OriginalInputSource;

        // A fresh mutable set is passed because filteredSource adds the target name to it.
        return filteredSource(new HashSet<String>(), labelForType, nameColumn, locale);
    }

    private Source originalNotUsedSource(String labelForType, String nameColumn, Locale locale) {

        sourceType = SourceType.OriginalNotUsedSource;

        // Date or time originals reached through derived fields count as used and are left out of
        // the not-used list.
        return filteredSource(getUsedOriginalFieldNames(true), labelForType, nameColumn, locale);
    }

    /**
     * Makes a table populated from the list of the fields from the data Dictionary.
     * At most one page of fields (the data model's page size) is taken.
     *
     * @param excludedFieldNames the names of the fields to leave out
     * @param labelForType the column label for the field's type
     * @param nameColumn the column label for the name of the field
     * @param locale the locale
     * @return the source
     */
    private Source filteredSource(Set<String> excludedFieldNames, String labelForType, String nameColumn, Locale locale) {

        List<String[]> tmpData = new ArrayList<>();

        String targetName = dataModel.getFieldOriginalName(dataModel.getTarget());             // the name of the target field
        if (null != targetName) {
            // Adds to the caller's set, which is changed by this call.
            excludedFieldNames.add(targetName);                                                // the target is always excluded
        }

        // count is the 1-based row index and only advances for fields that are kept, so excluded
        // fields never use up a page slot.
        int count = 1;
        for (DataField field: dataModel.getDataDictionary().values()) {
            // Stops after page size rows; the footnote in customizeTable reports the rest.
            if (count > dataModel.getPageSize()) {
                break;
            }
            if (excludedFieldNames.contains(field.getName())) {
                continue;
            }

            // Name
            String displayName = (field.getDisplayName()==null) ? field.getName() : field.getDisplayName();
            // The raw name is the cell value and the display name, or the raw name if none, is the
            // tooltip label.
            tmpData.add(new String[] {nameColumn, String.valueOf(count), field.getName(), displayName});
            // Type
            String optype = ModelViewerInternationalization.getLocalizedMessage(field.getOptype(), locale);
            tmpData.add(new String[] {labelForType, String.valueOf(count), optype, optype});
            count++;
        }
        return new ArraySource(names, tmpData, "tableSource");
    }

    /**
     * Gets the names of the fields (or all their original fields for the derived ones) that were used in the recommended features.
     * @param includeDateOrTime
     * 	if true, then the original fields that are date or time will be added to the set; 
     *  otherwise, they are left out when reached through a derived field;
     * @return the set of original field names
     */
    private Set<String> getUsedOriginalFieldNames(boolean includeDateOrTime) {
        Set<String> rtn = new HashSet<>();

        for (FieldExtendedInfo field: dataModel.getRecommendedFeatures()) {
            // Non-derived fields are added whatever their date or time type.
            if (!field.isDerived()) {                                                    //if the data field is not derived
                rtn.add(field.getVariableName());
            }
            else {
                findOriginalField(field, rtn, includeDateOrTime);
            }
        }
        return rtn;
    }

    /**
     * Finds (recursively) all original fields for the given one to be added to the result set.
     * @param parent
     * @param originalFieldsToResult
     * @param includeDateOrTime
     * 	if true, then adds the date or time fields always;
     * 	otherwise adds only the original fields that are not date or time.
     */
    private void findOriginalField(FieldExtendedInfo parent, Set<String> originalFieldsToResult, boolean includeDateOrTime) {
        assert(parent != null);

        if (!parent.isDerived()) {
            if (includeDateOrTime || !isDateOrTimeField(parent)) {
                originalFieldsToResult.add(parent.getVariableName());
            }
            return;
        }

        // Here, the parent is a derived field
        for (String sourceFieldName: parent.getSourceFields()) {
            // Recurses through derived source chains until reaching non-derived fields; a cycle
            // among derived fields would not end.
            FieldExtendedInfo sourceField = dataModel.getVariableInfo(sourceFieldName);
            findOriginalField(sourceField, originalFieldsToResult, includeDateOrTime);
        }
    } 
    /**
     * Fields with no data field or no data type count as not date or time.
     */
    private boolean isDateOrTimeField(FieldExtendedInfo parent) {
        DataField dataField = dataModel.getDataField(parent.getVariableName());
        if (null != dataField && dataField.getDataTypeAsObject() != null) {
            return dataField.getDataTypeAsObject().isDateOrTime();
        }
        return false;
    }

    /**
     * Gets the internationalized title for the table
     * @param locale
     * @return the title
     */
    private String getTitleForSource(Locale locale) {
        if (sourceType == SourceType.OriginalNotUsedSource) {
            return ModelViewerInternationalization.getLocalizedMessage("titleForOriginalNotUsedFields", locale);
        }

        if (sourceType == SourceType.TargetSource) {
            return ModelViewerInternationalization.getLocalizedMessage("labelForTarget", locale);
        }

        return ModelViewerInternationalization.getLocalizedMessage("titleForOriginalFields", locale);
    }

    /**
     * True when no link is selected or the selected link is not one of the three this table
     * handles.
     */
    private boolean isNotClicked() {
        if(dataModel.getCurrentLink(FieldProcessingSummaryView.class) == null) {
            return true;
        }       
        Object linkType = dataModel.getCurrentLink(FieldProcessingSummaryView.class).getContent();
        if (!(FieldProcessingSummaryView.FPSHyperLinkType.LINKFORORIGINALFIELDS.equals(linkType) ||
                FieldProcessingSummaryView.FPSHyperLinkType.LINKFORORIGINALNOTUSEDFIELDS.equals(linkType) ||
                FieldProcessingSummaryView.FPSHyperLinkType.LINKFORTARGET.equals(linkType))) {
            return true;        	
        }       
        return false;
    }
}
