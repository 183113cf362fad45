/*
 * Turns a parsed GPL function call into a statistic specification. A static initializer fills six
 * lookup tables once, mapping library functions to summary, distribution, region-model, smooth,
 * link and graph-layout enum values. convertStatisticFunction looks up the call's function in
 * every table and dispatches to the first factory whose lookup succeeded, in a fixed order. Kernel
 * densities are recognised by name prefix instead of a table. Each factory reads optional named
 * arguments through getParameterPrimitive and copies them onto a new specification. The element
 * and pool held by an instance are used only for layout variables and for summary bases.
 */
package com.qualara.gpl.hidden.translator;

import com.qualara.gpl.semantics.GplLibrary;
import com.qualara.gpl.semantics.Library;
import com.qualara.gpl.semantics.UndefinedException;
import com.qualara.gpl.syntax.function.Function;
import com.qualara.gpl.syntax.function.FunctionCall;
import com.qualara.gpl.syntax.function.Type;
import com.qualara.gpl.syntax.primitive.DimensionPrimitive;
import com.qualara.gpl.syntax.primitive.IntegerPrimitive;
import com.qualara.gpl.syntax.primitive.Primitive;
import com.qualara.gpl.syntax.primitive.RealPrimitive;
import com.qualara.gpl.syntax.primitive.StringPrimitive;
import com.qualara.gpl.syntax.primitive.SystemConstant;
import com.qualara.gpl.syntax.primitive.SystemConstants;
import com.qualara.gpl.syntax.primitive.UserVariableName;
import com.qualara.vis.exception.SpecificationException;
import com.qualara.vis.specification.DataValue;
import com.qualara.vis.specification.aesthetic.AestheticSpecification;
import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vis.specification.element.ElementSpecification;
import com.qualara.vis.specification.statistic.DensityStatisticSpecification;
import com.qualara.vis.specification.statistic.DistributionStatisticSpecification;
import com.qualara.vis.specification.statistic.DistributionType;
import com.qualara.vis.specification.statistic.FixedWindowDensityStatisticSpecification;
import com.qualara.vis.specification.statistic.KernelType;
import com.qualara.vis.specification.statistic.LinkStatisticSpecification;
import com.qualara.vis.specification.statistic.LinkType;
import com.qualara.vis.specification.statistic.NearestNeighborDensityStatisticSpecification;
import com.qualara.vis.specification.statistic.RegionModelType;
import com.qualara.vis.specification.statistic.RegionStatisticSpecification;
import com.qualara.vis.specification.statistic.SmoothMethodType;
import com.qualara.vis.specification.statistic.SmoothStatisticSpecification;
import com.qualara.vis.specification.statistic.StatisticSpecification;
import com.qualara.vis.specification.statistic.SummaryBaseType;
import com.qualara.vis.specification.statistic.SummaryStatisticSpecification;
import com.qualara.vis.specification.statistic.SummaryType;
import com.qualara.vis.specification.statistic.graph.GraphLayoutStatisticSpecification;
import com.qualara.vis.specification.statistic.graph.GraphLayoutType;
import com.qualara.vis.specification.statistic.graph.InitialSpecification;
import com.qualara.vis.specification.statistic.graph.MoveSpecification;
import com.qualara.vis.specification.statistic.graph.SwapSpecification;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Converts a function call into a statistic specification.
 * This class is immutable.
 */
public final class StatisticConverter {

    /**
     * Shared library used to resolve function names and argument types. It is declared before the
     * maps and the static block, and static initializers run in textual order, so it is ready when
     * the tables below are filled.
     */
    private static final Library lib = GplLibrary.getInstance();

    /**
     * Several functions map to the same type here. For example, summary.percent and
     * summary.percent.sum both give PERCENT, and the region.spread.* and region.confi.* functions
     * also land in this table. That means those region functions produce summary specifications
     * rather than region ones.
     */
    private static final Map<Function, SummaryType> summaryStatistics = new HashMap<Function, SummaryType>(100);

    private static final Map<Function, DistributionType> distributionStatistics = new HashMap<Function, DistributionType>(100);

    private static final Map<Function, RegionModelType> regionStatistics = new HashMap<Function, RegionModelType>(100);

    private static final Map<Function, SmoothMethodType> smoothStatistics = new HashMap<Function, SmoothMethodType>(100);

    private static final Map<Function, LinkType> linkStatistics = new HashMap<Function, LinkType>(100);

    private static final Map<Function, GraphLayoutType> layoutStatistics = new HashMap<Function, GraphLayoutType>(100);

    /**
     * Second name segments of the smoothers that accept a kernel suffix, as in
     * smooth.linear.<kernel>. isKernelSmoother matches against this list case-sensitively.
     */
    private static final String[] KERNEL_SMOOTHERS = {
            "linear",
            "mean",
            "quadratic",
            "cubic",
            "loess",
            "median",
    };

    /**
     * Parallel to KERNEL_SMOOTHERS: the loop in the static block pairs entry i of each array. Both
     * arrays must keep the same length and order, or smoother names get the wrong method type or
     * the loop indexes past the end of this array.
     */
    private static final SmoothMethodType[] KERNEL_SMOOTH_METHOD = {
            SmoothMethodType.LINEAR,
            SmoothMethodType.MEAN,
            SmoothMethodType.QUADRATIC,
            SmoothMethodType.CUBIC,
            SmoothMethodType.LOESS,
            SmoothMethodType.MEDIAN,
    };

