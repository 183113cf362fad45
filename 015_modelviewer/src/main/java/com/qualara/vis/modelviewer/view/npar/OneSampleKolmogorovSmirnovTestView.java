/*
 * Builds the histogram chart specification for a one-sample Kolmogorov-Smirnov test.
 * getIntervalTable takes the interval table from the first field's "ContinuousDistribution"
 * structured table. modifySpecification overlays a line for the hypothesized distribution, labels
 * the axes, writes a top-right label listing the distribution and its parameters, and then adjusts
 * x-axis formatting. The selected algorithm's condition key chooses the distribution through the
 * static map. Its parameter list supplies the distribution values at index 1 and, for uniform and
 * normal, also at index 2.
 */
package com.qualara.vis.modelviewer.view.npar;

import com.qualara.vis.modelviewer.datamodel.Algorithm;
import com.qualara.vis.modelviewer.datamodel.DataModel;
import com.qualara.vis.modelviewer.datamodel.FieldInfo;
import com.qualara.vis.modelviewer.datamodel.SimpleTable;
import com.qualara.vis.modelviewer.datamodel.StructuredTable;
import com.qualara.vis.modelviewer.datamodel.common.DataField;
import com.qualara.vis.modelviewer.datamodel.common.DataType;
import com.qualara.vis.modelviewer.main.ModelViewerInternationalization;
import com.qualara.vis.modelviewer.util.FormatUtil;
import com.qualara.vis.modelviewer.view.ViewType;
import com.qualara.vis.modelviewer.view.ViewUtil;
import com.qualara.vis.specification.DataValue;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.data.SourceVariableSpecification;
import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vis.specification.element.LineSpecification;
import com.qualara.vis.specification.format.FormatSpecification;
import com.qualara.vis.specification.statistic.DistributionStatisticSpecification;
import com.qualara.vis.specification.statistic.DistributionType;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * 
 * this class creates the specification of the Kolmogorov-Smirnov test of one sample algorithm 
 */
public class OneSampleKolmogorovSmirnovTestView extends NparHistogramChartView {

	/**
	 * Condition keys are matched with equals against the algorithm's getConditionKey; they act
	 * both as map keys and as branch selectors below.
	 */
	private static String KEY_UNIFORM       = "UniformDistribution_O_KolmogorovSmirnov_3";
	private static String KEY_NORMAL        = "NormalDistribution_O_KolmogorovSmirnov_3";
	private static String KEY_POISSON       = "PoissonDistribution_O_KolmogorovSmirnov_2";
	private static String KEY_EXPONENTIAL   = "ExponentialDistribution_O_KolmogorovSmirnov_2";
	
	/**
	 * Maps each condition key to the distribution drawn by the line and named in the top-right
	 * title; a key not in the map gives null.
	 */
	private static Map<String,DistributionType> distributionMap = new HashMap<String,DistributionType>();
	
	static{
		distributionMap.put(KEY_UNIFORM, 		DistributionType.UNIFORM);
		distributionMap.put(KEY_NORMAL, 		DistributionType.NORMAL);
		distributionMap.put(KEY_POISSON,	    DistributionType.POISSON);
		distributionMap.put(KEY_EXPONENTIAL,	DistributionType.EXPONENTIAL);
	}
	
	/**
	 * Creates a new  object of type OneSampleKolmogorovSmirnovTestView from OneSampleKolmogorovSmirnovTest parameter
	 * @param dataModel
	 */
	public OneSampleKolmogorovSmirnovTestView(DataModel dataModel) {
		// Passes the view type and the title resource key through to the histogram base view.
		super(ViewType.NPAR_ONESAMPLETEST, dataModel, "OKolmogorovSmirnovTitle");
	}

	
	@Override
	protected SimpleTable getIntervalTable(){
		// Stays null and is returned as soon as the field info, its structured-table map or the
		// continuous table is missing.
		SimpleTable table = null;
		
		//parameterList just include one String,because OneSampleKolmogorovSmirnovTest use continuous distribution data,only one variable use
		String fieldName = nparModel.getSelectedAlgorithm().getFieldParameterValueList().get(0);
		FieldInfo fieldInfo = dataModel.getFieldInfo(fieldName);
		if(null==fieldInfo){
			return table;
		}
		Map<String, StructuredTable> structuredTableMap = fieldInfo.getStructuredTables(); 
		if(null==structuredTableMap){
			return table;
		}
		// Only the structured table stored under this exact key is searched for the "Interval"
		// table.
		StructuredTable structuredTable = structuredTableMap.get("ContinuousDistribution");
		if(null==structuredTable){
			return table;
		}
		table = structuredTable.getSimpleTableByName("Interval");
		return table;
	}
	
