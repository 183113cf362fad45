package com.qualara.gpl.hidden.translator;

import com.qualara.gpl.semantics.GplLibrary;
import com.qualara.gpl.semantics.Library;
import com.qualara.gpl.syntax.function.FunctionCall;
import com.qualara.gpl.syntax.primitive.LengthPrimitive;
import com.qualara.gpl.syntax.statement.Specifications;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.Length;
import com.qualara.vis.specification.UnitType;
import com.qualara.vis.specification.layout.LocationPartType;
import com.qualara.vis.specification.layout.LocationSpecification;

import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The <code>GraphLocationBuilder</code> class creates translators locations from GPL locations
 * The builder uses the x-base, scale and Y-base, scale to determine the base for the visualization
 */
public final class GraphLocationBuilder
{
	private static final Library lib = GplLibrary.getInstance();

	//
	// Members
	
	/** the list of origin and scales*/
	private final List originAndScales;
	
	/**
	 * Minimum pixel corner over all collected pools; null until calculateVisualizationBase runs,
	 * and setLocationsOnGraphSpecification reads it for non-percentage axes.
	 */
	private Point2D.Float base; 
	

	/**
	 * Reference size, in pixels, that stands for 100 percent when a percentage length is
	 * converted; both axes start at 300 until the setters below change them.
	 */
	private float percent100y = 300;
	private float percent100x = 300;
	
	/**
	 * Keyed by pool so setLocationsOnGraphSpecification can find a pool's entry; holds exactly the
	 * same valid entries as originAndScales.
	 */
	private final Map originAndScaleMap;
	
	/**
	 * True only when every collected pool gives both origin and scale as percentages on that axis;
	 * then locations are written as raw percentages instead of offsets from the base.
	 */
	private boolean isAllYPercentage;
	private boolean isAllXPercentage;
	
	
	/**
	 * Creates a <code>GraphLocationBuilder</code>
	 */
	public GraphLocationBuilder() 
	{
		this.originAndScales    = new ArrayList(); 
		this.originAndScaleMap  = new HashMap(); 
	}

	
	// ======================================================
	
	
	/**
	 * Calculate the base of the visualization.
	 * Collect the origin and scale for each of the panels.
	 * The base is the minimum origins of all panels.
	 * With regard to the yBase of the visualization, this method assumes
	 * that either all origins and scales are traditional or
	 * all are percentage based.
	 * If the user mixes the two, the baseline will not agree with the GPL panel locations.
	 * Same for the xBase for nested coordinate systems.
	 * 
	 * @param globalPool The collection of pools
	 */
	public void calculateVisualizationBase ( final GlobalPool globalPool ) 
	{ 
		// Every pool is collected before the base is computed, because the base is a minimum over
		// all of them.
		final Iterator iterator = globalPool.getPools().iterator();
		while ( iterator.hasNext() )
		{
			addOriginAndScale ( (Pool) iterator.next() );
		}
		
		calculateVisualizationBase();
	}
	
	/**
	 * Flags the graph specification of every collected pool to place its axes outside
	 * (see GraphSpecification.setAxesOutside )
	 */
	public void setAxesOutsideFlags () 
	{
		// With no valid pools nothing is flagged; pools that lacked an origin or scale were never
		// collected and are skipped here too.
		if ( originAndScales.isEmpty() )
		{
			return;
		}
				
	    final int size = originAndScales.size(); 
	    
	    for (int i = 0; i < size; i++) 
		{
	    	final OriginAndScale originAndScaleI = (OriginAndScale) originAndScales.get(i);
	    	originAndScaleI.getPool().getTrinityGraphSpecification().setAxesOutside(Boolean.TRUE);
		}
				
	}
	
	// ======================================================
	
	public void setPercent100Y ( final float value )
	{
		// Must be set before calculateVisualizationBase, since the base is converted to pixels
		// with these values.
		percent100y = value;
	}
	
	public void setPercent100X ( final float value )
	{
		percent100x = value;
	}
	