    static {
        // A static initializer cannot throw checked exceptions. So if any getFunction call here
        // fails, class initialization fails and the class becomes unusable.
        summaryStatistics.put(lib.getFunction("summary.mean"), SummaryType.MEAN);
        summaryStatistics.put(lib.getFunction("summary.max"), SummaryType.MAX);
        summaryStatistics.put(lib.getFunction("summary.min"), SummaryType.MIN);
        summaryStatistics.put(lib.getFunction("summary.sum"), SummaryType.SUM);
        summaryStatistics.put(lib.getFunction("summary.count"), SummaryType.COUNT);
        summaryStatistics.put(lib.getFunction("summary.rowCount"), SummaryType.ROW_COUNT);
        summaryStatistics.put(lib.getFunction("summary.median"), SummaryType.MEDIAN);

        // The bare percent and proportion names share the type of their .sum variants, so
        // summary.percent behaves exactly like summary.percent.sum.
        summaryStatistics.put(lib.getFunction("summary.percent"), SummaryType.PERCENT);
        summaryStatistics.put(lib.getFunction("summary.percent.sum"), SummaryType.PERCENT);
        summaryStatistics.put(lib.getFunction("summary.percent.count"), SummaryType.PERCENT_COUNT);
        summaryStatistics.put(lib.getFunction("summary.percent.cumulative"), SummaryType.CUMULATIVE_PERCENT);
        summaryStatistics.put(lib.getFunction("summary.percent.sum.cumulative"), SummaryType.CUMULATIVE_PERCENT);
        summaryStatistics.put(lib.getFunction("summary.percent.count.cumulative"),
                              SummaryType.CUMULATIVE_PERCENT_COUNT);
        summaryStatistics.put(lib.getFunction("summary.proportionTrue"), SummaryType.FRACTION_TRUE);

        summaryStatistics.put(lib.getFunction("summary.proportion"), SummaryType.FRACTION);
        summaryStatistics.put(lib.getFunction("summary.proportion.sum"), SummaryType.FRACTION);
        summaryStatistics.put(lib.getFunction("summary.proportion.count"), SummaryType.FRACTION_COUNT);
        summaryStatistics.put(lib.getFunction("summary.proportion.cumulative"), SummaryType.CUMULATIVE_FRACTION);
        summaryStatistics.put(lib.getFunction("summary.proportion.sum.cumulative"), SummaryType.CUMULATIVE_FRACTION);
        summaryStatistics.put(lib.getFunction("summary.proportion.count.cumulative"),
                              SummaryType.CUMULATIVE_FRACTION_COUNT);
        summaryStatistics.put(lib.getFunction("summary.count.cumulative"), SummaryType.CUMULATIVE_COUNT);
        summaryStatistics.put(lib.getFunction("summary.sum.cumulative"), SummaryType.CUMULATIVE_SUM);

        summaryStatistics.put(lib.getFunction("summary.first"), SummaryType.FIRST);
        summaryStatistics.put(lib.getFunction("summary.range"), SummaryType.RANGE);
        summaryStatistics.put(lib.getFunction("summary.last"), SummaryType.LAST);
        summaryStatistics.put(lib.getFunction("summary.percentile"), SummaryType.PERCENTILES);

        summaryStatistics.put(lib.getFunction("summary.sd"), SummaryType.SD);
        summaryStatistics.put(lib.getFunction("summary.mode"), SummaryType.MODE);
        summaryStatistics.put(lib.getFunction("summary.variance"), SummaryType.VARIANCE);

        summaryStatistics.put(lib.getFunction("summary.kurtosis"), SummaryType.KURTOSIS);
        summaryStatistics.put(lib.getFunction("summary.skewness"), SummaryType.SKEWNESS);
        summaryStatistics.put(lib.getFunction("summary.se.kurtosis"), SummaryType.SE_KURTOSIS);
        summaryStatistics.put(lib.getFunction("summary.se.skewness"), SummaryType.SE_SKEWNESS);
        summaryStatistics.put(lib.getFunction("summary.se"), SummaryType.SE);
        summaryStatistics.put(lib.getFunction("summary.countTrue"), SummaryType.COUNT_TRUE);
        summaryStatistics.put(lib.getFunction("summary.percentTrue"), SummaryType.PERCENT_TRUE);

        // These region.* names start with "region", not "summary". As a result,
        // createSummaryStatistic does not set convertIntervalToSingleValue for them, and their
        // interval result is kept.
        summaryStatistics.put(lib.getFunction("region.spread.se"), SummaryType.SE);
        summaryStatistics.put(lib.getFunction("region.spread.sd"), SummaryType.SD);
        summaryStatistics.put(lib.getFunction("region.spread.range"), SummaryType.RANGE);
        summaryStatistics.put(lib.getFunction("region.confi.mean"), SummaryType.CONFI_OF_MEAN);
        summaryStatistics.put(lib.getFunction("region.confi.percent.count"), SummaryType.CONFI_PERCENT_COUNT);
        summaryStatistics.put(lib.getFunction("region.confi.proportion.count"), SummaryType.CONFI_FRACTION_COUNT);
        summaryStatistics.put(lib.getFunction("region.confi.count"), SummaryType.CONFI_COUNT);


        // Only these three confidence-smooth functions reach createRegionStatistic. The other
        // region.* names were routed to the summary table above.
        regionStatistics.put(lib.getFunction("region.confi.smooth.linear"), RegionModelType.LINEAR);
        regionStatistics.put(lib.getFunction("region.confi.smooth.quadratic"), RegionModelType.QUADRATIC);
        regionStatistics.put(lib.getFunction("region.confi.smooth.cubic"), RegionModelType.CUBIC);

        // Registers smooth.linear, smooth.mean, smooth.quadratic, smooth.cubic, smooth.loess and
        // smooth.median with the method at the same index in KERNEL_SMOOTH_METHOD.
        for (int i = 0; i < KERNEL_SMOOTHERS.length; i++) {
            final String nestedName = KERNEL_SMOOTHERS[i];

            smoothStatistics.put(
                    lib.getFunction("smooth." + nestedName),
                    KERNEL_SMOOTH_METHOD[i]);
        }

        smoothStatistics.put(lib.getFunction("smooth.loess"), SmoothMethodType.LOESS);
        smoothStatistics.put(lib.getFunction("smooth.spline"), SmoothMethodType.SPLINE);
        smoothStatistics.put(lib.getFunction("smooth.step.left"), SmoothMethodType.STEP_LEFT);
        smoothStatistics.put(lib.getFunction("smooth.step.right"), SmoothMethodType.STEP_RIGHT);
        smoothStatistics.put(lib.getFunction("smooth.step.center"), SmoothMethodType.STEP_CENTER);
        // The bare step smoother is an alias that resolves to the same method as
        // smooth.step.right.
        smoothStatistics.put(lib.getFunction("smooth.step"), SmoothMethodType.STEP_RIGHT);

        linkStatistics.put(lib.getFunction("link.complete"), LinkType.COMPLETE);
        linkStatistics.put(lib.getFunction("link.delaunay"), LinkType.DELAUNAY);
        linkStatistics.put(lib.getFunction("link.hull"), LinkType.HULL);
        // HashMap accepts a null value, and get returns null for it just as for a missing key. So
        // link.join never reaches createLinkStatistic. It falls through to checkForLinkJoin in
        // convertStatisticFunction instead.
        linkStatistics.put(lib.getFunction("link.join"), null);
        linkStatistics.put(lib.getFunction("link.mst"), LinkType.MINIMAL_SPANNING);
        linkStatistics.put(lib.getFunction("link.neighbor"), LinkType.NEAREST_NEIGHBOR);
        linkStatistics.put(lib.getFunction("link.sequence"), LinkType.SEQUENCE);
        linkStatistics.put(lib.getFunction("link.tsp"), LinkType.TRAVELING_SALESMAN);
        linkStatistics.put(lib.getFunction("link.alpha"), LinkType.ALPHA);
        linkStatistics.put(lib.getFunction("link.distance"), LinkType.DISTANCE);
        linkStatistics.put(lib.getFunction("link.influence"), LinkType.INFLUENCE);
        linkStatistics.put(lib.getFunction("link.relativeNeighborhood"), LinkType.RELATIVE_NEIGHBORHOOD);
        linkStatistics.put(lib.getFunction("link.gabriel"), LinkType.GABRIEL);

        layoutStatistics.put(lib.getFunction("layout.circle"), GraphLayoutType.CIRCLE);
        layoutStatistics.put(lib.getFunction("layout.grid"), GraphLayoutType.GRID);
        // layout.network shares the GRID type with layout.grid. createLayoutStatistic tells the
        // two apart by function name to add an extra move step for the network layout.
        layoutStatistics.put(lib.getFunction("layout.network"), GraphLayoutType.GRID);
        layoutStatistics.put(lib.getFunction("layout.dag"), GraphLayoutType.DAG);
        layoutStatistics.put(lib.getFunction("layout.random"), GraphLayoutType.RANDOM);
        layoutStatistics.put(lib.getFunction("layout.tree"), GraphLayoutType.TREE);
        layoutStatistics.put(lib.getFunction("layout.data"), GraphLayoutType.DATA);

        // Every distribution type registered here has its own branch in
        // createDistributionStatistic, which supplies that type's parameter names.
        distributionStatistics.put(lib.getFunction("density.normal"), DistributionType.NORMAL);
        distributionStatistics.put(lib.getFunction("density.beta"), DistributionType.BETA);
        distributionStatistics.put(lib.getFunction("density.chiSquare"), DistributionType.CHISQUARE);
        distributionStatistics.put(lib.getFunction("density.exponential"), DistributionType.EXPONENTIAL);
        distributionStatistics.put(lib.getFunction("density.f"), DistributionType.F);
        distributionStatistics.put(lib.getFunction("density.gamma"), DistributionType.GAMMA);
        distributionStatistics.put(lib.getFunction("density.logistic"), DistributionType.LOGISTIC);
        distributionStatistics.put(lib.getFunction("density.poisson"), DistributionType.POISSON);
        distributionStatistics.put(lib.getFunction("density.studentizedRange"), DistributionType.STUDENTIZEDRANGE);
        distributionStatistics.put(lib.getFunction("density.t"), DistributionType.T);
        distributionStatistics.put(lib.getFunction("density.uniform"), DistributionType.UNIFORM);
        distributionStatistics.put(lib.getFunction("density.weibull"), DistributionType.WEIBULL);
    }

