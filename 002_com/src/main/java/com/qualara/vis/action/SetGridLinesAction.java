package com.qualara.vis.action;

import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.axis.AxisSpecification;
import com.qualara.vis.specification.axis.GridlineSpecification;
import com.qualara.vis.specification.axis.MajorTicksSpecification;
import com.qualara.vis.specification.dimension.DimensionSpecification;
import com.qualara.vis.specification.element.ElementSpecification;

/**
 * Adds or removes the gridlines on the major ticks of the axes, either for one dimension or for
 * all of them.
 */
public class SetGridLinesAction extends SpecificationAction
{
   public SetGridLinesAction(int dimension, boolean add)
   {
      super();
      // Dimensions are numbered from 1; the -1 from the other constructor is how "all dimensions"
      // is marked, so it is rejected here.
      if ( dimension < 1 )
      {
         throw new IllegalArgumentException("Must specify a valid dimension to affect");
      }
      this.dimension = dimension;
      this.add = add;
   }
   
   public SetGridLinesAction(boolean add)
   {
      super();
      this.dimension = -1; // affects all dimensions
      this.add = add;
   }
   
   /**
    * Modify the gridlines in all graphs
    * 
    * @param origSpec  the specification to modify
    */
   public SpecificationActionResult modify( VisualizationSpecification origSpec )
   {
      GraphSpecification[] graphSpecs =
         origSpec.findDescendantsOfType( GraphSpecification.class );
      SpecificationActionResult result = null;
      // Only the result from the last graph is returned; with no graphs the result is null.
      for ( int i=0; i<graphSpecs.length; i++ )
      {
         // no element given; the whole graph is affected
         result = modify( origSpec, graphSpecs[i], null );
      }
      return result;
   }
   
   /**
    * Modify the gridlines of the axes in the given graph.
    * If no graph is given, all graphs are affected.
    * 
    * @param origSpec  the specification to modify
    * @param graphSpec  the graph spec whose axes will be changed
    * @param elemSpec   the element spec (not used)
    */
   public SpecificationActionResult modify( VisualizationSpecification origSpec,
                                            GraphSpecification graphSpec,
                                            ElementSpecification elemSpec )
   {
      SpecificationActionResult actionResult = null;
      // A null graph falls back to the whole-visualization overload, which passes each graph back
      // in here, so recursion stops after one level.
      if ( graphSpec == null )
      {
         actionResult = modify( origSpec );
      }
      else
      {
         GridlineSpecification gridLineSpec = null;
         DimensionSpecification[] dims =
            graphSpec.findDescendantsOfType(
               DimensionSpecification.class );
         for ( int i=0; i<dims.length; i++ )
         {
            // Dimension numbers match array positions plus one; for example dimension 2 selects
            // dims[1].
            if ( (dimension < 1) || (dimension == (i+1)) )
            {
               AxisSpecification[] axisSpecs = dims[i].getAxisSpecifications();
               for ( int a = 0; a < axisSpecs.length; a++ )
               {
                   // Axes without major ticks are skipped, since gridlines hang off the major tick
                   // child.
                   if ( axisSpecs[a].getMajorTickChild() != null )
                   {
                       GridlineSpecification mySpec = setGridLines( axisSpecs[a].getMajorTickChild());
                       if ( mySpec != null )
                       {
                           // Keeps the last gridline that actually changed; the result holds null
                           // when no axis changed.
                           gridLineSpec = mySpec;
                       }
                   }
               }
            }
         }
         actionResult = new SpecificationActionResult(gridLineSpec);
      }
      return actionResult;
   }
   
   /*
    * Returns the added or removed gridline, or null if nothing changed.
    */
   private GridlineSpecification setGridLines(MajorTicksSpecification majorTicks)
   {
       GridlineSpecification gridlineSpec =  null;
       if ( add )
       {
           // Adding when gridlines already exist changes nothing, and removing when none exist
           // does the same, so repeated calls are harmless.
           if ( majorTicks.getGridLinesChild() == null )
           {
               gridlineSpec = new GridlineSpecification();
               majorTicks.setGridLinesChild( gridlineSpec );
           }
       }
       else
       {
           if ( majorTicks.getGridLinesChild() != null )
           {
               gridlineSpec = majorTicks.getGridLinesChild();
               majorTicks.setGridLinesChild( null );
           }
       }   
       return gridlineSpec;
   }     
   
   private final int dimension;
   private final boolean add;
}
