package com.qualara.vis.action;

import com.qualara.vis.exception.BadParameterException;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.axis.AxisSpecification;
import com.qualara.vis.specification.data.ExpressionVariableSpecification;
import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vis.specification.dimension.DimensionSpecification;
import com.qualara.vis.specification.element.ElementSpecification;
import com.qualara.vis.specification.facet.FacetLevelSpecification;
import com.qualara.vis.specification.label.LabelSpecification;
import com.qualara.vis.specification.label.TextSpecification;

/**
 * This action takes an axis name and a string for a text label, and attaches the label to the appropriate
 * axis specification, then passes the parent of the labeled axis back as the action result. If a graph index is provided
 * (starting at 1), the referenced graph is modified. If one is not provided, the first graph is modified.
 * <p>
 * The axis name starts with the dimension number (1 is x, 2 is y, 3 is z), optionally followed by
 * dot-separated nesting parts.
 * <p>
 * Nesting: <br>
 * A variable on a dimension may be a nesting expression (for example A/B). Each nesting adds an axis
 * on a facet level. An axis name without nesting parts labels the dimension axis itself when the variable
 * does not nest; otherwise the label is applied to the matching facet level axis.
 */
public class SetAxisLabelAction extends SpecificationAction {

	private String axis;
	private String label;
	private Integer graphIndex;
	
	/**
	 * @param axis  a String representing an axis name.
	 * @param label a String that will be displayed on the axis.
	 * @param graphIndex an {@link Integer} index of the graph to employ.
	 */
	public SetAxisLabelAction(String axis, String label, Integer graphIndex){
		this.axis = axis;
		this.label = label;
		this. graphIndex = graphIndex;
	}
	
