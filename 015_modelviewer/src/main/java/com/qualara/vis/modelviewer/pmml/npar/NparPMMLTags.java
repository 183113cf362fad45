/*
 * Declares string constants for the element, table and attribute names of nonparametric test
 * results, added to the names inherited from PMMLTags. As interface members, every field is
 * implicitly public, static and final, so any class that implements or extends this interface can
 * use the names unqualified. The values are case-sensitive and must match the document text
 * exactly. Some values repeat under different constant names, so a matched string alone cannot
 * tell which constant it came from.
 */
package com.qualara.vis.modelviewer.pmml.npar;

import com.qualara.vis.modelviewer.pmml.PMMLTags;

/**
 * Because this interface extends PMMLTags, a constant declared here with the same identifier as
 * one there would hide the inherited one for users of this interface.
 */
public interface NparPMMLTags extends PMMLTags {

	// Nonparametric Tests
	public static final String NPAR_MODEL = "NonParametricTests";
	 public static final String SIMPLETABLE_NAME_FREQUENCY = "Frequency";
	 public static final String SIMPLETABLE_NAME_CONTENT = "Content";
	 public static final String STRUCTUREDTABLE_NAME_CONDITION = "Condition";
	 public static final String CONDITIONTABLE_VALUENAME_CONDITIONKEY = "ConditionKey";
	 /**
	  * The two parameter names are literal strings that begin with a percent sign; they have to be
	  * matched as plain text, because a format pattern would read the percent sign as a directive.
	  */
	 public static final String CONDITIONTABLE_VALUENAME_PARAM0 = "%0";
	 public static final String CONDITIONTABLE_VALUENAME_PARAM1= "%1";
	 public static final String STRUCTUREDTABLE_NAME_STATISTICSRESULT = "StatisticsResult";
	 public static final String STRUCTUREDTABLE_NAME_MINIMUMPOSSIBLE = "MinimumPossible";
	 public static final String STRUCTUREDTABLE_NAME_MAXIMUMPOSSIBLE = "MaximumPossible";
	 /**
	  * This is a result name, unlike the attribute names that follow it under the same prefix.
	  */
	 public static final String STATISTICSRESULT_NAME_YATESCONTINUITYCORRECTION = "YatesContinuityCorrection";
	 public static final String STATISTICSRESULT_ATTRIBUTE_NUMBEROFRUNS = "NumberOfRuns";
	 public static final String STATISTICSRESULT_ATTRIBUTE_TESTSTATISTIC = "TestStatistic";
	 public static final String STATISTICSRESULT_ATTRIBUTE_TOTALN = "TotalN";
	 public static final String STATISTICSRESULT_ATTRIBUTE_ASYMPTOTICSIG = "AsymptoticSig";
	 /**
	  * Has the same value as CONFIDENCE_INTERVAL_ATTRIBUTE_ESTIMATE, so both constants match the
	  * same attribute text.
	  */
	 public static final String STATISTICSRESULT_ATTRIBUTE_ESTIMATE = "Estimate";
	 public static final String STATISTICSRESULT_ATTRIBUTE_FISHEREXACTSIG = "FisherExactSig";
	 public static final String ATTRIBUTE_NAME_N = "N";
	 public static final String ATTRIBUTE_NAME_MEANOFRANK = "MeanOfRank";
	 public static final String ATTRIBUTE_NAME_GROUPINDEX = "GroupIndex";
	 public static final String STRUCTUREDTABLE_NAME_BOXPLOTINFO = "BoxPlotInfo";
	 public static final String SIMPLETABLE_NAME_BOX = "Box";
	 public static final String SIMPLETABLE_NAME_OUTLIERS = "Outliers";
	 public static final String STRUCTUREDTABLE_NAME_RUNSTEST = "RunsParameters";
	 public static final String ATTRIBUTE_RUNSTEST_MEAN = "Mean";
	 public static final String ATTRIBUTE_RUNSTEST_STDDEV = "StdDev";
	 public static final String ATTRIBUTE_RUNSTEST_OBSERVEDRUNNUMBER = "ObservedRunNumber";
	 public static final String STRUCTURED_NAME_CATEGORYFIELDSCOMPARISON = "CategoryFieldsComparison";
	 public static final String CATEGORYFIELDSCOMPARISON_ATTRIBUTE_ROWNAMES = "RowNames";
	 public static final String CATEGORYFIELDSCOMPARISON_ATTRIBUTE_COLUMNNAMES = "ColumnNames";
	 public static final String STRUCTURED_NAME_CONTINUOUSDISTRIBUTION = "ContinuousDistribution";
	 public static final String CONTINUOUSDISTRIBUTION_ATTRIBUTE_POSITIVEDIFFERENCES = "PositiveDifferences";
	 public static final String CONTINUOUSDISTRIBUTION_ATTRIBUTE_NEGATIVEDIFFERENCES = "NegativeDifferences";
	 public static final String CONTINUOUSDISTRIBUTION_ATTRIBUTE_TIES = "Ties";
	 public static final String STRUCTURED_NAME_CATEGORICALDISTRIBUTION = "CategoricalDistribution";

