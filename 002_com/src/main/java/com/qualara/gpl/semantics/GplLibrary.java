/*
 * Builds the single Library the GPL parser uses to look up statement labels, types, functions and
 * system constants, once, while the class is initialized. build() fills one LibraryImpl in a fixed
 * order: the statement labels with their begin and end aliases, the type names, the argument,
 * data, graph and statistic functions, and last the constants. The order matters because named()
 * resolves type names through the static building field, which points at the library only while
 * build() runs. Most functions come from loops over the static name tables, for example elements
 * with their modifiers or smoothers with kernels. prim() and named() turn short descriptions into
 * argument definitions.
 */
package com.qualara.gpl.semantics;

import com.qualara.gpl.hidden.translator.PatternTranslator;
import com.qualara.gpl.hidden.translator.aesthetic.DefinedLengths;
import com.qualara.gpl.syntax.expressions.ArithmeticExpression;
import com.qualara.gpl.syntax.expressions.Expression;
import com.qualara.gpl.syntax.function.AestheticFunctionValidator;
import com.qualara.gpl.syntax.function.AestheticScaleValidator;
import com.qualara.gpl.syntax.function.ArgumentDefinition;
import com.qualara.gpl.syntax.function.FunctionValidator;
import com.qualara.gpl.syntax.function.named.NamedArgumentDefinition;
import com.qualara.gpl.syntax.function.primitive.PrimitiveArgumentDefinition;
import com.qualara.gpl.syntax.primitive.Aesthetic;
import com.qualara.gpl.syntax.primitive.DataValuePrimitive;
import com.qualara.gpl.syntax.primitive.DimensionPrimitive;
import com.qualara.gpl.syntax.primitive.IntegerPrimitive;
import com.qualara.gpl.syntax.primitive.LengthPrimitive;
import com.qualara.gpl.syntax.primitive.PositionPrimitive;
import com.qualara.gpl.syntax.primitive.Primitive;
import com.qualara.gpl.syntax.primitive.RealPrimitive;
import com.qualara.gpl.syntax.primitive.ScaleName;
import com.qualara.gpl.syntax.primitive.SourceName;
import com.qualara.gpl.syntax.primitive.StringPrimitive;
import com.qualara.gpl.syntax.primitive.SystemConstant;
import com.qualara.gpl.syntax.primitive.SystemConstantPair;
import com.qualara.gpl.syntax.primitive.UserVariableName;
import com.qualara.gpl.syntax.statement.Multiplicity;
import com.qualara.gpl.syntax.statement.StatementLabel;
import com.qualara.vis.specification.EnumeratedType;
import com.qualara.vis.specification.aesthetic.DashType;
import com.qualara.vis.specification.style.SymbolType;
import com.qualara.vis.util.NamedColor;

import java.util.Enumeration;
import java.util.Iterator;

/**
 * The GPL vocabulary: the statement labels, the types, the functions with the arguments they
 * take, and the predefined system constants.
 * <p>
 * A function that takes named arguments lists the types of the calls it accepts; "!" marks a
 * required type and "*" one that may be given more than once. Where a short name is used inside
 * one function for another function than the global one of that name, the definition holds an
 * alias, so "label" inside axis() is labelLiteral and "begin" in a GRAPH statement is
 * graphBegin. A parameter that is no call is the algebra of definitions that take one, so
 * position(x*y) holds algebra(x*y).
 */
public final class GplLibrary {

    /**
     * Every name here is defined as a type by build() before any function, because named() looks
     * up each entry's type while the functions are defined and needs the type to exist already.
     */
    private static final String[] TYPES = {
        "AcrossPanels", "Aesthetic", "AestheticMaximum", "AestheticMinimum", "AestheticMissing",
        "Algebra", "Alpha", "AxisScale", "Base", "BinCount", "BinStart", "BinWidth", "Bounded",
        "Brightness", "BrightnessExterior", "BrightnessInterior", "BrightnessLiteral", "Category",
        "Closed", "Cluster", "Color", "ColorExterior", "ColorInterior", "ColorLiteral", "DataMax",
        "DataMin", "Dataset", "DegreesOfFreedom", "DegreesOfFreedom1", "DegreesOfFreedom2", "Delta",
        "Density", "Dim", "Distribution", "Domain", "Exclude", "Exponent", "FieldName", "File",
        "FixedWindow", "From", "Gap", "GraphOrigin", "GraphScale", "GridLines", "Hue", "HueExterior",
        "HueInterior", "HueLiteral", "ID", "In", "Include", "InputFormat", "Jump", "K", "Key", "Label",
        "LabelLiteral", "Location", "LogBase", "MRdata", "MRvariables", "Map", "Marron", "Max", "Mean",
        "Min", "MinPercent", "Missing", "MissingDataType", "Multiple", "NearestNeighbor",
        "NeighborCount", "Node", "Noconstant", "NotIn", "Null", "Opposite", "Origin", "Other",
        "OutputFormat", "PageScale", "Pattern", "PatternInterior", "Percent", "Position",
        "PositionConstant", "PreserveStraightLines", "Proportion", "Query", "Radius", "Rate",
        "Reverse", "Rotation", "SameRatio", "Saturation", "SaturationExterior", "SaturationInterior",
        "SaturationLiteral", "ScaleDensity", "ScaledToData", "Scales", "Segments", "Shape", "Shape1",
        "Shape2", "ShapeExterior", "ShapeInterior", "ShapeLiteral", "ShowAll", "Size", "SizeLiteral",
        "Sort", "SourceName", "Split", "StandardDeviation", "Start", "StartAngle", "Statistic",
        "SumVariable", "Ticks", "To", "Transparency", "TransparencyExterior", "TransparencyInterior",
        "TransparencyLiteral", "Unit", "Url", "Version", "Visible", "WeightedVariable"
    };

