package com.qualara.gpl.action;

import com.qualara.gpl.action.exception.GplActionException;
import com.qualara.gpl.semantics.GplLibrary;
import com.qualara.gpl.semantics.Library;
import com.qualara.gpl.syntax.function.Function;
import com.qualara.gpl.syntax.function.FunctionCall;
import com.qualara.gpl.syntax.function.Type;
import com.qualara.gpl.syntax.function.primitive.PrimitiveArgument;
import com.qualara.gpl.syntax.primitive.LengthPrimitive;
import com.qualara.gpl.syntax.statement.ProgramStatement;
import com.qualara.gpl.syntax.statement.Specification;
import com.qualara.gpl.syntax.statement.Statement;
import com.qualara.gpl.syntax.statement.StatementList;
import com.qualara.vis.specification.action.RemoveGraphActionSpecification;
import com.qualara.vis.util.Copyright;

import java.util.List;

/**
 * This class implements actions that remove a particular graph from the specification.
 * 
 */
@Copyright( "\r\n\r\nLicensed Materials - Property of IBM\r\n\r\nIBM SPSS Products: Visualization Platform\r\n\r\n(C) Copyright IBM Corp. 2003, 2011\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with IBM Corp.\r\n\r\n" )
public class RemoveGraphGplAction extends AbstractGraphContextualGplAction implements GplAction {

	private static Library lib = GplLibrary.getInstance();
	
	/**
	 * An ActionSpecification that represents the action to be taken.
	 */
	private RemoveGraphActionSpecification spec;
	
	public RemoveGraphGplAction(RemoveGraphActionSpecification spec) {
		super(spec);
		this.spec = spec;
	}

	/**
	 * Removes the first graph encountered in the GPLSpecification if a specific
	 * index is not set.
	 * 
	 * Note: that this removal of graph is swallowing.
	 * 
	 * Swallowing means that that a graph positioned before the graph to be
	 * removed gobbles up the space that was previous consumed by the graph to
	 * be removed. If for example a GPLSpecification for a new specification has
	 * the following statements[oversimplified for this example]:
	 * 
	 * graphBegin(...) size(20,10), origin(0,10) element(...) [ELEMENT1]
	 * graphBegin(...) size(20,10), origin(0,0) element(...) [ELEMENT2]
	 * 
	 * For the example above if the second(index 2) graph is set to be removed,
	 * then GraphBegin(..) at ELEMENT1 will get modified like into the following
	 * generalization[not actual implementation]:
	 * 
	 * graphBegin(...) size(20,20), origin(0,0) element(...) [ELEMENT1]
	 * 
	 * This conjoined graph is the definition of swallowing. Like a Boaconstrictor.
	 */
	public void modify(Specification specification) throws GplActionException {
		// Find the index of the graph to be drawn
		int index;
		if (spec.getGraphIndex() == null)
			index = 1;
		else 
			index = spec.getGraphIndex().intValue();
		
		// An index past the last graph is a silent no-op rather than an error.
		if(specification.getGraphCount() < index) // This means the graph to be removed does not even exist. So we exit with no changes.
			return;
		

		// Find the graphBegin statement and ensure that it is present
		StatementList graph = getGraph(specification);
		List statements = (List) graph.getStatements();
		int size = statements.size();
		// An empty graph is left as is and nothing swallows its space.
		if(size < 1) return;

		// Copy of the first statement from the graph we are removing
		ProgramStatement removedGraphStatementStart = (ProgramStatement) statements.get(0);

		// Now that we have a valid and managable range, remove all the statements from the specification.
		for(int i = size - 1; i > -1; i--) {
			specification.remove((Statement)statements.get(i));
		}
		
		// The graph before the removed one swallows it, using 0-based getGraph; removing the first
		// graph makes the new first graph (index 0) swallow it instead.
		int swallowingGraphIndex = index == 1? 0:index - 2;
		
		if(swallowingGraphIndex < 0 )
			return; //There was no rendered graph to swallow others

		//Find swallowed graph. 
		List swallowedGraphStatements = (List)specification.getGraph(swallowingGraphIndex).getStatements();

		if(swallowedGraphStatements.isEmpty()) 
			return;
		
		ProgramStatement swallowingGraphStatementStart = (ProgramStatement)swallowedGraphStatements.get(0);
		modifySwallowingGraph(swallowingGraphStatementStart, removedGraphStatementStart);
		


	}

