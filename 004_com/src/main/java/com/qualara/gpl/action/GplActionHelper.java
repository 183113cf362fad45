package com.qualara.gpl.action;

import com.qualara.gpl.semantics.GplLibrary;
import com.qualara.gpl.semantics.Library;
import com.qualara.gpl.syntax.expressions.Expression;
import com.qualara.gpl.syntax.function.Function;
import com.qualara.gpl.syntax.function.FunctionCall;
import com.qualara.gpl.syntax.function.FunctionCalls;
import com.qualara.gpl.syntax.statement.ProgramStatement;
import com.qualara.gpl.syntax.statement.Specifications;
import com.qualara.gpl.syntax.statement.Statement;
import com.qualara.gpl.syntax.statement.StatementLabel;
import com.qualara.gpl.syntax.statement.StatementList;
import com.qualara.vis.specification.element.ElementType;
import com.qualara.vis.util.Copyright;

import java.util.ArrayList;
import java.util.List;

/**
 * <code>GplActionHelper</code>
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Example\r\n\r\nExample Products: Visualization Platform\r\n\r\n(C) Copyright Example Corp. 2003, 2011\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n\r\n")
class GplActionHelper
{
  private static final Library lib = GplLibrary.getInstance();

  private static final String NULL_SPEC_MESSAGE = "Specification argument not allowed to be null";
  private static final String INDEX_RANGE_MESSAGE = "Index must be greater than 0";
  
  /**
   * Finds the <i>n</i><sup>th</sup> of the specified <i>type</i>
   * element statement in the specified graph statement list. The 
   * element type may be <code>null</code>, in which case the element's 
   * actual type is irrelevant to the search. An element matches a type when its
   * function name equals the type name or starts with the type name followed by a dot.
   *
   * @param graphStatement the <code>StatementList</code> of statments 
   * representing the GPL graph structure within which 
   * statement searching should be conducted (required)
   * @param elementType the type of element for which to search; a 
   * <code>null</code> value is treated as a 'wildcard' 
   * match-everything value.
   * @param elementIndex the index of the element; elements are indexed starting at 1.
   * @return the element statement, if any, matching the search criteria;
   * when no matching statement is found, <code>null</code> is returned.
   * @throws IllegalArgumentException if <code>elementIndex</code> is 
   * less than 1.
   * @throws NullPointerException if <code>graphStatement</code> is 
   * <code>null</code>.
   */
  public static ProgramStatement findElementStatement(StatementList graphStatement,
                                                      ElementType elementType,
                                                      int elementIndex)
  {
    if (graphStatement == null)
      throw new NullPointerException(NULL_SPEC_MESSAGE);
    
    if (elementIndex < 1)
      throw new IllegalArgumentException(INDEX_RANGE_MESSAGE);
    
    // matchIndex counts only elements that match the type, so the requested index is the nth
    // match, not the nth element.
    int matchIndex = 0;
    List elementStmts = Specifications.getElementStatements(graphStatement);  
    // This is an early exit only; a list with enough elements can still hold too few matches,
    // which ends in null below.
    if (elementStmts.size() < (elementIndex))
      return null; // nothing to do if less than index of element

    // With elementIndex 2 and type "point", the statements point, line, point.jitter give
    // point.jitter, the second match.
    for (int i = 0, n = elementStmts.size(); i < n; i++)
    {
      ProgramStatement stmt = (ProgramStatement) elementStmts.get(i);
      FunctionCall func = stmt.getFunctionCall();
      Function function = func.getFunction();
      if (matches(function, elementType))
      {
        if ((elementIndex - 1) == matchIndex)
          return (ProgramStatement) elementStmts.get(i);
        ++matchIndex;
      }
    }
    
    return null;
  }
  
  /**
   * Indicates whether or not the given statement is a <i>graph</i> statement. 
   * @param statement the statement in question.
   * @return <code>true</code> if <code>statement</code> is a GPL 
   * <i>graph</i> statement, else <code>false</code>. If <code>statement</code> is 
   * <code>null</code>, <code>false</code> is returned.
   */
  public static boolean isGraphLabelStatement(Statement statement)
  {
    if (statement == null)
      return false;
    
    StatementLabel label = lib.getStatementLabel("GRAPH");      
    // The statement's own label is dereferenced, so a statement with a null label would throw
    // here.
    return statement.getLabel().equals(label);
  }

  /**
   * Returns a list of the element statements contained within the <code>graph</code>. 
   * @param graphStatement the <i>graph</i> label statement.
   * @return a list of statement objects comprising the elements; <code>null</code> if no elements
   * are present or <code>graphStatement</code> is <code>null</code>.
   */
  public static List getElementStatements(StatementList graphStatement)
  {
    if (graphStatement == null)
      return null;
 
    List elementList = new ArrayList();
    List slist = graphStatement.getStatements();
    int slistSize = slist.size();
    StatementLabel label = lib.getStatementLabel("ELEMENT");
    for (int i = 0; i < slistSize; i++)
    {
      Statement statement = (Statement) slist.get(i);
      if (label.equals(statement.getLabel()))
      {
        elementList.add(statement);
      }
    }
    
    // An empty result is reported as null rather than an empty list, so callers must check for
    // null.
    if (elementList.isEmpty())
      return null;
    
    return elementList;
  }

  /**
   * Determines the maximum position dimensionality of all the elements in the specification. 
   * @param graphStatement the <i>graph</i> label statement.
   * @return the max dimensionality.
   */
  public static int determineMaxPositionDimensionality(StatementList graphStatement)
  {
    List elementStatements = Specifications.getElementStatements(graphStatement);
    int maxDimensionality = 0;
    for (int elementIndex = 0; elementIndex < elementStatements.size(); ++elementIndex)
    {
      ProgramStatement stmt = (ProgramStatement) elementStatements.get(elementIndex);
      List posExprList = FunctionCalls.getFunctionCalls(
          stmt.getFunctionCall().getNamedArgument(lib.getType("Position")), lib.getType("Algebra"));
      // The search stops as soon as any element lacks a position and returns 0, even if earlier
      // elements had one.
      if (posExprList.isEmpty())
        return 0; // Elements have no position specified
      FunctionCall posExpr = (FunctionCall) posExprList.get(0);
      // Only the first Algebra call's first argument is measured; any further position expressions
      // are ignored.
      Expression expr = (Expression) posExpr.getPrimitiveArgument(0); // the position expression is the first argument
      if (expr.getDimensionCount() > maxDimensionality)
        maxDimensionality = expr.getDimensionCount();
    }
    return maxDimensionality;
  }

  private static boolean matches(Function function, ElementType elementType)
  {
    assert function.getReturnType().equals(lib.getType("ELEMENT"));
    if (elementType == null)
      return true;
    // Names match exactly or by dotted prefix, so "point" matches "point.jitter" but not "points".
    if (function.getName().equals(elementType.toString()))
      return true;
    if (function.getName().startsWith(elementType.toString() + "."))
      return true;
    return false;
  }
}
