/*
 * Turns tree model data into display text. Resource strings come from one bundle picked by the
 * output locale, while numbers and fallback dates use a separate numeric locale. A missing key
 * falls back to the key itself, so every lookup yields text. conditionText walks a predicate
 * expression recursively: it formats each compared value through valueText and collapses a
 * two-bound conjunction on one variable through rangeText. valueText picks a category label, a
 * date, a duration or a plain number according to the per-variable display settings.
 * statisticsText joins a node's split statistics into one line.
 */
package com.qualara.modelviewer.treeviewer.core.internal;

import com.qualara.modelviewer.treeviewer.core.external.ITreeDisplaySettings;
import com.qualara.tree.treemodel.IMetadata;
import com.qualara.tree.treemodel.ITreeNode;
import com.qualara.tree.treemodel.IValue;
import com.qualara.tree.treemodel.IVariable;
import com.qualara.tree.util.DateValues;
import com.qualara.util.expression.Node;

import java.text.DateFormat;
import java.text.MessageFormat;
import java.text.NumberFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.TimeZone;

/**
 * The texts of a tree view: resource strings, formatted numbers, node conditions and split
 * statistics.
 */
public class TreeLabels {

    private static final String BUNDLE_NAME = "com.qualara.modelviewer.treeviewer.core.res.TreeViewerRes";

    private final ResourceBundle mBundle;
    private final Locale mNumericLocale;

    public TreeLabels(Locale outputLocale, Locale numericLocale) {
        // A null locale falls back to the default one. The bundle is loaded only here, so the text
        // locale is fixed for the life of the object.
        mBundle = ResourceBundle.getBundle(BUNDLE_NAME, outputLocale != null ? outputLocale : Locale.getDefault());
        mNumericLocale = numericLocale != null ? numericLocale : Locale.getDefault();
    }

    /**
     * @return the resource string of the key, or the key when the bundle has none
     */
    public String getString(String key) {
        // Callers never see a MissingResourceException. For example, an unknown statistic name
        // shows its lookup key, such as IDS_BR_STATS_XYZ, as its label.
        try {
            return mBundle.getString(key);
        } catch (MissingResourceException e) {
            return key;
        }
    }

    public String format(String key, Object[] args) {
        // When the key is missing, the key itself becomes the pattern; it has no placeholders, so
        // the arguments are dropped.
        return MessageFormat.format(getString(key), args);
    }

    /**
     * @return the number with the given decimal places, or the infinity or NaN text
     */
    public String number(double value, int precision) {
        // NaN and the infinities are handled before NumberFormat, so they show the bundle's text
        // rather than the format's own symbols.
        if (Double.isNaN(value)) {
            return getString("IDS_NAN");
        }
        if (Double.isInfinite(value)) {
            return getString(value > 0 ? "IDS_POSITIVE_INFINITY" : "IDS_NEGATIVE_INFINITY");
        }
        // A new format is made on each call. Setting the minimum and maximum fraction digits to
        // the same value keeps trailing zeros: 2.5 with precision 3 gives "2.500" in an English
        // locale. A negative precision is clamped to 0, and the default half-even rounding then
        // turns 2.5 into "2".
        NumberFormat format = NumberFormat.getNumberInstance(mNumericLocale);
        format.setMinimumFractionDigits(Math.max(0, precision));
        format.setMaximumFractionDigits(Math.max(0, precision));
        return format.format(value);
    }

    /**
     * @return the display text of a variable: its label, else its name
     */
    public static String variableText(IVariable variable, String name) {
        // A variable that is null or has no label shows the name passed in.
        return variable != null && variable.getLabel() != null ? variable.getLabel() : name;
    }