	/**
	 * Modify the specification of OneSampleKolmogorovSmirnovTest data
	 * 
	 * @param spec
	 * @param locale
	 */
	@Override
	protected void modifySpecification(VisualizationSpecification spec,Locale locale){
		
		// The line and labels are added first; the method then returns early before the formatting
		// steps when the field cannot be found.
		addLine(spec,locale);
		setAxisLabel(spec,locale);
		this.setTopRightLabel(spec, locale);
		
		// get(0) needs the algorithm to carry at least one field parameter; an empty list throws.
		String fieldName = this.nparModel.getSelectedAlgorithm().getFieldParameterValueList().get(0);
		DataField field = dataModel.getDataField(fieldName,true);
		if(null == field){
			return;
		}
		Map formatMap = field.getFormatMap();
		// Without a format map, only date or time fields are changed; other fields keep the
		// template's x-axis format.
		if(null == formatMap || formatMap.isEmpty()){
			if (field.getDataTypeAsObject().isDateOrTime()) {
				// In this branch the zero-fraction format is also attached as the display format
				// of the "value" variable, and its base format is set to the field's date-time
				// type.
				FormatSpecification fmtSpec = (FormatSpecification) spec.getSpecification("xAxisFormat");
				fmtSpec.setMaximumFractionDigits(0);
				fmtSpec.setMinimumFractionDigits(0);
				SourceVariableSpecification specValue = (SourceVariableSpecification) spec.getSpecification("value");
				specValue.setDisplayFormatChild(fmtSpec);
				String inputPattern = DataType.getInputString(field);
				specValue.setInputDateFormatPattern(inputPattern);
				fmtSpec.setBaseFormat(field.getDataTypeAsObject().getDateTimeType());
			}
			return;
		}
		
		// Fraction digits are forced to zero first; FormatUtil then applies the field's format map
		// to the same FormatSpecification, so settings it makes take precedence.
		FormatSpecification fmtSpec = (FormatSpecification) spec.getSpecification("xAxisFormat");
		fmtSpec.setMaximumFractionDigits(0);
		fmtSpec.setMinimumFractionDigits(0);
		
		SourceVariableSpecification specValue = (SourceVariableSpecification) spec.getSpecification("value");		
		String inputPattern = DataType.getInputString(field);
		specValue.setInputDateFormatPattern(inputPattern);
		
		FormatUtil.getFormatSpecification(field.getFormatMap(), fmtSpec);

	}
	
	
	/**
	 * modify statistic line of OneSampleKolmogorovSmirnovTest data
	 * @param spec
	 * @param locale
	 */
	private void addLine(VisualizationSpecification spec,Locale locale) {
		
		Algorithm algo = nparModel.getSelectedAlgorithm();		
		String condition = algo.getConditionKey();
		
		// Uses the first graph found in the template; a template with no GraphSpecification throws
		// here.
		GraphSpecification[] graphSpecs = spec.findTrueDescendantsOfType(GraphSpecification.class);
		GraphSpecification graphSpec = graphSpecs[0];
		LineSpecification lineSpec = new LineSpecification();
		lineSpec.addStatistic(this.getDistributionStatistic(algo,condition,locale));
		// The line shares the histogram's "value" variable as x and "count" variable as y, so the
		// curve is plotted on the same axes as the bars.
		VariableSpecification varSpec = (VariableSpecification)spec.getSpecification("value");
		lineSpec.setX(varSpec);
		varSpec = (VariableSpecification)spec.getSpecification("count");
		lineSpec.setY(varSpec);
		graphSpec.addElement(lineSpec);
	}
	
