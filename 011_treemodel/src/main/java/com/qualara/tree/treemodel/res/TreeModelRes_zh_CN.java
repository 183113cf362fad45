package com.qualara.tree.treemodel.res;

import java.util.ListResourceBundle;

/**
 * Chinese version of the file containing messages usually representing errors.
 */
public class TreeModelRes_zh_CN extends ListResourceBundle {

    /**
     * Each row is a key and its Simplified Chinese text, written as Unicode escapes so the file
     * does not depend on the compiler's source encoding. The Locale lookup picks this class only
     * for the zh_CN suffix; other Chinese locales fall back through zh to the base bundle. A key
     * missing here falls back to the parent text in the same way. Placeholders {1} and {0} may
     * appear in a different order from the English wording, since MessageFormat fills them by
     * index, not by position.
     */
    static final Object[][] contents = new String[][]{
        //Method has invalid argument.
        {"ERR_INVALID_INPUT_TO_METHOD", "\u65b9\u6cd5 \"{0}\" \u7684\u8f93\u5165\u65e0\u6548\u3002"},
        //No TreeModel found at the specified index.
        {"ERR_WRONG_MODEL_INDEX", "\u65e0\u6cd5\u627e\u5230\u7d22\u5f15 {0} \u7684\u6811\u6a21\u578b\u3002"},
        {"ERR_INVALID_RECORDCOUNT", "\"recordCount\" \u7684\u8f93\u5165 \"{0}\" \u65e0\u6548\u3002\u8981\u6c42\u6570\u503c >= 0\u3002"},
        {"ERR_INVALID_SCOREVALUE", "\"score\" \u7684\u8f93\u5165 \"{0}\" \u65e0\u6548\u3002\u8981\u6c42\u6570\u503c\u3002"},
        {"ERR_INVALID_MININGFIELD", "\u5728\u6570\u636e\u5b57\u5178\u4e2d\u672a\u627e\u5230\u6316\u6398\u5b57\u6bb5 \"{0}\"\u3002"},
        {"ERR_NO_PREDICTEDVARIABLE", "\u5728\"\u6316\u6398\u8ba1\u5212\"\u4e2d\u672a\u627e\u5230\u9884\u6d4b\u53d8\u91cf\u3002"},
        {"ERR_MANY_PREDICTEDVARIABLES", "\u53ea\u80fd\u6709\u4e00\u4e2a\u9884\u6d4b\u53d8\u91cf\u3002"},
        {"ERR_MISSING_MININGSCHEMA", "\u5728 \"TreeModel\" \u4e2d\u65e0\u6cd5\u627e\u5230 \"MiningSchema\"\u3002"},
        {"ERR_MISSING_ROOT", "\u5728 \"TreeModel\" \u4e2d\u65e0\u6cd5\u627e\u5230\u4efb\u4f55 \"Node\"\u3002"},
        //Source data not recognized at all.
        {"ERR_INVALID_INPUT_FILE", "\u65e0\u6548\u8f93\u5165\u6587\u4ef6\u3002"},
        //More than one predictor split encountered.
        {"ERR_MANY_PREDICTORS", "\u5728\u8282\u70b9\u5206\u5272\u4e2d\u627e\u5230\u591a\u4e2a\u9884\u6d4b\u53d8\u91cf ({0})\u3002"},
        //Children of a node split on different predictors.
        //String argument is the node ID.
        {"ERR_CHILDREN_DIFFERENT_PREDICTORS", "\u65e0\u6cd5\u521b\u5efa SplitRule\uff08\u5206\u5272\u89c4\u5219\uff09\u3002\u8282\u70b9 {0} \u7684\u6240\u6709\u5b50\u7ea7\u5fc5\u987b\u5177\u6709\u76f8\u540c\u9884\u6d4b\u53d8\u91cf\u3002"},
        //Invalid storage type specified by user. Occurs when adding
        //literal or range definitions.
        //The arguments are the invalid value for the storage type and the
        //name of the dictionary entry which the invalid storage type was
        //specified for.
        {"ERR_INVALID_STORAGETYPE", "\u53d8\u91cf \"{1}\" \u7684\u5b58\u50a8\u7c7b\u578b \"{0}\" \u65e0\u6548\u3002"},
        //Invalid measurement level specified by user. Occurs when adding
        //literal or range definitions.
        //The arguments are the invalid value for the measurement level and the
        //name of the dictionary entry which the invalid measurement level was
        //specified for.
        {"ERR_INVALID_MEASUREMENT_LEVEL", "\u53d8\u91cf \"{1}\" \u7684\u6d4b\u91cf\u7b49\u7ea7 \"{0}\" \u65e0\u6548\u3002"},
        //Undefined variable referenced, i.e no corresponding entry in schema.
        //Argument is name of variable.
        {"ERR_UNDEFINED_VARIABLE", "\u672a\u5b9a\u4e49\u53d8\u91cf: \"{0}\"\u3002"},
        //Storage type specified in schema and type of value
        //found in PMML do not match.
        //The first argument is the offending value found in the PMML.
        //Second argument is the name of the referenced variable.
        {"ERR_STORAGETYPE_AND_VALUES_MISMATCH", "\u53d8\u91cf \"{1}\" \u7684\u5b58\u50a8\u7c7b\u578b\u548c\u503c (\"{0}\") \u4e0d\u5339\u914d\u3002"},
        {"ERR_INCONSISTENT_SIMPLEPREDICATE_ELEMENT", "SimplePredicate \u5143\u7d20\u4e0d\u4e00\u81f4\u3002"},
        {"ERR_UNSUPPORTED_COMPOUNDPREDICATE_BOOLOPERATOR", "\u4e0d\u652f\u6301 CompoundPredicate \u64cd\u4f5c\u7b26\u3002"},
        {"ERR_COMPOUNDPREDICATE_NEED_ATLEAST_2_CHILDREN", "CompoundPredicate \u5e94\u8be5\u5177\u6709\u81f3\u5c11\u4e24\u4e2a\u5b50\u7ea7\u3002"},
        {"ERR_INVALID_XDF_INTERVAL", "X-DataField \u533a\u95f4\u65e0\u6548\u3002"},
        //The class found in PMML is not something we can expect to support.
        {"ERR_RULESET", "\u8fd9\u662f\u89c4\u5219\u96c6 PMML\u3002\u65e0\u6cd5\u7ee7\u7eed\u3002"},};

    /**
     * ListResourceBundle turns this array into its lookup table when a key is first requested, so
     * a misspelled key only shows up at lookup, as a fallback or MissingResourceException.
     */
    @Override
    public Object[][] getContents() {
        // The same static array is returned each time without a copy, so it must be treated as
        // read-only.
        return contents;
    }
}
