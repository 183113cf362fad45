/*
 * Zooms a graph to the rectangle a user drags over it. Mouse events go to the inherited
 * selectionHandler, and on release the selected shape's bounds are first checked against the
 * graph's fixed location sides. Each corner of the rectangle is then picked to read the graph's
 * data coordinates, and these are merged per dimension into a numeric Range or a list of strings
 * (categories or dates). Each dimension's domain is then replaced by an interval or a fixed
 * category list. If anything changed, a specification change event is fired and the component
 * refreshed.
 */
package com.qualara.vis.implementation;

import com.qualara.vis.Identifier;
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
import com.qualara.vis.specification.VisualizationSpecification;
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
import com.qualara.vis.util.format.DateParser;

import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

public class RubberbandZoom extends AbstractSelectionBasedController 
{   


    private GraphSpecification graph;
    /**
     * Id given to the temporary axis created in addCategoricalDomain when a categorical dimension
     * has no axis of its own.
     */
    private static final String AXIS_ID = "-_9999_+_TEMP_AXIS_ID_ZC_rdfafdljadfkajdfaoefja"; //$NON-NLS-1$
    
    public RubberbandZoom (VisualizationComponent component,
                           GraphSpecification target) 
    {
        super(component, null, 300);
        
        graph = target;
    }
    
    @Override
    public void mousePressed(MouseEvent e) 
    {
        // Unlike the other handlers, presses are forwarded without checking active.
        selectionHandler.mousePressed(e);
    }
    
    @Override
    public void mouseMoved(MouseEvent e) {
        if (!active) {
            return;
        }
        selectionHandler.mouseMoved(e);
    }

    @Override
    public void mouseClicked(MouseEvent e) {
        if(!active) return;
        selectionHandler.mouseClicked(e);
    }
    
    @Override
    public void mouseReleased (MouseEvent e) 
    {
        if(!active) return;
        
        selectionHandler.mouseReleased(e);
        Shape shape = selectionHandler.getSelectedShape();
        
        // A null shape means no rectangle was selected, so nothing is zoomed.
        if (shape!=null) 
        {
            zoom(shape);
        }
    }
    
    private void zoom(Shape shape) 
    {   
        Rectangle bounds = shape.getBounds();
        
        // A selection lying wholly beyond one of the graph's fixed sides is ignored.
        if (isOutsideGraphFirstFilter(bounds)) return;
        
        zoomSpecification(bounds);
        
    }

    
    private void zoomSpecification(Rectangle bounds) 
    {
        boolean isZoomed = false;
        // The categorical flags are needed first, because they decide whether a corner's value is
        // collected as a Range or as a list.
        boolean[] isDimensionsCategorical = getDimensionsCategorical();
        Object[] domainBounds = getDomainBounds(bounds, isDimensionsCategorical);
        // This runs outside the try, so a ConversionException from an unsupported domain type
        // propagates out of this method.
        isZoomed = addDomainsToZoomGraph(domainBounds, isDimensionsCategorical);
        
        if (isZoomed) {
            try {
                VisualizationSpecification specification = component.getVisualization().getSpecification();
                specification.fireSpecificationChangedEvent(new SpecificationChangeEvent(this, "zoom interaction")); //$NON-NLS-1$
                
                component.refresh();
                
            } catch (Exception ex) {
                Log.warning("ZoomController", "zoomSpecification", "Error: "+ex.toString());  //$NON-NLS-1$ //$NON-NLS-2$
            }
        }
    }
    
    
    private boolean[] getDimensionsCategorical()
    {
        // Only the first coordinates specification and the first element specification of the
        // graph are consulted.
        DimensionSpecification[] dims = graph.getCoordinatesSpecifications()[0].getDimensionSpecifications();
        boolean[] isCategoricals = new boolean[dims.length];
        
        ElementSpecification elementSpec = graph.getElementSpecifications()[0];
        
        
        for (int i=0; i<dims.length; i++)
        {
            // loop through dims
            isCategoricals[i] = isCategorical(dims[i], elementSpec, i);
            
        }
        
        return isCategoricals;
        
    }
    