    /**
     * Element whose descendant aesthetics are listed in order by getAestheticIndex to compute a
     * 1-based base index.
     */
    private final ElementSpecification element;

    /**
     * Supplies global variable specifications for graph layouts, the coordinate count for
     * remapping a coordinate base, and the aesthetic specifications that match a type.
     */
    private final Pool pool;


    /**
     * Creates a StatisticConverter for a given ElementSpecification and Pool.
     */
    public StatisticConverter(final ElementSpecification element, final Pool pool) {
        this.element = element;
        this.pool = pool;
    }


    /**
     * Throws UnsupportedFunctionException for a function no branch recognises. It returns null
     * only for link.join, so callers must accept a null result.
     */
    public StatisticSpecification convertStatisticFunction(final FunctionCall fc)
            throws UnsupportedFunctionException, UnsupportedAestheticException,
            TranslationFailureException, UnrecognizedIdentifierException {
        final Function f = fc.getFunction();

        // All six lookups run before any branch is chosen. The if-chain then decides precedence:
        // summary, distribution, region, smooth, layout, link, then kernel density. A function
        // present in two tables takes the earlier branch.
        final SummaryType sumType = summaryStatistics.get(f);
        final DistributionType distType = distributionStatistics.get(f);
        final RegionModelType regType = regionStatistics.get(f);
        // Smooth types are not a plain map lookup: a name with a kernel suffix, such as
        // smooth.mean.<kernel>, is reduced to its two-segment base first.
        final SmoothMethodType smoothType = getSmoothMethodType(f);
        final LinkType linkType = linkStatistics.get(f);
        final GraphLayoutType graphType = layoutStatistics.get(f);

        StatisticSpecification result = null;

        if (sumType != null) {
            result = createSummaryStatistic(sumType, fc);
        } else if (distType != null) {
            result = createDistributionStatistic(distType, fc);
        } else if (regType != null) {
            result = createRegionStatistic(regType, fc);
        } else if (smoothType != null) {
            result = createSmoothStatistic(smoothType, fc);
        } else if (graphType != null) {
            result = createLayoutStatistic(graphType, fc);
        } else if (linkType != null) {
            result = createLinkStatistic(linkType, fc);
        } else if (isDensityStatisticSpecification(f)) {
            result = createKernelStatistic(fc);
        } else if (!checkForLinkJoin(f)) {
            throw new UnsupportedFunctionException(f);
        }

        return result;
    }


