package com.qualara.vis.util;

import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 *  This class is intended to accept a String and manage the string
 *  interpolation of key/value pairs into the string
 * 
 */
public class StringTemplateExpression {
    private static final String BEGIN_TOKEN = "\\$\\[";
    private static final String END_TOKEN = "\\]\\$";
    /**
     * Matches any $[...]$ token with no "]" inside, used to remove placeholders left unreplaced.
     */
    private static final String NO_RULE_REPLACEMENT = BEGIN_TOKEN + "[^]]*" + END_TOKEN;
    private String expression;
    private boolean clean;

    public StringTemplateExpression(String expression) {
        this.expression = expression;
    }

    /**
     * Evaluate the expression as a template using the map of
     * rules/values
     * @param rules the rules to evaluate
     * @return the expression with the rule values substituted
     */
    public String evaluate(Map rules) {
        String evaluatedExpression = expression;
        // With a null expression the rules map is never read.
        if (expression == null) return null;
        Set keySet = rules.keySet();
        String[] keys = new String[keySet.size()];
        keySet.toArray(keys);
        for (int i = 0; i < keys.length; i++) {
            Object value = rules.get(keys[i]);
            String replaceVal = (value == null) ? null : value.toString();
            if (replaceVal != null) {
                // Backslashes are doubled first, then dollar signs escaped, so the value is
                // inserted literally by replaceAll; reversing the order would double the
                // backslashes added for "$".
                replaceVal = replaceVal.replaceAll("\\\\", "\\\\\\\\");
                replaceVal = replaceVal.replaceAll("\\$", "\\\\\\$");
                StringBuilder token = new StringBuilder(BEGIN_TOKEN);
                // Keys are inserted into the regex unquoted, so a key containing regex
                // metacharacters matches as a pattern.
                token.append(keys[i]);
                token.append(END_TOKEN);
                Pattern p = Pattern.compile(token.toString());
                Matcher m = p.matcher(evaluatedExpression);
                evaluatedExpression = m.replaceAll(replaceVal);
            }
        }
        // Cleaning runs after all substitutions, so only tokens with no non-null value are
        // stripped.
        if (clean) {
            Pattern p = Pattern.compile(NO_RULE_REPLACEMENT);
            Matcher m = p.matcher(evaluatedExpression);
            evaluatedExpression = m.replaceAll("");
        }
        return evaluatedExpression;
    }

    /**
     * Is this StringTemplateExpression clean?  A full clean
     * strips out all sentinels that were not replaced by values
     * in the template.
     * 
     * @return true if this StringTemplateExpression is clean
     */
    public boolean isClean() {
        return this.clean;
    }

    /**
     * Set the clean flag to the given boolean value.
     * @param newClean the cleaning flag value
     */
    public void setClean(boolean newClean) {
        this.clean = newClean;
    }
}
