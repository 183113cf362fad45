/*
 * French counterpart of the German and Spanish tables, with the same keys in the same order mapped
 * to French text. ResourceBundle.getBundle returns this bundle when a French locale is requested
 * under the base name com.qualara.modelviewer.treeviewer.core.res.TreeViewerRes. The static
 * contents table is handed over by getContents, and ListResourceBundle turns it into a key lookup
 * on the first request. Keys absent here are looked up in the parent bundle, if one was loaded,
 * and a key found nowhere makes getString throw MissingResourceException. Adding a key means
 * adding a row to each locale's table.
 */
package com.qualara.modelviewer.treeviewer.core.res;

import java.util.ListResourceBundle;

/**
 * This class represents the resources used by the Java based PMMLTreeViewer.
 */
public class TreeViewerRes_fr extends ListResourceBundle
{
    /**
     * Override to specify the strings to be used. See the Java API
     * documentation for more details.
     */
    public Object[][] getContents()
    {
        // Hands back the static table itself rather than a copy. ListResourceBundle reads row[0]
        // as the key and row[1] as the value, and throws NullPointerException on a null in either
        // position. It reads the table when it builds its lookup on the first key request, so rows
        // must be complete before then.
        return contents;
    }

    static final Object[][] contents = new String[][]
            {
                    /*
                     * Tree Viewer Strings
                     */

                    { "IDS_NODE", "Noeud" },

                    { "IDS_SINGLE_BLANK", " " },

                    { "IDS_FONT_NAME", "Lucida Sans" },

                    { "IDS_LR_MARGIN", " " },

                    /* Classification/Regression Strings for HTML Table. */

                    { "IDS_CLS_CATEGORY", "Modalit\u00e9" },

                    { "IDS_CLS_TOTAL", "Total" },

                    { "IDS_N", "n" },

                    { "IDS_OPENPARENTHESIS", "(" },

                    { "IDS_CLOSEPARENTHESIS", ")" },

                    { "IDS_PERCENT", "%" },

                    { "IDS_REG_PREDICTED", "Pr\u00e9visions" },

                    { "IDS_POSITIVE_INFINITY", "+Inf" },

                    { "IDS_NEGATIVE_INFINITY", "-Inf" },

                    { "IDS_NAN", "-" },

                    { "IDS_BRANCH_COLLAPSED", "+" },

                    { "IDS_BRANCH_EXPANDED", "-" },

                    { "IDS_REG_MEAN", "Moyenne" },

                    { "IDS_REG_STDDEV", "Ecart type" },

                    { "IDS_REG_EFFECT", "Effet" },

                    /* UI strings */

                    { "IDS_BR_STATS_IMPROVEMENT", "Am\u00e9lioration" },

                    { "IDS_BR_STATS_PVALUE", "Valeur p" },

                    { "IDS_BR_STATS_ADJPVALUE", "Valeur p aj." },

                    { "IDS_BR_STATS_FSTATS", "F" },

                    { "IDS_BR_STATS_CHISQUARE", "Chi-deux" },

                    { "IDS_BR_STATS_DF", "ddl" },

                    { "IDS_BR_STATS_DF1", "ddl1" },

                    { "IDS_BR_STATS_DF2", "ddl2" },

                    { "IDS_BR_STATS_LEVENESF", "Test de Levene" },

                    /*
                     * Predicate Strings
                     */

                    /* PREDICATE_MISSING_NODE_TYPE */

                    { "MISSING_VALUE_LABEL", "<manquantes>" },

                    { "SYSTEM_MISSING_VALUE_LABEL", "." },

                    { "BLANK_LABEL", "<vide>" },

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

                    { "PREDICATE_RANGE_HIGHER_THAN_VAR1_UP_TO_VAR2", "Sup\u00e9rieur ?\"{0}\" et jusqu''?\"{1}\"" },

                    { "PREDICATE_RANGE_VAR1_THROUGH_VAR2", "\"{0}\" ?\"{1}\"" },

                    { "PREDICATE_RANGE_HIGHER_THAN_VAR1_THROUGH_VAR2", "Sup\u00e9rieur ?\"{0}\" jusqu''?\"{1}\"" },

                    { "PREDICATE_RANGE_VAR1_UP_TO_VAR2", "\"{0}\" jusqu''?\"{1}\"" },

                    { "PREDICATE_RANGE_VAR_OR_LESS", "\"{0}\" ou moins" },

                    { "PREDICATE_RANGE_VAR_OR_HIGHER", "\"{0}\" ou plus" },

                    { "PREDICATE_RANGE_LESS_THAN_VAR", "Moins de \"{0}\"" },

                    { "PREDICATE_RANGE_HIGHER_THAN_VAR", "Plus de \"{0}\"" },

                    /* PREDICATE_SETPREDICATE_NODE_TYPE */

                    { "LIST_SEPARATOR", "," },

                    { "NOMINAL_VALUES_SEPARATOR", ";" },

                    { "ORDEREDSET_SEPARATOR", "," },

                    /* PageRenderer */

                    { "IDS_TARGET_VAR", "Champ cible : " },

                    { "IDS_TARGET_CATEGORY", "Modalit\u00e9 cible : " },

                    { "IDS_INDEXCHART", "Diagramme des index" },

                    { "IDS_LIFTCHART", "Diagramme de Levier" },

                    { "IDS_GAINSCHART", "Diagramme des gains (%)" },

                    { "IDS_RESPONSECHART", "Diagramme de r\u00e9ponse" },

                    { "IDS_PROFITSCHART", "Diagramme des b\u00e9n\u00e9fices" },

                    { "IDS_MEANCHART", "Diagramme des moyennes" },

                    { "IDS_ROICHART", "Diagramme du ROI" },

                    { "IDS_PRED_IMPORTANCE_CHART", "Importance de la variable ind\u00e9pendante" },

                    { "IDS_TICKLABELPOSTFIX", "%" },

                    { "IDS_PERCENTILE", "Centile" },

                    { "IDS_RESP_PER", "Resp : %" },

                    { "IDS_GAIN_PER", "Gain (%)" },

                    { "IDS_INDEX_PER", "Index (%)" },

                    { "IDS_LIFT", "Levier" },

                    { "IDS_PROFIT", "B\u00e9n\u00e9fice" },

                    { "IDS_MEAN", "Moyenne" },

                    { "IDS_ROI", "ROI" },

                    { "IDS_PREDICTORS", "Variables ind\u00e9pendantes" },

                    { "IDS_IMPORTANCE", "Importance" },

                    { "IDS_CHART_ERR", "Les valeurs valides ne sont pas disponibles pour la colonne : " },

                    { "IDS_RESP_PER_COL", "Resp : %" },

                    { "IDS_GAIN_PER_COL", "Gain (%)" },

                    { "IDS_INDEX_PER_COL", "Index (%)" },

                    { "IDS_LIFT_PER_COL", "Levier" },

                    { "IDS_PROFIT_COL", "B\u00e9n\u00e9fice" },

                    { "IDS_ROI_COL", "ROI" },

                    { "IDS_PRINT_PREVIEW_TITLE", "Aper\u00e7u avant impression" },

                    /* Accessibility */
                    { "ACC_ROOT_NODE", "Noeud racine" },

                    { "ACC_NODE", "Noeud" },

                    { "ACC_HAS", "a" },

                    { "ACC_CHILD_NODES", "noeuds enfant" },

                    { "ACC_CHILD_OF_NODE", "enfant de noeud" },

                    { "ACC_TERMINAL_NODE", "noeud terminal" },

                    { "ACC_PREDICTOR", "variable ind\u00e9pendante" },

                    { "ACC_PREDICTOR_STATS", "statistiques de variable ind\u00e9pendante" },

                    { "ACC_RANGE", "plage" },

                    { "ACC_NO_CATEGORY_NAMES", "aucune donn\u00e9e de modalit\u00e9 d\u00e9tect\u00e9e" },

                    /* Tooltips */
                    { "ACC_TOOLTIP_NODE", "Noeud" },

                    { "ACC_FREQUENCY_GRAPH", "Graphe de fr\u00e9quence" },

                    { "ACC_BINID", "id bin" },

                    { "ACC_SIZE", "taille" },

                    /* Tipo de división personalizado */
                    { "ACC_CUSTOM_SPLIT", "scission personnalis\u00e9e" },

                    { "ACC_NODE_COLLAPSED", "le noeud est r\u00e9duit" },

                    { "ERR_INVALID_SPLIT", "Scission de noeud \"{0}\" incorrecte. Aucune variable ind\u00e9pendante indiqu\u00e9e." }, };
};
