/*
 * Supplies the SQL words for ARulesGenerator, which walks the expression and calls these hooks for
 * each piece before wrapping the text into lines. It reads the formats in the export options that
 * the base class stores in mOptions for each generateRules call.
 */
package com.qualara.tree.rules;

import com.qualara.tree.treemodel.IMetadata;
import com.qualara.tree.treemodel.ITreeModel;
import com.qualara.tree.treemodel.IVariable;
import com.qualara.tree.util.DateValues;
import com.qualara.util.expression.Node;

import java.text.DateFormat;
import java.text.Format;
import java.util.List;

/**
 * Writes rules as SQL conditions: IN (...) for sets, IS NULL for missing values, strings in
 * single quotes; values of variables with a format are written formatted, as strings.
 */
public class SQLRulesGenerator extends ARulesGenerator {

    public SQLRulesGenerator(ITreeModel model, IMetadata metadata) {
        super(model, metadata);
    }

    /**
     * A name such as order_id passes as it is, while one with a space or a leading digit, like 2nd
     * score, becomes "2nd score" with inner double quotes doubled.
     */
    protected String variableText(String name) {
        // names that are not plain identifiers are quoted
        return name.matches("[A-Za-z_][A-Za-z0-9_]*") ? name : quote(name, '"');
    }

    protected String valueText(IVariable variable, String value) {
        if (isString(variable)) {
            return quote(value, '\'');
        }
        // A format is looked up by variable name only for non-string variables that the metadata
        // knows.
        Format format = variable != null ? mOptions.getFormat(variable.getName()) : null;
        if (format != null) {
            try {
                // The value must parse as a number: a DateFormat receives DateValues.toDate of it,
                // any other format a Double. If parsing or formatting throws, the trimmed raw
                // value is written instead.
                double number = Double.parseDouble(value.trim());
                Object formatted = format instanceof DateFormat ? (Object) DateValues.toDate(number) : new Double(number);
                // Formatted output is always written single-quoted, even for a number format.
                return quote(format.format(formatted), '\'');
            } catch (RuntimeException e) {
                // a value the format cannot take is written as it is
            }
        }
        return value.trim();
    }

    protected String operatorText(int type) {
        switch (type) {
        case Node.EQUAL:
            return "=";
        case Node.NOT_EQUAL:
            return "<>";
        case Node.LESS_THAN:
            return "<";
        case Node.LESS_OR_EQUAL:
            return "<=";
        case Node.GREATER_THAN:
            return ">";
        // Any comparison type not listed above falls through to >=.
        default:
            return ">=";
        }
    }

    protected String missingText(String variableText) {
        return variableText + " IS NULL";
    }

    protected String inText(String variableText, List values, boolean negate) {
        StringBuffer text = new StringBuffer(variableText);
        // The variable comes before the list, as in region NOT IN (1, 3).
        text.append(negate ? " NOT IN (" : " IN (");
        for (int i = 0; i < values.size(); i++) {
            if (i > 0) {
                text.append(", ");
            }
            text.append(values.get(i));
        }
        return text.append(")").toString();
    }

    protected String booleanText(boolean value) {
        // The constants are written as the comparisons 1 = 1 and 1 = 0, so they can stand wherever
        // a condition is expected.
        return value ? "1 = 1" : "1 = 0";
    }
}
