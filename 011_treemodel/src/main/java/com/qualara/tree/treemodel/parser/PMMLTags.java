/*
 * Collects the element names, attribute names and fixed attribute values of PMML XML as public
 * string constants, grouped under comments by the element they belong to, so parsing code compares
 * DOM node names and attribute text against one shared spelling. No member holds state or runs
 * logic. Each field is a static final String set from a literal, so it is a compile-time constant
 * that javac inlines into every class that reads it, and a changed value reaches those classes
 * only when they are recompiled.
 */
package com.qualara.tree.treemodel.parser;

/**
 * Several constants share one literal, such as name for Application, DataField, MiningField and
 * Extension, and so are equal under String.equals; only the element the attribute was read from
 * tells them apart.
 */
public class PMMLTags {
	/* PMML */
	public static final String XML_ELE_PMML = "PMML";
	public static final String XML_ELE_HEADER = "Header";
	public static final String XML_ELE_APPLICATION = "Application";
	public static final String XML_ELE_DATADICTIONARY = "DataDictionary";
	public static final String XML_ELE_EXTENSION       = "Extension";
	public static final String XML_ELE_DATAFIELD      = "DataField";
	public static final String XML_ELE_VALUE          = "Value";
	public static final String XML_ELE_INTERVAL          = "Interval";
	public static final String XML_ELE_MININGSCHEMA   = "MiningSchema";
	public static final String XML_ELE_MININGFIELD    = "MiningField";
	public static final String XML_ELE_MODELSTATS     = "ModelStats";
	public static final String XML_ELE_UNIVARIATESTATS = "UnivariateStats";
	public static final String XML_ELE_ARRAY         = "Array";
	public static final String XML_ELE_PARTITION = "Partition";
	public static final String XML_ELE_PARTITIONFIELDSTATS = "PartitionFieldStats";
	public static final String XML_ELE_TRANSDICTIONARY = "TransformationDictionary";
   public static final String XML_ELE_DERIVEDFIELD = "DerivedField";
   /**
    * X-DataField carries the X- prefix that PMML reserves for non-standard elements, in line with
    * the X- elements named in TreeModelExtTags.
    */
   public static final String XML_ELE_X_DATAFIELD = "X-DataField";
	/* Application */
	public static final String XML_ATT_APPLICATION_NAME    = "name";
	public static final String XML_ATT_APPLICATION_VERSION = "version";
	/* DataDictionary */
	public static final String XML_ATT_DATADICT_NUMBEROFFIELDS = "numberOfFields";
	/* DataField */
	public static final String XML_ATT_DATAFIELD_NAME         = "name";
	public static final String XML_ATT_DATAFIELD_DISPLAYNAME  = "displayName";
	public final static String XML_ATT_DATAFIELD_OPTYPE = "optype";
	public static final String XML_ATT_DATAFIELD_ISCYCLIC     = "isCyclic";
	public static final String XML_ATT_DATAFIELD_DATATYPE     = "dataType";
	/**
	 * The values of this attribute are XML_VAL_STORAGETYPE_STRING and XML_VAL_STORAGETYPE_DATE
	 * below, plus XML_VAL_STORAGETYPE_NUMERIC, which is declared among the dataType values.
	 */
	public static final String XML_ATT_DATAFIELD_STORAGETYPE  = "x-storageType";
	/* Value */
	public static final String XML_ATT_VALUE_VALUE        = "value";
	public static final String XML_ATT_VALUE_DISPLAYVALUE = "displayValue";
	public static final String XML_ATT_VALUE_PROPERTY     = "property";
	/* storageType */
	public static final String XML_VAL_STORAGETYPE_STRING  = "string";
	/**
	 * These literals equal the dataType literals string and date, so text that matches one
	 * constant also matches its counterpart.
	 */
	public static final String XML_VAL_STORAGETYPE_DATE    = "date";
	/* Interval */
	public static final String XML_ATT_INTERVAL_CLOSURE    = "closure";
	public static final String XML_ATT_INTERVAL_LEFTMARGIN = "leftMargin";
	public static final String XML_ATT_INTERVAL_RIGHTMARGIN = "rightMargin";
  /* optype */
	  public static final String XML_VAL_OT_CATEGORICAL ="categorical";
	  public static final String XML_VAL_OT_ORDINAL ="ordinal";
	  public static final String XML_VAL_OT_CONTINUOUS ="continuous";
	/* isCyclic */
	public static final String XML_VAL_CYCLIC_TRUE     = "1";
	/**
	 * isCyclic is compared as the text 1 or 0; under String.equals the text true matches neither
	 * constant.
	 */
	public static final String XML_VAL_CYCLIC_FALSE    = "0";
	/* dataType */
	public final static String XML_VAL_DATATYPE_STRING = "string";
	public static final String XML_VAL_DATATYPE_DATE   = "date";
	public static final String XML_VAL_DATATYPE_DOUBLE = "double";
	public static final String XML_VAL_DATATYPE_INTEGER = "integer";
	public final static String XML_VAL_STORAGETYPE_NUMERIC = "numeric";
	/* property */
	public static final String XML_VAL_PROP_VALID   = "valid";
	public static final String XML_VAL_PROP_INVALID = "invalid";
	public static final String XML_VAL_PROP_MISSING  = "missing";
	/* closure */
	public static final String XML_VAL_CLOSURE_OPENCLOSED     = "openClosed";
	/**
	 * A closure names its left end first: with leftMargin 0 and rightMargin 10, openClosed covers
	 * 0 < x <= 10 and closedOpen covers 0 <= x < 10.
	 */
	public static final String XML_VAL_CLOSURE_OPENOPEN       = "openOpen";
	public static final String XML_VAL_CLOSURE_CLOSEDOPEN     = "closedOpen";
	public static final String XML_VAL_CLOSURE_CLOSEDCLOSED   = "closedClosed";
	/* MiningField */
	public final static String XML_ATT_MININGFIELD_FIELD_USAGE_TYPE = "FIELD-USAGE-TYPE";
	/**
	 * The literal FIELD-USAGE-TYPE just above differs from usageType below, so the two cannot
	 * stand in for each other when reading a MiningField.
	 */
	public static final String XML_ATT_MININGFIELD_NAME              = "name";
	public static final String XML_ATT_MININGFIELD_USAGETYPE         = "usageType";
	public static final String XML_ATT_MININGFIELD_OUTLIERS          = "outliers";
	public static final String XML_ATT_MININGFIELD_LOWVALUE          = "lowValue";
	public static final String XML_ATT_MININGFIELD_HIGHVALUE         = "highValue";
	/* Field Usage types */
	public static final String XML_ATT_MF_FUT_ACTIVE         = "active";
	public static final String XML_ATT_MF_FUT_PREDICTED      = "predicted";
	public static final String XML_ATT_MF_FUT_SUPPLEMENTARY  = "supplementary";
	/* Outlier Treatment Methods */
	public static final String XML_ATT_MF_OTM_ASIS            = "asIs";
	/**
	 * These are values of the outliers attribute; asExtremeValues replaces values outside lowValue
	 * and highValue with those bounds.
	 */
	public static final String XML_ATT_MF_OTM_ASMISSINGVALUES = "asMissingValues";
	public static final String XML_ATT_MF_OTM_ASEXTREMEVALUES = "asExtremeValues";
	/* Extension */
	public static final String XML_ATT_EXT_EXTENDER = "extender";
	public static final String XML_ATT_EXT_NAME        = "name";
	public static final String XML_ATT_EXT_VALUE      = "value";


    /* Array */
    public final static String XML_ATT_ARR_N = "n";
    /**
     * n holds the element count and type the element kind, e.g. n=3 and type=int for an Array
     * whose text is 1 2 3.
     */
    public final static String XML_ATT_ARR_TYPE = "type";
    public final static String XML_ATT_ARR_TYPE_INT = "int";
    public final static String XML_ATT_ARR_TYPE_REAL = "real";
    public final static String XML_ATT_ARR_TYPE_STRING = "string";


}