    private boolean isCategorical(DimensionSpecification dim, ElementSpecification elementSpec, int dimensionIndex)
    {
        
        // An explicit domain type decides the answer. With no domain, the element's variable for
        // this dimension decides it.
        AbstractSpecification domainSpec = dim.getDomain();
        
        if (domainSpec == null)
        {
            return isCategorical(elementSpec, dimensionIndex);
        }
        
        if (domainSpec instanceof IntervalDomainSpecification) return false;
        
        if (domainSpec instanceof CategoricalDomainSpecification) return true;
        
        if (domainSpec instanceof VariableSpecification)
        {
            return isCategorical((VariableSpecification)domainSpec);
        }
        
        return false;
        
    }
    
    private boolean isCategorical(VariableSpecification variableSpec)
    {
        // A missing variable, or one whose categorical flag is null, counts as not categorical.
        if (variableSpec == null) return false;
        
        Boolean categorical = variableSpec.getCategorical();
        
        return categorical != null && categorical;
    }

    private boolean isCategorical(ElementSpecification elementSpec, int dimensionIndex)
    {
        boolean isCategorical = false;
        
        // resolve the dimension spec to x, y or z 
        
        switch (dimensionIndex)
        {
        case 0: isCategorical = isCategorical(elementSpec.getX()); break;
        case 1: isCategorical = isCategorical(elementSpec.getY()); break;
        case 2: isCategorical = isCategorical(elementSpec.getZ()); break;
        // Indices beyond 2 fall back to the x variable.
        default:
            isCategorical = isCategorical(elementSpec.getX());
        }
        
        return isCategorical;
    }
    
    
    private boolean addDomainsToZoomGraph(Object[] domainBounds, boolean[] isDomainsCategorical)
    {
        DimensionSpecification[] dimensionSpecs = graph.getCoordinatesSpecifications()[0].getDimensionSpecifications();
        
        // A null bounds array, e.g. when no corner hit the graph, means nothing changes.
        if (dimensionSpecs==null || domainBounds==null)
            return false;
        
        boolean isChanged = false;
        
        // Each entry of domainBounds is matched to the dimension at the same index. The |=
        // operator evaluates every dimension, unlike ||, so later dimensions are still updated
        // after an earlier change.
        for (int i=0; i<domainBounds.length; i++) 
        {
            isChanged |= 
                    setDomainFromBoundsOnDimension(dimensionSpecs[i], domainBounds[i], isDomainsCategorical[i]);
        }
        
        return isChanged;
    }
    
    private boolean setDomainFromBoundsOnDimension(DimensionSpecification dimensionSpec,
                                                   Object domainBounds,
                                                   boolean isCategorical)
    {
        boolean isChanged = false;
        
        Specification domainSpec = dimensionSpec.getDomain();
        
        // A missing domain or a plain variable is replaced by a new domain, which always counts as
        // a change.
        if (domainSpec==null || domainSpec instanceof VariableSpecification) 
        {
            addDomainSpecification(domainBounds, dimensionSpec, isCategorical);
            isChanged = true;
            
        } else {
            
            if (domainSpec instanceof IntervalDomainSpecification) 
            {
                replaceRangeSpecificationOnDomain(domainBounds, (IntervalDomainSpecification)domainSpec);
                isChanged = true;
                
            } else if (domainSpec instanceof CategoricalDomainSpecification) 
            {
                isChanged = ReplaceFixedCategorySpecificationOnDomain((CategoricalDomainSpecification)domainSpec,
                                                                      dimensionSpec,(List)domainBounds);
                
            } else 
            {
                // ConversionException is thrown here without a throws clause, so it is unchecked
                // and escapes the zoom.
                throw new ConversionException("Cannot zoom with a domain specifications of type "+domainSpec.getClass()); //$NON-NLS-1$
            }
        }
        return isChanged;
    }
    
