/*
 * Unchecked exception for use of a visualization that has been disposed of. It exposes the
 * visualization through a public final field and fixes the message at construction.
 */
package com.qualara.vis.exception;

import com.qualara.vis.Visualization;
import com.qualara.vis.util.Copyright;

@Copyright("\r\n" + "\r\n" + "Licensed Materials - Property of ExampleCo\r\n" + "\r\n"
    + "ExampleCo Products: Visualization Platform\r\n" + "\r\n"
    + "(C) Copyright ExampleCo Corp. 2003, 2011\r\n" + "\r\n"
    + "US Government Users Restricted Rights - Use, duplication or\r\n"
    + "disclosure restricted by GSA ADP Schedule Contract with ExampleCo Corp.\r\n"
    + "\r\n")
public final class VisualizationDisposedException extends VisualizationRuntimeException {

  /**
   * Public and final, so handlers can read which visualization failed, but cannot replace it.
   */
  public final Visualization visualization;
  public VisualizationDisposedException(Visualization visualization) {
    // The message uses the visualization's toString at this moment; a null visualization prints as
    // "null" and is still accepted.
    super("Visualization "+visualization+" has been disposed of, and is no longer usable");
    this.visualization = visualization;
  }
}
