package com.qualara.gpl.action;

import com.qualara.gpl.action.exception.GplActionException;
import com.qualara.gpl.semantics.GplLibrary;
import com.qualara.gpl.semantics.Library;
import com.qualara.gpl.syntax.GplSyntaxException;
import com.qualara.gpl.syntax.expressions.Expression;
import com.qualara.gpl.syntax.expressions.ExpressionBuilder;
import com.qualara.gpl.syntax.expressions.Expressions;
import com.qualara.gpl.syntax.expressions.InvalidExpressionException;
import com.qualara.gpl.syntax.function.ArgumentException;
import com.qualara.gpl.syntax.function.Function;
import com.qualara.gpl.syntax.function.FunctionCall;
import com.qualara.gpl.syntax.function.FunctionCalls;
import com.qualara.gpl.syntax.function.named.NamedArgument;
import com.qualara.gpl.syntax.function.primitive.PrimitiveArgument;
import com.qualara.gpl.syntax.primitive.DimensionPrimitive;
import com.qualara.gpl.syntax.primitive.Primitive;
import com.qualara.gpl.syntax.statement.ProgramStatement;
import com.qualara.gpl.syntax.statement.Specification;
import com.qualara.gpl.syntax.statement.Specifications;
import com.qualara.gpl.syntax.statement.Statement;
import com.qualara.gpl.syntax.statement.StatementList;
import com.qualara.gpl.syntax.statement.StatementMismatchException;
import com.qualara.vis.specification.action.AddDimensionActionSpecification;
import com.qualara.vis.util.Copyright;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * An action committed to a GPL specification that adds a dimension.
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp.\r\n\r\nExample Products: Visualization Platform\r\n\r\n(C) Copyright Example Corp. 2003, 2011\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n\r\n")
public class AddDimensionGplAction extends AbstractGraphContextualGplAction implements GplAction
{

	private static final Library lib = GplLibrary.getInstance();
	private final AddDimensionActionSpecification spec;
	
	public AddDimensionGplAction(AddDimensionActionSpecification spec)
	{
		super(spec);
		this.spec = spec;
	}

	/**
	 * This method will perform as follows:
	 * 
	 * 1. Tries to add the dimension variable specified in the action specification to the graph's 
	 * position functions.
	 * 2.a.    If this is possbile, then we let it be; this was the easy case!  
	 * 2.b.    If a graph's position does not already have an unity expression, then we transform it such that 
	 *         the argument to the position function in the graph is expr1 * expr2, where expr2 is the variable 
	 *         specified in the action specification.
	 * 3. An axis guide statement for the updated dimension is added to the graph block.
	 * If the graph has no element statements, a point element on the variable is added instead.
	 */
	public void modify(Specification specification) throws GplActionException 
	{			
		if(specification == null)
			throw new GplActionException("The specification to be modified was null");
		
		StatementList graph = getGraph(specification);
		
		List<ProgramStatement> elements = Specifications.getElementStatements(graph);
		// With no element statements there is no position to extend, so a point element on the
		// variable alone is added instead and the method returns.
		if(elements.size() < 1)
		{
			addPoint(specification,graph);
			return;
		}
		
		Set<Function> positions = lib.getFunctionsForType(lib.getType("Position"));			
		if(positions.size() < 1)
			throw new GplActionException("Unable to find position type functions");
		
		boolean coordIncremented = false;
		Set<Integer> guidedDims = new HashSet<Integer>();
		for(Function position : positions)
		{
			List<FunctionCall> list = Specifications.getFunctionCalls(graph, position);
			for(int i=0; i<list.size(); i++)
			{
				FunctionCall fc = list.get(i);		
				List<FunctionCall> algebraCalls = FunctionCalls.getFunctionCalls(fc, lib.getType("Algebra"));
				for(int j=0; j<algebraCalls.size();j++)
				{
					FunctionCall algebraCall = algebraCalls.get(j);
					Expression expr1 = (Expression) algebraCall.getPrimitiveArgument(0);
					Expression expr2 = null;
					int updateDim = 0;
					try
					{
						// Dimensions are 1-based. The first unity dimension found, e.g. dim 2 in
						// "a*1", is replaced by the variable, which fills a slot without opening a
						// new dimension.
						for(int dim=1; dim<=expr1.getDimensionCount(); dim++)
						{
							if(Expressions.isUnity(expr1,dim))						
							{														
								expr2 = Expressions.setDimensionExpression(expr1, dim, ExpressionBuilder.build(spec.getVariableName()));
								updateDim = dim;
								break;
							}
						}
							
						// No unity slot, so the whole expression is crossed with the variable,
						// e.g. "a*b" becomes "(a*b)*c", opening dimension 3.
						if(expr2 == null)
							expr2 = ExpressionBuilder.build("(" + expr1.getOriginalExpressionString() +")*" + spec.getVariableName());
						
						((PrimitiveArgument) algebraCall.getArgument()).replaceValue(expr2);
						
						//a new dimension was opened, so the coordinate function has to be updated
						if(updateDim == 0)
						{
							if(!coordIncremented)
								incrementCoordDimFunction(specification,graph);
							coordIncremented = true;
							updateDim = expr2.getDimensionCount();
						}
					}
					catch (InvalidExpressionException e)
					{
						throw new GplActionException(e);
					}
					
					// Inside a GRAPH block the guide goes before the block's end statement so it
					// stays within the block; otherwise it is appended.
					if(!guidedDims.add(updateDim))
						continue;
					if(isGraphStatement(graph))
						addAxisGuide(specification,updateDim,getIndexOfGraphEndStatement(graph,specification));
					else
						addAxisGuide(specification,updateDim,-1);
				}
			}
		}
	}

