/*
 * Configures a Syntax for SPSS-style infix text. Token rules come first; then four inherited
 * Hashtables receive lower-case keys for unary operators, binary operators, functions and
 * constants. Many behaviours have two or more spellings, such as four keys for NotEqual, or both
 * "cdfnorm" and "cdf.normal" for NormalCDF, and each key gets its own instance. The distribution
 * functions are grouped under the dotted prefixes cdf., idf. and rv. The class has no other
 * members, so its state is fixed once the constructor returns.
 */
package com.qualara.parser;

import java.util.Hashtable;

/**
 * The syntax for SPSS expressions.
 */
public class SyntaxSPSS extends Syntax
{
    /**
     * Constructs the SPSS syntax.
     */
    public SyntaxSPSS()
    {
        // Set basic syntax characteristics.
        this.setParseOrder(Syntax.INFIX);
        // Parentheses are the only delimiter pair.
        this.setOpenDelimiters(new String[] {"("});
        this.setCloseDelimiters(new String[] {")"});
        // '.' is allowed along with '_' and '$', and the dotted function keys below, such as
        // "cdf.normal", contain it.
        this.setAlphanumericCharacters(new char[] {'_', '$', '.'});
        // "to" is set as the sequence operator; neither SyntaxSAS nor SyntaxMathML sets one.
        this.setSequenceOperator("to");
        this.setCaseSensitivity(false);
        this.setZeroIndexing(false);
        this.setBooleanLogic(false);
        // The first character of a name may be '@', '#' or '$', while the following characters may
        // be '_', '$' or '.'. The keys "$sysmis" and "$casenum" below start with '$'.
        this.setNameFirstCharacters(new char[] {'@', '#', '$'});
        this.setNameNextCharacters(new char[] {'_', '$', '.'});
        // DOUBLE_QUOTE_ESCAPE is chosen here, where SyntaxSAS uses SLASH_QUOTE_ESCAPE.
        this.setEscapeType(DOUBLE_QUOTE_ESCAPE);

        // Add each unary operator to the table of unary operators.  Unary versions
        // of addition and subtraction operators are defined first, then the
        // "not" operators.
        unaryOperators = new Hashtable<String,Operator>();
        unaryOperators.put("+", new Operator.UnaryPositive());
        unaryOperators.put("-", new Operator.UnaryNegative());
        unaryOperators.put("not", new Operator.Not());
        unaryOperators.put("\u00AC", new Operator.Not());
        unaryOperators.put("~", new Operator.Not());

        // Add each binary operator to the table of binary operators, first the
        // arithmetic and logical operators, then the relational operators.
        binaryOperators = new Hashtable<String,Operator>();
        binaryOperators.put("+", new Operator.Add());
        binaryOperators.put("-", new Operator.Subtract());
        binaryOperators.put("*", new Operator.Multiply());
        binaryOperators.put("/", new Operator.Divide());
        binaryOperators.put("**", new Operator.Exponent());
        binaryOperators.put("and", new Operator.LogicalAnd());
        binaryOperators.put("or", new Operator.LogicalOr());
        binaryOperators.put("eq", new Operator.Equal());
        binaryOperators.put("=", new Operator.Equal());
        binaryOperators.put("ne", new Operator.NotEqual());
        binaryOperators.put("~=", new Operator.NotEqual());
        binaryOperators.put("\u00AC=", new Operator.NotEqual());
        binaryOperators.put("<>", new Operator.NotEqual());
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
        // functions, then functions for working with string data, then
        // cumulative density functions, then inverse cumulative density
        // functions, and finally random number generation functions.
        functions = new Hashtable<String,Function>();
        // Lag and Record come first, and Record is keyed "$casenum", which starts with '$', one of
        // the name first characters set above.
        functions.put("lag", new Function.Lag());
        functions.put("$casenum", new Function.Record());
        // "$date" and "$time" each hold a separate DateFunction instance, just as "<&date/>" and
        // "<&time/>" do in SyntaxMathML.
        functions.put("$date", new Function.DateFunction());
        functions.put("$time", new Function.DateFunction());
        functions.put("abs", new Function.AbsoluteValue());
        functions.put("sign", new Function.Sign());
        functions.put("sqrt", new Function.SquareRoot());
        functions.put("exp", new Function.ExponentialFunction());
        // "ln" maps to Log and "lg10" maps to Log10, while SyntaxSAS keys Log as "log".
        functions.put("ln", new Function.Log());
        functions.put("lg10", new Function.Log10());
        // "trunc" maps to IntegerPart, so negative values are truncated toward zero.
        functions.put("trunc", new Function.IntegerPart());
        functions.put("rnd", new Function.Round());
        functions.put("mod", new Function.Modulo());
        functions.put("sin", new Function.Sine());
        functions.put("cos", new Function.Cosine());
        functions.put("tan", new Function.Tangent());
        functions.put("arsin", new Function.ArcSine());
        functions.put("artan", new Function.ArcTangent());
        functions.put("lngamma", new Function.LogGamma());
        functions.put("sum", new Function.Sum());
        functions.put("mean", new Function.Mean());
        // "sd" corresponds to "std" in SyntaxSAS and "<sdev/>" in SyntaxMathML; all three map to
        // StandardDeviation.
        functions.put("sd", new Function.StandardDeviation());
        functions.put("variance", new Function.Variance());
        functions.put("cfvar", new Function.CoefficientOfVariation());
        functions.put("min", new Function.Minimum());
        functions.put("max", new Function.Maximum());
        functions.put("nmiss", new Function.Missing());
        functions.put("nvalid", new Function.NotMissing());
        functions.put("length", new Function.StringLength());
        functions.put("substring", new Function.Substring());
        functions.put("lower", new Function.LowerCase());
        functions.put("upcase", new Function.UpperCase());
        functions.put("index", new Function.IndexOf());
        functions.put("concat", new Function.Concatenate());
        // "string" maps to NumberToString and "number" maps to StringToNumber.
        functions.put("string", new Function.NumberToString());
        functions.put("number", new Function.StringToNumber());
        functions.put("ltrim", new Function.LeftTrim());
        functions.put("rtrim", new Function.RightTrim());
        // "cdfnorm" and "cdf.normal" both map to NormalCDF, and "probit" and "idf.normal" both map
        // to NormalInverseCDF. Each key holds its own instance.
        functions.put("cdfnorm", new Function.NormalCDF());
        // "uniform" and "normal" duplicate "rv.uniform" and "rv.normal" further down, again as
        // separate instances.
        functions.put("uniform", new Function.UniformRandom());
        functions.put("normal", new Function.NormalRandom());
        functions.put("probit", new Function.NormalInverseCDF());
        // The cdf., idf. and rv. groups each hold twelve keys in the same order: uniform, normal,
        // t, f, chisq, gamma, beta, exp, logistic, weibull, binom, poisson.
        functions.put("cdf.uniform", new Function.UniformCDF());
        functions.put("cdf.normal", new Function.NormalCDF());
        functions.put("cdf.t", new Function.TCDF());
        functions.put("cdf.f", new Function.FCDF());
        functions.put("cdf.chisq", new Function.ChisquareCDF());
        functions.put("cdf.gamma", new Function.GammaCDF());
        functions.put("cdf.beta", new Function.BetaCDF());
        functions.put("cdf.exp", new Function.ExponentialCDF());
        functions.put("cdf.logistic", new Function.LogisticCDF());
        // No Function.StudentizedRangeCDF().
        functions.put("cdf.weibull", new Function.WeibullCDF());
        functions.put("cdf.binom", new Function.BinomialCDF());
        functions.put("cdf.poisson", new Function.PoissonCDF());
        functions.put("idf.uniform", new Function.UniformInverseCDF());
        functions.put("idf.normal", new Function.NormalInverseCDF());
        functions.put("idf.t", new Function.TInverseCDF());
        functions.put("idf.f", new Function.FInverseCDF());
        functions.put("idf.chisq", new Function.ChisquareInverseCDF());
        functions.put("idf.gamma", new Function.GammaInverseCDF());
        functions.put("idf.beta", new Function.BetaInverseCDF());
        functions.put("idf.exp", new Function.ExponentialInverseCDF());
        functions.put("idf.logistic", new Function.LogisticInverseCDF());
        // No Function.StudentizedRangeInverseCDF().
        functions.put("idf.weibull", new Function.WeibullInverseCDF());
        functions.put("idf.binom", new Function.BinomialInverseCDF());
        functions.put("idf.poisson", new Function.PoissonInverseCDF());
        functions.put("rv.uniform", new Function.UniformRandom());
        functions.put("rv.normal", new Function.NormalRandom());
        functions.put("rv.t", new Function.TRandom());
        functions.put("rv.f", new Function.FRandom());
        functions.put("rv.chisq", new Function.ChisquareRandom());
        functions.put("rv.gamma", new Function.GammaRandom());
        functions.put("rv.beta", new Function.BetaRandom());
        functions.put("rv.exp", new Function.ExponentialRandom());
        functions.put("rv.logistic", new Function.LogisticRandom());
        // No Function.StudentizedRangeRandom().
        functions.put("rv.weibull", new Function.WeibullRandom());
        functions.put("rv.binom", new Function.BinomialRandom());
        functions.put("rv.poisson", new Function.PoissonRandom());

        // Add each constant to the table of constants.  Constants are stored as 
        // Double objects.  "pi" and "e" are defined first, followed by the
        // system-missing value.
        constants = new Hashtable<String,Object>();
        // Every constant here is a Double; unlike SyntaxMathML, no true or false key is
        // registered.
        constants.put("pi", new Double(Math.PI));
        constants.put("e", new Double(Math.E));
        // "$sysmis" holds Double.NaN, the same value that SyntaxSAS keys as "." and SyntaxMathML
        // keys as "<notanumber/>". NaN is unequal to itself under ==.
        constants.put("$sysmis", new Double(Double.NaN));
    }
}
