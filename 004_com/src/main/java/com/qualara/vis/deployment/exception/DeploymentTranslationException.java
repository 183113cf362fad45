package com.qualara.vis.deployment.exception;

import com.qualara.vis.util.Copyright;

/**
 * The top level exception class for translation problems
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp.\r\n\r\nExample Products: Visualization Platform\r\n\r\n(C) Copyright Example Corp. 2003, 2011\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n\r\n")
public class DeploymentTranslationException extends Exception {

  /**
   * Used by subclasses such as ActionUnavailableTranslationException that supply their own
   * message.
   */
  public DeploymentTranslationException() {
    super();
  } // DeploymentTranslationException

  /**
   * @param throwable the encapsulated exception
   */
  public DeploymentTranslationException(Throwable throwable) {
    // Wraps parser, action, translator and IO failures under one checked type.
    super(throwable);
  } // DeploymentTranslationException

} // DeploymentTranslationException
