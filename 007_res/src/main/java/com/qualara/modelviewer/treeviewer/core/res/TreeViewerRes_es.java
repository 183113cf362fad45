/*
 * Spanish counterpart of the German table, with the same keys in the same order mapped to Spanish
 * text. ResourceBundle.getBundle returns this bundle when a Spanish locale is requested under the
 * base name com.qualara.modelviewer.treeviewer.core.res.TreeViewerRes. getContents supplies the
 * static contents table, and ListResourceBundle builds its key lookup from it on the first
 * request. Keys missing here fall back to the parent bundle, if one was loaded; a key found
 * nowhere makes getString throw MissingResourceException. To keep the locales in step, add each
 * new key to every table of this family.
 */
package com.qualara.modelviewer.treeviewer.core.res;

import java.util.ListResourceBundle;

/**
 * This class represents the resources used by the Java based PMMLTreeViewer.
 */
public class TreeViewerRes_es extends ListResourceBundle
{
    /**
     * Override to specify the strings to be used. See the Java API
     * documentation for more details.
     */
    public Object[][] getContents()
    {
        // Returns the same static array on every call, not a copy. ListResourceBundle takes index
        // 0 of each row as the key and index 1 as the value. It throws NullPointerException if
        // either one is null, so each row needs both a non-null key and a non-null value. Because
        // the lookup is built once per loaded bundle, a change to the array after that first
        // lookup does not affect lookups that have already been built.
        return contents;
    }

