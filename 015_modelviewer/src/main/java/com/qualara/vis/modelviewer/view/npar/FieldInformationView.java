/*
 * Builds a histogram-style chart of one field taken from the field parameters of the NPAR model's
 * selected algorithm, in a categorical or a continuous variant fixed at construction.
 * getSpecification first checks that a field of the right kind exists and has field information,
 * and otherwise returns a localized "no field" specification. getIntervalTable and
 * modifySpecification override parent hooks: one supplies the distribution's "Interval" table, the
 * other adjusts the x variable, axes, a top-right statistics label and, for categorical fields
 * only, a popup. getSelectedDataField keeps nparModel's selected field matched to this view's
 * kind, and it can write a new selection back to the model.
 */
package com.qualara.vis.modelviewer.view.npar;

import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.implementation.ComponentNavigation;
import com.qualara.vis.modelviewer.datamodel.Algorithm;
import com.qualara.vis.modelviewer.datamodel.DataModel;
import com.qualara.vis.modelviewer.datamodel.DataModelChangeType;
import com.qualara.vis.modelviewer.datamodel.FieldInfo;
import com.qualara.vis.modelviewer.datamodel.SimpleTable;
import com.qualara.vis.modelviewer.datamodel.StructuredTable;
import com.qualara.vis.modelviewer.datamodel.common.DataField;
import com.qualara.vis.modelviewer.main.ModelViewerInternationalization;
import com.qualara.vis.modelviewer.util.FormatUtil;
import com.qualara.vis.modelviewer.view.RebuildMethod;
import com.qualara.vis.modelviewer.view.ViewCustomPaletteComponent;
import com.qualara.vis.modelviewer.view.ViewType;
import com.qualara.vis.modelviewer.view.ViewUtil;
import com.qualara.vis.specification.ColorNaming;
import com.qualara.vis.specification.Length;
import com.qualara.vis.specification.TokenMappingSpecification;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.axis.MajorTicksSpecification;
import com.qualara.vis.specification.data.SourceVariableSpecification;
import com.qualara.vis.specification.element.IntervalSpecification;
import com.qualara.vis.specification.format.FormatSpecification;
import com.qualara.vis.specification.interaction.PopupSpecification;
import com.qualara.vis.specification.statistic.BinStatisticSpecification;
import com.qualara.vis.specification.statistic.SummaryStatisticSpecification;
import com.qualara.vis.specification.statistic.SummaryType;
import com.qualara.vis.specification.style.LabelInsideType;
import com.qualara.vis.specification.style.RelativeLocationType;
import com.qualara.vis.specification.style.StyleSpecification;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class FieldInformationView extends NparHistogramChartView {
	
    /**
     * Prefix for resource keys; an attribute name such as "TotalN" becomes the key
     * "StructuredTableTotalN".
     */
    private static final String STRUCTUREDTALBESUFFIX = "StructuredTable";
	
    /**
     * Fixed at construction; it switches every method between the categorical and continuous
     * variants and filters which fields are offered.
     */
    private boolean isCategorical;
    /**
     * Last algorithm seen by getSelectedDataField; it starts null, so the first call with a
     * non-null algorithm resets the selection to the first matching field.
     */
    private Algorithm selectedAlgorithm;
    
	/**
	 * Maps the flag to the view type and title resource key; the constructor is private, so
	 * instances are made only here.
	 */
	public static FieldInformationView makeView(DataModel dataModel,
			boolean isCategoricalField) {
		ViewType viewType = null;
		String titleRsKey = null;
		if (isCategoricalField) {
			viewType = ViewType.NPAR_CATEGORICALFIELD;
			titleRsKey = "nparCategoricalFieldTitle";
		} else {
			viewType = ViewType.NPAR_CONTINUOUSFIELD;
			titleRsKey = "nparContinuousFieldTitle";
		}
		return new FieldInformationView(dataModel,
				isCategoricalField, viewType, titleRsKey);
	}

    private FieldInformationView(DataModel model, boolean bIsCatField, ViewType viewType, String titleRsKey) {
        super(viewType, model, titleRsKey);
        this.isCategorical = bIsCatField;
    }
    
	/**
	 * Label visibility and field-info changes need a normal rebuild because they alter the
	 * top-right label and the interval table; any other change is decided by the parent.
	 */
	@Override
	public RebuildMethod needsRebuildForChange(DataModelChangeType changeType) {
		if(changeType == DataModelChangeType.NPAR_SHOWLABEL ||
           changeType == DataModelChangeType.NPAR_CHANGE_FIELDINFO)
		{
			return RebuildMethod.NORMAL;
		}
		else
		{
			return super.needsRebuildForChange(changeType);
		}
	}

	/**
	 * Yields null when there is no matching field, no field info, no structured-table map, or no
	 * table under the variant's name; otherwise it returns that table's "Interval" simple table.
	 * Calling getSelectedDataField may reset the model's selection first.
	 */
	@Override
	protected SimpleTable getIntervalTable() {
        DataField dataField = getSelectedDataField();
        if(null != dataField && dataField.isCategorical() == isCategorical)
        {
    		FieldInfo fieldInfo = dataModel.getFieldInfo(dataField.getIndex());
    		if(fieldInfo != null)
    		{
	       		Map<String,StructuredTable> structuredTables=fieldInfo.getStructuredTables();
	    		if(structuredTables == null)
	       		{
	       			return null;
	       		}
				StructuredTable structuredTable = structuredTables.get(getStructuredTableName());
				if (null != structuredTable)
				{
					return structuredTable.getSimpleTableByName("Interval");		
				}
    		}
        }	
        return null;
	}

	/**
	 * Uses the same field and field-info checks as getIntervalTable but does not check for the
	 * tables; when either check fails, the chart is replaced by the localized no-field message.
	 */
	@Override
	public VisualizationSpecification getSpecification(Locale locale) throws VisualizationException
	{
        DataField dataField = getSelectedDataField();
        if(null != dataField && dataField.isCategorical() == isCategorical)
        {
    		FieldInfo fieldInfo = dataModel.getFieldInfo(dataField.getIndex());
    		if(fieldInfo != null)
    		{
    			return super.getSpecification(locale);
    		}
        }		
        String noDataRsKey = getNoFieldRsKey();
       	String message = ModelViewerInternationalization.getLocalizedMessage(noDataRsKey, locale);
        return makeNoViewSpecification(message);
	}

	/**
	 * The steps edit separate parts of the specification, and only setXVariable and setGraphLabel
	 * depend on the categorical flag.
	 */
	@Override
	protected void modifySpecification(VisualizationSpecification spec, Locale locale)
	{
		setXVariable(spec, locale);
		setAxis(spec, locale);		
		setTopRightLabel(spec, locale);
		setGraphLabel(spec, locale);
	}
	
	/**
	 * Continuous fields keep the parent's binned specification unchanged.
	 */
	private void setXVariable(VisualizationSpecification spec, Locale locale)
	{
		if(isCategorical)
		{
			// set x source variable to Categorical.
			SourceVariableSpecification xSourceVar = (SourceVariableSpecification)spec.getSpecification("value");
			xSourceVar.setCategorical(isCategorical);
			// Relabels the x values through the field's value index map, so categories appear
			// under their names rather than their indices.
			FormatUtil.setVariableIndexValueRelabeling(spec, "value", getSelectedDataField().getValueIndexMap());
			// remove bin statistic and summary statistics.
			IntervalSpecification intervalSpec = (IntervalSpecification)spec.getSpecification("interval");
			BinStatisticSpecification binStatSpec = (BinStatisticSpecification)spec.getSpecification("binStatistic");
			SummaryStatisticSpecification summaryStatSpec = (SummaryStatisticSpecification)spec.getSpecification("summaryStatistic");
			// Detaching both statistics leaves the interval element without the binning that the
			// continuous variant keeps.
			intervalSpec.remove(binStatSpec);
			intervalSpec.remove(summaryStatSpec);
		}
	}
	
	/**
	 * The y-axis label is "nparCount" for categorical fields and "nparFrequency" for continuous
	 * ones; the x axis always shows the field's display name.
	 */
	private void setAxis(VisualizationSpecification spec, Locale locale)
	{
		ViewUtil.i18nLabelTextFromResource(spec, locale, "yAxisText", getYAxisRsKey());
		ViewUtil.setLabelText(spec, "xAxisText",  getSelectedDataField().getDisplayName());

		// For categorical fields, the axis format specifications are detached from both axes.
		if(isCategorical)
		{
			((MajorTicksSpecification)spec.getSpecification("xAxis"))
					.remove((FormatSpecification)spec.getSpecification("xAxisFormat"));

			((MajorTicksSpecification)spec.getSpecification("yAxis"))
					.remove((FormatSpecification)spec.getSpecification("yAxisFormat"));
		}
	}

	/**
	 * Reads the model's selection directly, without the reset that getSelectedDataField performs,
	 * and returns without a label when the kind differs or the field has no info.
	 */
	private void setTopRightLabel(VisualizationSpecification spec, Locale locale)
	{
		DataField field = nparModel.getSelectedField();
		if(field.isCategorical() != isCategorical)
			return;
		FieldInfo fieldInfo = dataModel.getFieldInfo(field.getIndex());
		if(fieldInfo == null)
		{
			return;
		}
		String tableName = getStructuredTableName();
		StructuredTable table = fieldInfo.getStructuredTables().get(tableName);
		Map<String, String> labels = getAttributes(table);
		String content = null;
		StringBuffer topRightLabels = new StringBuffer("");
		// Each attribute adds one line in the iteration order of the map returned by
		// getAttributes.
		for(String key : labels.keySet())
		{
			// TotalN is formatted with 0, 0 and every other attribute with 2, 2. For example, an
			// attribute "Mean" takes its caption from the key "StructuredTableMean". Continuous
			// fields caption TotalN with "nparFieldInfoN" instead.
			if(key.equals("TotalN"))
			{
				if(isCategorical) {
					topRightLabels.append(ModelViewerInternationalization.getLocalizedMessage(STRUCTUREDTALBESUFFIX + key, locale));
				} else {
					topRightLabels.append(ModelViewerInternationalization.getLocalizedMessage("nparFieldInfoN", locale));
				}
				topRightLabels.append(" = ");
				topRightLabels.append(FormatUtil.getFormattedValue(locale, labels.get(key), 0, 0));
			}
			else
			{
				topRightLabels.append(ModelViewerInternationalization.getLocalizedMessage(STRUCTUREDTALBESUFFIX + key, locale));
				topRightLabels.append(" = ");
				topRightLabels.append(FormatUtil.getFormattedValue(locale, labels.get(key), 2, 2));
			}
			topRightLabels.append("\n");
		}
		// An empty attribute map leaves the label unset; otherwise the trailing newline is cut
		// off.
		if(topRightLabels.length()>0)
		{
			content = topRightLabels.substring(0, topRightLabels.length() - 1);
			ViewUtil.setLabelText(spec, "topRightLabelText", content);
		}
	}

    /**
     * get graph labels <value: Y>,
     * <p>N=X</p>
     * <p>Y%</p>
     * @param spec
     * @param locale
     */
    private void setGraphLabel(VisualizationSpecification spec, Locale locale)
	{
		// Only categorical charts get the hover popup.
		if(!isCategorical) return;
		// set popup.
		IntervalSpecification intervalSpec = (IntervalSpecification)spec.getSpecification("interval");
		StyleSpecification style = new StyleSpecification();
		style.setTextInside(LabelInsideType.TRUE);
		style.setTextLocationVertical(RelativeLocationType.POSITIVE);

        StyleSpecification positioningStyle = new StyleSpecification();
        positioningStyle.setColor(ColorNaming.toColor("transparent"));
        positioningStyle.setSecondaryColor(ColorNaming.toColor("transparent"));
        positioningStyle.setPaddingTop(new Length("10px"));

		PopupSpecification popup = new PopupSpecification();
		// Three lines, each filled by the token mapping whose id matches the index: value, count
		// and percent.
		popup.setOutputTemplate("$[0]$\n$[1]$\n$[2]$");
		popup.setTarget(intervalSpec);
		
		// value.
		TokenMappingSpecification valueMap = new TokenMappingSpecification(intervalSpec.getX(), "0");
		FormatSpecification valFormat = FormatUtil.CreateFormatSpecFromValueMap(getSelectedDataField().getValueIndexMap());
		valFormat.setPrefix(getSelectedDataField().getDisplayName() + "=");
		valueMap.setFormatChild(valFormat);
		popup.addTokenMapping(valueMap);
		
		// N.
		TokenMappingSpecification countMap = new TokenMappingSpecification(intervalSpec.getY(), "1");
		FormatSpecification countFormat = new FormatSpecification();
		countFormat.setPrefix(ModelViewerInternationalization.getLocalizedMessage("nparFieldInfoN", locale)+"=");
		countMap.setFormatChild(countFormat);
		popup.addTokenMapping(countMap);		
		
		// Percent count
		TokenMappingSpecification percentMap = new TokenMappingSpecification(intervalSpec.getY(), "2");
		percentMap.setSummaryChild(new SummaryStatisticSpecification(SummaryType.PERCENT));
		FormatSpecification percentFormat = new FormatSpecification();
		percentFormat.setMaximumFractionDigits(1);
		percentFormat.setMinimumFractionDigits(1);
		percentFormat.setSuffix("%");
		percentMap.setFormatChild(percentFormat);
		popup.addTokenMapping(percentMap);
		spec.addInteraction(popup);
	}

	/**
	 * Mutates the list passed in: it is cleared and then given a single field palette, or left
	 * empty when the algorithm offers no matching fields.
	 */
	@Override
	public List<ViewCustomPaletteComponent> customizeCustomPaletteComponents(
			List<ViewCustomPaletteComponent> palettes) {
		palettes.clear();
        List<DataField> fieldList = getDataFieldList();
        if (fieldList.size() == 0) {
        	return palettes;
        }
        palettes.add(new NparInfoFieldPalette(dataModel, fieldList));
        return palettes;
    }
	
	private String getNoFieldRsKey() {
		return isCategorical ? "nparNoCategoricalField" : "nparNoContinuousField";
    }
	
	private String getStructuredTableName() {
		return isCategorical ? "CategoricalDistribution" : "ContinuousDistribution";
	}
	
	private String getYAxisRsKey() {
		return isCategorical ? "nparCount" : "nparFrequency";
	}

	/**
	 * Keeps the previous selection only when it exists, matches this view's kind and the algorithm
	 * is unchanged. Otherwise it picks the first matching field, or null if there is none, and
	 * stores that choice in nparModel. A changed algorithm resets the selection even when the old
	 * field still matches.
	 */
	private DataField getSelectedDataField() {
		DataField selectedField = nparModel.getSelectedField();
		Algorithm selectedAlgorithm = nparModel.getSelectedAlgorithm();
        if (null == selectedField
            || selectedAlgorithm != this.selectedAlgorithm
            || selectedField.isCategorical() != isCategorical) {
            // No selected field or algorithm changed, get the first data field in the NparModel instead.
            List<DataField> fieldList = getDataFieldList();
            if (fieldList.size() > 0) {
                selectedField = fieldList.get(0);
                nparModel.setSelectedField(selectedField);
            }
            else {
                // Assign a null DataField
                selectedField = null;
                nparModel.setSelectedField(null);
            }
            this.selectedAlgorithm = selectedAlgorithm;
        }
        return selectedField;
	}
		
    /**
     * Keeps the algorithm's parameter order and drops names that resolve to no data field or whose
     * optype kind differs from this view's.
     */
    private List<DataField> getDataFieldList() {
        Algorithm algorithm = dataModel.getNparModel().getSelectedAlgorithm();
        List<String> fieldNames = algorithm.getFieldParameterValueList();
        List<DataField> fieldList = new ArrayList<DataField>();
        for (String name : fieldNames) {
            DataField field = dataModel.getDataField(name, true);
            if (null != field && field.getOptypeAsObject().isCategorical() == isCategorical) {
                fieldList.add(field);
            }
        }
        return fieldList;
    }

	/**
	 * This view uses scroll navigation.
	 */
	@Override
	public ComponentNavigation.Method getMethod() {
		return ComponentNavigation.Method.SCROLL;
	}
	
}