	/**
	 * parameters for statistics line
	 * @param algo
	 * @param condition
	 * @param locale
	 * @return DistributionStatisticSpecification
	 */
	private DistributionStatisticSpecification getDistributionStatistic(Algorithm algo,String condition,Locale locale) {
		// Built with whatever the map returns for the condition, which is null for an unmapped
		// key.
		DistributionStatisticSpecification distriSpec = new DistributionStatisticSpecification(distributionMap.get(condition));
		
		String fieldName = algo.getFieldParameterValueList().get(0);
		DataField field = dataModel.getDataField(fieldName,true);
		double parameter = Double.NaN;
		// A missing index 1 or a non-numeric string such as "abc" leaves NaN, and no primary
		// parameter is set.
		try{
			parameter = Double.parseDouble(algo.getAllParameterValueList().get(1));
		}catch(Exception e){
			parameter = Double.NaN;
		}
		
		if(!Double.isNaN(parameter)){
			// For the exponential case the value is replaced by its reciprocal, so 4.0 becomes
			// 0.25, while the label code shows index 1 as a mean.
			if(condition.equals(KEY_EXPONENTIAL)){
				parameter = 1.0/parameter;
			}
			// The number is converted through the field type's toDateOrTime before being wrapped
			// in a DataValue.
			String parameterString = field.getDataTypeAsObject().toDateOrTime(String.valueOf(parameter));
			if(field.getDataTypeAsObject().isTime()){
				// Time-only fields get a fixed epoch date and milliseconds added, so "12:30:00"
				// becomes "1970-01-01T12:30:00.000".
				parameterString = "1970-01-01T" + parameterString +".000";
			}
			DataValue parameterDataValue = new DataValue(parameterString);
			distriSpec.setParameter(parameterDataValue);
		}
		// Only uniform and normal read a second value from index 2, and it goes to the secondary
		// parameter; parse failures again skip it.
		if(condition.equals(KEY_UNIFORM) || condition.equals(KEY_NORMAL)){
			parameter = Double.NaN;
			try{
				parameter = Double.parseDouble(algo.getAllParameterValueList().get(2));
			}catch(Exception e){
				parameter = Double.NaN;
			}
			if(!Double.isNaN(parameter)){
				String parameterString = field.getDataTypeAsObject().toDateOrTime(String.valueOf(parameter));
			    if(field.getDataTypeAsObject().isTime()){
				parameterString = "1970-01-01T" + parameterString +".000";
			    }
				DataValue parameterDataValue = new DataValue(parameterString);
			    distriSpec.setSecondaryParameter(parameterDataValue);
			}
		}
		return distriSpec;
	}
   