	/**
	 * @param spec The root {@link VisualizationSpecification}  
	 * @return a SpecficationActionResult with the parent of the labeled axis.
	 */
	public SpecificationActionResult modify(
			VisualizationSpecification spec) throws BadParameterException{
		// Despite the name, this is the index of the first dot; -1 means the axis name holds only
		// the dimension number.
		int secondDotInd = axis.indexOf(".");
		GraphSpecification[] graphs;
		GraphSpecification graph;
		graphs = spec
				.findDescendantsOfType(GraphSpecification.class);
		// graphIndex is 1-based; out of range values raise BadParameterException rather than an
		// array error.
		if (graphIndex != null) {
			if (graphIndex.intValue() < 1
					|| graphIndex.intValue() > graphs.length) {
				throw new BadParameterException("graphIndex", graphIndex
						.toString());
			}
			graph = graphs[graphIndex.intValue() - 1];
		} else {
			// With no index the first graph is used; an empty graph list fails here.
			graph = graphs[0];
		}
		
		/**
		 * if there is no dot, and it is not zero length
		 *  then the axis specified is only the dimension number, and we dont care
		 *  about nestings (not specific variables, etc)
		 */
		if(axis.length()>0 && secondDotInd == -1){
			// A dimension whose variable does not nest is labeled on its DimensionSpecification
			// axis.
			if (getNestingsFromDim(Integer.parseInt(axis), graph) == 1)//we dont need to count nestings when only one nesting occurs
		       return applySimpleAxisLabel( graph, Integer.parseInt(axis));
			else{//multiple nestings on one dimension
				int nestInd = getNestingsFromDim(Integer.parseInt(axis), graph);
				int whichToLabel = getWhichNestingToLabel();
				// With no dots getWhichNestingToLabel returns 1, so for A/B (2 nestings) the label
				// goes 1 level up.
				if(nestInd - whichToLabel > 0)//it's okay to label an axis thats not the first in a nest, but it cannot exceed the number of nests on an axis
					return applyComplexAxisLabel( graph, secondDotInd, (nestInd - whichToLabel));
				else
					throw new BadParameterException("axis", axis);
			}
			
		}
		else{			
		  // A name like "2.1" yields dimension 2; parseInt throws on a non-numeric prefix.
		  int dimension = Integer.parseInt(axis.substring(0, secondDotInd));
		  int nestInd = getNestingsFromDim(dimension, graph);
		  int whichToLabel = getWhichNestingToLabel(); 
		  // For A/B/C (3) with "2.1.1" (which 3), the result is 0 and the dimension axis itself is
		  // labeled.
		  int rightNestInd = nestInd - whichToLabel;
		  if( rightNestInd < 0)
		     throw new BadParameterException("axis", axis);
		  if( rightNestInd == 0)
		     return applySimpleAxisLabel( graph, dimension);
		  else
			 return applyComplexAxisLabel(graph, secondDotInd, rightNestInd);
		}
		
	}
	/**
	 * 
	 * @param graph the {@link GraphSpecification} to label.
	 * @param secondDotInd index of the first dot in the axis name, or -1 if there is none.
	 * @param nestingsUp int number of nestings up to apply the label.
	 * @return {@link SpecificationActionResult} with the parent of the labeled axis.
	 * @throws BadParameterException
	 */
	private SpecificationActionResult applyComplexAxisLabel( GraphSpecification graph, int secondDotInd, int nestingsUp) throws BadParameterException{
		
		int onWhichNesting = 0;
        //recalC the input axis label and see how many prior nestings we must deal with
		int axisNum;
		// The dimension number is parsed again the same way as in modify.
		if(secondDotInd == -1)
			axisNum = Integer.parseInt(axis);
		else
		    axisNum = Integer.parseInt(axis.substring(0, secondDotInd));
		/** heres what we need to count: the nestings beyond the first
		 * on every dimension before this one
		 */
		int priorNestings = 0;
		// Facet levels are numbered across dimensions in order, so extra nestings on earlier
		// dimensions shift the index. For example, if x has A/B, y level 1 maps to facet level 1 +
		// 1 = 2.
		if(axisNum > 1){
			for(int i = 1;i < axisNum ;i++){
				int numAxesOwnedByI = getNestingsFromDim(i, graph);
				if(numAxesOwnedByI > 0)
				     numAxesOwnedByI -= 1;
				priorNestings += numAxesOwnedByI;
			}
		}
		 //plus the additional nesting levels on this axis
		onWhichNesting = priorNestings + nestingsUp;
		/**
		 * now we have the total number of axes above this axis modeled,
		 * we just need to apply the label to the onWhichNestingth FacetLevelSpecification
		 *
		 */
		FacetLevelSpecification[] facetLevels = graph.findDescendantsOfType(FacetLevelSpecification.class);
		// onWhichNesting is 1-based; a value past the facet levels found is a bad axis name.
		if(onWhichNesting <= facetLevels.length){
		    FacetLevelSpecification selectedLevel = facetLevels[onWhichNesting - 1];
		    AxisSpecification[] labelAbleAxes = selectedLevel.getAxis();
		    //if there is no axis on the facet level, lets add an axis...
		    if(labelAbleAxes == null || labelAbleAxes.length == 0){
		    	// A facet level without an axis gets one so there is something to label.
		    	selectedLevel.addAxis(new AxisSpecification(false));
		    	labelAbleAxes = selectedLevel.getAxis();
		    }
			
			AxisSpecification labeledAxis = applyLabelToAxis(labelAbleAxes);
					
			// The result is the axis's parent, a facet level or dimension, not the axis.
			return new SpecificationActionResult(labeledAxis.getParent());
			
		}
		  throw new BadParameterException("axis", this.axis.toString());

	}	
    /**
     * Sets the label on the first of the given axes, updating the first text of an existing label.
     * 
     * @param labelAbleAxes the axes that may be labeled
     * @return the labeled AxisSpecification, or null if there are no axes.
     */
	private AxisSpecification applyLabelToAxis(AxisSpecification[] labelAbleAxes) {
        // Only the first axis is ever labeled.
        int i = 0;
		if(i< labelAbleAxes.length){
			LabelSpecification labelSpec = labelAbleAxes[i].getLabel();
			if(labelSpec !=null){
				// An existing label keeps its structure; only its first text is replaced.
				TextSpecification[] textChildren = labelSpec.getTextSpecifications();
				if( textChildren[0] == null );
                else
				   textChildren[0].setText(label);
			}
			else{
				// With no label yet, a new one is created from the string.
				labelAbleAxes[i].setLabel(label);
			}
			return labelAbleAxes[i];		
		}
		return null;
		
	}
	/**
	 * @return 1 plus the number of ".1" occurrences in the axis name, searched from its second character.
	 */
	private int getWhichNestingToLabel(){
		int numNestings = 1;
		int occur = 0;
		String sAxis = axis; // if it is the axis specificer only
		
		// Matches are counted from index 1, so "2.1.1" gives 3.
		while((occur = sAxis.indexOf(".1", occur+1))!= -1){
			numNestings++;
		}
		
		return numNestings;
		
	}
	/**
	 * @param graph  current GraphSpecification in this visualization.
	 * @param dimension integer that describes which dimension is being acted on. 
	 * (1 is x, 2 is y, etc)
	 * @return the VariableSpecification that is on the corresponding dimension of the first element.
	 * @throws IllegalStateException if none is defined.
	 */
	private VariableSpecification getVariableOnDim(GraphSpecification graph, int dimension){
		ElementSpecification[] elements = graph
		.findDescendantsOfType(ElementSpecification.class);
		VariableSpecification xVar = null;
		// Only the first element's variables are read; dimensions other than 1 to 3 end in the
		// exception.
		if(dimension == 1)
		   xVar = elements[0].getX();
		if(dimension == 2)	   
	       xVar = elements[0].getY();
		if(dimension == 3 )
		   xVar = elements[0].getZ();
		if(xVar != null)
		   return xVar;	
		else
			throw new IllegalStateException("Was not able to get the corresponding variable for the dimension");
	}
	
	
	/**
	 * 
	 * @param graph the {@link GraphSpecification} of the current visualization.
	 * @param dimension integer between 1 and 3 for dimensions we support.
	 * @return integer number of nestings of the variable on the dimension.
	 * 
	 * <li> A -> 1 </li>
	 * <li> A/B -> 2 </li> 
	 * <li> A/B/C -> 3</li>
	 */	
	private int getNestingsFromDim(int dimension, GraphSpecification graph){
		int nestings = 1;
		VariableSpecification xVar = getVariableOnDim(graph ,dimension);
		if(xVar instanceof ExpressionVariableSpecification){//if expres, look to see how many internal nests we have
			String expressionString = ((ExpressionVariableSpecification) xVar)
					.getExpression();
			int searchIndex = 0;
			// Each "/" after the first character adds a nesting: "A/B/C" gives 3.
			while ((searchIndex = expressionString.indexOf("/", searchIndex + 1)) != -1)
				nestings++;
		}	
		return nestings;
	}
	
