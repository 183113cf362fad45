/*
 * Rewrites a GPL specification so that one element statement in its graph maps a variable to an
 * aesthetic. modify checks the action settings, finds the graph statement list through the
 * inherited getGraph, and locates the element statement by element and index through
 * GplActionHelper. It then hands that statement's function call to applyVariableAesthetic. That
 * method either overwrites the algebra expression of an aesthetic argument already present, or
 * builds a new aesthetic(algebra(expression)) call and appends it to the element's named
 * arguments. All function and type lookups go through one shared GplLibrary instance.
 */
package com.qualara.gpl.action;

import com.qualara.gpl.action.exception.GplActionException;
import com.qualara.gpl.semantics.GplLibrary;
import com.qualara.gpl.semantics.Library;
import com.qualara.gpl.syntax.expressions.Expression;
import com.qualara.gpl.syntax.expressions.ExpressionBuilder;
import com.qualara.gpl.syntax.expressions.InvalidExpressionException;
import com.qualara.gpl.syntax.function.ArgumentException;
import com.qualara.gpl.syntax.function.FunctionCall;
import com.qualara.gpl.syntax.function.Type;
import com.qualara.gpl.syntax.function.named.NamedArgument;
import com.qualara.gpl.syntax.function.primitive.PrimitiveArgument;
import com.qualara.gpl.syntax.statement.Specification;
import com.qualara.gpl.syntax.statement.StatementList;
import com.qualara.vis.specification.action.SetAestheticActionSpecification;
import com.qualara.vis.specification.aesthetic.AestheticType;
import com.qualara.vis.util.Copyright;

import java.util.List;

/**
 * An action to set an aesthetic for a variable
 * 
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp.\r\n\r\nExample Products: Visualization Platform\r\n\r\n(C) Copyright Example Corp. 2003, 2011\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n\r\n")
public class SetAestheticGplAction extends AbstractGraphContextualGplAction implements GplAction {

	/**
	 * Held in its concrete type so modify can read the aesthetic, element, element index and
	 * variable.
	 */
	private SetAestheticActionSpecification spec;
	/**
	 * Resolves names such as "algebra" and each aesthetic's toString into library functions and
	 * their return types.
	 */
	private static Library lib = GplLibrary.getInstance();

	/**
	 * Constructor
	 * 
	 * @param spec
	 */
	public SetAestheticGplAction(SetAestheticActionSpecification spec) {
		super(spec);
		this.spec = spec;
	}

	public void modify(Specification spec) throws GplActionException {
		// An incomplete action is a silent no-op, and it is checked before the target, so a null
		// target paired with an incomplete action does not throw.
		if (this.spec == null || this.spec.getAesthetic() == null || this.spec.getElement() == null || this.spec.getVariable() == null) {
			return; // nothing to do
		}

		final String stringValue = this.spec.getVariable();

		// Only reached once the action is complete, where a missing target is an error.
		if (spec == null) {
			throw new GplActionException("The specification to be modified was null");
		}

		final AestheticType aesthetic = this.spec.getAesthetic();
		final StatementList graphStatementList = getGraph(spec);

		// see if we got something
		if (graphStatementList == null) {
			return;
		}

		// The element statement's function call is the parent under which the aesthetic sits as a
		// named argument.
		FunctionCall parentFC = GplActionHelper.findElementStatement(graphStatementList, this.spec.getElement(), this.spec.getElementIndex()).getFunctionCall();
		applyVariableAesthetic(parentFC, aesthetic, stringValue);
	}

	/**
	 * add or set an aesthetic in the function call provided
	 * @param parentFC the element statement function call
	 * @param stringValue the variable name
	 * @throws GplActionException 
	 */
	private void applyVariableAesthetic(final FunctionCall parentFC, final AestheticType aestheticType,
			final String stringValue) throws GplActionException {
		if (parentFC == null) {
			return; // nothing to do
		}
		// An existing aesthetic is found among the parent's named arguments by the return type of
		// the library function named after the aesthetic, as in getType.
		final Type aestheticFunctionType = getType(aestheticType);
		final FunctionCall aestheticFunctionCall = parentFC.getNamedArgument(aestheticFunctionType );
		// Any exception raised while parsing the variable or editing arguments, including a failed
		// cast, reaches the caller wrapped in GplActionException.
		try{
			if( aestheticFunctionCall == null ){
				addAesthetic(parentFC, aestheticType, stringValue);
			}else{
				modifyAesthetic(aestheticFunctionCall, stringValue);
			}
		}catch(Exception e){
			throw new GplActionException(e);
		}
	}

	/**
	 * Clears the primitives of the existing aesthetic's Algebra argument and puts in the single
	 * expression parsed from the variable name, so an earlier mapping is replaced, not extended.
	 */
	private void modifyAesthetic(FunctionCall aestheticFunctionCall, final String stringValue) throws InvalidExpressionException {
		final FunctionCall algebraFunctionCall = aestheticFunctionCall.getNamedArgument(lib.getType("Algebra"));
		final Expression setExpression = ExpressionBuilder.build(stringValue);
		final PrimitiveArgument primitiveArgument = (PrimitiveArgument) algebraFunctionCall.getArgument();
		final List primitiveList = primitiveArgument.getPrimitives();
		primitiveList.clear();
		primitiveList.add(setExpression);
	}

	/**
	 * For a variable sales and an aesthetic whose toString is color, this builds
	 * color(algebra(sales)) and appends it to the parent's named argument.
	 */
	private void addAesthetic(FunctionCall parentFC, AestheticType aestheticType, final String stringValue) throws InvalidExpressionException, ArgumentException {
		final Expression e = ExpressionBuilder.build(stringValue);
		final FunctionCall algebra = new FunctionCall(lib.getFunction("algebra"),
				new PrimitiveArgument(e));
		final FunctionCall newAestheticFunctionCall = new FunctionCall(lib.getFunction(aestheticType.toString()),new NamedArgument(algebra));

		final NamedArgument namedArgument = (NamedArgument) parentFC.getArgument();
		namedArgument.addParameter(newAestheticFunctionCall );
	}

	/**
	 * Package-visible so other actions can match aesthetic arguments by the same type.
	 */
	static Type getType(AestheticType at){
		return lib.getFunction(at.toString()).getReturnType();
	}
	
}