	// ======================================================
		
	
	/**
	 * Collect the origin and scale from the pool
	 * 
	 * @param pool Graph specification
	 */
	private void addOriginAndScale ( final Pool pool ) 
	{ 
		final OriginAndScale originAndScale = new OriginAndScale(pool);	
		
		// Pools without a graphOrigin or graphScale call are dropped, so they get no locations and
		// take no part in alignment.
		if ( originAndScale.isValid() )
		{
			originAndScales.add( originAndScale ); 
			originAndScaleMap.put( pool, originAndScale ); 
		}
		
	}
	
	private OriginAndScale getOriginAndScale ( final Pool pool) 
	{
		return (OriginAndScale) originAndScaleMap.get(pool);
	}
	
	
	
	// ======================================================
	
	
	/**
	 * Set the locations on the graph specification.
	 * Arrange the sizes as offsets from the parent's pool base
	 * 
	 * @param graphSpecification graph specification
	 * @param parentPool parent pool of the graph specifications
	 */
	public void setLocationsOnGraphSpecification ( final GraphSpecification graphSpecification, final Pool parentPool ) 
	{
		// Null input or a pool that was never collected leaves the specification untouched.
		if ( parentPool == null || graphSpecification == null )
		{
			return;	
		}
			
		final OriginAndScale originAndScale = getOriginAndScale(parentPool);
		if ( originAndScale == null )
		{
			return;
		}
		
		if ( isAllXPercentage )
		{
			setLocationForPercentage ( originAndScale.getOriginX(), 
					 				   originAndScale.getScaleX(), 
					 				   graphSpecification, LocationPartType.LEFT, LocationPartType.RIGHT );
		}
		else
		{
			// Mixed or absolute units: the location is shifted by the x base so the left-most
			// panel starts at zero.
			setLocationsForDim  ( originAndScale.getOriginX(), 
								  originAndScale.getScaleX(), 
								  graphSpecification, LocationPartType.LEFT, LocationPartType.RIGHT, LocationPartType.WIDTH , base.x );
		}
		
		
		if ( isAllYPercentage )
		{
			setLocationForPercentage ( originAndScale.getOriginY(), 
					 				   originAndScale.getScaleY(), 
					 				   graphSpecification, LocationPartType.TOP, LocationPartType.BOTTOM );
		}
		else
		{
			setLocationsForDim  ( originAndScale.getOriginY(), 
								  originAndScale.getScaleY(), 
								  graphSpecification, LocationPartType.TOP , LocationPartType.BOTTOM, LocationPartType.HEIGHT , base.y );
		}
	}

	// ======================================================
	
	
	/**
	 * Get the locations for the <code>LocationSpecification</code> from GPL directly
	 * 
	 * @param originDim Origin length
	 * @param scaleDim Scale length
	 * @param graphSpecification Graph specification where to store the new location
	 * @param start Location part describing the start
	 * @param end Location part describing the end 
	 */
	private static void setLocationForPercentage ( final Length originDim, final Length scaleDim, 
			final GraphSpecification graphSpecification, 
			final LocationPartType start, final LocationPartType end)
	{
		
		// Percentage locations are passed through unchanged, with no base shift; e.g. origin 10%,
		// scale 30% gives start 10% and end 40%.
		final float offset = originDim.getValue();
		final float value = scaleDim.getValue();
										
		// A negative scale grows toward the start: origin 50%, scale -20% gives start 30% and end
		// 50%.
		if ( value < 0 )
		{
			graphSpecification.addLocation ( new LocationSpecification( start, new Length ( offset + value, UnitType.PERCENT ), true ) ); 
			graphSpecification.addLocation ( new LocationSpecification( end,   originDim, 							   true ) ); 
		}
		else
		{
			graphSpecification.addLocation ( new LocationSpecification( end,   new Length (  offset + value, UnitType.PERCENT ), true ) );
			graphSpecification.addLocation ( new LocationSpecification( start, originDim, 							            true ) );  
		}
					
		
	}
	
