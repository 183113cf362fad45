package com.qualara.tree.rules;

import com.qualara.tree.treemodel.IMetadata;
import com.qualara.tree.treemodel.ITreeModel;
import com.qualara.tree.treemodel.IValue;
import com.qualara.tree.treemodel.IVariable;
import com.qualara.tree.util.TextWrappingSpecs;
import com.qualara.util.expression.Node;

import java.util.ArrayList;
import java.util.List;

/**
 * Writes a rule expression as text. The expression is turned into tokens that are never split
 * (a comparison, a quoted value, a keyword, a parenthesis), and the tokens are laid into lines no
 * longer than the limit. Subclasses give the words of their language.
 */
public abstract class ARulesGenerator implements IConcreteRulesGenerator {

    private static final String OPEN = "(";
    private static final String CLOSE = ")";

    protected final ITreeModel mModel;
    protected final IMetadata mMetadata;
    /**
     * Replaced at the start of every generateRules call; the abstract text methods read it, so it
     * holds the options of the call in progress.
     */
    protected RulesExportOptions mOptions = new RulesExportOptions();

    protected ARulesGenerator(ITreeModel model, IMetadata metadata) {
        mModel = model;
        mMetadata = metadata;
    }

    public String[] generateRules(Node rules, RulesExportOptions options, final int maxLineLength) {
        return wrap(tokens(rules, options), new LineMeasure() {
            public boolean fits(String line) {
                return line.length() <= maxLineLength;
            }
        });
    }

    public String[] generateRules(Node rules, RulesExportOptions options, final TextWrappingSpecs specs) {
        return wrap(tokens(rules, options), new LineMeasure() {
            public boolean fits(String line) {
                return specs.getWidth(line) <= specs.getWrapPixelLength();
            }
        });
    }

    /** The text of a variable name. */
    protected abstract String variableText(String name);

    /** The text of a value of a variable, quoted as the language needs. */
    protected abstract String valueText(IVariable variable, String value);

    /** The comparison operator of a Node comparison type. */
    protected abstract String operatorText(int type);

    /** The test that a variable is missing. */
    protected abstract String missingText(String variableText);

    /** The test that a variable equals one of the values (already in value text). */
    protected abstract String inText(String variableText, List values, boolean negate);

    /** The constant true or false. */
    protected abstract String booleanText(boolean value);

    /** A comment holding a label. */
    protected String commentText(String label) {
        return "/* " + label.replaceAll("\\*/", "* /") + " */";
    }

    private List tokens(Node rules, RulesExportOptions options) {
        mOptions = options != null ? options : new RulesExportOptions();
        List tokens = new ArrayList();
        write(rules, tokens, false);
        return tokens;
    }

    /**
     * A top-level AND or OR gets no parentheses, a nested one brackets itself, and simple children
     * are wrapped by their parent. AND(x = 1, OR(y = 2, z = 3)) gives "(x = 1) AND ((y = 2) OR (z
     * = 3))".
     */
    private void write(Node node, List tokens, boolean nested) {
        int type = node.getType();
        if (type == Node.AND || type == Node.OR) {
            if (nested) {
                tokens.add(OPEN);
            }
            for (int i = 0; i < node.getChildCount(); i++) {
                if (i > 0) {
                    tokens.add(type == Node.AND ? "AND" : "OR");
                }
                Node child = node.getChild(i);
                // Composite children bracket themselves through nested = true, so only simple
                // children are wrapped here; each operand gets exactly one pair.
                boolean composite = child.getType() == Node.AND || child.getType() == Node.OR;
                if (!composite) {
                    tokens.add(OPEN);
                }
                write(child, tokens, true);
                if (!composite) {
                    tokens.add(CLOSE);
                }
            }
            if (nested) {
                tokens.add(CLOSE);
            }
        } else if (type == Node.NOT) {
            tokens.add("NOT");
            tokens.add(OPEN);
            // NOT has already added its own parentheses, so the child is written as not nested; a
            // composite child would otherwise get two pairs.
            write(node.getChild(0), tokens, false);
            tokens.add(CLOSE);
        } else if (type == Node.TRUE || type == Node.FALSE) {
            tokens.add(booleanText(type == Node.TRUE));
        } else {
            writeCondition(node, tokens);
        }
    }

