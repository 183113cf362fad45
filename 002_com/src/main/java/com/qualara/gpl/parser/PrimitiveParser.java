/*
 * Turns one piece of statement text into a Primitive, picking how to build it by comparing the
 * requested class against a fixed list of primitive classes. The text arrives with quoted strings
 * already replaced by $$n markers from the shared QuoteHider. Branches that need the literal text
 * send it back through that hider, either stripping the surrounding quotes (restore) or keeping
 * them (restoreQuotes); the other branches pass the marked text on unchanged. A bare "*" is read
 * as a wildcard in the StringPrimitive and IntegerPrimitive branches, and wildcardAllowed is also
 * passed to PositionPrimitive.
 */
package com.qualara.gpl.parser;

import com.qualara.gpl.semantics.GplLibrary;
import com.qualara.gpl.semantics.Library;
import com.qualara.gpl.syntax.expressions.ArithmeticExpression;
import com.qualara.gpl.syntax.expressions.Expression;
import com.qualara.gpl.syntax.expressions.ExpressionBuilder;
import com.qualara.gpl.syntax.expressions.InvalidExpressionException;
import com.qualara.gpl.syntax.primitive.Aesthetic;
import com.qualara.gpl.syntax.primitive.DataValuePrimitive;
import com.qualara.gpl.syntax.primitive.DimensionPrimitive;
import com.qualara.gpl.syntax.primitive.IntegerPrimitive;
import com.qualara.gpl.syntax.primitive.LengthPrimitive;
import com.qualara.gpl.syntax.primitive.MapVariableName;
import com.qualara.gpl.syntax.primitive.PositionPrimitive;
import com.qualara.gpl.syntax.primitive.Primitive;
import com.qualara.gpl.syntax.primitive.RealPrimitive;
import com.qualara.gpl.syntax.primitive.ScaleName;
import com.qualara.gpl.syntax.primitive.SourceName;
import com.qualara.gpl.syntax.primitive.StringPrimitive;
import com.qualara.gpl.syntax.primitive.SystemConstant;
import com.qualara.gpl.syntax.primitive.SystemConstantPair;
import com.qualara.gpl.syntax.primitive.SystemVariableName;
import com.qualara.gpl.syntax.primitive.UserVariableName;
import com.qualara.gpl.util.NeverShouldHappenException;
import com.qualara.vis.util.StringUtilities;

/**
 * Parses primitives.
 */
final class PrimitiveParser {
    /**
     * Library singleton used to look up system constants by name.
     */
    private static final Library lib = GplLibrary.getInstance();

    /**
     * Must be the same QuoteHider that hid the quotes in the incoming text, because each $$n
     * marker is an index into that hider's string table.
     */
    private final QuoteHider quoteHider;

    PrimitiveParser(QuoteHider quoteHider) {
        this.quoteHider = quoteHider;
    }

