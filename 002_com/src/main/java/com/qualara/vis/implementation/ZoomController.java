package com.qualara.vis.implementation;

import com.qualara.vis.ItemInfo;
import com.qualara.vis.component.VisualizationComponent;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.processors.picking.InformationProcessor;
import com.qualara.vis.specification.AbstractSpecification;
import com.qualara.vis.specification.ConversionException;
import com.qualara.vis.specification.DataValue;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.Length;
import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.SpecificationChangeEvent;
import com.qualara.vis.specification.SpecificationConverter;
import com.qualara.vis.specification.axis.AxisSpecification;
import com.qualara.vis.specification.axis.MajorTicksSpecification;
import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vis.specification.dimension.DimensionSpecification;
import com.qualara.vis.specification.domain.CategoricalDomainSpecification;
import com.qualara.vis.specification.domain.FixedCategorySpecification;
import com.qualara.vis.specification.domain.IntervalDomainSpecification;
import com.qualara.vis.specification.domain.RangeSpecification;
import com.qualara.vis.specification.element.ElementSpecification;
import com.qualara.vis.specification.layout.LocationPartType;
import com.qualara.vis.specification.layout.LocationSpecification;
import com.qualara.vis.util.Log;
import com.qualara.vis.util.Range;
import com.qualara.vis.util.format.VisDateParser;

import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

public class ZoomController extends AbstractSelectionBasedController
{
   private GraphSpecification graph; 
   /**
    * Identifier for the temporary axis that addCategoricalDomain attaches only while it reads
    * category ticks.
    */
   static final private String AXIS_ID = "-_9999_+_TEMP_AXIS_ID_ZC_rdfafdljadfkajdfaoefja";
   
   public ZoomController(VisualizationComponent component, GraphSpecification graph)
   {
      super(component, null, 300);
      this.graph = graph;
   }
   
   public void mouseMoved(MouseEvent e)
   {   
      if (!active)
         return;
      
      selectionHandler.mouseMoved(e);
   }
   
   public void mouseClicked(MouseEvent e)
   {   
      if (!active)
         return;
      
      selectionHandler.mouseClicked(e);
   }
    
   public void mouseReleased(MouseEvent e)
   {   
      if (!active)
         return;
      
      selectionHandler.mouseReleased(e);
      
      Shape region = selectionHandler.getSelectedShape();
      // A release without a selected shape does nothing.
      if (region == null)
         return;

      // Make sure the zoom is contained to the graph
      zoom(region);            
   }
   
   
   private void zoom(Shape region)
   {
      Rectangle rectangle = region.getBounds();
      // A selection lying wholly beyond any fixed graph edge is ignored before any picking is
      // done.
      if (isOutsideGraphFirstFilter(rectangle))
         return;
  
      zoomSpecification(rectangle);
   }

   private void zoomSpecification(Rectangle rectangle)
   {
      boolean[] isCategorical = getDimensionsCategorical();
      Object[] domainBounds = getDomainBounds(rectangle,isCategorical);
      
      boolean set = addDomainsToZoomGraph(domainBounds, isCategorical);
      // Listeners are notified and the view refreshed only when some domain changed; failures
      // during refresh are swallowed.
      if (set)
      {
         try
         {
            component.getVisualization().getSpecification().fireSpecificationChangedEvent(
                  new SpecificationChangeEvent(this, "zoom interaction"));

            component.refresh();
         }
         catch(Exception ex)
         {
         }
      }

   }
   
   private boolean[] getDimensionsCategorical()
   {
      // Only the first coordinates and first element of the graph are consulted.
      DimensionSpecification[] dimEls = graph.getCoordinatesSpecifications()[0].getDimensionSpecifications();
      boolean[] isCategorical = new boolean[dimEls.length];
      ElementSpecification elSpecs = graph.getElementSpecifications()[0];
      for (int i = 0; i < dimEls.length; i++)
         isCategorical[i] = isCategorical(dimEls[i],elSpecs,i);
      return isCategorical;
   }
   
