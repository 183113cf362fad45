/*
 * Switches the layout algorithm of the first graph-layout initial specification found in a
 * visualization specification, then rebuilds that layout's improvement steps. The initial
 * specification's enclosing element gets OUTSIDE label collision handling for circle layouts and
 * none otherwise. Its parent statistic loses every improve and fixed-node child, then gains a swap
 * step and, for a DAG or null type, a move step. When no initial specification exists, nothing
 * changes and null is returned.
 */
package com.qualara.vis.action;

import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.element.ElementSpecification;
import com.qualara.vis.specification.element.LabelCollisionHandlingType;
import com.qualara.vis.specification.statistic.graph.FixedNodeSpecification;
import com.qualara.vis.specification.statistic.graph.GraphLayoutStatisticSpecification;
import com.qualara.vis.specification.statistic.graph.GraphLayoutType;
import com.qualara.vis.specification.statistic.graph.ImproveSpecification;
import com.qualara.vis.specification.statistic.graph.InitialSpecification;
import com.qualara.vis.specification.statistic.graph.MoveSpecification;
import com.qualara.vis.specification.statistic.graph.SwapSpecification;

import java.util.Map;

public class SetGraphLayoutAction extends SpecificationAction
{
   public SetGraphLayoutAction( GraphLayoutType type )
   {
      this.type = type;
   }
   
   private SetGraphLayoutAction( String typeName )
   {
      this( GraphLayoutType.get( typeName ) );
   }
   
   /**
    * The map must hold a String under "type", or the cast throws; the name is then resolved
    * through GraphLayoutType.get.
    */
   public SetGraphLayoutAction( Map jsonObject )
   {
      this( (String)jsonObject.get("type") );
   }
   
   public SpecificationActionResult modify( VisualizationSpecification visSpec )
   {
      InitialSpecification[] initialSpecs = visSpec.findDescendantsOfType( InitialSpecification.class );
      if ( initialSpecs != null && (initialSpecs.length > 0) )
      {
         // Only the first initial specification found is changed; any others are left as they are.
         InitialSpecification initialSpec = initialSpecs[ 0 ];
         ElementSpecification elementSpec = initialSpec.findAncestorOfType( ElementSpecification.class );
         if ( this.type == GraphLayoutType.CIRCLE )
         {
            // Circle layouts put the labels outside
            elementSpec.setLabelCollisionHandling( LabelCollisionHandlingType.OUTSIDE );
         }
         else
         {
            // Null clears an earlier OUTSIDE setting, for example when switching from CIRCLE to
            // DAG.
            elementSpec.setLabelCollisionHandling( null );
         }
         
         initialSpec.setType( this.type );
         
         // Clear the existing improve and fixed-node specifications
         GraphLayoutStatisticSpecification statisticSpec = (GraphLayoutStatisticSpecification)initialSpec.getParent();
         // Clearing must come before the re-adds below, or the new swap and move steps would be
         // removed too.
         removeAdditional(statisticSpec);
         
         // Re-add the default improve specifications
         SwapSpecification swapSpecification = new SwapSpecification();
         swapSpecification.setMaxTime( new Double( 0.5) );
         statisticSpec.addImproveSpecification( swapSpecification );
         
         // A null type also gets a move step, but only DAG sets respectGroups, so the null case
         // keeps the default.
         if ( this.type == GraphLayoutType.DAG ||
              this.type == null )
         {
            MoveSpecification moveSpecification = new MoveSpecification();
            if ( this.type == GraphLayoutType.DAG )
            {
               moveSpecification.setRespectGroups( Boolean.TRUE );
            }
            moveSpecification.setMaxTime( new Double( 0.5 ) );
            statisticSpec.addImproveSpecification( moveSpecification );
         }
         return new SpecificationActionResult(initialSpec);
      }
      return null;
   }
   
   private void removeAdditional(GraphLayoutStatisticSpecification statisticSpec)
   {
      // Removes all improve and fixed-node specifications
      ImproveSpecification[] improveSpecs = statisticSpec.getImprovementSpecifications();
      for (int improveIndex = 0; improveIndex < improveSpecs.length; improveIndex++)
      {
         statisticSpec.remove(improveSpecs[improveIndex]);
      }

      FixedNodeSpecification[] fixedNodeSpecifications = statisticSpec.getFixedNodes();
      for (int fixedNodeIndex = 0; fixedNodeIndex < fixedNodeSpecifications.length; fixedNodeIndex++)
      {
         statisticSpec.remove(fixedNodeSpecifications[fixedNodeIndex]);
      }
   }
   
   /**
    * Only read by modify, where CIRCLE, DAG and null each pick a different branch.
    */
   private GraphLayoutType type;
}
