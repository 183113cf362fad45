/*
 * Translates one GPL element statement into an ElementSpecification, built eagerly in the
 * constructor and handed out by the getter. The build first picks the element definition, then
 * converts aesthetics through the shared Pool. It then adds statistics from the Position
 * argument's Statistic and Density parts, an optional map statistic, coordinates and an optional
 * aggregate. After that it sets coordinate variables (or graph node locations), the position
 * modifier, an optional replicate statistic and boundary, polygon or edge flags. Static helpers
 * turn bin functions, their Dim, BinCount, BinWidth and BinStart arguments, and dotted function
 * names into specification values. Every name lookup goes through one static Library shared by all
 * instances.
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
import com.qualara.gpl.syntax.primitive.UserVariableName;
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
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/* Builds the ElementSpecification for a GPL element statement.
 */
@SuppressWarnings("unchecked")
final class ElementPool
{
	/**
	 * Resolves every type, function and statement-label name used here; the static helpers depend
	 * on it as well, so it must be ready before any instance is built.
	 */
	final private static Library lib = GplLibrary.getInstance();
	
	final private ProgramStatement statement;
	final private StatisticBuilder statisticBuilder;
	final private ElementSpecification elementSpecification;
	
	/**
	 * Supplies the coordinate count, aesthetic and coordinate conversion, coordinate variables and
	 * the global pool; the same instance is handed to the StatisticBuilder.
	 */
	final private Pool pool;
	
	
	/**
	 * Thrown by addStatisticSpecification when a kernel density's use of .joint does not match the
	 * chart's coordinate count.
	 */
	final private String JOINT_NOT_3D = "Cannot have a .joint function without a 3d chart"; //$NON-NLS-1$
	final private String NO_JOINT_3D = "Cannot have a 3d chart without a .joint function"; //$NON-NLS-1$
	
	/**
	 * Both arguments must be non-null. The statistic builder has to be assigned before
	 * buildElementSpecification runs, because addStatisticSpecification calls it; every
	 * translation error therefore surfaces from this constructor.
	 */
	ElementPool(ProgramStatement element, Pool p)
		throws UnsupportedAestheticException, UnsupportedFunctionException,
			TranslationFailureException, UnsupportedArgumentTypeException,
			InvalidExpressionException, UnrecognizedIdentifierException, UnsupportedFeatureException, UnparseableTextException
	{
		if ( element == null ) throw new NullPointerException( "ElementStatement is null" ); //$NON-NLS-1$
		if ( p == null ) throw new NullPointerException( "Pool is null" ); //$NON-NLS-1$
		
		statement = element;
		pool = p;
		statisticBuilder = new StatisticBuilder( lib, pool );
		elementSpecification = buildElementSpecification();
	}


	ElementSpecification getElementSpecification() 
	{
		return elementSpecification;
	}


