/*
 * Names the non-standard X- elements and attributes that extend a PMML TreeModel with risk
 * figures, predictor importance, prior values per target category, node ids, regression mean and
 * standard deviation, and per-node statistics. Like the other tag classes it holds only inlined
 * string constants; being abstract it cannot be instantiated, and no member needs an instance.
 */
package com.qualara.tree.treemodel.parser;

abstract public class TreeModelExtTags {
	public static final String XML_ELE_X_TREEMODEL = "X-TreeModel";
	public static final String XML_ELE_X_PREDICTOR_IMP_LIST = "X-PredictorImportanceList";
	public static final String XML_ELE_X_PREDICTOR_IMP = "X-PredictorImportance";
	public static final String XML_ELE_X_PRIORS = "X-Priors";
	public static final String XML_ELE_X_PRIOR_VALUE = "X-Prior-Value";
	/**
	 * X-Node elements carry the id attribute, whose literal is plain id without the x- prefix that
	 * the TreeModel attributes x-risk and x-seOfRisk use.
	 */
	public static final String XML_ELE_X_NODE = "X-Node";
	public static final String XML_ELE_X_REGINFO = "X-RegInfo";
	public static final String XML_ELE_X_NODE_STATS = "X-NodeStats";
	/**
	 * TreeModel/x-risk
	 */
	public static final String XML_ATT_TM_X_RISK = "x-risk";
	/**
	 * TreeModel/x-seOfRisk
	 */
	public static final String XML_ATT_TM_X_SEOFRISK = "x-seOfRisk";
	/**
	 * Predictor Importance
	 */
	public static final String XML_ATT_XPI_PREDICTORNAME = "predictorName";
	public static final String XML_ATT_XPI_IMPORTANCE = "importance";
	/**
	 * Prior Value
	 */
	public static final String XML_ATT_XPV_TARGETCATEGORY = "targetCategory";
	/**
	 * Each X-Prior-Value pairs one targetCategory with one value, e.g. targetCategory=yes and
	 * value=0.3.
	 */
	public static final String XML_ATT_XPV_VALUE = "value";
	/**
	 * x-node id
	 */
	public static final String XML_ATT_NODE_X_ID = "id";
	/**
	 * x-reginfo
	 */
	public static final String XML_ATT_XREGINFO_MEAN = "mean";
	public static final String XML_ATT_XREGINFO_STDDEV = "stdDev";
	/**
	 * x-node-stats
	 */
	public static final String XML_ATT_XNODESTATS_IMPROVEMENT = "improvement";
	public static final String XML_ATT_XNODESTATS_PVALUE = "pValue";
	public static final String XML_ATT_XNODESTATS_ADJPVALUE = "adjPValue";
	public static final String XML_ATT_XNODESTATS_FSTATS = "fStats";
	public static final String XML_ATT_XNODESTATS_CHISQUARE = "chiSquare";
	public static final String XML_ATT_XNODESTATS_DF1 = "df1";
	public static final String XML_ATT_XNODESTATS_DF2 = "df2";
	public static final String XML_ATT_XNODESTATS_LEVENESF = "levenesF";
	/**
	 * isRuleSet attribute
	 */
	public static final String XML_ATT_NODE_ISRULESET = "isRuleSet";
	/**
	 * The check is by exact text: under String.equals only true matches, while TRUE or 1 do not.
	 */
	public static final String XML_ATT_NODE_ISRULESET_TRUE = "true";
}
