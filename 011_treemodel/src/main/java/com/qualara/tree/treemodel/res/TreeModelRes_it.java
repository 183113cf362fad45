package com.qualara.tree.treemodel.res;

import java.util.ListResourceBundle;

/**
 * Italian version of the file containing messages usually representing errors.
 */
public class TreeModelRes_it extends ListResourceBundle {

    /**
     * Each row is a key and its Italian text, with {0} and {1} filled in later by the caller. Keys
     * must match the base bundle exactly, since ResourceBundle falls back to the parent bundle for
     * any key missing here. The array is typed String[][], so storing a non-String value would
     * throw ArrayStoreException at run time.
     */
    static final Object[][] contents = new String[][]{
        //Method has invalid argument.
        {"ERR_INVALID_INPUT_TO_METHOD", "Input non valido per il metodo \"{0}\""},
        //No TreeModel found at the specified index.
        {"ERR_WRONG_MODEL_INDEX", "Impossibile trovare TreeModel per l''indice {0}."},
        {"ERR_INVALID_RECORDCOUNT", "Immissione non valida \"{0}\" per \"recordCount\". Previsto numero >= 0."},
        {"ERR_INVALID_SCOREVALUE", "Immissione non valida \"{0}\" per \"score\". Previsto numero."},
        {"ERR_INVALID_MININGFIELD", "Campo per il data mining \"{0}\" non trovato nel dizionario dei dati."},
        {"ERR_NO_PREDICTEDVARIABLE", "Variabile prevista non trovata nello schema di data mining."},
        {"ERR_MANY_PREDICTEDVARIABLES", "Può essere presente una sola variabile prevista."},
        {"ERR_MISSING_MININGSCHEMA", "Impossibile trovare \"MiningSchema\" in \"TreeModel\"."},
        {"ERR_MISSING_ROOT", "Impossibile trovare \"Node\" in \"TreeModel\"."},
        //Source data not recognized at all.
        {"ERR_INVALID_INPUT_FILE", "File di input non valido."},
        //More than one predictor split encountered.
        {"ERR_MANY_PREDICTORS", "Trovati più predittori ({0}) nella suddivisione del nodo."},
        //Children of a node split on different predictors.
        //String argument is the node ID.
        {"ERR_CHILDREN_DIFFERENT_PREDICTORS", "Impossibile creare SplitRule. Tutti i figli del nodo {0} devono avere lo stesso predittore."},
        //Invalid storage type specified by user. Occurs when adding
        //literal or range definitions.
        //The arguments are the invalid value for the storage type and the
        //name of the dictionary entry which the invalid storage type was
        //specified for.
        {"ERR_INVALID_STORAGETYPE", "Tipo di archiviazione non valido \"{0}\" specificato per la variabile \"{1}\"."},
        //Invalid measurement level specified by user. Occurs when adding
        //literal or range definitions.
        //The arguments are the invalid value for the measurement level and the
        //name of the dictionary entry which the invalid measurement level was
        //specified for.
        {"ERR_INVALID_MEASUREMENT_LEVEL", "Livello di misurazione non valido \"{0}\" specificato per la variabile \"{1}\"."},
        //Undefined variable referenced, i.e no corresponding entry in schema.
        //Argument is name of variable.
        {"ERR_UNDEFINED_VARIABLE", "Variabile non definita: \"{0}\"."},
        //Storage type specified in schema and type of value
        //found in PMML do not match.
        //The first argument is the offending value found in the PMML.
        //Second argument is the name of the referenced variable.
        {"ERR_STORAGETYPE_AND_VALUES_MISMATCH", "Discordanza tra tipo di archiviazione  e valore (\"{0}\") della variabile \"{1}\"."},
        {"ERR_INCONSISTENT_SIMPLEPREDICATE_ELEMENT", "Elemento SimplePredicate non coerente."},
        {"ERR_UNSUPPORTED_COMPOUNDPREDICATE_BOOLOPERATOR", "Operatore CompoundPredicate non supportato."},
        {"ERR_COMPOUNDPREDICATE_NEED_ATLEAST_2_CHILDREN", "CompoundPredicate deve avere almeno 2 figli."},
        {"ERR_INVALID_XDF_INTERVAL", "Intervallo non valido in X-DataField."},
        //The class found in PMML is not something we can expect to support.
        {"ERR_RULESET", "Questo è un insieme di regole in PMML. Impossibile continuare."},};

    /**
     * ListResourceBundle reads this array once and builds its lookup table from it, so a duplicate
     * key simply keeps one of its values with no error at load time.
     */
    @Override
    public Object[][] getContents() {
        // The shared static array is returned without a copy, so a caller that writes into it
        // changes the table for every later instance built from it.
        return contents;
    }
}