    @SuppressWarnings("unchecked")
    private void replaceRangeSpecificationOnDomain(Object domainBounds, 
                                                   IntervalDomainSpecification domainSpec)
    {
        
        // Numeric bounds arrive as a Range. Anything else is the list of unparsable strings, which
        // is handled as dates.
        if (domainBounds instanceof Range)
            replaceRangeSpecificationOnIntervalDomain(domainSpec, (Range)domainBounds);
        else
            replaceRangeSpecificationOnIntervalDomainForDates(domainSpec, (List)domainBounds);
    }
    
    @SuppressWarnings("unchecked")
    private boolean ReplaceFixedCategorySpecificationOnDomain(CategoricalDomainSpecification domainSpec,
                                                              DimensionSpecification dimensionSpec, 
                                                              List boundingCategories)
    {
        boolean isChanged = false;
        // Looks for the first fixed category list that is not marked for removal; its categories
        // give the order used for the new range.
        List list = domainSpec.getCategoriesAndReferences();
        FixedCategorySpecification fcs = null;
        
        int size = list.size();
        for (int i=0; i<size; i++) 
        {
            Object ref = list.get(i);
            
            if (ref instanceof FixedCategorySpecification && ((FixedCategorySpecification)ref).getRemove()==null)  
            {
                fcs = (FixedCategorySpecification)ref;
                break;
            }
        }
        
        // Without such a list the axis ticks supply the order, and this path reports no change, so
        // no change event follows from it.
        if(fcs == null)
        {
            addCategoricalDomain(boundingCategories, dimensionSpec);
        }
        else
        {
            addCategoricalDomainSpecification(dimensionSpec, boundingCategories, fcs.getCategories());
            isChanged = true;
        }   
        
        return isChanged;
    }
    
    private void replaceRangeSpecificationOnIntervalDomain(IntervalDomainSpecification domainSpec, 
                                                           Range range) 
    {
        // Old ranges are dropped first so the domain holds only the one new interval.
        removeRangeSpecifications(domainSpec);
        domainSpec.addDomainInterval(new RangeSpecification(new DataValue(range.getMin()),
                                                            new DataValue(range.getMax())));
    }
    
    @SuppressWarnings("unchecked")
	private void replaceRangeSpecificationOnIntervalDomainForDates(IntervalDomainSpecification domainSpec, 
    		List list)
    {
        removeRangeSpecifications(domainSpec);
        
        // Only the earliest and latest strings are kept; they are parsed again to build the range
        // ends.
        String[] minAndMax = getDateMinAndMax(list);
        
        DateParser parser = new DateParser();
        
        domainSpec.addDomainInterval(new RangeSpecification(new DataValue(parser.parse(minAndMax[0])),
        		new DataValue(parser.parse(minAndMax[1]))));
    }
    
    @SuppressWarnings("unchecked")
	private String[] getDateMinAndMax(List list) 
    {
    	// The list must not be empty. For strings that parse to 300, 100 and 200 ms, min becomes
    	// the one at 100 and max stays at 300.
    	String minString = (String)list.get(0);
    	String maxString = minString;
    	DateParser parser = new DateParser();
    	
    	long min = parser.parse(minString).getTime();
    	long max = min;
    	
    	int size = list.size();
    	
    	for (int i=1; i<size; i++) 
		{
			String string = (String)list.get(i);
			long value = parser.parse(string).getTime();
			
			if(min > value)
			{
				min = value;
				minString = string;
			}
			
			if(max < value)
			{
				max = value;
				maxString = string;
			}
		}
    	return new String[] { minString, maxString };
    }
    