    /**
     * Pure name test. For example, density.kernel.<kernel> matches, while density.normal does not
     * and goes through the distribution table instead. It is public and static so it can be used
     * without a converter instance.
     */
    public static boolean isDensityStatisticSpecification(final Function f) {
        return f.getName().startsWith("density.kernel.");
    }

    /**
     * True only when both tests pass. For example, density.kernel.<kernel>.joint matches, but
     * density.kernel.<kernel> alone does not.
     */
    public static boolean isDensityStatisticSpecificationWithJoint(final Function f) {
        return f.getName().startsWith("density.kernel.") &&
                f.getName().endsWith(".joint");
    }


    /**
     * Node, From and To are each optional here; getVariableSpec returns null for a missing
     * argument. The improvement steps depend on the layout. Every type except DATA gets a swap
     * step. DAG also gets a move step, with both steps respecting groups. TREE's swap respects
     * groups. layout.network gets a move step that does not respect groups.
     */
    private StatisticSpecification createLayoutStatistic(final GraphLayoutType type, final FunctionCall fc)
            throws UnsupportedFunctionException, TranslationFailureException, UnrecognizedIdentifierException {
        final Function f = fc.getFunction();

        InitialSpecification initialSpecification = new InitialSpecification(type);
        VariableSpecification variableSpecification = getVariableSpec(fc, "Node");
        VariableSpecification variableSpecification1 = getVariableSpec(fc, "From");
        VariableSpecification variableSpecification2 = getVariableSpec(fc, "To");

        GraphLayoutStatisticSpecification layoutStatisticSpecification = new GraphLayoutStatisticSpecification(
                variableSpecification,
                variableSpecification1,
                variableSpecification2);

        // The swap step is always created so the DAG and TREE branches can configure it. It is
        // attached only when the type is not DATA, so a DATA layout has no improvement steps.
        SwapSpecification swapSpecification = new SwapSpecification();
        if (!type.equals(GraphLayoutType.DATA)) {
            layoutStatisticSpecification.addImproveSpecification(swapSpecification);
        }
        if (type.equals(GraphLayoutType.DAG)) {
            MoveSpecification moveSpecification = new MoveSpecification();
            layoutStatisticSpecification.addImproveSpecification(moveSpecification);
            swapSpecification.setRespectGroups(Boolean.TRUE);
            moveSpecification.setRespectGroups(Boolean.TRUE);
        } else if (type.equals(GraphLayoutType.TREE)) {
            swapSpecification.setRespectGroups(Boolean.TRUE);
        } else if ("layout.network".equals(f.getName())) {
            layoutStatisticSpecification.addImproveSpecification(new MoveSpecification());
        }
        layoutStatisticSpecification.setInitialLayoutChild(initialSpecification);
        return layoutStatisticSpecification;
    }