   private boolean isCategorical(DimensionSpecification dim,ElementSpecification elSpecs, int dimN)
   {
      AbstractSpecification domainSpec = dim.getDomain();
      if (domainSpec == null)
         return isCategorical(elSpecs,dimN);
      if( domainSpec instanceof IntervalDomainSpecification )
         return false;
      if( domainSpec instanceof CategoricalDomainSpecification )
         return true;
      else if( domainSpec instanceof VariableSpecification )
         return isCategorical((VariableSpecification)domainSpec);
      else
         return false;
   }

   private boolean isCategorical(VariableSpecification var)
   {
      if (var == null)
         return false;
      // An unset categorical flag counts as continuous.
      Boolean categorical = var.getCategorical();
      if (categorical == null)
         return false;
      return categorical.booleanValue();
   }

   private boolean isCategorical(ElementSpecification elSpecs, int dimN)
   {
      VariableSpecification var;
      switch(dimN)
      {
      case 0:
         var = elSpecs.getX();
         break;
      case 1:
         var = elSpecs.getY();
         break;
      case 2:
         var = elSpecs.getZ();
         break;
      default:
         var = elSpecs.getX();
         break;
      }
      return isCategorical(var);
   }
   
   /**
    * Finds the Coordinate Specification from the graphicsSpec, and then
    * joins the newDomains to the domains in the Coordinate Specification
    * 
    * @param boolean[] array that determines which Dimensions are Categorical
    */
   private boolean addDomainsToZoomGraph(Object[] newDomainVals, boolean[] isCategorical)
   {
      DimensionSpecification[] dimEls = graph.getCoordinatesSpecifications()[0].getDimensionSpecifications();
      boolean set = false;
      
      // A null bounds array means no corner hit the graph, so nothing is zoomed.
      if (dimEls == null || newDomainVals == null)
         return set;

      for (int i = 0; i < newDomainVals.length; i++)
         set |= setDomainFromBoundsOnDimension(dimEls[i],newDomainVals[i],isCategorical[i]);
      return set;
   }
   
   /**
    * Sets the domain of dim from the given bounds (a Range or a List<String>).
    * An existing interval or categorical domain gets its ranges or categories
    * replaced; otherwise a new domain is created.
    * 
    * @param DimensionSpecification
    * @param Object either a Range representing the min and max bounds for Interval Domains, or
    *               a List representing the min and max bounds for categorical domains
    */
   private boolean setDomainFromBoundsOnDimension(DimensionSpecification dim,
                                                  Object domainBounds,
                                                  boolean isCategorical)
   {
      int i = 0;
      AbstractSpecification domainSpec = dim.getDomain();
      
      // A variable specification is not a concrete domain, so it is treated like a missing one and
      // a new domain is built.
      if (domainSpec != null && !(domainSpec instanceof VariableSpecification))
      {
         // there is an interval or categorical domain spec
         if( domainSpec instanceof IntervalDomainSpecification )
         {// the domain spec is an interval domain spec
            replaceRangeSpecificationOnDomain(domainBounds,
                                              (IntervalDomainSpecification)domainSpec);
            return true;
         }
         else if( domainSpec instanceof CategoricalDomainSpecification )
         { // the domain spec has a new categorical domain spec
            ReplaceFixedCategorySpecificationOnDomain((CategoricalDomainSpecification)domainSpec,dim,(List)domainBounds);
            return true;
         }
         else
            throw new ConversionException(new StringBuffer()
                                                .append("Cannot zoom with a domain specifications of type ")
                                                .append(domainSpec.getClass()).toString());
      }
      else
      { // the domainSpec is null or a VariableSpecification, so a new domain spec must be created
         addDomainSpecification(domainBounds,
                                dim,
                                isCategorical);
         return true;
      }

   }
   
