package com.qualara.vis.deployment.exception;

import com.qualara.vis.util.Copyright;

/**
 * This exception is thrown when evaluating a GPL template fails.
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp.\r\n\r\nExample Products: Visualization Platform\r\n\r\n(C) Copyright Example Corp. 2003, 2011\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n\r\n")
public class GplTemplateEvaluationException extends GplTemplateException {

  /**
   * For evaluation failures that have a message but no underlying cause.
   */
  public GplTemplateEvaluationException(String message) {
    super(message);
  }
  /**
   * @param throwable the encapsulated throwable
   */
  public GplTemplateEvaluationException(Throwable throwable) {
    // Keeps the underlying failure as the cause.
    super(throwable);
  } // GplTemplateEvaluationException
}