    /**
     * Resolves a named argument, such as Node(var), to the variable specification held in the
     * pool's global pool. It returns null when the argument or its first primitive is absent. The
     * cast assumes that primitive is a UserVariableName.
     */
    private VariableSpecification getVariableSpec(final FunctionCall fc, String displayName) throws
            UnsupportedFunctionException, TranslationFailureException, UnrecognizedIdentifierException {
        UserVariableName back = (UserVariableName) getParameterPrimitive(fc, displayName, 0);
        if (back == null) {
            return null;
        }
        return pool.globalPool.getVariableSpecification(back);
    }


    /**
     * Only ALPHA, DISTANCE and NEAREST_NEIGHBOR read extra arguments. ALPHA and DISTANCE take a
     * real Radius, and NEAREST_NEIGHBOR takes an optional integer NeighborCount. Every other link
     * type gets just its type set.
     */
    private static StatisticSpecification createLinkStatistic(final LinkType linkType, final FunctionCall fc) {
        LinkStatisticSpecification result = new LinkStatisticSpecification();
        if (linkType == LinkType.ALPHA || linkType == LinkType.DISTANCE) {
            RealPrimitive radiusPrimitive = (RealPrimitive) fc.getNamedArgument(lib.getType("Radius")).getPrimitiveArgument(0);
            result.setRadius(radiusPrimitive.getReal());

        } else if (linkType == LinkType.NEAREST_NEIGHBOR) {
            FunctionCall neighborCountFC = fc.getNamedArgument(lib.getType("NeighborCount"));

            if (neighborCountFC != null) {
                IntegerPrimitive neighborCount = (IntegerPrimitive) neighborCountFC.getPrimitiveArgument(0);
                // The count is narrowed to int before it is stored on the specification.
                result.setNeighborCount((int) neighborCount.getInteger());
            }
        }

        result.setType(linkType);
        return result;
    }


    private static boolean checkForLinkJoin(final Function f) {
        // Compares against the library's own Function object for link.join, the one function whose
        // table value is null.
        return f.equals(lib.getFunction("link.join"));
    }


    /*
    * There is some redundancy in the data here, in that
    * we use KernelType to capture the specific details of the smoother.
    * mean(), median(), linear(), quadratic(), and cubic() are shadow polynomial
    * and mean() and median() are both shadow kernels of "uniform".
    */
    private static SmoothMethodType getSmoothMethodType(final Function f) {
        // Worked cases. smooth.linear.<kernel> splits into 3 segments; "linear" is a kernel
        // smoother, so smooth.linear is looked up and gives LINEAR. smooth.step.left has "step" as
        // its second segment, which is not a kernel smoother, so the full name gives STEP_LEFT.
        // summary.mean is not in the smooth table, so it gives null.
        final String name = f.getName();

        // The regex escape is needed because split takes a pattern, and an unescaped dot would
        // match every character.
        final String[] split = name.split("\\.");
        try {
            if (split.length >= 3 && isKernelSmoother(split[1])) {
                return smoothStatistics.get(lib.getFunction(split[0] + '.' + split[1]));
            }

            return smoothStatistics.get(lib.getFunction(name));
        } catch(UndefinedException e) {
            return null;
        }
    }


    private static StatisticSpecification createSmoothStatistic(
            final SmoothMethodType smoothType, final FunctionCall fc)
            throws UnsupportedFunctionException {
        // Called with the type that getSmoothMethodType found, so the function name has at least
        // two segments and split[1] exists.
        SmoothStatisticSpecification result = new SmoothStatisticSpecification(smoothType);
        final Function f = fc.getFunction();
        final String[] split = f.getName().split("\\.");


        // Kernel handling applies only to the six kernel smoothers; spline and the step variants
        // skip it. A kernel named by a third segment wins. Without one, a polynomial type defaults
        // to UNIFORM. For example, smooth.mean becomes MEAN with a UNIFORM kernel, while
        // smooth.loess keeps no kernel.
        if (isKernelSmoother(split[1])) {
            final KernelType kType;

            if (split.length >= 3) {
                // A null result from KernelType.get is handled exactly like a missing suffix and
                // falls back to the polynomial default.
                kType = KernelType.get(split[2]);
            } else {
                kType = null;
            }

            if (kType != null) {
                setKernelType(result, f, kType);
            } else if (isPolynomial(smoothType)) {
                setKernelType(result, f, KernelType.UNIFORM);
            } else {
                // all the other smooth types don't use a kernel
                assert result.getKernel() == null : "invalid: " + result;
            }
        }

        // The Noconstant argument is only a flag: its presence forces the intercept to 0.0, and
        // its own arguments are never read.
        final FunctionCall intercept = fc.getNamedArgument(lib.getType("Noconstant"));
        if (intercept != null) {
            result.setIntercept(0.0);
        }

        // An optional real Proportion is copied as-is. When it is absent, the specification keeps
        // its own default.
        final RealPrimitive proportion = (RealPrimitive)getParameterPrimitive(fc, "Proportion", 0);
        if (proportion != null) {
            result.setProportion(proportion.getReal());
        }
        return result;
    }


