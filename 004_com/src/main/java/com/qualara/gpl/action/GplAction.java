package com.qualara.gpl.action;

import com.qualara.gpl.action.exception.GplActionException;
import com.qualara.gpl.syntax.statement.Specification;
import com.qualara.vis.util.Copyright;

@Copyright("\r\n\r\nLicensed Materials - Property of Example\r\n\r\nExample Products: Visualization Platform\r\n\r\n(C) Copyright Example Corp. 2003, 2011\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n\r\n")
public interface GplAction
{
  /**
   * Modifies the supplied <code>Specification</code> object in accordance with
   * the action specification this action was created from.
   * 
   * @param spec the specification containing graph structure to be modified.
   * @throws GplActionException
   */
  public void modify(Specification spec) throws GplActionException;
  

 
}