	/**
	 * This method will 'increment' the existing coord function in the graph block.
	 * 
	 * If there is no coord statement, then we will add one.
	 * 
	 * We will also only add this if we need to, that is, if we 'open' more then two
	 * dimensions.
	 * 
	 * @param specification
	 * @param graph
	 * @throws GplActionException
	 */
	private void incrementCoordDimFunction(Specification specification, StatementList graph)
			throws GplActionException 
	{
		List<Statement> statements = Specifications.getStatements(graph, lib.getStatementLabel("COORD"));
		// A graph block may hold at most one COORD statement.
		if(statements.size() > 1)
			throw new GplActionException("More then one COORD statement in Graph block of a GPL Specification.  This should not be allowed.");
			
		if(statements.size() == 0)
		{
			try 
			{
				int dim = GplActionHelper.determineMaxPositionDimensionality(graph);
				
				//we only add the coord statement if we need to, if the dimensionality of the graph is <3 then we shouldn't bother
				if(dim < 3)
					return;
				
				FunctionCall dimFn = createDimFunction(dim);				
				FunctionCall rectFn = new FunctionCall(lib.getFunction("rect"), new NamedArgument(dimFn));
								
				ProgramStatement coordStatement = new ProgramStatement(lib.getStatementLabel("COORD"),rectFn);
				
				if(isGraphStatement(graph))			
					specification.add(getIndexOfGraphEndStatement(graph, specification), coordStatement);
				else
					specification.add(coordStatement);
			}
			catch (ArgumentException e)
			{
				throw new GplActionException(e);
			}
			catch (StatementMismatchException e)
			{
				throw new GplActionException(e);
			}
		}
		else
		{
			ProgramStatement coordStatement = (ProgramStatement) statements.get(0);
			incrementExistingCoord(graph,coordStatement);
		}
	}

	private FunctionCall createDimFunction(int dim) throws GplActionException
	{
		// Builds dim(1, ..., dim), e.g. dim 3 gives dim(1,2,3).
		DimensionPrimitive[] dimPrims = new DimensionPrimitive[dim];
		for(int i=0; i<dimPrims.length; i++)
			dimPrims[i] = new DimensionPrimitive(i+1);
		PrimitiveArgument dimArg = null;
		try 
		{
			dimArg = new PrimitiveArgument(dimPrims);
			return new FunctionCall(lib.getFunction("dim"),dimArg);
		}
		catch (ArgumentException e)
		{
			throw new GplActionException(e);
		}
	}

