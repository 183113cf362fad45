package com.qualara.vis.action.guide;

import com.qualara.vis.action.SpecificationAction;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.specification.DataValue;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.guide.RectangleGuideSpecification;

/**
 * A guide action that adds a new rectangle guide to a single
 * graph in a visualization specification.  See {@link SpecificationAction} 
 * for more information on the action sub-system.
 */
public class AddRectangleGuideAction  
	extends SpecificationAction
{
    /**
     * The underlying rectangle guide for this action.
     */
    private RectangleGuideSpecification rectGuideSpec = new RectangleGuideSpecification(); 
	/**
	 * The four corner values are stored once, when the action is built, and every later run of
	 * modifyGraph copies them unchanged.
	 */
	public AddRectangleGuideAction(DataValue x1, DataValue y1, DataValue x2, DataValue y2)
	{
	    //Acts on a single graph
		super(ACTS_ON_SINGLE_GRAPH);
		
	    // The values are set on the template here, not on any graph; they show up in a graph only
	    // through the clones made in modifyGraph.
	    rectGuideSpec.setX1(x1);
	    rectGuideSpec.setY1(y1);
	    rectGuideSpec.setX2(x2);
	    rectGuideSpec.setY2(y2);
	}

	
	/**
	 * Modify the given spec, adding a rectangle guide to the graph.
	 * @param graph the graph spec to modify
	 * @param spec the top-level spec (not used)
	 * @return the new rectangle guide
	  */
	public Specification modifyGraph(GraphSpecification graph, VisualizationSpecification spec) 
		throws VisualizationException
	{
		//Clone the rect spec
		RectangleGuideSpecification rectangleGuide = (RectangleGuideSpecification)rectGuideSpec.clone();
		// A clone goes into the graph, so the same action can run on several graphs without two
		// graphs sharing one guide object.
		graph.addGuide(rectangleGuide);
		return rectangleGuide;
	}

}
