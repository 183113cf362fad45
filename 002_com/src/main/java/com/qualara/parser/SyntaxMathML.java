/*
 * Configures a Syntax for MathML-style markup. The constructor first sets token rules, then fills
 * four inherited lookup tables keyed by tag text: unary operators, binary operators, library
 * functions and constants. Each operator or function key maps to its own newly built Operator or
 * Function object, and each constant key maps to a Boolean or Double value. The same tag text may
 * be a key in more than one table, as "<plus/>" and "<power/>" are, because each table is a
 * separate Hashtable. The class adds no fields or methods of its own, so everything it supplies is
 * fixed once the constructor returns.
 */
package com.qualara.parser;

import java.util.Hashtable;

/**
 * The syntax for MathML expressions.
 */
public class SyntaxMathML extends Syntax
{
    /**
     * Constructs the MathML syntax.
     */
    public SyntaxMathML()
    {
        // Set basic syntax characteristics.
        this.setParseOrder(Syntax.PREFIX);
        // Only space, tab and newline are listed as characters to skip between tokens. SyntaxSAS
        // and SyntaxSPSS never call this setter, so they keep whatever value Syntax itself sets.
        this.setSkipOverCharacters(new char[] {' ', '\t', '\n'});
        // The NUL character '\0' is passed as the stop character, where SyntaxSAS passes ';'.
        this.setStopCharacter('\0');
        // The open and close arrays hold five entries each in matching order, so each opening tag
        // sits at the same index as its closing tag; for example "<apply>" is at index 0 here and
        // "</apply>" is at index 0 in the close list. Keep that alignment when adding or removing
        // a tag.
        this.setOpenDelimiters(new String[] {"<apply>", "<ci>", "<cn>", "<mrow>", "<vector>"});
        this.setCloseDelimiters(new String[] {"</apply>", "</ci>", "</cn>", "</mrow>", "</vector>"});
        // The assignment token "<equals>" is an open tag with no slash, a different string from
        // the self-closing "<eq/>" registered below for the Equal comparison.
        this.setAssignmentOperator("<equals>");
        // Case sensitivity is turned off, and every key added to the tables in this constructor is
        // written in lower case.
        this.setCaseSensitivity(false);
        // Boolean logic is switched on here, while SyntaxSAS and SyntaxSPSS both pass false.
        this.setBooleanLogic(true);
        // The same two extra characters, '_' and '$', are given for both the first character and
        // the following characters of a name.
        this.setNameFirstCharacters(new char[] {'_', '$'});
        this.setNameNextCharacters(new char[] {'_', '$'});
        // NORMAL_ESCAPE is chosen here, while SyntaxSAS uses SLASH_QUOTE_ESCAPE and SyntaxSPSS
        // uses DOUBLE_QUOTE_ESCAPE.
        this.setEscapeType(NORMAL_ESCAPE);

        // Add each unary operator to the table of unary operators.  Unary versions
        // of addition and subtraction operators (strictly operating on numbers)
        // are defined first, then "not".  (Order is unimportant.)
        unaryOperators = new Hashtable<String,Operator>();
        // "<plus/>" and "<minus/>" are also keys in binaryOperators. Here they map to
        // UnaryPositive and UnaryNegative, and there they map to Add and Subtract, because the two
        // tables are separate Hashtables.
        unaryOperators.put("<plus/>", new Operator.UnaryPositive());
        unaryOperators.put("<minus/>", new Operator.UnaryNegative());
        unaryOperators.put("<not/>", new Operator.Not());
        unaryOperators.put("<&bitwisecomplement/>", new Operator.BitwiseComplement());
        unaryOperators.put("<factorial/>", new Operator.Factorial());

        // Add each binary operator to the table of binary operators, first the
        // arithmetic and logical operators, then the relational operators.
        // (Order is unimportant.)
        binaryOperators = new Hashtable<String,Operator>();
        // Hashtable.put replaces any earlier value stored under an equal key, and Hashtable throws
        // NullPointerException on a null key or value. Each tag must therefore appear only once
        // per table and must map to an actual object.
        binaryOperators.put("<plus/>", new Operator.Add());
        binaryOperators.put("<minus/>", new Operator.Subtract());
        binaryOperators.put("<times/>", new Operator.Multiply());
        binaryOperators.put("<divide/>", new Operator.Divide());
        binaryOperators.put("<rem/>", new Operator.Remainder());
        // "<power/>" maps to Exponent in this table and also to Power in the functions table
        // further down.
        binaryOperators.put("<power/>", new Operator.Exponent());
        binaryOperators.put("<and/>", new Operator.LogicalAnd());
        binaryOperators.put("<or/>", new Operator.LogicalOr());
        binaryOperators.put("<&bitwiseand/>", new Operator.BitwiseAnd());
        binaryOperators.put("<&bitwiseor/>", new Operator.BitwiseOr());
        binaryOperators.put("<&bitwisexor/>", new Operator.BitwiseXOR());
        binaryOperators.put("<eq/>", new Operator.Equal());
        binaryOperators.put("<neq/>", new Operator.NotEqual());
        binaryOperators.put("<lt/>", new Operator.LessThan());
        binaryOperators.put("<gt/>", new Operator.GreaterThan());
        binaryOperators.put("<leq/>", new Operator.LessThanOrEqual());
        binaryOperators.put("<geq/>", new Operator.GreaterThanOrEqual());
        // The three shift tags use the same "<&" form as the bitwise keys above.
        binaryOperators.put("<&rightshiftzeroextension/>", new Operator.RightShiftZeroExtension());
        binaryOperators.put("<&rightshiftsignextension/>", new Operator.RightShiftSignExtension());
        binaryOperators.put("<&leftshift/>", new Operator.LeftShift());

        // Add each library function to the table of functions,
        // first record functions, then mathematical functions, then trigonometric
        // functions, then statistical functions, then functions for working with
        // string data and type conversion, then functions for cumulative density,
        // then functions for probability density,
        // then functions for the inverse cumulative density,
        // then functions for random number generation,
        // and finally date conversion.
        functions = new Hashtable<String,Function>();
        functions.put("<&lag/>", new Function.Lag());
        // The function key "<vector/>" is self-closing, so it is a different string from the
        // "<vector>" open delimiter set above.
        functions.put("<vector/>", new Function.Array());
        functions.put("<&record/>", new Function.Record());
        // "<&date/>" and "<&time/>" each get a separate DateFunction instance, so both tags reach
        // the same function class.
        functions.put("<&date/>", new Function.DateFunction());
        functions.put("<&time/>", new Function.DateFunction());
        functions.put("<abs/>", new Function.AbsoluteValue());
        functions.put("<sign/>", new Function.Sign());
        functions.put("<sqrt/>", new Function.SquareRoot());
        functions.put("<exp/>", new Function.ExponentialFunction());
        // "<ln/>" maps to Log and "<log/>" maps to Log10. SyntaxSAS keys Log as "log" and
        // SyntaxSPSS keys it as "ln", so carrying a key from one syntax to another by spelling
        // alone can select a different function.
        functions.put("<ln/>", new Function.Log());
        functions.put("<log/>", new Function.Log10());
        functions.put("<power/>", new Function.Power());
        functions.put("<floor/>", new Function.Floor());
        functions.put("<ceiling/>", new Function.Ceiling());
        // "<&int/>" maps to IntegerPart, the class that SyntaxSPSS keys as "trunc" and SyntaxSAS
        // keys as "int".
        functions.put("<&int/>", new Function.IntegerPart());
        functions.put("<&modulo/>", new Function.Modulo());
        functions.put("<&round/>", new Function.Round());
        functions.put("<sin/>", new Function.Sine());
        functions.put("<cos/>", new Function.Cosine());
        functions.put("<tan/>", new Function.Tangent());
        functions.put("<arcsin/>", new Function.ArcSine());
        functions.put("<arccos/>", new Function.ArcCosine());
        functions.put("<arctan/>", new Function.ArcTangent());
        functions.put("<sinh/>", new Function.HyperbolicSine());
        functions.put("<cosh/>", new Function.HyperbolicCosine());
        functions.put("<tanh/>", new Function.HyperbolicTangent());
        functions.put("<arctanh/>", new Function.HyperbolicArcTangent());
        functions.put("<&gamma/>", new Function.Gamma());
        functions.put("<&lgamma/>", new Function.LogGamma());
        functions.put("<sum/>", new Function.Sum());
        functions.put("<product/>", new Function.Product());
        functions.put("<mean/>", new Function.Mean());
        functions.put("<median/>", new Function.Median());
        functions.put("<sdev/>", new Function.StandardDeviation());
        functions.put("<variance/>", new Function.Variance());
        functions.put("<&cv/>", new Function.CoefficientOfVariation());
        functions.put("<min/>", new Function.Minimum());
        functions.put("<max/>", new Function.Maximum());
        functions.put("<&range/>", new Function.Range());
        functions.put("<&missing/>", new Function.Missing());
        functions.put("<&notmissing/>", new Function.NotMissing());
        functions.put("<&substring/>", new Function.Substring());
        functions.put("<&lowercase/>", new Function.LowerCase());
        functions.put("<&uppercase/>", new Function.UpperCase());
        functions.put("<&length/>", new Function.StringLength());
        functions.put("<&trim/>", new Function.Trim());
        functions.put("<&ltrim/>", new Function.LeftTrim());
        functions.put("<&rtrim/>", new Function.RightTrim());
        functions.put("<&indexof/>", new Function.IndexOf());
        functions.put("<&concatenate/>", new Function.Concatenate());
        functions.put("<&numbertostring/>", new Function.NumberToString());
        functions.put("<&stringtonumber/>", new Function.StringToNumber());
        functions.put("<&datetostring/>", new Function.DateToString());
        functions.put("<&stringtodate/>", new Function.StringToDate());
        functions.put("<&replace/>", new Function.Replace());
        // The distribution keys form four groups of thirteen: cdf, density, inversecdf and random.
        // Each group follows the same order: uniform, normal, t, f, chisquare, gamma, beta,
        // exponential, logistic, studentizedrange, weibull, binomial, poisson. Adding a
        // distribution therefore takes four tags, one in each group.
        functions.put("<&uniformcdf/>", new Function.UniformCDF());
        functions.put("<&normalcdf/>", new Function.NormalCDF());
        functions.put("<&tcdf/>", new Function.TCDF());
        functions.put("<&fcdf/>", new Function.FCDF());
        functions.put("<&chisquarecdf/>", new Function.ChisquareCDF());
        functions.put("<&gammacdf/>", new Function.GammaCDF());
        functions.put("<&betacdf/>", new Function.BetaCDF());
        functions.put("<&exponentialcdf/>", new Function.ExponentialCDF());
        functions.put("<&logisticcdf/>", new Function.LogisticCDF());
        functions.put("<&studentizedrangecdf/>", new Function.StudentizedRangeCDF());
        functions.put("<&weibullcdf/>", new Function.WeibullCDF());
        functions.put("<&binomialcdf/>", new Function.BinomialCDF());
        functions.put("<&poissoncdf/>", new Function.PoissonCDF());
        functions.put("<&uniformdensity/>", new Function.UniformDensity());
        functions.put("<&normaldensity/>", new Function.NormalDensity());
        functions.put("<&tdensity/>", new Function.TDensity());
        functions.put("<&fdensity/>", new Function.FDensity());
        functions.put("<&chisquaredensity/>", new Function.ChisquareDensity());
        functions.put("<&gammadensity/>", new Function.GammaDensity());
        functions.put("<&betadensity/>", new Function.BetaDensity());
        functions.put("<&exponentialdensity/>", new Function.ExponentialDensity());
        functions.put("<&logisticdensity/>", new Function.LogisticDensity());
        functions.put("<&studentizedrangedensity/>", new Function.StudentizedRangeDensity());
        functions.put("<&weibulldensity/>", new Function.WeibullDensity());
        functions.put("<&binomialdensity/>", new Function.BinomialDensity());
        functions.put("<&poissondensity/>", new Function.PoissonDensity());
        functions.put("<&uniforminversecdf/>", new Function.UniformInverseCDF());
        functions.put("<&normalinversecdf/>", new Function.NormalInverseCDF());
        functions.put("<&tinversecdf/>", new Function.TInverseCDF());
        functions.put("<&finversecdf/>", new Function.FInverseCDF());
        functions.put("<&chisquareinversecdf/>", new Function.ChisquareInverseCDF());
        functions.put("<&gammainversecdf/>", new Function.GammaInverseCDF());
        functions.put("<&betainversecdf/>", new Function.BetaInverseCDF());
        functions.put("<&exponentialinversecdf/>", new Function.ExponentialInverseCDF());
        functions.put("<&logisticinversecdf/>", new Function.LogisticInverseCDF());
        functions.put("<&studentizedrangeinversecdf/>", new Function.StudentizedRangeInverseCDF());
        functions.put("<&weibullinversecdf/>", new Function.WeibullInverseCDF());
        functions.put("<&binomialinversecdf/>", new Function.BinomialInverseCDF());
        functions.put("<&poissoninversecdf/>", new Function.PoissonInverseCDF());
        functions.put("<&uniformrandom/>", new Function.UniformRandom());
        functions.put("<&normalrandom/>", new Function.NormalRandom());
        functions.put("<&trandom/>", new Function.TRandom());
        functions.put("<&frandom/>", new Function.FRandom());
        functions.put("<&chisquarerandom/>", new Function.ChisquareRandom());
        functions.put("<&gammarandom/>", new Function.GammaRandom());
        functions.put("<&betarandom/>", new Function.BetaRandom());
        functions.put("<&exponentialrandom/>", new Function.ExponentialRandom());
        functions.put("<&logisticrandom/>", new Function.LogisticRandom());
        functions.put("<&studentizedrangerandom/>", new Function.StudentizedRangeRandom());
        functions.put("<&weibullrandom/>", new Function.WeibullRandom());
        functions.put("<&binomialrandom/>", new Function.BinomialRandom());
        functions.put("<&poissonrandom/>", new Function.PoissonRandom());
        functions.put("<&datetodouble/>", new Function.DateToDouble());

        // Add each constant to the table of constants.  Constants are stored as 
        // either Boolean or Double objects.  ("true", "false", "pi" and "e" are
        // defined first, followed by the missing value.  The order of entry
        // is unimportant.)
        constants = new Hashtable<String,Object>();
        // The values are boxed with the Boolean and Double constructors, so each key holds its own
        // object rather than the shared Boolean.TRUE or Boolean.FALSE.
        constants.put("<true/>", new Boolean(true));
        constants.put("<false/>", new Boolean(false));
        constants.put("<pi/>", new Double(Math.PI));
        constants.put("<exponentiale/>", new Double(Math.E));
        // "<notanumber/>" holds Double.NaN. NaN is unequal to itself under ==, < and >, yet
        // Double.equals treats two NaN values as equal, so a test against this constant depends on
        // which comparison is used.
        constants.put("<notanumber/>", new Double(Double.NaN));
    }
}
