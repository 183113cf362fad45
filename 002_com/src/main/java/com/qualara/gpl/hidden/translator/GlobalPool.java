/*
 * Translates a parsed GPL specification into a VisualizationSpecification, with all the work done
 * in the constructor. The target spec is created first (page size from PAGE statements) and handed
 * to the data source and variable builders. One Pool is then built per graph statement list. Later
 * passes run over the finished spec: layout, titles, legends, domains, line guides and z-order.
 * The public getters mostly delegate to the builders, so Pools and other helpers can look up
 * shared variable, data and map-statistic specs through this object while they are being built.
 */
package com.qualara.gpl.hidden.translator;

import com.qualara.gpl.parser.UnparseableTextException;
import com.qualara.gpl.semantics.GplLibrary;
import com.qualara.gpl.semantics.Library;
import com.qualara.gpl.syntax.expressions.Expression;
import com.qualara.gpl.syntax.expressions.UserConstant;
import com.qualara.gpl.syntax.function.Argument;
import com.qualara.gpl.syntax.function.Function;
import com.qualara.gpl.syntax.function.FunctionCall;
import com.qualara.gpl.syntax.function.named.NamedArgument;
import com.qualara.gpl.syntax.function.primitive.PrimitiveArgument;
import com.qualara.gpl.syntax.primitive.LengthPrimitive;
import com.qualara.gpl.syntax.primitive.SourceName;
import com.qualara.gpl.syntax.primitive.SystemConstant;
import com.qualara.gpl.syntax.primitive.VariableName;
import com.qualara.gpl.syntax.statement.ProgramStatement;
import com.qualara.gpl.syntax.statement.Specification;
import com.qualara.gpl.syntax.statement.Specifications;
import com.qualara.gpl.syntax.statement.Statement;
import com.qualara.gpl.syntax.statement.StatementList;
import com.qualara.gpl.translator.UnsupportedFeatureException;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.Length;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.ZOrderedVisualSpecification;
import com.qualara.vis.specification.data.DataSpecification;
import com.qualara.vis.specification.data.ExpressionVariableSpecification;
import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vis.specification.guide.LineGuideSpecification;
import com.qualara.vis.specification.layout.LocationPartType;
import com.qualara.vis.specification.layout.LocationSpecification;
import com.qualara.vis.specification.statistic.MapStatisticSpecification;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * GlobalPool builds the VisualizationSpecification
 */
public final class GlobalPool {
    /**
     * Boolean.getBoolean is true only when the system property fixGplLegends is set to the text
     * "true". It chooses between LegendBuilder and the single right-hand legend added by
     * addLegends.
     */
    private static boolean fixGplLegends = Boolean.getBoolean("fixGplLegends");

    /**
     * The source specification. Statement lookups in isVariableCategorical and the ordering in
     * setZOrder read it directly.
     */
    public final Specification gpl;
    private final VisualizationSpecification visSpec;
    private final DataSourceBuilder dataSourceBuilder;
    private final VariableBuilder variableBuilder;
    /**
     * Stays null until buildPools returns inside the constructor. Code that reaches getPools
     * during Pool construction fails its assertion.
     */
    private final Set<Pool> pools;
    String[] multiVariableNames;
    MapStatisticBuilder mapStatisticBuilder;

    static {
        if (fixGplLegends) {
            System.out.println("fixGplLegends");
        }
    }

    /**
     * Shared library used to resolve statement labels, functions and argument types by name.
     */
    private static final Library lib = GplLibrary.getInstance();
    
