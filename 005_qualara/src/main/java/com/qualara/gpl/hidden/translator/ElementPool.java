/*
 * Translates one element statement into an ElementSpecification, built once in the constructor and
 * read back through getElementSpecification. The build gathers the element's aesthetics through
 * the shared Pool. It turns the Statistic and Density calls nested under the position argument
 * into statistic specifications by a recursive walk. It adds map, aggregate and replicate
 * statistics when their conditions hold, and assigns coordinates and coordinate variables or
 * graph-layout node locations. It then sets flags specific to boundary, polygon and edge elements.
 * Static helpers map bin function names to bin statistics and copy their BinCount, BinWidth,
 * BinStart and Dim arguments; the Pool, with its globalPool and graphSpec, supplies coordinate
 * counts, variables and data lookups.
 */
package com.qualara.gpl.hidden.translator;

import com.qualara.gpl.parser.UnparseableTextException;
import com.qualara.gpl.semantics.GplLibrary;
import com.qualara.gpl.semantics.Library;
import com.qualara.gpl.syntax.expressions.Expression;
import com.qualara.gpl.syntax.expressions.Expressions;
import com.qualara.gpl.syntax.function.Argument;
import com.qualara.gpl.syntax.function.Function;
import com.qualara.gpl.syntax.function.FunctionCall;
import com.qualara.gpl.syntax.function.named.NamedArgument;
import com.qualara.gpl.syntax.function.primitive.PrimitiveArgument;
import com.qualara.gpl.syntax.primitive.DataValuePrimitive;
import com.qualara.gpl.syntax.primitive.DimensionPrimitive;
import com.qualara.gpl.syntax.primitive.IntegerPrimitive;
import com.qualara.gpl.syntax.primitive.NumberPrimitive;
import com.qualara.gpl.syntax.primitive.Primitive;
import com.qualara.gpl.syntax.primitive.RealPrimitive;
import com.qualara.gpl.syntax.primitive.StringPrimitive;
import com.qualara.gpl.syntax.primitive.VariableName;
import com.qualara.gpl.syntax.statement.ProgramStatement;
import com.qualara.gpl.syntax.statement.Specifications;
import com.qualara.gpl.syntax.statement.StatementLabel;
import com.qualara.gpl.translator.UnsupportedFeatureException;
import com.qualara.vis.specification.DataValue;
import com.qualara.vis.specification.aesthetic.AestheticSpecification;
import com.qualara.vis.specification.data.SourceVariableSpecification;
import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vis.specification.element.BoundarySpecification;
import com.qualara.vis.specification.element.BreakRepresentationType;
import com.qualara.vis.specification.element.EdgeSpecification;
import com.qualara.vis.specification.element.ElementSpecification;
import com.qualara.vis.specification.element.PolygonSpecification;
import com.qualara.vis.specification.element.PositionModifierType;
import com.qualara.vis.specification.statistic.AggregateStatisticSpecification;
import com.qualara.vis.specification.statistic.BinLocationType;
import com.qualara.vis.specification.statistic.BinStatisticSpecification;
import com.qualara.vis.specification.statistic.GridType;
import com.qualara.vis.specification.statistic.MapStatisticSpecification;
import com.qualara.vis.specification.statistic.ReplicateStatisticSpecification;
import com.qualara.vis.specification.statistic.StatisticSpecification;
import com.qualara.vis.specification.statistic.SummaryStatisticSpecification;
import com.qualara.vis.specification.statistic.SummaryType;
import com.qualara.vis.specification.statistic.TukeyStatisticSpecification;
import com.qualara.vis.specification.statistic.graph.GraphLayoutStatisticSpecification;
import com.qualara.vis.specification.statistic.graph.GraphLayoutType;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Package-private builder whose whole result is computed during construction, so each instance
 * corresponds to exactly one element statement and one specification.
 */
final class ElementPool
{
    /**
     * Shared library used by every instance and static helper to resolve argument types, functions
     * and statement labels by name.
     */
    private static final Library          lib                     = GplLibrary.getInstance();
    /**
     * The element statement being translated; its function call names the element type and carries
     * the aesthetic, position, scales and shape arguments.
     */
    private final ProgramStatement        statement;
    private final StatisticBuilder        statisticBuilder;
    private final ElementSpecification    elementSpecification;
    /**
     * Translation context shared with the rest of the graph; it supplies aesthetic and coordinate
     * specifications, the coordinate count, coordinate variables and, through globalPool, data and
     * map-statistic lookups.
     */
    private final Pool                    pool;
    /**
     * Same text as the error raised in addStatisticSpecification when a joint density function
     * appears with two or fewer coordinates.
     */
    private final String JOINT_NOT_3D = "Cannot have a .joint function without a 3d chart";
    /**
     * Same text as the error raised in addStatisticSpecification when a non-joint density function
     * appears with more than two coordinates.
     */
    private final String NO_JOINT_3D = "Cannot have a 3d chart without a .joint function";
    