    static final Object[][] contents = new String[][]
            {
                    /*
                     * Tree Viewer Strings
                     */

                    { "IDS_NODE", "Nodo" },

                    { "IDS_SINGLE_BLANK", " " },

                    { "IDS_FONT_NAME", "Lucida Sans" },

                    { "IDS_LR_MARGIN", " " },

                    /* Classification/Regression Strings for HTML Table. */

                    { "IDS_CLS_CATEGORY", "Categor\u00eda" },

                    { "IDS_CLS_TOTAL", "Total" },

                    { "IDS_N", "n" },

                    { "IDS_OPENPARENTHESIS", "(" },

                    { "IDS_CLOSEPARENTHESIS", ")" },

                    { "IDS_PERCENT", "%" },

                    { "IDS_REG_PREDICTED", "Pronosticado" },

                    { "IDS_POSITIVE_INFINITY", "+Inf" },

                    { "IDS_NEGATIVE_INFINITY", "-Inf" },

                    { "IDS_NAN", "-" },

                    { "IDS_BRANCH_COLLAPSED", "+" },

                    { "IDS_BRANCH_EXPANDED", "-" },

                    { "IDS_REG_MEAN", "Media" },

                    { "IDS_REG_STDDEV", "Desv. t\u00edpica" },

                    { "IDS_REG_EFFECT", "Efecto" },

                    /* UI strings */

                    { "IDS_BR_STATS_IMPROVEMENT", "Mejora" },

                    { "IDS_BR_STATS_PVALUE", "Valor P" },

                    { "IDS_BR_STATS_ADJPVALUE", "Valor P corregido" },

                    { "IDS_BR_STATS_FSTATS", "F" },

                    { "IDS_BR_STATS_CHISQUARE", "Chi-cuadrado" },

                    { "IDS_BR_STATS_DF", "gl" },

                    { "IDS_BR_STATS_DF1", "gl1" },

                    { "IDS_BR_STATS_DF2", "gl2" },

                    { "IDS_BR_STATS_LEVENESF", "F de Levene" },

                    /*
                     * Predicate Strings
                     */

                    /* PREDICATE_MISSING_NODE_TYPE */

                    { "MISSING_VALUE_LABEL", "<perdido>" },

                    { "SYSTEM_MISSING_VALUE_LABEL", "." },

                    { "BLANK_LABEL", "<vac\u00edo>" },

                    /* SIMPLE NODE */

                    /* OPERATORS */

                    { "OPER_EQUAL", "=" },

                    { "OPER_LESSTHAN", "<" },

                    { "OPER_NOTEQUAL", "!=" },

                    { "OPER_LESSOREQUAL", "<=" },

                    { "OPER_GREATERTHAN", ">" },

                    { "OPER_GREATEROREQUAL", ">=" },

                    { "LEFT_OPEN", "(" },

                    { "LEFT_CLOSED", "[" },

                    { "RIGHT_OPEN", ")" },

                    { "RIGHT_CLOSED", "]" },

                    /* PREDICATE_COMPOUND_REGION_NODE_TYPE */

                    { "PREDICATE_RANGE_HIGHER_THAN_VAR1_UP_TO_VAR2", "Mayor que \"{0}\" hasta \"{1}\"" },

                    { "PREDICATE_RANGE_VAR1_THROUGH_VAR2", "De \"{0}\" a \"{1}\"" },

                    { "PREDICATE_RANGE_HIGHER_THAN_VAR1_THROUGH_VAR2", "Mayor que \"{0}\" a \"{1}\"" },

                    { "PREDICATE_RANGE_VAR1_UP_TO_VAR2", "\"{0}\" hasta \"{1}\"" },

                    { "PREDICATE_RANGE_VAR_OR_LESS", "\"{0}\" o menos" },

                    { "PREDICATE_RANGE_VAR_OR_HIGHER", "\"{0}\" o superior" },

                    { "PREDICATE_RANGE_LESS_THAN_VAR", "Menos que \"{0}\"" },

                    { "PREDICATE_RANGE_HIGHER_THAN_VAR", "M\u00e1s que \"{0}\"" },

                    /* PREDICATE_SETPREDICATE_NODE_TYPE */

                    { "LIST_SEPARATOR", "," },

                    { "NOMINAL_VALUES_SEPARATOR", ";" },

                    { "ORDEREDSET_SEPARATOR", "," },

                    /* PageRenderer */

                    { "IDS_TARGET_VAR", "Variable objetivo: " },

                    { "IDS_TARGET_CATEGORY", "Categor\u00eda objetivo: " },

                    { "IDS_INDEXCHART", "Gr\u00e1fico de \u00edndice" },

                    { "IDS_LIFTCHART", "Gr\u00e1fico de elevaci\u00f3n (\u00edndice)" },

                    { "IDS_GAINSCHART", "Gr\u00e1fico de ganancias (%)" },

                    { "IDS_RESPONSECHART", "Gr\u00e1fico de respuestas" },

                    { "IDS_PROFITSCHART", "Gr\u00e1fico de beneficios" },

                    { "IDS_MEANCHART", "Gr\u00e1fico de medias" },

                    { "IDS_ROICHART", "Gr\u00e1fico de rentabilidad de la inversi\u00f3n" },

                    { "IDS_PRED_IMPORTANCE_CHART", "Importancia del predictor" },

                    { "IDS_TICKLABELPOSTFIX", "%" },

                    { "IDS_PERCENTILE", "Percentil" },

                    { "IDS_RESP_PER", "Resp.: %" },

                    { "IDS_GAIN_PER", "Ganancia (%)" },

                    { "IDS_INDEX_PER", "\u00cdndice (%)" },

                    { "IDS_LIFT", "Elevaci\u00f3n" },

                    { "IDS_PROFIT", "Beneficio" },

                    { "IDS_MEAN", "Media" },

                    { "IDS_ROI", "Rentabilidad de la inversi\u00f3n (ROI)" },

                    { "IDS_PREDICTORS", "Predictores" },

                    { "IDS_IMPORTANCE", "Importancia" },

                    { "IDS_CHART_ERR", "No hay valores v\u00e1lidos disponibles para la columna: " },

                    { "IDS_RESP_PER_COL", "Resp.: %" },

                    { "IDS_GAIN_PER_COL", "Ganancia (%)" },

                    { "IDS_INDEX_PER_COL", "\u00cdndice (%)" },

                    { "IDS_LIFT_PER_COL", "Elevaci\u00f3n" },

                    { "IDS_PROFIT_COL", "Beneficio" },

                    { "IDS_ROI_COL", "Rentabilidad de la inversi\u00f3n (ROI)" },

                    { "IDS_PRINT_PREVIEW_TITLE", "Presentaci\u00f3n preliminar" },

                    /* Accessibility */
                    { "ACC_ROOT_NODE", "Nodo Ra\u00edz" },

                    { "ACC_NODE", "nodo" },

                    { "ACC_HAS", "tiene" },

                    { "ACC_CHILD_NODES", "nodos filiales" },

                    { "ACC_CHILD_OF_NODE", "filial de nodo" },

                    { "ACC_TERMINAL_NODE", "nodo terminal" },

                    { "ACC_PREDICTOR", "predictor" },

                    { "ACC_PREDICTOR_STATS", "estad\u00edsticos del predictor" },

                    { "ACC_RANGE", "rango" },

                    { "ACC_NO_CATEGORY_NAMES", "no se han encontrado datos de categor\u00eda" },

                    /* Tooltips */
                    { "ACC_TOOLTIP_NODE", "Nodo" },

                    { "ACC_FREQUENCY_GRAPH", "Gr\u00e1fico de frecuencias" },

                    { "ACC_BINID", "id. de intervalo" },

                    { "ACC_SIZE", "tama\u00f1o" },

                    /* Tipo de división personalizado */
                    { "ACC_CUSTOM_SPLIT", "divisi\u00f3n personalizada" },

                    { "ACC_NODE_COLLAPSED", "nodo contra\u00eddo" },

                    { "ERR_INVALID_SPLIT", "Divisi\u00f3n del nodo \"{0}\" no v\u00e1lida. No se ha especificado ning\u00fan predictor." }, };
};
