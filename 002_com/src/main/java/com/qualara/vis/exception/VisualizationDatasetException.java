/*
 * Reports a dataset that could not be found, storing the dataset text as the connection reason
 * with an optional cause.
 */
package com.qualara.vis.exception;

import com.qualara.vis.util.Copyright;

@Copyright("\r\n" + "\r\n" + "Licensed Materials - Property of ExampleCo\r\n" + "\r\n"
    + "ExampleCo Products: Visualization Platform\r\n" + "\r\n"
    + "(C) Copyright ExampleCo Corp. 2003, 2011\r\n" + "\r\n"
    + "US Government Users Restricted Rights - Use, duplication or\r\n"
    + "disclosure restricted by GSA ADP Schedule Contract with ExampleCo Corp.\r\n"
    + "\r\n")
public class VisualizationDatasetException extends VisualizationConnectionException {

  public VisualizationDatasetException(String s, Throwable e) {
    super(e);

    setReason(s);
  }
  public VisualizationDatasetException(String s) {
    // Delegates with a null cause, so both constructors set the reason in the same way.
    this(s,null);
  }

  @Override
  public String getMessage() {
    // A reason of sales gives "Could not find dataset sales", and a null reason prints "null".
    return "Could not find dataset " + getReason();
  }

}