    /**
     * Decides which smoothers default to a UNIFORM kernel when no kernel is named. LOESS is
     * absent, so a bare smooth.loess gets no kernel. The list is rebuilt on every call.
     */
    private static boolean isPolynomial(final SmoothMethodType smoothType) {
        return Arrays.asList(
                SmoothMethodType.POLYNOMIAL,
                SmoothMethodType.LINEAR,
                SmoothMethodType.QUADRATIC,
                SmoothMethodType.CUBIC,
                SmoothMethodType.MEAN,
                SmoothMethodType.MEDIAN
        ).contains(smoothType);
    }


    /**
     * The asserts run only when assertions are enabled. A kernel the specification rejects is
     * reported as UnsupportedFunctionException naming the whole function.
     */
    private static void setKernelType(final SmoothStatisticSpecification result,
                                      final Function f,
                                      final KernelType kType) throws UnsupportedFunctionException {
        assert kType != null;
        assert result != null;

        try {
            result.setKernel(kType);
        } catch (SpecificationException e) {
            throw new UnsupportedFunctionException(f);
        }
    }


    /**
     * The NearestNeighbor argument picks the estimator. If it is present, the result is a
     * nearest-neighbor density with an optional integer neighbor count. Otherwise it is a
     * fixed-window density with an optional real proportion from FixedWindow, so a call with
     * neither gets a fixed window with default settings. It is public and static, so it needs no
     * converter instance.
     */
    public static StatisticSpecification createKernelStatistic(final FunctionCall fc)
            throws UnsupportedFunctionException {
        final DensityStatisticSpecification result;

        FunctionCall nearestNeighborLookup = fc.getNamedArgument(lib.getType("NearestNeighbor"));
        if (nearestNeighborLookup != null) {
            result = new NearestNeighborDensityStatisticSpecification();
            IntegerPrimitive nearestNeighbors = (IntegerPrimitive) nearestNeighborLookup.getPrimitiveArgument(0);
            if (nearestNeighbors != null) {
                int nn = (int) nearestNeighbors.getInteger();
                ((NearestNeighborDensityStatisticSpecification)result).setNeighbors(nn);
            }
        } else {
            result = new FixedWindowDensityStatisticSpecification();
            FunctionCall fixedWindowLookup = fc.getNamedArgument(lib.getType("FixedWindow"));
            if (fixedWindowLookup != null) {
                RealPrimitive proportion = (RealPrimitive) fixedWindowLookup.getPrimitiveArgument(0);
                if (proportion != null) {
                    double p = proportion.getReal();
                    ((FixedWindowDensityStatisticSpecification) result).setProportion(p);
                }
            }
        }

        // Bounded, like Marron below, is a presence flag; only its existence is checked.
        final FunctionCall bounded = fc.getNamedArgument(lib.getType("Bounded"));
        if (bounded!=null) {
            result.setBounded(Boolean.TRUE);
        }

        final Function f = fc.getFunction();
        // The kernel is always the third segment, whatever follows it. For example,
        // density.kernel.<kernel>.joint also takes <kernel> from split[2]. A rejected kernel
        // becomes UnsupportedFunctionException, and a null lookup leaves the kernel unset.
        final String[] split = f.getName().split("\\.");
        try {
            final KernelType kernelType = KernelType.get(split[2]);
            if (kernelType != null) {
                result.setKernel(kernelType);
            }
        } catch (SpecificationException e) {
            throw new UnsupportedFunctionException(f);
        }

        final FunctionCall marron = fc.getNamedArgument(lib.getType("Marron"));
        if (marron != null) {
            result.setMarron(Boolean.TRUE);
        }

        final FunctionCall segments = fc.getNamedArgument(lib.getType("Segments"));
        if (segments != null) {
            // Segments must hold an integer primitive, which is narrowed to int.
            result.setSegments((int)((IntegerPrimitive)segments.getPrimitiveArgument(0)).getInteger());
        }

        // Only a value equal to "false", ignoring case, reaches the setter. For example, "FALSE"
        // calls setScaledToData(false), while "true", "no" or a null string leave the
        // specification's default unchanged.
        final FunctionCall scaledToData = fc.getNamedArgument(lib.getType("ScaledToData"));
        if (scaledToData != null) {
            final String str = ((StringPrimitive)scaledToData.getPrimitiveArgument(0)).getString();
            boolean scaled = true;
            if ((str != null) && (str.equalsIgnoreCase("false"))) {
                scaled = false;
            }
            if (scaled != true) {
                result.setScaledToData(scaled);
            }
        }
        return result;
    }

