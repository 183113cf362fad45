package com.qualara.gpl.action;

import com.qualara.gpl.action.exception.GplActionException;
import com.qualara.gpl.semantics.GplLibrary;
import com.qualara.gpl.semantics.Library;
import com.qualara.gpl.syntax.expressions.Expression;
import com.qualara.gpl.syntax.expressions.Expressions;
import com.qualara.gpl.syntax.expressions.InvalidExpressionException;
import com.qualara.gpl.syntax.expressions.Unity;
import com.qualara.gpl.syntax.function.Argument;
import com.qualara.gpl.syntax.function.ArgumentException;
import com.qualara.gpl.syntax.function.Function;
import com.qualara.gpl.syntax.function.FunctionCall;
import com.qualara.gpl.syntax.function.FunctionCalls;
import com.qualara.gpl.syntax.function.named.NamedArgument;
import com.qualara.gpl.syntax.function.primitive.PrimitiveArgument;
import com.qualara.gpl.syntax.primitive.DimensionPrimitive;
import com.qualara.gpl.syntax.primitive.IntegerPrimitive;
import com.qualara.gpl.syntax.primitive.Primitive;
import com.qualara.gpl.syntax.statement.ProgramStatement;
import com.qualara.gpl.syntax.statement.Specification;
import com.qualara.gpl.syntax.statement.Specifications;
import com.qualara.gpl.syntax.statement.Statement;
import com.qualara.gpl.syntax.statement.StatementList;
import com.qualara.gpl.syntax.statement.StatementMismatchException;
import com.qualara.vis.specification.action.RemoveDimensionActionSpecification;
import com.qualara.vis.util.Copyright;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * This class implements actions that remove a dimension of a graph.
 * When specified, this action will reduce the size of the data dimension.
 * A GplActionException will be thrown if the dimension does not exist.
 * 
 */
@Copyright( "\r\n\r\nLicensed Materials - Property of IBM\r\n\r\nIBM SPSS Products: Visualization Platform\r\n\r\n(C) Copyright IBM Corp. 2003, 2011\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with IBM Corp.\r\n\r\n" )
public class RemoveDimensionGplAction extends AbstractGraphContextualGplAction implements GplAction {

	/**
	 * A reference to the GPL library.
	 */
	private static final Library lib = GplLibrary.getInstance();
	
	/**
	 * An ActionSpecification that contains information about what actions to take.
	 */
	private RemoveDimensionActionSpecification spec;
	
	/**
	 * Constructs a remove dimension GPL action.
	 */
	public RemoveDimensionGplAction(RemoveDimensionActionSpecification spec) {
		super(spec);
		this.spec = spec;
	}
	
	private static final String NO_POSITION = "Unable to find position type functions";
	
	private static final String NO_EXISTING_DIM = "The requested dimension to be removed does not exist";
	
	/**
	 * Modify the graph in the specification to remove the dimension.
	 * 
	 * Removing dimensions is a little more complicated than other actions. GPL
	 * is used to describe the system that renders the data. A typical path of 
	 * events goes as follows:
	 * 
	 * 1. Check to see that the position function exists
	 * 2. Figure out what is the number of dimensions of the data
	 * 3. Ensure that a COORD statement exists
	 * 4. Remove data elements from the COORD statement
	 * 
	 * @param specification The Specification to be modified.
	 * @throws GplActionException If anything goes wrong.
	 */
	public void modify(Specification specification) throws GplActionException {
		// Every function the library binds to the Position type is a candidate for editing; an
		// empty set means nothing in any graph can carry an algebra, so the action fails before
		// touching the specification.
		Set functionsSet = lib.getFunctionsForType(lib.getType("Position"));
		if (functionsSet.size() < 1) {
			throw new GplActionException(NO_POSITION);
		}
		
		if (spec.getDimension() == null)
			throw new GplActionException("ActionSpecification does not contain sufficient information to pefform action.");
		// The dimension is 1-based: 1 is x, 2 is y, 3 is z, matching the numbering of dim()
		// primitives in COORD and GUIDE statements.
		int dimensionToRemove = (int)spec.getDimension();
		
		// When the y and z axes are switched, the dimensions 2 and 3 are swapped.
		if( dimensionToRemove > 1 && spec.getIsSwitchedYandZ() != null && spec.getIsSwitchedYandZ().booleanValue() )
		{
			// Only 2 and 3 are exchanged, so a request for 2 edits dimension 3, a request for 3
			// edits dimension 2, and any higher value is left as it is.
			if(dimensionToRemove == 2)
			{
				dimensionToRemove=3;
			}
			else if(dimensionToRemove == 3)
			{
				dimensionToRemove=2;
			}
		}
		
		// Graph Specific stuff
		StatementList graph = getGraph(specification);
		// The swapped index is used for every later step, so guides, algebra and COORD dims must
		// all agree on the same numbering.
		removeDimension(graph, dimensionToRemove, functionsSet, specification);
		
	}

