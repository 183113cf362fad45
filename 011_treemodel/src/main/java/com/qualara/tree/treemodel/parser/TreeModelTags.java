/*
 * Names the standard PMML TreeModel elements (nodes, predicates and score distributions), their
 * attributes, and the allowed operator and booleanOperator values, as inlined string constants for
 * the parser. The X- extensions of the same model are in TreeModelExtTags and the general PMML
 * names in PMMLTags.
 */
package com.qualara.tree.treemodel.parser;

abstract public class TreeModelTags {
	/**
	 * DOM Constants
	 */
	public static final String XML_ELE_TREEMODEL= "TreeModel";
	public static final String XML_ELE_NODE = "Node";
	public static final String XML_ELE_SIMPLEPREDICATE= "SimplePredicate";
	public static final String XML_ELE_COMPOUNDPREDICATE= "CompoundPredicate";
	public static final String XML_ELE_SIMPLESETPREDICATE= "SimpleSetPredicate";
	/**
	 * True and False are whole predicate elements, not attribute values: a node guarded by True
	 * always applies and one guarded by False never does.
	 */
	public static final String XML_ELE_TRUE= "True";
	public static final String XML_ELE_FALSE= "False";
	public static final String XML_ELE_SCOREDIST= "ScoreDistribution";
	/**
	 * Tree Model Attributes
	 */
	public static final String XML_ATT_TM_MODELNAME= "modelName";
	/**
	 * Node ATtributes
	 */
	public static final String XML_ATT_NODE_SCORE= "score";
	/**
	 * Node recordCount has the same literal as XML_ATT_SD_RECORDCOUNT, so which one applies
	 * depends on the element being read.
	 */
	public static final String XML_ATT_NODE_RECORDCOUNT= "recordCount";
	/**
	 * Predicate ATtributes
	 */
	public static final String XML_ATT_PREDICATE_FIELD= "field";
	public static final String XML_ATT_PREDICATE_OPERATOR= "operator";
	/**
	 * value holds the operand as text, e.g. field=age, operator=lessThan and value=30 stand for
	 * age < 30.
	 */
	public static final String XML_ATT_PREDICATE_VALUE= "value";
	/**
	 * Compound Predicate Attributes
	 */
	public static final String XML_ATT_COMPPRED_BOOLOPER= "booleanOperator";
	/**
	 * Score distribution Attributes
	 */
	public static final String XML_ATT_SD_VALUE= "value";
	public static final String XML_ATT_SD_RECORDCOUNT= "recordCount";
	/**
	 * Operator ATtributes Values
	 */
	public static final String XML_VAL_OPER_EQUAL= "equal";
	public static final String XML_VAL_OPER_LESSTHAN= "lessThan";
	public static final String XML_VAL_OPER_NOTEQUAL= "notEqual";
	public static final String XML_VAL_OPER_LESSOREQUAL= "lessOrEqual";
	public static final String XML_VAL_OPER_GREATERTHAN= "greaterThan";
	public static final String XML_VAL_OPER_GREATEROREQUAL= "greaterOrEqual";
	/**
	 * isMissing tests only whether the field has a value, so a SimplePredicate using it needs no
	 * value attribute.
	 */
	public static final String XML_VAL_OPER_ISMISSING= "isMissing";
	/**
	 * Boolean Operator Values
	 */
	public static final String XML_VAL_BOOLOPER_OR= "or";
	public static final String XML_VAL_BOOLOPER_AND= "and";
	public final static String XML_VAL_BOOLOPER_XOR = "xor";
	public final static String XML_VAL_BOOLOPER_SURROGATE = "surrogate";
	/**
	 * isIn and isNotIn are values of SimpleSetPredicate's booleanOperator, whereas or, and, xor
	 * and surrogate belong to CompoundPredicate.
	 */
	public final static String XML_VAL_BOOLOPER_ISIN = "isIn";
	public final static String XML_VAL_BOOLOPER_ISNOTIN = "isNotIn";

}
