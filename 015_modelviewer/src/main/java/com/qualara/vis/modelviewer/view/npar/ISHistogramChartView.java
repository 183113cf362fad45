/*
 * Builds a two-group histogram chart from the structured tables of the nonparametric algorithm
 * currently selected in the data model. getSources reads the "Interval" tables of "Group0" and
 * "Group1" and turns their group indexes into display labels. It then flattens both tables into
 * one embedded source with the columns COUNTS, MEANS, TYPES and LABELNAME. getSpecification loads
 * an XML specification chosen by algorithm, then sets titles, axis texts, number or date formats
 * and one relabeling per group. The group label fields are written by getSources and read by
 * getSpecification, so the relabel keys match the LABELNAME values only after getSources has run.
 */
package com.qualara.vis.modelviewer.view.npar;

import com.qualara.vis.Source;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.implementation.ComponentNavigation;
import com.qualara.vis.model.data.source.VariableType;
import com.qualara.vis.modelviewer.datamodel.Algorithm;
import com.qualara.vis.modelviewer.datamodel.DataModel;
import com.qualara.vis.modelviewer.datamodel.DataModelChangeType;
import com.qualara.vis.modelviewer.datamodel.SimpleTable;
import com.qualara.vis.modelviewer.datamodel.StructuredTable;
import com.qualara.vis.modelviewer.datamodel.common.DataField;
import com.qualara.vis.modelviewer.datamodel.common.DataType;
import com.qualara.vis.modelviewer.datamodel.common.Value;
import com.qualara.vis.modelviewer.main.ModelViewerInternationalization;
import com.qualara.vis.modelviewer.util.ArraySource;
import com.qualara.vis.modelviewer.util.FormatUtil;
import com.qualara.vis.modelviewer.view.RebuildMethod;
import com.qualara.vis.modelviewer.view.View;
import com.qualara.vis.modelviewer.view.ViewUtil;
import com.qualara.vis.specification.ColorNaming;
import com.qualara.vis.specification.Length;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.coordinate.ReflectionCoordinateSpecification;
import com.qualara.vis.specification.data.SourceVariableSpecification;
import com.qualara.vis.specification.dimension.DimensionSpecification;
import com.qualara.vis.specification.dimension.DimensionType;
import com.qualara.vis.specification.dimension.ScaleSpecification;
import com.qualara.vis.specification.format.FormatSpecification;
import com.qualara.vis.specification.format.RelabelSpecification;
import com.qualara.vis.specification.label.TextSpecification;
import com.qualara.vis.specification.style.StyleSpecification;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ISHistogramChartView extends View {
	
	/**
	 * Group indexes from each group table's "GroupIndex" attribute, replaced by display labels
	 * where possible. They are set in getSources and used by makeLabels as relabel keys.
	 */
	private String group0Index = null;
	private String group1Index = null;
	/**
	 *	 Variable names of the embedded source.
	 */
	private static final String VAR_COUNTS = "COUNTS";
	private static final String VAR_MEANS = "MEANS";
	private static final String VAR_TYPES = "TYPES";
	private static final String VAR_LABELNAME = "LABELNAME";
    /**
     * The order matches the column positions of every row built by makeData: count, mean, then the
     * group label twice.
     */
    private static final String[] SOURCE_VAR_NAMES = { VAR_COUNTS, VAR_MEANS, VAR_TYPES, VAR_LABELNAME };

	private static final String SOURCE_NAME = "embeddedSource";
	/**
	 * Re-read from the npar model's selected algorithm at the start of both getSources and
	 * getSpecification. makeData, makeLabels and setTitle read it.
	 */
	private Algorithm algorithm = null;

	public ISHistogramChartView(DataModel dataModel) {
		super(null, dataModel);	
	}
	
	@Override
	public List<Source> getSources(Locale locale) throws VisualizationException {
		algorithm = dataModel.getNparModel().getSelectedAlgorithm();
		List<Source> sources = new ArrayList<Source>();

		// With no selected algorithm, or no structured tables, the source list stays empty.
		if (algorithm == null) {
			return sources;
		}
		
		Map<String, StructuredTable> map = algorithm.getStructuredTables();
		if (map == null) {
			return sources;
		}
		
		// In each Interval table, row 0 supplies the counts and row 1 the values that makeData
		// writes to MEANS.
		SimpleTable interval0 = map.get("Group0").getSimpleTableByName("Interval");
		SimpleTable interval1 = map.get("Group1").getSimpleTableByName("Interval");
		
		List<String> groups = algorithm.getFieldParameterValueList();		
		// The second field parameter value names the grouping field, whose value index map
		// translates the raw group indexes.
		String groupName = groups.get(1);	
		
		DataField group = dataModel.getDataField(groupName, true);	
	   
		Map<String, Value> valueMap = group.getValueIndexMap();
		
		group0Index = map.get("Group0").getAttributeValueByName("GroupIndex");
		group1Index = map.get("Group1").getAttributeValueByName("GroupIndex");
		
		// For example, if GroupIndex is "1" and the map holds a Value for "1" with display value
		// "Male", the field becomes "Male". With no match it stays "1".
		group0Index = updateIndex(group0Index, valueMap);
		group1Index = updateIndex(group1Index, valueMap);

		List<String[]> values = new ArrayList<String[]>();
	 	
		// Group0 rows are added before Group1 rows in the shared list.
		makeData(values, interval0, group0Index);
		makeData(values, interval1, group1Index);
		
		ArraySource source = new ArraySource(SOURCE_VAR_NAMES, values, SOURCE_NAME);
		// Only COUNTS and MEANS are typed as numbers; TYPES and LABELNAME keep the source's
		// default type.
		source.setVariableType(VAR_COUNTS, VariableType.NUMBER);
		source.setVariableType(VAR_MEANS, VariableType.NUMBER);
		
		sources.add(source);
			
		return sources;

	}

	/**
     * Find the display label for the group index; the index itself is kept when no value matches.
     */
    private String updateIndex(String index, Map<String, Value> valueMap) {
		// A null index or an absent key leaves the index unchanged.
		Value value = valueMap.get(index);
		
	    if (null != value)
			index = value.getDisplayValue();
		return index;
	}

	/**
	 * Adds one row per entry of the table's first row, so a first row of 5 entries adds 5 rows. A
	 * null table or a null row list adds nothing.
	 */
	private void makeData(List<String[]> values, SimpleTable table, String group0Index) {
		if (table != null && table.getRowList() != null) {
			List<String[]> rowList = table.getRowList();
			// The column count comes from row 0, so row 1 must have at least as many entries.
			int number = rowList.get(0).length; 
		    for (int i=0; i< number; i++)
		    {
		    	String[] row = new String[4];
		    	row[0] = rowList.get(0)[i];
		    	// The raw row-1 value goes through DataType.transfer together with the field named
		    	// by the Condition table's "%0" attribute, the same field used for the y titles.
		    	row[1] = DataType.transfer( dataModel.getDataField(algorithm.getStructuredTables().get("Condition").getAttributeValueByName("%0"), true), rowList.get(1)[i]);
	
		    	// The group label fills both TYPES and LABELNAME. LABELNAME carries the value that
		    	// makeLabels registers as its relabel key.
		    	row[2] = group0Index;
		    	row[3] = group0Index;	    	
		    	values.add(row);
		    }	
		}
	}

	public VisualizationSpecification getSpecification(Locale locale) throws VisualizationException {
		algorithm = dataModel.getNparModel().getSelectedAlgorithm();
		
		// With no selected algorithm, a placeholder specification is returned instead of a chart.
		if (algorithm == null)
			return makeNoViewSpecification("No this view");	
		
		Map<String, StructuredTable> map = algorithm.getStructuredTables();

		VisualizationSpecification spec = null;
		
		// Kolmogorov-Smirnov has its own resource, and every other algorithm shares
		// relatedSamplesHistogram.xml. The named specifications looked up below must exist in
		// whichever resource is loaded.
		if (Algorithm.AlgorithmName.IKolmogorovSmirnov == algorithm.getName())
			spec = makeSpecFromResource("KolmogorovSmirnov.xml");
		else
			spec = makeSpecFromResource("relatedSamplesHistogram.xml");
		
		StructuredTable group0Table = map.get("Group0");
		StructuredTable group1Table = map.get("Group1");
		
		setTitle(spec, locale);
		ViewUtil.i18nLabelTextFromResource(spec, locale, "xTitle", "MannWhitneyUTestCounts");

		// "%0" names the tested field, used for the y titles and formats, and "%1" names the
		// grouping field, shown as the subtitle.
		String presentation0 = map.get("Condition").getAttributeValueByName("%0");
		String presentation1 = map.get("Condition").getAttributeValueByName("%1");

		DataField dataField0 = dataModel.getDataField(presentation0, true);
		DataField dataField1 = dataModel.getDataField(presentation1, true);
		
		((TextSpecification)spec.getSpecification("subTitle")).setText(dataField1.getDisplayName());
		((TextSpecification)spec.getSpecification("yTitle0")).setText(dataField0.getDisplayName());
		((TextSpecification)spec.getSpecification("yTitle1")).setText(dataField0.getDisplayName());

		// For the shared histogram resource, the reflection transform is switched to alternating
		// along Y and the scale is kept uninverted.
		if (Algorithm.AlgorithmName.IKolmogorovSmirnov != algorithm.getName()) {
			ReflectionCoordinateSpecification trans = (ReflectionCoordinateSpecification)spec.getSpecification("reflectionTransform");
			trans.setAlternating(Boolean.TRUE);			
            trans.setDimension(DimensionType.Y);

			ScaleSpecification scale = (ScaleSpecification)spec.getSpecification("scale");
			scale.setInvert(false);
            DimensionSpecification dimension = (DimensionSpecification)spec.getSpecification("dimension0");
            dimension.setUpperMargin(new Length("1%"));
            dimension.setUpperMargin(new Length("18%"));
		} else {
			// The show-label flag is keyed by the algorithm's enum name, the same key
			// IndependentSamplesView gives its NparShowLabelPalette. When the flag is off, the
			// line style becomes transparent.
			if (!dataModel.getNparModel().getShowLabel(Algorithm.AlgorithmName.IKolmogorovSmirnov.name()))
				((StyleSpecification)spec.getSpecification("lineStyle")).setColor(ColorNaming.toColor("transparent"));
		}
		// These use group0Index and group1Index as left by the last getSources call.
		makeLabels(group0Table, group0Index, spec, locale);
		makeLabels(group1Table, group1Index, spec, locale);
		
		// Both y formats get the same treatment from the tested field. A non-empty format map
		// takes precedence over the date/time base format, and either branch also sets the date
		// input pattern on the "means" variable. A field with neither keeps the resource's
		// formats.
		String[] yFormat = {"yFormat0","yFormat1"};
        Map<String, String> formatMap = dataField0.getFormatMap();
        for (int index = 0; index < yFormat.length; index++) {
			if (formatMap != null && !formatMap.isEmpty()) {
				FormatSpecification formatSpecification = (FormatSpecification) spec.getSpecification(yFormat[index]);
				formatSpecification.setMinimumFractionDigits(0);
			    ((SourceVariableSpecification) spec.getSpecification("means")).setInputDateFormatPattern(DataType.getInputString(dataField0));
			    FormatUtil.getFormatSpecification(dataField0.getFormatMap(), formatSpecification) ;
			} else if (dataField0.getDataTypeAsObject().isDateOrTime()) {
			    FormatSpecification formatSpecification= (FormatSpecification) spec.getSpecification(yFormat[index]);
				formatSpecification.setMinimumFractionDigits(0);
				((SourceVariableSpecification) spec.getSpecification("means")).setInputDateFormatPattern(DataType.getInputString(dataField0));
			    formatSpecification.setBaseFormat(dataField0.getDataTypeAsObject().getDateTimeType());
			}
		}

		return spec;
	}
	
	public RebuildMethod needsRebuildForChange(DataModelChangeType change) {
		// Only a change of the selected npar algorithm triggers a rebuild; every other change
		// returns NONE.
		if (DataModelChangeType.NPAR_CHANGE_SELECTED.equals(change)) {
			return RebuildMethod.NORMAL;
		}
		return RebuildMethod.NONE;
	}

	@Override
	public ComponentNavigation.Method getMethod() {
		return ComponentNavigation.Method.SCROLL;
	}
	
	/**
	 * Builds the label text for one group and registers it as a relabeling of its index value on
	 * the "labelname" variable. N is formatted with the 0, 0 digit arguments. Mann-Whitney U also
	 * adds MeanOfRank formatted with 2, 2, and every other algorithm uses the N-only message.
	 */
	private void makeLabels(StructuredTable table, String index, VisualizationSpecification spec, Locale locale){
	    String label = null;
	    String mean = null;
		StructuredTable st = table;
		
		String N = FormatUtil.getFormattedValue(locale, st.getAttributeValueByName("N"), 0, 0);
		if (algorithm.getName() == Algorithm.AlgorithmName.IMannWhitneyU) {				
			mean = FormatUtil.getFormattedValue(locale, st.getAttributeValueByName("MeanOfRank"), 2, 2);
			label = ModelViewerInternationalization.getLocalizedMessage("MannWhitneyUTestNAndMeanOfRank", new String[] {N, mean}, locale);	
		} else {
			label = ModelViewerInternationalization.getLocalizedMessage("KolmogorovSmirnovN", new String[] {N}, locale);	

		}
		
	    SourceVariableSpecification var = (SourceVariableSpecification)spec.getSpecification("labelname");
	    RelabelSpecification rl = new RelabelSpecification(index, label);
	    // Each call adds one more relabeling to the same display format, one for each group.
	    var.getDisplayFormatChild().addRelabeling(rl);

	}
	
	private void setTitle(VisualizationSpecification spec, Locale locale) {
		// Other algorithms set no title here and keep the resource's viewTitle text.
		if (algorithm.getName() == Algorithm.AlgorithmName.IMannWhitneyU) {
			ViewUtil.i18nLabelTextFromResource(spec, locale, "viewTitle", "MannWhitneyUTestTitle");
		} else if (algorithm.getName() == Algorithm.AlgorithmName.IKolmogorovSmirnov) {
			ViewUtil.i18nLabelTextFromResource(spec, locale, "viewTitle", "KolmogorovSmirnovTitle");
		} else if (algorithm.getName() == Algorithm.AlgorithmName.IWaldWolfowitzRuns) {
			ViewUtil.i18nLabelTextFromResource(spec, locale, "viewTitle", "WaldWolfowitzRunsTitle");
		}

		
	}
	
}