   /**
    * This method adds the domainBounds(which is a Range Object) to a RangeSpecification
    * on a interval domain Spec.
    * Param: must be IntervalDomainSpecification
    */
   private void replaceRangeSpecificationOnDomain(Object domainBounds,
                                                  IntervalDomainSpecification domainSpec)
   {
      if (domainBounds instanceof Range)
         replaceRangeSpecificationOnIntervalDomain(domainSpec,(Range)domainBounds);
      else // values that could not be parsed as numbers are treated as dates
         replaceRangeSpecificationOnIntervalDomainForDates(domainSpec,(List)domainBounds);
   }
   
   /**
    * This method adds the domainBounds(which is a List of cat values) to a FixedCategorySpecification
    * on a categoricalDomain.
    */
   private void ReplaceFixedCategorySpecificationOnDomain(CategoricalDomainSpecification domainSpec,
                                                          DimensionSpecification dim,
                                                          List domainBounds)
   {
      List catAndRef = domainSpec.getCategoriesAndReferences();
      FixedCategorySpecification categorySpec = null;
      int n = catAndRef.size();
      for (int j = 0; j < n; j++)
      {
         Object o = catAndRef.get(j);
         if (o instanceof FixedCategorySpecification)
         {
            FixedCategorySpecification fcs = (FixedCategorySpecification)o;
            // Only a fixed category specification with no remove setting is reused as the source
            // of ticks; if none exists the axis ticks are used instead.
            if(fcs.getRemove() == null)
            {
               categorySpec = fcs;
               break;
            }
         }
      }
      if (categorySpec == null)
         addCategoricalDomain(domainBounds,dim);
      else
      {
         addCategoricalDomainSpecification(dim,domainBounds,categorySpec.getCategories());
      }
   }

   private void replaceRangeSpecificationOnIntervalDomain(IntervalDomainSpecification domainSpec,
                                                          Range domainBounds)
   {
      removeRangeSpecifications(domainSpec);
      domainSpec.addDomainInterval(new RangeSpecification(
                  new DataValue(domainBounds.getMin()), 
                  new DataValue(domainBounds.getMax())));
   }
   
   private void replaceRangeSpecificationOnIntervalDomainForDates(IntervalDomainSpecification domainSpec,
         List domainBounds)
   {
      removeRangeSpecifications(domainSpec);
      // Non-numeric interval bounds are taken as date strings and replaced by one range spanning
      // the earliest to the latest.
      String[] minMax = getDateMinAndMax(domainBounds);
      VisDateParser parser = new VisDateParser();
      domainSpec.addDomainInterval(new RangeSpecification(
                   new DataValue(parser.parse(minMax[0])), 
                   new DataValue(parser.parse(minMax[1]))));
   }

   private String[] getDateMinAndMax(List domainBounds)
   {
      // The list must be non-empty; values are compared as parsed times but the original strings
      // are returned, so the caller parses them again.
      String min = (String)domainBounds.get(0);
      String max = min;
      VisDateParser parser = new VisDateParser();
      // Every entry must parse as a date, or this fails.
      long minVal = parser.parse(min).getTime();
      long maxVal = minVal;
      int n = domainBounds.size();
      for(int i = 1; i < n; i++)
      {
         String val = (String)domainBounds.get(i);
         long newDateVal = parser.parse(val).getTime();
         if (minVal > newDateVal)
         {
            minVal = newDateVal;
            min = val;
         }
         if (maxVal < newDateVal)
         {
            maxVal = newDateVal;
            max = val;
         }
      }
      String[] ans = {min,max};
      return ans;
   }

   private void removeRangeSpecifications(IntervalDomainSpecification domainSpec)
   {
      List intervalAndRef = domainSpec.getIntervalsAndReferences();
      int n = intervalAndRef.size();
      // The size is taken before the loop while entries are removed through domainSpec; every
      // existing range is replaced, not merged, by the new one.
      for (int j = 0; j < n; j++)
      {
         Object o = intervalAndRef.get(j);
         if (o instanceof RangeSpecification)
            domainSpec.remove((Specification)o);
      }
   }
   
   
   