    /**
     * Both arguments are required, and null for either raises NullPointerException before any work
     * is done; every translation error from building the specification propagates out of the
     * constructor.
     */
    ElementPool(final ProgramStatement statement, final Pool pool) throws UnsupportedAestheticException, UnsupportedFunctionException, TranslationFailureException, UnsupportedArgumentTypeException, InvalidExpressionException, UnrecognizedIdentifierException, UnsupportedFeatureException, UnparseableTextException {
        if (statement == null) {
            throw new NullPointerException("ElementStatement is null");
        }
        if (pool == null) {
            throw new NullPointerException("Pool is null");
        }
        this.statement = statement;
        this.pool = pool;
        // The statistic builder must be assigned before buildElementSpecification runs, because
        // the recursive statistic walk calls it.
        this.statisticBuilder = new StatisticBuilder(ElementPool.lib, pool);
        // The specification is built eagerly here, so a failed translation means no ElementPool
        // object is ever returned.
        this.elementSpecification = this.buildElementSpecification();
    }
    
    ElementSpecification getElementSpecification() {
        return this.elementSpecification;
    }
    
    /**
     * Builds the specification in a fixed order: aesthetics, position statistics, map statistic,
     * coordinates, optional aggregate, coordinate variables or layout node locations, optional
     * replicate statistic, then shape flags. The replicate check reads the position modifier set
     * earlier in this method, so that order matters.
     */
    private ElementSpecification buildElementSpecification() throws UnsupportedFunctionException, UnsupportedArgumentTypeException, UnsupportedAestheticException, TranslationFailureException, InvalidExpressionException, UnrecognizedIdentifierException, UnsupportedFeatureException, UnparseableTextException {
        final FunctionCall functionCall = this.statement.getFunctionCall();
        final ElementDefinition elementDefinition = ElementDefinition.getElementDefinition(functionCall.getFunction());
        final ElementSpecification specification = elementDefinition.makeElementSpecification();
        specification.setDotAll(Boolean.TRUE);
        // The element call's argument is cast to NamedArgument, so element calls are expected to
        // carry named parameters; any other argument kind raises ClassCastException.
        final NamedArgument argument = (NamedArgument)functionCall.getArgument();
        final String[] aesthetics = elementDefinition.getAesthetics();
        // Only aesthetic types listed by the element definition are looked up, so aesthetic
        // parameters of other types on the call are not translated here.
        for (String aestheticName : aesthetics) {
            final Iterator apItr = argument.getParameters(ElementPool.lib.getType(aestheticName)).iterator();
            while (apItr.hasNext()) {
                final FunctionCall call = (FunctionCall)apItr.next();
                try {
                    // The Pool may return null for an aesthetic call, and such calls are skipped
                    // rather than added.
                    final AestheticSpecification aesthetic = this.pool.getAestheticSpecification(call, specification, functionCall);
                    if (aesthetic == null) {
                        continue;
                    }
                    specification.addAesthetic(aesthetic);
                }
                catch (Exception e) {
                    throw new TranslationFailureException(call.toString(), e);
                }
            }
        }
        final FunctionCall fc = functionCall.getNamedArgument(ElementPool.lib.getType("Position"));
        // The coordinate count seeds the integer threaded through the statistic walk, and true
        // requests the three-dimensional handling used on this path.
        this.addStatisticSpecification(fc, specification, this.pool.getCoordCount(), true);
        // The map statistic, plus any aggregate it needs, is added after the position statistics
        // have been appended.
        this.addMapStatisticIfAppropriate(specification);
        final FunctionCall scalesFuncCall = functionCall.getNamedArgument(ElementPool.lib.getType("Scales"));
        specification.setCoordinates(this.pool.getCoordinateSpecificationForElement(scalesFuncCall));
        // The aggregate statistic goes after the map statistic and coordinate setup;
        // isNeedsAggregate decides from the position, density and aesthetic arguments.
        if (this.isNeedsAggregate(functionCall, fc, aesthetics)) {
            specification.addStatistic(new AggregateStatisticSpecification());
        }
        // Coordinate variables are fetched once and used either as graph-layout node locations or
        // as the element's coordinate variables, never both.
        final VariableSpecification[] coordinateVariables = this.pool.getCoordinateVariables(this.statement);
        final GraphLayoutStatisticSpecification[] layouts = specification.findDescendantsOfType(GraphLayoutStatisticSpecification.class);
        // A data-driven graph layout on an edge element takes its node locations from the first
        // two coordinate variables instead of the element's position; this needs at least two
        // coordinate variables.
        if (specification instanceof EdgeSpecification && layouts.length > 0 && layouts[0].getInitialLayoutChild().getType() == GraphLayoutType.DATA && coordinateVariables.length > 1) {
            layouts[0].setNodeLocatuons(coordinateVariables[0], coordinateVariables[1]);
        }
        else {
            // Reached for every non-edge element and for edges without a data-driven layout or
            // with fewer than two coordinate variables; only this branch sets the position
            // modifier from the element's function name.
            this.pool.assignCoordinateVariables(specification, coordinateVariables);
            final PositionModifierType positionModifierType = getPositionModifierType(functionCall.getFunction());
            if (positionModifierType != null) {
                specification.setPositionModifier(positionModifierType);
            }
        }
        final SummaryStatisticSpecification[] summaries = specification.findDescendantsOfType(SummaryStatisticSpecification.class);
        final PositionModifierType positionModifier = specification.getPositionModifier();
        // Weighting is checked across every source variable in the whole visualization, not just
        // those used by this element.
        final SourceVariableSpecification[] sourceVariables = this.pool.getVisualizationSpecification().findDescendantsOfType(SourceVariableSpecification.class);
        Boolean hasWeight = false;
        if (sourceVariables.length != 0) {
            for (SourceVariableSpecification specification2 : sourceVariables) {
                if (specification2.getWeight() != null && specification2.getWeight()) {
                    hasWeight = true;
                    break;
                }
            }
        }
        // Adds a replicate statistic only for weighted data on elements with no graph layout, no
        // summary statistic and a position modifier that is set and is not NONE,
        // MINUS_INTERSECTION, SET_MISSINGS_TO_ZERO or STACK_INTERPOLATING. For example, a stacked
        // element over weighted data (modifier STACK) gets one.
        if (hasWeight && layouts.length == 0 && summaries.length == 0 && positionModifier != null && positionModifier != PositionModifierType.NONE && positionModifier != PositionModifierType.MINUS_INTERSECTION && positionModifier != PositionModifierType.SET_MISSINGS_TO_ZERO && positionModifier != PositionModifierType.STACK_INTERPOLATING) {
            specification.addStatistic(new ReplicateStatisticSpecification());
        }
        if (specification instanceof BoundarySpecification) {
            final BreakRepresentationType missingType = getBreakRepresentationType(functionCall);
            // Show-discontinuity is always written, TRUE when a Jump argument is present and FALSE
            // otherwise, while the break representation is written only when a Missing argument
            // maps to a known type.
            final Boolean showDiscontinuity = getShowDiscontinuity(functionCall);
            final BoundarySpecification boundarySpecification = (BoundarySpecification)specification;
            if (missingType != null) {
                boundarySpecification.setBreakRepresentation(missingType);
            }
            boundarySpecification.setShowDiscontinuity(showDiscontinuity);
            // PreserveStraightLines and Closed are only ever switched on here; their absence
            // leaves whatever the specification already holds.
            if (functionCall.getNamedArgument(ElementPool.lib.getType("PreserveStraightLines")) != null) {
                boundarySpecification.setPreserveStraightLines(Boolean.TRUE);
            }
            if (functionCall.getNamedArgument(ElementPool.lib.getType("Closed")) != null) {
                boundarySpecification.setClosed(Boolean.TRUE);
            }
        }
        if (specification instanceof PolygonSpecification) {
            final PolygonSpecification polygon = (PolygonSpecification)specification;
            if (functionCall.getNamedArgument(ElementPool.lib.getType("PreserveStraightLines")) != null) {
                polygon.setPreserveStraightLines(Boolean.TRUE);
            }
        }
        if (specification instanceof EdgeSpecification) {
            final EdgeSpecification edge = (EdgeSpecification)specification;
            if (functionCall.getNamedArgument(ElementPool.lib.getType("PreserveStraightLines")) != null) {
                edge.setPreserveStraightLines(Boolean.TRUE);
            }
        }
        return specification;
    }
    