	/**
	 * set axis Label of OneSampleKolmogorovSmirnovTest data
	 * @param spec
	 * @param locale
	 */
	private void setAxisLabel(VisualizationSpecification spec,Locale locale) {
		// The y label comes from a resource key, while the x label is the field's display name set
		// as plain text.
		String yAxisLabel = "nparFrequency";
		ViewUtil.i18nLabelTextFromResource(spec, locale, "yAxisText", yAxisLabel);
		// set X Axis label
		String fieldName = nparModel.getSelectedAlgorithm().getFieldParameterValueList().get(0);
		String text = dataModel.getDataField(fieldName,true).getDisplayName();
		ViewUtil.setLabelText(spec, "xAxisText", text );
	}
	
	
	/**
	 * set Top Right Label text of OneSampleKolmogorovSmirnovTest data
	 * @param spec
	 * @param locale
	 */
	private void setTopRightLabel(VisualizationSpecification spec,Locale locale) {
		Algorithm theAlgorithm = nparModel.getSelectedAlgorithm();
		String condition = theAlgorithm.getConditionKey();
		// The title resource key is the algorithm name followed by the DistributionType's string
		// form.
		String itName = Algorithm.AlgorithmName.OKolmogorovSmirnov.name() + distributionMap.get(condition);
		// The newline separates the title from the parameter lines appended below.
		String topLabelText = ModelViewerInternationalization.getLocalizedMessage(itName,locale)+"\n";
		String fieldName = theAlgorithm.getFieldParameterValueList().get(0);
		DataField field = dataModel.getDataField(fieldName,true);
		if(condition.equals(KEY_UNIFORM)){
			String valueMinimum = theAlgorithm.getAllParameterValueList().get(1);
			String valueMaximum = theAlgorithm.getAllParameterValueList().get(2);
			// Fields needing a format, and date or time fields, go through DataType.format; other
			// values go through FormatUtil with both digit arguments set to 2.
			if (DataType.needFormat(field) || field.getDataTypeAsObject().isDateOrTime()) {
				valueMinimum = DataType.format(valueMinimum, field, locale);
				valueMaximum = DataType.format(valueMaximum, field, locale);
				itName = "OKolmogorovSmirnovMinimum";
				topLabelText = topLabelText + ModelViewerInternationalization.getLocalizedMessage(itName,locale)+" "+ valueMinimum+"\n";
				itName = "OKolmogorovSmirnovMaximum";
				topLabelText = topLabelText + ModelViewerInternationalization.getLocalizedMessage(itName,locale)+" "+ valueMaximum;
			} else {
				valueMinimum = FormatUtil.getFormattedValue(locale,valueMinimum, 2, 2);
				valueMaximum = FormatUtil.getFormattedValue(locale,valueMaximum, 2, 2);
				itName = "OKolmogorovSmirnovMinimum";
				topLabelText = topLabelText + ModelViewerInternationalization.getLocalizedMessage(itName,locale)+" " + valueMinimum+"\n";
				itName = "OKolmogorovSmirnovMaximum";
				topLabelText = topLabelText + ModelViewerInternationalization.getLocalizedMessage(itName,locale)+" " + valueMaximum;
			}
		} else if(condition.equals(KEY_NORMAL)){
			String valueMean = theAlgorithm.getAllParameterValueList().get(1);
			String valueStdDev = theAlgorithm.getAllParameterValueList().get(2);
			if (DataType.needFormat(field) || field.getDataTypeAsObject().isDateOrTime()) {
				valueMean = DataType.format(valueMean, field, locale);
				valueStdDev = DataType.format(valueStdDev, field, locale);
				itName = "StructuredTableMean";
				topLabelText = topLabelText + ModelViewerInternationalization.getLocalizedMessage(itName,locale)+" "+ valueMean+"\n";
				itName = "StructuredTableStdDev";
				topLabelText = topLabelText + ModelViewerInternationalization.getLocalizedMessage(itName,locale)+" "+ valueStdDev;
			} else {
				valueMean = FormatUtil.getFormattedValue(locale,valueMean, 2, 2);
				valueStdDev = FormatUtil.getFormattedValue(locale,valueStdDev, 2, 2);
				itName = "StructuredTableMean";
				topLabelText = topLabelText + ModelViewerInternationalization.getLocalizedMessage(itName,locale)+" " + valueMean+"\n";
				itName = "StructuredTableStdDev";
				topLabelText = topLabelText + ModelViewerInternationalization.getLocalizedMessage(itName,locale)+" " + valueStdDev;
			}
		} else if(condition.equals(KEY_POISSON) || condition.equals(KEY_EXPONENTIAL)){
			String valueMean = theAlgorithm.getAllParameterValueList().get(1);
			if (DataType.needFormat(field) || field.getDataTypeAsObject().isDateOrTime()) {
				valueMean = DataType.format(valueMean, field, locale); 
				itName = "StructuredTableMean";
				topLabelText  = topLabelText + ModelViewerInternationalization.getLocalizedMessage(itName,locale)+" "+ valueMean;
			} else {
				valueMean = FormatUtil.getFormattedValue(locale, valueMean, 2, 2);
				itName = "StructuredTableMean";
				topLabelText  = topLabelText + ModelViewerInternationalization.getLocalizedMessage(itName,locale)+" "+ valueMean;
			}
		}
		
		// Set for every condition; an unrecognized key leaves only the title line.
		ViewUtil.setLabelText(spec, "topRightLabelText", topLabelText );
	}
}