   /**
    * This method makes the domain for dimension dim complete based on axis
    * information and the information in newDomainVals.
    * @param Object
    * @param DimensionSpecification
    * @param boolean
    */
   private void addDomainSpecification(Object newDomainVals,
                                       DimensionSpecification dim,
                                       boolean isCategorical)
   {
      
      if (isCategorical)
         addCategoricalDomain((List)newDomainVals,dim);
      else
      {
         IntervalDomainSpecification defaultSpec = new IntervalDomainSpecification();
         replaceRangeSpecificationOnDomain(newDomainVals, defaultSpec);
         dim.setDomain(defaultSpec);
      }
      return;
   }
   

   /**
    * Adds a categorical domain to dim, built from the ticks of its axis and
    * the given category values. A temporary axis or major ticks child is
    * added when missing and removed again afterwards.
    */
   private void addCategoricalDomain(List catValues, 
                                     DimensionSpecification dim)
   {
      AxisSpecification[] axisArr = dim.getAxisSpecifications();
      // Only the first axis is used
      if (axisArr.length > 0)
      {
         // There was an axis
         if (axisArr[0].getMajorTickChild() == null)
         { // the axis exists, but there is no MajorTicksSpecification
            // The tick query on the axis is run with a major ticks child present; a child added
            // only for this query is removed again, leaving the axis as it was found.
            MajorTicksSpecification majorToSet = new MajorTicksSpecification();
            axisArr[0].setMajorTickChild(majorToSet);
            addDomainToCategoricalDimension(axisArr[0].getId(),dim,catValues);
            axisArr[0].remove(majorToSet);
         }
         else
            addDomainToCategoricalDimension(axisArr[0].getId(),dim,catValues);
      }
      else
      {
         // With no axis on the dimension, a throwaway axis under a fixed id is attached just long
         // enough to read its ticks, then removed.
         AxisSpecification axis = new AxisSpecification();
         SpecificationConverter.setId(axis,AXIS_ID);
         dim.addAxis(axis);
         MajorTicksSpecification majorToSet = new MajorTicksSpecification();
         axis.setMajorTickChild(majorToSet);
         addDomainToCategoricalDimension(AXIS_ID,dim,catValues);
         dim.remove(axis);
      }
   }
   
   
   /**
    * Adds a domainSpecification to the dimensionSpecification based on the data 
    * in the given axis and the data passed (i.e. catValues)
    */
   private void addDomainToCategoricalDimension(String id, 
                                                DimensionSpecification dim, 
                                                List catValues)
   {
      ItemInfo info = runInfoProcessor(InformationProcessor.getInfoProcessor(id,
            new ItemInfo.Key[]{ItemInfo.ALL_TICKS_KEY}))[0];
      String[] ticks = (String[])info.get(ItemInfo.ALL_TICKS_KEY);
      // An empty tick list or empty value list leaves the domain as it was.
      if (ticks.length > 0 && !catValues.isEmpty())
         addCategoricalDomainSpecification(dim, catValues, ticks);
   }

   /**
    * Sets on dim a categorical domain holding the ticks from the first to the
    * last one contained in catValues.
    */
   private void addCategoricalDomainSpecification(DimensionSpecification dim, 
                                                  List catValues,
                                                  String[] ticks)
   {
      String[] arr = null;
      //This will keep track of the first found startingCategory
      boolean startingCatNotFound = true;
      
      // The index of the first startingCat matched
      int startIndex = -1;
      
      // The index of the last endingCat matched
      int endIndex = -1;
      
      // The domain runs from the first to the last tick found in catValues, so categories lying
      // between the selected corners are kept even if no corner landed on them. For ticks A,B,C,D
      // and values {D,B} the result is B,C,D.
      for (int i = 0; i < ticks.length; i++)
         if (catValues.contains(ticks[i]))
         {
            if (startingCatNotFound)
            {
               startingCatNotFound = false;
               startIndex = i;
            }
            endIndex = i;
         }
      
      // must make sure that the starting category was found
      if (startingCatNotFound)
         return;
      
      // Array that stores the category values that were matched
      arr = new String[endIndex - startIndex + 1];

      for (int i = startIndex; i < endIndex + 1; i++)
         arr[i - startIndex] = ticks[i];
      
      FixedCategorySpecification catSpec = new FixedCategorySpecification(arr);
      CategoricalDomainSpecification catDomain = new CategoricalDomainSpecification();
      catDomain.addDomainCategory(catSpec);
      dim.setDomain(catDomain);
   }