    /**
     * Translates the given GPL specification into a VisualizationSpecification.
     *
     * @param gpl the GPL specification to translate
     */
    public GlobalPool( Specification gpl ) throws UnsupportedAestheticException, UnsupportedFunctionException, InvalidExpressionException, TranslationFailureException, UnrecognizedIdentifierException, UnsupportedArgumentTypeException, IllegalGplException, UnsupportedFeatureException, InvalidSystemConstantException, UnsupportedExpressionException, UnparseableTextException {
        this.gpl = gpl;
        // visSpec has to exist before the two builders below, because both receive it in their
        // constructors.
        visSpec = buildVisualizationSpecification();
        dataSourceBuilder = new DataSourceBuilder( this, visSpec, gpl );
        variableBuilder = new VariableBuilder( this, visSpec );
        // All variables are registered before weight handling, which runs on the data sources
        // those variables belong to.
        variableBuilder.addAllVariables();
        dataSourceBuilder.handleWeightVariables();

        // Created before buildPools because each Pool gets this GlobalPool, and the map-statistic
        // getters delegate to this builder.
        mapStatisticBuilder = new MapStatisticBuilder( gpl, this );

        //invoke Pool ctor
        this.pools = buildPools( this.gpl, this );
        buildGraphLocations();

        // Runs after every pool has added its graph, so all GraphLayoutStatisticSpecifications in
        // the spec can be found and merged.
        GraphLayoutOptimizer.optimizeGraphLayouts( visSpec );

        buildAllTitles();
        // Runs after the pools, titles and layout passes, which may still look up map-related
        // variables.
        mapStatisticBuilder.removeVariablesWithAMapSource();
        // When fixGplLegends is set, legend creation is deferred to addLegends as the final step.
        if( !fixGplLegends ) new LegendBuilder( this ).modify( visSpec );
        DomainManager.flattenAllDomains( visSpec );
        buildLineGuides();
        setZOrder();
        SavFileUtil.setLabelVariable( visSpec );
        if (fixGplLegends)
            addLegends(visSpec);
    }

    /**
     *  Adds a single legend on the right side of each pool's graph.
     */
    private void addLegends(VisualizationSpecification visSpec) {
        try {
            // Each pool's graph gets its own action instance, anchored at LocationPartType.RIGHT.
            for (Pool pool : this.getPools()) {
                GraphSpecification trinityGraph = pool.getTrinityGraphSpecification();
                AddSingleLegendForAestheticAction adder = new AddSingleLegendForAestheticAction(LocationPartType.RIGHT);
                adder.modifyGraph(trinityGraph, visSpec);
            }
        } catch (VisualizationException e) {
            // The checked VisualizationException is wrapped because the constructor's throws
            // clause does not declare it.
            throw new RuntimeException("AddLegend failed", e);
        }

    }

    public VisualizationSpecification getVisualizationSpecification() {
      return visSpec;
    }
    /**
     * Builds the VisualizationSpecification, with the page size taken from the PAGE:begin() statement if present.
     */
    private VisualizationSpecification buildVisualizationSpecification() throws UnsupportedFeatureException, UnsupportedArgumentTypeException, IllegalGplException {
        VisualizationSpecification result = new VisualizationSpecification();
        List pages = Specifications.getStatements( gpl, lib.getStatementLabel( "PAGE" ) );
        Function pageBegin = lib.getFunction( "pageBegin" );
        Iterator it = pages.iterator();
        // Holds the single PAGE statement whose function is pageBegin. It stays null if there is
        // none.
        ProgramStatement aPage = null; //dummy initialization
        while( it.hasNext() ) {
            ProgramStatement p = (ProgramStatement)it.next();
            // PAGE statements with other functions, such as an end call, are skipped here. They
            // only count in the check below.
            if( p.getFunctionCall().getFunction().equals( pageBegin ) ) {//we only care about such PAGE statements
                // A second pageBegin statement is rejected, so at most one page size is ever
                // applied.
                if( aPage != null ) {
                    throw new UnsupportedFeatureException( "Multiple page statements not supported" );
                }
                aPage = p;
            }
        }

        if( aPage != null ) {
            FunctionCall pageScaleNamedArg = aPage.getFunctionCall().getNamedArgument( lib.getType( "PageScale" ) );
            // Without a PageScale argument, the spec keeps no explicit width or height location.
            if( pageScaleNamedArg != null ) {
                List args = ( (PrimitiveArgument)pageScaleNamedArg.getArgument() ).getPrimitives();
                // PageScale needs exactly two length primitives, width first and then height. For
                // example, two absolute lengths set WIDTH and HEIGHT locations.
                if( args.size() != 2 ) {
                    throw new UnsupportedArgumentTypeException( pageScaleNamedArg );
                }
                Length w = ( (LengthPrimitive)args.get( 0 ) ).getLength();
                Length h = ( (LengthPrimitive)args.get( 1 ) ).getLength();
                if( w.isPercentage() ) {
                    throw new UnsupportedFeatureException( "Percentages are not supported for page width" );
                }
                if( h.isPercentage() ) {
                    throw new UnsupportedFeatureException( "Percentages are not supported for page height" );
                }
                result.addLocation( new LocationSpecification( LocationPartType.WIDTH, w ) );
                result.addLocation( new LocationSpecification( LocationPartType.HEIGHT, h ) );
            }
        }
        else if( !pages.isEmpty() ) {
            throw new IllegalGplException( gpl, "PAGE:end() without PAGE:begin()" );
        }
        return result;
    }