    private void writeCondition(Node node, List tokens) {
        // Child 0 is always the variable. For IN and NOT_IN all later children are values; for a
        // comparison, child 1 is the value.
        String name = (String) node.getChild(0).getValue();
        IVariable variable = mMetadata.getVariable(name);
        String varText = variableText(name);
        // A name the metadata does not know is still written; only its label is left out.
        if (mOptions.isWithVariableLabels() && variable != null && variable.getLabel() != null) {
            varText += " " + commentText(variable.getLabel());
        }
        int type = node.getType();
        if (type == Node.IS_MISSING) {
            tokens.add(missingText(varText));
        } else if (type == Node.IN || type == Node.NOT_IN) {
            List values = new ArrayList();
            for (int i = 1; i < node.getChildCount(); i++) {
                values.add(constant(variable, (String) node.getChild(i).getValue()));
            }
            tokens.add(inText(varText, values, type == Node.NOT_IN));
        } else {
            tokens.add(varText + " " + operatorText(type) + " "
                       + constant(variable, (String) node.getChild(1).getValue()));
        }
    }

    private String constant(IVariable variable, String value) {
        String text = valueText(variable, value);
        if (mOptions.isWithValueLabels() && variable != null) {
            List categories = variable.getCategories();
            for (int i = 0; i < categories.size(); i++) {
                IValue category = (IValue) categories.get(i);
                // The first category whose string value matches exactly gives the label. The match
                // uses the untrimmed value, though valueText may trim it.
                if (category.getStringValue().equals(value) && category.getLabel() != null) {
                    return text + " " + commentText(category.getLabel());
                }
            }
        }
        return text;
    }

    /**
     * @return true when the variable's values are written as strings
     */
    protected static boolean isString(IVariable variable) {
        return variable != null && variable.getStorageType() == IVariable.STORAGE_STRING;
    }

    /**
     * @return the text in the given quote character, with that character doubled inside it
     */
    protected static String quote(String text, char quote) {
        String q = String.valueOf(quote);
        // quote("it's", '\'') gives 'it''s'.
        return q + text.replace(q, q + q) + q;
    }

    private interface LineMeasure {
        boolean fits(String line);
    }

    /**
     * Lays tokens into lines, a space between two tokens; an opening parenthesis sticks to the
     * token after it and a closing one to the token before it, and lines break only at spaces.
     */
    private static String[] wrap(List tokens, LineMeasure measure) {
        List words = new ArrayList();
        String open = "";
        for (int i = 0; i < tokens.size(); i++) {
            String token = (String) tokens.get(i);
            if (OPEN.equals(token)) {
                open += OPEN;
            } else if (CLOSE.equals(token) && words.size() > 0) {
                words.set(words.size() - 1, words.get(words.size() - 1) + CLOSE);
            } else {
                // Pending opening parentheses go in front of the next word, so two opens before x
                // give "((x".
                words.add(open + token);
                open = "";
            }
        }
        List lines = new ArrayList();
        StringBuffer line = new StringBuffer();
        for (int i = 0; i < words.size(); i++) {
            String word = (String) words.get(i);
            // Words are never split. The first word of a line is always placed, so a word longer
            // than the limit gets a line of its own that overflows.
            if (line.length() > 0 && !measure.fits(line + " " + word)) {
                lines.add(line.toString());
                line.setLength(0);
            }
            line.append(line.length() > 0 ? " " : "").append(word);
        }
        // No tokens still gives one empty line, so the result is never an empty array.
        if (line.length() > 0 || lines.size() == 0) {
            lines.add(line.toString());
        }
        return (String[]) lines.toArray(new String[lines.size()]);
    }
}