   /**
    * This method places the coordinates values for the 4 points on the screen
    * into an array of Objects. If the dimension is continuous, the Object must be
    * a Range. If it is categorical, the Object must be a List with the previous 
    * selected categorical values.
    * 
    * @param Rectangle
    * @param boolean
    * @return an array of Objects that must either be Range or list
    */
   private Object[] getDomainBounds(Rectangle rectangle,
                                    boolean[] isCategorical)
   {
      // Get the coordinates for the 4 points, and find range for each coordinate
      Object[] domainVals = null;
      
      // The four corners are folded into one array, so the result is null when no corner found
      // coordinates, and otherwise holds one Range or List per coordinate of the first corner
      // found.
      domainVals = AddCoordinatesToDomainBounds(rectangle.x, 
                                                rectangle.y, 
                                                domainVals, 
                                                isCategorical);

      domainVals = AddCoordinatesToDomainBounds(rectangle.x + rectangle.width, 
                                                rectangle.y, 
                                                domainVals, 
                                                isCategorical);
      
      domainVals = AddCoordinatesToDomainBounds(rectangle.x, 
                                                (rectangle.y + rectangle.height), 
                                                domainVals, 
                                                isCategorical);

      domainVals = AddCoordinatesToDomainBounds(rectangle.x + rectangle.width,
                                                (rectangle.y + rectangle.height),
                                                domainVals, 
                                                isCategorical);
      return domainVals;
   }
   
   /**
    * This method places the coordinates values for a point on the screen
    * into an array of Objects.
    */
   private Object[] AddCoordinatesToDomainBounds(int x,
                                                 int y,
                                                 Object[] domainVals,
                                                 boolean[] isCategorical)
   {
      boolean keepGoing = true;
      ItemInfo[] infos;
      int maxTries = 10;
      int size = 1;  // radius
      
      // Loop will do searches at an increasing radius around the given 
      // coordinates until the item is found which has coordinates
      // or we have tried maxTries times
      for (int i = 0; keepGoing && i < maxTries; i++, size *= 2)
      { 
         infos = getInfos(x,y,size);
         
         String[] coords = getCoordinates(infos);
         // Keep widening when nothing was picked or when there are three dimensions; for fewer
         // dimensions a pick that has items but no graph coordinates ends the search and keeps the
         // bounds gathered so far.
         if (coords == null && (infos == null || isCategorical.length == 3))
            continue;
         else if (coords == null)
            return domainVals;
         else
            keepGoing = false;

         // The first corner to yield coordinates fixes the array length and whether each slot is a
         // Range or a List; later corners extend those slots in place.
         if (domainVals == null)
         {
            domainVals = new Object[coords.length];
            for (int j = 0; j < coords.length; j++)
            {
               double val;
               if (isCategorical[j])
               {
                  List cats = new ArrayList();
                  cats.add(coords[j]);
                  domainVals[j] = cats;
               }
               else
               {
                  try{
                     val = Double.parseDouble(coords[j]);
                     domainVals[j] = new Range(val,val);
                  }
                  catch(NumberFormatException e)
                  {  // if it cant be parsed, it must be a categorical value in disguise
                     List cats = new ArrayList();
                     cats.add(coords[j]);
                     domainVals[j] = cats;
                  }
               }
            }
         }
         else
         {
            for (int j = 0; j < coords.length; j++)
            {
               if (isCategorical[j])
                  ((List)domainVals[j]).add(coords[j]);
               else
               {
                  try{
                     double val = Double.parseDouble(coords[j]);
                     // A Range slot that later meets an unparsable value, or a List slot that
                     // later meets a number, would fail the cast here or below, so all corners
                     // must agree on each dimension's kind.
                     domainVals[j] = ((Range)domainVals[j]).union(val);
                  }
                  catch(NumberFormatException e)
                  { // if it cant be parsed, it must be a categorical value in disguise
                     ((List)domainVals[j]).add(coords[j]);
                  }
               }
            }
         }
      }
      return domainVals;
   }

   
   /**
    * Walks the picked items from the last one back and, once the graph's item
    * has been reached, returns the first coordinates found as strings, or null.
    */
   private String[] getCoordinates(ItemInfo[] infos)
   {
      int n = infos.length;
      boolean done = false;
      Object[] coords = null;
      // Picked items are walked from the last back; only after the graph's own item has been
      // passed are coordinates accepted, so items seen before reaching the graph are ignored.
      for (int i = n - 1; i > -1; i--)
      {
         ItemInfo info = infos[i];
         Object id = info.getIdentifier();
         // Identity comparison, so only this exact graph instance counts.
         if (id == graph)
            done = true;
         
         coords = (Object[])info.get(ItemInfo.COORDINATES_KEY);
         if(coords != null && done)
         {
            String[] arr = new String[coords.length];
            for (int j = 0; j < coords.length; j++)
               arr[j] = coords[j].toString();
            return arr;
         }
      }
      return null;
   }
   