    /** The aesthetic functions and their types; a function without suffix is the interior one. */
    private static final String[][] AESTHETICS = {
        {"color", "ColorInterior"}, {"color.interior", "ColorInterior"}, {"color.exterior", "ColorExterior"},
        {"color.hue", "HueInterior"}, {"color.hue.interior", "HueInterior"}, {"color.hue.exterior", "HueExterior"},
        {"color.saturation", "SaturationInterior"}, {"color.saturation.interior", "SaturationInterior"},
        {"color.saturation.exterior", "SaturationExterior"},
        {"color.brightness", "BrightnessInterior"}, {"color.brightness.interior", "BrightnessInterior"},
        {"color.brightness.exterior", "BrightnessExterior"},
        {"transparency", "TransparencyInterior"}, {"transparency.interior", "TransparencyInterior"},
        {"transparency.exterior", "TransparencyExterior"},
        {"shape", "ShapeInterior"}, {"shape.interior", "ShapeInterior"}, {"shape.exterior", "ShapeExterior"},
        {"texture.pattern", "PatternInterior"}, {"texture.pattern.interior", "PatternInterior"},
        {"size", "Size"}, {"split", "Split"}, {"visible", "Visible"}
    };

    /**
     * Defined one by one as system constants by defineConstants().
     */
    private static final String[] AESTHETIC_CONSTANTS = {
        "aesthetic.color.interior", "aesthetic.color.exterior",
        "aesthetic.color.hue.interior", "aesthetic.color.hue.exterior",
        "aesthetic.color.saturation.interior", "aesthetic.color.saturation.exterior",
        "aesthetic.color.brightness.interior", "aesthetic.color.brightness.exterior",
        "aesthetic.transparency.interior", "aesthetic.transparency.exterior",
        "aesthetic.shape.interior", "aesthetic.shape.exterior", "aesthetic.texture.pattern.interior",
        "aesthetic.size", "aesthetic.label", "aesthetic.split", "aesthetic.visible", "aesthetic.rotation"
    };

    /** The element types of the element functions and the position modifiers each takes. */
    private static final String[][] ELEMENTS = {
        {"interval", "", ".stack", ".dodge", ".dodge.symmetric", ".dodge.asymmetric"},
        {"point", "", ".stack", ".dodge", ".dodge.symmetric", ".dodge.asymmetric", ".jitter", ".jitter.normal",
            ".jitter.joint", ".jitter.joint.normal", ".jitter.conditional", ".jitter.conditional.normal"},
        {"area", "", ".stack", ".difference"},
        {"line", "", ".stack"},
        {"path", ""}, {"polygon", ""}, {"schema", ""}, {"edge", ""}, {"bar", ""}, {"surface", ""}
    };

    /**
     * Each name becomes a function of type Statistic. The region.* names are included and take the
     * same named arguments as the summaries.
     */
    private static final String[] SUMMARIES = {
        "summary.mean", "summary.max", "summary.min", "summary.sum", "summary.count", "summary.rowCount",
        "summary.median", "summary.percent", "summary.percent.sum", "summary.percent.count",
        "summary.percent.cumulative", "summary.percent.sum.cumulative", "summary.percent.count.cumulative",
        "summary.proportionTrue", "summary.proportion", "summary.proportion.sum", "summary.proportion.count",
        "summary.proportion.cumulative", "summary.proportion.sum.cumulative",
        "summary.proportion.count.cumulative", "summary.count.cumulative", "summary.sum.cumulative",
        "summary.first", "summary.range", "summary.last", "summary.percentile", "summary.sd", "summary.mode",
        "summary.variance", "summary.kurtosis", "summary.skewness", "summary.se.kurtosis",
        "summary.se.skewness", "summary.se", "summary.countTrue", "summary.percentTrue",
        "region.spread.se", "region.spread.sd", "region.spread.range", "region.confi.mean",
        "region.confi.percent.count", "region.confi.proportion.count", "region.confi.count"
    };

    /**
     * Used twice: as a suffix of every smoother name in defineStatisticFunctions() and in the
     * density.kernel.* names.
     */
    private static final String[] KERNELS = {
        "uniform", "epanechnikov", "biweight", "triweight", "tricube", "gaussian", "cauchy"
    };

    /**
     * Each smoother is defined on its own and once with each kernel. Six smoothers times eight
     * names (plain plus seven kernels) gives 48 smooth.* functions.
     */
    private static final String[] KERNEL_SMOOTHERS = {"linear", "mean", "quadratic", "cubic", "loess", "median"};