    /**
     * Parses a primitive of the given class.
     *
     * @param primitiveClass The specific type of primitive to be parsed, as a
     *                         class object.
     * @param s                The String representation of the primitive.  This
     *                         parameter must not have quotes--they must be replaced with quote-dollar indicator pairs.
     * @param wildcardAllowed  Specifies true iff the wildcard form should be
     *                         allowed and interpreted as a wildcard.
     * @throws com.qualara.gpl.syntax.expressions.InvalidExpressionException If s is
     *                                                                      not a well-formed expression.
     */
    Primitive parse(Class primitiveClass, String s, boolean wildcardAllowed)
            throws InvalidExpressionException {
        // Class.equals is an exact match, so a subclass of a listed primitive class is not matched
        // and falls through to the final exception.
        if (primitiveClass.equals(PositionPrimitive.class)) {
            return PositionPrimitive.getPrimitive(s, wildcardAllowed, quoteHider);
        } else if (primitiveClass.equals(StringPrimitive.class)) {
            // The wildcard test runs before restoring quotes, so only a bare asterisk counts; a
            // quoted "*" arrives as a $$n marker and becomes an ordinary string.
            if (s.equals("*")) {
                //this means the string's value doesn't matter
                if (wildcardAllowed) {
                    return StringPrimitive.wildcardInstance();
                } else {
                    // The rejected wildcard surfaces as an unchecked IllegalArgumentException
                    // rather than an InvalidExpressionException.
                    throw new IllegalArgumentException("wildcard isn't allowed!");
                }
            }
            // restore accepts only text that is exactly one $$n marker, then drops the outer
            // quotes: a table entry "ab" under $$0 yields ab.
            String sUnquoted = quoteHider.restore(s);
            return new StringPrimitive(sUnquoted);
        } else if (primitiveClass.equals(RealPrimitive.class)) {
            double d = StringUtilities.parseDouble(s);
            return new RealPrimitive(d);
        } else if (primitiveClass.equals(SystemConstant.class)) {
            // restoreQuotes puts the stored text back with its quote characters and resolves
            // escapes, so the lookup name keeps any quotes it had.
            return lib.getConstant(quoteHider.restoreQuotes(s));
        } else if (primitiveClass.equals(Aesthetic.class)) {
            return lib.getConstant(s);
        } else if (primitiveClass.equals(IntegerPrimitive.class)) {
            // When wildcards are not allowed, "*" falls through to Long.parseLong below.
            if (wildcardAllowed && s.equals("*")) {
                return IntegerPrimitive.wildcardInstance();
            }
            // Long.parseLong throws an unchecked NumberFormatException for text such as "1.5" or
            // "*", not InvalidExpressionException.
            long i = Long.parseLong(s);
            return new IntegerPrimitive(i);
        } else if (primitiveClass.equals(DimensionPrimitive.class)) {
            //dimension must not be in quotes
            return new DimensionPrimitive(s);
        } else if (primitiveClass.equals(SourceName.class)) {
            return new SourceName(s);
        } else if (primitiveClass.equals(Expression.class)) {
            // Quotes are kept here so that string literals inside the expression stay delimited
            // for ExpressionBuilder.
            String sUnquoted = quoteHider.restoreQuotes(s);
            Expression expr = ExpressionBuilder.build(sUnquoted);
            return expr;
        } else if (primitiveClass.equals(ArithmeticExpression.class)) {
            String sUnquoted = quoteHider.restoreQuotes(s);
            ArithmeticExpression expr = new ArithmeticExpression(sUnquoted);
            return expr;
        } else if (primitiveClass.equals(UserVariableName.class)) {
            return new UserVariableName(s);
        } else if (primitiveClass.equals(ScaleName.class)) {
            return new ScaleName(s);
        } else if (primitiveClass.equals(MapVariableName.class)) {
            return new MapVariableName(s);
        } else if (primitiveClass.equals(SystemConstantPair.class)) {
            // The pair text is expected in the form "(first,second)", and the hider is passed so
            // both halves can be restored.
            return SystemConstantPairParser.parse(s, quoteHider);
        } else if (primitiveClass.equals(LengthPrimitive.class)) {
            return new LengthPrimitive(s);
        } else if (primitiveClass.equals(DataValuePrimitive.class)) {
            return new DataValuePrimitive(s);
        } else if (primitiveClass.equals(SystemVariableName.class)) {
            // Matching ignores case, so "unity" and "UNITY" both map to the same constant.
            if (s.equalsIgnoreCase(SystemVariableName.UNITY.getIdentifier())) {
                return SystemVariableName.UNITY;
            } else if (s.equalsIgnoreCase(SystemVariableName.NULL.getIdentifier())) {
                return SystemVariableName.NULL;
            } else {
                throw new IllegalArgumentException(s + " is suppose to represent " +
                        "a SystemVariable but does not match any defined.");
            }
        } else if (primitiveClass.equals(DimensionPrimitive.class)) {
            //dimension must not be in quotes
            return new DimensionPrimitive(s);
        } else {
            // Reached for any class not in the list above.
            throw new NeverShouldHappenException("Unknown primitive parsing target class: " + primitiveClass);
        }
    }
}