	/**
	 * Remove the dimension entirely and repair all statements.
	 * 
	 * @param graph The graph to be modified.
	 * @param dimensionToRemove What dimensions to remove.
	 * @param functionsSet Available set of binded functions.
	 * @param specification The specification it is all acting upon.
	 * @throws GplActionException If anything goes wrong.
	 */
	private void removeDimension(StatementList graph, int dimensionToRemove,
			Set functionsSet, Specification specification)
			throws GplActionException {
		// Get number of dimensions
		int dims = Specifications.getDimensionCount(graph);
		
		// Start off with the assumptions that there exists a COORD statement.
		List coordStatements = ensureCoordsStatementExists(graph, dims, specification);
		
		// First delete the guide from graph.
		removeGuideStatement(graph,dimensionToRemove, specification);
		
		// Iterate all position stuff found on graph
		Iterator iter = functionsSet.iterator();
		// The dimension count and COORD list are computed once before the loop; later edits to the
		// algebra do not refresh them for following function calls.
		while (iter.hasNext()) {
			Function function = (Function)iter.next();
			List functionCalls = Specifications.getFunctionCalls(graph, function);
			
			for(int i = 0; i < functionCalls.size(); i++) {
				FunctionCall fc = (FunctionCall)functionCalls.get(i);
				
				// The bounds check sits inside the loop, so when no position calls exist an
				// out-of-range dimension raises nothing, though the guide may already have been
				// removed.
				if(dimensionToRemove > dims) { 
					throw new GplActionException(NO_EXISTING_DIM);
				} else if (dimensionToRemove == dims) {
					
					// Bizarre case when algebra is 1..N-1
					removeLastDimension(fc, dimensionToRemove);
					
					// Also we have a more bizarre requirement here. We need to
					// Ensure that the COORD function removes rectangular bining for
					// this dimension. Otherwise remain broken.
					removeDimensionFromCoord(coordStatements, dimensionToRemove, graph, specification);
				} else {
					// A middle dimension cannot be dropped without renumbering the ones after it,
					// so it is kept as unity; for a*b*c removing 2 gives a*1*c.
					replaceDimensionWithUnity(fc, graph, dimensionToRemove);
				}
				
				// Re-read after the edit because replaceValue swapped in a new expression.
				Expression expr = getExpression(fc);
				int dimensions = expr.getDimensionCount();
				// If every component is unity nothing is measured any more, so the algebra goes
				// and every rect dimension from the highest down is stripped from COORD.
				if(expressionAllUnity(expr)) {
					// This means we want to simply wipe out the algebra from everything
					// because nothing as been measured.
					removeAlgebraFromPosition(graph);
					
					// Also broken is rectangular binning of each dimension. Remove it.
					removeBinFromRect(coordStatements, dimensions, graph, specification);
					
				}
				
			}
		}
	}
	