	/**
	 * Assembles the specification in a fixed order: statistics are appended in the order they are
	 * found, so position statistics precede the map statistic, which precedes any aggregate and
	 * replicate statistic.
	 */
	private ElementSpecification buildElementSpecification() 
		throws UnsupportedFunctionException, UnsupportedArgumentTypeException,
			UnsupportedAestheticException, TranslationFailureException,
			InvalidExpressionException, UnrecognizedIdentifierException, UnsupportedFeatureException, UnparseableTextException
	{
		final FunctionCall element = statement.getFunctionCall();
		// The definition is chosen by the statement's function; it creates the concrete
		// specification subtype and lists the aesthetic types that element accepts.
		final ElementDefinition eDef = ElementDefinition.getElementDefinition( element.getFunction() );

		final ElementSpecification result = eDef.makeElementSpecification();
		// Every element built here has dotAll set to true.
		final Boolean dotAll = true;
		result.setDotAll( dotAll );
		
		// set aesthetics
		final NamedArgument args = (NamedArgument) element.getArgument();
		final String[] aestheticList = eDef.getAesthetics();

		AestheticSpecification aestheticSpec;
		// For each aesthetic type the definition allows, every matching parameter is converted;
		// null results are skipped, and any exception, checked or not, is rethrown as a
		// TranslationFailureException carrying the failing call's text.
		for ( int j=0; j < aestheticList.length; j++ )
		{
			final FunctionCall[] functionCalls = args.getParameters( lib.getType( aestheticList[j] ) );
			for ( int i=0; i < functionCalls.length; i++ )
			{
				try {
					aestheticSpec = pool.getAestheticSpecification( functionCalls[i], result, element ); 
					if ( aestheticSpec != null ) result.addAesthetic( aestheticSpec );				
				}
				catch ( Exception e )
				{
					throw new TranslationFailureException( functionCalls[i].toString() , e );
				}
			}
		}

		// Add statistic
		int coordsUsed = pool.getCoordCount();
		// The Position argument must be present: addStatisticSpecification and isNeedsAggregate
		// both dereference it.
		FunctionCall arg1 = element.getNamedArgument( lib.getType( "Position" ) ); //$NON-NLS-1$
		coordsUsed = addStatisticSpecification( arg1, result, coordsUsed );
		addMapStatisticIfAppropriate( result );
		
		final FunctionCall scaleSpecFn = element.getNamedArgument( lib.getType("Scales") ); //$NON-NLS-1$
		// The Scales argument may be absent, in which case null is passed to the pool.
		result.setCoordinates( pool.getCoordinateSpecificationForElement( scaleSpecFn ));

		// Add an aggregate statistic when needed
		if ( isNeedsAggregate( element, arg1, aestheticList ) )
			result.addStatistic( new AggregateStatisticSpecification() );
		

		// Set element position
		final VariableSpecification[] coordinateVariables = pool.getCoordinateVariables( statement );

		// This is for the edge case situation where nodeLocation is used but no 
		// variable pair is specified.
		final GraphLayoutStatisticSpecification[] layouts = result.findDescendantsOfType( GraphLayoutStatisticSpecification.class );
		// Only an edge element whose first graph layout starts from the data takes the node
		// locations from the position variables; every other element has its coordinate variables
		// assigned and gets a position modifier. Indexes 0 and 1 are read, so this path needs at
		// least two coordinate variables.
		if ( result instanceof EdgeSpecification && layouts.length > 0 && 
				layouts[0].getInitialLayoutChild().getType() == GraphLayoutType.DATA && 
				coordinateVariables.length > 1 )
		{
			// Only the first two coordinate variables are used as node locations; any further ones
			// are ignored on this path.
			layouts[0].setNodeLocatuons( coordinateVariables[0], coordinateVariables[1]);
		}
		else
		{   
			// Problems here are reported through the result's error info rather than thrown; a
			// non-empty message is turned into an exception that names the Position argument.
			pool.assignCoordinateVariables( result, coordinateVariables );
			if ( result.getErrorInfo() != null && result.getErrorInfo().length() > 0 )
				throw new UnsupportedArgumentTypeException( arg1, result.getErrorInfo() );
			
			// Set PositionModifierType
			final PositionModifierType positionModifier = getPositionModifierType( element.getFunction() );
			if ( positionModifier  != null )
				result.setPositionModifier( positionModifier );
		}
		
		// process replicate statistic for element where appropriate
		final SummaryStatisticSpecification[] summaries 
			= result.findDescendantsOfType( SummaryStatisticSpecification.class );

		// Read back from the result, so on the edge node-location path it is whatever the
		// specification already held.
		final PositionModifierType posMod = result.getPositionModifier();
		// The weight check scans the whole visualization specification, not only this element; a
		// null weight flag counts as not weighted.
		SourceVariableSpecification[] varSpecs = pool.getVisualizationSpecification().findDescendantsOfType( SourceVariableSpecification.class );
		Boolean containsWeight = false;
		if ( varSpecs.length != 0 ) 
		{
			for ( final SourceVariableSpecification varSpec : varSpecs )
			{
				if ( varSpec.getWeight() != null && varSpec.getWeight() )
				{
					containsWeight = true; 
					break;
				}
			}
		}
		
		// Held as a raw Collection; the membership test below relies on enum equality.
		final Collection excludedPositionModfiers = Arrays.asList( PositionModifierType.NONE, PositionModifierType.MINUS_INTERSECTION, PositionModifierType.SET_MISSINGS_TO_ZERO );
		// Replicate is skipped for graph layouts, for elements that already summarise, for a null
		// or none modifier, and for the difference and missings-to-zero modifiers.
		if ( containsWeight && layouts.length == 0 && summaries.length ==0 && posMod != null && !excludedPositionModfiers.contains( posMod ) )
			result.addStatistic( new ReplicateStatisticSpecification( ) );		
		
		// Set BreakRepresentation
		if ( result instanceof BoundarySpecification )
		{
			final BreakRepresentationType breakRepresentationType = 
				getBreakRepresentationType( element );
			
			final Boolean showDiscontinuity = getShowDiscontinuity( element );
			
			final BoundarySpecification bSpec = (BoundarySpecification)result;
			
			if ( breakRepresentationType != null )
				bSpec.setBreakRepresentation( breakRepresentationType );
			
			bSpec.setShowDiscontinuity( showDiscontinuity );
			
			// PreserveStraightLines and Closed are presence flags: the argument's own content is
			// never read.
			if ( element.getNamedArgument( lib.getType( "PreserveStraightLines" ) ) != null )
				bSpec.setPreserveStraightLines( true );
			
			if ( element.getNamedArgument( lib.getType( "Closed" ) ) != null )
				bSpec.setClosed(  true );
 
		}
		
		// The instanceof checks are independent rather than chained, so a specification matching
		// more than one type receives each applicable flag.
		if ( result instanceof PolygonSpecification )
		{
			final PolygonSpecification pSpec = (PolygonSpecification) result;
			
			if ( element.getNamedArgument( lib.getType( "PreserveStraightLines" ) ) != null )
				pSpec.setPreserveStraightLines( true );
		}
		
		if ( result instanceof EdgeSpecification )
		{
			final EdgeSpecification pSpec = (EdgeSpecification) result;
			
			if ( element.getNamedArgument( lib.getType( "PreserveStraightLines" ) ) != null )
				pSpec.setPreserveStraightLines( true );
		}
		return result;
	}

	
/*
 * Adds the map statistic for the statement, if there is one, preceded by
 * an aggregate statistic when the map statistic needs it.
 */
	private void addMapStatisticIfAppropriate(ElementSpecification result) {
		// The global pool is looked up by statement, so the map statistic is specific to this
		// element.
		final MapStatisticSpecification mapSpec = pool.globalPool.getMapStatisticSpecification( statement );
		
		if ( mapSpec != null )
		{
			// The aggregate is appended before the map statistic so that it comes first in the
			// element's statistic order.
			final boolean addAggregate = pool.globalPool.isAggregateStatisticNeededForAMapStatistic( statement );
			if ( addAggregate ) result.addStatistic( new AggregateStatisticSpecification() );
			result.addStatistic( mapSpec );
		}
	}
	
	
	
	
	/**
	 * Returns true only when three conditions hold: the Position has no Statistic function or has
	 * a Density function, no measure variable rules the aggregate out, and at least one aesthetic
	 * carries its own Statistic.
	 */
	private boolean isNeedsAggregate( final FunctionCall element, final FunctionCall position,
			String[] aestheticList )
	{		
		// schema elements never get an aggregate statistic
		if ( element.getFunction().equals( lib.getFunction( "schema" ) ) ) //$NON-NLS-1$
			return false;

		boolean foundDataDensity = false;
		
		boolean needAggregate = true;
		final FunctionCall fnStatistic = position.getNamedArgument( lib.getType( "Statistic" ) ); //$NON-NLS-1$
		// True exactly when the Position argument carries no Statistic function.
		boolean originalHasStatistic = fnStatistic==null;
		
		final FunctionCall fnDensity = position.getNamedArgument( lib.getType("Density") ); //$NON-NLS-1$
		List<DimensionPrimitive> densityDim = null;
		// Collects the dimensions the density bins. An explicit Dim is taken as
		// DimensionPrimitives; without Dim the default is dimension 1, plus 2 for the hex bin
		// functions, so an undimensioned hex bin gives [1, 2] and a rect bin gives [1]. A
		// non-primitive Dim argument leaves the list null.
		if ( fnDensity != null )
		{
			foundDataDensity = true;
			final FunctionCall fnDim = fnDensity.getNamedArgument( lib.getType("Dim") ); //$NON-NLS-1$
			
			if ( fnDim != null )
			{
			    final Argument argument = fnDim.getArgument();
                if ( argument instanceof PrimitiveArgument ) {
                    final PrimitiveArgument primArg = (PrimitiveArgument) argument;
                    
                    densityDim = new ArrayList<DimensionPrimitive>();
                    final List<Primitive> primList = primArg.getPrimitives();
                    for ( final Primitive primitive : primList ) 
                        densityDim.add( (DimensionPrimitive) primitive );
                    
                }
			}
			else
			{
				final DimensionPrimitive primitive1 = new DimensionPrimitive( "1" ); //$NON-NLS-1$
				
				densityDim = new ArrayList<DimensionPrimitive>();
				densityDim.add( primitive1 );
				final String fnName = fnDensity.getFunction().getName();
				if ( fnName.equals("bin.hex") || fnName.equals("bin.hex.center") || fnName.equals("bin.hex.centroid") ) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				    densityDim.add( new DimensionPrimitive( "2" )); //$NON-NLS-1$
				
			}
		}
		
		final Expression expr = ExpressionFinder.getExpression( position );
		final int dimCount = pool.getCoordCount();
		// Only dimensions present in both the expression and the chart are examined; a
		// three-dimensional expression in a two-coordinate chart checks dimensions 1 and 2 only.
		final int maxDims =  Math.min( dimCount, expr.getDimensionCount() );
		
		for ( int i=0; i < maxDims; i++ )
		{
			final Expression dim = Expressions.getDimension( expr, i + 1 );
			
			// Only variables declared by a DATA statement count. A measure variable rules out the
			// aggregate when there is no density, or when a density exists but does not bin that
			// variable's dimension; for example density dims [1] with a measure variable on
			// dimension 2 gives false.
			for ( final UserVariableName userVariableName : Expressions.getNumeratorVariables( dim ) )
			{
			    final StatementLabel dataLabel = lib.getStatementLabel( "DATA" );
			    final ProgramStatement dataStatement = Specifications.findStatement( pool.globalPool.gpl, dataLabel, userVariableName );
			    if ( dataStatement != null )
			    {
   				    boolean isMeasureVariable = !pool.globalPool.isVariableCategorical( userVariableName );
				                        
				    if ( isMeasureVariable && fnDensity == null) needAggregate = false;
				    else
				    {				    	
				    	if ( densityDim != null && !containsDimension( densityDim, i + 1 ) && isMeasureVariable )
				    		needAggregate = false;
				    }
			    }
			}
		}
		
		// An aggregate also needs at least one aesthetic with a statistic
		
		boolean atleastOneQuantitativeStatistic = false;
		// Once one aesthetic with a Statistic is found, later parameters are still visited but no
		// longer inspected.
		if ( aestheticList != null )
		{
		
			NamedArgument fnElement = (NamedArgument) element.getArgument();
			FunctionCall call;
			
			for ( int j=0; j < aestheticList.length; j++ )
			{
				final FunctionCall[] params = fnElement.getParameters( lib.getType( aestheticList[j] ) );
				for ( int p = 0; p < params.length; p++ )
				{
					if ( !atleastOneQuantitativeStatistic )
					{
						call = params[p].getNamedArgument( lib.getType( "Statistic" ) ); //$NON-NLS-1$
						atleastOneQuantitativeStatistic = ( call != null );
					}
				}
			}
			
		}
		
		// Recombines the three tests; needAggregate being true alone is not enough.
		if ( ( originalHasStatistic || foundDataDensity ) && needAggregate && atleastOneQuantitativeStatistic )
		{
			needAggregate = true;
		}
		else
		{
			needAggregate = false;
		}
		
		return needAggregate;
	}

	
	/**
	 * Matches on each primitive's first dimension against the 1-based index i; an empty list
	 * yields false. The assert only runs with assertions enabled.
	 */
	private boolean containsDimension( List<DimensionPrimitive> densityDim, int i )
	{
		assert ( densityDim != null );
		
		for ( DimensionPrimitive dimension : densityDim )
		{
			if ( dimension.getFirstDim().equals( new Integer( i )  ) ) 
				return true;
		}
		
		return false;
	}
		
	
	/**
	 * Handles the Statistic and Density parts of a call, recursing into each part's own Statistic
	 * and Density arguments. The outer statistic is converted first but appended after the
	 * recursion, so innermost statistics end up earlier in the element's list. The return value is
	 * the coordinate count, reset to 1 by a COUNT summary.
	 */
	private int addStatisticSpecification( FunctionCall elem, ElementSpecification result, int coordsUsed )
		throws UnsupportedFunctionException, UnsupportedAestheticException, TranslationFailureException, UnrecognizedIdentifierException, UnsupportedArgumentTypeException, UnsupportedFeatureException, UnparseableTextException
	{

		// Statistic()
		FunctionCall functionCall = elem.getNamedArgument( lib.getType("Statistic") ); //$NON-NLS-1$
		if ( functionCall != null )
		{
			final StatisticSpecification statisticSpec = statisticBuilder.convert( result, functionCall );
			addStatisticSpecification( functionCall, result, coordsUsed );
			coordsUsed = addToElement( statisticSpec, result, coordsUsed );
		}
		
		functionCall = elem.getNamedArgument( lib.getType("Density") ); //$NON-NLS-1$
		if ( functionCall != null )
		{

			// Non-kernel density functions are treated as bin functions, with 3D handling decided
			// by the COORD statement.
			if ( !StatisticConverter.isDensityStatisticSpecification( functionCall.getFunction() ) )
			{
				addStatisticSpecification( functionCall, result, coordsUsed );
				coordsUsed = addBinFunction( functionCall, result, coordsUsed, isRect3D() );
			}
			else
			{
				// Multidimensional density can only be handled when the .joint function is present.

				if ( StatisticConverter.isDensityStatisticSpecificationWithJoint( functionCall.getFunction() ) && ( pool.getCoordCount() <= 2 ) )
				{
					throw new UnsupportedFeatureException( JOINT_NOT_3D );
				}
				else if ( !StatisticConverter.isDensityStatisticSpecificationWithJoint( functionCall.getFunction() ) && ( pool.getCoordCount() > 2 ) )
				{
					throw new UnsupportedFeatureException( NO_JOINT_3D );
				}
					
				final StatisticSpecification statisticSpec = StatisticConverter.createKernelStatistic( functionCall );
				addStatisticSpecification( functionCall, result, coordsUsed );
				coordsUsed = addToElement( statisticSpec, result, coordsUsed );				
			}
		}

		return coordsUsed;
	}

	
	/**
	 * Only the first COORD statement decides: it counts as 3D when it is rect with a Dim argument
	 * of exactly three primitives. Any other coord function, a missing Dim or no COORD statement
	 * gives false.
	 */
	private boolean isRect3D()
	{
		final List<ProgramStatement> statements = pool.graphSpec.getStatements();
		final int size = statements.size();
		
		ProgramStatement coord;
		final StatementLabel coordLabel = lib.getStatementLabel( "COORD" ); //$NON-NLS-1$
		for ( int i=0; i < size; i++ )
		{
			coord = (ProgramStatement) statements.get( i );
			if ( coordLabel.equals( coord.getLabel() ) ) {
				if ( coord.getFunctionCall().getFunction().getName().equals( "rect" ) ) { //$NON-NLS-1$
					final FunctionCall dimArg = coord.getFunctionCall().getNamedArgument( lib.getType( "Dim" ) ); //$NON-NLS-1$
					if ( dimArg == null ) return false;
					// The Dim argument is assumed to be a PrimitiveArgument.
					return ((PrimitiveArgument) dimArg.getArgument()).getPrimitives().size() == 3;
				}
				else return false;
			}
		}
		
		return false;
	}


