package com.qualara.vis.map.model;

import com.qualara.vis.map.swing.Point;
import com.qualara.vis.util.Copyright;
import com.qualara.vis.util.task.Progress;
import com.qualara.vis.util.task.Task;

/**
 * Task which moves a feature label.
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Sample Vendor\r\n\r\nSample Products: Visualization Designer\r\n\r\n\u00a9 Copyright Sample Vendor 2011\r\n\r\nUS Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP\r\nSchedule Contract with Sample Vendor.\r\n\r\n")
public class MoveFeatureLabelTask extends Task<VisMap>
{
  /**
   * Creates a new task which moves the specified feature label.
   * @param feature the feature whose label should be moved
   * @param newValue the new location
   */
  public MoveFeatureLabelTask(Feature feature, Point newValue)
  {
    this.feature = feature;
    this.newValue = newValue;
    getProgress().setIndeterminate(false);
  }

  @Override
  protected VisMap execute() throws InterruptedException
  {
    // The map is never modified here, but it is still read so it can be returned as this task's
    // result.
    VisMap map = (VisMap) getInput("previousResult");
    Progress progress = getProgress();

    // Only the feature is changed; the map is passed through so the next task in the chain
    // receives it.
    feature.setLabelLocation(newValue);

    progress.setValue(progress.getMaximum());

    return map;
  }

  private Feature feature;
  private Point newValue;

}