	/**
	 * Set the locations for the <code>LocationSpecification</code>  
	 * 
	 * @param originDim Origin length
	 * @param scaleDim Scale length
	 * @param graphSpecification Graph specification where to store the new location
	 * @param start Location part describing the start
	 * @param end Location part describing the end 
	 * @param size Location part describing the size
	 * @param offset The Base
	 */
	private void setLocationsForDim ( final Length originDim, final Length scaleDim, 
			final GraphSpecification graphSpecification, final LocationPartType start, final LocationPartType end, 
			final LocationPartType size, final float offset )
	{
		/*
		 * If neither origin nor scale is a percentage,
		 * combine them additively relative to the base
		 */
		if ( !originDim.isPercentage() && !scaleDim.isPercentage() )
		{
			// Both lengths are absolute, so start and end are computed explicitly; once either is
			// a percentage, the start/end part and a size part are stored instead.
			setAdditiveLocationForDim ( originDim, scaleDim, graphSpecification, start, end, offset );
			
			return;
		}	
		
		
		Length lengthToSet = scaleDim;
		
		// A negative size is flipped positive and the origin becomes the end edge, so the stored
		// size is never negative.
		if ( scaleDim.getValue() < 0 ) 
		{
			// Change upper left to lower right for negative sizes
			// set the right (bottom) the same as the position and the left (top) to the size
			lengthToSet = makeLengthWithOppositeValue ( scaleDim );
			
			graphSpecification.addLocation ( new LocationSpecification( end,   originDim, true ) );
		}
		else
		{
			graphSpecification.addLocation ( new LocationSpecification( start, originDim, true ) );
		}				
		
		graphSpecification.addLocation ( new LocationSpecification( size,  lengthToSet, true ) );
	}
	
	
/**
 * Make Negative size.
 */
private static Length makeLengthWithOppositeValue ( final Length length ) 
{
	// Keeps the unit and negates only the value, e.g. -40 px becomes 40 px.
	return new Length ( -length.getValue(), length.getUnit() );
}
	
	// ======================================================
	
	
	/**
	 * Set the locations for the additive <code>LocationSpecification</code>.
	 * 
	 * @param originDim Origin length
	 * @param scaleDim Scale length
	 * @param graphSpecification Graph specification where to store the new location
	 * @param start Location part describing the start
	 * @param end Location part describing the end 
	 * @param offset The Base
	 */
	private void setAdditiveLocationForDim(
			final Length originDim, final Length scaleDim, 
			final GraphSpecification graphSpecification, 
			final LocationPartType start, final LocationPartType end, final float offset)
	{
		
		/*
		 * - move the origin by the base;
		 * - convert origin and scale to pixels and add them together;
		 * - convert the result back to the scale's unit;
		 */
		Length startDim = null;
		Length endDim = null;
		
		
		// Pixels per one unit of the origin's unit; the x 100% reference is also used for vertical
		// calls, so percentage units on the y axis scale by percent100x.
		final float originUnitInPixels = 1.0f * new Length( 1, originDim.getUnit() ).getValueInPixels(percent100x);
		final float scaleUnitInPixels = 1.0f * new Length( 1, scaleDim.getUnit() ).getValueInPixels(percent100x);
		
		// The base is in pixels; dividing by the unit size moves it into the origin's unit, e.g.
		// origin 20 px with base 15 gives start 5 px.
		startDim = new Length( originDim.getValue() - ( offset / originUnitInPixels ), originDim.getUnit() );
		
		
		// Negative scale: the shifted origin is the end edge and the start lies |scale| before it;
		// start 5 px, scale -3 px gives start 2 px and end 5 px.
		if ( scaleDim.getValue() < 0 )
		{
			// The end keeps the origin's unit, while the recomputed start takes the scale's unit.
			endDim = startDim;
			final float startPixels = startDim.getValue() * originUnitInPixels;
			final float endPixels = startPixels + scaleDim.getValue() * scaleUnitInPixels;
			startDim = new Length( (endPixels / scaleUnitInPixels), scaleDim.getUnit() );
		}
		else
		{
			final float startPixels = startDim.getValue() * originUnitInPixels;
			final float endPixels = startPixels + scaleDim.getValue() * scaleUnitInPixels;
			// The end is expressed in the scale's unit; start 5 px with scale 10 px gives end 15
			// px.
			endDim = new Length( (endPixels / scaleUnitInPixels), scaleDim.getUnit() );
		}
	
		
		graphSpecification.addLocation ( new LocationSpecification( start, startDim, true ) );  
		graphSpecification.addLocation ( new LocationSpecification( end,   endDim, true ) );
		
	}
	
