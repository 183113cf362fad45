/*
 * Builds one GraphSpecification from a Pool by copying in its coordinate specs and, when the pool
 * has them, its faceting and facet layout specs.
 */
package com.qualara.gpl.hidden.translator;

import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.coordinate.CoordinatesSpecification;
import com.qualara.vis.specification.facet.FacetLayoutSpecification;
import com.qualara.vis.specification.facet.FacetingSpecification;

/*
 * Converts a Pool (StatementList) to a GraphSpecification.
 */
final class GraphBuilder
{
  private final Pool pool;

  GraphBuilder( Pool pool )
  {
    this.pool = pool;
  }

  GraphSpecification buildGraph()
  {
    GraphSpecification graphSpec = new GraphSpecification();
    // Every coordinate spec is added in array order. An empty array leaves the graph without
    // coordinates.
    CoordinatesSpecification[] coords = this.pool.getCoordinatesSpecification();
    for( int i = 0; i < coords.length; i++ )
    {
      graphSpec.addCoordinates( coords[i] );
    }
    FacetingSpecification faceting = this.pool.getFacetingSpecification();
    // Faceting and facet layout are optional. A null from the pool leaves the matching child
    // unset.
    if( faceting!=null )
    {
      graphSpec.setFacetingChild( faceting );
    }
    FacetLayoutSpecification layout = this.pool.getFacetLayoutSpecification();
    if( layout!=null )
    {
      graphSpec.setFacetLayoutChild( layout );
    }
    return graphSpec;
  }
}
