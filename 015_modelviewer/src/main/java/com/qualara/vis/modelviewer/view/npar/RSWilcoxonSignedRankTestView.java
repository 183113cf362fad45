/*
 * Draws the difference histogram for the related-samples sign and Wilcoxon signed-rank tests from
 * the selected algorithm's ContinuousDistribution output. getSources reads the Interval table into
 * an embedded source of count and value columns and, as a side effect, stores the selected
 * algorithm. getSpecification reads that stored algorithm and returns a no-view specification
 * while it is still null, so sources must be fetched first. The specification is loaded from a
 * resource file, and its titles, labels, category names and x-axis format are then filled from the
 * Condition and ContinuousDistribution tables and the first condition variable's data field.
 */
package com.qualara.vis.modelviewer.view.npar;

import com.qualara.vis.Source;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.modelviewer.datamodel.Algorithm;
import com.qualara.vis.modelviewer.datamodel.DataModel;
import com.qualara.vis.modelviewer.datamodel.NparModel;
import com.qualara.vis.modelviewer.datamodel.SimpleTable;
import com.qualara.vis.modelviewer.datamodel.StructuredTable;
import com.qualara.vis.modelviewer.datamodel.common.DataField;
import com.qualara.vis.modelviewer.datamodel.common.DataType;
import com.qualara.vis.modelviewer.main.ModelViewerInternationalization;
import com.qualara.vis.modelviewer.util.ArraySource;
import com.qualara.vis.modelviewer.util.FormatUtil;
import com.qualara.vis.modelviewer.view.View;
import com.qualara.vis.modelviewer.view.ViewUtil;
import com.qualara.vis.specification.DataValue;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.data.SourceVariableSpecification;
import com.qualara.vis.specification.format.FormatSpecification;
import com.qualara.vis.specification.statistic.BinStatisticSpecification;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class RSWilcoxonSignedRankTestView extends View{

	/**
	 * Category values of the "type" variable in the resource specification;
	 * makeVariableRelabelingMap replaces them with localized labels that carry the difference
	 * counts.
	 */
	private static final String TYPE_CATEGORY_NEGATIVE = "1negative";
	private static final String TYPE_CATEGORY_POSITIVE = "0positive";
	private static final String TITLE_FOR_GRAPH = "titleForGraph";
	private static final String LABEL_FOR_AXIS_Y = "labelForAxisY";
	private static final String LABEL_FOR_AXIS_X = "labelForAxisX";
	private static final String LABEL_FOR_LENGEND = "labelForLengend";
	/**
	 * Column names of the embedded source built in getSources, in order: count first, then value.
	 */
	private static final String SOURCE_ROW_MEAN = "value";
	private static final String SOURCE_ROW_COUNT = "count";
	private static final String DATA_SOURCE_ID = "embeddedSource";

	private NparModel nparModel;
	/**
	 * Set by getSources and read by getSpecification; it stays null until getSources has run.
	 */
	private Algorithm algorithm;
	/**
	 * Chooses the graph title: RSign gets the sign-test title and any other name gets the Wilcoxon
	 * title.
	 */
	private Algorithm.AlgorithmName name;

	public RSWilcoxonSignedRankTestView(DataModel dataModel , Algorithm.AlgorithmName name) {
		// No view type is passed to the superclass. The Npar model is captured once here, and its
		// selected algorithm is read on each getSources call.
		super(null, dataModel);
		this.nparModel = dataModel.getNparModel();
		this.name = name;
	}
	
	@Override
	public List<Source> getSources(Locale locale) throws VisualizationException {
		List<Source> sourceList = new ArrayList<Source>();
		
		// Storing the algorithm here is what lets getSpecification build a real chart later.
		algorithm = nparModel.getSelectedAlgorithm();
		final StructuredTable structuredTable = algorithm.getStructuredTables().get("ContinuousDistribution");
		final StructuredTable condition = algorithm.getStructuredTables().get("Condition");
		final SimpleTable intervalTable = structuredTable.getSimpleTableByName("Interval");
		
		// Without an Interval table the returned list is empty.
		if (null != intervalTable) {
			String[] rowList = new String[]{ SOURCE_ROW_COUNT, SOURCE_ROW_MEAN};
			List<String[]> rowValueList = intervalTable.getRowList();
			// Interval values are converted using the data field of the first condition variable,
			// attribute %0.
			final String variableName = condition.getAttributeValueByName("%0");
			final DataField dataField = dataModel.getDataField(variableName, true);
			List<String[]> content = new ArrayList<String[]>();
			// The Interval table holds counts in row 0 and values in row 1, and each column
			// becomes one source row [count, value]. For example, row 0 {3, 5} and row 1 {1.5,
			// 2.5} give rows [3, 1.5] and [5, 2.5]. The loop length comes from row 0, so row 1
			// needs at least as many entries.
			for (int i= 0; i < rowValueList.get(0).length ; i++) {
				String[] row = new String[]{rowValueList.get(0)[i], DataType.transfer(dataField, rowValueList.get(1)[i])};
				content.add(row);
			}
			sourceList.add(new ArraySource(rowList, content, DATA_SOURCE_ID));
			
		}
		return  sourceList;
	}

	@Override
	public VisualizationSpecification getSpecification(Locale locale) throws VisualizationException {
		// The algorithm is null when getSources has not yet run on this view.
		if (null == algorithm) {
            return makeNoViewSpecification("Related-Sample WicoxonPairsSignedRanks Test is unavailable");
		}
		
		final StructuredTable condition = algorithm.getStructuredTables().get("Condition");
		final StructuredTable structuredTable = algorithm.getStructuredTables().get("ContinuousDistribution");
		// Attributes %0 and %1 name the two paired variables. Both display names go into the
		// x-axis label, but only the first variable drives formatting.
		final String variableName0 = condition.getAttributeValueByName("%0");
		final String variableName1 = condition.getAttributeValueByName("%1");
		final DataField dataField0 = dataModel.getDataField(variableName0, true);
		final DataField dataField1 = dataModel.getDataField(variableName1, true);
		// The Ties attribute is inserted into the legend label.
		final String ties = structuredTable.getAttributeValueByName("Ties");
		String title;
		if (name == Algorithm.AlgorithmName.RSign) {
			title = "RsSignedTestGraphTitle";
		}
		else {
			title = "RsWilcoxonSignedTestGraphTitle";
		}
		
		VisualizationSpecification vizSpec = makeSpecFromResource("WilcoxonPairSignedRank.xml");
		ViewUtil.i18nLabelTextFromResource(vizSpec, locale, LABEL_FOR_AXIS_X,
				"RsWilcoxonSignedTestAxisXLabel",
				new String[]{dataField0.getDisplayName(), dataField1.getDisplayName()});
		
		ViewUtil.i18nLabelTextFromResource(vizSpec, locale, LABEL_FOR_AXIS_Y,
				"RsWilcoxonSignedTestAxisYLabel");
		ViewUtil.i18nLabelTextFromResource(vizSpec, locale, TITLE_FOR_GRAPH,
				title);
		ViewUtil.i18nLabelTextFromResource(vizSpec, locale, LABEL_FOR_LENGEND,
				"RsWilcoxonSignedTestLengendLabel", new String[]{ties});
		// Relabels the two category values of the variable with ID "type".
		final Map<String, String> typeReplacements = makeVariableRelabelingMap(
				structuredTable, locale);
		FormatUtil.setVariableRelabeling(vizSpec, "type",
				typeReplacements);
		
		// Three x-axis cases follow: the first variable has a non-empty format map, it is a date
		// or time type without one, or neither, in which case the resource defaults are kept.
		final Map<String, String> variableFormat = dataField0.getFormatMap();
		if (null != variableFormat && ! variableFormat.isEmpty()) {
			// Both formatted branches set the minimum fraction digits to zero, give the x variable
			// its input date pattern from the data field, and anchor the bins at 1970-1-1. They
			// differ only in whether the format comes from the map or from the date/time type.
			final FormatSpecification xFormat = (FormatSpecification) vizSpec
					.getSpecification("xAxisFormat");
			xFormat.setMinimumFractionDigits(0);
			final SourceVariableSpecification xVariableSpecification = 
					(SourceVariableSpecification) vizSpec.getSpecification("x");
			xVariableSpecification.setInputDateFormatPattern(DataType.getInputString(dataField0));
			// Copies the data field's format map settings onto the x-axis format.
			FormatUtil.getFormatSpecification(dataField0.getFormatMap(), xFormat);
			
			final BinStatisticSpecification statSpec = (BinStatisticSpecification) vizSpec
					.getSpecification("binStatistic");
			statSpec.setBinStart(new DataValue[]{new DataValue("1970-1-1")});
			return vizSpec;
		}
		// date or time variables without a format map use their date/time type as base format
		else if (dataField0.getDataTypeAsObject().isDateOrTime()) {
			final FormatSpecification xFormat = (FormatSpecification) vizSpec
					.getSpecification("xAxisFormat");
			xFormat.setMinimumFractionDigits(0);
			final SourceVariableSpecification xVariableSpecification = 
					(SourceVariableSpecification) vizSpec.getSpecification("x");
			xVariableSpecification.setInputDateFormatPattern(DataType.getInputString(dataField0));
			xFormat.setBaseFormat(dataField0.getDataTypeAsObject().getDateTimeType());
			
			final BinStatisticSpecification statSpec = (BinStatisticSpecification) vizSpec
					.getSpecification("binStatistic");
			statSpec.setBinStart(new DataValue[]{new DataValue("1970-1-1")});
			return vizSpec;
		}
		// Reached only when the first variable has no format map and is not a date or time type.
		return vizSpec;
	}
	
	private Map<String, String> makeVariableRelabelingMap(StructuredTable structuredTable, Locale locale) {
		Map<String, String> labelMap = new HashMap<String, String>();
		// Positive and negative difference counts are read as attributes of the
		// ContinuousDistribution table and passed as the argument of each localized label.
		String positive = structuredTable.getAttributeValueByName("PositiveDifferences");
		String negative = structuredTable.getAttributeValueByName("NegativeDifferences");
		labelMap.put(TYPE_CATEGORY_NEGATIVE, 
				ModelViewerInternationalization
				.getLocalizedMessage("RsWilcoxonSignedTestNegativeDiffsLabel", new String[]{negative}, locale));
		labelMap.put(TYPE_CATEGORY_POSITIVE, 
				ModelViewerInternationalization
				.getLocalizedMessage("RsWilcoxonSignedTestPositiveDiffsLabel",new String[]{positive}, locale));
		return labelMap;
	}

}