    /** Each distribution density with the types of its parameters. */
    private static final String[][] DISTRIBUTIONS = {
        {"normal", "Mean", "StandardDeviation"}, {"beta", "Shape1", "Shape2"}, {"chiSquare", "DegreesOfFreedom"},
        {"exponential", "Rate"}, {"f", "DegreesOfFreedom1", "DegreesOfFreedom2"}, {"gamma", "Rate"},
        {"logistic", "Location", "ScaleDensity"}, {"poisson", "Rate"},
        {"studentizedRange", "K", "DegreesOfFreedom"}, {"t", "DegreesOfFreedom"}, {"uniform", "Min", "Max"},
        {"weibull", "Rate", "ScaleDensity"}
    };

    /**
     * Each name becomes a SCALE function. Both "safeLog" and "safelog" are listed, so either
     * spelling parses.
     */
    private static final String[] SCALES = {
        "linear", "cat", "time", "log", "pow", "safeLog", "safelog", "safePower", "asn", "atanh", "probit",
        "logit", "prob", "boolean", "cLoglog"
    };

    /**
     * Each name becomes a COORD function with the same named arguments.
     */
    private static final String[] COORDINATES = {
        "rect", "polar", "polar.theta", "transpose", "mirror", "reflect", "parallel", "wrap", "zero",
        "project.lambert", "project.mercator", "project.transverseMercator", "project.winkelTripel"
    };

    /**
     * Each becomes a GUIDE function that requires a LabelLiteral.
     */
    private static final String[] TITLES = {
        "text.title", "text.subtitle", "text.subsubtitle", "text.footnote", "text.subfootnote",
        "text.subsubfootnote"
    };

    /** The library while it is built, so that definitions can look up their types. */
    private static LibraryImpl building;

    /**
     * Java runs static initializers in textual order, so this declaration must stay below the name
     * tables. If it moved above them, build() would read null arrays.
     */
    private static final Library instance = build();

    /**
     * No instances: all state and methods are static.
     */
    private GplLibrary() {
    }

    /**
     * The single library instance.
     */
    public static Library getInstance() {
        // The same object every time, built once during class initialization.
        return instance;
    }

    /**
     * Sets building before any definition and clears it at the end. Types must be defined before
     * the functions, because named() calls building.getType() for each entry. After this returns,
     * building is null, so a later call to named() would throw a NullPointerException.
     */
    private static LibraryImpl build() {
        final LibraryImpl lib = new LibraryImpl();
        building = lib;
        defineStatementLabels(lib);
        for (final String type : TYPES) {
            lib.defineType(type);
        }
        defineArgumentFunctions(lib);
        defineDataFunctions(lib);
        defineGraphFunctions(lib);
        defineStatisticFunctions(lib);
        defineConstants(lib);
        building = null;
        return lib;
    }

    /**
     * The labels come first because alias() fetches the GRAPH and PAGE labels' argument
     * definitions. The second argument gives the label's category (GENERAL, DATA or GRAPH).
     * SOURCE, DATA and TRANS require exactly one name of the given class, and SCALE takes an
     * optional ScaleName.
     */
    private static void defineStatementLabels(final LibraryImpl lib) {
        lib.defineStatementLabel("COMMENT", StatementLabel.GENERAL);
        lib.defineStatementLabel("SOURCE", SourceName.class, Multiplicity.ONE, StatementLabel.DATA);
        lib.defineStatementLabel("DATA", UserVariableName.class, Multiplicity.ONE, StatementLabel.DATA);
        lib.defineStatementLabel("TRANS", UserVariableName.class, Multiplicity.ONE, StatementLabel.DATA);
        lib.defineStatementLabel("SCALE", ScaleName.class, Multiplicity.OPTIONAL, StatementLabel.GRAPH);
        lib.defineStatementLabel("COORD", StatementLabel.GRAPH);
        lib.defineStatementLabel("GUIDE", StatementLabel.GRAPH);
        lib.defineStatementLabel("ELEMENT", StatementLabel.GRAPH);
        lib.defineStatementLabel("GRAPH", StatementLabel.GRAPH);
        lib.defineStatementLabel("PAGE", StatementLabel.GENERAL);
        // These aliases let "begin" and "end" in a GRAPH or PAGE statement resolve to graphBegin,
        // graphEnd, pageBegin and pageEnd. GplParser compares the parsed functions against
        // pageBegin and graphBegin to decide whether the blocks are explicit.
        alias(lib, "GRAPH", "begin", "graphBegin");
        alias(lib, "GRAPH", "end", "graphEnd");
        alias(lib, "PAGE", "begin", "pageBegin");
        alias(lib, "PAGE", "end", "pageEnd");
    }

    /**
     * Casts the label's argument definition to NamedArgumentDefinition, so it only works for
     * labels whose definition is of that class, as with GRAPH and PAGE here.
     */
    private static void alias(final LibraryImpl lib, final String label, final String alias, final String function) {
        ((NamedArgumentDefinition) lib.getStatementLabel(label).getArgumentDefinition()).defineAlias(alias, function);
    }

