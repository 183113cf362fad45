/*
 * Sets up a C-like expression syntax with case-sensitive names, zero-based indexing, slash-style
 * quote escapes, parentheses as the only grouping pair, and C operators and math functions. The
 * settings come first, then the unary, binary, function and constant tables are created and filled
 * by direct puts.
 */
package com.qualara.parser;

import java.util.Hashtable;

/**
 *  Syntax definition modelled on C.
 *
 *  @see  Syntax
 */
public class SyntaxC extends Syntax {

    /**
     *  This will build the valid tokens for parsing.
     */
    public SyntaxC() {
        setParseOrder(INFIX);
        setOpenDelimiters( new String[] { "(" } );
        setCloseDelimiters( new String[] { ")" } );
        // Case sensitivity is on, so lookups match keys exactly: "NaN" must be written with that
        // casing, and "Sqrt" finds nothing.
        setCaseSensitivity( true );
        setBooleanLogic( false );
        setZeroIndexing( true );
        // Only the underscore is added to the letters, and to the letters and digits for later
        // characters, so '$' is not a name character here, while the inherited alphanumeric
        // characters still include it.
        setNameFirstCharacters(new char[] {'_'});
        setNameNextCharacters(new char[] {'_'});
        setEscapeType(SLASH_QUOTE_ESCAPE);
        unaryOperators = new Hashtable();
        // The plus and minus symbols are also keys in the binary table; the two tables are
        // separate, so the unary and binary forms of one symbol map to different Operator objects.
        unaryOperators.put( "+", new Operator.UnaryPositive() );
        unaryOperators.put( "-", new Operator.UnaryNegative() );
        unaryOperators.put( "!", new Operator.Not() );
        unaryOperators.put( "~", new Operator.BitwiseComplement() );
        binaryOperators = new Hashtable();
        binaryOperators.put( "+", new Operator.Add() );
        binaryOperators.put( "-", new Operator.Subtract() );
        binaryOperators.put( "*", new Operator.Multiply() );
        binaryOperators.put( "/", new Operator.Divide() );
        binaryOperators.put( "%", new Operator.Remainder() );
        binaryOperators.put( "&&", new Operator.LogicalAnd() );
        binaryOperators.put( "||", new Operator.LogicalOr() );
        binaryOperators.put( "&", new Operator.BitwiseAnd() );
        binaryOperators.put( "|", new Operator.BitwiseOr() );
        binaryOperators.put( "^", new Operator.BitwiseXOR() );
        binaryOperators.put( "==", new Operator.Equal() );
        binaryOperators.put( "!=", new Operator.NotEqual() );
        binaryOperators.put( "<" , new Operator.LessThan() );
        binaryOperators.put( ">" , new Operator.GreaterThan() );
        binaryOperators.put( "<=", new Operator.LessThanOrEqual() );
        binaryOperators.put( ">=", new Operator.GreaterThanOrEqual() );
        // Each shift symbol is its own key and get matches whole strings, so ">>>", ">>" and ">"
        // resolve to different operators.
        binaryOperators.put( ">>>", new Operator.RightShiftZeroExtension() );
        binaryOperators.put( ">>", new Operator.RightShiftSignExtension() );
        binaryOperators.put( "<<" , new Operator.LeftShift() );
        // The ternary form is held as two binary operators, with "?" mapped to Condition and ":"
        // mapped to Else.
        binaryOperators.put( "?" , new Operator.Condition() );
        binaryOperators.put( ":" , new Operator.Else() );
        functions = new Hashtable();
        functions.put( "fabs", new Function.AbsoluteValue() );
        functions.put( "sqrt", new Function.SquareRoot() );
        functions.put( "exp", new Function.ExponentialFunction() );
        functions.put( "log", new Function.Log() );
        functions.put( "log10", new Function.Log10() );
        functions.put( "floor", new Function.Floor() );
        functions.put( "ceil", new Function.Ceiling() );
        functions.put( "modf", new Function.Modulo() );
        functions.put( "sin", new Function.Sine() );
        functions.put( "cos", new Function.Cosine() );
        functions.put( "tan", new Function.Tangent() );
        functions.put( "asin", new Function.ArcSine() );
        functions.put( "acos", new Function.ArcCosine() );
        functions.put( "atan", new Function.ArcTangent() );
        functions.put( "atan2", new Function.Atan2() );
        functions.put( "sinh", new Function.HyperbolicSine() );
        functions.put( "cosh", new Function.HyperbolicCosine() );
        functions.put( "tanh", new Function.HyperbolicTangent() );
        functions.put( "pow", new Function.Power() );
        functions.put( "strlen", new Function.StringLength() );
        functions.put( "strstr", new Function.IndexOf() );
        functions.put( "strncat", new Function.Concatenate() );
        constants = new Hashtable();
        constants.put( "NaN", new Double( Double.NaN ) );
    }
}
