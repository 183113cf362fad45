package com.qualara.vis.deployment.exception;

import com.qualara.vis.util.Copyright;

/**
 * This is the encapsulation of any exception thrown while building a
 * deployment specification.
 *  
 */

@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp.\r\n\r\nExample Products: Visualization Platform\r\n\r\n(C) Copyright Example Corp. 2003, 2011\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n\r\n")
public class DeploymentException extends Exception {

  /**
   * @param throwable The encapsulated exception
   */
  public DeploymentException(Throwable throwable) {
    // Wraps the underlying cause so parse and specification failures surface as one checked type.
    super(throwable);
  } // DeploymentException   

} // DeploymentException