   /**
    * Gets the Infos from a processor
    */
   private ItemInfo[] getInfos(int x, int y, int size)
   {
      // Square of side 2*size centred on the point, e.g. size 4 at (100,50) covers 96..104 by
      // 46..54.
      Rectangle rect = new Rectangle(x - size,
                                     y - size,
                                      2 * size,
                                      2 * size);
      InformationProcessor infoProcessor = 
            InformationProcessor.getPickingProcessor(rect);
      return runInfoProcessor(infoProcessor);
   }

   private ItemInfo[] runInfoProcessor(InformationProcessor infoProcessor)
   {
      try
      {
         component.getVisualization().runProcessor(infoProcessor);
      }
      catch( VisualizationException e )
      {
         Log.warning("ZoomController",
                     "runInfoProcssor", 
                     "Error: " + e.getMessage());
      }
      // A failed run is only logged; the items gathered, possibly none, are still returned.
      return infoProcessor.getItems();
   }
   
   //Check to see if it is a candidate
   private boolean isOutsideGraphFirstFilter(Rectangle2D rect)
   {
      LocationSpecification[] locationSpecs = graph.getLocations();
      int n = locationSpecs.length;
      for (int i=0; i<n; i++)
         if (isOutsideSide(locationSpecs[i],rect))
            return true;
      return false;
   }
   
   //Check to see if it is a candidate
   private boolean isOutsideSide(LocationSpecification location, Rectangle2D rect)
   {
      boolean ans = false; 
      // Locations without a fixed length never exclude a selection.
      Length value = location.getFixedValue();
      if(value == null)
         return false;
      try
      {
         LocationPartType part = location.getPart();
         if (part == LocationPartType.TOP)
         {
            // The graph's top edge lies below the selection's bottom, so they cannot overlap; the
            // other sides compare the same way against width or height in pixels.
            ans = 
               value.getValueInPixels(component.getVisualization().getOutputHeight())
            > rect.getMaxY();
         }
         else if (part == LocationPartType.BOTTOM)
         {
            ans = 
               value.getValueInPixels(component.getVisualization().getOutputHeight())
            < rect.getY();
         }
         else if (part == LocationPartType.LEFT)
         {
            ans = 
               value.getValueInPixels(component.getVisualization().getOutputWidth())
            > rect.getMaxX();
         }
         else if (part == LocationPartType.RIGHT)
         {  
            ans = 
               value.getValueInPixels(component.getVisualization().getOutputWidth())
            < rect.getX();
         }
      }
      catch(Exception e){}
      return ans;
   }
}