    @SuppressWarnings("unchecked")
    private void removeRangeSpecifications (IntervalDomainSpecification domainSpec) 
    {
        // Only RangeSpecification entries are removed; any other entries in the domain are kept.
        List list = domainSpec.getIntervalsAndReferences();
        
        int size = list.size();
        for (int i=0; i<size; i++) 
        {
            Object obj = list.get(i);
            
            if (obj instanceof RangeSpecification) 
            {
                domainSpec.remove((Specification)obj);
            }
        }
    }

    private void addDomainSpecification(Object domainBounds, 
                                        DimensionSpecification dimensionSpec,
                                        boolean isCategorical)
    {
        if (isCategorical) 
        {
            addCategoricalDomain((List)domainBounds, dimensionSpec);
        } 
        else 
        {
            // A fresh interval domain is filled first and then set on the dimension, replacing the
            // variable or empty domain.
            IntervalDomainSpecification intervalDomainSpec = new IntervalDomainSpecification();
            replaceRangeSpecificationOnDomain(domainBounds, intervalDomainSpec);
            dimensionSpec.setDomain(intervalDomainSpec);
        }
    }
    
    @SuppressWarnings("unchecked")
    private void addCategoricalDomain( List boundingCategories, DimensionSpecification dimensionSpec)
    {
        AxisSpecification[] axisSpecs = dimensionSpec.getAxisSpecifications();
        if( axisSpecs.length > 0)
        {
            // We already have an axis, possibly with tick marks.
            if(axisSpecs[0].getMajorTickChild() == null)
            {
                // No tick marks -- we need to get a tick list.
                // Add a tick list spec, ask the infoProcessor for the ticks.
                MajorTicksSpecification mts = new MajorTicksSpecification();
                axisSpecs[0].setMajorTickChild(mts);
                addDomainToCategoricalDimension(axisSpecs[0].getId(), dimensionSpec, boundingCategories);
                // The temporary tick child is removed again so only the new domain is left in the
                // axis specification.
                axisSpecs[0].remove(mts);
            }
            else
            {
                // Already has tick list -- go ahead.
                addDomainToCategoricalDimension(axisSpecs[0].getId(), dimensionSpec, boundingCategories);
            }
        }
        else
        {
            // we'll need to add a temporary axis spec and run the
            // info processor on that.
            
            // The temp ID is chosen so that it is unlikely to clash
            // with a real one.
             
            AxisSpecification axisSpec = new AxisSpecification();
            SpecificationConverter.setId(axisSpec, AXIS_ID);
            dimensionSpec.addAxis(axisSpec);
            axisSpec.setMajorTickChild(new MajorTicksSpecification());
            addDomainToCategoricalDimension(AXIS_ID, dimensionSpec, boundingCategories);
            // The temporary axis is removed once the ticks have been read.
            dimensionSpec.remove(axisSpec);
        }
    }

    @SuppressWarnings("unchecked")
    private void addDomainToCategoricalDimension( String id, DimensionSpecification dimensionSpec, List boundingCategories)
    {
        // Asks the visualization for all tick labels of the axis with this id, in axis order.
        InformationProcessor processor = InformationProcessor.getInfoProcessor(
                                                               id, 
                                                               new ItemInfo.Key[]{ItemInfo.ALL_TICKS_KEY});
        
        ItemInfo[] itemInfos = runInfoProcessor(processor);
        // Relies on the processor returning at least one item that holds the tick array.
        String[] tickValues = (String[])itemInfos[0].get(ItemInfo.ALL_TICKS_KEY);
        
        if(tickValues.length > 0 && ! boundingCategories.isEmpty())
            addCategoricalDomainSpecification(dimensionSpec, boundingCategories, tickValues);
    }
    
