package com.qualara.vis.deployment.exception;

import com.qualara.vis.util.Copyright;

/**
 * The highlevel encapsulating exception class for GPL template errors.
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp.\r\n\r\nExample Products: Visualization Platform\r\n\r\n(C) Copyright Example Corp. 2003, 2011\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n\r\n")
public abstract class GplTemplateException extends Exception {

  /**
   * Subclasses using this form override getMessage with a fixed text.
   */
  public GplTemplateException() {
  } // GplTemplateException
  
  /**
   * Protected, so only subclasses can supply a message directly.
   */
  protected GplTemplateException(String message) {
    super(message);
  }
  
  /**
   * @param throwable the encapsulated throwable
   */
  public GplTemplateException(Throwable throwable) {
    super(throwable);
  } // GplTemplateException

}