    public DataSpecification getDataSpecification( SourceName sourceName ) throws UnrecognizedIdentifierException, TranslationFailureException {
        return dataSourceBuilder.getDataSpecification( sourceName );
    }

    public Set<? extends Pool> getPools() {
      // Fails when called before buildPools has assigned the field during construction.
      assert pools != null;
      return pools;
    }

    private Set<Pool> buildPools( Specification spec, GlobalPool global ) throws UnsupportedAestheticException, UnsupportedFunctionException, UnrecognizedIdentifierException, InvalidExpressionException, TranslationFailureException, UnsupportedArgumentTypeException, IllegalGplException, UnsupportedFeatureException, InvalidSystemConstantException, UnsupportedExpressionException, UnparseableTextException {
        List<StatementList> lists = spec.getGraphSpecifications();
        // Order follows the statement lists for addFrame, but later loops over the returned set
        // follow hash order.
        Set<Pool> pools = new HashSet<Pool>( lists.size() );
        for( StatementList l : lists ) {
            Pool p = new Pool( l, global );
            pools.add( p );
            // Each Pool's graph becomes a frame of visSpec as soon as that Pool is constructed.
            visSpec.addFrame( p.getTrinityGraphSpecification() );
        }
        // Callers get a read-only view, so the set of pools cannot change after construction.
        return Collections.unmodifiableSet( pools );
    }

    public VariableSpecification getVariableSpecification( final VariableName variableName ) throws UnsupportedFunctionException, UnrecognizedIdentifierException, TranslationFailureException {
        return variableBuilder.getVariableSpecification( variableName );
    }

    public VariableSpecification createCloneOfVariableSpecification( final VariableName variableName ) throws UnsupportedFunctionException, UnrecognizedIdentifierException, TranslationFailureException {
        return variableBuilder.createCloneOfVariableSpecification( variableName );
    }

    public VariableSpecification getConstantVariableSpecification( final SystemConstant constantIdentifier ) {
        return variableBuilder.getConstantVariableSpecification( constantIdentifier );
    }

    public VariableSpecification getConstantVariableSpecification( final UserConstant constantIdentifier ) {
        return variableBuilder.getConstantVariableSpecification( constantIdentifier );
    }

    public ExpressionVariableSpecification getExpressionVariableSpecification( final String equation, final boolean isContinuous ) {
        return variableBuilder.getExpressionVariableSpecification( equation, isContinuous );
    }

    /**
     * Retrieve a nested variable specification for the given parameters.
     *
     * @param nestingDepth
     * @param expr represents the sub-expression
     */
    public ExpressionVariableSpecification getNestedExpressionVariable( final int nestingDepth, final Expression expr ) {
        return variableBuilder.getNestedExpressionVariable(nestingDepth,expr);
    }

    public boolean isValidVariables( String[] fromToNames ) {
        return variableBuilder.isValidVariables( fromToNames );
    }

    private void buildGraphLocations() {
        // The base is calculated once from all pools through this object, and then applied to each
        // pool's graph in turn.
        GraphLocationBuilder builder = new GraphLocationBuilder();
        builder.calculateVisualizationBase( this );
        builder.setAxesOutsideFlags();
        for( Pool pool : pools ) {
            builder.setLocationsOnGraphSpecification( pool.getTrinityGraphSpecification(), pool );
        }
    }

    private void buildAllTitles() {
        for( Pool pool : this.getPools() ) {
            // TitleBuilder is constructed only for its side effects on the pool and visSpec. The
            // instance is discarded.
            new TitleBuilder( pool, visSpec );
        }
    }

    private void buildLineGuides() throws InvalidSystemConstantException, UnrecognizedIdentifierException {
        for( Pool pool : this.getPools() ) {
            // Like TitleBuilder, LineGuideBuilder does its work in the constructor, here on each
            // pool's graph.
            new LineGuideBuilder( pool, pool.getTrinityGraphSpecification() );
        }
    }

