/*
 * Supplies the English error messages as a ListResourceBundle, selected for English locales by its
 * _en suffix. A key not found in this bundle or its parent chain makes getString throw
 * MissingResourceException.
 */
package com.qualara.tree.treemodel.res;

import java.util.ListResourceBundle;

public class TreeModelRes_en extends ListResourceBundle {
	/**
	 * Returns the static rows unchanged; ListResourceBundle turns them into its lookup map once.
	 */
	@Override
	public Object[][] getContents() {
		return contents;
	}
	
	/**
	 * The comma after the last row is allowed in Java array initializers and adds no empty row. If
	 * ERR_WRONG_MODEL_INDEX is formatted with the Integer 1000, MessageFormat applies locale
	 * number formatting and yields index 1,000.
	 */
	static final Object[][] contents = new String[][] {
		{"ERR_INVALID_INPUT_TO_METHOD", "Invalid input to method \"{0}\"."},
		{"ERR_WRONG_MODEL_INDEX", "Could not find TreeModel for the index {0}."},
		{"ERR_INVALID_RECORDCOUNT", "Invalid entry \"{0}\" for \"recordCount\". Number >= 0 expected."},
		{"ERR_INVALID_SCOREVALUE", "Invalid entry \"{0}\" for \"score\". Number expected."},
		{"ERR_INVALID_MININGFIELD", "Mining field \"{0}\" not found in data dictionary."},
		{"ERR_NO_PREDICTEDVARIABLE", "Predicted variable not found in Mining Schema."},
		{"ERR_MANY_PREDICTEDVARIABLES", "There can be only one predicted variable."},
		{"ERR_MISSING_MININGSCHEMA", "Could not find \"MiningSchema\" in \"TreeModel\"."},
		{"ERR_MISSING_ROOT", "Could not find any \"Node\" in \"TreeModel\"."},
		{"ERR_INVALID_INPUT_FILE", "Invalid input file."},
		{"ERR_MANY_PREDICTORS", "Multiple predictors ({0}) found in the split of node."},
		{"ERR_CHILDREN_DIFFERENT_PREDICTORS", "Can not create SplitRule. All children of node {0} must have the same predictor."},
		{"ERR_INVALID_STORAGETYPE", "Invalid storage type \"{0}\" of variable \"{1}\"."},
		{"ERR_INVALID_MEASUREMENT_LEVEL", "Invalid measurement level \"{0}\" of variable \"{1}\"."},
		{"ERR_UNDEFINED_VARIABLE", "Undefined variable: \"{0}\"."},
		{"ERR_STORAGETYPE_AND_VALUES_MISMATCH", "Mismatch of storage type and value(\"{0}\") of variable \"{1}\"."},
		{"ERR_INCONSISTENT_SIMPLEPREDICATE_ELEMENT", "Inconsistent SimplePredicate element."},
		{"ERR_UNSUPPORTED_COMPOUNDPREDICATE_BOOLOPERATOR", "Unsupported CompoundPredicate operator."},
		{"ERR_COMPOUNDPREDICATE_NEED_ATLEAST_2_CHILDREN","CompoundPredicate should have atleast 2 children."},
		};

}