	/**
	 * Counts down so that, e.g. with 3 dimensions, calls run for 3, 2, 1; each call may replace
	 * the rect with zero() once its dim list empties.
	 */
	private void removeBinFromRect(List coords, int dimensions, StatementList graph, Specification spec2) throws GplActionException {
		for(int i = dimensions; i>0; i--) {
			removeDimensionFromCoord(coords, i, graph, spec2);
		}
	}
	
	/**
	 * Remove all algebra function calls found inside the graph. This is the situation
	 * when a measurement scale is undefined.
	 * 
	 * @param graph The graph to be modified.
	 */
	private void removeAlgebraFromPosition(StatementList graph) {
		List<FunctionCall> positions = Specifications
				.getFunctionCalls(graph, lib.getFunction("position"));
		for (FunctionCall position : positions) {
			List algebras = FunctionCalls.getFunctionCalls(position, lib
					.getType("Algebra"));
			int length = algebras.size();
			// The list is fetched before removal, so removing parameters from the parent does not
			// shift the indices being walked.
			for (int i = 0; i < length; i++) {
				FunctionCall algebra = (FunctionCall) algebras.get(i);
				NamedArgument args = (NamedArgument) algebra.getParent()
						.getArgument();
				args.removeParameter(algebra);
			}
		}
	}

	/**
	 * Remove the all references to dimension from any rect found inside a coord.
	 * 
	 * @param coords The list of all COORD statements.
	 * @param dimension The dimension to remove.
	 * @param graph The graph to modify.
	 * @param specification2 The specification to modify if it is needed.
	 * @return The list of COORD statements.
	 * @throws GplActionException If anything goes wrong.
	 */
	private List removeDimensionFromCoord(List coords, int dimension, StatementList graph, Specification specification2) throws GplActionException {
		// Only rect COORDs have dim() edited; the cluster step below runs for every COORD function
		// that has a Cluster argument.
		int len = coords.size();
		for(int i = 0; i < len; i++) {
			ProgramStatement coord = (ProgramStatement)coords.get(i);
			FunctionCall fc = coord.getFunctionCall();
			if(fc.getFunction().equals(lib.getFunction("rect"))) {
				FunctionCall dimCall = fc.getNamedArgument(lib.getType("Dim"));
				PrimitiveArgument arg = (PrimitiveArgument)dimCall.getArgument();
				// A false result means the rect would have no dimensions left, so the whole COORD
				// is swapped for COORD: zero().
				if (!removeDimensionFromDim(arg, dimension)) {
					// Broken case now replace with zero
					try {
						FunctionCall zero = new FunctionCall(lib.getFunction("zero"));
						ProgramStatement zeroCoord = new ProgramStatement(lib.getStatementLabel("COORD"), zero);
						specification2.remove(coord);
						
						// Now we add after the graph's label statement, if one exists.
						Statement statement = graph.get(0);
						if(GplActionHelper.isGraphLabelStatement(statement)) {
							specification2.add(specification2.indexOf(statement)+1, zeroCoord);
						} else {
							specification2.add(zeroCoord);
						}
					} catch (ArgumentException e) {
						throw new GplActionException(e);
					} catch (StatementMismatchException e) {
						throw new GplActionException(e);
					}
				}
			}
			
			// Handle reformation of Clustering function.
			FunctionCall functionCall = fc.getNamedArgument(lib.getType("Cluster"));
			if( functionCall != null )
			{
				PrimitiveArgument pArg = (PrimitiveArgument)functionCall.getArgument();
				// When the cluster list would be empty the cluster() call is dropped from its
				// parent instead of being left with no dimensions.
				if( !removeDimensionFromCluster(pArg,dimension) )
				{
					Argument parent = fc.getNamedArgument(lib.getType("Cluster")).getParent().getArgument();
					if (parent instanceof NamedArgument)
						((NamedArgument) parent).removeParameter(functionCall); // Remove the clustering function
				}
			}
		}
		
		return coords;
	}
	
