/*
 * Builds the variable set (VarSet) for one graph element by combining several VarSets built from
 * algebra expressions over the data pool. makeElementVarset runs the steps in a fixed order:
 * statistic variables first, then the position (base expression, constant fill-in for missing
 * coordinate dimensions, clustering), then it attaches position to the statistics set, and finally
 * applies faceting and layers. Faceting also writes shared state into the Pool: a LayerDescription
 * under the faceting id, and always-missing rows in the source's SourceInfo. addWeight is a
 * separate entry point that dots on the weight column shared by the set's variables, if there is
 * one.
 */
package com.qualara.vis.engine.builder;

import com.qualara.vis.exception.IncompatibleDomainException;
import com.qualara.vis.exception.IncompatibleVariablesException;
import com.qualara.vis.exception.UniqueSpecificationExpectedException;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.model.algebra.Algebra;
import com.qualara.vis.model.algebra.ConstantVarSet;
import com.qualara.vis.model.algebra.Purpose;
import com.qualara.vis.model.algebra.SourceInfo;
import com.qualara.vis.model.algebra.VarSet;
import com.qualara.vis.model.algebra.VarSetInfo;
import com.qualara.vis.model.algebra.domain.Domain;
import com.qualara.vis.model.algebra.domain.Domains;
import com.qualara.vis.model.data.column.Column;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.coordinate.CoordinatesSpecification;
import com.qualara.vis.specification.data.DataSpecification;
import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vis.specification.element.EdgeSpecification;
import com.qualara.vis.specification.element.ElementSpecification;
import com.qualara.vis.specification.facet.ExpressionType;
import com.qualara.vis.specification.facet.FacetingSpecification;
import com.qualara.vis.specification.facet.LayerSpecification;
import com.qualara.vis.specification.statistic.StatisticSpecification;
import com.qualara.vis.specification.statistic.graph.GraphLayoutStatisticSpecification;
import com.qualara.vis.util.Log;
import com.qualara.vis.util.ParameterUtil;

import java.util.Collections;
import java.util.List;
import java.util.Map;

class VarSetBuilder
{
	/**
	 * Shared empty result from getStatVariables when no statistic supplies variables.
	 */
	private static final VariableSpecification[] NO_STAT_VARIABLES= { };

	private VarSetBuilder()
	{
	}

	public static VarSet makeElementVarset( ElementSpecification spec,Pool pool )
			throws VisualizationException
	{
		// Statistics come first because the result is also the fallback base for constant position
		// dimensions in augmentPositionForMissingDimensions.
		Log.finer("VarSetBuilder","makeElementVarset","Making varsets for stats");
		VarSet result= makeVarsetForStatistics(spec,pool);

		Log.finer("VarSetBuilder","makeElementVarset","Getting element expression");
		String elementExpression= ExpressionBuilder.getElementExpression( spec );
		Log.finer("VarSetBuilder","makeElementVarset","Creating position varset = "+elementExpression);
		VarSet position= createPosition(elementExpression,pool,spec,result);
		Log.finer("VarSetBuilder","makeElementVarset","attaching position");
		result= attachPosition(spec,position,result);

		Log.finer("VarSetBuilder","makeElementVarset","modifying for faceting");
		// The element's parent is cast to GraphSpecification, so every element passed here must
		// sit directly under a graph.
		result= modifyVarsetForFaceting(result, ((GraphSpecification)spec.getParent()).getFacetingChild(),pool );
		Log.finer("VarSetBuilder","makeElementVarset","done.");
		return result; 	}

	/**
	 * Each step takes the previous step's VarSet, so constant dimensions are added before the
	 * clustering check counts coordinates.
	 */
	private static VarSet createPosition( String elementExpression,Pool pool, ElementSpecification spec, VarSet varset )
			throws VisualizationException
	{
		VarSet position;
		Log.finest("VarSetBuilder","createPosition","creating base");
		position= createBasePosition(elementExpression,pool);
		Log.finest("VarSetBuilder","createPosition","augmenting for missing");
		position= augmentPositionForMissingDimensions(spec, position,varset);
		Log.finest("VarSetBuilder","createPosition","modifying for clustering");
		position= modifyPositionForClustering(spec, position,pool);
		Log.finest("VarSetBuilder","createPosition","done.");
		return position;
	}

