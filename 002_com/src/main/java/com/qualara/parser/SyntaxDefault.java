/*
 * Builds the default expression syntax: the constructor sets the Syntax options, then fills four
 * lookup tables keyed by exact token text. The tables hold unary operators, binary operators,
 * functions and constants. Each key maps to a newly created Operator or Function object, or to a
 * boxed Boolean or Double for constants. Nothing is computed here; supporting a new name means
 * adding one put call to the right table. Of the three syntaxes shown, only this one carries the
 * distribution and string functions.
 */
package com.qualara.parser;

import java.util.Hashtable;

/**
* The <code>SyntaxDefault</code> class is the default SPSS Syntax.
*/
public class SyntaxDefault extends Syntax {

    /**
     * Runs after the Syntax constructor, so each setter call and table assignment below replaces
     * whatever value the base class gave those fields.
     */
    public SyntaxDefault() {
        setParseOrder(INFIX);
        // Parentheses are the only grouping pair; the open and close arrays each hold one entry.
        setOpenDelimiters(new String[] { "(" });
        setCloseDelimiters(new String[] { ")" });
        // Of the three syntaxes shown, only this one sets a sequence operator.
        setSequenceOperator("..");
        setCaseSensitivity(true);
        setBooleanLogic(true);
        // Zero indexing is on here, as in the Java syntax, while the FORTRAN syntax turns it off.
        setZeroIndexing(true);
        // The first-character and next-character sets both get the same two symbols, '_' and '$'.
        setNameFirstCharacters(new char[] { '_', '$' });
        setNameNextCharacters(new char[] { '_', '$' });
        setEscapeType(SLASH_QUOTE_ESCAPE);

        // A new Hashtable replaces the inherited field outright rather than adding to it, so any
        // entries set earlier are dropped. Hashtable also rejects null keys and values, so every
        // entry must be a real object.
        unaryOperators = new Hashtable<>();
        // The keys "+" and "-" are also registered in the binary table below, so the token text
        // alone does not say whether the unary or binary operator is meant.
        unaryOperators.put("+", new Operator.UnaryPositive());
        unaryOperators.put("-", new Operator.UnaryNegative());
        unaryOperators.put("!", new Operator.Not());
        unaryOperators.put("~", new Operator.BitwiseComplement());
        // "!!" and "!" are separate keys that share a first character. A lookup of "!!" returns
        // Factorial and a lookup of "!" returns Not, and the table itself holds no order between
        // them.
        unaryOperators.put("!!", new Operator.Factorial());

        binaryOperators = new Hashtable<>();
        binaryOperators.put("+", new Operator.Add());
        binaryOperators.put("-", new Operator.Subtract());
        binaryOperators.put("*", new Operator.Multiply());
        binaryOperators.put("/", new Operator.Divide());
        binaryOperators.put("%", new Operator.Remainder());
        // Like "!!", "**" shares its first character with "*" yet is its own key, mapping to
        // Exponent.
        binaryOperators.put("**", new Operator.Exponent());
        binaryOperators.put("&&", new Operator.LogicalAnd());
        binaryOperators.put("||", new Operator.LogicalOr());
        // The single "&" and "|" map to the bitwise operators, while the doubled "&&" and "||"
        // above map to the logical ones.
        binaryOperators.put("&", new Operator.BitwiseAnd());
        binaryOperators.put("|", new Operator.BitwiseOr());
        binaryOperators.put("^", new Operator.BitwiseXOR());
        binaryOperators.put("==", new Operator.Equal());
        binaryOperators.put("!=", new Operator.NotEqual());
        binaryOperators.put("<", new Operator.LessThan());
        binaryOperators.put(">", new Operator.GreaterThan());
        binaryOperators.put("<=", new Operator.LessThanOrEqual());
        binaryOperators.put(">=", new Operator.GreaterThanOrEqual());
        // The shift keys overlap in prefix with each other and with ">" and ">=". For example,
        // ">>>" maps to the zero-extension shift and ">>" to the sign-extension shift, each as a
        // separate exact key.
        binaryOperators.put(">>>", new Operator.RightShiftZeroExtension());
        binaryOperators.put(">>", new Operator.RightShiftSignExtension());
        binaryOperators.put("<<", new Operator.LeftShift());
        // The conditional is split into two binary entries, "?" for Condition and ":" for Else,
        // rather than one three-operand operator.
        binaryOperators.put("?", new Operator.Condition());
        binaryOperators.put(":", new Operator.Else());

        // Every function name in this table is lower case, and each name gets its own Function
        // object.
        functions = new Hashtable<>();

        functions.put("lag", new Function.Lag());
        functions.put("record", new Function.Record());

        // Date & Time
        functions.put("date", new Function.DateFunction());
        // Both "date" and "time" map to DateFunction, each as a separate instance, so the two
        // names reach the same function class.
        functions.put("time", new Function.DateFunction());

        // Math
        functions.put("abs", new Function.AbsoluteValue());
        functions.put("sign", new Function.Sign());

        // Roots, exponentials and logarithms; "log2" and "log10" have their own entries beside the
        // plain "log".
        functions.put("sqrt", new Function.SquareRoot());
        functions.put("exp", new Function.ExponentialFunction());
        functions.put("log", new Function.Log());
        functions.put("log2", new Function.Log2());
        functions.put("log10", new Function.Log10());

        // "int" maps to IntegerPart and "mod" to Modulo, which is a different class from
        // Remainder, the class behind the "%" operator.
        functions.put("floor", new Function.Floor());
        functions.put("ceil", new Function.Ceiling());
        functions.put("int", new Function.IntegerPart());
        functions.put("round", new Function.Round());
        functions.put("mod", new Function.Modulo());

        // "atan2" maps to its own Atan2 class beside the one-argument "atan".
        functions.put("sin", new Function.Sine());
        functions.put("cos", new Function.Cosine());
        functions.put("tan", new Function.Tangent());
        functions.put("asin", new Function.ArcSine());
        functions.put("acos", new Function.ArcCosine());
        functions.put("atan", new Function.ArcTangent());
        functions.put("atan2", new Function.Atan2());

        // Among the inverse hyperbolic functions, only "atanh" is registered.
        functions.put("sinh", new Function.HyperbolicSine());
        functions.put("cosh", new Function.HyperbolicCosine());
        functions.put("tanh", new Function.HyperbolicTangent());
        functions.put("atanh", new Function.HyperbolicArcTangent());

        functions.put("lgamma", new Function.LogGamma());
        functions.put("gamma", new Function.Gamma());

        functions.put("pow", new Function.Power());

        functions.put("array", new Function.Array());
        functions.put("seq", new Function.Sequence());

        // Statistics over several values; "nmis" maps to Missing and "num" to NotMissing.
        functions.put("sum", new Function.Sum());
        functions.put("product", new Function.Product());
        functions.put("mean", new Function.Mean());
        functions.put("median", new Function.Median());
        functions.put("rank", new Function.Rank());
        functions.put("sd", new Function.StandardDeviation());
        functions.put("se", new Function.StandardError());
        functions.put("variance", new Function.Variance());
        functions.put("cv", new Function.CoefficientOfVariation());
        functions.put("min", new Function.Minimum());
        functions.put("max", new Function.Maximum());
        functions.put("range", new Function.Range());
        functions.put("nmis", new Function.Missing());
        functions.put("num", new Function.NotMissing());

        // String
        functions.put("substring", new Function.Substring());
        // String functions, including conversions to and from numbers and dates through
        // numbertostring, stringtonumber, datetostring and stringtodate.
        functions.put("midstring", new Function.Midstring());
        functions.put("lowercase", new Function.LowerCase());
        functions.put("uppercase", new Function.UpperCase());
        functions.put("length", new Function.StringLength());
        functions.put("trim", new Function.Trim());
        functions.put("ltrim", new Function.LeftTrim());
        functions.put("rtrim", new Function.RightTrim());
        functions.put("indexof", new Function.IndexOf());
        functions.put("concatenate", new Function.Concatenate());
        functions.put("numbertostring", new Function.NumberToString());
        functions.put("stringtonumber", new Function.StringToNumber());
        functions.put("datetostring", new Function.DateToString());
        functions.put("stringtodate", new Function.StringToDate());
        functions.put("replace", new Function.Replace());

        // Statistical Distributions
        functions.put("uniformcdf", new Function.UniformCDF());
        // Distribution functions come in four groups of thirteen, one entry per distribution,
        // named by suffix: "cdf", "density", "cdfinv" and "random". For example, the normal
        // distribution is reachable as normalcdf, normaldensity, normalcdfinv and normalrandom, so
        // adding a distribution means adding one entry to each group.
        functions.put("normalcdf", new Function.NormalCDF());
        functions.put("tcdf", new Function.TCDF());
        functions.put("fcdf", new Function.FCDF());
        functions.put("chisquarecdf", new Function.ChisquareCDF());
        functions.put("gammacdf", new Function.GammaCDF());
        functions.put("betacdf", new Function.BetaCDF());
        functions.put("expocdf", new Function.ExponentialCDF());
        functions.put("logisticcdf", new Function.LogisticCDF());
        functions.put("srangecdf", new Function.StudentizedRangeCDF());
        functions.put("weibullcdf", new Function.WeibullCDF());
        functions.put("binomialcdf", new Function.BinomialCDF());
        functions.put("poissoncdf", new Function.PoissonCDF());

        functions.put("uniformdensity", new Function.UniformDensity());
        functions.put("normaldensity", new Function.NormalDensity());
        functions.put("tdensity", new Function.TDensity());
        functions.put("fdensity", new Function.FDensity());
        functions.put("chisquaredensity", new Function.ChisquareDensity());
        functions.put("gammadensity", new Function.GammaDensity());
        functions.put("betadensity", new Function.BetaDensity());
        functions.put("expodensity", new Function.ExponentialDensity());
        functions.put("logisticdensity", new Function.LogisticDensity());
        functions.put("srangedensity", new Function.StudentizedRangeDensity());
        functions.put("weibulldensity", new Function.WeibullDensity());
        functions.put("binomialdensity", new Function.BinomialDensity());
        functions.put("poissondensity", new Function.PoissonDensity());

        functions.put("uniformcdfinv", new Function.UniformInverseCDF());
        functions.put("normalcdfinv", new Function.NormalInverseCDF());
        functions.put("tcdfinv", new Function.TInverseCDF());
        functions.put("fcdfinv", new Function.FInverseCDF());
        functions.put("chisquarecdfinv", new Function.ChisquareInverseCDF());
        functions.put("gammacdfinv", new Function.GammaInverseCDF());
        functions.put("betacdfinv", new Function.BetaInverseCDF());
        functions.put("expocdfinv", new Function.ExponentialInverseCDF());
        functions.put("logisticcdfinv", new Function.LogisticInverseCDF());
        functions.put("srangecdfinv", new Function.StudentizedRangeInverseCDF());
        functions.put("weibullcdfinv", new Function.WeibullInverseCDF());
        functions.put("binomialcdfinv", new Function.BinomialInverseCDF());
        functions.put("poissoncdfinv", new Function.PoissonInverseCDF());

        functions.put("uniformrandom", new Function.UniformRandom());
        functions.put("normalrandom", new Function.NormalRandom());
        functions.put("trandom", new Function.TRandom());
        functions.put("frandom", new Function.FRandom());
        functions.put("chisquarerandom", new Function.ChisquareRandom());
        functions.put("gammarandom", new Function.GammaRandom());
        functions.put("betarandom", new Function.BetaRandom());
        functions.put("exporandom", new Function.ExponentialRandom());
        functions.put("logisticrandom", new Function.LogisticRandom());
        functions.put("srangerandom", new Function.StudentizedRangeRandom());
        functions.put("weibullrandom", new Function.WeibullRandom());
        functions.put("binomialrandom", new Function.BinomialRandom());
        functions.put("poissonrandom", new Function.PoissonRandom());

        // "datetodouble" sits apart from the string conversions and maps to DateToDouble.
        functions.put("datetodouble", new Function.DateToDouble());

        // Constants are boxed values: Boolean for "true" and "false", Double for the rest.
        constants = new Hashtable<>();
        constants.put("true", new Boolean(true));
        constants.put("false", new Boolean(false));
        constants.put("pi", new Double(Math.PI));
        constants.put("e", new Double(Math.E));
        // "NaN" is the only mixed-case key in this constructor's tables.
        constants.put("NaN", new Double(Double.NaN));
    }

}
