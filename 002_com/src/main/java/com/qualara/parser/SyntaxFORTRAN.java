/*
 * Sets up a FORTRAN-style expression syntax the same way as the default one: the constructor sets
 * the Syntax options, then fills the unary, binary, function and constant tables with exact token
 * keys. Logical and relational operators and the Boolean constants use dotted words such as
 * ".and." and ".true." in place of symbols. The function list is a small numeric subset.
 */
package com.qualara.parser;

import java.util.Hashtable;

/**
* The <code>SyntaxFORTRAN</code> class is the fortran version of Syntax.
*/
public class SyntaxFORTRAN extends Syntax {

    public SyntaxFORTRAN() {
        setParseOrder(INFIX);
        setOpenDelimiters(new String[] { "(" });
        setCloseDelimiters(new String[] { ")" });
        // Of the three syntaxes shown, this is the only one that turns case sensitivity off.
        setCaseSensitivity(false);
        setBooleanLogic(true);
        // Zero indexing is off here, unlike in the default and Java syntaxes.
        setZeroIndexing(false);
        setNameFirstCharacters(new char[] { 'a' });
        setNameNextCharacters(new char[] { '_' });
        setEscapeType(DOUBLE_QUOTE_ESCAPE);

        unaryOperators = new Hashtable<>();
        unaryOperators.put("+", new Operator.UnaryPositive());
        unaryOperators.put("-", new Operator.UnaryNegative());
        unaryOperators.put(".not.", new Operator.Not());

        // No remainder, bitwise, shift or conditional operators are registered, so "%", "&" and
        // "?" have no binary entry in this syntax.
        binaryOperators = new Hashtable<>();
        binaryOperators.put("+", new Operator.Add());
        binaryOperators.put("-", new Operator.Subtract());
        binaryOperators.put("*", new Operator.Multiply());
        binaryOperators.put("/", new Operator.Divide());
        binaryOperators.put("**", new Operator.Exponent());
        binaryOperators.put(".and.", new Operator.LogicalAnd());
        binaryOperators.put(".or.", new Operator.LogicalOr());
        binaryOperators.put(".eq.", new Operator.Equal());
        binaryOperators.put(".ne.", new Operator.NotEqual());
        binaryOperators.put(".lt.", new Operator.LessThan());
        binaryOperators.put(".gt.", new Operator.GreaterThan());
        binaryOperators.put(".le.", new Operator.LessThanOrEqual());
        binaryOperators.put(".ge.", new Operator.GreaterThanOrEqual());

        // Seventeen elementary math functions only; names such as "floor", "round" and "pow" have
        // no entry.
        functions = new Hashtable<>();
        functions.put("abs", new Function.AbsoluteValue());
        functions.put("sqrt", new Function.SquareRoot());
        functions.put("exp", new Function.ExponentialFunction());
        functions.put("log", new Function.Log());
        functions.put("log10", new Function.Log10());
        functions.put("int", new Function.IntegerPart());
        functions.put("mod", new Function.Modulo());
        functions.put("sin", new Function.Sine());
        functions.put("cos", new Function.Cosine());
        functions.put("tan", new Function.Tangent());
        functions.put("asin", new Function.ArcSine());
        functions.put("acos", new Function.ArcCosine());
        functions.put("atan", new Function.ArcTangent());
        functions.put("atan2", new Function.Atan2());
        functions.put("sinh", new Function.HyperbolicSine());
        functions.put("cosh", new Function.HyperbolicCosine());
        functions.put("tanh", new Function.HyperbolicTangent());

        constants = new Hashtable<>();
        constants.put(".true.", new Boolean(true));
        constants.put(".false.", new Boolean(false));
        // "NaN" keeps the same key as in the default syntax, while the Boolean constants take the
        // dotted form.
        constants.put("NaN", new Double(Double.NaN));
    }

}