    /**
     * The small functions that only appear as arguments of others.
     */
    private static void defineArgumentFunctions(final LibraryImpl lib) {
        // The algebra wrapper takes exactly one Expression. Definitions listing "Algebra" receive
        // the bare parameter through it.
        lib.defineFunction("algebra", "Algebra", prim(Expression.class, 1, 1));
        // Integer.MAX_VALUE as the maximum leaves the count open above one. The same holds for
        // every prim(..., 1, Integer.MAX_VALUE) below.
        lib.defineFunction("dim", "Dim", prim(DimensionPrimitive.class, 1, Integer.MAX_VALUE));
        lib.defineFunction("aesthetic", "Aesthetic", prim(Aesthetic.class, 1, 1));
        lib.defineFunction("aestheticMinimum", "AestheticMinimum", prim(SystemConstant.class, 1, 1));
        lib.defineFunction("aestheticMaximum", "AestheticMaximum", prim(SystemConstant.class, 1, 1));
        lib.defineFunction("aestheticMissing", "AestheticMissing", prim(SystemConstant.class, 1, 1));
        lib.defineFunction("map", "Map", prim(SystemConstantPair.class, 1, Integer.MAX_VALUE));
        lib.defineFunction("labelLiteral", "LabelLiteral", prim(StringPrimitive.class, 1, Integer.MAX_VALUE));
        // min, max, origin and start each get two definitions, one for a single real and one for a
        // single string.
        lib.defineFunction("min", "Min", realOrString());
        lib.defineFunction("max", "Max", realOrString());
        lib.defineFunction("origin", "Origin", realOrString());
        lib.defineFunction("start", "Start", realOrString());
        // A definition without argument definitions, unlike the calls around it.
        lib.defineFunction("dataMin", "DataMin");
        lib.defineFunction("dataMax", "DataMax");
        // Like realOrString(), but each of the two definitions accepts one or more values.
        lib.defineFunction("include", "Include", new ArgumentDefinition[]{
            prim(RealPrimitive.class, 1, Integer.MAX_VALUE), prim(StringPrimitive.class, 1, Integer.MAX_VALUE)});
        lib.defineFunction("exclude", "Exclude", prim(StringPrimitive.class, 1, Integer.MAX_VALUE));
        lib.defineFunction("notIn", "NotIn", prim(StringPrimitive.class, 1, Integer.MAX_VALUE));
        // in() takes named Min and Max arguments, both optional, which resolve to the min() and
        // max() functions defined above.
        lib.defineFunction("in", "In", named("Min", "Max"));
        lib.defineFunction("reverse", "Reverse");
        lib.defineFunction("sort.natural", "Sort");
        lib.defineFunction("sort.data", "Sort");
        // Of the four sort functions, only this one takes arguments by name, and it requires a
        // Statistic.
        lib.defineFunction("sort.statistic", "Sort", named("!Statistic"));
        lib.defineFunction("sort.values", "Sort", prim(StringPrimitive.class, 1, Integer.MAX_VALUE));
        lib.defineFunction("exponent", "Exponent", prim(RealPrimitive.class, 1, 1));
        lib.defineFunction("base", "LogBase", prim(RealPrimitive.class, 1, 1));
        // Each one-element row yields one Distribution function taking zero to two reals. Both
        // lower-case and camel-case spellings of chi-square and studentized range are defined.
        // Scale functions accept these through their "Distribution" entry.
        for (final String[] d : new String[][]{{"uniform"}, {"normal"}, {"t"}, {"f"}, {"chisquare"}, {"chiSquare"},
                {"gamma"}, {"beta"}, {"exponential"}, {"logistic"}, {"studentizedrange"}, {"studentizedRange"},
                {"weibull"}, {"poisson"}}) {
            lib.defineFunction(d[0], "Distribution", prim(RealPrimitive.class, 0, 2));
        }
        lib.defineFunction("scale", "Scales", prim(ScaleName.class, 1, Integer.MAX_VALUE));
        lib.defineFunction("axisScale", "AxisScale", prim(ScaleName.class, 1, 1));
        lib.defineFunction("graphOrigin", "GraphOrigin", prim(LengthPrimitive.class, 2, 2));
        lib.defineFunction("graphScale", "GraphScale", prim(LengthPrimitive.class, 2, 2));
        lib.defineFunction("pageScale", "PageScale", prim(LengthPrimitive.class, 2, 2));
        lib.defineFunction("cluster", "Cluster", prim(IntegerPrimitive.class, 1, Integer.MAX_VALUE));
        lib.defineFunction("sameRatio", "SameRatio");
        lib.defineFunction("startAngle", "StartAngle", prim(RealPrimitive.class, 1, 1));
        lib.defineFunction("null", "Null");
        lib.defineFunction("ticks", "Ticks", named("Null"));
        lib.defineFunction("opposite", "Opposite");
        lib.defineFunction("percent", "Percent");
        lib.defineFunction("gridlines", "GridLines");
        lib.defineFunction("delta", "Delta", prim(RealPrimitive.class, 1, 1));
        lib.defineFunction("gap", "Gap", prim(LengthPrimitive.class, 1, 1));
        lib.defineFunction("format.date", "OutputFormat");
        lib.defineFunction("format.time", "OutputFormat");
        lib.defineFunction("format.dateTime", "OutputFormat");
        // Built directly rather than through prim() because it passes a fourth flag that prim()
        // does not take. It accepts one to three positions.
        lib.defineFunction("positionConstant", "PositionConstant",
            new PrimitiveArgumentDefinition(PositionPrimitive.class, 1, 3, true));
        lib.defineFunction("colorLiteral", "ColorLiteral", prim(SystemConstant.class, 1, 1));
        lib.defineFunction("sizeLiteral", "SizeLiteral", prim(SystemConstant.class, 1, 1));
        lib.defineFunction("shapeLiteral", "ShapeLiteral", prim(SystemConstant.class, 1, 1));
        lib.defineFunction("hueLiteral", "HueLiteral", prim(SystemConstant.class, 1, 1));
        lib.defineFunction("saturationLiteral", "SaturationLiteral", prim(SystemConstant.class, 1, 1));
        lib.defineFunction("brightnessLiteral", "BrightnessLiteral", prim(SystemConstant.class, 1, 1));
        lib.defineFunction("transparencyLiteral", "TransparencyLiteral", prim(SystemConstant.class, 1, 1));
        lib.defineFunction("showAll", "ShowAll");
        lib.defineFunction("jump", "Jump");
        lib.defineFunction("closed", "Closed");
        lib.defineFunction("preserveStraightLines", "PreserveStraightLines");
        lib.defineFunction("missing.gap", "Missing");
        lib.defineFunction("missing.interpolate", "Missing");
        lib.defineFunction("missing.wings", "Missing");
    }

