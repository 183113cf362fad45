package com.qualara.tree.treemodel.res;

import java.util.ListResourceBundle;

/**
 * Japanese version of the file containing messages usually representing
 * errors.
 */
public class TreeModelRes_ja extends ListResourceBundle {

    /**
     * Each row is a key and its Japanese text, written as Unicode escapes so the source compiles
     * under any platform encoding. Placeholders {0} and {1} must stay written as plain ASCII text
     * in the escaped form. Where the argument order differs from the English wording, as in the
     * storage type and measurement level rows, the indexes keep each value in its proper place.
     * Keys must match the base bundle exactly, or lookup falls back to the parent text.
     */
    static final Object[][] contents = new String[][]{
        //Method has invalid argument.
        {"ERR_INVALID_INPUT_TO_METHOD", "\u30e1\u30bd\u30c3\u30c9 \"{0}\" \u306b\u4e0d\u6b63\u306a\u5165\u529b\u304c\u3042\u308a\u307e\u3057\u305f\u3002"},
        //No TreeModel found at the specified index.
        {"ERR_WRONG_MODEL_INDEX", "\u30a4\u30f3\u30c7\u30c3\u30af\u30b9 {0} \u306e TreeModel \u304c\u898b\u3064\u304b\u308a\u307e\u305b\u3093\u3002"},
        {"ERR_INVALID_RECORDCOUNT", "\"recordCount\" \u306b\u5bfe\u3057\u3066\u30a8\u30f3\u30c8\u30ea \"{0}\" \u306f\u4e0d\u6b63\u3067\u3059\u3002\u6570\u5024\u306f 0 \u4ee5\u4e0a\u3067\u306a\u3051\u308c\u3070\u306a\u308a\u307e\u305b\u3093\u3002"},
        {"ERR_INVALID_SCOREVALUE", "\"score\" \u306b\u5bfe\u3057\u3066\u30a8\u30f3\u30c8\u30ea \"{0}\" \u306f\u4e0d\u6b63\u3067\u3059\u3002\u6570\u5b57\u3092\u6307\u5b9a\u3057\u306a\u3051\u308c\u3070\u306a\u308a\u307e\u305b\u3093\u3002"},
        {"ERR_INVALID_MININGFIELD", "\u30c7\u30fc\u30bf \u30c7\u30a3\u30af\u30b7\u30e7\u30ca\u30ea\u306b\u30de\u30a4\u30cb\u30f3\u30b0 \u30d5\u30a3\u30fc\u30eb\u30c9 \"{0}\" \u304c\u3042\u308a\u307e\u305b\u3093\u3002"},
        {"ERR_NO_PREDICTEDVARIABLE", "\u30de\u30a4\u30cb\u30f3\u30b0 \u30b9\u30ad\u30fc\u30de\u4e2d\u306b\u4e88\u6e2c\u5909\u6570\u304c\u3042\u308a\u307e\u305b\u3093\u3002"},
        {"ERR_MANY_PREDICTEDVARIABLES", "\u4e88\u6e2c\u5909\u6570\u306f 1 \u3064\u3060\u3051\u6307\u5b9a\u3067\u304d\u307e\u3059\u3002"},
        {"ERR_MISSING_MININGSCHEMA", "\"TreeModel\" \u306b \"MiningSchema\" \u304c\u3042\u308a\u307e\u305b\u3093\u3002"},
        {"ERR_MISSING_ROOT", "\"TreeModel\" \u306b \"Node\" \u306f\u3042\u308a\u307e\u305b\u3093\u3002"},
        //Source data not recognized at all.
        {"ERR_INVALID_INPUT_FILE", "\u4e0d\u6b63\u306a\u5165\u529b\u30d5\u30a1\u30a4\u30eb\u3002"},
        //More than one predictor split encountered.
        {"ERR_MANY_PREDICTORS", "\u30ce\u30fc\u30c9\u306e\u5206\u5272\u4e2d\u306b\u8907\u6570\u306e\u4e88\u6e2c\u5024 ({0}) \u304c\u898b\u3064\u304b\u308a\u307e\u3057\u305f\u3002"},
        //Children of a node split on different predictors.
        //String argument is the node ID.
        {"ERR_CHILDREN_DIFFERENT_PREDICTORS", "SplitRule \u3092\u4f5c\u6210\u3067\u304d\u307e\u305b\u3093\u3002\u30ce\u30fc\u30c9 {0} \u306e\u3059\u3079\u3066\u306e\u5b50\u306f\u540c\u3058\u4e88\u6e2c\u5024\u3092\u6301\u3063\u3066\u3044\u306a\u3051\u308c\u3070\u306a\u308a\u307e\u305b\u3093\u3002"},
        //Invalid storage type specified by user. Occurs when adding
        //literal or range definitions.
        //The arguments are the invalid value for the storage type and the
        //name of the dictionary entry which the invalid storage type was
        //specified for.
        {"ERR_INVALID_STORAGETYPE", "\u5909\u6570 \"{1}\" \u306e\u30b9\u30c8\u30ec\u30fc\u30b8 \u30bf\u30a4\u30d7 \"{0}\" \u304c\u4e0d\u6b63\u3067\u3059\u3002"},
        //Invalid measurement level specified by user. Occurs when adding
        //literal or range definitions.
        //The arguments are the invalid value for the measurement level and the
        //name of the dictionary entry which the invalid measurement level was
        //specified for.
        {"ERR_INVALID_MEASUREMENT_LEVEL", "\u5909\u6570 \"{1}\" \u306e\u6e2c\u5b9a\u30ec\u30d9\u30eb \"{0}\" \u304c\u4e0d\u6b63\u3067\u3059\u3002"},
        //Undefined variable referenced, i.e no corresponding entry in schema.
        //Argument is name of variable.
        {"ERR_UNDEFINED_VARIABLE", "\u672a\u5b9a\u7fa9\u306e\u5909\u6570: \"{0}\""},
        //Storage type specified in schema and type of value
        //found in PMML do not match.
        //The first argument is the offending value found in the PMML.
        //Second argument is the name of the referenced variable.
        {"ERR_STORAGETYPE_AND_VALUES_MISMATCH", "\u30b9\u30c8\u30ec\u30fc\u30b8 \u30bf\u30a4\u30d7\u3068\u5909\u6570 \"{1}\"\u306e\u5024 (\"{0}\") \u304c\u4e00\u81f4\u3057\u3066\u3044\u307e\u305b\u3093\u3002"},
        {"ERR_INCONSISTENT_SIMPLEPREDICATE_ELEMENT", "SimplePredicate \u8981\u7d20\u306b\u77db\u76fe\u304c\u3042\u308a\u307e\u3059\u3002"},
        {"ERR_UNSUPPORTED_COMPOUNDPREDICATE_BOOLOPERATOR", "CompoundPredicate \u6f14\u7b97\u5b50\u304c\u30b5\u30dd\u30fc\u30c8\u3055\u308c\u3066\u3044\u307e\u305b\u3093\u3002"},
        {"ERR_COMPOUNDPREDICATE_NEED_ATLEAST_2_CHILDREN", "CompoundPredicate \u306f\u5c11\u306a\u304f\u3068\u3082 2 \u3064\u306e\u5b50\u304c\u5fc5\u8981\u3067\u3059\u3002"},
        {"ERR_INVALID_XDF_INTERVAL", "X-DataField \u306e\u9593\u9694\u304c\u4e0d\u6b63\u3067\u3059\u3002"},
        //The class found in PMML is not something we can expect to support.
        {"ERR_RULESET", "\u3053\u306e RuleSet PMML. \u3092\u7d9a\u884c\u3067\u304d\u307e\u305b\u3093\u3002."},};

    /**
     * ListResourceBundle builds its lookup table from this array when a key is first requested; a
     * duplicate key keeps one of its values with no error reported.
     */
    @Override
    public Object[][] getContents() {
        // The static array is shared without a copy, so writing into the returned rows changes the
        // messages for all readers.
        return contents;
    }
}