	/**
	 * A null statistic is skipped. A summary with method COUNT resets the count to 1; every other
	 * statistic leaves it unchanged.
	 */
	private static int addToElement( final StatisticSpecification statisticSpec, final ElementSpecification result, int coordsUsed )
	{
		if ( statisticSpec != null ) result.addStatistic( statisticSpec );
		if ( statisticSpec instanceof SummaryStatisticSpecification )
		{
			if ( ((SummaryStatisticSpecification)statisticSpec).getMethod().equals( SummaryType.COUNT ) )
			{
				coordsUsed = 1;
			}
		}
		
		return coordsUsed;
	}


	/**
	 * Letter-value quantile bins add a Tukey statistic and take no binning parameters. The other
	 * bin functions pick a grid type, and their centroid variants also set the CENTROID location.
	 * The statistic is attached before its parameters are filled in; an unknown function throws
	 * before anything is added.
	 */
	private static int addBinFunction(FunctionCall elem, ElementSpecification result, int coordsUsed, boolean is3D)
		throws UnsupportedFunctionException, UnsupportedArgumentTypeException, UnparseableTextException {
		final Function fn = elem.getFunction();
		BinStatisticSpecification stat;
		final boolean isHex;
		
		if ( fn.equals( lib.getFunction( "bin.quantile.letter" ) ) ) { //$NON-NLS-1$
			result.addStatistic( new TukeyStatisticSpecification() );
			return coordsUsed;
		}
		
		stat = new BinStatisticSpecification();
		
		if ( elem.getFunction().equals( lib.getFunction( "bin.dot" ) ) || //$NON-NLS-1$
			 elem.getFunction().equals( lib.getFunction( "bin.dot.center" ) ) ) //$NON-NLS-1$
		{
			stat.setGridType( GridType.DOT );
			coordsUsed = addToElement(stat, result, coordsUsed);
			isHex = false;
		}
		else if ( elem.getFunction().equals( lib.getFunction( "bin.dot.centroid" ) ) ) //$NON-NLS-1$
		{
			stat.setGridType( GridType.DOT );
			stat.setLocation( BinLocationType.CENTROID );
			coordsUsed = addToElement(stat, result, coordsUsed);
			isHex = false;
		}
		else if ( elem.getFunction().equals( lib.getFunction( "bin.rect" ) ) || //$NON-NLS-1$
			      elem.getFunction().equals( lib.getFunction( "bin.rect.center" ) ) ) //$NON-NLS-1$
		{
			stat.setGridType( GridType.SQUARE );
			coordsUsed = addToElement(stat, result, coordsUsed);
			isHex = false;
		}
		else if ( elem.getFunction().equals( lib.getFunction( "bin.rect.centroid" ) ) ) //$NON-NLS-1$
		{
			stat.setGridType( GridType.SQUARE );
			stat.setLocation( BinLocationType.CENTROID );
			coordsUsed = addToElement(stat, result, coordsUsed);
			isHex = false;
		}
		else if ( elem.getFunction().equals( lib.getFunction( "bin.hex" ) ) ||
				elem.getFunction().equals( lib.getFunction( "bin.hex.center" ) ) ) //$NON-NLS-1$
		{
			stat.setGridType( GridType.HEX );
			coordsUsed = addToElement(stat, result, coordsUsed);
			isHex = true;
		}
		else if ( elem.getFunction().equals( lib.getFunction( "bin.hex.centroid" ) ) ) { //$NON-NLS-1$
			stat.setGridType( GridType.HEX );
			stat.setLocation( BinLocationType.CENTROID );
			coordsUsed = addToElement(stat, result, coordsUsed);
			isHex = true;
		}	
		else if ( elem.getFunction().equals( lib.getFunction( "bin.voronoi" ) ) ) //$NON-NLS-1$
		{
			stat.setGridType( GridType.VORONOI );
			coordsUsed =addToElement(stat, result, coordsUsed);
			isHex = false;
		}
		else throw new UnsupportedFunctionException(fn);
		
		addBinningParameters(stat, elem, isHex, is3D);
		
		return coordsUsed;
	}


