package com.qualara.vis.map.model;

import com.qualara.vis.map.swing.MapFeature;
import com.qualara.vis.util.Copyright;
import com.qualara.vis.util.task.Progress;
import com.qualara.vis.util.task.Task;

import java.util.List;
import java.util.Map;

/**
 * Task which merges features in a VisMap.
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Sample Vendor\r\n\r\nSample Products: Visualization Designer\r\n\r\n\u00a9 Copyright Sample Vendor 2011\r\n\r\nUS Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP\r\nSchedule Contract with Sample Vendor.\r\n\r\n")
public class MergeTask extends Task<VisMap>
{
  /**
   * Creates a new task which merges the specified features in a VisMap.
   * @param features the features which should be merged
   * @param newAttributes the attributes of the merged feature
   * @param removeInternalBoundaries whether boundaries between the merged features are removed
   */
  public MergeTask(List<MapFeature> features, Map<String,String> newAttributes, boolean removeInternalBoundaries)
  {
    this.features = features;
    this.newAttributes = newAttributes;
    this.removeInternalBoundaries = removeInternalBoundaries;
    // The task always finishes in one step, so it reports determinate progress that jumps from
    // start straight to the maximum.
    getProgress().setIndeterminate(false);
  }

  @Override
  protected VisMap execute() throws Exception
  {
    // Operates on the map produced by the preceding task in the chain and changes it in place; no
    // copy is made.
    VisMap map = (VisMap) getInput("previousResult");
    Progress progress = getProgress();

    map.merge(features, newAttributes, removeInternalBoundaries);

    // Merge has no intermediate steps to report, so progress is set to complete only once the
    // merge returns.
    progress.setValue(progress.getMaximum());

    return map;
  }

  private List<MapFeature> features;
  private Map<String,String> newAttributes;
  private boolean removeInternalBoundaries;
}
