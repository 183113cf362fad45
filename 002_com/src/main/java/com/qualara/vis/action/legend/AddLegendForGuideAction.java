/*
 * Adds a legend target for each guide found under the action's target and places it in a legend
 * belonging to that guide's graph. modifyTarget walks the guides in the order
 * findDescendantsOfType returns them. For each guide, getLegend reuses the legend found by
 * findLegendForNonAestheticItems or adds a new one to the container attached to the graph.
 * makeLegendTarget then builds the target and optionally renames the guide.
 */
package com.qualara.vis.action.legend;

import com.qualara.vis.action.SpecificationAction;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.specification.AbstractSpecification;
import com.qualara.vis.specification.ContainerFrameSpecification;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.guide.GuideSpecification;
import com.qualara.vis.specification.legend.LegendSpecification;
import com.qualara.vis.specification.legend.LegendTargetSpecification;

public class AddLegendForGuideAction extends AbstractLegendAction
{
  /**
   * Shared by every guide this action touches, so a non-null label gives all of them the same
   * name.
   */
  private final String label;
  
  /**
   *   Constructor
   * @param label   Name to give each guide that gets a new
   *                LegendTargetSpecification. If label is null,
   *                the guides keep their current names.
   */
  public AddLegendForGuideAction( String label )
  {
    super( SpecificationAction.ACTS_ON_TARGET, null, null );
    this.label = label;
  }
  
  /**
   * @see com.qualara.vis.action.legend.AbstractLegendAction#modifyTarget( com.qualara.vis.specification.AbstractSpecification, com.qualara.vis.specification.VisualizationSpecification )
   */
  @Override
  public Specification modifyTarget( AbstractSpecification target, VisualizationSpecification spec ) throws VisualizationException
  {
    GuideSpecification[] guides = target.findDescendantsOfType( GuideSpecification.class );
    Specification result = null;

    for ( int i = 0; i < guides.length; i++ )
    {
      GuideSpecification guide = guides[ i ];
      LegendSpecification legendSpec = this.getLegend( guide, spec );
      
      LegendTargetSpecification legendTarget = makeLegendTarget(  guide );
      legendSpec.addLegendTarget( legendTarget );
      
      // Only the first legend target is returned; when target has no guide descendants the loop
      // never runs and the result stays null.
      if ( result == null )
      {
        result = legendTarget;
      }
    }
    return result;
  }
  
  private LegendSpecification getLegend( GuideSpecification guide, VisualizationSpecification spec )
  {
    GraphSpecification graph = guide.findAncestorOfType( GraphSpecification.class );
    // If the graph has no legend for non-aesthetic items, a new legend is added to the container
    // attached to that graph.
    LegendSpecification  legendSpec = findLegendForNonAestheticItems( graph );
    if ( legendSpec == null )
    {
      ContainerFrameSpecification container = getContainerAttachedToGraph( graph, spec );
      legendSpec = addLegendToContainer( container );
    }
    return legendSpec;
  }

  private LegendTargetSpecification makeLegendTarget( GuideSpecification guide )
  {
    LegendTargetSpecification legendTargetSpec = new LegendTargetSpecification( );
    legendTargetSpec.setTarget( guide );
    if ( label != null )
    {
      // Renaming is a side effect of building the target and happens before the target is added to
      // the legend.
      guide.setName( label );
    }
    return legendTargetSpec;
  }
}
