package com.qualara.vis.action.guide;

import com.qualara.vis.action.ActionHelper;
import com.qualara.vis.action.SpecificationAction;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.aesthetic.AestheticSpecification;
import com.qualara.vis.specification.axis.AxisSpecification;
import com.qualara.vis.specification.coordinate.CoordinatesSpecification;
import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vis.specification.dimension.DimensionSpecification;
import com.qualara.vis.specification.element.ElementSpecification;
import com.qualara.vis.specification.label.LabelSpecification;
import com.qualara.vis.specification.legend.LegendSpecification;
import com.qualara.vis.specification.legend.LegendTargetSpecification;

/**
 * A guide action that automatically inserts a title for individual
 * axes or for legends.  The title text is automatically provided using
 * the associated variable's label text.  See {@link SpecificationAction} for 
 * more information on the action sub-system.
 */
public class AutoTitleAction  
	extends SpecificationAction
{
	public AutoTitleAction(Boolean isReplace)
	{
	    //This action acts on multiple graphs
		super(ACTS_ON_MULTIPLE_GRAPHS);
		this.isReplace = isReplace;
	}
	
	public AutoTitleAction()
	{
		// With null, existing titles are always kept.
		this(null);
	}
	
	
	/** Replace flag:  <code>true</code> if we can replace titles */
	private Boolean isReplace = null;
	
	/**
	 * This method has the unusual property of inserting into the graph a title
	 * for all the axes and legends, and just returning one of them - the first
	 * one to catch.
	 */

	public Specification modifyGraph(GraphSpecification graph, VisualizationSpecification spec) 
		throws VisualizationException
	{
		//Get all of the legends from the spec
		LegendSpecification[] legends = (LegendSpecification[])spec.findDescendantsOfType(LegendSpecification.class);
		
		//titleAxes() returns the first label title it inserts, or
		//NULL if it doesn't insert any. The legends are titled
		//regardless of that result.
		Specification result = titleAxes(graph);

		//First legend to cause insertion will be returned as a result.
		for (int i = 0; i < legends.length; i++)
		{
			// Every legend is titled even after a result is chosen, so the returned label is just
			// one of the labels that were inserted.
			LabelSpecification labelSpecification = title(legends[i], graph);

			// The axis title wins when there is one; otherwise the first non-null legend title is
			// returned.
			if (result == null)
				result = labelSpecification;
		}
		
		// This is null when no axis or legend got a title.
		return result;
	}
	
	private LabelSpecification titleAxes(GraphSpecification graph)
	{
	    //Get all of the element specs
		ElementSpecification[] elementSpecifications = graph.getElementSpecifications();
		
		//Build up the set of common dimension labels across all the elements
		String[] dimNames = null;
		for (int i = 0; i < elementSpecifications.length; i++)
		{
			// The first element's array becomes dimNames itself, so the matching loop below nulls
			// out slots in that same array.
			String[] names = getDimensionLabels(elementSpecifications[i]);
			
			//Save the names off...
			if (dimNames == null)
				dimNames = names;
			else
			{
				//More than one element, see if the names all match.  NULL out any mismatches.
				for (int j = 0; j < names.length && j < dimNames.length; j++)
				{
					String name = names[j];
					// A null name, or a name that differs from the earlier elements, clears that
					// slot for good, so an axis is titled only when every element agrees. For
					// example, x labels "Age" and "Age" give "Age", but "Age" and "Income" give
					// null.
					if (name == null || !name.equals(dimNames[j]))
						dimNames[j] = null;
				}
			}
		}

		//No elements, so there are no names to title with
		if (dimNames == null)
			return null;

		//Iterate over the coordinates specs, and title the
		//axes of each...
		LabelSpecification result = null;
		CoordinatesSpecification[] coordinatesSpecifications = graph.getCoordinatesSpecifications();
		for (int i = 0; i < coordinatesSpecifications.length; i++)
		{
			CoordinatesSpecification coordinatesSpecification = coordinatesSpecifications[i];
			DimensionSpecification[] dimensionSpecifications = coordinatesSpecification.getDimensionSpecifications();
			
			//Title each dimension...
			for (int j = 0; j < dimensionSpecifications.length && j < 3; j++)
			{
				DimensionSpecification dimensionSpecification = dimensionSpecifications[j];

				//Title the dimension...if we have a NULL name, we've got mismatches
				if (dimNames[j] != null)
				{
					// A dimension index past three never gets here, because dimNames holds only x,
					// y and z.
					LabelSpecification labelSpecification = titleDimension(dimensionSpecification, dimNames[j]);
					if (result == null)
						result = labelSpecification;
				}
				
			}
				
		}
		
		
		return result;

	}
	
	/**
	 * Inserts a label title string based on the provided name into axes of the 
	 * specified dimension.
	 * 
	 * @param dimensionSpecification the dimension whose axes are titled
	 * @param name the title text
	 * @return the first label created, or <code>null</code> if there are no axes
	 */
	private LabelSpecification titleDimension(DimensionSpecification dimensionSpecification, String name)
	{
		LabelSpecification result = null;
		AxisSpecification[] axisSpecifications = dimensionSpecification.getAxisSpecifications();
		for (int i = 0; i < axisSpecifications.length; i++)
		{
			//Put the title onto the axes label
			AxisSpecification axisSpecification = axisSpecifications[i];
			
			//Create the label...
			LabelSpecification labelSpecification = new LabelSpecification(name);
			
			//Remove the old one, if we have it..
			LabelSpecification axisLabel = axisSpecification.getLabel();
			// Only an explicit TRUE removes the old label. With null or FALSE an axis that already
			// has a label keeps it, yet the new label is still returned as if it had been placed.
			if (isReplace != null && isReplace.equals(Boolean.TRUE) && axisLabel != null)
			{
				axisSpecification.remove(axisLabel);
			}

			//Stick it in...
			if (axisSpecification.getLabel() == null)
				axisSpecification.setLabel(labelSpecification);
			
			//Return the first label encountered...
			if (result == null)
				result = labelSpecification;
			
		}
		
		return result;
	}
	
	/**
	 * Returns the x, y, z labels - using cluster labels if present.
	 * 
	 * @param e the element specification
	 * @return the labels for the three dimensions
	 */
	private String[] getDimensionLabels(ElementSpecification e)
	{
	    //Get the Variable specs
		VariableSpecification x = e.getX();
		VariableSpecification y = e.getY();
		VariableSpecification z = e.getZ();
		
		//Get the default dimension lablels
		String[] result = new String[] 
		{
		    ActionHelper.getLabel(x),
			ActionHelper.getLabel(y),
			ActionHelper.getLabel(z)
		};
		
		//If the coordinates COULD be explicit, and if the
		//explicit 3D coordinates spec exists on the element,
		//we'll need to grab the Variables from that
		//and not the variables on the element...
		CoordinatesSpecification coordinates = e.getCoordinates();
		
		// An element without its own coordinates falls back to the graph's first coordinates; this
		// assumes the element's parent is a GraphSpecification.
		if (coordinates == null)
		{
		    //Lets just grab the coordinates from the graph
			CoordinatesSpecification[] coordinatesSpecifications = ((GraphSpecification)e.getParent()).getCoordinatesSpecifications();
			if (coordinatesSpecifications.length == 0)
				return result;
			
			//We need to use the first one..
			coordinates = coordinatesSpecifications[0];
		}
			
		//Get the dimensions
		DimensionSpecification[] dims = coordinates.getDimensionSpecifications();
		
		//Check each one...
		for (int i = 0; i < result.length && i < dims.length; i++)
		{
			// A cluster variable's label replaces the element's own x, y or z label in the
			// matching dimension slot.
			if (dims[i].getClusterVariable() != null)
			{
				//use the cluster
				result[i] = ActionHelper.getLabel(dims[i].getClusterVariable());
			}
		}
		
		return result;

	}
	
	/**
	 * Title the specified legend <code>legend</code> under target
	 * <code>graph</code>.
	 * 
	 * @param legend the legend specification
	 * @param graph the graph specification
	 * @return the label specification
	 */
	private LabelSpecification title(LegendSpecification legend, GraphSpecification graph)
	{

	    //Grab the title
		LabelSpecification titleChild = legend.getTitleChild();
		// A legend that already has a title is left alone unless isReplace is exactly TRUE.
		if (titleChild != null && (isReplace == null || isReplace.equals(Boolean.FALSE)))
			return null;
			
		//Find the labels for the legend..these targets need to
		//be from this graph for a label to exist.
		String name = null;
		LegendTargetSpecification[] legendTargetSpecifications = legend.getLegendTargetSpecifications();
		for (int i = 0; i < legendTargetSpecifications.length; i++)
		{
			LegendTargetSpecification legendTargetSpecification = legendTargetSpecifications[i];
			
			//Get the aesthetic for this target
			AestheticSpecification aesthetic = legendTargetSpecification.getAesthetic();
			// A single target that has no aesthetic, comes from another graph, or has no label
			// stops the whole legend from being titled.
			if (aesthetic == null)
				return null;
			
			//Verify that the aesthetic came from this graph!!!
			if (aesthetic.findAncestorOfType(GraphSpecification.class) != graph)
				return null;
			
			//Resolve the label to use
			String label = ActionHelper.getLabel(aesthetic.getVariable());
			if (label == null)
                return null;
			
			// Every target must have the same label. If two targets name different variables, no
			// title is made.
			if (name == null)
				name = label;
			else
			if (!name.equals(label))
				return null;
				
				
		}

		//If the name is null, then we have no label...
		if (name == null)
			return null;
		
		//Create the label
		LabelSpecification result = new LabelSpecification(name);
		
		//Remove the old one, if we have it..
		if (titleChild != null)
		{
			// The old title is removed only after a new name is known, so a legend is never left
			// with no title because of a failed lookup.
			legend.remove(titleChild);
		}
		

		
		//Stick it into the legend
		legend.setTitleChild(result);
		
		return result;
	}

}