    /**
     * @return the display text of a value of a variable: the value label of a category, the date,
     *         duration or number for numeric values, else the value as written
     */
    public String valueText(IVariable variable, String value, TreeDisplaySettings settings) {
        // Only non-scale variables are searched for a category label. The first category whose
        // string value equals the value and has a label wins; categories without a label are
        // skipped.
        if (variable != null && variable.getMeasurementLevel() != IVariable.MEASUREMENT_SCALE) {
            List categories = variable.getCategories();
            for (int i = 0; i < categories.size(); i++) {
                IValue category = (IValue) categories.get(i);
                if (category.getStringValue().equals(value) && category.getLabel() != null) {
                    return category.getLabel();
                }
            }
        }
        // String storage, or no known variable, means the text is shown as written with no numeric
        // formatting.
        if (variable == null || variable.getStorageType() == IVariable.STORAGE_STRING) {
            return value;
        }
        double number;
        try {
            // Surrounding spaces are trimmed before parsing. Text that does not parse as a number
            // is returned unchanged.
            number = Double.parseDouble(value.trim());
        } catch (NumberFormatException e) {
            return value;
        }
        // The display format is looked up by variable name. Infinite numbers skip the date and
        // duration branches and reach number(), which gives the infinity text.
        byte format = settings.getVariableFormat(variable.getName());
        if (format == ITreeDisplaySettings.FORMAT_DATE && !Double.isInfinite(number)) {
            DateFormat dateFormat = settings.getDateSettings().getDateFormat(variable.getName());
            if (dateFormat == null) {
                // A variable with no date format of its own gets the short date style of the
                // numeric locale.
                dateFormat = DateFormat.getDateInstance(DateFormat.SHORT, mNumericLocale);
            }
            return dateFormat.format(DateValues.toDate(number));
        }
        if (format == ITreeDisplaySettings.FORMAT_DURATION && !Double.isInfinite(number)) {
            DateFormat durationFormat = settings.getDateSettings().getDurationFormat(variable.getName());
            // A duration variable with no duration format falls through to plain number
            // formatting.
            if (durationFormat != null) {
                // a duration is a number of seconds, shown as a time of day from midnight
                durationFormat = (DateFormat) durationFormat.clone();
                durationFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
                // GMT keeps zero at midnight whatever the default zone is. For example, 3725
                // seconds becomes 3725000 ms, shown as 01:02:05 by an HH:mm:ss pattern.
                return durationFormat.format(new Date(Math.round(number * 1000)));
            }
        }
        return number(number, settings.getPrecisionPredictorRange(variable.getName()));
    }

    /**
     * @return the condition of a node as shown above it, or an empty string for the root
     */
    public String conditionText(Node predicate, IMetadata metadata, TreeDisplaySettings settings) {
        // The separator always gets a trailing space, for example ", ".
        String listSeparator = getString("LIST_SEPARATOR") + " ";
        switch (predicate.getType()) {
        case Node.TRUE:
        case Node.FALSE:
            return "";
        case Node.SURROGATE:
            // A surrogate shows the condition of its first child.
            return conditionText(predicate.getChild(0), metadata, settings);
        case Node.AND:
            // A conjunction is first tried as a single range. If that fails, control falls into
            // the OR case and the children are listed with the separator.
            String range = rangeText(predicate, metadata, settings);
            if (range != null) {
                return range;
            }
            // fall through: other conjunctions are listed
        case Node.OR:
            StringBuffer list = new StringBuffer();
            for (int i = 0; i < predicate.getChildCount(); i++) {
                if (i > 0) {
                    list.append(listSeparator);
                }
                list.append(conditionText(predicate.getChild(i), metadata, settings));
            }
            return list.toString();
        case Node.NOT:
            // The not-equal operator is put before the child's own text.
            return getString("OPER_NOTEQUAL") + " " + conditionText(predicate.getChild(0), metadata, settings);
        case Node.IS_MISSING:
            return getString("MISSING_VALUE_LABEL");
        case Node.IN:
        case Node.NOT_IN:
            // Child 0 holds the variable name and children 1 onward hold the values. Each value
            // goes through valueText, so with category labels North and South for values 1 and 3,
            // the node shows "North", the value separator, a space, then "South".
            IVariable setVariable = metadata.getVariable((String) predicate.getChild(0).getValue());
            StringBuffer values = new StringBuffer();
            for (int i = 1; i < predicate.getChildCount(); i++) {
                if (i > 1) {
                    values.append(getString("NOMINAL_VALUES_SEPARATOR")).append(" ");
                }
                values.append(valueText(setVariable, (String) predicate.getChild(i).getValue(), settings));
            }
            return predicate.getType() == Node.NOT_IN ? getString("OPER_NOTEQUAL") + " " + values : values.toString();
        default:
            break;
        }
        // Of the remaining types, only comparisons get text; any other type shows nothing.
        if (!predicate.isComparison()) {
            return "";
        }
        IVariable variable = metadata.getVariable((String) predicate.getChild(0).getValue());
        String value = valueText(variable, (String) predicate.getChild(1).getValue(), settings);
        // The friendlier setting picks a sentence pattern with the value as {0}; otherwise an
        // operator symbol is put before the value.
        boolean friendly = settings.getCustomSettings().getFriendlierRangeDisplay();
        switch (predicate.getType()) {
        case Node.EQUAL:
            return value;
        case Node.NOT_EQUAL:
            return getString("OPER_NOTEQUAL") + " " + value;
        case Node.LESS_THAN:
            return friendly ? format("PREDICATE_RANGE_LESS_THAN_VAR", new Object[] {value})
                            : getString("OPER_LESSTHAN") + " " + value;
        case Node.LESS_OR_EQUAL:
            return friendly ? format("PREDICATE_RANGE_VAR_OR_LESS", new Object[] {value})
                            : getString("OPER_LESSOREQUAL") + " " + value;
        case Node.GREATER_THAN:
            return friendly ? format("PREDICATE_RANGE_HIGHER_THAN_VAR", new Object[] {value})
                            : getString("OPER_GREATERTHAN") + " " + value;
        default:
            // The default branch covers greater-or-equal and any other comparison type not listed
            // above.
            return friendly ? format("PREDICATE_RANGE_VAR_OR_HIGHER", new Object[] {value})
                            : getString("OPER_GREATEROREQUAL") + " " + value;
        }
    }