    private static void defineDataFunctions(final LibraryImpl lib) {
        // The single-argument wrappers below produce the types that the *Source functions require
        // or accept.
        lib.defineFunction("file", "File", prim(StringPrimitive.class, 1, Integer.MAX_VALUE));
        lib.defineFunction("id", "ID", prim(StringPrimitive.class, 1, Integer.MAX_VALUE));
        lib.defineFunction("url", "Url", prim(StringPrimitive.class, 1, 1));
        lib.defineFunction("query", "Query", prim(StringPrimitive.class, 1, 1));
        lib.defineFunction("dataset", "Dataset", prim(StringPrimitive.class, 1, 1));
        lib.defineFunction("version", "Version", prim(StringPrimitive.class, 1, 1));
        lib.defineFunction("key", "Key", prim(UserVariableName.class, 1, 1));
        lib.defineFunction("weight", "WeightedVariable", prim(UserVariableName.class, 1, 1));
        lib.defineFunction("missing.listwise", "MissingDataType");
        lib.defineFunction("missing.pairwise", "MissingDataType");
        // Each source function is given the type SOURCE, the statement label's name, so it can
        // head a SOURCE statement. The "!" entries must be present, for example File for
        // csvSource.
        lib.defineFunction("csvSource", "SOURCE", named("!File", "MissingDataType", "WeightedVariable", "Key"));
        lib.defineFunction("savSource", "SOURCE", named("!File", "MissingDataType", "WeightedVariable"));
        lib.defineFunction("spssSource", "SOURCE", named("!File", "MissingDataType", "WeightedVariable"));
        lib.defineFunction("userSource", "SOURCE", named("!ID", "MissingDataType", "WeightedVariable"));
        lib.defineFunction("sqlSource", "SOURCE", named("!Url", "!Query", "MissingDataType", "WeightedVariable"));
        lib.defineFunction("reportSource", "SOURCE", named("!Url", "!Dataset", "Version", "WeightedVariable"));
        lib.defineFunction("mapSource", "SOURCE", named("!File", "Key"));

        // source() and name() give the two types col() requires, so col(source(s), name("x"))
        // carries SourceName and FieldName.
        lib.defineFunction("source", "SourceName", prim(SourceName.class, 1, 1));
        lib.defineFunction("name", "FieldName", prim(StringPrimitive.class, 1, Integer.MAX_VALUE));
        lib.defineFunction("format", "InputFormat", prim(StringPrimitive.class, 1, 1));
        lib.defineFunction("unit.category", "Unit");
        lib.defineFunction("unit.time", "Unit");
        lib.defineFunction("unit.currency", "Unit");
        lib.defineFunction("unit.currency.dollar", "Unit");
        lib.defineFunction("col", "DATA", named("!SourceName", "!FieldName", "Unit", "InputFormat", "NotIn", "In"));
        lib.defineFunction("variables", "MRvariables", prim(UserVariableName.class, 1, Integer.MAX_VALUE));
        lib.defineFunction("data.dichotomous", "MRdata");
        lib.defineFunction("data.nondichotomous", "MRdata");
        // The alias lets label(...) inside mr() resolve to labelLiteral instead of the aesthetic
        // label function.
        lib.defineFunction("mr", "DATA", named("!MRvariables", "LabelLiteral", "MRdata", "label=labelLiteral"));
        lib.defineFunction("mapVariables", "DATA", named("SourceName", "FieldName", "Key"));

        lib.defineFunction("category", "Category", named("!Algebra"));
        lib.defineFunction("sumVariable", "SumVariable", named("!Algebra"));
        lib.defineFunction("minimumPercent", "MinPercent", prim(RealPrimitive.class, 1, 1));
        lib.defineFunction("other", "Other", prim(StringPrimitive.class, 1, 1));
        // The only TRANS function whose single argument is an ArithmeticExpression. index() takes
        // none, and iter() takes exactly three positions.
        lib.defineFunction("eval", "TRANS", prim(ArithmeticExpression.class, 1, 1));
        lib.defineFunction("collapse", "TRANS", named("!Category", "SumVariable", "!MinPercent", "Other"));
        lib.defineFunction("index", "TRANS");
        lib.defineFunction("iter", "TRANS", prim(PositionPrimitive.class, 3, 3));
    }

