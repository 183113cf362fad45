/*
 * Merges duplicate graph layout statistics so each distinct layout is computed once. Every
 * GraphLayoutStatisticSpecification in the spec is collected and grouped by its parent's parent.
 * Each group is then split into sets whose edge, node and initial-layout parameters match. In each
 * set of two or more, one spec is kept, preferring one on a point element, and every other spec is
 * removed from its element. That element gets an AttachSpecification pointing at the kept element,
 * keyed by the kept spec's nodes variable, plus an x position built from the from and to variable
 * ids when the element has none.
 */
package com.qualara.gpl.hidden.translator;

import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.data.ExpressionVariableSpecification;
import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vis.specification.element.AttachSpecification;
import com.qualara.vis.specification.element.ElementSpecification;
import com.qualara.vis.specification.element.PointSpecification;
import com.qualara.vis.specification.element.PositionSpecification;
import com.qualara.vis.specification.statistic.graph.GraphLayoutStatisticSpecification;
import com.qualara.vis.specification.statistic.graph.InitialSpecification;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * If multiple graph layout specifications are defined on different element
 * statements of a graph--but the parameters are otherwise identical--then keep
 * one and make the other elements attach to it instead.
 *
 */
final class GraphLayoutOptimizer
{
  public static void optimizeGraphLayouts( VisualizationSpecification visSpec )
  {
    if( visSpec == null )
    {
      return;
    }
    GraphLayoutStatisticSpecification[] objs = visSpec.findDescendantsOfType( GraphLayoutStatisticSpecification.class );
    int n = objs.length;
    // With fewer than two layout statistics in the whole spec there is nothing to merge.
    if( n < 2 )
    {
      return;
    }

    // Group by the graph holding the elements, as the optimization only applies within a single graph
    List<List<GraphLayoutStatisticSpecification>> subsets = splitByGraphAndElementLayoutSpecs( objs );

    // Then split by parameters to substitute it for specific statements
    subsets = splitByParams( subsets );

    // Finally, substitute if appropriate
    n = subsets.size();
    for( int i = 0; i < n; i++ )
    {
      List<GraphLayoutStatisticSpecification> subset = subsets.get( i );
      substituteAttachIfAppropriate( subset );
    }
  }

  private static List<List<GraphLayoutStatisticSpecification>> splitByParams(
          List<List<GraphLayoutStatisticSpecification>> subsets )
  {
    int n = subsets.size();
    List<List<GraphLayoutStatisticSpecification>> result = new ArrayList<List<GraphLayoutStatisticSpecification>>( n );
    for( int i = 0; i < n; i++ )
    {
      List<GraphLayoutStatisticSpecification> subset = subsets.get( i );
      // Single-item groups pass through unchanged. Only larger groups are partitioned.
      if( subset.size() > 1 )
      {
        splitByParams( result, subset );
      }
      else
      {
        result.add( subset );
      }
    }
    return result;
  }

  /**
   * Greedy partition: the first spec and everything replaceable by it form one set, and the rest
   * is partitioned recursively. For example, [A, B, C, D] where A matches C and B matches D gives
   * [A, C] and then [B, D].
   */
  private static void splitByParams( List<List<GraphLayoutStatisticSpecification>> result,
          List<GraphLayoutStatisticSpecification> subset )
  {
    int n = subset.size();
    if( n < 2 )
    {
      if( n > 0 )
      {
        result.add( subset );
      }
      return;
    }

    List<GraphLayoutStatisticSpecification> curSubset = new ArrayList<GraphLayoutStatisticSpecification>( n );
    List<GraphLayoutStatisticSpecification> remaining = new ArrayList<GraphLayoutStatisticSpecification>( n );
    GraphLayoutStatisticSpecification first = subset.get( 0 );
    curSubset.add( first );
    // The set is added before it is filled. It is the same list object, so the specs appended in
    // the loop still end up in result.
    result.add( curSubset );
    for( int i = 1; i < n; i++ )
    {
      GraphLayoutStatisticSpecification second = subset.get( i );
      // Each candidate is compared only with the first spec of the current set, not with the
      // others already in it.
      if( isReplacable( first, second ) )
      {
        curSubset.add( second );
      }
      else
      {
        remaining.add( second );
      }
    }
    int n2 = remaining.size();
    if( n2 != 0 )
    {
      // A single leftover spec is added as its own set and not recursed on.
      // substituteAttachIfAppropriate leaves such sets alone.
      if( n2 == 1 )
      {
        result.add( remaining );
      }
      else
      {
        splitByParams( result, remaining );
      }
    }
  }

