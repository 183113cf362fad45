/*
 * Turns the statistic settings of a parsed chart element into statistic specifications and adds
 * them to an ElementSpecification. convert first looks for a position child, whose statistic
 * method picks one builder. If there is no position child, it looks for a summary statistic on the
 * x/theta, y/r or z/phi child instead. Each make* builder walks the parameter map from
 * Converter.extractParametersAsMap and sets the fields whose names it knows. It logs and skips any
 * parameter whose handling throws, and ignores unknown names. The map and tree layout builders
 * also resolve statisticVariable children against the top VisualizationSpecification.
 */
package com.qualara.vis.engine.converter;

import com.qualara.vis.engine.converter.parser.ChartItem;
import com.qualara.vis.exception.BadParameterException;
import com.qualara.vis.exception.DroppedFeatureException;
import com.qualara.vis.exception.StatisticVariablesException;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.specification.DataValue;
import com.qualara.vis.specification.Length;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vis.specification.element.ElementSpecification;
import com.qualara.vis.specification.element.PositionModifierType;
import com.qualara.vis.specification.statistic.BinLocationType;
import com.qualara.vis.specification.statistic.BinMethodType;
import com.qualara.vis.specification.statistic.BinStatisticSpecification;
import com.qualara.vis.specification.statistic.CollectRowsStatisticSpecification;
import com.qualara.vis.specification.statistic.DistributionStatisticSpecification;
import com.qualara.vis.specification.statistic.DistributionType;
import com.qualara.vis.specification.statistic.GridType;
import com.qualara.vis.specification.statistic.KernelType;
import com.qualara.vis.specification.statistic.LinkStatisticSpecification;
import com.qualara.vis.specification.statistic.LinkToType;
import com.qualara.vis.specification.statistic.MapSourceFormatType;
import com.qualara.vis.specification.statistic.MapStatisticSpecification;
import com.qualara.vis.specification.statistic.RegionLocationType;
import com.qualara.vis.specification.statistic.RegionModelType;
import com.qualara.vis.specification.statistic.RegionStatisticSpecification;
import com.qualara.vis.specification.statistic.RobustType;
import com.qualara.vis.specification.statistic.SmoothMethodType;
import com.qualara.vis.specification.statistic.SmoothStatisticSpecification;
import com.qualara.vis.specification.statistic.StatisticSpecification;
import com.qualara.vis.specification.statistic.SummaryBaseType;
import com.qualara.vis.specification.statistic.SummaryStatisticSpecification;
import com.qualara.vis.specification.statistic.SummaryType;
import com.qualara.vis.specification.statistic.TreeLayoutMethodType;
import com.qualara.vis.specification.statistic.TreeLayoutStatisticSpecification;
import com.qualara.vis.specification.statistic.TukeyStatisticSpecification;
import com.qualara.vis.specification.statistic.WindowType;
import com.qualara.vis.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class StatisticConverter 
{
	
	/**
	 * The position child takes precedence, and the per-dimension children are read only when it is
	 * absent. On that path a statistic on z always throws. A statistic on x throws whenever a y
	 * child exists, even one without a statistic. A y statistic is used otherwise. Example: x has
	 * a statistic and there is no y child, so x's statistic becomes the single summary spec.
	 */
	public static void convert(ChartItem elementItem, ElementSpecification elementSpec) throws VisualizationException
	{
		ChartItem positionItem = elementItem.getChild("position");
		if(positionItem != null)
		{
			ChartItem statisticItem = positionItem.getChild("statistic");
			StatisticSpecification[] statsSpec = convertPositionItem(statisticItem, elementSpec);
			
			//there may be more than one spec, or none for identity
			if(statsSpec != null)
				for(int i = 0; i < statsSpec.length; i++)
					elementSpec.addStatistic(statsSpec[i]);
		}
		else
		{
			// Each lookup falls back to the polar name, so theta, r and phi stand in for x, y and
			// z when the Cartesian child is missing.
			ChartItem xChild = getChild(elementItem, "x", "theta");
			ChartItem yChild = getChild(elementItem, "y", "r");
			ChartItem zChild = getChild(elementItem, "z", "phi");
			
			ChartItem statItem = null;
			if( zChild != null )
			{
				if( zChild.getChild("statistic") != null )
					throw new DroppedFeatureException("Summary Statistics not on the Response dimension");
			}
			if( xChild != null )
			{
				if( xChild.getChild("statistic") != null )
				{
					// An x statistic is accepted only when there is no y child at all.
					if( yChild != null )
						throw new DroppedFeatureException("Summary Statistics not on the Response dimension");
					statItem = xChild.getChild("statistic");
				}
			}
			// y is checked last, so its statistic replaces any x statistic already picked.
			if( yChild != null )
			{
				if( yChild.getChild("statistic") != null )
					statItem = yChild.getChild("statistic");
			}
			
			if( statItem != null )
			{
				SummaryStatisticSpecification statsSpec = convertSummary(statItem);
				elementSpec.addStatistic(statsSpec);
			}
		}
	}
	
	/**
	 * Builds a coordinate-based summary from the method, rangeOption and parameter values. The
	 * method attribute is expected to be present, since startsWith is called on it directly. Any
	 * method beginning with "tukey" yields null rather than a spec.
	 */
	public static SummaryStatisticSpecification convertSummary( ChartItem statItem )
	{
		SummaryStatisticSpecification statsSpec = new SummaryStatisticSpecification();
	
		String method = statItem.getAttribute("method");
		String rangeOption = statItem.getAttribute("rangeOption");
		Map parameters = Converter.extractParametersAsMap(statItem);
		
		if( method.startsWith("tukey") )
			return null;
		
		statsSpec.setMethod(SummaryType.get(method));
		statsSpec.setBase(SummaryBaseType.COORDINATE);
		
		// When rangeOption is absent, the spec keeps its default. When it is "spread", the
		// interval is kept. Any other value collapses the interval to a single value.
		if( rangeOption != null )
		{
			statsSpec.setConvertIntervalToSingleValue( !rangeOption.equals("spread") );
		}
		
		if( parameters.containsKey("percent") )
		{
			// The percent parameter is read as a fraction and scaled to a percentage, e.g. "0.95"
			// becomes 95.0.
			String v = (String)parameters.get("percent");
			statsSpec.setPercent( new Double( 100*Double.parseDouble(v) ) );
		}
		
		if( parameters.containsKey("multiple") )
		{
			statsSpec.setMultiple( new Double( Double.parseDouble( (String)parameters.get("multiple") ) ) );
		}
		
		return statsSpec;
	}

	/**
	 * Returns an array because a histogram needs two specs. The result is null for "identity" or
	 * when there is no method attribute. Any unrecognised method throws BadParameterException.
	 * Matching is exact and case-sensitive except for treelayout, which is lower-cased with
	 * Locale.US so "treeLayout" and "TREELAYOUT" both match.
	 */
	private static StatisticSpecification[] convertPositionItem(ChartItem statisticItem,
			ElementSpecification element) throws VisualizationException
	{
		String method = statisticItem.getAttribute("method");
		
		Map map = Converter.extractParametersAsMap(statisticItem);
		
		if( method != null )
		{
			if( method.equals("identity") )
				return null;
			
			if( method.equals("smooth") )
			{
				return new StatisticSpecification[]{ makeSmoothSpecification(map) };
			}
			
			if( method.equals("density") )
			{
				return new StatisticSpecification[]{ makeDotDensitySpecification(map, element) };
			}
			
			if( method.equals("graphLayout") )
			{
				throw new DroppedFeatureException("graphLayout pre-2.0");
			}
			
			if( method.equals("region") )
			{
				return new StatisticSpecification[]{ makeRegionSpecification(map) };
			}
			
			if( method.equals("histogram") )
			{
				//histogram needs both bin and summary count
				return makeHistogramSpecification(map);
			}
			
			if( method.equals("cumulativeSum") )
			{
				return new StatisticSpecification[]{
						new SummaryStatisticSpecification(SummaryType.CUMULATIVE_SUM)};
			}
			
			if( method.equals("fraction") )
			{
				SummaryStatisticSpecification stat = new SummaryStatisticSpecification(SummaryType.FRACTION);
				stat.setBase(SummaryBaseType.COORDINATE);
				return new StatisticSpecification[]{ stat };
			}
			
			if( method.equals("collectRows") )
			{
				return new StatisticSpecification[]{ new CollectRowsStatisticSpecification() };
			}
			
			if( method.equals("distribution") )
			{
				return new StatisticSpecification[]{ new DistributionStatisticSpecification() };
			}
			
			if( method.equals("link") )
			{
				return new StatisticSpecification[]{ makeLinkSpecification(map) };
			}
			
			if( method.equals("tukey") )
			{
				return new StatisticSpecification[]{ new TukeyStatisticSpecification() };
			}
			
			if( method.equals("bin") )
			{
				BinStatisticSpecification binStatisticSpecification = makeBinSpecification(map);
				// The aggregate method is set after the parameters are read, so no parameter can
				// change it.
				binStatisticSpecification.setMethod(BinMethodType.AGGREGATE);
				return new StatisticSpecification[]{ binStatisticSpecification };
			}
			
			if ( method.equals("map") )
			{
				// Map and tree layouts read their variables from statisticVariable children,
				// resolved against the top specification.
				List statVariables = getStatVariables( element.getTop(), statisticItem );
				
				return new StatisticSpecification[]{ makeMapSpecification(map, statVariables) };
			}
			
			if( method.toLowerCase(Locale.US).equals("treelayout") )
			{
				List statVariables = getStatVariables( element.getTop(), statisticItem );

				return new StatisticSpecification[]{ makeTreeSpecification(map, statVariables) };
			}
			
			throw new BadParameterException("method", method);
		}		
		
		
		return null;
	}

	/**
	 * Requires two or three statistic variables, in the order item, parent, optional size. Any
	 * other count throws before parameters are read. Example: three variables set the item, parent
	 * and size; two leave the size unset.
	 */
	private static StatisticSpecification makeTreeSpecification(Map parameters, List statVariables)
			throws VisualizationException
	{
		if( statVariables.size() < 2 || statVariables.size() > 3)
			throw new StatisticVariablesException("treeMap");
		
		TreeLayoutStatisticSpecification spec = new TreeLayoutStatisticSpecification();
		
		Iterator iterator = parameters.keySet().iterator();
		while (iterator.hasNext())
		{
			String name = (String) iterator.next();
			String value = (String) parameters.get(name);
			
			try
			{
				if (name.equalsIgnoreCase("spacing"))
				{
					spec.setSpacing( new Length(value) );
				}
				// All four padding-* names set the same single padding, so when several are given,
				// whichever the map iteration visits last wins.
				if (name.equalsIgnoreCase("padding-left")
						|| name.equalsIgnoreCase("padding-right")
						|| name.equalsIgnoreCase("padding-top")
						|| name.equalsIgnoreCase("padding-bottom"))
				{
					spec.setPadding( new Length(value) );
				}
				if (name.equalsIgnoreCase("method"))
				{
					spec.setMethod( TreeLayoutMethodType.get(value) );
				}
				if (name.equalsIgnoreCase("addChildSizes"))
				{
					// new Boolean yields true only for "true" ignoring case; any other text,
					// including typos, gives false rather than an error.
					spec.setAddChildSizes(new Boolean(value));
				}
			}
			catch (Exception e)
			{
				Log.warning("StatisticConverter", "makeTreeSpecification", "Ignoring bad parameter " + name + " = "
						+ value + ", error= " + e.getMessage());
			}
		}
		
        spec.setItemVariable( (VariableSpecification)statVariables.get(0) );
        spec.setParentVariable( (VariableSpecification)statVariables.get(1) );
        
        if( statVariables.size() > 2 )
        {
            spec.setSizeVariable( (VariableSpecification)statVariables.get(2) );
        }
		
		return spec;
	}

	/**
	 * Builds a map layout from source, format and showAll, plus an optional key variable. Only the
	 * first statistic variable is used; with none, the key variable stays unset.
	 */
	private static StatisticSpecification makeMapSpecification(Map parameters, List statVariables)
	{
		MapStatisticSpecification spec = new MapStatisticSpecification();
		
		Iterator iterator = parameters.keySet().iterator();
		while (iterator.hasNext())
		{
			String name = (String) iterator.next();
			String value = (String) parameters.get(name);
			
			try
			{
				if (name.equalsIgnoreCase("source"))
				{
					spec.setSource(value);
				}
				if (name.equalsIgnoreCase("format"))
				{
					// The format value "simple" is accepted as an alias for the TEXT source
					// format. Other values go through the enum lookup.
					if("simple".equals(value))
						spec.setSourceFormat(MapSourceFormatType.TEXT);
					else
						spec.setSourceFormat( MapSourceFormatType.get(value) );
				}
				if (name.equalsIgnoreCase("showAll"))
				{
					spec.setShowAll(new Boolean(value));
				}
			}
			catch (Exception e)
			{
				Log.warning("StatisticConverter", "makeMapSpecification", "Ignoring bad parameter " + name + " = "
						+ value + ", error= " + e.getMessage());
			}
		}
		
		if( statVariables.size() > 0)
			spec.setKeyVariable( (VariableSpecification)statVariables.get(0) );
			
		
		return spec;
	}

	/**
	 * The two-slot bin count holds x at index 0 and y at index 1. Example: only bins-x=10 gives
	 * {10, -1}. A value Integer.parseInt rejects is logged and leaves its slot at -1.
	 */
	private static BinStatisticSpecification makeBinSpecification(Map parameters)
	{
		BinStatisticSpecification spec = new BinStatisticSpecification();
		
		//-1 means no bin count specified
		int[] bins = new int[]{-1,-1};
		
		Iterator iterator = parameters.keySet().iterator();
		while (iterator.hasNext())
		{
			String name = (String) iterator.next();
			String value = (String) parameters.get(name);
			
			try
			{
				if (name.equalsIgnoreCase("bins-x"))
				{
					bins[0] = Integer.parseInt(value);
				}
				if (name.equalsIgnoreCase("bins-y"))
				{
					bins[1] = Integer.parseInt(value);
				}
				if (name.equalsIgnoreCase("location"))
				{
					spec.setLocation(BinLocationType.get(value));
				}
				if (name.equalsIgnoreCase("grid"))
				{
					spec.setGridType(GridType.get(value));
				}
			}
			catch (Exception e)
			{
				Log.warning("StatisticConverter", "makeBinSpecification", "Ignoring bad parameter " + name + " = "
						+ value + ", error= " + e.getMessage());
			}
		}

		spec.setBinCount(bins);
		
		return spec;
	}

	/**
	 * Always returns the bin spec followed by a COUNT summary, in that order. Unlike
	 * makeBinSpecification, bin-count here fills a one-element array, and bin-width is given as a
	 * number.
	 */
	private static StatisticSpecification[] makeHistogramSpecification(Map parameters)
	{
		BinStatisticSpecification bin = new BinStatisticSpecification();
		
		Iterator iterator = parameters.keySet().iterator();
		while (iterator.hasNext())
		{
			String name = (String) iterator.next();
			String value = (String) parameters.get(name);
			
			try
			{
				if (name.equalsIgnoreCase("bin-width"))
				{
					bin.setBinWidth( new DataValue[]{new DataValue(Double.parseDouble(value))} );
				}
				if (name.equalsIgnoreCase("facetsShareSpecification"))
				{
					// The DroppedFeatureException thrown here is caught by the catch below like
					// any other parameter error, so it ends up as a logged warning.
					if( value.equals("false") )
						throw new DroppedFeatureException("All binning and histograms now are required to share their specs across faceting");
				}
				if (name.equalsIgnoreCase("bin-count"))
				{
					bin.setBinCount( new int[]{Integer.parseInt(value)});
				}
				if (name.equalsIgnoreCase("start"))
				{
					// Unlike bin-width, the start value is passed to DataValue as the raw string,
					// not parsed as a double.
					bin.setBinStart( new DataValue[] {new DataValue(value)} );
				}
			}
			catch (Exception e)
			{
				Log.warning("StatisticConverter", "makeHistogramSpecification", "Ignoring bad parameter " + name + " = "
						+ value + ", error= " + e.getMessage());
			}
		}
	
		return new StatisticSpecification[]{ bin, 
				new SummaryStatisticSpecification(SummaryType.COUNT) };
	}

	/**
	 * Each of the x, y and z parameters sets how that dimension links, through LinkToType. Failed
	 * lookups are logged and skipped.
	 */
	private static StatisticSpecification makeLinkSpecification(Map parameters)
	{
		LinkStatisticSpecification spec = new LinkStatisticSpecification();
		
		Iterator iterator = parameters.keySet().iterator();
		while (iterator.hasNext())
		{
			String name = (String) iterator.next();
			String value = (String) parameters.get(name);
			
			try
			{
				if (name.equalsIgnoreCase("x"))
				{
					spec.setX(LinkToType.get(value));
				}
				if (name.equalsIgnoreCase("y"))
				{
					spec.setY(LinkToType.get(value));
				}
				if (name.equalsIgnoreCase("z"))
				{
					spec.setZ(LinkToType.get(value));
				}
			}
			catch (Exception e)
			{
				Log.warning("StatisticConverter", "makeLinkSpecification", "Ignoring bad parameter " + name + " = "
						+ value + ", error= " + e.getMessage());
			}
		}	
		
		return spec;
	}

	/**
	 * Dot density is expressed as a bin spec with a DOT grid. Besides building the spec, this
	 * builder changes the element's position modifier.
	 */
	private static StatisticSpecification makeDotDensitySpecification( Map parameters, ElementSpecification element)
	{
		BinStatisticSpecification spec = new BinStatisticSpecification(GridType.DOT);
		
		Iterator iterator = parameters.keySet().iterator();
		while (iterator.hasNext())
		{
			String name = (String) iterator.next();
			String value = (String) parameters.get(name);
			
			try
			{
				if (name.equalsIgnoreCase("stack"))
				{
					// A stack value of "asymmetric" piles the dots. Any other stack value dodges
					// them.
					if( "asymmetric".equals(value) )
						element.setPositionModifier(PositionModifierType.PILE);
					else
						element.setPositionModifier(PositionModifierType.DODGE);
				}
				if (name.equalsIgnoreCase("facetsShareScale"))
				{
					if( "false".equals(value) )
						throw new DroppedFeatureException("facetsShareScale not true");
				}
				if (name.equalsIgnoreCase("size"))
				{
					spec.setBinWidth( new DataValue[]{ new DataValue(Double.parseDouble(value)) } );
				}
			}
			catch (Exception e)
			{
				Log.warning("StatisticConverter", "makeDotDensitySpecification", "Ignoring bad parameter " + name + " = "
						+ value + ", error= " + e.getMessage());
			}
		}	
		
		return spec;
	}

	/**
	 * The model parameter takes priority over method when both are given. Either one is applied
	 * before the loop, which has no branch for those two names. Inside the loop, value is reused
	 * for each parameter, so a warning reports the failing parameter's own value.
	 */
	private static StatisticSpecification makeSmoothSpecification(Map parameters)
	{
		SmoothStatisticSpecification spec = new SmoothStatisticSpecification();
		
		String value = (String)parameters.get("model");
		if( value != null )
			spec.setMethod(SmoothMethodType.get(value) );
		else
		{
			value = (String)parameters.get("method");
			if( value != null )
			{
				//method should be processed before the other
				spec.setMethod(SmoothMethodType.get(value) );
			}
		}
				
		Iterator iterator = parameters.keySet().iterator();
		while (iterator.hasNext())
		{
			String name = (String) iterator.next();
			value = (String)parameters.get(name);
			
			try
			{
				if( name.equalsIgnoreCase("spikes") )
				{
					spec.setSpikes(new Boolean(value));
				}
				
				if( name.equalsIgnoreCase("degree") )
				{
					spec.setDegree(new Integer(value));
				}

				if( name.equalsIgnoreCase("neighbors") )
				{
					spec.setNeighbors(new Integer(value));
				}
				
				if( name.equalsIgnoreCase("robust") )
				{
					spec.setRobust(RobustType.get(value));
				}
				
				if( name.equalsIgnoreCase("segments") )
				{
					spec.setSegments(new Integer(value));
				}
				
				if( name.equalsIgnoreCase("proportion") )
				{
					spec.setProportion(new Double( value ));
				}
				
				if( name.equalsIgnoreCase("bandwidth") )
				{
					spec.setBandwidth(new Double(value));
				}
				
				if( name.equalsIgnoreCase("bounded") )
				{
					spec.setBounded(new Boolean(value));
				}
				
				if( name.equalsIgnoreCase("marron") )
				{
					spec.setMarron(new Boolean(value));
				}
				
				if( name.equalsIgnoreCase("gridded") )
				{
					spec.setGridded(new Boolean(value));
				}
				
				if( name.equalsIgnoreCase("cutpoints") )
				{
					// The cutpoints string is split into doubles by Converter.stringToDoubleArray.
					// A parse failure there lands in the catch and is logged.
					double[] doubles = Converter.stringToDoubleArray(value);
					spec.setCutpoints(doubles);
				}
				
				if( name.equalsIgnoreCase("kernel") )
				{
					spec.setKernel(KernelType.get(value));
				}
				
				if( name.equalsIgnoreCase("window") )
				{
					spec.setWindowType(WindowType.get(value));
				}
				
				if( name.equalsIgnoreCase("firstStep") )
				{
					spec.setFirstStep(new Boolean(value));
				}
			}
			catch (Exception e)
			{
				Log.warning("StatisticConverter", "makeSmoothSpecification", "Ignoring bad parameter " + name + " = "
						+ value + ", error= " + e.getMessage());
			}
		}
		return spec;
	}

	/**
	 * Maps each known region parameter to a typed setter. Numbers go through the Double or Integer
	 * constructors, and enums go through their get lookups. A value that fails to convert is
	 * logged and skipped.
	 */
	private static StatisticSpecification makeRegionSpecification(Map parameters)
	{
		RegionStatisticSpecification spec = new RegionStatisticSpecification();
		
		Iterator iterator = parameters.keySet().iterator();
		while (iterator.hasNext())
		{
			String name = (String) iterator.next();
			String value = (String)parameters.get(name);
			
			try
			{
				if( name.equalsIgnoreCase("alpha"))
				{
					spec.setAlpha(new Double(value));
				}
				if( name.equalsIgnoreCase("conditionals"))
				{
					spec.setNumberConditionals(new Integer(value));
				}
				if( name.equalsIgnoreCase("cutpoints"))
				{
					double[] points = Converter.stringToDoubleArray(value);
					spec.setCutpoints(points);
				}
				if( name.equalsIgnoreCase("degree"))
				{
					spec.setDegree(new Integer(value));
				}
				if( name.equalsIgnoreCase("df1"))
				{
					spec.setDf1(new Double(value));
				}
				if( name.equalsIgnoreCase("df2"))
				{
					spec.setDf2(new Double(value));
				}
				if( name.equalsIgnoreCase("distribution"))
				{
					spec.setDistribution(DistributionType.get(value));
				}
				if( name.equalsIgnoreCase("location"))
				{
					spec.setLocation(RegionLocationType.get(value));
				}
				if( name.equalsIgnoreCase("model"))
				{
					spec.setRegionType(RegionModelType.get(value));
				}
				if( name.equalsIgnoreCase("predictIndividuals"))
				{
					spec.setPredictIndividuals(new Boolean(value));
				}
				if( name.equalsIgnoreCase("bounded"))
				{
					spec.setBounded(new Boolean(value));
				}
			}
			catch (Exception e)
			{
				Log.warning("StatisticConverter", "makeRegionSpecification", "Ignoring bad parameter " + name + " = "
						+ value + ", error= " + e.getMessage());
			}
		}
		
		return spec;
	}
	
	/**
	 * Keeps the order of the statisticVariable children, which callers rely on for item, parent
	 * and size. Each variable attribute is looked up by id in the top specification. The cast
	 * throws ClassCastException if that id names a specification that is not a variable.
	 */
	private static List getStatVariables(VisualizationSpecification visSpec, ChartItem statisticItem)
	{
		List statVariableItems = statisticItem.getChildren("statisticVariable");
		List result = new ArrayList(statVariableItems.size());
		for (Iterator iterator = statVariableItems.iterator(); iterator.hasNext();)
		{
			ChartItem statVariableItem = (ChartItem) iterator.next();
			String varID = statVariableItem.getAttribute("variable");
			VariableSpecification var = (VariableSpecification)visSpec.getSpecification(varID);
			result.add(var);
		}		
		return result;
	}


    /**
     * Returns the child with the primary name, or the child with the alternate name when the
     * primary one is missing.
     */
    private static ChartItem getChild(ChartItem item, String primaryName, String alternateName)
    {
        ChartItem child = item.getChild(primaryName);
        return (child != null ? child : item.getChild(alternateName));
    }
	
}