    private static void defineGraphFunctions(final LibraryImpl lib) {
        // Inside graphBegin, origin and scale resolve to graphOrigin and graphScale, each taking
        // exactly two lengths.
        lib.defineFunction("graphBegin", "GRAPH",
            named("GraphOrigin", "GraphScale", "origin=graphOrigin", "scale=graphScale"));
        lib.defineFunction("graphEnd", "GRAPH");
        lib.defineFunction("pageBegin", "PAGE", named("PageScale", "scale=pageScale"));
        lib.defineFunction("pageEnd", "PAGE");

        // Aesthetics
        final FunctionValidator aestheticValidator = new AestheticFunctionValidator();
        // Every aesthetic, with or without the .interior or .exterior suffix, shares one validator
        // instance and the same named arguments. Bare names map to the interior types, so color
        // and color.interior both produce ColorInterior.
        for (final String[] aesthetic : AESTHETICS) {
            lib.defineFunction(aesthetic[0], aesthetic[1], aestheticValidator,
                named("Algebra", "Statistic", "Density"));
        }
        // label is not in the aesthetic table but uses the same validator. It also accepts
        // ShowAll.
        lib.defineFunction("label", "Label", aestheticValidator, named("Algebra", "Statistic", "Density", "ShowAll"));
        // position gets no aesthetic validator. Every element function requires exactly this
        // Position type.
        lib.defineFunction("position", "Position", named("Algebra", "Statistic", "Density"));

        // Elements
        for (final String[] element : ELEMENTS) {
            // The loop starts at 1, so the empty suffix defines the bare element name; for example
            // "interval" plus ".stack" gives "interval.stack". With 5, 11, 3 and 2 variants and
            // six single names, this makes 27 element functions. All take the same argument types,
            // and the "*" ones may repeat.
            for (int i = 1; i < element.length; i++) {
                lib.defineFunction(element[0] + element[i], "ELEMENT", named(
                    "!Position", "*ColorInterior", "*ColorExterior", "*HueInterior", "*HueExterior",
                    "*SaturationInterior", "*SaturationExterior", "*BrightnessInterior", "*BrightnessExterior",
                    "*TransparencyInterior", "*TransparencyExterior", "*ShapeInterior", "*ShapeExterior",
                    "*PatternInterior", "*Size", "*Split", "*Label", "*Visible", "Scales", "Missing", "Jump",
                    "Closed", "PreserveStraightLines"));
            }
        }

        // Scales
        final FunctionValidator scaleValidator = new AestheticScaleValidator();
        // All scale types share one validator instance and accept the same optional named
        // arguments.
        for (final String scale : SCALES) {
            lib.defineFunction(scale, "SCALE", scaleValidator, named(
                "Dim", "Aesthetic", "AestheticMinimum", "AestheticMaximum", "AestheticMissing", "Map", "Min",
                "Max", "DataMin", "DataMax", "Include", "Exclude", "Sort", "Reverse", "Origin", "Exponent",
                "LogBase", "Distribution"));
        }

        // Coordinates
        for (final String coordinate : COORDINATES) {
            // "COORD", the type these functions are given, is also among their argument types, so
            // one coordinate call may take another as an argument.
            lib.defineFunction(coordinate, "COORD",
                named("COORD", "Dim", "Cluster", "SameRatio", "Reverse", "StartAngle"));
        }

        // Guides
        lib.defineFunction("axis", "GUIDE", named("Dim", "AxisScale", "Null", "ColorLiteral", "LabelLiteral",
            "Opposite", "Percent", "OutputFormat", "Ticks", "Start", "Delta", "GridLines", "Gap",
            "label=labelLiteral", "color=colorLiteral", "scale=axisScale"));
        // The alias maps label inside legend to labelLiteral, as in axis, the titles and mr.
        lib.defineFunction("legend", "GUIDE", named("Aesthetic", "LabelLiteral", "Null", "label=labelLiteral"));
        for (final String title : TITLES) {
            lib.defineFunction(title, "GUIDE", named("!LabelLiteral", "label=labelLiteral"));
        }
        // form.line requires a PositionConstant. Its aliases let the short names position, color,
        // size and so on resolve to the literal functions, not to the aesthetic functions of the
        // same names.
        lib.defineFunction("form.line", "GUIDE", named("!PositionConstant", "ColorLiteral", "SizeLiteral",
            "ShapeLiteral", "HueLiteral", "SaturationLiteral", "BrightnessLiteral", "TransparencyLiteral",
            "LabelLiteral", "Scales", "position=positionConstant", "color=colorLiteral", "size=sizeLiteral",
            "shape=shapeLiteral", "color.hue=hueLiteral", "color.saturation=saturationLiteral",
            "color.brightness=brightnessLiteral", "transparency=transparencyLiteral", "label=labelLiteral"));
    }

