package com.qualara.vis.deployment.exception;

import com.qualara.vis.util.Copyright;

/**
 * Thrown when tokens provided during evaluation are not defined in the template.
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp.\r\n\r\nExample Products: Visualization Platform\r\n\r\n(C) Copyright Example Corp. 2003, 2011\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n\r\n")
public class InvalidTokenException extends GplTemplateException {

  public InvalidTokenException() {
    super();
  } // InvalidTokenException

  /**
   * @param throwable the encapsulated throwable
   */
  public InvalidTokenException(Throwable throwable) {
    super(throwable);
  } // InvalidTokenException

  @Override
  public String getMessage() {
    // Always this fixed text; any wrapped cause is reachable only through getCause.
    return "Tokens not defined in the template provided during evaluation";

  }
}