    /**
     * Looks up a map statistic for this statement through globalPool; when one exists, any
     * required aggregate is added first so it precedes the map statistic in the element.
     */
    private void addMapStatisticIfAppropriate(final ElementSpecification elem) {
        final MapStatisticSpecification mapStat = this.pool.globalPool.getMapStatisticSpecification(this.statement);
        if (mapStat != null) {
            if (this.pool.globalPool.isAggregateStatisticNeededForAMapStatistic(this.statement)) {
                elem.addStatistic(new AggregateStatisticSpecification());
            }
            elem.addStatistic(mapStat);
        }
    }
    
    /**
     * Returns true only when all three hold: the position has no Statistic or has a Density; every
     * continuous data variable in the leading dimensions is covered by the density's dimensions;
     * and at least one aesthetic call carries a Statistic. For example, continuous x*y with
     * bin.rect and no Dim covers only dimension 1, so dimension 2 fails and the result is false;
     * bin.hex covers dimensions 1 and 2 and passes.
     */
    private boolean isNeedsAggregate(final FunctionCall functionCall, final FunctionCall posnCall, final String[] aesthetics) {
        boolean noStatistic = false;
        boolean hasDensity = false;
        boolean densityDimensionMatch = true;
        boolean aestheticsDensityMatch = false;
        // Stays null when there is no density, or when the density's Dim argument is not a
        // primitive list; a null list lets continuous variables under a density pass unchecked.
        List dim = null;
        if (posnCall.getNamedArgument(ElementPool.lib.getType("Statistic")) == null) {
            noStatistic = true;
        }
        final FunctionCall densityCall = posnCall.getNamedArgument(ElementPool.lib.getType("Density"));
        if (densityCall != null) {
            hasDensity = true;
            final FunctionCall dimCall = densityCall.getNamedArgument(ElementPool.lib.getType("Dim"));
            if (dimCall != null) {
                final Argument arg = dimCall.getArgument();
                if (arg instanceof PrimitiveArgument) {
                    dim = ((PrimitiveArgument)arg).getPrimitives();
                }
            }
            else {
                // Without an explicit Dim, a density covers dimension 1 by default, and the hex
                // bin variants also cover dimension 2, since hex binning spans two axes.
                final DimensionPrimitive primitive = new DimensionPrimitive("1");
                (dim = new ArrayList()).add(primitive);
                final String funcName = densityCall.getFunction().getName();
                if (funcName.equals("bin.hex") || funcName.equals("bin.hex.center") || funcName.equals("bin.hex.centroid")) {
                    dim.add(new DimensionPrimitive("2"));
                }
            }
        }
        final Expression expr = ExpressionFinder.getExpression(posnCall);
        // Only dimensions present in both the position expression and the coordinate system are
        // checked, so a three-part expression on a two-coordinate chart checks dimensions 1 and 2.
        for (int n = Math.min(this.pool.getCoordCount(), expr.getDimensionCount()), i = 0; i < n; ++i) {
            final Expression dimension = Expressions.getDimension(expr, i + 1);
            final Iterator nvItr = Expressions.getNumeratorVariables(dimension).iterator();
            while (nvItr.hasNext()) {
                final VariableName variable = (VariableName)nvItr.next();
                final StatementLabel st = lib.getStatementLabel("DATA");
                // Numerator variables not defined by a DATA statement are ignored, so derived or
                // unknown names cannot block the aggregate.
                if (Specifications.findStatement(this.pool.globalPool.gpl, st, variable) == null) {
                    continue;
                }
                // A continuous variable with no density anywhere on the position makes aggregation
                // unsuitable at once.
                final boolean isContinuous = !this.pool.globalPool.isVariableCategorical(variable);
                if (isContinuous && densityCall == null) {
                    densityDimensionMatch = false;
                }
                else {
                    if (dim == null) {
                        continue;
                    }
                    // Categorical variables always pass; a continuous one passes only when its
                    // one-based dimension index appears in the density's dimension list.
                    if (containsDimension(dim, i + 1) || !isContinuous) {
                        continue;
                    }
                    densityDimensionMatch = false;
                }
            }
        }
        if (aesthetics != null) {
            final NamedArgument fnArgument = (NamedArgument)functionCall.getArgument();
            for (String aestheticName : aesthetics) {
                final Iterator apItr = fnArgument.getParameters(ElementPool.lib.getType(aestheticName)).iterator();
                while (apItr.hasNext()) {
                    final FunctionCall call = (FunctionCall)apItr.next();
                    // Latches to true on the first aesthetic call that has a Statistic argument;
                    // later calls cannot reset it.
                    if (!aestheticsDensityMatch) {
                        aestheticsDensityMatch = (call.getNamedArgument(ElementPool.lib.getType("Statistic")) != null);
                    }
                }
            }
        }
        return (noStatistic || hasDensity) && densityDimensionMatch && aestheticsDensityMatch;
    }
    