    @SuppressWarnings("unchecked")
    private void addCategoricalDomainSpecification( DimensionSpecification dimensionSpec,
                                                   List boundingCategories, 
                                                   String[] tickValues)
    {
        // Finds the first and last ticks that were hit. For ticks [a, b, c, d, e] and hits [d, b],
        // minIndex is 1 and maxIndex is 3, so the new domain is [b, c, d]. Categories between the
        // hits are kept even if no corner touched them.
        boolean isMinFound=false; int minIndex = -1, maxIndex = -1;
        for( int i = 0; i < tickValues.length; i++)
        {
            if(boundingCategories.contains(tickValues[i]))
            {
                if(!isMinFound)
                {
                    isMinFound=true;
                    minIndex = i;
                }
                maxIndex = i;
            }
        }
        // If no hit matches any tick, the dimension's domain is left as it was.
        if(!isMinFound) return;
        
        String[] visibleCategories = new String[maxIndex-minIndex+1];
        for( int i = minIndex; i < maxIndex+1; i++)
        {
            visibleCategories[i-minIndex] = tickValues[i];
        }
        FixedCategorySpecification fcs = new FixedCategorySpecification(visibleCategories);
        CategoricalDomainSpecification catDomainSpec = new CategoricalDomainSpecification();
        catDomainSpec.addDomainCategory(fcs);
        dimensionSpec.setDomain(catDomainSpec);
    }

    /**
     * The four corners are picked in turn, and each adds its coordinates to the bounds built from
     * the ones before.
     */
    private Object[] getDomainBounds (Rectangle bounds, boolean[] isCategoricals) 
    {
        Object[] ranges = AddCoordinatesToDomainBounds(bounds.x, bounds.y, null, isCategoricals);
        ranges = AddCoordinatesToDomainBounds(bounds.x + bounds.width, bounds.y, ranges, isCategoricals);
        ranges = AddCoordinatesToDomainBounds(bounds.x, bounds.y + bounds.height, ranges, isCategoricals);
        ranges = AddCoordinatesToDomainBounds(bounds.x + bounds.width, bounds.y + bounds.height, ranges, isCategoricals);
        return ranges;
    }
    
    @SuppressWarnings("unchecked")
    private Object[] AddCoordinatesToDomainBounds(int x, int y, Object[] domainBounds, boolean[] isCategorical)
    {
        // The hit square's half size doubles from 1 up to 512 over at most ten tries, until a pick
        // on the graph returns coordinates.
        int size = 1;
        for( int i=0; i<10; i++)
        {
            ItemInfo[] infos = getInfos(x, y, size);
            String[] coords = getCoordinates(infos);
            if (coords!=null) 
            {
                // The first corner that hits sets up each dimension. Categorical values start a
                // list, numbers start a zero-width Range, and numeric-looking dimensions whose
                // value does not parse start a list.
                if (domainBounds==null) 
                {
                    domainBounds = new Object[coords.length];
                    
                    for (int j=0; j<coords.length; j++) 
                    {
                        if (isCategorical[j])
                        {
                            List values = new ArrayList();
                            values.add(coords[j]);
                            domainBounds[j] = values;
                        }
                        else
                        {
                            try
                            {
                                double value = Double.parseDouble(coords[j]);
                                domainBounds[j] = new Range(value, value);
                            }
                            catch (NumberFormatException nfe)
                            {
                                List values = new ArrayList();
                                values.add(coords[j]);
                                domainBounds[j] = values;
                            }
                        }
                    }
                    
                } else {
                    // Later corners append to the list or pass the value to Range.union on the
                    // existing range.
                    for (int j=0; j<coords.length; j++) 
                    {
                        if (isCategorical[j]) 
                        {
                            ((List)domainBounds[j]).add(coords[j]);
                        } else 
                        {   
                            try
                            {
                                double value = Double.parseDouble(coords[j]);
                                domainBounds[j] = ((Range)domainBounds[j]).union(value);
                            }
                            catch(NumberFormatException nfe)
                            {
                                ((List)domainBounds[j]).add(coords[j]);
                            }
                        }
                    }
                }
                return domainBounds;
            } else if( infos != null && isCategorical.length !=3)
            {
                break;
            }
            
            size*=2;
        }
        return domainBounds;
    }
    