	private void incrementExistingCoord(StatementList graph, ProgramStatement statement) throws GplActionException
	{		
		FunctionCall coord = statement.getFunctionCall();
		List<FunctionCall> dimFCs = FunctionCalls.getFunctionCalls(coord, lib.getType("Dim"));
		if(dimFCs.size() > 1)
			throw new GplActionException("There should only be a single Dim FunctionCall in a COORD statement.");		
		else if(dimFCs.size() == 0)//just add a dim function, rect is the default if not specified here
		{
			int dim = GplActionHelper.determineMaxPositionDimensionality(graph);
			
			//here 'coord' is either rect or polar however if the dimensionality of the graph is < 3 we will leave it
			//as is, as the default (most probably rect) dim function works fine
			if(dim < 3 && coord.getFunction().equals(lib.getFunction("rect"))) 
				return;
			FunctionCall dimFn = createDimFunction(dim);
			NamedArgument coordNArg = (NamedArgument) coord.getArgument();
			coordNArg.addParameter(dimFn);
		}
		else //exists, we must increment
		{
			FunctionCall dim = dimFCs.get(0);
			PrimitiveArgument dimPA = (PrimitiveArgument) dim.getArgument();			
			List<Primitive> dimPrims = dimPA.getPrimitives();
			
			// Starts at 1 and keeps the highest first dimension listed, then appends the next one,
			// e.g. dim(1,2) becomes dim(1,2,3).
			int dimCnt = 1;
			
			for(int i=0; i < dimPrims.size(); i++)
			{
				DimensionPrimitive primitive = (DimensionPrimitive) dimPrims.get(i);
				if(primitive.getFirstDim() > dimCnt)
					dimCnt = primitive.getFirstDim();
			}
			
			dimPrims.add(new DimensionPrimitive(++dimCnt));		
		}
	}

	/**
	 * This method will take care of adding the guide statement
	 * @param specification
	 * @param dim
	 * @param addAtIdx
	 * @throws GplActionException
	 */
	private void addAxisGuide(Specification specification, int dim, int addAtIdx) 
		throws GplActionException
	{
		try
		{
			//create the axis guide statement
			FunctionCall dimFn = new FunctionCall(lib.getFunction("dim"), new PrimitiveArgument(new DimensionPrimitive(dim)));
			FunctionCall labelFn = new FunctionCall(lib.getFunction("labelLiteral"),new PrimitiveArgument(spec.getVariableName()));	
			FunctionCall axis = new FunctionCall(lib.getFunction("axis"),new NamedArgument(dimFn,labelFn));		
			ProgramStatement guide = new ProgramStatement(lib.getStatementLabel("GUIDE"), axis);
			// -1 means append at the end of the specification.
			if(addAtIdx == -1)
				specification.add(guide);
			else
				specification.add(addAtIdx, guide);
		}	
		catch (ArgumentException e)
		{	
			throw new GplActionException(e);
		} catch (StatementMismatchException e)
		{
				throw new GplActionException(e);
		}
	}
	
	private void addPoint(Specification specification, StatementList graph) throws GplActionException
	{
		try 
		{	
			PrimitiveArgument exprs = new PrimitiveArgument(ExpressionBuilder.build(spec.getVariableName()));
			FunctionCall algebraFn = new FunctionCall(lib.getFunction("algebra"),exprs);
			FunctionCall positionFn = new FunctionCall(lib.getFunction("position"),new NamedArgument(algebraFn));
			FunctionCall pointNFn = new FunctionCall(lib.getFunction("point"),new NamedArgument(positionFn));
			
			// The point uses a one-dimensional expression, so its axis guide is for dimension 1.
			int guideIdx = 1;
			if(isGraphStatement(graph))
			{				
				int insert = getIndexOfGraphEndStatement(graph, specification);			
				specification.add(insert,new ProgramStatement(lib.getStatementLabel("ELEMENT"),pointNFn));
				// Adding the element at insert moves the end statement down by one, so the guide
				// goes at insert + 1 to stay before it.
				addAxisGuide(specification,guideIdx,insert + 1); //need the plus-one b/c we've added an element statement
			}
			else
			{
				specification.add(new ProgramStatement(lib.getStatementLabel("ELEMENT"),pointNFn));
				addAxisGuide(specification,guideIdx,-1); //we're fine to add it at the end
			}
		} 
		catch (GplSyntaxException e) 
		{
			throw new GplActionException(e);
		}
		catch (InvalidExpressionException e)
		{
			throw new GplActionException(e);
		}
	}
	
	private static int getIndexOfGraphEndStatement(StatementList graph, Specification specification)
	{
		List<Statement> statements = graph.getStatements();
		// Assumes a non-empty graph; callers only use this after isGraphStatement has confirmed a
		// first statement.
		Statement endStatement = statements.get(statements.size()-1);
		return specification.indexOf(endStatement);
	}
	
	private static boolean isGraphStatement(StatementList graph)
	{
		if(graph == null)
			return false;
		
		List<Statement> statements = graph.getStatements();
		
		if(statements.isEmpty())
			return false;
		
		Statement startStatement = statements.get(0);
		
		return GplActionHelper.isGraphLabelStatement(startStatement);
	}

}