    /**
     * Scans the list for a DimensionPrimitive whose first dimension equals n, ignoring other
     * primitive kinds; a null or empty list yields false.
     */
    private boolean containsDimension(final List dim, final int n) {
        if (dim != null) {
            for (int i = 0; i < dim.size(); ++i) {
                final Primitive primitive = (Primitive)dim.get(i);
                if (primitive instanceof DimensionPrimitive) {
                    final DimensionPrimitive dp = (DimensionPrimitive)primitive;
                    if (dp.getFirstDim().equals(new Integer(n))) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
    
    /**
     * Walks the Statistic and Density arguments nested under a call, recursing into each so inner
     * statistics are added to the element before the outer one. The integer starts as the
     * coordinate count and is replaced with 1 when a COUNT summary is added at this level; values
     * returned by the recursive calls are not used.
     */
    private int addStatisticSpecification(final FunctionCall functionCall, final ElementSpecification elem, int elementHasSymmetricRelationshipWithOrdinates, final boolean setThreeDimIfNeeded) throws UnsupportedFunctionException, UnsupportedAestheticException, TranslationFailureException, UnrecognizedIdentifierException, UnsupportedArgumentTypeException, UnsupportedFeatureException, UnparseableTextException {
        final FunctionCall statCall = functionCall.getNamedArgument(ElementPool.lib.getType("Statistic"));
        if (statCall != null) {
            // The outer statistic is converted before recursing but added only after the
            // recursion, so the element's list holds nested statistics innermost first.
            final StatisticSpecification s = this.statisticBuilder.convert(elem, statCall);
            this.addStatisticSpecification(statCall, elem, elementHasSymmetricRelationshipWithOrdinates, setThreeDimIfNeeded);
            elementHasSymmetricRelationshipWithOrdinates = addToElement(s, elem, elementHasSymmetricRelationshipWithOrdinates);
        }
        final FunctionCall dFuncCall = functionCall.getNamedArgument(ElementPool.lib.getType("Density"));
        if (dFuncCall != null) {
            if (StatisticConverter.isDensityStatisticSpecification(dFuncCall.getFunction())) {
                // A joint density function requires more than two coordinates, and a non-joint
                // density function requires at most two; either mismatch raises
                // UnsupportedFeatureException before anything is added.
                if (StatisticConverter.isDensityStatisticSpecificationWithJoint(dFuncCall.getFunction()) && this.pool.getCoordCount() <= 2) {
                    throw new UnsupportedFeatureException("Cannot have a .joint function without a 3d chart");
                }
                if (!StatisticConverter.isDensityStatisticSpecificationWithJoint(dFuncCall.getFunction()) && this.pool.getCoordCount() > 2) {
                    throw new UnsupportedFeatureException("Cannot have a 3d chart without a .joint function");
                }
                // Density functions recognised by StatisticConverter become kernel statistics;
                // every other density function is treated as a bin function.
                final StatisticSpecification s2 = StatisticConverter.createKernelStatistic(dFuncCall);
                this.addStatisticSpecification(dFuncCall, elem, elementHasSymmetricRelationshipWithOrdinates, setThreeDimIfNeeded);
                elementHasSymmetricRelationshipWithOrdinates = addToElement(s2, elem, elementHasSymmetricRelationshipWithOrdinates);
            }
            else {
                this.addStatisticSpecification(dFuncCall, elem, elementHasSymmetricRelationshipWithOrdinates, setThreeDimIfNeeded);
                // Bin dimension handling follows isRect3D() rather than the setThreeDimIfNeeded
                // parameter, which is only forwarded to the recursive calls.
                elementHasSymmetricRelationshipWithOrdinates = addBinFunction(dFuncCall, elem, elementHasSymmetricRelationshipWithOrdinates, this.isRect3D());
            }
        }
        return elementHasSymmetricRelationshipWithOrdinates;
    }
    
    /**
     * Decides from the first COORD statement in the graph only: it must use the rect function with
     * a Dim argument listing exactly three primitives. With no COORD statement the result is
     * false.
     */
    private boolean isRect3D() {
        final List statements = this.pool.graphSpec.getStatements();
        for (int size = statements.size(), i = 0; i < size; ++i) {
            final ProgramStatement statement = (ProgramStatement)statements.get(i);
            final StatementLabel stmtLabel = lib.getStatementLabel("COORD");
            if (stmtLabel.equals(statement.getLabel())) {
                if (!statement.getFunctionCall().getFunction().getName().equals("rect")) {
                    return false;
                }
                final FunctionCall dim = statement.getFunctionCall().getNamedArgument(ElementPool.lib.getType("Dim"));
                if (dim == null) {
                    return false;
                }
                // The Dim argument is cast to PrimitiveArgument, so a rect coordinate's Dim must
                // be a primitive list.
                return ((PrimitiveArgument)dim.getArgument()).getPrimitives().size() == 3;
            }
        }
        return false;
    }
    
    /**
     * Adds a non-null statistic to the element and returns 1 when it is a COUNT summary, otherwise
     * returns current unchanged; a null statistic is skipped and leaves current unchanged.
     */
    private static int addToElement(final StatisticSpecification stat, final ElementSpecification elem, int current) {
        if (stat != null) {
            elem.addStatistic(stat);
        }
        if (stat instanceof SummaryStatisticSpecification && ((SummaryStatisticSpecification)stat).getMethod().equals(SummaryType.COUNT)) {
            current = 1;
        }
        return current;
    }
    
    /**
     * Maps a bin function name to a bin statistic's grid type and, for the centroid variants, a
     * centroid location; plain and center variants leave the location at its default. Names
     * outside the listed set raise UnsupportedFunctionException.
     */
    private static int addBinFunction(final FunctionCall func, final ElementSpecification elem, final int current, final boolean setThreeDimIfNeeded) throws UnsupportedFunctionException, UnsupportedArgumentTypeException, UnparseableTextException {
        final Function f = func.getFunction();
        final BinStatisticSpecification bin = new BinStatisticSpecification();
        boolean hexDimensions = false;
        // The letter-value quantile function yields a Tukey statistic and returns early, so none
        // of the bin parameters are read for it.
        if (f.equals(lib.getFunction("bin.quantile.letter"))) {
            final TukeyStatisticSpecification t = new TukeyStatisticSpecification();
            return addToElement(t, elem, current);
        }
        int result;
        if (func.getFunction().equals(lib.getFunction("bin.dot"))) {
            bin.setGridType(GridType.DOT);
            result = addToElement(bin, elem, current);
        }
        else if (func.getFunction().equals(lib.getFunction("bin.dot.center"))) {
            bin.setGridType(GridType.DOT);
            result = addToElement(bin, elem, current);
        }
        else if (func.getFunction().equals(lib.getFunction("bin.dot.centroid"))) {
            bin.setGridType(GridType.DOT);
            bin.setLocation(BinLocationType.CENTROID);
            result = addToElement(bin, elem, current);
        }
        else if (func.getFunction().equals(lib.getFunction("bin.rect"))) {
            bin.setGridType(GridType.SQUARE);
            result = addToElement(bin, elem, current);
        }
        else if (func.getFunction().equals(lib.getFunction("bin.rect.center"))) {
            bin.setGridType(GridType.SQUARE);
            result = addToElement(bin, elem, current);
        }
        else if (func.getFunction().equals(lib.getFunction("bin.rect.centroid"))) {
            bin.setGridType(GridType.SQUARE);
            bin.setLocation(BinLocationType.CENTROID);
            result = addToElement(bin, elem, current);
        }
        else if (func.getFunction().equals(lib.getFunction("bin.hex"))) {
            bin.setGridType(GridType.HEX);
            result = addToElement(bin, elem, current);
            // Hex grids mark two-axis binning so that addDims can choose the two-dimension default
            // when no Dim is given.
            hexDimensions = true;
        }
        else if (func.getFunction().equals(lib.getFunction("bin.hex.center"))) {
            bin.setGridType(GridType.HEX);
            result = addToElement(bin, elem, current);
            hexDimensions = true;
        }
        else if (func.getFunction().equals(lib.getFunction("bin.hex.centroid"))) {
            bin.setGridType(GridType.HEX);
            bin.setLocation(BinLocationType.CENTROID);
            result = addToElement(bin, elem, current);
            hexDimensions = true;
        }
        else {
            if (!func.getFunction().equals(lib.getFunction("bin.voronoi"))) {
                throw new UnsupportedFunctionException(f);
            }
            bin.setGridType(GridType.VORONOI);
            result = addToElement(bin, elem, current);
        }
        // Parameters are applied to the same bin object that was just added to the element.
        addBinningParameters(bin, func, hexDimensions, setThreeDimIfNeeded);
        return result;
    }
    
    /**
     * Each parameter is optional and applied independently; the argument is cast to NamedArgument,
     * so bin calls must use named parameters.
     */
    private static void addBinningParameters(final BinStatisticSpecification bin, final FunctionCall fc, final boolean hexDimensions, final boolean setThreeDimIfNeeded) throws UnsupportedArgumentTypeException, UnparseableTextException {
        final NamedArgument argument = (NamedArgument)fc.getArgument();
        addBinCounts(argument, bin);
        addBinWidths(argument, bin);
        addBinStarts(argument, bin, fc);
        addDims(argument, bin, hexDimensions, setThreeDimIfNeeded);
    }
    
    /**
     * Sets the bin's dimension indices. When setThreeDimIfNeeded is true, dimensions are remapped
     * for a three-axis rect coordinate system; otherwise explicit Dim values are copied as written
     * and an absent Dim sets nothing.
     */
    private static void addDims(final NamedArgument argument, final BinStatisticSpecification bin, final boolean hexDimensions, final boolean setThreeDimIfNeeded) {
        final FunctionCall parameter = argument.getParameter(ElementPool.lib.getType("Dim"));
        // With no Dim, the three-dimensional default matches what remapping the implicit density
        // dimensions gives: [1] becomes {3} and, for hex, [1, 2] becomes {3, 1}.
        if (parameter == null) {
            if (setThreeDimIfNeeded) {
                if (hexDimensions) {
                    bin.setDimensions(new int[] { 3, 1 });
                }
                else {
                    bin.setDimensions(new int[] { 3 });
                }
            }
        }
        else {
            final List dim = ((PrimitiveArgument)parameter.getArgument()).getPrimitives();
            final int[] dimInt = new int[dim.size()];
            // Example remap: Dim(1, 2) becomes {3, 1} and Dim(2, 3) becomes {1, 2}; any value of 1
            // or less maps to 3.
            if (setThreeDimIfNeeded) {
                // Shift dimensions down by one; the first dimension maps to 3.
                for (int i = 0; i < dimInt.length; ++i) {
                    final int candidate = ((DimensionPrimitive)dim.get(i)).getFirstDim();
                    dimInt[i] = ((candidate > 1) ? (candidate - 1) : 3);
                }
            }
            else {
                for (int i = 0; i < dimInt.length; ++i) {
                    dimInt[i] = ((DimensionPrimitive)dim.get(i)).getFirstDim();
                }
            }
            bin.setDimensions(dimInt);
        }
    }
    
    /**
     * Copies the BinCount list as integers in order; every entry must be an IntegerPrimitive or a
     * ClassCastException is raised, and an absent argument leaves the bin unchanged.
     */
    private static void addBinCounts(final NamedArgument argument, final BinStatisticSpecification bin) {
        final FunctionCall parameter = argument.getParameter(ElementPool.lib.getType("BinCount"));
        if (parameter == null) {
            return;
        }
        final List primitives = ((PrimitiveArgument)parameter.getArgument()).getPrimitives();
        final int[] binCounts = new int[primitives.size()];
        for (int i = 0; i < binCounts.length; ++i) {
            binCounts[i] = (int)((IntegerPrimitive)primitives.get(i)).getInteger();
        }
        bin.setBinCount(binCounts);
    }
    
    /**
     * Copies the BinWidth list as data values in order; every entry must be a DataValuePrimitive,
     * and an absent argument leaves the bin unchanged.
     */
    private static void addBinWidths(final NamedArgument argument, final BinStatisticSpecification bin) {
        final FunctionCall parameter = argument.getParameter(ElementPool.lib.getType("BinWidth"));
        if (parameter == null) {
            return;
        }
        final List primitives = ((PrimitiveArgument)parameter.getArgument()).getPrimitives();
        final DataValue[] binWidths = new DataValue[primitives.size()];
        for (int i = 0; i < binWidths.length; ++i) {
            binWidths[i] = ((DataValuePrimitive)primitives.get(i)).getValue();
        }
        bin.setBinWidth(binWidths);
    }
    
    /**
     * Builds one start value per BinStart primitive: strings go through DateConverter.parse and
     * numbers become numeric data values, while any other primitive type raises
     * UnsupportedArgumentTypeException naming the bin call.
     */
    private static void addBinStarts(final NamedArgument argument, final BinStatisticSpecification bin, final FunctionCall fc) throws UnsupportedArgumentTypeException, UnparseableTextException {
        final FunctionCall parameter = argument.getParameter(ElementPool.lib.getType("BinStart"));
        if (parameter == null) {
            return;
        }
        final List primitives = ((PrimitiveArgument)parameter.getArgument()).getPrimitives();
        final DataValue[] binStarts = new DataValue[primitives.size()];
        for (int i = 0; i < binStarts.length; ++i) {
            final Primitive primitive = (Primitive)primitives.get(i);
            if (primitive instanceof StringPrimitive) {
                binStarts[i] = DateConverter.parse(primitive.toString());
            }
            else {
                // Numbers that are not IntegerPrimitive are cast to RealPrimitive, so those are
                // the only two number kinds accepted.
                if (!(primitive instanceof NumberPrimitive)) {
                    throw new UnsupportedArgumentTypeException(fc);
                }
                if (primitive instanceof IntegerPrimitive) {
                    binStarts[i] = new DataValue(((IntegerPrimitive)primitive).getInteger());
                }
                else {
                    binStarts[i] = new DataValue(((RealPrimitive)primitive).getReal());
                }
            }
        }
        bin.setBinStart(binStarts);
    }
    
    /**
     * Reports only whether a Jump argument is present; its contents are not read.
     */
    private static Boolean getShowDiscontinuity(final FunctionCall functionCall) {
        final FunctionCall fc = functionCall.getNamedArgument(ElementPool.lib.getType("Jump"));
        if (fc != null) {
            return Boolean.TRUE;
        }
        return Boolean.FALSE;
    }
    
    /**
     * Reads the Missing argument's function name split on dots and chooses from the second part: a
     * one-part name or "gap" gives GAP, "interpolate" gives INTERPOLATE and "wings" gives WINGS.
     * An unknown second part or no Missing argument returns null, which the caller treats as
     * leaving the setting unchanged.
     */
    private static BreakRepresentationType getBreakRepresentationType(final FunctionCall functionCall) {
        final FunctionCall fc = functionCall.getNamedArgument(ElementPool.lib.getType("Missing"));
        if (fc != null) {
            final String[] values = fc.getFunction().getName().split("\\.");
            if (values.length == 1) {
                return BreakRepresentationType.GAP;
            }
            if (values.length >= 2) {
                if (values[1].equals("gap")) {
                    return BreakRepresentationType.GAP;
                }
                if (values[1].equals("interpolate")) {
                    return BreakRepresentationType.INTERPOLATE;
                }
                if (values[1].equals("wings")) {
                    return BreakRepresentationType.WINGS;
                }
            }
        }
        return null;
    }
    
    /**
     * Derives the modifier from the dot-separated element function name: a one-part name gives
     * NONE, "difference" gives MINUS_INTERSECTION and "stack" gives STACK. The jitter and dodge
     * variants are picked by later parts, and any other second part raises
     * UnsupportedFunctionException.
     */
    private static PositionModifierType getPositionModifierType(final Function f) throws UnsupportedFunctionException {
        final String name = f.getName();
        final String[] parts = name.split("\\.");
        if (parts.length < 2) {
            return PositionModifierType.NONE;
        }
        final String specificType = parts[1];
        if (specificType.equals("difference")) {
            return PositionModifierType.MINUS_INTERSECTION;
        }
        if (specificType.equals("stack")) {
            return PositionModifierType.STACK;
        }
        // Jitter defaults to the joint uniform variant; "conditional" selects the conditional
        // variants, and "normal" in the following part picks the normal variant. For example,
        // "point.jitter.normal" gives JITTER_JOINT_NORMAL and "point.jitter.conditional" gives
        // JITTER_CONDITIONAL_UNIFORM.
        if (specificType.equals("jitter")) {
            if (parts.length > 2 && parts[2].equals("conditional")) {
                if (parts.length > 3 && parts[3].equals("normal")) {
                    return PositionModifierType.JITTER_CONDITIONAL_NORMAL;
                }
                return PositionModifierType.JITTER_CONDITIONAL_UNIFORM;
            }
            else if (parts.length > 2 && parts[2].equals("joint")) {
                if (parts.length > 3 && parts[3].equals("normal")) {
                    return PositionModifierType.JITTER_JOINT_NORMAL;
                }
                return PositionModifierType.JITTER_JOINT_UNIFORM;
            }
            else {
                if (parts.length > 2 && parts[2].equals("normal")) {
                    return PositionModifierType.JITTER_JOINT_NORMAL;
                }
                return PositionModifierType.JITTER_JOINT_UNIFORM;
            }
        }
        else {
            // A third part of "asymmetric" turns dodge into PILE, so "interval.dodge.asymmetric"
            // gives PILE and "interval.dodge" gives DODGE.
            if (specificType.equals("dodge")) {
                if (parts.length > 2 && parts[2].equals("asymmetric")) {
                    return PositionModifierType.PILE;
                }
                return PositionModifierType.DODGE;
            }
            else {
                throw new UnsupportedFunctionException(f);
            }
        }
    }
}