    private String[] getCoordinates(ItemInfo[] items) 
    {
        boolean isGraph = false;
        String[] valuesAsStrings = null;
        
        // The items are scanned from last to first. From the graph's own item onward, the first
        // item carrying coordinates supplies them; items after the graph in the array are ignored.
        for (int i=items.length-1; i>=0; i--) 
        {
            ItemInfo item = items[i];
            Identifier id = item.getIdentifier();
            if (id == graph)
                isGraph = true;
            Object[] coords;
            if ((coords=(Object[])item.get(ItemInfo.COORDINATES_KEY))!=null 
                && isGraph) 
            {
                valuesAsStrings = new String[coords.length];
                
                for (int j=0; j<coords.length; j++) {
                    valuesAsStrings[j] = coords[j].toString();
                }
                return valuesAsStrings;
            }
        }
        
        return null;
    }
    
    private ItemInfo[] getInfos(int x, int y, int halfSize) {
		
        // The pick square is centred on the point. A half size of 4 at (100, 50) gives the
        // rectangle x 96, y 46, width 8, height 8.
        int size = halfSize*2;
		Rectangle hitRect = new Rectangle(x - halfSize, y - halfSize, size, size);

        InformationProcessor p = InformationProcessor.getPickingProcessor(hitRect);
        
        return runInfoProcessor(p);
	}
    
    private ItemInfo[] runInfoProcessor(InformationProcessor processor) 
    {
        try
        { 
            // Errors are logged, and whatever items the processor holds are still returned.
            component.getVisualization().runProcessor(processor);
        }
        catch(VisualizationException ex)
        {
            Log.warning("ZoomController", "runInfoProcssor", "Error: "+ex.getMessage());  //$NON-NLS-1$ //$NON-NLS-2$
        }
        return processor.getItems();
    }
    
    // check against the top level rectangle
    private boolean isOutsideGraphFirstFilter(Rectangle2D bounds)
    {
        // Each fixed location side of the graph is tested in turn; one side the selection lies
        // beyond is enough to reject it.
        LocationSpecification[] locations = graph.getLocations();
        
        for (int i=0; i<locations.length; i++)
        {
            if(isOutsideSide(locations[i], bounds)) return true;
        }
        
        return false;
    }
    
    private boolean isOutsideSide(LocationSpecification location, Rectangle2D bounds)
    {   
    	Length length = location.getFixedValue();
    	
    	// Sides without a fixed length are not tested.
    	if (length==null) return false;
        
        boolean isOutside = false;
        
        try
        {
        	LocationPartType side = location.getPart();
        	
            if(side == LocationPartType.TOP)
            {
				int height = component.getVisualization().getOutputHeight();
                // The length is converted to pixels against the output height. If the top is at
                // 100 px and the selection spans y 20 to 80, maxY 80 is above it, so the selection
                // is outside.
                double top = length.getValueInPixels(height);
                isOutside = top > bounds.getMaxY() ;
            }
            else if(side == LocationPartType.BOTTOM) 
            {
				int height = component.getVisualization().getOutputHeight();
                double bottom = length.getValueInPixels(height);
                // The bottom edge lies above where the selection starts.
                isOutside = bottom < bounds.getY();
            }
            else if(side == LocationPartType.LEFT) 
            {
				int width = component.getVisualization().getOutputWidth();
                double leftSide = length.getValueInPixels(width);
                // The left edge lies to the right of the selection's right edge.
                isOutside = leftSide > bounds.getMaxX();
            }
            else if(side == LocationPartType.RIGHT) 
            {
				int width = component.getVisualization().getOutputWidth();
                double rightSide = length.getValueInPixels(width);
                // The right edge lies to the left of where the selection starts.
                isOutside = rightSide < bounds.getX();
            }
        }
        catch(Exception e){} 
                
        return isOutside;
    }
    
}
