package com.qualara.gpl.action;

import com.qualara.gpl.action.exception.GplActionException;
import com.qualara.gpl.semantics.GplLibrary;
import com.qualara.gpl.semantics.Library;
import com.qualara.gpl.syntax.expressions.Expression;
import com.qualara.gpl.syntax.expressions.ExpressionBuilder;
import com.qualara.gpl.syntax.expressions.InvalidExpressionException;
import com.qualara.gpl.syntax.function.ArgumentException;
import com.qualara.gpl.syntax.function.FunctionCall;
import com.qualara.gpl.syntax.function.FunctionCalls;
import com.qualara.gpl.syntax.function.Type;
import com.qualara.gpl.syntax.function.named.NamedArgument;
import com.qualara.gpl.syntax.function.primitive.PrimitiveArgument;
import com.qualara.gpl.syntax.statement.ProgramStatement;
import com.qualara.gpl.syntax.statement.Specification;
import com.qualara.gpl.syntax.statement.Specifications;
import com.qualara.gpl.syntax.statement.StatementList;
import com.qualara.vis.specification.action.AddPanelActionSpecification;
import com.qualara.vis.util.Copyright;

import java.util.List;

@Copyright
public class AddPanelGplAction extends AbstractGraphContextualGplAction implements GplAction
{

	private static final Library lib = GplLibrary.getInstance();

	private AddPanelActionSpecification spec;

	public AddPanelGplAction(AddPanelActionSpecification spec)
	{
		super(spec);
		this.spec = spec;
	}

	/**
	 * Apply AddPanelGplAction to the GPL Specification.
	 *
	 * @param gplSpec the spec to be modified.
	 */
	public void modify(Specification gplSpec) throws GplActionException
	{
		// verify what is being asked for
		if(gplSpec == null || spec == null) return;

		String varName = spec.getVariableName();

		StatementList graphSpec = getGraph(gplSpec);
		List elementStatements = GplActionHelper.getElementStatements(graphSpec);
		if(elementStatements == null) return;

		// get all positions
		Type posType = lib.getType("Position");

		ProgramStatement[] elementArray = (ProgramStatement[])elementStatements.toArray(new ProgramStatement[elementStatements.size()]);

		// generate the expression post fix, the variable that will be multiplied to the algebra expressions
		String idVarPostfix = createExpressionPostfix(varName, graphSpec);
		FunctionCall function;
		for(int i = 0; i < elementArray.length; i++)
		{
			function = elementArray[i].getFunctionCall();
			// This may be null if the element has no position argument.
			function = function.getNamedArgument(posType);
			List algebras = FunctionCalls.getFunctionCalls(function, lib.getType("Algebra"));

			FunctionCall algebraFC = null;
			try
			{
				// With no algebra present, an algebra holding only the panel variable is added. It
				// is placed under the innermost Density or Statistic call so that it reaches the
				// data.
				if(algebras.isEmpty())
				{
						Expression expr = ExpressionBuilder.build(idVarPostfix);
						PrimitiveArgument arg = new PrimitiveArgument(expr);
						FunctionCall idExpr = new FunctionCall(lib.getFunction("algebra"), arg);
						function = getParentForAlgebra(function);
						((NamedArgument)function.getArgument()).addParameter(idExpr);
				}
				else
				{
					//get position function 'algebra' expression from current element statement, multiply it by the id var, and update value
						algebraFC = (FunctionCall)algebras.get(0);
					Expression algebraExpr = (Expression)algebraFC.getPrimitiveArgument(0);
					// The existing expression is parenthesised before being multiplied. Without
					// this, a blend such as a+b would bind only b to the panel variable.
					Expression prepend = ExpressionBuilder.build("(" + algebraExpr.toString() + ")*" + idVarPostfix);
					((PrimitiveArgument)algebraFC.getArgument()).replaceValue(prepend);
				}
			}
			catch(InvalidExpressionException e)
			{
				throw new GplActionException("Could not add panelling as resultant expression is invalid.", e);
			}
			catch(ArgumentException e)
			{
				throw new GplActionException("Could not add panelling as resultant expression algebra is invalid.", e);
			}

		}
	}

	private FunctionCall getParentForAlgebra(FunctionCall function)
	{
		// Nested Density and Statistic calls are searched first, and the deepest one found is
		// returned.
		FunctionCall parentCheck = function.getNamedArgument(lib.getType("Density"));
		if(parentCheck != null)
			return getParentForAlgebra(parentCheck);
		parentCheck = function.getNamedArgument(lib.getType("Statistic"));
		if(parentCheck != null)
			return getParentForAlgebra(parentCheck);
		return function;
	}

	/**
	 * Determine a position Algebra expression postfix to insert the panelling variable at a suitable dimensional location.
	 *
	 * @param varName the unique id var.
	 * @param graphSpec the graph whose COORD statements and position dimensionality decide the padding.
	 */
	private String createExpressionPostfix(String varName, StatementList graphSpec)
	{
		// with a COORD statement the variable is used as is
		if(!Specifications.getStatements(graphSpec, lib.getStatementLabel("COORD")).isEmpty())
			return varName;
		else
		{
			int maxDimensional = GplActionHelper.determineMaxPositionDimensionality(graphSpec);
			// Without a COORD statement, "1*" factors pad the expression to two dimensions so the
			// variable becomes a panel dimension. Example: 1-D gives "1*" + var, 2-D gives var,
			// and 3 or more dimensions also give var alone.
			int variablesToRemove = maxDimensional < 3 ? 2 - maxDimensional : 0;
			String prefix = "";
			for(int i = 0; i< variablesToRemove; ++i)
				prefix += "1*"; 
			return prefix += varName;
	}
}
}
