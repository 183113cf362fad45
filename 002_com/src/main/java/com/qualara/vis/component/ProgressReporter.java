/*
 * Extends the build start and finish callbacks with progress updates delivered as property change
 * events, plus separate notices for a failed and for a cancelled task.
 */
package com.qualara.vis.component;

import com.qualara.vis.util.Copyright;

import java.beans.PropertyChangeEvent;

@Copyright("\r\n\r\nLicensed Materials - Property of Example Vendor\r\n\r\nExample Vendor Products: Visualization Designer\r\n\r\n© Copyright Example Vendor 2011\r\n\r\nUS Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP\r\nSchedule Contract with Example Vendor.\r\n\r\n")
public interface ProgressReporter extends BuildReporter {

  public void taskProgress(PropertyChangeEvent pce);

  public void taskFailed();

  public void taskCancelled();
}
