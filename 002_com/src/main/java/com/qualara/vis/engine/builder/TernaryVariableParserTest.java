/*
 * Runs TernaryVariableParser over every combination of the fixture arrays, once with a space
 * around each part and once with no spaces at all. The expected values come from applying
 * StringUtilities.unquote to the same literals. So the tests confirm that each piece reaches the
 * right getter and is unquoted, rather than fixing particular unquoted text.
 */
package com.qualara.vis.engine.builder;

import com.qualara.vis.util.StringUtilities;

import junit.framework.TestCase;

/**
 * TernaryVariableParserTest is a test for the TernaryVariableParser class.
 */

public class TernaryVariableParserTest extends TestCase
{
    /**
     * The fixtures cover an identifier with an underscore and digits, quoted and bare constants,
     * negative numbers, exponents, and quoted values that contain backslash-escaped quotes of
     * their own kind.
     */
    private String[] variableNames = {"a", "b_20AZ"};
    private String[] constants = {"\"b\"", "275", "-1", "Charlie"};
    private String[] operators = {">","<>","<","=","==",">=","<="};
    private String[] trueValues = { "0", "\"A fine \\\"dog\\\"\"", "'A fine \\'dog\\''", "-20", "3.0E-8", "A"};
    private String[] falseValues = { "1", "\"A fine \\\"cat\\\"\"", "'A fine \\'cat\\''", "-1.1e10", "Bravo"};

    private static final char SPACE = ' ';
    private static final char COLON = ':';
    private static final char QUESTION_MARK = '?';


    /**
     * The five nested loops build 2 × 7 × 4 × 6 × 5 = 1680 inputs.
     */
    public void testWhiteSpace() {
        for (int i = 0; i < variableNames.length; i++) {
            String variableName = variableNames[i];
            for (int j = 0; j < operators.length; j++) {
                String operator = operators[j];
                for (int k = 0; k < constants.length; k++) {
                    String constant = constants[k];
                    for (int l = 0; l < trueValues.length; l++) {
                        String trueValue = trueValues[l];
                        for (int m = 0; m < falseValues.length; m++) {
                            String falseValue = falseValues[m];
                            TernaryVariableParser parser;
                            // The first input is " a > "b" ? 0 : 1 "; the leading SPACE is a char
                            // but joins as text because the next operand is a String.
                            parser = new TernaryVariableParser(
                                SPACE + variableName + SPACE + operator + SPACE +
                                constant + SPACE + QUESTION_MARK +
                                SPACE + trueValue + SPACE + COLON + SPACE + falseValue + SPACE
                            );
                            assertEquals(variableName, parser.getCompareVariable());
                            // The operator must come back exactly as written, so two-character
                            // operators such as ">=" must be captured in full.
                            assertEquals(operator, parser.getCompareOperator());
                            assertEquals(StringUtilities.unquote(constant), parser.getCompareValue());
                            assertEquals(StringUtilities.unquote(trueValue), parser.getTrueValue());
                            assertEquals(StringUtilities.unquote(falseValue), parser.getFalseValue());
                       }
                    }
                }
            }
        }
    }

    /**
     * The same 1680 combinations run with nothing between the parts, for example
     * "b_20AZ<>-1?-20:Bravo", so the pattern alone has to find each boundary.
     */
    public void testNoWhiteSpace() {
        for (int i = 0; i < variableNames.length; i++) {
            String variableName = variableNames[i];
            for (int j = 0; j < operators.length; j++) {
                String operator = operators[j];
                for (int k = 0; k < constants.length; k++) {
                    String constant = constants[k];
                    for (int l = 0; l < trueValues.length; l++) {
                        String trueValue = trueValues[l];
                        for (int m = 0; m < falseValues.length; m++) {
                            String falseValue = falseValues[m];
                            TernaryVariableParser parser;
                            parser = new TernaryVariableParser(
                                variableName +   operator +   constant + QUESTION_MARK   + trueValue  + COLON   + falseValue
                            );
                            assertEquals(variableName, parser.getCompareVariable());
                            assertEquals(operator, parser.getCompareOperator());
                            assertEquals(StringUtilities.unquote(constant), parser.getCompareValue());
                            assertEquals(StringUtilities.unquote(trueValue), parser.getTrueValue());
                            assertEquals(StringUtilities.unquote(falseValue), parser.getFalseValue());
                       }
                    }
                }
            }
        }
    }

}
