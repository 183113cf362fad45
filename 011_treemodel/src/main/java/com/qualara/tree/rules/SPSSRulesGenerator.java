/*
 * Supplies the command-syntax words for ARulesGenerator. The base class walks the expression and
 * calls these hooks for each variable name, value, operator, missing test, set test and constant,
 * then lays the pieces into lines.
 */
package com.qualara.tree.rules;

import com.qualara.tree.treemodel.IMetadata;
import com.qualara.tree.treemodel.ITreeModel;
import com.qualara.tree.treemodel.IVariable;

import com.qualara.util.expression.Node;

import java.util.List;

/**
 * Writes rules as command syntax expressions: ANY(x, ...) for sets, MISSING(x) for missing
 * values, strings in double quotes.
 */
public class SPSSRulesGenerator extends ARulesGenerator {

    public SPSSRulesGenerator(ITreeModel model, IMetadata metadata) {
        super(model, metadata);
    }

    protected String variableText(String name) {
        return name;
    }

    protected String valueText(IVariable variable, String value) {
        // Strings keep their spaces, and inner double quotes are doubled, so He said "hi" becomes
        // "He said ""hi""". Other values, including those of a variable absent from the metadata,
        // are trimmed and left unquoted.
        return isString(variable) ? quote(value, '"') : value.trim();
    }

    protected String operatorText(int type) {
        switch (type) {
        case Node.EQUAL:
            return "=";
        case Node.NOT_EQUAL:
            return "~=";
        case Node.LESS_THAN:
            return "<";
        case Node.LESS_OR_EQUAL:
            return "<=";
        case Node.GREATER_THAN:
            return ">";
        default:
            // Any comparison type not listed above falls through to >=.
            return ">=";
        }
    }

    protected String missingText(String variableText) {
        return "MISSING(" + variableText + ")";
    }

    protected String inText(String variableText, List values, boolean negate) {
        // The values arrive already converted to value text, each followed by its label comment
        // when value labels are on. The variable comes first, as in ANY(region, 1, 3).
        StringBuffer text = new StringBuffer(negate ? "NOT ANY(" : "ANY(");
        text.append(variableText);
        for (int i = 0; i < values.size(); i++) {
            text.append(", ").append(values.get(i));
        }
        return text.append(")").toString();
    }

    protected String booleanText(boolean value) {
        return value ? "1" : "0";
    }
}
