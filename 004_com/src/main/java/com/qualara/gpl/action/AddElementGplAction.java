package com.qualara.gpl.action;

import com.qualara.gpl.action.exception.GplActionException;
import com.qualara.gpl.semantics.GplLibrary;
import com.qualara.gpl.semantics.Library;
import com.qualara.gpl.syntax.expressions.Expression;
import com.qualara.gpl.syntax.expressions.ExpressionBuilder;
import com.qualara.gpl.syntax.expressions.Expressions;
import com.qualara.gpl.syntax.expressions.InvalidExpressionException;
import com.qualara.gpl.syntax.function.ArgumentException;
import com.qualara.gpl.syntax.function.FunctionCall;
import com.qualara.gpl.syntax.function.FunctionCalls;
import com.qualara.gpl.syntax.function.named.NamedArgument;
import com.qualara.gpl.syntax.function.primitive.PrimitiveArgument;
import com.qualara.gpl.syntax.primitive.UserVariableName;
import com.qualara.gpl.syntax.statement.ProgramStatement;
import com.qualara.gpl.syntax.statement.Specification;
import com.qualara.gpl.syntax.statement.Specifications;
import com.qualara.gpl.syntax.statement.StatementList;
import com.qualara.gpl.syntax.statement.StatementMismatchException;
import com.qualara.vis.specification.action.AddElementActionSpecification;
import com.qualara.vis.specification.element.ElementType;
import com.qualara.vis.util.Copyright;

import java.util.List;

/**
 * An action committed to a GPL specification that adds an element.  If no
 * position expression is provided for the new element, then either the
 * expression of the first existing element is used, or "1" is used if no
 * element is available
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp.\r\n\r\nExample Products: Visualization Platform\r\n\r\n(C) Copyright Example Corp. 2003, 2011\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n\r\n")
public class AddElementGplAction extends AbstractGraphContextualGplAction implements GplAction
{

	private Library lib = GplLibrary.getInstance();
	private AddElementActionSpecification spec;
	
	public AddElementGplAction(AddElementActionSpecification spec)
	{
		super(spec);
		this.spec = spec;
	}
	
	/**
	 * Take the position expression and element type specified in the ActionSpecification and modify
	 * the given GPL specification tree accordingly.
	 */
	public void modify(Specification specification) throws GplActionException
	{
		
		if(specification == null)
			throw new GplActionException("The specification to be modified was null");
		
		Expression positionExpression = null;
		if (spec.getElementPosition() == null)
		{
			// Without a given position, the first element's expression is reused; failing that,
			// the constant "1".
			positionExpression = getFirstElementExpression(specification);
			if (positionExpression == null )
			{
				try 
				{
					positionExpression = ExpressionBuilder.build("1");
				}
				catch(InvalidExpressionException e)
				{
					throw new GplActionException(e);
				}
			}
		}
		else
		{
			try 
			{
				positionExpression = ExpressionBuilder.build(spec.getElementPosition());
				// Only a caller-supplied expression is checked against DATA statements; the reused
				// or constant fallback is not.
				verifyValidExpression(positionExpression, specification);
			}
			catch (InvalidExpressionException e)
			{
				throw new GplActionException(e);
			}
		}
		
		ElementType elementType = spec.getElement();
		// EDGE is rejected before any change is made, and a null element type falls back to POINT.
		if (elementType == ElementType.EDGE)
		{
			throw new GplActionException("Link element not supported in GPL.");
		}
		else if(elementType == null)
		{
			elementType = ElementType.POINT;
		}
		
		StatementList graph = getGraph(specification);
		
		try
		{
			PrimitiveArgument exprs = new PrimitiveArgument(positionExpression);
			FunctionCall algebraFn = new FunctionCall(lib.getFunction("algebra"),exprs);
			FunctionCall positionNFn = new FunctionCall(lib.getFunction("position"),new NamedArgument(algebraFn));
			// The element function is looked up by the enum's string form, so ElementType names
			// must match GPL function names.
			FunctionCall elementNFn = new FunctionCall(lib.getFunction(elementType.toString()),new NamedArgument(positionNFn));
			ProgramStatement element = new ProgramStatement(lib.getStatementLabel("ELEMENT"),elementNFn);
			// A graph block of at least two statements that starts with a GRAPH label gets the
			// element inserted before its last statement; otherwise the element is appended to the
			// specification.
			if(graph.size() >= 2 && GplActionHelper.isGraphLabelStatement(graph.get(0)))
			{				
				int graphEndIdx = specification.indexOf(graph.get(graph.size()-1));
				specification.add(graphEndIdx,element);						
			}
			else
			{
				specification.add(element);
			}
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
	
	/**
	 * Checks all of the variable names used in the given expression and verifies they exist in the
	 * given specification.  If any of these variables are not defined, then a GplActionException is thrown
	 * @param expression
	 * @param specification
	 * @throws GplActionException
	 */
	private void verifyValidExpression(Expression expression, Specification specification) throws GplActionException
	{
		UserVariableName [] varNames = Expressions.getVariableNames(expression);
		for (int i = 0; i < varNames.length; i++) 
		{
			UserVariableName name = varNames[i];
			ProgramStatement varStatement = (ProgramStatement) Specifications.findStatement(specification, lib.getStatementLabel("DATA"), name);
			if (varStatement == null)
			{
				throw new GplActionException("Variable ["+name+"] from expression ["
						+expression.getOriginalExpressionString()+"] not defined in GPL Specification to be modified");
			}
		}
	}
	
	/**
	 * Returns the expression used in the position function of the first element statement,
	 * or null if there are no element statements
	 * @param specification
	 * @return
	 */
	private Expression getFirstElementExpression(Specification specification)
	{
		// This reads elements from the whole specification, not only the target graph block.
		List<ProgramStatement> elementStatements = Specifications.getElementStatements(specification);
		if (elementStatements == null || elementStatements.size() == 0)
			return null;
		ProgramStatement elementStatement = elementStatements.get(0);
		FunctionCall elementFunctionCall = elementStatement.getFunctionCall();
		FunctionCall positionFunction = elementFunctionCall.getNamedArgument(lib.getType("Position"));
		List<FunctionCall> algebraFunctions = FunctionCalls.getFunctionCalls(positionFunction, lib.getType("Algebra"));
		// Assumes the element has a position with at least one algebra call; an empty list here
		// would throw.
		FunctionCall algebraFunction = algebraFunctions.get(0);
		return (Expression) algebraFunction.getPrimitiveArgument(0);
	}

}