	/*
	 * Add the binning parameters to a bin statistic
	 * @param stat
	 * @param element
	 * @param isHexBin
	 * @param is3D
	 * @throws UnparseableTextException 
	 */
	private static void addBinningParameters(BinStatisticSpecification stat,
			FunctionCall element, final boolean isHexBin, final boolean is3D ) 
		throws UnsupportedArgumentTypeException, UnparseableTextException
	{
		// Counts, widths and starts are set in that order; if a start value is rejected, the
		// statistic is already on the element with its counts and widths set.
		final NamedArgument args = (NamedArgument) element.getArgument();
		
		addBinCounts( args, stat );
		addBinWidths( args, stat );
		addBinStarts( args, stat, element );

		addDims( args, stat, isHexBin, is3D );
		
	}


	/**
	 * Without Dim, a 3D chart defaults to {3}, or {3, 1} for hex bins, and a 2D chart leaves the
	 * default. With Dim in 3D each value v above 1 becomes v - 1 and anything else becomes 3, so
	 * Dim(1, 2) gives {3, 1} and Dim(2, 3) gives {1, 2}. In 2D the values are copied unchanged.
	 */
	private static void addDims( NamedArgument element, BinStatisticSpecification stat,
										final boolean isHexBin, final boolean is3D ) {
		FunctionCall func = element.getParameter( lib.getType("Dim") );
		if ( func == null )
		{
			if ( is3D )
			{
				if ( isHexBin ) 
				{
					final int[] dims = { 3, 1 };
					stat.setDimensions( dims );
				}
				else 
				{
					final int[] dims = { 3 };
					stat.setDimensions( dims );
				}
			}
			return;
		}

		final PrimitiveArgument pa = (PrimitiveArgument) func.getArgument();		
		final List<Primitive> prims = pa.getPrimitives();
		final int size = prims.size();
		final int[] dims = new int[ size ];
		
		if ( is3D )
		{
			for ( int i=0; i < size; i++ )
			{
				final DimensionPrimitive d = (DimensionPrimitive)prims.get( i );

				final int value = d.getFirstDim();
				dims[ i ] = value > 1 ?
							  value - 1 : 3;
			}
		}
		else
		{
			for ( int i=0; i < size; i++ )
			{
				final DimensionPrimitive d = (DimensionPrimitive)prims.get( i );
	
				dims[ i ] = d.getFirstDim();
			}
		}

		stat.setDimensions( dims );
		
	}


