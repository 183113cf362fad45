/*
 * Parses a conditional such as "x >= 5 ? a : b" into a variable name, a comparison operator, a
 * compare value and the true and false values. The constructor matches the whole input against one
 * pattern built from the constant fragments below. Each part is wrapped by group() in a capturing
 * group padded with optional whitespace. It stores the five captures and unquotes the three
 * constants, while isLegal tests the same pattern without constructing anything.
 */
package com.qualara.vis.engine.builder;

import com.qualara.vis.util.StringUtilities;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/* Regular expressions for parsing ternary logic statements */
class TernaryVariableParser {

    private String falseValue;
    private String trueValue;
    private String compareOperator;
    private String variableName;
    private String valueAsString;

    /**
     * The (?>...) groups here are atomic and capture nothing, so group numbers come only from
     * group(); inputs such as -1.1e10 or 3.0E-8 match.
     */
    private static final String NUMBER = "-?\\d+(?>\\.\\d+)?(?>[eE][-\\+]?\\d+)?";
    private static final String UNQUOTED_STRING = "\\w+";
    /**
     * Two-character operators are listed before their one-character prefixes so they are tried
     * first.
     */
    private static final String OPERATOR  = "<>|!=|>=|<=|==|=|>|<";
    private static final String IDENTIFIER = "[a-zA-Z_]\\w*";
    /**
     * Matches a quote, then text runs that may be separated by further quote characters, then a
     * closing quote, so a value with backslash-escaped inner quotes stays one constant.
     */
    private static final String QUOTED_STRING = "(?>\"[^\"]*)(?>\\\"[^\"]*)*\"";
    private static final String SINGLE_QUOTED_STRING = "'(?>[^']*)(?>\\'[^']*)*'";
    private static final String CONSTANT = NUMBER + "|" +
                                    UNQUOTED_STRING + "|" +
                                    QUOTED_STRING + "|" +
                                    SINGLE_QUOTED_STRING;
    private static final String OPEN_GROUP = "(";
    private static final String CLOSE_GROUP = ")";
    private static final String COLON = ":";
    private static final String QUESTION_MARK = "\\?";
    private static final String OPTIONAL_WHITESPACE = "\\s*";

    /*
     * STATEMENTS = 0
     * COMPARE_VARIABLE = 1
     * COMPARE_OPERATOR = 2
     * COMPARE_VALUE = 3
     * TRUE_VALUE = 4
     * FALSE_VALUE = 5
     */
    public TernaryVariableParser(String valueString) {

        // Yields exactly five capture groups; for "a >= 5 ? x : 'y'" they are a, >=, 5, x and 'y'.
        String regex = group(IDENTIFIER) + group(OPERATOR) +
                       group(CONSTANT) + QUESTION_MARK + group(CONSTANT) +
                       COLON + group(CONSTANT);

        Pattern pattern = Pattern.compile(regex);

        Matcher matcher = pattern.matcher(valueString);

        if (matcher.matches()) {
            variableName = matcher.group(1);
            compareOperator = matcher.group(2);
            valueAsString = StringUtilities.unquote(matcher.group(3));
            trueValue = StringUtilities.unquote(matcher.group(4));
            falseValue = StringUtilities.unquote(matcher.group(5));
            return;
        } else {
            // Any input that does not match in full fails here, with the input itself as the
            // message.
            throw new IllegalArgumentException(valueString);
        }
    }

    /*
     * STATEMENTS = 0
     * COMPARE_VARIABLE = 1
     * COMPARE_OPERATOR = 2
     * COMPARE_VALUE = 3
     * TRUE_VALUE = 4
     * FALSE_VALUE = 5
     */
    public static boolean isLegal(String valueString) {

        // This must stay identical to the constructor's pattern, or isLegal would disagree with
        // what the constructor accepts.
        String regex = group(IDENTIFIER) + group(OPERATOR) +
                       group(CONSTANT) + QUESTION_MARK + group(CONSTANT) +
                       COLON + group(CONSTANT);

        Pattern pattern = Pattern.compile(regex);

        Matcher matcher = pattern.matcher(valueString);

       return matcher.matches();
    }

    private static String group(String regex) {
        return OPTIONAL_WHITESPACE + OPEN_GROUP + regex + CLOSE_GROUP + OPTIONAL_WHITESPACE;
    }

    public String getCompareValue() {
        return valueAsString;
    }

    public String getTrueValue() {
        return trueValue;
    }

    public String getFalseValue() {

        return falseValue;
    }

    public String getCompareOperator() {
        return compareOperator;
    }

    public String getCompareVariable() {
        return variableName;
    }
}
