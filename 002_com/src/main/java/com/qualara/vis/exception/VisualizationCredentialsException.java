/*
 * Reports the resources that could not be reached. The list is kept in a field, and its string
 * form is fixed into the reason once, at construction.
 */
package com.qualara.vis.exception;

import com.qualara.vis.util.Copyright;

import java.util.List;

@Copyright("\r\n" + "\r\n" + "Licensed Materials - Property of ExampleCo\r\n" + "\r\n"
    + "ExampleCo Products: Visualization Platform\r\n" + "\r\n"
    + "(C) Copyright ExampleCo Corp. 2003, 2011\r\n" + "\r\n"
    + "US Government Users Restricted Rights - Use, duplication or\r\n"
    + "disclosure restricted by GSA ADP Schedule Contract with ExampleCo Corp.\r\n"
    + "\r\n")
public class VisualizationCredentialsException extends VisualizationConnectionException {
  private List<String> couldNotConnectToList;

  public VisualizationCredentialsException(List<String> couldNotConnectToList) {
    this.couldNotConnectToList = couldNotConnectToList;
    // Later changes to the list do not show in the message, and a null list throws
    // NullPointerException here; a standard list of db1 and db2 gives "Could not connect to
    // resources: [db1, db2]".
    setReason("Could not connect to resources: " + couldNotConnectToList.toString());
  }

  @Override
  public String getMessage() {
    // Returns the reason unchanged, with no extra prefix.
    return getReason();
  }

}