  private static List<List<GraphLayoutStatisticSpecification>> splitByGraphAndElementLayoutSpecs(
          GraphLayoutStatisticSpecification[] objs )
  {
    Map<Specification, List<GraphLayoutStatisticSpecification>> map =
            new HashMap<Specification, List<GraphLayoutStatisticSpecification>>( objs.length );
    for( GraphLayoutStatisticSpecification gl: objs )
    {
      // Grouping key is the layout spec's parent's parent. The HashMap uses that object's equals
      // and hashCode.
      Specification element = gl.getParent().getParent();
      List<GraphLayoutStatisticSpecification> subset = map.get( element );
      if( subset == null )
      {
        // Capacity is objs.length because, in the worst case, every spec falls into one group.
        subset = new ArrayList<GraphLayoutStatisticSpecification>( objs.length );
        map.put( element, subset );
      }
      subset.add( gl );
    }
    return new ArrayList<List<GraphLayoutStatisticSpecification>>( map.values() );
  }

  private static void substituteAttachIfAppropriate( List<GraphLayoutStatisticSpecification> subset )
  {
    int n = subset.size();
    if( n < 2 )
    {
      return;
    }
    // A spec on a PointSpecification is kept when one exists. Otherwise the first in the set is
    // kept.
    GraphLayoutStatisticSpecification replacement = getLayoutForPointsElement( subset );
    if( replacement == null )
    {
      replacement = subset.get( 0 );
    }

    // Built once per set and shared as the x position of every element that is switched to an
    // attach.
    VariableSpecification x = buildFromToVariableSpecification( replacement );

    for( GraphLayoutStatisticSpecification spec: subset )
    {
      if( replacement != spec )
      {
        substituteAttach( replacement, spec, x );
      }
    }
  }

  private static VariableSpecification buildFromToVariableSpecification(
          GraphLayoutStatisticSpecification replacement )
  {
    String from = replacement.getEdgeFromVariable().getId();
    String to = replacement.getEdgeToVariable().getId();
    // Joins the two ids with '+'. For example, ids "from" and "to" give the expression "from+to",
    // flagged with Boolean.TRUE.
    return new ExpressionVariableSpecification( from + '+' + to, Boolean.TRUE );
  }

  private static GraphLayoutStatisticSpecification getLayoutForPointsElement( List specs )
  {
    int n = specs.size();
    for( int i = 0; i < n; i++ )
    {
      GraphLayoutStatisticSpecification gl = (GraphLayoutStatisticSpecification)specs.get( i );
      // Returns the first match in list order, so only one point-element layout is kept per set.
      if( gl.getParent() instanceof PointSpecification )
      {
        return gl;
      }
    }
    return null;
  }

  private static void substituteAttach( GraphLayoutStatisticSpecification replacement,
          GraphLayoutStatisticSpecification spec, VariableSpecification x )
  {
    ElementSpecification element = (ElementSpecification)spec.getParent();
    // The duplicate layout is removed before the attach is added, so the element never carries
    // both.
    element.remove( spec );

    AttachSpecification attach = new AttachSpecification();
    attach.setTarget( (ElementSpecification)replacement.getParent() );
    // Rows of this element are linked to the kept element through the kept spec's nodes variable.
    attach.setTargetKey( replacement.getNodesVariable() );
    element.addStatistic( attach );
    if( element.getX() == null && element.getX() == null )
    {
      element.addPosition( new PositionSpecification( x ) );
    }
  }

  private static boolean isReplacable( GraphLayoutStatisticSpecification first,
          GraphLayoutStatisticSpecification second )
  {
    InitialSpecification initial = first.getInitialLayoutChild();
    InitialSpecification initial2 = second.getInitialLayoutChild();

    // Variables are compared by object identity, so two distinct but equal-looking variable specs
    // count as different.
    if( first.getEdgeToVariable() != second.getEdgeToVariable() )
    {
      return false;
    }
    else if( first.getEdgeFromVariable() != second.getEdgeFromVariable() )
    {
      return false;
    }
    else if( first.getNodesVariable() != second.getNodesVariable() )
    {
      return false;
    }
    else if( initial.getType() != initial2.getType() )
    {
      return false;
    }
    else if( initial.getRoot() != initial2.getRoot() )
    {
      return false;
    }
    return true;
  }
}
