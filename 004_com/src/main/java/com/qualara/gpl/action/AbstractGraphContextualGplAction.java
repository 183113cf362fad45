package com.qualara.gpl.action;

import com.qualara.gpl.action.exception.BadIndexException;
import com.qualara.gpl.syntax.statement.Specification;
import com.qualara.gpl.syntax.statement.StatementList;
import com.qualara.vis.specification.action.GraphContextualActionSpecification;
import com.qualara.vis.util.Copyright;

/**
 * This is the base class for all GPL actions that apply to a particular Graph block in a GPL 
 * specification.
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp.\r\n\r\nExample Products: Visualization Platform\r\n\r\n(C) Copyright Example Corp. 2003, 2011\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n\r\n")
abstract class AbstractGraphContextualGplAction implements GplAction
{

	private final GraphContextualActionSpecification actionSpec;
	
	protected AbstractGraphContextualGplAction(GraphContextualActionSpecification actionSpec)
	{
		this.actionSpec = actionSpec;
	}

	/**
	 * Returns the StatementList corresponding to the Graph block in the GPL Specification at which
	 * this action applies.  Based on the optional graphIndex property in the 
	 * GraphContextualActionSpecification.
	 * 
	 * @param specification The GPL specification to perform the modification on
	 * @return The graph block at which this action applies
	 * @throws BadIndexException if the graph index exceeds the number of graphs in the specification
	 */
	protected StatementList getGraph(Specification specification) throws BadIndexException
	{
		// A null graph index means the first graph block.
		int graphIndex;
		if (actionSpec.getGraphIndex() == null)
			graphIndex = 1;
		else
			graphIndex = actionSpec.getGraphIndex().intValue();
		// Only the upper bound is checked against the number of graph specifications; the
		// exception reports the raw, possibly null, index rather than the defaulted one.
		if (graphIndex > specification.getGraphSpecifications().size())
			throw new BadIndexException(actionSpec.getGraphIndex(), "graph");
		// The index is 1-based, so graph index 1 maps to list position 0; an index of 0 or below
		// is not rejected here and reaches getGraph as -1 or less.
		return specification.getGraph(graphIndex-1);
	}
	
}
