/*
 * German text for the tree viewer's labels, table headings, chart titles, accessibility phrases
 * and an error message, kept as key/value rows. java.util.ResourceBundle.getBundle returns this
 * bundle when a German locale is asked for under the base name
 * com.qualara.modelviewer.treeviewer.core.res.TreeViewerRes. getContents hands the static contents
 * table to ListResourceBundle, which turns it into its key lookup the first time a key is
 * requested; getString and getObject then read from that lookup. A key not found here is searched
 * in the parent bundle, if one was loaded, and a key found nowhere makes getString throw
 * MissingResourceException.
 */
package com.qualara.modelviewer.treeviewer.core.res;

import java.util.ListResourceBundle;

/**
 * This class represents the resources used by the Java based
 * PMMLTreeViewer.
 */
public class TreeViewerRes_de extends ListResourceBundle
{
      /**
       * Override to specify the strings to be used.
       * See the Java API documentation for more details.
       */
      public Object[][] getContents()
      {
        // Returns the shared static table itself, not a copy. ListResourceBundle reads each row as
        // the key at index 0 and the value at index 1, and throws NullPointerException if it meets
        // a null key or value while building its lookup.
        return contents;
      }

      static final Object[][] contents = new String[][]
      {
            /*
             * Tree Viewer Strings
             */

            {"IDS_NODE", "Knoten"},

            {"IDS_SINGLE_BLANK", " "},

            {"IDS_FONT_NAME", "Lucida Sans"},

            {"IDS_LR_MARGIN", " "},

            /* Classification/Regression Strings for HTML Table. */

            {"IDS_CLS_CATEGORY", "Kategorie"},
            {"IDS_CLS_TOTAL",    "Gesamt"},
            {"IDS_N",            "n"},
            {"IDS_OPENPARENTHESIS", "("},
            {"IDS_CLOSEPARENTHESIS", ")"},
            {"IDS_PERCENT",        "%"},

            {"IDS_REG_PREDICTED",     "Vorhergesagt"},
            {"IDS_POSITIVE_INFINITY", "+ Unendl."},
            {"IDS_NEGATIVE_INFINITY", "- Unendl."},
            {"IDS_NAN",               "-"},


            {"IDS_BRANCH_COLLAPSED", "+"},
            {"IDS_BRANCH_EXPANDED",  "-"},
            {"IDS_REG_MEAN",         "Mittelwert"},
            {"IDS_REG_STDDEV",       "Std.-Abw."},
            {"IDS_REG_EFFECT",       "Effekt"},

            /* UI strings */

            {"IDS_BR_STATS_IMPROVEMENT", "Verbesserung"},
            {"IDS_BR_STATS_PVALUE", "P-Wert"},
            {"IDS_BR_STATS_ADJPVALUE", "Korrigierter P-Wert"},
            {"IDS_BR_STATS_FSTATS", "F"},
            {"IDS_BR_STATS_CHISQUARE", "Chi-Quadrat"},
            {"IDS_BR_STATS_DF", "Freiheitsgrade"},
            {"IDS_BR_STATS_DF1", "Freiheitsgrad 1"},
            {"IDS_BR_STATS_DF2", "Freiheitsgrad 2"},
            {"IDS_BR_STATS_LEVENESF", "Levene F"},

      /*
       * Predicate Strings
       */

            /* PREDICATE_MISSING_NODE_TYPE */

            {"MISSING_VALUE_LABEL", "<fehlend>"},
            {"SYSTEM_MISSING_VALUE_LABEL", "."},
            {"BLANK_LABEL", "<leer>"},

            /* SIMPLE NODE */

            /* OPERATORS */

            {"OPER_EQUAL", "="},
            {"OPER_LESSTHAN", "<"},
            {"OPER_NOTEQUAL", "!="},
            {"OPER_LESSOREQUAL", "<="},
            {"OPER_GREATERTHAN", ">"},
            {"OPER_GREATEROREQUAL", ">="},

            {"LEFT_OPEN", "("},
            {"LEFT_CLOSED", "["},
            {"RIGHT_OPEN", ")"},
            {"RIGHT_CLOSED", "]"},

            /* PREDICATE_COMPOUND_REGION_NODE_TYPE */

            {"PREDICATE_RANGE_HIGHER_THAN_VAR1_UP_TO_VAR2", "Höher als \"{0}\" bis zu \"{1}\""},
            {"PREDICATE_RANGE_VAR1_THROUGH_VAR2", "\"{0}\" bis \"{1}\""},
            {"PREDICATE_RANGE_HIGHER_THAN_VAR1_THROUGH_VAR2", "Höher als \"{0}\" bis \"{1}\""},
            {"PREDICATE_RANGE_VAR1_UP_TO_VAR2", "\"{0}\" bis zu \"{1}\""},
            {"PREDICATE_RANGE_VAR_OR_LESS", "\"{0}\" oder niedriger"},
            {"PREDICATE_RANGE_VAR_OR_HIGHER", "\"{0}\" oder höher"},
            {"PREDICATE_RANGE_LESS_THAN_VAR", "Niedriger als \"{0}\""},
            {"PREDICATE_RANGE_HIGHER_THAN_VAR", "Höher als \"{0}\""},

       /* PREDICATE_SETPREDICATE_NODE_TYPE */

            {"LIST_SEPARATOR", ","},
            {"NOMINAL_VALUES_SEPARATOR", ";"},
            {"ORDEREDSET_SEPARATOR", ","},


       /* PageRenderer */

            {"IDS_TARGET_VAR", "Zielvariable: "},
            {"IDS_TARGET_CATEGORY", "Zielkategorie: "},

            {"IDS_INDEXCHART", "Indexdiagramm"},
            {"IDS_LIFTCHART", "Lift Chart (Index)"},
            {"IDS_GAINSCHART", "Gewinndiagramm (%)"},
            {"IDS_RESPONSECHART",  "Trefferdiagramm"},
            {"IDS_PROFITSCHART", "Profitdiagramm"},
            {"IDS_MEANCHART", "Mittelwertdiagramm"},
            {"IDS_ROICHART", "ROI-Diagramm"},
            {"IDS_PRED_IMPORTANCE_CHART", "Prediktor-Wichtigkeit"},

            {"IDS_TICKLABELPOSTFIX", "%"},
            {"IDS_PERCENTILE", "Perzentil"},
            {"IDS_RESP_PER", "Treffer: %"},
            {"IDS_GAIN_PER",  "Gewinn (%)"},
            {"IDS_INDEX_PER", "Index (%)"},
            {"IDS_LIFT", "Lift"},

            {"IDS_PROFIT", "Profit"},
            {"IDS_MEAN", "Mittelwert"},
            {"IDS_ROI", "ROI"},

            {"IDS_PREDICTORS", "Prediktoren"},
            {"IDS_IMPORTANCE", "Wichtigkeit"},

            {"IDS_CHART_ERR", "Keine gültigen Werte verfügbar für Spalte: "},

            {"IDS_RESP_PER_COL", "Treffer: %"},
            {"IDS_GAIN_PER_COL",  "Gewinn (%)"},
            {"IDS_INDEX_PER_COL", "Index (%)"},
            {"IDS_LIFT_PER_COL", "Lift"},

            {"IDS_PROFIT_COL", "Profit"},
            {"IDS_ROI_COL", "ROI"},

            {"IDS_PRINT_PREVIEW_TITLE", "Druckvorschau"},

            /* Accessibility */
            {"ACC_ROOT_NODE","Stammknoten"},

            {"ACC_NODE","Knoten"},
            {"ACC_HAS","hat"},
            {"ACC_CHILD_NODES","Unterknoten"},
            {"ACC_CHILD_OF_NODE","Unterknoten von Knoten"},
            {"ACC_TERMINAL_NODE","Endknoten"},
            {"ACC_PREDICTOR","Prediktor"},
            {"ACC_PREDICTOR_STATS","Prediktorstatistik"},
            {"ACC_RANGE","Bereich"},
            {"ACC_NO_CATEGORY_NAMES","Keine kategorialen Daten gefunden"},

            /* Tooltips */
            {"ACC_TOOLTIP_NODE","Knoten"},
            {"ACC_FREQUENCY_GRAPH","Häufigkeitsdiagramm"},
            {"ACC_BINID","Bin-ID"},
            {"ACC_SIZE","Größe"},

            /* Tipo de división personalizado */
            {"ACC_CUSTOM_SPLIT", "Benutzerdefinierte Aufteilung"},

            {"ACC_NODE_COLLAPSED", "Knoten ist reduziert"},

            {"ERR_INVALID_SPLIT",        "Ung\u00fcltige Aufteilung des Knotens \"{0}\". Kein Prediktor angegeben."},
      };
};
