/*
 * Supplies the Italian text for the tree viewer as a ListResourceBundle, pairing each lookup key
 * with its translated value. When a ResourceBundle family with this base name is loaded for an
 * Italian locale, Java's suffix convention selects this class, and the library calls getContents
 * to build its key lookup. A key missing here is then sought in a parent bundle of the same
 * family, if one exists. The keys must match the other locale classes exactly, since only the
 * values are meant to differ per language.
 */
package com.qualara.modelviewer.treeviewer.core.res;

import java.util.ListResourceBundle;

/**
 * Resource class for TreeViewer.
 * This class will hold all the constants and strings used in Tree Viewer.
 * Added here to support multi-lingual nature of Tree Viewer.
 * This is a translation for Italian users.
 *
 */
public class TreeViewerRes_it extends ListResourceBundle {
    /**
     * The array is created as String[][], so Java's array covariance makes any attempt to store a
     * non-String value into it fail with an ArrayStoreException, even though the declared type is
     * Object[][]. Values holding {0} and {1} are MessageFormat-style patterns: for example,
     * PREDICATE_RANGE_VAR1_THROUGH_VAR2 with arguments 5 and 10 reads Da "5" a "10". An apostrophe
     * added to such a pattern would have to be doubled if the text is formatted by MessageFormat.
     * Single-space entries such as IDS_SINGLE_BLANK and the trailing space in IDS_TARGET_VAR
     * provide spacing, so trimming them changes the layout.
     */
    static final Object[][] contents = new String[][] {
        { "IDS_NODE", "Nodo" },
        { "IDS_SINGLE_BLANK", " " },
        { "IDS_FONT_NAME", "Lucida Sans" },
        { "IDS_LR_MARGIN", " " },
        { "IDS_CLS_CATEGORY", "Categoria" },
        { "IDS_CLS_TOTAL", "Totale" },
        { "IDS_N", "n" },
        { "IDS_OPENPARENTHESIS", "(" },
        { "IDS_CLOSEPARENTHESIS", ")" },
        { "IDS_PERCENT", "%" },
        { "IDS_REG_PREDICTED", "Previsti" },
        { "IDS_POSITIVE_INFINITY", "Inf. +" },
        { "IDS_NEGATIVE_INFINITY", "Inf. -" },
        { "IDS_NAN", "-" },
        { "IDS_BRANCH_COLLAPSED", "+" },
        { "IDS_BRANCH_EXPANDED", "-" },
        { "IDS_REG_MEAN", "Media" },
        { "IDS_REG_STDDEV", "Dev std." },
        { "IDS_REG_EFFECT", "Effetto" },
        { "IDS_BR_STATS_IMPROVEMENT", "Miglioramento" },
        { "IDS_BR_STATS_PVALUE", "Valore p" },
        { "IDS_BR_STATS_ADJPVALUE", "Probabilità corretta" },
        { "IDS_BR_STATS_FSTATS", "F" },
        { "IDS_BR_STATS_CHISQUARE", "Chi-quadrato" },
        { "IDS_BR_STATS_DF", "df" },
        { "IDS_BR_STATS_DF1", "df1" },
        { "IDS_BR_STATS_DF2", "df2" },
        { "IDS_BR_STATS_LEVENESF", "F di Levene" },
        { "MISSING_VALUE_LABEL", "<mancante>" },
        { "SYSTEM_MISSING_VALUE_LABEL", "." },
        { "BLANK_LABEL", "<vuoto>" },
        // operators
        { "OPER_EQUAL", "=" },
        { "OPER_LESSTHAN", "<" },
        { "OPER_NOTEQUAL", "!=" },
        { "OPER_LESSOREQUAL", "<=" },
        { "OPER_GREATERTHAN", ">" },
        { "OPER_GREATEROREQUAL", ">=" },
        // brackets
        { "LEFT_OPEN", "(" },
        { "LEFT_CLOSED", "[" },
        { "RIGHT_OPEN", ")" },
        { "RIGHT_CLOSED", "]" },
        { "PREDICATE_RANGE_HIGHER_THAN_VAR1_UP_TO_VAR2", "Maggiore di \"{0}\" fino a \"{1}\"" },
        { "PREDICATE_RANGE_VAR1_THROUGH_VAR2", "Da \"{0}\" a \"{1}\"" },
        { "PREDICATE_RANGE_HIGHER_THAN_VAR1_THROUGH_VAR2", "Da maggiore di \"{0}\" a \"{1}\"" },
        { "PREDICATE_RANGE_VAR1_UP_TO_VAR2", "\"{0}\" fino a \"{1}\"" },
        { "PREDICATE_RANGE_VAR_OR_LESS", "\"{0}\" o minore" },
        { "PREDICATE_RANGE_VAR_OR_HIGHER", "\"{0}\" o maggiore" },
        { "PREDICATE_RANGE_LESS_THAN_VAR", "Minore di \"{0}\"" },
        { "PREDICATE_RANGE_HIGHER_THAN_VAR", "Maggiore di \"{0}\"" },
        { "LIST_SEPARATOR", "," },
        { "NOMINAL_VALUES_SEPARATOR", ";" },
        { "ORDEREDSET_SEPARATOR", "," },
        { "IDS_TARGET_VAR", "Campo obiettivo: " },
        { "IDS_TARGET_CATEGORY", "Categoria obiettivo: " },
        { "IDS_INDEXCHART", "Grafico indice" },
        { "IDS_LIFTCHART", "Grafico lift" },
        { "IDS_GAINSCHART", "Grafico dei guadagni (%)" },
        { "IDS_RESPONSECHART", "Grafico delle risposte" },
        { "IDS_PROFITSCHART", "Grafico dei profitti" },
        { "IDS_MEANCHART", "Grafico media" },
        { "IDS_ROICHART", "Grafico ROI" },
        { "IDS_PRED_IMPORTANCE_CHART", "Importanza predittore" },
        { "IDS_TICKLABELPOSTFIX", "%" },
        { "IDS_PERCENTILE", "Percentile" },
        { "IDS_RESP_PER", "Risp.: %" },
        { "IDS_GAIN_PER", "Guadagno (%)" },
        { "IDS_INDEX_PER", "Indice (%)" },
        { "IDS_LIFT", "Lift" },
        { "IDS_PROFIT", "Profitto" },
        { "IDS_MEAN", "Media" },
        { "IDS_ROI", "ROI" },
        { "IDS_PREDICTORS", "Predittori" },
        { "IDS_IMPORTANCE", "Importanza" },
        { "IDS_CHART_ERR", "Non sono disponibili valori validi per la colonna: " },
        { "IDS_RESP_PER_COL", "Risp.: %" },
        { "IDS_GAIN_PER_COL", "Guadagno (%)" },
        { "IDS_INDEX_PER_COL", "Indice (%)" },
        { "IDS_LIFT_PER_COL", "Lift" },
        { "IDS_PROFIT_COL", "Profitto" },
        { "IDS_ROI_COL", "ROI" },
        { "IDS_PRINT_PREVIEW_TITLE", "Anteprima di stampa" },
        { "ACC_ROOT_NODE", "Nodo radice" }, 
        { "ACC_NODE", "nodo" },
        { "ACC_HAS", "include" },
        { "ACC_CHILD_NODES", "nodi figlio" },
        { "ACC_CHILD_OF_NODE", "figlio del nodo" },
        { "ACC_TERMINAL_NODE", "nodo terminale" },
        { "ACC_PREDICTOR", "predittore" },
        { "ACC_PREDICTOR_STATS", "statistiche predittore" },
        { "ACC_RANGE", "intervallo" },
        { "ACC_NO_CATEGORY_NAMES", "nessun dato di categoria trovato" },
        { "ACC_TOOLTIP_NODE", "Nodo" }, 
        { "ACC_FREQUENCY_GRAPH", "Grafico di frequenza" }, 
        { "ACC_BINID", "ID bin" }, 
        { "ACC_SIZE", "dimensione" }, 
        { "ACC_CUSTOM_SPLIT", "suddivisione personalizzata" }, 
        { "ACC_NODE_COLLAPSED", "nodo compresso" }, 
        { "ERR_INVALID_SPLIT", "Suddivisione del nodo non valida \"{0}\". Nessun predittore specificato." },  
    };
    
    /**
     * Overriding the parent class's getContents() function.
     * Returns the string table for Italian Strings.
     * @return The strings table for Italian Strings.
     */
    @Override
	public Object[][] getContents() {
        // Returns the shared static array itself rather than building a new table, so every bundle
        // instance of this class hands out the same rows, and changing an element here changes it
        // for all of them.
        return contents;
    }
};