	/**
	 * Remove a dimension from a rect.
	 * 
	 * @param arg A rect.
	 * @param dimension The dimension to remove.
	 * @return False if no dimension is left after the removal, true otherwise.
	 */
	private boolean removeDimensionFromDim(PrimitiveArgument arg, int dimension) {
		// The list from the argument is edited in place and then written back through
		// replaceValue; only the first matching dim is removed.
		List list = arg.getPrimitives();
		for(int i = 0; i < list.size(); i++) {
			DimensionPrimitive prim = (DimensionPrimitive)list.get(i);
			// Other dims are not renumbered, so removing 2 from dim(1,2,3) leaves dim(1,3).
			if(prim.getFirstDim().intValue() == dimension) {
				list.remove(list.get(i));
				
				if(list.size() == 0)
					return false;
				
				Primitive[] newlist = new Primitive[list.size()];
				list.toArray(newlist);
				arg.replaceValue(newlist);
				break;
			}
		}
		// Also true when the dimension is not listed, so an absent dimension never triggers the
		// zero replacement.
		return true;
	}
	
	/**
	 * Remove a dimension from a cluster function.
	 * 
	 * @param arg The argument of the cluster function.
	 * @param dim The dimension to remove.
	 * @return False if no dimension is left after the removal, true otherwise.
	 */
	private boolean removeDimensionFromCluster(PrimitiveArgument arg, int dim)
	{
		List list = arg.getPrimitives();
		for(int i = 0; i < list.size(); i++) 
		{
			IntegerPrimitive prim = (IntegerPrimitive) list.get(i);
			// Same rule as for dim(): first match only, true if absent, false only when the list
			// becomes empty.
			if(prim.getInteger() == dim) 
			{
				list.remove(list.get(i));
				
				if(list.size() == 0)
					return false;
				
				Primitive[] newlist = new Primitive[list.size()];
				list.toArray(newlist);
				arg.replaceValue(newlist);
				return true;
			}
		}
		return true;
	}
	
	/**
	 * Remove the guide for this axis.
	 * 
	 * @param graph The graph to search for GUIDE statements.
	 * @param dimension The dimension whose axis guide is removed.
	 * @param specification2 The specification to modify.
	 */
	private void removeGuideStatement(StatementList graph, int dimension,
			Specification specification2) {
		List list = Specifications.getStatements(graph, lib
				.getStatementLabel("GUIDE"));
		for (int i = 0; i < list.size(); i++) {
			ProgramStatement program = (ProgramStatement) list.get(i);
			FunctionCall fc = program.getFunctionCall();
			// Only axis guides are considered; legends and other guides that name the dimension
			// stay.
			if (fc.getFunction().equals(lib.getFunction("axis"))) {
				fc = fc.getNamedArgument(lib.getType("Dim"));
				assert fc != null : "Dim function is required on Axis FunctionCall";
				DimensionPrimitive dp = (DimensionPrimitive) fc
						.getPrimitiveArgument(0);
				assert dp != null : "Dim function should have a single DimensionPrimtive arg";
				if (dp.getFirstDim().intValue() == dimension) {
					// Removing from the specification does not alter the list fetched above, so
					// the loop still sees every GUIDE.
					specification2.remove(program);
				}
			}
		}
	}

	/**
	 * Making sure that a Position.coord statement exists in the graph. If it doesn't we make it.
	 * 
	 * @param graph The graph to modify.
	 * @param numberOfDimensions The number of dimensions of the graph.
	 * @return A list of the COORD statements of the graph.
	 */
	private List ensureCoordsStatementExists(StatementList graph, int numberOfDimensions, Specification specification2) {
		List list = Specifications.getStatements(graph, lib.getStatementLabel("COORD"));
		
		// This means that a COORD already exists for this graph. So we continue
		if(list.size() > 0)
			return list;
		
		// Make the rect coord statements with existing dimensions
		// First we create the scale.
		DimensionPrimitive[] dimensions = new DimensionPrimitive[numberOfDimensions];
		
		// Builds dim(1..n); for 3 dimensions the new statement is COORD: rect(dim(1,2,3)).
		for(int i = 0; i<dimensions.length;i++) {
			dimensions[i] = new DimensionPrimitive(i+1);
		}
		
		try {
			NamedArgument namedArg = new NamedArgument();
			namedArg.addParameter(new FunctionCall(lib.getFunction("dim"), new PrimitiveArgument(dimensions)));
			FunctionCall fCall = new FunctionCall(lib.getFunction("rect"), namedArg);
			ProgramStatement program = new ProgramStatement(lib.getStatementLabel("COORD"), fCall);
			// Appended at the end of the specification, not beside the graph's label statement.
			specification2.add(program);
			
			ArrayList l = new ArrayList();
			l.add(program);
			return l;
		} catch (Exception e) {
			throw new RuntimeException("Internal Error", e);
		}
	}