	/**
	 * Calculate the base of the visualization.
	 * The base is difference between the minimum origin and of all graph specifications 
	 * and the origin of the entire visualization.
	 * For example, if the minimum origins among all graph specifications is 15 by 7 and, yet, 
	 * the origins of the visualization itself is 0, 0, the difference is 15 by 7.
	 */
	private void calculateVisualizationBase () 
	{
		final int size = originAndScales.size();
		
		if ( size < 1 )
		{
			// No valid pools: the base is (0, 0) and both percentage flags stay false.
			base = new Point2D.Float();
			return;
		}
		
		OriginAndScale originAndScaleI = (OriginAndScale) originAndScales.get(0);
		
		// The flags start from the first pool and are ANDed with every later one, so one
		// non-percentage pool turns the flag off.
		isAllXPercentage = originAndScaleI.isAllXPercentage();
		isAllYPercentage = originAndScaleI.isAllYPercentage();
		
		
	    base = calculateGraphBase( originAndScaleI );
				
		for ( int i = 1; i < size; i++) 
		{
			originAndScaleI = (OriginAndScale) originAndScales.get(i);
			
			isAllXPercentage &= originAndScaleI.isAllXPercentage();
			isAllYPercentage &= originAndScaleI.isAllYPercentage();
			
           	final Point2D.Float point = calculateGraphBase( originAndScaleI );
           	
			// The base is the smallest corner over all pools; e.g. corners (15, 7) and (20, 3)
			// give (15, 3).
			base.y = Math.min ( base.y, point.y ); 
			base.x = Math.min ( base.x, point.x ); 
		}
			
	}
	
	/**
	 * Calculate the base one graph.
	 * Get the top y (minimum y) of the origin and scale.
	 * Get the bottom y (maximum y);
	 * Return the minimum between the two
	 */
	private Point2D.Float calculateGraphBase ( final OriginAndScale originAndScale ) 
	{
		final Length originYDim = originAndScale.getOriginY();
		final Length scaleYDim = originAndScale.getScaleY();
		
		final Length originXDim = originAndScale.getOriginX();
		final Length scaleXDim = originAndScale.getScaleX();
	
		// Percentages are resolved against the current 100% references to compare pools in pixels.
		final float topY = originYDim.getValueInPixels(percent100y);
		final float bottomY = topY + scaleYDim.getValueInPixels(percent100y);
		
		final float leftX = originXDim.getValueInPixels(percent100x);
		final float rightX = leftX + scaleXDim.getValueInPixels(percent100x);
		
		// min() keeps the left/top edge when the scale is negative; origin 100 with scale -40
		// gives 60.
		return new Point2D.Float ( Math.min(leftX, rightX), Math.min(topY, bottomY) );
	}
	
	// ======================================================
	
	
	/**
	 * Ensure that the origins are defined
	 * @return <code>true</code> if the origins are well defined
	 */
	public boolean isOriginsWellDefined ()
	{
		return ! originAndScales.isEmpty(); 
	}

	
	// ======================================================
	
	
	/**
	 * Aligns graphs sharing the same origin and scale, vertically and horizontally
	 */
	public void addGraphAlignments () 
	{	
		setAlignWithVertically();
		
		setAlignWithHorizontally();
	}
	