    /**
     * Region statistics come only from the region.confi.smooth.* functions. An optional real Alpha
     * is copied as-is, and Noconstant forces a zero intercept.
     */
    private static StatisticSpecification createRegionStatistic(final RegionModelType regionType,
                                                                final FunctionCall fc) {
        RegionStatisticSpecification result = new RegionStatisticSpecification();
        result.setRegionType(regionType);

        final RealPrimitive alpha = (RealPrimitive)getParameterPrimitive(fc, "Alpha", 0);
        if (alpha != null) {
            result.setAlpha(alpha.getReal());
        }

        final FunctionCall intercept = fc.getNamedArgument(lib.getType("Noconstant"));
        if (intercept != null) {
            result.setIntercept(0.0);
        }

        return result;
    }

    /**
     * Each branch names the argument types that hold the distribution's parameters. The first name
     * feeds setParameter and the second feeds setSecondaryParameter; a null second name means the
     * distribution takes one parameter. For example, NORMAL reads Mean then StandardDeviation, and
     * POISSON reads only Rate.
     */
    private static StatisticSpecification createDistributionStatistic(final DistributionType distributionType,
                                                                     final FunctionCall fc) {
        DistributionStatisticSpecification result = new DistributionStatisticSpecification(distributionType);

        if (distributionType.equals(DistributionType.F)) {
            addParamsToDistributionStatisticSpec(fc, result, "DegreesOfFreedom1", "DegreesOfFreedom2");
        } else if (distributionType.equals(DistributionType.LOGISTIC)) {
            addParamsToDistributionStatisticSpec(fc, result, "Location", "ScaleDensity");
        } else if (distributionType.equals(DistributionType.EXPONENTIAL)) {
            addParamsToDistributionStatisticSpec(fc, result, "Rate", null);
        } else if (distributionType.equals(DistributionType.WEIBULL)) {
            addParamsToDistributionStatisticSpec(fc, result, "Rate", "ScaleDensity");
        } else if (distributionType.equals(DistributionType.STUDENTIZEDRANGE)) {
            addParamsToDistributionStatisticSpec(fc, result, "K", "DegreesOfFreedom");
        } else if (distributionType.equals(DistributionType.GAMMA)) {
            addParamsToDistributionStatisticSpec(fc, result, "Rate", null);
        } else if (distributionType.equals(DistributionType.BETA)) {
            addParamsToDistributionStatisticSpec(fc, result, "Shape1", "Shape2");
        } else if (distributionType.equals(DistributionType.CHISQUARE)) {
            addParamsToDistributionStatisticSpec(fc, result, "DegreesOfFreedom", null);
        } else if (distributionType.equals(DistributionType.T)) {
            addParamsToDistributionStatisticSpec(fc, result, "DegreesOfFreedom", null);
        } else if (distributionType.equals(DistributionType.UNIFORM)) {
            addParamsToDistributionStatisticSpec(fc, result, "Min", "Max");
        } else if (distributionType.equals(DistributionType.NORMAL)) {
            addParamsToDistributionStatisticSpec(fc, result, "Mean", "StandardDeviation");
        } else if (distributionType.equals(DistributionType.POISSON)) {
            addParamsToDistributionStatisticSpec(fc, result, "Rate", null);
        }

        return result;

    }

    /**
     * Missing parameter arguments are skipped, leaving the specification's defaults. ScaledToData
     * is handled here, using the same "false only" rule as the kernel density, so every
     * distribution branch picks it up.
     */
    private static void addParamsToDistributionStatisticSpec(final FunctionCall fc, DistributionStatisticSpecification result, String s1, String s2) {
        FunctionCall paramFC1 = fc.getNamedArgument(lib.getType(s1));
        if (paramFC1 != null) {
            result.setParameter(makeDataValue(paramFC1));
        }
        if (s2 != null) {
            FunctionCall paramFC2 = fc.getNamedArgument(lib.getType(s2));
            if (paramFC2 != null) {
                result.setSecondaryParameter(makeDataValue(paramFC2));
            }
        }
        final FunctionCall scaledToData = fc.getNamedArgument(lib.getType("ScaledToData"));
        if (scaledToData != null) {
            final String str = ((StringPrimitive) scaledToData.getPrimitiveArgument(0)).getString();
            boolean scaled = true;
            if ((str != null) && (str.equalsIgnoreCase("false"))) {
                scaled = false;
            }
            if (scaled != true) {
                result.setScaledToData(scaled);
            }
        }
    }

    /**
     * Keeps integer arguments as integers. For example, Rate(2) gives an integer DataValue and
     * Rate(0.5) gives a real one. Any primitive that is not an IntegerPrimitive is assumed to be a
     * RealPrimitive.
     */
    private static DataValue makeDataValue(FunctionCall fc) {
        if (fc.getPrimitiveArgument(0) instanceof IntegerPrimitive) {
            return new DataValue(((IntegerPrimitive) fc.getPrimitiveArgument(0)).getInteger());
        } else {
            return new DataValue(((RealPrimitive) fc.getPrimitiveArgument(0)).getReal());
        }
    }