    /**
     * @return the text of a range "lower bound and upper bound" on one variable, or null when the
     *         conjunction is not such a range
     */
    private String rangeText(Node and, IMetadata metadata, TreeDisplaySettings settings) {
        // Only a two-child conjunction can be a range. If both children are bounds on the same
        // side, the second overwrites the first, the other side stays null, and null is returned.
        if (and.getChildCount() != 2) {
            return null;
        }
        Node lower = null;
        Node upper = null;
        for (int i = 0; i < 2; i++) {
            Node bound = and.getChild(i);
            int type = bound.getType();
            if (type == Node.GREATER_THAN || type == Node.GREATER_OR_EQUAL) {
                lower = bound;
            } else if (type == Node.LESS_THAN || type == Node.LESS_OR_EQUAL) {
                upper = bound;
            }
        }
        // Both bounds must compare the same variable name, held in child 0 of each.
        if (lower == null || upper == null || !lower.getChild(0).getValue().equals(upper.getChild(0).getValue())) {
            return null;
        }
        IVariable variable = metadata.getVariable((String) lower.getChild(0).getValue());
        String from = valueText(variable, (String) lower.getChild(1).getValue(), settings);
        String to = valueText(variable, (String) upper.getChild(1).getValue(), settings);
        // A strict bound is an open end. For example, x > 5 and x <= 10 without the friendlier
        // setting gives LEFT_OPEN text, "5", the separator, "10", then RIGHT_CLOSED text.
        boolean lowerOpen = lower.getType() == Node.GREATER_THAN;
        boolean upperOpen = upper.getType() == Node.LESS_THAN;
        if (settings.getCustomSettings().getFriendlierRangeDisplay()) {
            String key;
            if (lowerOpen) {
                // The four patterns cover each mix of open and closed ends, with from as {0} and
                // to as {1}.
                key = upperOpen ? "PREDICATE_RANGE_HIGHER_THAN_VAR1_UP_TO_VAR2" : "PREDICATE_RANGE_HIGHER_THAN_VAR1_THROUGH_VAR2";
            } else {
                key = upperOpen ? "PREDICATE_RANGE_VAR1_UP_TO_VAR2" : "PREDICATE_RANGE_VAR1_THROUGH_VAR2";
            }
            return format(key, new Object[] {from, to});
        }
        return getString(lowerOpen ? "LEFT_OPEN" : "LEFT_CLOSED") + from + getString("LIST_SEPARATOR") + " "
               + to + getString(upperOpen ? "RIGHT_OPEN" : "RIGHT_CLOSED");
    }

    /**
     * @return the split statistics of a node as one line, or null when it has none
     */
    public String statisticsText(ITreeNode node, int precision) {
        Map statistics = node.getSplitStatistics();
        // Returning null tells the caller to add no statistics line. Entries are joined in the
        // map's own iteration order.
        if (statistics.isEmpty()) {
            return null;
        }
        StringBuffer text = new StringBuffer();
        for (Iterator it = statistics.entrySet().iterator(); it.hasNext();) {
            Map.Entry entry = (Map.Entry) it.next();
            String name = (String) entry.getKey();
            double value = ((Double) entry.getValue()).doubleValue();
            String key;
            int places = precision;
            // df1 is labelled as the first of two degrees of freedom only when df2 is also
            // present; otherwise it gets the single-df label. Both df values are shown with 0
            // decimals.
            if (name.equals("df1")) {
                key = statistics.containsKey("df2") ? "IDS_BR_STATS_DF1" : "IDS_BR_STATS_DF";
                places = 0;
            } else if (name.equals("df2")) {
                key = "IDS_BR_STATS_DF2";
                places = 0;
            } else {
                // Other names are upper-cased with the English locale so the key does not depend
                // on the default locale's case rules; for example, "chi" becomes IDS_BR_STATS_CHI.
                key = "IDS_BR_STATS_" + name.toUpperCase(Locale.ENGLISH);
            }
            if (text.length() > 0) {
                text.append(getString("LIST_SEPARATOR")).append(" ");
            }
            text.append(getString(key)).append("=").append(number(value, places));
        }
        return text.toString();
    }
}