	// ======================================================
	
	
	private void setAlignWithVertically() 
	{
		GraphSpecification[][] vertical = getVerticallyAlignedGraphs();
		
		if ( vertical != null )
		{			
			for ( int i = 0; i < vertical.length; i++ )
			{
				// The first graph of a group is the anchor; every other member aligns to it.
				if ( vertical[i].length >= 2 ) 
				{
					vertical[i][1].setAlignWithVertically(vertical[i][0]);
					
					for ( int j = 2; j < vertical[i].length; j++ )
					{
						vertical[i][j].setAlignWithVertically(vertical[i][0]);
					}
				}
			}
		}
	}
	
	
	// ======================================================
	
	
	private void setAlignWithHorizontally() 
	{
		GraphSpecification[][] horizontal = getHorizontallyAlignedGraphs();
		
		if ( horizontal != null )
		{			
			for ( int i = 0; i < horizontal.length; i++ )
			{
				if ( horizontal[i].length >= 2 ) 
				{
					horizontal[i][1].setAlignWithHorizontally( horizontal[i][0] );
					
					for ( int j = 2; j < horizontal[i].length; j++ )
					{
						horizontal[i][j].setAlignWithHorizontally( horizontal[i][0] );
					}
				}
			}
		}
	}
	
	
	// ======================================================
	//		Graph Specifications which need to be vertically aligned
	// ------------------------------------------------------
	
	
	private GraphSpecification[][] getVerticallyAlignedGraphs() 
	{
		final int size = originAndScales.size(); 
	    
		// Fewer than two pools cannot form a group, so null is returned and no alignment is added.
		if ( size < 2 )
		{
			return null;
		}
		final OriginAndScale[] originAndScaleArray = ( OriginAndScale[] ) originAndScales.toArray ( new OriginAndScale[size] ); 
	    // At most size-1 groups can start, since the last entry can only join an earlier group.
	    final ArrayList[] alignVertical = new ArrayList[size-1];
	    
		for (int i = 0; i < size - 1; i++) 
		{
			// Entries already placed in an earlier group are skipped.
			if ( originAndScaleArray[i] != null )
			{
				final ArrayList list = new ArrayList();
				
				alignVertical[i] = list;
				
				list.add( originAndScaleArray[i] );
				
						
				for (int j = i + 1; j < size; j++) 
				{
					final OriginAndScale originAndScaleI = originAndScaleArray[i];
					
					if ( originAndScaleI.isVerticallyAligned ( originAndScaleArray[j] ) )
					{
						list.add( originAndScaleArray[j] );
						
						// A graph joins only the first group that matches it; clearing it keeps it
						// out of later groups and comparisons.
						originAndScaleArray[j] = null; 	
					}
				}
			}			
		}

		return convertToGraphSpecificationArrays ( alignVertical );
	}

	
	// ======================================================
	//		Graph Specifications which need to be horizontally aligned
	// ------------------------------------------------------
	
	
	private GraphSpecification[][] getHorizontallyAlignedGraphs() 
	{
		final int size = originAndScales.size(); 
	    
		if ( size < 2 )
		{
			return null;
		}
		final OriginAndScale[] originAndScaleArray = ( OriginAndScale[] ) originAndScales.toArray ( new OriginAndScale[size] ); 
	    final ArrayList[] alignHorizontal = new ArrayList[size-1];
	    
		for (int i = 0; i < size - 1; i++) 
		{
			if ( originAndScaleArray[i] != null )
			{
				final ArrayList list = new ArrayList();
				
				alignHorizontal[i] = list;
				
				list.add( originAndScaleArray[i] );
				
						
				for (int j = i + 1; j < size; j++) 
				{
					final OriginAndScale originAndScaleI = originAndScaleArray[i];
					
					if ( originAndScaleI.isHorizontallyAligned( originAndScaleArray[j] ) )
					{
						list.add( originAndScaleArray[j] );
						
						originAndScaleArray[j] = null; 	
					}
				}
			}			
		}

		return convertToGraphSpecificationArrays ( alignHorizontal );
	}

	
	// ======================================================
	//		Convert
	// ------------------------------------------------------
	
	
	private GraphSpecification[][] convertToGraphSpecificationArrays( final ArrayList[] list ) 
	{
		final List specifications = new ArrayList();
		for ( int i = 0; i < list.length; i++ )
		{
			// Groups with only one graph need no alignment and are dropped; null is returned if no
			// group remains.
			if ( list[i] != null && list[i].size() > 1 )
			{
				specifications.add( list[i].toArray( new OriginAndScale[list[i].size()] ) );
			}
		}
		
		if ( specifications.isEmpty() )
		{
			return null;
		}
		
		// Convert the List of arrays to an array of arrays of GraphSpecifications
		final int size = specifications.size();
		final GraphSpecification[][] graphSpecs = new GraphSpecification[size][];
		for ( int i = 0; i < size; i++ )
		{
			graphSpecs[i] = getGraphSpecifications( (OriginAndScale[]) specifications.get(i) ); 
		}
	
		return graphSpecs;
	}	
	
	
	// ======================================================
	//		Getting specifications
	// ------------------------------------------------------
	
	
	/**
	 * Returns the graph specifications of the origin and scales
	 * @param originAndScales local origin and scale classes
	 * @return The graph specifications of the origin and scales
	 */
	private static GraphSpecification[] getGraphSpecifications ( final OriginAndScale[] originAndScales )
	{
		if ( originAndScales == null )
		{
			return null;
		}
		
		final GraphSpecification[] graphSpecifications = new GraphSpecification[originAndScales.length];
		
		for ( int i = 0; i < originAndScales.length; i++ )
		{
			final OriginAndScale originAndScale = originAndScales[i];
			
			graphSpecifications[i] = originAndScale.getPool().getTrinityGraphSpecification();
		}
		
		return graphSpecifications;
	}

	
	// ======================================================
	//		Local class OriginAndScale 
	// ------------------------------------------------------
	
	
	private static final class OriginAndScale 
	{
		// =======================================================
		
