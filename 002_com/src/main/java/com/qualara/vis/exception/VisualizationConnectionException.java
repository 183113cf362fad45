/*
 * Abstract base for connection failures that holds a reason string, which subclasses set after
 * construction and read in their own getMessage. Its constructors are package-private, so only
 * classes in this package can subclass it.
 */
package com.qualara.vis.exception;

import com.qualara.vis.util.Copyright;

@Copyright("\r\n" + "\r\n" + "Licensed Materials - Property of ExampleCo\r\n" + "\r\n"
    + "ExampleCo Products: Visualization Platform\r\n" + "\r\n"
    + "(C) Copyright ExampleCo Corp. 2003, 2011\r\n" + "\r\n"
    + "US Government Users Restricted Rights - Use, duplication or\r\n"
    + "disclosure restricted by GSA ADP Schedule Contract with ExampleCo Corp.\r\n"
    + "\r\n")
abstract public class VisualizationConnectionException extends VisualizationSystemException {

  /**
   * Null until setReason runs, and not final, so it can still be changed after the exception is
   * created.
   */
  private String reason;
  
  VisualizationConnectionException(final Throwable e) {
    super(e);
  }
  VisualizationConnectionException() {
  }
  
  public String getReason() {
    return reason;
  }
  public void setReason(String reason) {
    this.reason=reason;
  }
}