    /**
     * alpha() here is the global function. link.alpha further down is a different name.
     */
    private static void defineStatisticFunctions(final LibraryImpl lib) {
        lib.defineFunction("alpha", "Alpha", prim(RealPrimitive.class, 1, 1));
        lib.defineFunction("multiple", "Multiple", prim(RealPrimitive.class, 1, 1));
        lib.defineFunction("noConstant", "Noconstant");
        lib.defineFunction("proportion", "Proportion", prim(RealPrimitive.class, 1, 1));
        lib.defineFunction("radius", "Radius", prim(RealPrimitive.class, 1, 1));
        lib.defineFunction("neighborCount", "NeighborCount", prim(IntegerPrimitive.class, 1, 1));
        lib.defineFunction("node", "Node", prim(UserVariableName.class, 1, 1));
        lib.defineFunction("from", "From", prim(UserVariableName.class, 1, 1));
        lib.defineFunction("to", "To", prim(UserVariableName.class, 1, 1));
        lib.defineFunction("binCount", "BinCount", prim(IntegerPrimitive.class, 1, Integer.MAX_VALUE));
        lib.defineFunction("binWidth", "BinWidth", prim(DataValuePrimitive.class, 1, Integer.MAX_VALUE));
        lib.defineFunction("binStart", "BinStart", prim(PositionPrimitive.class, 1, Integer.MAX_VALUE));
        lib.defineFunction("nearestNeighbor", "NearestNeighbor", prim(IntegerPrimitive.class, 0, 1));
        lib.defineFunction("fixedWindow", "FixedWindow", prim(RealPrimitive.class, 0, 1));
        lib.defineFunction("bounded", "Bounded");
        lib.defineFunction("marron", "Marron");
        lib.defineFunction("segments", "Segments", prim(IntegerPrimitive.class, 1, 1));
        lib.defineFunction("scaledToData", "ScaledToData", prim(StringPrimitive.class, 1, 1));
        lib.defineFunction("acrossPanels", "AcrossPanels");
        // The three base variants share one definition: optional Aesthetic, Dim and AcrossPanels.
        for (final String base : new String[]{"base.all", "base.aesthetic", "base.coordinate"}) {
            lib.defineFunction(base, "Base", named("Aesthetic", "Dim", "AcrossPanels"));
        }
        final String[] parameters = {"Mean", "StandardDeviation", "Rate", "Location", "ScaleDensity", "K",
            "DegreesOfFreedom", "DegreesOfFreedom1", "DegreesOfFreedom2", "Shape1", "Shape2"};
        for (final String parameter : parameters) {
            // The function name is the type name with its first letter in lower case. For example,
            // "DegreesOfFreedom1" becomes degreesOfFreedom1, "K" becomes k, and "ScaleDensity"
            // becomes scaleDensity, which the density aliases below point to.
            lib.defineFunction(Character.toLowerCase(parameter.charAt(0)) + parameter.substring(1), parameter,
                prim(RealPrimitive.class, 1, 1));
        }

        // Statistic and Density are among the argument types, so one statistic call may wrap
        // another statistic or a density.
        for (final String summary : SUMMARIES) {
            lib.defineFunction(summary, "Statistic",
                named("Algebra", "Statistic", "Density", "Base", "Alpha", "Multiple"));
        }
        // Defines region.confi.smooth.linear, .quadratic and .cubic. They take Noconstant but not
        // Base or Multiple.
        for (final String region : new String[]{"linear", "quadratic", "cubic"}) {
            lib.defineFunction("region.confi.smooth." + region, "Statistic",
                named("Algebra", "Statistic", "Density", "Alpha", "Noconstant"));
        }
        final String[] smooth = {"Algebra", "Statistic", "Density", "Noconstant", "Proportion"};
        // The same argument list is passed to every smoother, so all 48 names accept the same
        // arguments.
        for (final String smoother : KERNEL_SMOOTHERS) {
            lib.defineFunction("smooth." + smoother, "Statistic", named(smooth));
            for (final String kernel : KERNELS) {
                lib.defineFunction("smooth." + smoother + "." + kernel, "Statistic", named(smooth));
            }
        }
        // The spline and step smoothers reuse the smoother argument list but get no kernel
        // variants.
        for (final String step : new String[]{"smooth.spline", "smooth.step", "smooth.step.left",
                "smooth.step.right", "smooth.step.center"}) {
            lib.defineFunction(step, "Statistic", named(smooth));
        }
        // Each link.* statistic accepts Radius and NeighborCount, both optional.
        for (final String link : new String[]{"complete", "delaunay", "hull", "join", "mst", "neighbor", "sequence",
                "tsp", "alpha", "distance", "influence", "relativeNeighborhood", "gabriel"}) {
            lib.defineFunction("link." + link, "Statistic",
                named("Algebra", "Statistic", "Density", "Radius", "NeighborCount"));
        }
        // Layouts take optional Node, From and To variables and do not list Statistic or Density.
        for (final String layout : new String[]{"circle", "grid", "network", "dag", "random", "tree", "data"}) {
            lib.defineFunction("layout." + layout, "Statistic", named("Algebra", "Node", "From", "To"));
        }
        // The array has two slots more than the row: three fixed entries, then the row's parameter
        // types. For {"normal","Mean","StandardDeviation"}, length 3 gives 5 slots: Algebra,
        // ScaledToData, the scale alias, Mean, StandardDeviation. arraycopy copies 2 entries from
        // index 1 to index 3. Inside a density, scale means scaleDensity.
        for (final String[] distribution : DISTRIBUTIONS) {
            final String[] types = new String[distribution.length + 2];
            types[0] = "Algebra";
            types[1] = "ScaledToData";
            types[2] = "scale=scaleDensity";
            System.arraycopy(distribution, 1, types, 3, distribution.length - 1);
            lib.defineFunction("density." + distribution[0], "Statistic", named(types));
        }

        // Densities
        final String[] kernel = {"Algebra", "Statistic", "Density", "Dim", "NearestNeighbor", "FixedWindow",
            "Bounded", "Marron", "Segments", "ScaledToData"};
        // Each kernel gives a plain and a .joint density, so seven kernels make 14 functions.
        for (final String k : KERNELS) {
            lib.defineFunction("density.kernel." + k, "Density", named(kernel));
            lib.defineFunction("density.kernel." + k + ".joint", "Density", named(kernel));
        }
        final String[] bin = {"Algebra", "Statistic", "Density", "Dim", "BinCount", "BinWidth", "BinStart"};
        // All ten binning densities share the bin argument list, with BinCount, BinWidth and
        // BinStart optional.
        for (final String b : new String[]{"bin.dot", "bin.dot.center", "bin.dot.centroid", "bin.rect",
                "bin.rect.center", "bin.rect.centroid", "bin.hex", "bin.hex.center", "bin.hex.centroid",
                "bin.voronoi"}) {
            lib.defineFunction(b, "Density", named(bin));
        }
        // Unlike the other bin.* densities, it accepts no Dim or bin settings.
        lib.defineFunction("bin.quantile.letter", "Density", named("Algebra", "Statistic", "Density"));
    }