	private static void addBinCounts( NamedArgument element, final BinStatisticSpecification stat )
	{
		// Each BinCount primitive must be an IntegerPrimitive; its value is narrowed to int by the
		// cast.
		final FunctionCall func = element.getParameter( lib.getType("BinCount") ); //$NON-NLS-1$
		if ( func == null ) return;
		
		final PrimitiveArgument pa = (PrimitiveArgument) func.getArgument();
		final List<Primitive> prims = pa.getPrimitives();
		
		final int size = prims.size();
		final int[] counts = new int[ size ];
		
		for ( int i=0; i < size; i++ )
		{
			final IntegerPrimitive num = (IntegerPrimitive)prims.get( i );
			counts[ i ] = (int)num.getInteger();
		}
		
		stat.setBinCount( counts );
	}


	private static void addBinWidths( NamedArgument element, final BinStatisticSpecification stat )
	{

		// Each BinWidth primitive must be a DataValuePrimitive, whose value is copied in order.
		final FunctionCall func = element.getParameter( lib.getType("BinWidth") ); //$NON-NLS-1$
		if ( func == null ) return;
		
		final PrimitiveArgument pa = (PrimitiveArgument) func.getArgument();
		final List<Primitive> prims = pa.getPrimitives();
		
		final int size = prims.size();
		final DataValue[] widths = new DataValue[ size ];

		for ( int i=0; i < size; i++ )
		{
			final DataValuePrimitive value = (DataValuePrimitive)prims.get( i );
			widths[ i ] = value.getValue();
		}
		
		stat.setBinWidth( widths );
	}