	/**
	 * The element's dotAll setting, read through ParameterUtil.get with true as the supplied
	 * default, decides between dot and cross. The same rule is used again in
	 * modifyPositionForClustering.
	 */
	private static VarSet attachPosition( ElementSpecification spec, VarSet pos,VarSet varset )
			throws IncompatibleVariablesException
	{
		Boolean useDot= spec.getDotAll();
		if ( ParameterUtil.get(useDot,true) )
		{
			return pos.dot(varset);
		}
		else
		{
			return pos.cross(varset);
		}
	}

	private static VarSet createBasePosition( String elementExpression, Pool pool )
			throws VisualizationException
	{
		VarSet pos;
		// An empty expression or the constant "1" means there are no positional variables, so the
		// position starts as VarSet.EMPTY and gets constant coordinates later.
		if ( ! ("".equals(elementExpression)) && ! "1".equals(elementExpression) )
		{
			Log.finest("VarSetBuilder","createBasePosition","making simple varsets");
			// The map of simple varsets for the whole pool is passed to the algebra so that the
			// expression's variable names can be resolved against it.
			Map variablesMap= DataBuilder.makeSimpleVarsets(pool, Purpose.COORDINATE );
			Log.finest("VarSetBuilder","createBasePosition","applying algebra");
			pos= Algebra.makeVarset( elementExpression, variablesMap,Purpose.COORDINATE );
			Log.finest("VarSetBuilder","createBasePosition","done.");
		}
		else
		{
			pos= VarSet.EMPTY;
		}
		return pos;
	}

	/** if less dims than coordinate system then fill in with constant dimensions **/
	private static VarSet augmentPositionForMissingDimensions( ElementSpecification spec, VarSet pos,VarSet varset )
			throws IncompatibleVariablesException
	{
		CoordinatesSpecification coordinates= ExpressionBuilder.getCoordinatesForElement(spec);
		int dimensions= coordinates.getDimensionSpecifications().length;
		VarSet result= pos;
		// Adds constant coordinate dimensions at 0.5 until the count matches the coordinate
		// system. For example, a 2-D coordinate system with only x gives one pass, adding one
		// constant dimension.
		while ( getCoordinateCount(result) < dimensions )
		{
			VarSet base;
			// The constant needs a base VarSet. It uses the position itself once that has
			// variables, and falls back to the statistics varset when the position is still empty.
			if ( result.degree() > 0 )
			{
				base= result;
			}
			else
			{
				base= varset;
			}
			result= result.dot( new ConstantVarSet( "1", 0.5, base, Purpose.COORDINATE ) );
		}
		return result;
	}

	private static int getCoordinateCount( VarSet pos )
	{
		VarSetInfo info= pos.getInfo();
		// Counts only COORDINATE-purpose dimensions; the false argument is passed straight to
		// VarSetInfo.getDimensionCount.
		return info.getDimensionCount(Purpose.COORDINATE,false);
	}

	private static VarSet modifyPositionForClustering( ElementSpecification spec, VarSet pos,Pool pool)
			throws VisualizationException
	{
		Boolean useDot= spec.getDotAll();
		boolean dot= ParameterUtil.get(useDot,true);
		VarSet result= pos;
		GraphSpecification graphSpec= (GraphSpecification) spec.getParent();
		String clusterExpression= ExpressionBuilder.getClusterExpression( spec, pool,graphSpec,dot );
		// An empty cluster expression leaves the position unchanged.
		if ( clusterExpression.length() > 0 )
		{
			// Before the cluster expression is combined, a constant dimension is crossed in if
			// needed, so that the position has at least two coordinate dimensions.
			if ( getCoordinateCount(result) < 2 )
			{
				result= result.cross( new ConstantVarSet("1",0.5,result,Purpose.COORDINATE));
			}
			Log.finest( "ElementBuilder", "createElement", "Cluster Expression = " + clusterExpression );
			Map variablesMap= DataBuilder.makeSimpleVarsets(pool, Purpose.COORDINATE);
			VarSet cluster= Algebra.makeVarset( clusterExpression, variablesMap,Purpose.COORDINATE);

			if ( dot )
			{
				result= result.dot( cluster );
			}
			else
			{
				result= result.cross( cluster );
			}
		}
		return result;
	}