	/**
	 * 
	 * @param graph the {@link GraphSpecification} to label.
	 * @param dimension the dimension number whose axis gets the label.
	 * @return {@link SpecificationActionResult} with the parent of the labeled axis.
	 * @throws BadParameterException
	 */
	private SpecificationActionResult applySimpleAxisLabel(
			GraphSpecification graph, int dimension) throws BadParameterException {
		/**
		 * look for the nth dimension
		 * ordering of dimensions is always x, then y, then z. if you omit z,
		 * then it is the number below where z goes.
		 */

		DimensionSpecification[] dimensions = graph
				.findDescendantsOfType(DimensionSpecification.class);
		int j=0;
		// The dimension number is used as a 1-based index into the dimensions in tree order.
		if (dimensions.length > j) {

				for (int i = 0; i < dimensions.length; i++) {
					if (i + 1 == dimension) {
						//add axis spec if needed.
						AxisSpecification[] axes = dimensions[i]
								.getAxisSpecifications();
						if (axes == null || axes.length == 0) {
							dimensions[i].addAxis(new AxisSpecification(false));
							axes = dimensions[i].getAxisSpecifications();
						}
						//if an axis spec already exists, apply
						return new SpecificationActionResult(applyLabelToAxis(axes).getParent());
						
					}
				}
		}

		// This is reached when the dimension number is beyond the dimensions found.
		throw new BadParameterException("axis", axis.toString());// couldnt find the proper dimension

	
	}
}