	private static void addBinStarts( NamedArgument element, final BinStatisticSpecification stat, FunctionCall overallElement )
		throws UnsupportedArgumentTypeException, UnparseableTextException 
	{
		// Strings are parsed by DateConverter, and integers and reals are wrapped as DataValues.
		// Any other primitive throws an exception naming the whole bin call.
		final FunctionCall func = element.getParameter( lib.getType("BinStart") ); //$NON-NLS-1$
		if ( func == null ) return;
		
		final PrimitiveArgument pa = (PrimitiveArgument) func.getArgument();
		final List<Primitive> prims = pa.getPrimitives();
		
		final int size = prims.size();
		final DataValue[] starts = new DataValue[ size ];

		for ( int i=0; i < size; i++ )
		{
			final Primitive datavalue = prims.get( i );
			
			if ( datavalue instanceof StringPrimitive )
			{
				starts[i] = DateConverter.parse( datavalue.toString() );				
			}
			else if ( datavalue instanceof NumberPrimitive )
			{
				if ( datavalue instanceof IntegerPrimitive )
				{
					IntegerPrimitive value = (IntegerPrimitive)datavalue;
					starts[i] = new DataValue( value.getInteger() );
				}
				else
				{
					RealPrimitive value = (RealPrimitive)datavalue;
					starts[i] = new DataValue( value.getReal() );
				}
			}
			else throw new UnsupportedArgumentTypeException( overallElement );
						
		}
		stat.setBinStart( starts );
	}


