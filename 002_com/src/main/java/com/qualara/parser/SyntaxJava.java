/*
 * Configures a Java-like expression syntax: the constructor sets the Syntax options, including ';'
 * as the stop character, then fills the operator, function and constant tables. Operators mirror
 * Java's own symbols. Every function and each numeric constant is keyed by qualified text such as
 * "Math.abs" or "Double.NaN", so a bare name has no entry. Each function class used here also
 * appears in the default syntax, under an unqualified name.
 */
package com.qualara.parser;

import java.util.Hashtable;

/**
* The <code>SyntaxJava</code> class is the java version of Syntax.
*/
public class SyntaxJava extends Syntax {

    public SyntaxJava() {
        setParseOrder(INFIX);
        setCaseSensitivity(true);
        setOpenDelimiters(new String[] { "(" });
        setCloseDelimiters(new String[] { ")" });
        // Of the three syntaxes shown, only this one sets a stop character.
        setStopCharacter(';');
        setBooleanLogic(true);
        setZeroIndexing(true);
        setNameFirstCharacters(new char[] { '_', '$' });
        setNameNextCharacters(new char[] { '_', '$' });
        setEscapeType(SLASH_QUOTE_ESCAPE);

        unaryOperators = new Hashtable<>();
        unaryOperators.put("+", new Operator.UnaryPositive());
        unaryOperators.put("-", new Operator.UnaryNegative());
        unaryOperators.put("!", new Operator.Not());
        // Unlike the default syntax, this one has no "!!" entry for Factorial.
        unaryOperators.put("~", new Operator.BitwiseComplement());

        // There is no "**" key, so exponentiation is reachable only through "Math.pow".
        binaryOperators = new Hashtable<>();
        binaryOperators.put("+", new Operator.Add());
        binaryOperators.put("-", new Operator.Subtract());
        binaryOperators.put("*", new Operator.Multiply());
        binaryOperators.put("/", new Operator.Divide());
        binaryOperators.put("%", new Operator.Remainder());
        binaryOperators.put("&&", new Operator.LogicalAnd());
        binaryOperators.put("||", new Operator.LogicalOr());
        binaryOperators.put("&", new Operator.BitwiseAnd());
        binaryOperators.put("|", new Operator.BitwiseOr());
        binaryOperators.put("^", new Operator.BitwiseXOR());
        binaryOperators.put("==", new Operator.Equal());
        binaryOperators.put("!=", new Operator.NotEqual());
        binaryOperators.put("<", new Operator.LessThan());
        binaryOperators.put(">", new Operator.GreaterThan());
        binaryOperators.put("<=", new Operator.LessThanOrEqual());
        binaryOperators.put(">=", new Operator.GreaterThanOrEqual());
        binaryOperators.put(">>>", new Operator.RightShiftZeroExtension());
        binaryOperators.put(">>", new Operator.RightShiftSignExtension());
        binaryOperators.put("<<", new Operator.LeftShift());
        binaryOperators.put("?", new Operator.Condition());
        // As in the default syntax, the conditional is split into separate "?" and ":" entries.
        binaryOperators.put(":", new Operator.Else());

        functions = new Hashtable<>();
        // Each key carries the "Math." prefix as part of its text, so a lookup of "abs" alone
        // finds nothing in this table.
        functions.put("Math.abs", new Function.AbsoluteValue());
        functions.put("Math.sqrt", new Function.SquareRoot());
        functions.put("Math.exp", new Function.ExponentialFunction());
        functions.put("Math.log", new Function.Log());
        functions.put("Math.floor", new Function.Floor());
        functions.put("Math.ceil", new Function.Ceiling());
        functions.put("Math.round", new Function.Round());
        functions.put("Math.sin", new Function.Sine());
        functions.put("Math.cos", new Function.Cosine());
        functions.put("Math.tan", new Function.Tangent());
        functions.put("Math.asin", new Function.ArcSine());
        functions.put("Math.acos", new Function.ArcCosine());
        functions.put("Math.atan", new Function.ArcTangent());
        functions.put("Math.pow", new Function.Power());
        // "Math.min" and "Math.max" reuse the Minimum and Maximum classes that the default syntax
        // keys as "min" and "max".
        functions.put("Math.min", new Function.Minimum());
        functions.put("Math.max", new Function.Maximum());

        constants = new Hashtable<>();
        constants.put("true", new Boolean(true));
        constants.put("false", new Boolean(false));
        // The numeric constants are qualified as "Math.PI", "Math.E" and "Double.NaN", while
        // "true" and "false" stay bare.
        constants.put("Math.PI", new Double(Math.PI));
        constants.put("Math.E", new Double(Math.E));
        constants.put("Double.NaN", new Double(Double.NaN));
    }

}
