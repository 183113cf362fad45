/*
 * Configures the inherited Syntax settings and fills the operator, function and constant tables
 * for a BASIC-like expression language. The settings are applied first, then each table is created
 * and filled by direct puts, so the Syntax getters and is-methods can find these entries
 * afterwards.
 */
package com.qualara.parser;

import java.util.Hashtable;

/**
 *  Syntax definition modelled on BASIC.
 *
 *  @see  Syntax
 */
public class SyntaxBASIC extends Syntax {

    /**
     *  This will build the valid tokens for parsing.
     */
    public SyntaxBASIC() {
        setParseOrder(INFIX);
        setOpenDelimiters( new String[] { "(" } );
        setCloseDelimiters( new String[] { ")" } );
        // The dot joins letters and digits among the characters that isAlphanumericCharacter
        // accepts.
        setAlphanumericCharacters( new char[] { '_', '$', '.' } );
        // With case sensitivity off, lookups lowercase the symbol before searching the table, so
        // every key below is written in lower case; a key holding an upper-case letter could never
        // be matched.
        setCaseSensitivity( false );
        setBooleanLogic( false );
        // Indexing starts at 1 rather than 0.
        setZeroIndexing( false );
        setNameFirstCharacters(new char[] {'_', '$'});
        setNameNextCharacters(new char[] {'_', '$'});
        setEscapeType(DOUBLE_QUOTE_ESCAPE);
        // The tables stay null until they are assigned here, and the add, remove and lookup
        // methods in Syntax use them directly.
        unaryOperators = new Hashtable();
        unaryOperators.put( "+", new Operator.UnaryPositive() );
        unaryOperators.put( "-", new Operator.UnaryNegative() );
        unaryOperators.put( "~", new Operator.Not() );
        binaryOperators = new Hashtable();
        binaryOperators.put( "+", new Operator.Add() );
        binaryOperators.put( "-", new Operator.Subtract() );
        binaryOperators.put( "*", new Operator.Multiply() );
        binaryOperators.put( "/", new Operator.Divide() );
        binaryOperators.put( "^", new Operator.Exponent() );
        binaryOperators.put( "and", new Operator.LogicalAnd() );
        binaryOperators.put( "or", new Operator.LogicalOr() );
        binaryOperators.put( "=", new Operator.Equal() );
        binaryOperators.put( "<>", new Operator.NotEqual() );
        binaryOperators.put( "<" , new Operator.LessThan() );
        binaryOperators.put( ">" , new Operator.GreaterThan() );
        binaryOperators.put( "<=", new Operator.LessThanOrEqual() );
        binaryOperators.put( ">=", new Operator.GreaterThanOrEqual() );
        functions = new Hashtable();
        functions.put( "int", new Function.IntegerPart() );
        functions.put( "sgn", new Function.Sign() );
        functions.put( "abs", new Function.AbsoluteValue() );
        functions.put( "sqr", new Function.SquareRoot() );
        functions.put( "exp", new Function.ExponentialFunction() );
        functions.put( "log", new Function.Log() );
        functions.put( "sin", new Function.Sine() );
        functions.put( "cos", new Function.Cosine() );
        functions.put( "tan", new Function.Tangent() );
        functions.put( "asn", new Function.ArcSine() );
        functions.put( "acs", new Function.ArcCosine() );
        functions.put( "atn", new Function.ArcTangent() );
        functions.put( "rnd", new Function.UniformRandom() );
        functions.put( "mid$", new Function.Midstring() );
        functions.put( "lcase$", new Function.LowerCase() );
        functions.put( "ucase$", new Function.UpperCase() );
        functions.put( "str$", new Function.NumberToString() );
        functions.put( "val", new Function.StringToNumber() );
        constants = new Hashtable();
        // The truth constants are stored as the doubles 1.0 and 0.0, which fits boolean logic
        // being turned off above.
        constants.put("true", new Double(1.0));
        constants.put("false", new Double(0.0));
        constants.put("nan", new Double(Double.NaN));
    }
}