	/**
	 * True exactly when a Jump argument is present; its content is ignored.
	 */
	private static Boolean getShowDiscontinuity( FunctionCall element )
	{
		FunctionCall function = element.getNamedArgument(lib.getType("Jump") );
		
		if ( function != null )
		{
			return true;
		}
		else
		{
			return false;
		}
	}


	/**
	 * Splits the Missing function's name on dots. An undotted name gives GAP, and a second segment
	 * of gap, interpolate or wings gives that type. Any other second segment, or no Missing
	 * argument, returns null and leaves the element's default.
	 */
	private static BreakRepresentationType getBreakRepresentationType( final FunctionCall element )
	{
		FunctionCall function = element.getNamedArgument(lib.getType("Missing") );
		if ( function != null )
		{
			final String[] args = function.getFunction().getName().split( "\\." );
			if ( args.length == 1 )
			{
				return BreakRepresentationType.GAP;
			}
			if ( args.length >= 2 )
			{
				if ( args[1].equals( "gap" ) )
				{
					return BreakRepresentationType.GAP;
				}
				else if ( args[1].equals( "interpolate" ) )
				{
					return BreakRepresentationType.INTERPOLATE;
				}
				else if ( args[1].equals( "wings" ) )
				{
					return BreakRepresentationType.WINGS;
				}
			}
		}
		
		return null;
	}