	/**
	 * @param swallowingGraphStatementStart The graphBegin statement of the swallowing graph.
	 * @param removedGraphFirstStatement The first statement of the removed graph.
	 */
	private void modifySwallowingGraph(ProgramStatement swallowingGraphStatementStart, ProgramStatement removedGraphFirstStatement) {
		Function graphBegin = lib.getFunction("graphBegin");
		// Merging only happens when both graphs start with graphBegin; otherwise the neighbour
		// keeps its layout.
		if(swallowingGraphStatementStart.getFunctionCall().getFunction().equals(graphBegin) &&
			removedGraphFirstStatement.getFunctionCall().getFunction().equals(graphBegin)) 
		{
			Type sizeType = lib.getType("GraphScale");
			Type originType =  lib.getType("GraphOrigin");
			
			// Get some stuff from the first swallowing statement
			FunctionCall swallowingBeginFunctionCall = swallowingGraphStatementStart.getFunctionCall();
			FunctionCall swallowingSizeFunction = swallowingBeginFunctionCall.getNamedArgument(sizeType);
			FunctionCall swallowingOriginFunction = swallowingBeginFunctionCall.getNamedArgument(originType);
			
			// Get all the same stuff from the removed statement
			FunctionCall removedBeginFunctionCall = removedGraphFirstStatement.getFunctionCall();
			FunctionCall removedSize = removedBeginFunctionCall.getNamedArgument(sizeType);
			FunctionCall removedOrigin = removedBeginFunctionCall.getNamedArgument(originType);
			
			// Get the primitives for easier access
			LengthPrimitive swallowingOriginX = (LengthPrimitive) swallowingOriginFunction.getPrimitiveArgument(0);
			LengthPrimitive swallowingOriginY = (LengthPrimitive) swallowingOriginFunction.getPrimitiveArgument(1);
			LengthPrimitive swallowingSizeX = (LengthPrimitive) swallowingSizeFunction.getPrimitiveArgument(0);
			LengthPrimitive swallowingSizeY = (LengthPrimitive) swallowingSizeFunction.getPrimitiveArgument(1);
			
			LengthPrimitive removedOriginY = (LengthPrimitive) removedOrigin.getPrimitiveArgument(1);
			LengthPrimitive removedSizeY = (LengthPrimitive) removedSize.getPrimitiveArgument(1);
			
			// Only the vertical extent is merged; x origin and width are kept, and units must
			// match since metrics are compared without conversion.
			if( swallowingOriginY.getUnit().equals(removedOriginY.getUnit())) {
				// The smaller y origin wins, e.g. origins 10 and 0 give 0.
				LengthPrimitive top = removedOriginY.getMetric() < swallowingOriginY.getMetric()? removedOriginY: swallowingOriginY;
				((PrimitiveArgument)swallowingOriginFunction.getArgument()).replaceValue(new LengthPrimitive[]{swallowingOriginX, top});
			}
			
			if( swallowingSizeY.getUnit().equals(removedSizeY.getUnit())) {
				// Heights add: 10 and 10 give 20, so the neighbour spans both former areas.
				float newHeight = swallowingSizeY.getMetric() + removedSizeY.getMetric();
				LengthPrimitive newLength = new LengthPrimitive(newHeight+swallowingSizeY.getUnit());
				
				((PrimitiveArgument)swallowingSizeFunction.getArgument()).replaceValue(new LengthPrimitive[]{swallowingSizeX, newLength});
			}
			
				
		}
	}
}