    /**
     * Returns the primitive at the given index of the named argument, or null when the call has no
     * such argument. Callers cast the result to the primitive type they expect.
     */
    private static Primitive getParameterPrimitive(final FunctionCall fc, final String parameterName, final int index) {
        FunctionCall result = fc.getNamedArgument(lib.getType(parameterName));
        Primitive p = null;
        if (result != null) {
            p = result.getPrimitiveArgument(index);
        }
        return p;
    }


    /**
     * Create a SummaryStatisticSpecification that corresponds
     * to the given FunctionCall.
     */
    private StatisticSpecification createSummaryStatistic(final SummaryType summaryType, final FunctionCall fc)
            throws UnsupportedAestheticException, TranslationFailureException {
        // Optional settings are each applied only when their argument is present: Alpha sets the
        // percent, Multiple sets the multiple, and Base sets the summary base.
        final SummaryStatisticSpecification result = new SummaryStatisticSpecification(summaryType);
        // Only summary.* functions reduce an interval to one value. The region.spread.* and
        // region.confi.* functions, which also map to summary types, keep the interval.
        if (fc.getFunction().getName().startsWith("summary")) {
            result.setConvertIntervalToSingleValue(Boolean.TRUE);
        }

        //figure out alpha
        final RealPrimitive alpha = (RealPrimitive)getParameterPrimitive(fc, "Alpha", 0);
        if (alpha != null) {
            result.setPercent(alpha.getReal());
        }

        //figure out multiple
        final RealPrimitive multiple = (RealPrimitive)getParameterPrimitive(fc, "Multiple", 0);
        if (multiple != null) {
            result.setMultiple(multiple.getReal());
        }

        //determine if base value is set.
        final FunctionCall function = fc.getNamedArgument(lib.getType("Base"));
        if (function != null) {
            final String baseType = function.getFunction().getName(); //split and deal based on index 1

            // The base kind is read from the second name segment: "aesthetic", "coordinate" or
            // "all". A base function whose name has a different second segment sets no base, but
            // AcrossPanels is still honoured.
            final String[] baseTypes = baseType.split("\\.");
            if ("aesthetic".equals(baseTypes[1])) {
                result.setBase(SummaryBaseType.AESTHETIC);
                final FunctionCall aestheticFunc = function.getNamedArgument(lib.getType("Aesthetic"));
                if (aestheticFunc != null) {
                    final SystemConstant sc = (SystemConstant)aestheticFunc.getPrimitiveArgument(0);

                    // Chain: the system constant names a library function, and that function's
                    // return type is the aesthetic type. Its position among the element's
                    // aesthetics becomes the base index.
                    result.setSummaryBaseIndex(getAestheticIndex(lib.getFunction(SystemConstants.getQualifiedName(sc)).getReturnType()));
                }
            } else if ("coordinate".equals(baseTypes[1])) {
                result.setBase(SummaryBaseType.COORDINATE);
                FunctionCall dimFC = function.getNamedArgument(lib.getType("Dim"));
                if (dimFC != null) {
                    int d = ((DimensionPrimitive) dimFC.getPrimitiveArgument(0)).getFirstDim();
                    // remap the dimension index for three coordinates
                    if (pool.getCoordCount() == 3) {
                        if (d == 1) {
                            d = 3;
                        } else if (d == 2) {
                            d = 1;
                        } else if (d == 3) {
                            throw new TranslationFailureException(
                                    "In GPL the 3rd dimension is dependent, so cannot be a " +
                                    "percentage base");
                        }
                    }
                    result.setSummaryBaseIndex(d);
                }
            } else if ("all".equals(baseTypes[1])) {
                result.setBase(SummaryBaseType.GLOBAL);
            }

            if (function.getNamedArgument(lib.getType("AcrossPanels")) != null) {
                result.setSummarizeAcrossPanels(Boolean.TRUE);
            }
        }
        return result;
    }

    //utility method for computing base percent
    private Integer getAestheticIndex(final Type aestheticType) throws UnsupportedAestheticException {
        // The result is the 1-based position, in findDescendantsOfType order, of the first element
        // aesthetic that appears in the pool's list for this type. For example, with aesthetics
        // [color, size] and a size type, it returns 2. If no aesthetic matches, it throws
        // UnsupportedAestheticException.
        final AestheticSpecification[] allAesthetic = element.findDescendantsOfType(AestheticSpecification.class);
        //get all matching aesthetics, then figure out which aesthetic corresponds
        List aestheticSpecificationList = pool.getAestheticSpecifications(aestheticType);
        for (int i = 0; i < allAesthetic.length; i++) {
            if (aestheticSpecificationList.contains(allAesthetic[i])) {
                return i + 1;
            }
        }
        throw new UnsupportedAestheticException(aestheticType);
    }


    /*
    * @param smoother the second part of the smoother name: e.g.
    * "mean" of "smooth.mean.something()"
    */
    private static boolean isKernelSmoother(final String smoother) {
        // A null segment is not a kernel smoother. Otherwise the match is exact and case-sensitive
        // against KERNEL_SMOOTHERS, so "Mean" does not match.
        if (smoother == null) {
            return false;
        }
        for (String kernel : KERNEL_SMOOTHERS) {
            if (smoother.equals(kernel)) {
                return true;
            }
        }
        return false;
    }

}
