/*
 * Shared message texts for three action failures: a null target specification, an action
 * specification missing needed fields, and an action that can apply to only one graph. The
 * interface is package-private, so only this package can read them.
 */
package com.qualara.gpl.action;

import com.qualara.vis.util.Copyright;

@Copyright("\r\n\r\nLicensed Materials - Property of Example\r\n\r\nExample Products: Visualization Platform\r\n\r\n(C) Copyright Example Corp. 2003, 2011\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n\r\n")
interface GplActionMessageConstants
{
  public static final String MODIFY_EMPTY_SPEC = "The specification to be modified was null";
  public static final String SPECIFICATION_INSUFFICIENT = "ActionSpecification does not contain sufficient information to pefform action.";
  public static final String NEED_ONE_GRAPH = "Can only apply an action to a single graph";
}
