/*
 * Writes the action's grid type and bin location onto every bin statistic found under each element
 * the action reaches, replacing the previous values even when the new ones are null.
 */
package com.qualara.vis.action.statistic;

import com.qualara.vis.action.SpecificationAction;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.element.ElementSpecification;
import com.qualara.vis.specification.statistic.BinLocationType;
import com.qualara.vis.specification.statistic.BinStatisticSpecification;
import com.qualara.vis.specification.statistic.GridType;

public class SetBinGridTypeAction extends SpecificationAction {

  /**
   * Either value may be null; null is written as it stands, which is how the values are cleared.
   */
  private final GridType grid;
  private final BinLocationType location;

  public SetBinGridTypeAction(GridType grid, BinLocationType location) {
    super(ACTS_ON_MULTIPLE_ELEMENTS);
    this.grid = grid;
    this.location = location;
  }

  @Override
  public Specification modifyElement(ElementSpecification element, GraphSpecification graph, VisualizationSpecification spec) {
    BinStatisticSpecification[] bins = element.findDescendantsOfType(BinStatisticSpecification.class);
    // Elements without bins are left unchanged and yield null; otherwise the first bin found is
    // returned as the changed specification.
    if (bins.length == 0) {
      return null;
    }
    for (int i = 0; i < bins.length; i++) {
      BinStatisticSpecification binSpec = bins[i];
      binSpec.setGridType(grid);
      binSpec.setLocation(location);
    }
    return bins[0];
  }
}
