/*
 * Supplies the French error messages as a ListResourceBundle, which ResourceBundle.getBundle picks
 * for French locales by the _fr suffix of the class name. Rows pair each key with its message, and
 * the {0} and {1} placeholders keep the same arguments as in the other bundles.
 */
package com.qualara.tree.treemodel.res;

import java.util.ListResourceBundle;

public class TreeModelRes_fr extends ListResourceBundle {
	/**
	 * ListResourceBundle calls this once to load the rows into its lookup map; the array is
	 * returned as is.
	 */
	@Override
	public Object[][] getContents() {
		return contents;
	}
	
	/**
	 * In l''index the doubled apostrophe is MessageFormat's escape for a single apostrophe, so
	 * formatting with argument 3 gives l'index 3 and {0} is still replaced. In Java source \' is
	 * the same character as a plain apostrophe.
	 */
	static final Object[][] contents = new String[][]
	{
	{"ERR_INVALID_INPUT_TO_METHOD", "Entrée erronée dans la méthode \"{0}\"."},
	{"ERR_WRONG_MODEL_INDEX", "Impossible de trouver TreeModel pour l''index {0}."},
	{"ERR_INVALID_RECORDCOUNT", "Entrée incorrecte \"{0}\" pour \"recordCount\". Nombre attendu >= 0."},
	{"ERR_INVALID_SCOREVALUE", "Entrée incorrecte \"{0}\" pour \"score\". Nombre attendu."},
	{"ERR_INVALID_MININGFIELD", "Champ de recherche \"{0}\" introuvable dans le dictionnaire de données."},
	{"ERR_NO_PREDICTEDVARIABLE", "Variable estimée introuvable dans le schéma de recherche."},
	{"ERR_MANY_PREDICTEDVARIABLES", "Il ne peut y avoir qu\'une seule variable estimée."},
	{"ERR_MISSING_MININGSCHEMA", "Impossible de trouver \"MiningSchema\" dans \"TreeModel\"."},
	{"ERR_MISSING_ROOT", "Impossible de trouver \"Node\" dans \"TreeModel\"."},
	{"ERR_INVALID_INPUT_FILE", "Fichier de saisie erroné."},
	{"ERR_MANY_PREDICTORS", "Plusieurs variables indépendantes ({0}) détectées dans la scission du noeud."},
	{"ERR_CHILDREN_DIFFERENT_PREDICTORS", "Impossible de créer SplitRule. Tous les enfants du noeud {0} doivent avoir la même variable indépendante."},
	{"ERR_INVALID_STORAGETYPE", "Type de stockage \"{0}\" de la variable \"{1}\" incorrect."},
	{"ERR_INVALID_MEASUREMENT_LEVEL", "Niveau de mesure \"{0}\" de la variable \"{1}\" incorrect."},
	{"ERR_UNDEFINED_VARIABLE", "Variable non définie : \"{0}\"."},
	{"ERR_STORAGETYPE_AND_VALUES_MISMATCH", "Non-appariement du type de stockage et de la valeur (\"{0}\") de la variable \"{1}\"."},
	{"ERR_INCONSISTENT_SIMPLEPREDICATE_ELEMENT", "Elément SimplePredicate incohérent."},
	{"ERR_UNSUPPORTED_COMPOUNDPREDICATE_BOOLOPERATOR", "Opérateur CompoundPredicate non pris en charge."},
	{"ERR_COMPOUNDPREDICATE_NEED_ATLEAST_2_CHILDREN", "CompoundPredicate doit avoir au moins 2 enfants."},
	{"ERR_INVALID_XDF_INTERVAL", "Intervalle incorrect dans X-DataField."},
	{"ERR_RULESET", "Il s\'agit d\'un PMML RuleSet. Impossible de poursuivre."}
	};

}