	private static VarSet  makeVarsetForStatistics( ElementSpecification spec, Pool pool)
			throws VisualizationException
	{
		Boolean useDot= spec.getDotAll();
		// The statistic expression is built from the variables chosen by getStatVariables. A null
		// expression means there is no statistic and yields VarSet.EMPTY.
		String statExpression= ExpressionBuilder.getStatisticExpression( getStatVariables(spec),useDot,pool);
		if ( statExpression != null )
		{
			Log.finest("VarSetBuilder","makeVarsetForStatistics","Making simple varsets for "+statExpression);
			Map variablesMap= DataBuilder.makeSimpleVarsets(pool, Purpose.STATISTIC);
			Log.finest("VarSetBuilder","makeVarsetForStatistics","Running algebra");
			VarSet varSet = Algebra.makeVarset( statExpression, variablesMap,Purpose.STATISTIC);
			Log.finest("VarSetBuilder","makeVarsetForStatistics","Done.");
			return varSet;
		}
		else
		{
			return VarSet.EMPTY;
		}
	}

	private static VarSet modifyVarsetForFaceting( VarSet varset, FacetingSpecification facetingSpec,Pool pool)
			throws VisualizationException
	{
		VarSet result= varset;
		// Without a faceting child the varset is returned unchanged.
		if ( facetingSpec != null )
		{
			String tableFacetExpression= ExpressionBuilder.getTableFacetExpression( facetingSpec );
			Log.finest( "VarSetBuilder", "modifyVarsetForFaceting", "Table Facet Expression = " + tableFacetExpression );
			LayerSpecification[] layers= facetingSpec.getLayers();

			// A LayerDescription is stored in the pool under the faceting id, and the rows that
			// fail a layer's value are marked always missing in the source info.
			if ( layers.length > 0 )
			{
				LayerDescription layerDescription= new LayerDescription(layers,pool);
				pool.put(Pool.GENERAL,facetingSpec.getId(),layerDescription);
                excludeUnmatchedRowsForListWise(layers, pool);
			}

			if ( tableFacetExpression != null )
			{
				Map variablesMap= DataBuilder.makeSimpleVarsets(pool, Purpose.FACET);
				VarSet facetBy= Algebra.makeVarset( tableFacetExpression, variablesMap,Purpose.FACET );
				ExpressionType operator= facetingSpec.getMethod();
				// A null method is treated the same as CROSS. Any value other than CROSS, NEST or
				// DOT raises IllegalStateException.
				if ( operator == null || operator.equals( ExpressionType.CROSS ) )
				{
					result= result.cross(  facetBy);
				}
				else if ( operator.equals( ExpressionType.NEST ) )
				{
					result= result.nest( facetBy );
				}
				else if ( operator.equals( ExpressionType.DOT ) )
				{
					result= result.dot( facetBy );
				}
				else
				{
					throw new IllegalStateException( "Unknown operator type " + operator );
				}
			}

			// Layers are applied even when there is no table facet expression.
			result= modifyForLayers(layers, result, pool);
		}
		return result;
	}



    /**
     * For every layer with a non-null value, each row whose column string differs from that value
     * is marked always missing in the source's SourceInfo, found under the key sourceId +
     * "_#info". With the test data and a layer c = "c1", rows 1, 3, 5 and 7 are marked.
     */
    private static void excludeUnmatchedRowsForListWise( LayerSpecification[] layers,Pool pool ) {
        DataSpecification dataSpec= getDataSpec(layers);
        String sourceID = dataSpec.getId();
        SourceInfo sourceInfo= (SourceInfo) pool.get(Pool.GENERAL, sourceID + "_#info");

        for (int i = 0; i < layers.length; i++) {
            LayerSpecification layer = layers[i];

            Column column= (Column) pool.get( Pool.COLUMN, layer.getVariable().getId());
            String match= layer.getValue();
            String[] values= column.getValuesAsStrings();
            for (int j = 0; j < values.length; j++) {
                if (match != null && ! match.equals(values[j]) ) {
                    sourceInfo.setAlwaysMissing(j);
                }
            }

        }
    }
    // assumes all layer specifications use the same data spec
    private static DataSpecification getDataSpec( LayerSpecification[] layers )
    {
        // The first layer variable that has a source wins. If none has one, the first data
        // specification of the top-level specification is used.
        for ( int i = 0; i < layers.length; i++ )
        {
            LayerSpecification layerSpecification = layers[ i ];
            if ( layerSpecification.getVariable().getSource() != null )
            {
                return layerSpecification.getVariable().getSource();
            }
        }
        return layers[0].getTop().getDataSpecifications()[0];
    }

