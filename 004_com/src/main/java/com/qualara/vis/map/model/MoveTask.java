package com.qualara.vis.map.model;

import com.qualara.vis.util.Copyright;
import com.qualara.vis.util.task.Progress;
import com.qualara.vis.util.task.Task;

import java.util.List;

/**
 * Task which moves features in a VisMap.
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Sample Vendor\r\n\r\nSample Products: Visualization Designer\r\n\r\n\u00a9 Copyright Sample Vendor 2011\r\n\r\nUS Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP\r\nSchedule Contract with Sample Vendor.\r\n\r\n")
public class MoveTask extends Task<VisMap>
{
  /**
   * Creates a new task which moves the specified features in a VisMap.
   * @param features the features which should be moved
   * @param dx the distance to move the features horizontally
   * @param dy the distance to move the features vertically
   */
  public MoveTask(List<Feature> features, float dx, float dy)
  {
    this.features = features;
    this.dx = dx;
    this.dy = dy;
    getProgress().setIndeterminate(false);
  }

  @Override
  protected VisMap execute() throws Exception
  {
    // The map from the preceding task is changed in place and returned; an empty feature list
    // leaves it as it was.
    VisMap map = (VisMap) getInput("previousResult");
    Progress progress = getProgress();

    // The same dx and dy are applied to every listed feature, shifting them together by one
    // offset.
    map.move(features, dx, dy);

    progress.setValue(progress.getMaximum());

    return map;
  }

  private List<Feature> features;
  private float dx, dy;

}