		private Length originX;
		private Length originY;
		
		private Length scaleX;
		private Length scaleY;
		
		private Pool pool;
		
		private boolean isValid = true;
		
		// =======================================================
		
		
		private OriginAndScale ( final Pool pool )
		{
			// A null pool leaves the entry invalid, with all lengths null.
			if ( pool == null ) 
			{
				isValid = false;
				
				return;
			}
			
			this.pool = pool;
			
			getOriginFromPool ( pool );
			
			getScaleFromPool ( pool );
		}
		
		
		// =======================================================
		
		
		private Length makeLength ( final LengthPrimitive primitive ) 
		{
			return new Length ( primitive.getMetric(), UnitType.get(primitive.getUnit()) );
		}
		
		
		// =======================================================
		
		
		/**
		 * Collect the origin information from the pool
		 * @param pool The pool which stores the origin information
		 */
		private void getOriginFromPool ( final Pool pool ) 
		{
			final List funcCalls = Specifications.getFunctionCalls(pool.getGplGraphSpecification(),
			                                                       lib.getFunction( "graphOrigin" ) );
			
			// Only the first graphOrigin call is used; its first two arguments must be length
			// primitives for x and y.
			if ( funcCalls != null && funcCalls.size() > 0 ) 
			{
				final FunctionCall functionCall = (FunctionCall) funcCalls.get(0);
				
				originX  	= makeLength((LengthPrimitive) functionCall.getPrimitiveArgument(0));
				originY  	= makeLength((LengthPrimitive) functionCall.getPrimitiveArgument(1));
			}
			else
			{
				isValid = false;        
			}    
		}
		
		
		// =======================================================
		
		
		/**
		 * Check whether all x percentages are percentages. If some are percentage and other pixels, can't accurately calculate base
		 * @return <code>true</code> if originX and scaleX are both percentage
		 */
		private boolean isAllXPercentage ()
		{
			return originX.isPercentage() && scaleX.isPercentage();
		}
		
		
		// =======================================================
		
		
		/**
		 * Check whether all y percentages are percentages. If some are percentage and other pixels, can't accurately calculate base
		 * @return <code>true</code> if originY and scaleY are both percentage
		 */
		private boolean isAllYPercentage ()
		{
			return originY.isPercentage() && scaleY.isPercentage();
		}
		

