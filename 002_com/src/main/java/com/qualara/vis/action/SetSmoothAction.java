package com.qualara.vis.action;

import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.element.ElementSpecification;
import com.qualara.vis.specification.element.LineSpecification;
import com.qualara.vis.specification.statistic.SmoothMethodType;
import com.qualara.vis.specification.statistic.SmoothStatisticSpecification;
import com.qualara.vis.specification.statistic.StatisticSpecification;

/**
 * Sets the only smoothing method in all the line elements in the graph
 */
public class SetSmoothAction extends SpecificationAction
{
   /**
    * Constructor
    * @param type the smooth method type to set
    */
   public SetSmoothAction( SmoothMethodType type )
   {
      // The field is set before the null check, but a null type still throws, so no action is
      // built with it.
      this.type = type;
      if ( type == null )
      {
         throw new IllegalArgumentException("type may not be null");
      }
   }

   /**
    * Needs a non-null element; the graph argument is never read, so null is accepted there.
    */
   public SpecificationActionResult modify( VisualizationSpecification origSpec, GraphSpecification graphSpec, ElementSpecification elemSpec )
      throws VisualizationException
   {
      // Remove the existing smooth statistics
      final StatisticSpecification[] oldStatistics = elemSpec.getStatistics();
      // Only smooth statistics are removed; other statistics on the element remain.
      for ( int i = 0; i < oldStatistics.length; i++ )
      {
         if ( oldStatistics[i] instanceof SmoothStatisticSpecification )
         {
             elemSpec.remove( oldStatistics[i] );
         }
      }
      // add in the new smooth statistic
      final SmoothStatisticSpecification statSpec = new SmoothStatisticSpecification(this.type);
      elemSpec.addStatistic( statSpec );
      return new SpecificationActionResult(statSpec);
   }
   
   public SpecificationActionResult modify( VisualizationSpecification origSpec )
      throws VisualizationException
   {
      LineSpecification[] lineSpecs =
         origSpec.findDescendantsOfType( LineSpecification.class );
      SpecificationActionResult result = null;
      // Only the result from the last line element is returned; with no lines the result is null.
      for ( int i=0; i<lineSpecs.length; i++ )
      {
         // no graph given; each line element is changed directly
         result = modify( origSpec, null, lineSpecs[i] );
      }
      return result;
   }

   private SmoothMethodType type;

}