	private static VarSet modifyForLayers( LayerSpecification[] layers, VarSet result,Pool pool)
			throws IncompatibleVariablesException,IncompatibleDomainException
	{
		DataSpecification dataSpec= null;
		// Finds the first layer variable that has a source; that source's SourceInfo is shared by
		// all the layer varsets built below.
		for ( int i = 0; i < layers.length; i++ )
		{
			LayerSpecification layerSpecification= layers[i];
			dataSpec= layerSpecification.getVariable().getSource();
			if ( dataSpec != null )
				break;
		}

		// can't do anything if there are no sources
		if ( dataSpec == null )
			return result;

		SourceInfo sourceInfo= (SourceInfo) pool.get(Pool.GENERAL, dataSpec.getId() + "_#info");

		for ( int i = 0; i < layers.length; i++ )
		{
			LayerSpecification layerSpecification= layers[i];
			String targetValue= layerSpecification.getValue();
			// Layers without a target value add no dimension.
			if (targetValue != null)
			{
				Column column = (Column) pool.get( Pool.COLUMN, layerSpecification.getVariable().getId());
				// A single-category domain holding only the target value, so the layer dimension
				// holds one category.
				Domain domain = Domains.categorical(Collections.singleton(targetValue));
				VarSet varSet= Column.createSimpleVarSet(column, domain, Purpose.LAYER,sourceInfo);
				// Each layer is crossed in front of the result. With layers L1 and L2 the result
				// is L2 × (L1 × result), so the last layer becomes dimension 0.
				result= varSet.cross( result );
			}
		}
		return result;
	}

	private static VariableSpecification[] getStatVariables( ElementSpecification e )
	{
		StatisticSpecification[] statistics= e.getStatistics();
		// Only the first graph-layout statistic is used; otherwise the first statistic that
		// returns non-empty variables is used.
		for ( int i= 0; i<statistics.length; i++ )
		{
			StatisticSpecification statistic= statistics[i];
			if ( statistic instanceof GraphLayoutStatisticSpecification )
			{
				GraphLayoutStatisticSpecification glss= (GraphLayoutStatisticSpecification) statistic;
				// Edge elements take the from and to variables, and all other elements take the
				// nodes variable.
				if ( e instanceof EdgeSpecification )
				{
					return new VariableSpecification[] { glss.getEdgeFromVariable(), glss.getEdgeToVariable() };
				}
				else
				{
					return new VariableSpecification[] { glss.getNodesVariable() };
				}
			}
			else
			{
				VariableSpecification[] result= statistic.getStatisticVariables();
				if ( result != null && result.length > 0)
				{
					return result;
				}
			}
		}
		return NO_STAT_VARIABLES;
	}

	public static VarSet addWeight( VarSet varset, Pool pool)
			throws VisualizationException
	{
		// Only variables whose names are found as columns in the pool are checked for a weight.
		List names= varset.getVariableNames();
		Column weightColumn= findWeightColumn(names, pool);

		if ( weightColumn == null )
		{
			return varset;
		}
		// The weight varset is built with a null domain and shares the source info of the input
		// varset.
		VarSet weightVarset= Column.createSimpleVarSet(weightColumn, null, Purpose.WEIGHT,varset.getInfo().sourceInfo());
		return varset.dot( weightVarset );
	}

	private static Column findWeightColumn( List names,Pool pool)
			throws UniqueSpecificationExpectedException
	{
		Column result= null;
		for (Object nameObject : names) {
			String name= (String) nameObject;
			Column column= (Column) pool.get(Pool.COLUMN, name);
			if ( column != null )
			{
				Column weight= column.getWeight();
				if ( weight != null )
				{
					// Repeated weights that are equal are accepted. A second, different weight
					// raises UniqueSpecificationExpectedException, because an element may have
					// only one weight column.
					if ( result == null || weight.equals(result) )
					{
						result= weight;
					}
					else
					{
						throw new UniqueSpecificationExpectedException("weight column","sources for a single element");
					}
				}
			}
		}
		return result;
	}
}