    public boolean isVariableCategorical( VariableName variableName ) {
        // The variable is looked up among DATA statements first and then among TRANS statements.
        // Undefined variables trip the assertion below.
        ProgramStatement p = (ProgramStatement)Specifications.findStatement( gpl, lib.getStatementLabel( "DATA" ), variableName );
        if( p == null ) {
            p = (ProgramStatement)Specifications.findStatement( gpl, lib.getStatementLabel( "TRANS" ), variableName );
        }
        assert p != null: "variable " + variableName + " is undefined";
        FunctionCall call = p.getFunctionCall();
        Argument arg = call.getArgument();
        Function function;
        // Only named arguments can carry a Unit parameter. A call with any other kind of argument
        // is treated as not categorical.
        if( arg instanceof NamedArgument ) {
            NamedArgument namedArg = (NamedArgument)arg;
            FunctionCall unit = namedArg.getParameter( lib.getType( "Unit" ) );
            boolean result = false;
            if( unit != null ) {
                List<Function> categoricalFunctions = Arrays.asList( lib.getFunction( "collapse" ), lib.getFunction( "index" ) );
                function = unit.getFunction();
                // A variable is categorical when its Unit function is collapse, index or
                // unit.category. Any other Unit function, or no Unit at all, gives false.
                result = categoricalFunctions.contains( function ) || function.equals( lib.getFunction( "unit.category" ) );
            }
            return result;
        }
        return false;
    }

    public MapStatisticSpecification getMapStatisticSpecification( Statement statement ) {
        return mapStatisticBuilder.getMapStatisticSpecification( statement );
    }

    public VariableSpecification getMapKeyVariableSpecification( DataSpecification mapData ) {
        return dataSourceBuilder.getMapKeyVariableSpecification( mapData );
    }

    public boolean isAggregateStatisticNeededForAMapStatistic( Statement statement ) {
        return mapStatisticBuilder.isAggregateStatisticNeeded( statement );
    }


    /**
     * Assigns increasing z-orders in GPL statement order: line guides get their
     * values in one sequence, other guides and elements in another, and the
     * values are applied to the matching children of each graph in turn.
     */
    private void setZOrder() {
        assert gpl != null && visSpec != null;//the GPL and VisSpec are assumed to comprise the source and target, respectively
        // Two independent sequences that share one counter. Each list records the counter value at
        // the time its statement was seen.
        List lineGuideOrders = new ArrayList();
        List elementOrders = new ArrayList();
        double currentZOrder = 0;
        for( Statement statement : gpl.getStatements() ) {
            String trgt = statement.toString();
            // Matching is on the lowercased statement text. A GUIDE statement that mentions
            // form.line goes to line guides, and other GUIDE and all ELEMENT statements go to
            // elements. For example, ELEMENT, then GUIDE with form.line, then GUIDE axis gives
            // elementOrders [0, 2] and lineGuideOrders [1].
            if( trgt.toLowerCase().startsWith( "guide:" ) && trgt.toLowerCase().contains( "form.line" ) ) {
                lineGuideOrders.add( currentZOrder );
                currentZOrder++;
            }
            else if( trgt.toLowerCase().startsWith( "guide:" ) || trgt.toLowerCase().startsWith( "element:" ) ) {
                elementOrders.add( currentZOrder );
                currentZOrder++;
            }
        }
        //apply each ordinate to its child
        int lineGuideIndex = 0;
        int elementIndex = 0;
        // Orders are used up in the order graphs and their children are visited. A value from the
        // matching list goes to each z-ordered child until that list runs out.
        for( com.qualara.vis.specification.Specification child : visSpec.getChildren() ) {
            if( child instanceof GraphSpecification ) {
                for( com.qualara.vis.specification.Specification grandchild : ( (GraphSpecification)child ).getChildren() ) {
                    if( grandchild instanceof ZOrderedVisualSpecification ) {
                        if( grandchild instanceof LineGuideSpecification ) {
                            // Children left over after a list is exhausted keep whatever z-order
                            // they already had.
                            if( lineGuideIndex < lineGuideOrders.size() ) {
                                ( (LineGuideSpecification)grandchild ).setZOrder( ( (Double)lineGuideOrders.get( lineGuideIndex++ ) ).doubleValue() );
                            }
                        }
                        else {
                            if( elementIndex < elementOrders.size() ) {
                                ( (ZOrderedVisualSpecification)grandchild ).setZOrder( ( (Double)elementOrders.get( elementIndex++ ) ).doubleValue() );
                            }
                        }
                    }
                }
            }
        }
    }
}
