/*
 * Supplies the Spanish error messages as a ListResourceBundle, which ResourceBundle.getBundle
 * picks for Spanish locales by the _es suffix of the class name. Keys must equal those the callers
 * request, and placeholders keep the argument order used by the other language bundles even where
 * the Spanish word order differs.
 */
package com.qualara.tree.treemodel.res;

import java.util.ListResourceBundle;

public class TreeModelRes_es extends ListResourceBundle {
	/**
	 * getContents hands ListResourceBundle the key and message rows, which it reads once to fill
	 * its lookup map.
	 */
	@Override
	public Object[][] getContents() {
		return contents;
	}
	
	/**
	 * Worked example: ERR_INVALID_STORAGETYPE with arguments x and age formats to Tipo de
	 * almacenamiento "x" no válido de la variable "age"., where {0} stays the storage type and {1}
	 * the variable although they appear in another order than in the English text.
	 */
	static final Object[][] contents = new String[][] {
		{"ERR_INVALID_INPUT_TO_METHOD", "Entrada no válida en el método \"{0}\"."}, 
		{"ERR_WRONG_MODEL_INDEX","No se ha podido encontrar el modelo de árbol para el índice {0}."},
		{"ERR_INVALID_RECORDCOUNT", "Entrada no válida \"{0}\" para \"recordCount\". Se esperaba un número >= 0."},
		{"ERR_INVALID_SCOREVALUE", "Entrada no válida \"{0}\" para \"score\". Se esperaba un número."},
		{"ERR_INVALID_MININGFIELD", "No se ha encontrado el campo de análisis de datos \"{0}\" en el diccionario de datos."},
		{"ERR_NO_PREDICTEDVARIABLE", "No se ha encontrado la variable pronosticada en el esquema de análisis de datos."},
		{"ERR_MANY_PREDICTEDVARIABLES", "Sólo puede haber una variable pronosticada."},
		{"ERR_MISSING_MININGSCHEMA", "No se ha podido encontrar \"MiningSchema\" en \"TreeModel\"."},
		{"ERR_MISSING_ROOT", "No se ha podido encontrar ningún \"Node\" en \"TreeModel\"."},
		{"ERR_INVALID_INPUT_FILE", "Archivo de entrada no válido."},
		{"ERR_MANY_PREDICTORS", "En la división del nodo, se han encontrado varios predictores ({0})."},
		{"ERR_CHILDREN_DIFFERENT_PREDICTORS", "No se puede crear una regla de división. Todos los nodos filiales del nodo {0} deben tener el mismo predictor."},
		{"ERR_INVALID_STORAGETYPE", "Tipo de almacenamiento \"{0}\" no válido de la variable \"{1}\"."},
		{"ERR_INVALID_MEASUREMENT_LEVEL", "Nivel de medida no válido \"{0}\" de la variable \"{1}\"."},
		{"ERR_UNDEFINED_VARIABLE", "Variable no definida: \"{0}\"."},
		{"ERR_STORAGETYPE_AND_VALUES_MISMATCH", "Discordancia entre el tipo de almacenamiento y el valor (\"{0}\") de la variable \"{1}\"."},
		{"ERR_INCONSISTENT_SIMPLEPREDICATE_ELEMENT", "Elemento de predicado simple incoherente."},
		{"ERR_UNSUPPORTED_COMPOUNDPREDICATE_BOOLOPERATOR", "Operador de predicado compuesto no admitido."},
		{"ERR_COMPOUNDPREDICATE_NEED_ATLEAST_2_CHILDREN", "El predicado compuesto debe tener al menos 2 nodos filiales."},
		{"ERR_INVALID_XDF_INTERVAL", "Intervalo no válido en el campo de datos X."},
		{"ERR_RULESET", "Es un conjunto de reglas PMML. No se puede continuar."}

	};

}
