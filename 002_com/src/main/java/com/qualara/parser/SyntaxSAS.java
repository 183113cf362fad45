/*
 * Configures a Syntax for SAS-style infix text. After the token rules are set, the constructor
 * fills four inherited Hashtables with lower-case keys for unary operators, binary operators,
 * functions and constants. Several spellings often lead to one behaviour; for example, "lt" and
 * "<" both map to LessThan, and each key holds its own Operator or Function instance. Unlike
 * SyntaxMathML, no assignment operator is set. The class has no other members, so its state is
 * fixed when the constructor returns.
 */
package com.qualara.parser;

import java.util.Hashtable;

/**
 * The syntax for SAS expressions.
 */
public class SyntaxSAS extends Syntax
{
    /**
     * Constructs the SAS syntax.
     */
    public SyntaxSAS()
    {
        // Set basic syntax characteristics.
        this.setParseOrder(Syntax.INFIX);
        // Parentheses are the only delimiter pair, with one entry in each array.
        this.setOpenDelimiters(new String[] {"("});
        this.setCloseDelimiters(new String[] {")"});
        // '.' is among the alphanumeric characters along with '_' and '$', and the lone "." is
        // also the key for the NaN constant at the end.
        this.setAlphanumericCharacters(new char[] {'_', '$', '.'});
        // ';' is the stop character, while SyntaxMathML passes '\0' and SyntaxSPSS sets none.
        this.setStopCharacter(';');
        this.setCaseSensitivity(false);
        // Boolean logic is off here, while SyntaxMathML switches it on.
        this.setBooleanLogic(false);
        // Zero indexing is switched off, as it is in SyntaxSPSS. SyntaxMathML does not call this
        // setter.
        this.setZeroIndexing(false);
        this.setNameFirstCharacters(new char[] {'_', '$'});
        this.setNameNextCharacters(new char[] {'_', '$'});
        this.setEscapeType(SLASH_QUOTE_ESCAPE);

        // Add each unary operator to the table of unary operators.  Unary versions
        // of addition and subtraction operators are defined first, then the
        // "not" operators.
        unaryOperators = new Hashtable<String,Operator>();
        unaryOperators.put("+", new Operator.UnaryPositive());
        unaryOperators.put("-", new Operator.UnaryNegative());
        unaryOperators.put("\u00AC", new Operator.Not()); // NOT SIGN
        // The word "not" and the NOT SIGN above map to two separate Not instances.
        unaryOperators.put("not", new Operator.Not());

        // Add each binary operator to the table of binary operators, first the
        // arithmetic and logical operators, then the relational operators.
        binaryOperators = new Hashtable<String,Operator>();
        binaryOperators.put("+", new Operator.Add());
        // "||" reaches the same Add operator class as "+", so whatever Add does with its operand
        // types applies to both spellings.
        binaryOperators.put("||", new Operator.Add());
        binaryOperators.put("-", new Operator.Subtract());
        binaryOperators.put("*", new Operator.Multiply());
        binaryOperators.put("/", new Operator.Divide());
        binaryOperators.put("**", new Operator.Exponent());
        binaryOperators.put("and", new Operator.LogicalAnd());
        // The single characters "&" and "|" map to logical And and Or, while the two-character
        // "||" above maps to Add. "|" and "||" are therefore distinct keys with different
        // operators.
        binaryOperators.put("&", new Operator.LogicalAnd());
        binaryOperators.put("or", new Operator.LogicalOr());
        binaryOperators.put("|", new Operator.LogicalOr());
        binaryOperators.put("eq", new Operator.Equal());
        // "=" maps to Equal. Because this constructor sets no assignment operator, "=" appears in
        // these tables only as a comparison.
        binaryOperators.put("=", new Operator.Equal());
        binaryOperators.put("ne", new Operator.NotEqual());
        // This key begins with the same NOT SIGN that is a unary key, so the two keys differ only
        // by the trailing "=".
        binaryOperators.put("\u00AC=", new Operator.NotEqual()); // NOT SIGN =
        binaryOperators.put("lt", new Operator.LessThan());
        binaryOperators.put("<", new Operator.LessThan());
        binaryOperators.put("gt", new Operator.GreaterThan());
        binaryOperators.put(">", new Operator.GreaterThan());
        binaryOperators.put("le", new Operator.LessThanOrEqual());
        binaryOperators.put("<=", new Operator.LessThanOrEqual());
        binaryOperators.put("ge", new Operator.GreaterThanOrEqual());
        binaryOperators.put(">=", new Operator.GreaterThanOrEqual());

        // Add each library function to the table of functions,
        // first record functions, then mathematical functions, then statistical
        // functions, then functions for working with string data, and finally
        // functions for cumulative density, inverse cumulative density and
        // random number generation.
        functions = new Hashtable<String,Function>();
        // Function keys here are plain lower-case words, while SyntaxMathML keys the same classes
        // with tags.
        functions.put("lag", new Function.Lag());
        // "_obs_" maps to Record, the class that SyntaxSPSS keys as "$casenum".
        functions.put("_obs_", new Function.Record());
        functions.put("abs", new Function.AbsoluteValue());
        functions.put("sign", new Function.Sign());
        functions.put("sqrt", new Function.SquareRoot());
        functions.put("exp", new Function.ExponentialFunction());
        // "log" maps to Log, and "log2" and "log10" map to Log2 and Log10. In SyntaxMathML, by
        // contrast, "<log/>" maps to Log10.
        functions.put("log", new Function.Log());
        functions.put("log2", new Function.Log2());
        functions.put("log10", new Function.Log10());
        functions.put("ceil", new Function.Ceiling());
        functions.put("floor", new Function.Floor());
        functions.put("int", new Function.IntegerPart());
        functions.put("rnd", new Function.Round());
        functions.put("mod", new Function.Modulo());
        functions.put("sin", new Function.Sine());
        functions.put("cos", new Function.Cosine());
        functions.put("tan", new Function.Tangent());
        functions.put("arsin", new Function.ArcSine());
        functions.put("arcos", new Function.ArcCosine());
        functions.put("atan", new Function.ArcTangent());
        functions.put("lgamma", new Function.LogGamma());
        functions.put("sum", new Function.Sum());
        functions.put("mean", new Function.Mean());
        functions.put("std", new Function.StandardDeviation());
        functions.put("stderr", new Function.StandardError());
        functions.put("variance", new Function.Variance());
        functions.put("cv", new Function.CoefficientOfVariation());
        functions.put("min", new Function.Minimum());
        functions.put("max", new Function.Maximum());
        // "nmiss" maps to Missing and "n" maps to NotMissing.
        functions.put("nmiss", new Function.Missing());
        functions.put("n", new Function.NotMissing());
        functions.put("median", new Function.Median());
        functions.put("rank", new Function.Rank());
        functions.put("length", new Function.StringLength());
        functions.put("substr", new Function.Substring());
        functions.put("upcase", new Function.UpperCase());
        functions.put("index", new Function.IndexOf());
        functions.put("trim", new Function.Trim());
        // Most "prob" names map to CDF classes. However, "poisson" below also maps to PoissonCDF
        // without that prefix, and "probit" maps to NormalInverseCDF.
        functions.put("probnorm", new Function.NormalCDF());
        functions.put("probt", new Function.TCDF());
        functions.put("probf", new Function.FCDF());
        functions.put("probchi", new Function.ChisquareCDF());
        functions.put("probgam", new Function.GammaCDF());
        functions.put("probbeta", new Function.BetaCDF());
        functions.put("probbnml", new Function.BinomialCDF());
        functions.put("poisson", new Function.PoissonCDF());
        functions.put("probit", new Function.NormalInverseCDF());
        functions.put("gaminv", new Function.GammaInverseCDF());
        functions.put("betainv", new Function.BetaInverseCDF());
        // "uniform" and "ranuni", and likewise "normal" and "rannor", give two keys for one class,
        // each key with its own instance.
        functions.put("uniform", new Function.UniformRandom());
        functions.put("normal", new Function.NormalRandom());
        functions.put("ranuni", new Function.UniformRandom());
        functions.put("rannor", new Function.NormalRandom());
        functions.put("rangam", new Function.GammaRandom());
        functions.put("ranexp", new Function.ExponentialRandom());
        functions.put("ranbin", new Function.BinomialRandom());
        functions.put("ranpoi", new Function.PoissonRandom());

        // Add each constant to the table of constants.  The only constant is
        // the missing value ".".
        constants = new Hashtable<String,Object>();
        // "." maps to Double.NaN, which compares unequal to itself under ==. A test for this value
        // needs Double.isNaN or Double.equals.
        constants.put(".", new Double(Double.NaN));
    }
}
