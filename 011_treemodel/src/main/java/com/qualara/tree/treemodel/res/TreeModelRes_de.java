/*
 * Supplies the German texts of the tree model's error messages as a ListResourceBundle, which
 * ResourceBundle.getBundle selects for German locales by the _de suffix of the class name. Each
 * row maps an error key to a message whose {0} and {1} placeholders follow java.text.MessageFormat
 * syntax, so a translation may reorder words but must keep each index bound to the same argument.
 */
package com.qualara.tree.treemodel.res;

import java.util.ListResourceBundle;

public class TreeModelRes_de extends ListResourceBundle {
	/**
	 * ListResourceBundle calls this the first time a key is looked up and builds its key map from
	 * the rows; it returns the shared static array itself.
	 */
	@Override
	public Object[][] getContents() {
		return contents;
	}
	
	/**
	 * The array is created as String[][], so storing a non-String element later throws
	 * ArrayStoreException; each row is {key, message}.
	 */
	static final Object[][] contents = new String[][] {
		{"ERR_INVALID_INPUT_TO_METHOD", "Ungültige Eingabe für Methode \"{0}\"."},
		{"ERR_WRONG_MODEL_INDEX","Baummodell für Index {0} nicht gefunden."},
		{"ERR_INVALID_RECORDCOUNT", "Ungültiger Eintrag \"{0}\" für \"recordCount\". Zahl >= 0 erwartet."},
		{"ERR_INVALID_SCOREVALUE", "Ungültiger Eintrag \"{0}\" für \"score\". Zahl erwartet."},
		{"ERR_INVALID_MININGFIELD", "Mining-Feld \"{0}\" nicht in Datenlexikon gefunden."},
		{"ERR_NO_PREDICTEDVARIABLE", "Vorhergesagte Variable nicht im Mining-Schema gefunden."},
		{"ERR_MANY_PREDICTEDVARIABLES", "Mehrere vorhergesagte Variablen sind nicht zulässig."},
		{"ERR_MISSING_MININGSCHEMA", "\"MiningSchema\" nicht in \"TreeModel\" gefunden."},
		{"ERR_MISSING_ROOT", "Kein \"Node\" in \"TreeModel\" gefunden."},
		{"ERR_INVALID_INPUT_FILE", "Ungültige Eingabedatei"},
		{"ERR_MANY_PREDICTORS", "Mehrere Prediktoren ({0}) in der Knotenaufteilung gefunden."},
		{"ERR_CHILDREN_DIFFERENT_PREDICTORS", "Erstellen von SplitRule nicht möglich. Alle untergeordneten Elemente von Knoten {0} müssen denselben Prediktor besitzen."},
		{"ERR_INVALID_STORAGETYPE", "Ungültiger Speichertyp \"{0}\" von Variable \"{1}\"."},
		{"ERR_INVALID_MEASUREMENT_LEVEL", "Ungültiges Messniveau \"{0}\" von Variable \"{1}\"."},
		{"ERR_UNDEFINED_VARIABLE", "Nicht definierte Variable: \"{0}\"."},
		{"ERR_STORAGETYPE_AND_VALUES_MISMATCH", "Speichertyp und Wert (\"{0}\") von Variable \"{1}\" stimmen nicht überein."},
		{"ERR_INCONSISTENT_SIMPLEPREDICATE_ELEMENT", "Inkonsistentes SimplePredicate-Element."},
		{"ERR_UNSUPPORTED_COMPOUNDPREDICATE_BOOLOPERATOR", "CompoundPredicate-Operator nicht unterstützt."},
		{"ERR_COMPOUNDPREDICATE_NEED_ATLEAST_2_CHILDREN", "CompoundPredicate muss mindestens zwei untergeordnete Elemente aufweisen."},
		{"ERR_INVALID_XDF_INTERVAL", "Ungültiges Intervall im X-DataField."},
		{"ERR_RULESET", "Dies ist eine RuleSet-PMML. Fortfahren nicht möglich."}

	};

}