    /**
     * The predefined system constants: the aesthetics, the named colors, shapes and dashes,
     * sizes, patterns and visibility. Quoted constants such as size."5px" need no definition.
     */
    private static void defineConstants(final LibraryImpl lib) {
        // Aesthetic constants come first, then the constants built from the color, shape, length
        // and pattern sources.
        for (final String aesthetic : AESTHETIC_CONSTANTS) {
            lib.defineConstant(aesthetic);
        }
        // Each key of the named-color map becomes a "color." constant. The raw Iterator relies on
        // string concatenation to turn each key into text.
        for (final Iterator it = NamedColor.getMap().keySet().iterator(); it.hasNext();) {
            lib.defineConstant("color." + it.next());
        }
        // Both enumerations go under "shape.". defineEnumeratedConstants skips names already
        // defined, so a name both yield is defined only once.
        defineEnumeratedConstants(lib, "shape.", SymbolType.class);
        defineEnumeratedConstants(lib, "shape.", DashType.class);
        // Each defined length key becomes a "size." constant.
        for (final Iterator it = DefinedLengths.getKeys().iterator(); it.hasNext();) {
            lib.defineConstant("size." + it.next());
        }
        // Each pattern name becomes a "texture.pattern." constant, matching the name of the
        // texture.pattern aesthetic function.
        for (final String pattern : PatternTranslator.getPatternNames()) {
            lib.defineConstant("texture.pattern." + pattern);
        }
        lib.defineConstant("visible.true");
        lib.defineConstant("visible.false");
    }

    /**
     * Each element of the enumeration becomes the category prefix plus its string form.
     * isDefined() skips names that already exist, such as names added by an earlier call with the
     * same prefix.
     */
    private static void defineEnumeratedConstants(final LibraryImpl lib, final String category, final Class type) {
        for (final Enumeration e = EnumeratedType.getEnumeration(type); e.hasMoreElements();) {
            final String name = category + e.nextElement();
            if (!isDefined(lib, name)) {
                lib.defineConstant(name);
            }
        }
    }

    /**
     * Treats an UndefinedException from getConstant() as "not defined". Any other exception passes
     * through to the caller.
     */
    private static boolean isDefined(final LibraryImpl lib, final String name) {
        try {
            lib.getConstant(name);
            return true;
        } catch (UndefinedException e) {
            return false;
        }
    }

    /**
     * Shorthand for a definition of min to max primitives of the given class, without the extra
     * flag used for positionConstant.
     */
    private static ArgumentDefinition prim(final Class primitiveClass, final int min, final int max) {
        return new PrimitiveArgumentDefinition(primitiveClass, min, max);
    }

    /**
     * Returns a new array on each call, so functions never share the same array object.
     */
    private static ArgumentDefinition[] realOrString() {
        return new ArgumentDefinition[]{prim(RealPrimitive.class, 1, 1), prim(StringPrimitive.class, 1, 1)};
    }

    /**
     * A named argument definition: "Type" is optional, "!Type" required, "*Type" optional and
     * repeatable, and "alias=function" reads alias as that function inside this definition.
     */
    private static NamedArgumentDefinition named(final String... entries) {
        // Each entry is handled in the order given: an alias, a required type, a repeatable type,
        // or else a plain optional type.
        final NamedArgumentDefinition definition = new NamedArgumentDefinition();
        for (final String entry : entries) {
            // An entry is an alias only if "=" comes after at least one character. For
            // "label=labelLiteral", "label" becomes the alias of the function "labelLiteral".
            final int equals = entry.indexOf('=');
            if (equals > 0) {
                definition.defineAlias(entry.substring(0, equals), entry.substring(equals + 1));
            } else if (entry.startsWith("!")) {
                // The "!" is stripped before the lookup, so "!File" defines the File type as
                // required. This depends on building being set, that is, on build() still running.
                definition.define(building.getType(entry.substring(1)), true);
            } else if (entry.startsWith("*")) {
                // The "*" is stripped. The type is optional (false), and the third argument marks
                // it as repeatable.
                definition.define(building.getType(entry.substring(1)), false, true);
            } else {
                definition.define(building.getType(entry), false);
            }
        }
        // The definition is new on each call and is not shared between functions.
        return definition;
    }
}
