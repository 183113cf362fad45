/*
 * Removes one aesthetic from one element statement of a graph. modify validates both
 * specifications, finds the graph through the inherited getGraph, and picks the element with
 * GplActionHelper.findElementStatement by type and 1-based index. It then drops the element's
 * named parameter whose type SetAestheticGplAction.getType gives for the aesthetic. A missing
 * graph, element or aesthetic parameter ends the call with no change and no error.
 */
package com.qualara.gpl.action;

import com.qualara.gpl.action.exception.GplActionException;
import com.qualara.gpl.syntax.function.FunctionCall;
import com.qualara.gpl.syntax.function.Type;
import com.qualara.gpl.syntax.function.named.NamedArgument;
import com.qualara.gpl.syntax.statement.ProgramStatement;
import com.qualara.gpl.syntax.statement.Specification;
import com.qualara.gpl.syntax.statement.StatementList;
import com.qualara.vis.specification.action.RemoveAestheticActionSpecification;
import com.qualara.vis.specification.aesthetic.AestheticType;
import com.qualara.vis.util.Copyright;

@Copyright("\r\n\r\nLicensed Materials - Property of Example\r\n\r\nExample Products: Visualization Platform\r\n\r\n(C) Copyright Example Corp. 2003, 2011\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n\r\n")
public class RemoveAestheticGplAction extends AbstractGraphContextualGplAction implements GplAction
{

  private RemoveAestheticActionSpecification spec;

  /**
   * Constructs a new <code>RemoveAestheticGplAction</code> object.
   * 
   * @param aestheticSpec the specification describing the actions to be performed by the object.
   */
  public RemoveAestheticGplAction(RemoveAestheticActionSpecification aestheticSpec)
  {
    super(aestheticSpec);
    this.spec = aestheticSpec;

  }

  /*
   * (non-Javadoc)
   * @see com.qualara.gpl.action.GplAction#modify(com.qualara.gpl.syntax.statement.Specification)
   */
  public void modify(Specification specification) throws GplActionException
  {
    if (specification == null)
      throw new GplActionException("The specification to be modified was null");

    // All three selectors must be set. The element index is unboxed for the lookup, and a value
    // below 1 makes findElementStatement throw IllegalArgumentException.
    if (spec == null || spec.getAesthetic() == null || spec.getElement() == null
        || spec.getElementIndex() == null)
      throw new GplActionException("ActionSpecification does not contain sufficient information to pefform action.");

    if (specification == null)
      throw new GplActionException("The specification to be modified was null");
    AestheticType aesthetic = spec.getAesthetic();

    StatementList graphStmt = getGraph(specification);
    if (graphStmt == null)
      return; // nothing to do

    // An element matches the type when its function is named exactly after the type or starts with
    // the type and a dot. The index counts only matching elements, so index 2 returns the second
    // match.
    ProgramStatement elementStmt =
        GplActionHelper.findElementStatement(graphStmt, spec.getElement(), spec.getElementIndex());

    if (elementStmt == null)
      return; // Failed to find the right element statement.

    removeAesthetic(elementStmt.getFunctionCall(), aesthetic);

  }

  /**
   * Removes the <code>AestheticType</code> from the aesthetic attribute of the supplied
   * <code>FunctionCall</code>.
   */
  private void removeAesthetic(FunctionCall functionCall, AestheticType aestheticType)
  {
    Type aestheticTypeType = SetAestheticGplAction.getType(aestheticType);
    // Checked only when assertions are enabled; otherwise a different argument type fails with
    // ClassCastException on the cast below.
    assert functionCall.getArgument() instanceof NamedArgument : "FunctionCall for element doesn't have correct argument type";
    NamedArgument namedArgument = (NamedArgument) functionCall.getArgument();
    // look for existing aesthetic attribute
    FunctionCall current = namedArgument.getParameter(aestheticTypeType);
    // An element without this aesthetic is left unchanged.
    if (current != null)
      namedArgument.removeParameter(current);

  }

}
