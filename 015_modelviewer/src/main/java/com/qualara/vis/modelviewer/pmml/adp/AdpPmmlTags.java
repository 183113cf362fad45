/*
 * Holds the element names and fixed attribute values that the ADP parsers compare with node names
 * and value attributes. The comparisons use String.equals, so each constant must match the
 * document text exactly, including case and spaces.
 */
package com.qualara.vis.modelviewer.pmml.adp;

public class AdpPmmlTags {

	public static final String ELE_AutomatedDataPreparation = "AutomatedDataPreparation";
	public static final String ELE_Summary = "Summary";
	public static final String ELE_UnivariateStats = "UnivariateStats";
		public static final String ELE_BivariateStats = "BivariateStats";
		public static final String ELE_ProcessingSummary = "ProcessingSummary";
			public static final String ELE_StepSummary = "StepSummary";
				public static final String ELE_Warning = "Warning";
		public static final String ELE_VariableSummary = "VariableSummary";
			public static final String ELE_Counts = "Counts";
			public static final String ELE_NumericInfo = "NumericInfo";
			public static String ELE_skewness = "skewness";
				/**
				 * Matched for Action children both of StepSummary and of a field's Extension
				 * element.
				 */
				public static final String ELE_Action = "Action";
	public static final String ELE_UsageType = "UsageType";
	public static final String ELE_ClassOfField = "ClassOfField";
		public static final String ELE_OriginalField = "OriginalField";
	public static final String ELE_SourceField = "SourceField";
	
	public static final String ELE_PredictivePower = "PredictivePower";
	
	
	/**
	 * Text forms of the field categories. The shown handlers test a field's class through the
	 * ClassOfFieldValues enum held by ClassOfField, not through these strings.
	 */
	public static final String VAL_ClassOfField_original_predictor = "original predictor";
	public static final String VAL_ClassOfField_constructed_feature = "constructed feature";
	public static final String VAL_ClassOfField_derived_form_date_and_time = "derived form date and time";
	public static final String VAL_ClassOfField_transformed_feature = "transformed feature";
	public static final String VAL_ClassOfField_target = "target";
	public static final String VAL_ClassOfField_transformed_target = "transformed target";
	public static final String VAL_ClassOfField_frequency_weight = "frequency weight";
	public static final String VAL_ClassOfField_analysis_weight = "analysis weight";
	
	
	
	/**
	 * Values that a Warning child of ProcessingSummary may carry in its value attribute. Each one
	 * sets the matching flag on ProcessingSummary, and any other value, including an absent one,
	 * is ignored.
	 */
	public static final String VAL_Warning_noRecommendedField = "noRecommendedField";
	public static final String VAL_Warning_noConstructedField = "noConstructedField";
	
	
	
	
}
