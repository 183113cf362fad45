/*
 * Removes one ELEMENT statement from the graph that the action targets, picked by element type and
 * a 1-based index, and can then add a point element in its place. modify gets the graph through
 * the inherited getGraph, looks up the statement with getElementStatement and removes it from the
 * specification. If createDefault is true and no ELEMENT statements are left, it adds a comment
 * and a point element built from the removed statement's position. The nested Debugger class gives
 * package code access to the private static lookups.
 */
package com.qualara.gpl.action;

import com.qualara.gpl.action.exception.GplActionException;
import com.qualara.gpl.semantics.GplLibrary;
import com.qualara.gpl.semantics.Library;
import com.qualara.gpl.syntax.expressions.ExpressionBuilder;
import com.qualara.gpl.syntax.expressions.InvalidExpressionException;
import com.qualara.gpl.syntax.function.ArgumentException;
import com.qualara.gpl.syntax.function.FunctionCall;
import com.qualara.gpl.syntax.function.named.NamedArgument;
import com.qualara.gpl.syntax.function.primitive.PrimitiveArgument;
import com.qualara.gpl.syntax.statement.CommentStatement;
import com.qualara.gpl.syntax.statement.ProgramStatement;
import com.qualara.gpl.syntax.statement.Specification;
import com.qualara.gpl.syntax.statement.Statement;
import com.qualara.gpl.syntax.statement.StatementLabel;
import com.qualara.gpl.syntax.statement.StatementList;
import com.qualara.gpl.syntax.statement.StatementMismatchException;
import com.qualara.vis.specification.action.RemoveElementActionSpecification;
import com.qualara.vis.specification.element.ElementType;
import com.qualara.vis.util.Copyright;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * This class implements actions that remove a particular element from the graph.
 * 
 *
 */
@Copyright( "\r\n\r\nLicensed Materials - Property of IBM\r\n\r\nIBM SPSS Products: Visualization Platform\r\n\r\n(C) Copyright IBM Corp. 2003, 2011\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with IBM Corp.\r\n\r\n" )
public class RemoveElementGplAction extends AbstractGraphContextualGplAction implements GplAction {

	private static final Library lib = GplLibrary.getInstance();
	
	private final RemoveElementActionSpecification spec;
	
	final Debugger debugger = new Debugger();
	
	public RemoveElementGplAction(RemoveElementActionSpecification spec) {
		super(spec);
		this.spec = spec;
	}

	private static final String ELEMENT_DOES_NOT_EXIST = "The element to be removed does not exist";

	/**
	 * Evaluate this GPL action on the passed Specification.
	 * 
	 * @param specification Then Specification to be modified.
	 * @throws GplActionException Cannot find the included elements.
	 */
	public void modify(Specification specification) throws GplActionException {
		// Checked before getGraph so that a null input fails with a GplActionException.
		if(specification == null) 
			throw new GplActionException("The specification to be modified was null");
		
		StatementList graph = getGraph(specification);
		
		// Find the element
		Integer indexPrimitive = spec.getIndex();
		
		// getElementStatement throws when nothing matches, so it never returns null here, and the
		// assert below only records that rule.
		ProgramStatement selectedElement = getElementStatement(graph, spec.getElement(), indexPrimitive);
		
		assert selectedElement != null;
		
		specification.remove(selectedElement);
		Boolean createDefault = spec.getCreateDefault();
		// A null createDefault counts as false. The emptiness check runs after the removal, so a
		// default is added only when the removed statement was the last ELEMENT statement listed.
		if(createDefault!= null && createDefault.booleanValue() && getElementStatements(specification).isEmpty()) {
			// Built from the removed statement so that the new element keeps that statement's
			// position argument.
			ProgramStatement defaultElement = createDefaultStatement(selectedElement);
			// Both statements go to the end of the specification, with the comment placed before
			// the element.
			specification.add(new CommentStatement("*** Default element ***"));
			specification.add(defaultElement);
		}
	}
	
	/**
	 * Builds point(position, size(algebra(size."0px"))), reusing the Position named argument from
	 * the removed element, and wraps every checked exception in a GplActionException.
	 */
	private static ProgramStatement createDefaultStatement(ProgramStatement selectedElement) throws GplActionException { 
		try {
			FunctionCall positionCall = selectedElement.getFunctionCall();
			FunctionCall positionArgument = positionCall.getNamedArgument(lib.getType("Position"));
			FunctionCall algebraArgument = new FunctionCall(lib.getFunction("algebra"), 
																  new PrimitiveArgument(ExpressionBuilder.build("size.\"0px\"")));
			FunctionCall sizeArgument = new FunctionCall(lib.getFunction("size"), new NamedArgument(algebraArgument));
			FunctionCall pointExpr = new FunctionCall(lib.getFunction("point"), 
															 new NamedArgument(positionArgument, sizeArgument));
			return new ProgramStatement(lib.getStatementLabel("ELEMENT"), pointExpr);
		} catch (ArgumentException e) {
			throw new GplActionException("Never should happen", e);
		} catch (StatementMismatchException e) {
			throw new GplActionException("Never should happen", e);
		} catch (InvalidExpressionException e) {
			throw new GplActionException("Never should happen", e);
		}
	}
	
	private static ProgramStatement getElementStatement(StatementList graph, ElementType element, Integer indexPrimitive) throws GplActionException {
		// A null index means the first matching element. For example, null gives 1 and 3 stays 3,
		// while 0 or any negative value is rejected below.
		int index = indexPrimitive == null ? 1 : indexPrimitive.intValue();
		
		// Element indices start at 1.
		if(index < 1)
			throw new GplActionException("Index 0 does not exist");
		
		// A null result here means no matching element was found at that position, and the next
		// line turns it into an exception.
		ProgramStatement selectedElement = GplActionHelper.findElementStatement(graph, element, index);
		
		if(selectedElement == null) throw new GplActionException(ELEMENT_DOES_NOT_EXIST);
		
		return selectedElement;
	}
	
	/**
	 * Keeps only statements whose label equals ELEMENT, in their original order. The list is sized
	 * to the input so it never needs to grow.
	 */
	private static List getElementStatements(StatementList graph) {
		List statements = graph.getStatements();
		List elementStatements = new ArrayList(statements.size());
		StatementLabel element = lib.getStatementLabel("ELEMENT");
		for (Iterator iter = statements.iterator(); iter.hasNext();) {
			Statement s = (Statement) iter.next();
			if (s.getLabel().equals(element)) 
				elementStatements.add(s);
		}
		return elementStatements;
	}
	
	/**
	 * Static pass-throughs that let package code, such as tests, call the private lookups without
	 * building an action.
	 */
	static final class Debugger {
		static List getElementStatements(StatementList graph) {
			return RemoveElementGplAction.getElementStatements(graph);
		}
		
		static ProgramStatement getElementStatement(StatementList graph, ElementType element, Integer indexPrimitive) throws GplActionException {
			return RemoveElementGplAction.getElementStatement(graph, element, indexPrimitive);
		}
	}
}