	/**
	 * Only the name's dotted segments matter. With one segment the result is NONE. A second
	 * segment of difference gives MINUS_INTERSECTION and stack gives STACK. For jitter,
	 * conditional gives conditional normal when followed by normal and conditional uniform
	 * otherwise; joint.normal or normal gives joint normal, and everything else gives joint
	 * uniform. Dodge gives DODGE, or PILE when followed by asymmetric. Any other second segment
	 * throws.
	 */
	private static PositionModifierType getPositionModifierType(Function fn)
		throws UnsupportedFunctionException
	{
		String[] info =fn.getName().split("\\.");
		
		if ( info.length < 2 ) return PositionModifierType.NONE;
		
		String tail = info[1];
		
		if (tail.equals ("difference") )
		{
			return  PositionModifierType.MINUS_INTERSECTION;
		}
		else if (tail.equals("stack"))
		{
			return PositionModifierType.STACK;
		}
		else if (tail.equals("jitter"))
		{
			if ( info.length > 2 && info[2].equals("conditional") )
			{
				if ( info.length > 3 && info[3].equals("normal") ) return PositionModifierType.JITTER_CONDITIONAL_NORMAL;
				else return PositionModifierType.JITTER_CONDITIONAL_UNIFORM;
			}
			else if ( info.length > 2 && info[2].equals("joint") )
			{
				if ( info.length > 3 && info[3].equals("normal") ) return PositionModifierType.JITTER_JOINT_NORMAL;
				else return PositionModifierType.JITTER_JOINT_UNIFORM;
			}
			else if ( info.length > 2 && info[2].equals("normal") )
			{
				return PositionModifierType.JITTER_JOINT_NORMAL;
			}
			else return  PositionModifierType.JITTER_JOINT_UNIFORM;
		}
		else if (tail.equals("dodge"))
		{
			if ( info.length > 2 && info[2].equals("asymmetric") )
			{
				return PositionModifierType.PILE;
			}
			else return  PositionModifierType.DODGE;
		}
		else throw new UnsupportedFunctionException( fn );
		
	}
}