	 /**
	  * The five confidence method names differ only in their value, so each one identifies a
	  * single method.
	  */
	 public static final String STRUCTURED_NAME_CONFIDENCE_CLOPPERPEARSON = "ClopperPearson";
		public static final String STRUCTURED_NAME_CONFIDENCE_JEFFREYS = "Jeffreys";
		public static final String STRUCTURED_NAME_CONFIDENCE_PROFILELIKELIHOOD = "ProfileLikelihood";
		public static final String STRUCTURED_NAME_CONFIDENCE_ASYMPTOTIC = "Asymptotic";
		public static final String STRUCTURED_NAME_CONFIDENCE_EXACT = "Exact";
		
		/**
		 * Unlike most names here, this value starts with a lowercase letter, and the comparison is
		 * case-sensitive.
		 */
		public static final String CONFIDENCE_INTERVAL_ATTRIBUTE_COMPUTEECIMETHOD = "computeECIMethod";
		public static final String CONFIDENCE_INTERVAL_ATTRIBUTE_ESTIMATE = "Estimate";
		public static final String CONFIDENCE_INTERVAL_ATTRIBUTE_LOWER = "Lower";
		public static final String CONFIDENCE_INTERVAL_ATTRIBUTE_UPPER = "Upper";
	 
	 //非参数结点
	 public static final String NPAR_FIELDINFOS = "FieldInfos";
	 public static final String NPAR_FIELDINFO = "FieldInfo";
	 
	 /**
	  * The attribute names in this group are written in lower camel case, unlike the capitalised
	  * table names above.
	  */
	 public static final String NPAR_ALGORITHM = "Algorithm"; 
	 public static final String NPAR_ATTRIBUTE = "Attribute";
	 public static final String NPAR_VARINDEX = "varIndex";
	 public static final String NPAR_NUMBER = "number"; 
	 public static final String NPAR_SIGNIFICANTLEVEL = "sigLevel";
	 public static final String NPAR_CONFIDENCELEVEL = "confidenceLevel";
	 public static final String NPAR_MISSINGTREATMENT = "missingTreatment";
	 public static final String NPAR_CLASSIFICATION = "classification";
	 public static final String NPAR_DECISION = "decision";
	 
	//结构表
	public static final String NPAR_STRUCTUREDTABLE = "StructuredTable";
	/**
	 * Group0 and Group1 are the two sides of a two-group comparison, numbered from zero.
	 */
	public static final String STRUCTUREDTABLE_NAME_TWOGROUPCOMPARISON = "TwoGroupComparison";
	public static final String STRUCTUREDTABLE_NAME_GROUP0 = "Group0";
	public static final String STRUCTUREDTABLE_NAME_GROUP1 = "Group1";
	public static final String SIMPLETABLE_NAME_INTERVAL = "Interval";
	public static final String STRUCTUREDTABLE_NAME_TWOCLASSCOMPARISON = "TwoClassComparison";
	public static final String STRUCTUREDTABLE_NAME_PAIRWISERESULT = "PairwiseResult";
	/**
	 * Written in lower camel case, unlike ATTRIBUTE_NAME_GROUPINDEX, so a lookup must use the
	 * matching constant.
	 */
	public static final String PAIRWISERESULT_ATTRIBUTE_FIELDINDEX = "fieldIndex";
	public static final String PAIRWISERESULT_SIMPLETABLE_STEPWISEINFO = "StepwiseInfo";
	/**
	 * Has the same value as SIMPLETABLE_NAME_CONTENT.
	 */
	public static final String PAIRWISERESULT_SIMPLETABLE_CONTENT = "Content";
	public static final String STRUCTUREDTABLE_NAME_STEPWISERESULT = "StepwiseResult";
	public static final String PAIRWISERESULT_SIMPLETABLE_PAIRWISEINFO = "PairwiseInfo";
	public static final String STRUCTUREDTABLE_NAME_WARNINGMESSAGES = "WarningMessages";
	public static final String STRUCTUREDTABLE_NAME_MESSAGE= "Message";
	/**
	 * The code, type and paramNum attributes all belong to the warning message entries.
	 */
	public static final String WARNINGMESSAGES_ATTRIBUTE_CODE = "code";
	public static final String WARNINGMESSAGES_ATTRIBUTE_TYPE = "type";
	public static final String WARNINGMESSAGES_ATTRIBUTE_PARAMNUM = "paramNum";
	
	
}