		// =======================================================
		
		
		/**
		 * Stores the scale information from the pool
		 * @param pool The pool which stores the scale information
		 */
		private void getScaleFromPool ( final Pool pool ) 
		{
			final List funcCalls = Specifications.getFunctionCalls(pool.getGplGraphSpecification(),
			                                                       lib.getFunction( "graphScale" ) );
			
			// Unlike the origin lookup, the call list is not null-checked here.
			if ( funcCalls.size() > 0 ) 
			{
				final FunctionCall functionCall = (FunctionCall) funcCalls.get(0);
				
				scaleX  	= makeLength((LengthPrimitive) functionCall.getPrimitiveArgument(0));
				scaleY  	= makeLength((LengthPrimitive) functionCall.getPrimitiveArgument(1));
			}
			else
			{
				isValid = false;
			}          
		}
		
		
		// =======================================================
		
		
		private boolean isValid ()
		{
			return isValid;
		}

		
		// =======================================================
		
		public Pool getPool ()
		{
			return pool;
		}

		
		// =======================================================
		
		
		/**
		 * Compare xLocations and see if they are the same
		 * @param originAndScale
		 * @return true if this has the ability to provide information about itself and the xLocations of the provided object is the same
		 */
		public boolean isXOriginSame ( final OriginAndScale originAndScale )
		{			
			if (originAndScale == null || !originAndScale.isValid() || !isValid )
			{
				return false;
			}
			
			// Origins are compared with a tolerance of 0.001 rather than exact equality.
			return originX.equals(originAndScale.originX, 0.001);
		}
		
		
		// =======================================================
		
		
		/**
		 * Compare yLocations and see if they are the same
		 * @param originAndScale
		 * @return true if this has the ability to provide information about itself and the yLocations of the provided object is the same
		 */
		public boolean isYOriginSame ( final OriginAndScale originAndScale )
		{	
			if (originAndScale == null || !originAndScale.isValid() || !isValid )
			{
				return false;
			}
			
			return originY.equals(originAndScale.originY, 0.001);
		}
		
		
		// =======================================================
		
		
		/**
		 * Compare x scales and see if they are the same
		 * @param originAndScale
		 * @return true if this has the ability to provide information about itself and the x scale of the provided object is the same
		 */
		public boolean isXScaleSame ( final OriginAndScale originAndScale )
		{
			if (originAndScale == null || !originAndScale.isValid() || !isValid )
			{
				return false;
			}
			
			return scaleX.equals(originAndScale.scaleX, 0.001);
		}
		

		// =======================================================
		
		
		/**
		 * Compare y scales and see if they are the same
		 * @param originAndScale
		 * @return true if this has the ability to provide information about itself and the y scale of the provided object is the same
		 */
		public boolean isYScaleSame ( final OriginAndScale originAndScale )
		{
			if (originAndScale == null || !originAndScale.isValid() || !isValid )
			{
				return false;
			}
			
			return scaleY.equals(originAndScale.scaleY, 0.001);
		}
		

		// =======================================================
		
		
		// Compare the x scale and origin to see if the same
		public boolean isVerticallyAligned( final OriginAndScale originAndScale )
		{	
			// Graphs stacked vertically share the same x origin and x scale, so those two must
			// match.
			return isXScaleSame( originAndScale ) && isXOriginSame(originAndScale);
		}
	
		
		// =======================================================
		
		
		public boolean isHorizontallyAligned ( final OriginAndScale originAndScale )
		{	
			// Side-by-side graphs share the same y origin and y scale.
			return isYScaleSame( originAndScale ) && isYOriginSame ( originAndScale );
		}
	

		// =======================================================
		
		
		public Length getOriginX ()
		{
			return originX;
		}
		
		
		// =======================================================
		
		
		public Length getOriginY ()
		{
			return originY;
		}

		
		// =======================================================
		
		
		public Length getScaleX ()
		{
			return scaleX;
		}
		
		
		// =======================================================

		public Length getScaleY ()
		{
			return scaleY;
		}
		
		
	} // Local class OriginAndScale
	

	
	
} // GraphLocationBuilder