	/**
	 * Replace the specific dimension with unity.
	 * 
	 * @param position The position function call.
	 * @param graph The graph to modify.
	 * @param dimensionToRemove The dimension to replace.
	 */
	private void replaceDimensionWithUnity(FunctionCall position,
			StatementList graph, int dimensionToRemove) {
		List algebras = FunctionCalls.getFunctionCalls(position, lib
				.getType("Algebra"));
		// Only the first algebra of a position call and its first expression are edited; the same
		// rule holds in removeLastDimension and getExpression.
		FunctionCall algebra = (FunctionCall) algebras.get(0);
		PrimitiveArgument arg = (PrimitiveArgument) algebra.getArgument();

		Expression expression = (Expression) arg.getPrimitives().get(0);
		Expression derivedSetToUnit = Expressions.setDimensionToUnity(
				expression, dimensionToRemove);

		// test whether or not the position is no longer measured by anything.
		if (expressionAllUnity(derivedSetToUnit)) {
			removeAlgebraFromPosition(graph);
		}
		arg.replaceValue(derivedSetToUnit);
	}

	/**
	 * Remove the last dimension from the algebra of the position.
	 * 
	 * @param position The position function call.
	 * @param dimension The dimension to remove.
	 * @throws GplActionException If the dimension cannot be removed.
	 */
	private void removeLastDimension(FunctionCall position, int dimension)
			throws GplActionException {
		List algebras = FunctionCalls.getFunctionCalls(position, lib
				.getType("Algebra"));
		FunctionCall algebra = (FunctionCall) algebras.get(0);
		PrimitiveArgument arg = (PrimitiveArgument) algebra.getArgument();

		Expression expression = (Expression) arg.getPrimitives().get(0);
		// Only valid for the highest dimension; a*b*c with 3 gives a*b, so no other index shifts.
		try {
			arg.replaceValue(Expressions.removeDimensionFromExpression(
					expression, dimension));
		} catch (InvalidExpressionException e) {
			throw new GplActionException(NO_EXISTING_DIM + dimension + e);
		}
	}
	
	/**
	 * Test to see if the expression has all K components containing Unity.
	 * 
	 * @param expression The expression to test.
	 * @return True if all of its components are unity false otherwise.
	 */
	private boolean expressionAllUnity(Expression expression) {
		int dims = expression.getDimensionCount();
		for(int i = 0; i < dims; i++) {
			// Checks only the first term of each dimension; a sum whose first term is unity still
			// counts.
			if(!(Expressions.getComponent(expression, i+1,1) instanceof Unity) )
				return false;
		}
		
		return true;
	}

	/**
	 * Get the expression of the first algebra function call in a function call.
	 *  
	 * @param position The function to search for a algebra function call.
	 * @return The expression of the first algebra function call.
	 */
	private Expression getExpression(FunctionCall position) {
		List algebras = FunctionCalls.getFunctionCalls(position, lib
				.getType("Algebra"));
		FunctionCall algebra = (FunctionCall) algebras.get(0);
		PrimitiveArgument arg = (PrimitiveArgument) algebra.getArgument();
		return (Expression)arg.getPrimitives().get(0);
	}
}
