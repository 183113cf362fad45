package com.qualara.vis.graphboard.zone;

import com.qualara.vis.action.ActionHelper;
import com.qualara.vis.action.CompositeAction;
import com.qualara.vis.action.SpecificationAction;
import com.qualara.vis.action.aesthetic.SetAestheticAction;
import com.qualara.vis.action.dimension.AddVariableAsDimensionAction;
import com.qualara.vis.action.variable.MakeMultiConstantVariableForAction;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.aesthetic.AestheticType;
import com.qualara.vis.specification.coordinate.ParallelCoordinatesSpecification;
import com.qualara.vis.specification.element.ElementSpecification;
import com.qualara.vis.specification.statistic.MapStatisticSpecification;
import com.qualara.vis.specification.statistic.SummaryStatisticSpecification;
import com.qualara.vis.specification.statistic.SummaryType;

import java.awt.geom.Rectangle2D;

class ZoneAddDimension extends Zone {
  ZoneAddDimension(Rectangle2D rect, ElementSpecification espec) {
    // A null categorical setting makes canDropOnZone accept every variable type.
    super("Add Dimension", rect, 0, null, espec, null);
  }

  public SpecificationAction doDrop(ZoneVariable[] vars) {
    ElementSpecification espec = (ElementSpecification)getSpecification();

    if(isSummaryStatisticInArray(vars)) {
      // A dropped summary statistic only sets the element's statistic; the other variables in the
      // drop are ignored.
      return getSetSummaryStatisticAction(espec, SummaryType.get(getSummary(vars).getStatName()));
    }

    SpecificationAction wrapper = makeVariableWrapper(new AddVariableAsDimensionAction(), vars);

    // A single variable needs no extra aesthetic.
    if(vars.length == 1) {
      return wrapper;
    }

    String[] names = new String[vars.length];

    for(int i = 0; i < vars.length; ++i) {
      names[i] = vars[i].getName();
    }

    AestheticType type = getBestUnusedAestheticType(espec);

    // Multiple variables also get a constant variable on an unused aesthetic.
    MakeMultiConstantVariableForAction act =
      new MakeMultiConstantVariableForAction(new SetAestheticAction(type, true), names);
    CompositeAction compositeAction = new CompositeAction(wrapper, act);

    return compositeAction;
  }

  public boolean isCountAllowedInPopup() {
    return false;
  }

  protected SpecificationAction doClear() {
    return null;
  }



  /** Can the variables be added as a new dimension of this element? **/
  protected boolean canDrop(ZoneVariable[] vars, Zone target) {
    ElementSpecification espec = (ElementSpecification)getSpecification();

    // If a Parallel Coordinates exists in the graph - we cannot map a var to an element.
    {
      GraphSpecification graph = espec.findAncestorOfType(GraphSpecification.class);
      ParallelCoordinatesSpecification[] ps = graph.findDescendantsOfType(ParallelCoordinatesSpecification.class);
      // Any parallel coordinates in the graph refuse every drop here, checked before the other
      // rules.
      if(ps.length > 0) return false;
    }

    // The new dimension index is the element's current dimension count.
    if(!matchesOtherElements(vars, ActionHelper.countDimensions(espec))) {
      return false;
    }

    if(isSummaryStatisticInArray(vars)) {
      if(!canDropOnZone(vars)) {
        return false;
      }
      return isSummaryStatisticAllowed(espec);
    }
    // Do not allow adding a dimension to a map that already has a z:
    if(isMapWithZ(espec)) {
      return false;
    }

    return canDropOnZone(vars);
  }

  private boolean isMapWithZ(ElementSpecification espec) {
    // The map test looks across the whole graph, not just this element.
    if(!isGraphWithMapStatistic(espec)) return false;
    return espec.getZ() != null;
  }

  private boolean isGraphWithMapStatistic(ElementSpecification espec) {
    GraphSpecification graph = espec.findAncestorOfType(GraphSpecification.class);
    MapStatisticSpecification[] ms = graph.findDescendantsOfType(MapStatisticSpecification.class);
    if(ms.length > 0) return true;
    return false;
  }

  /** Summary statistics are allowed only while the element has fewer
   * than two dimensions and no other summary statistic.
   **/
  private boolean isSummaryStatisticAllowed(ElementSpecification espec) {
    // Only allow fewer than two dimensions.
    if(ActionHelper.countDimensions(espec) >= 2) {
      return false;
    }
    SummaryStatisticSpecification[] ss = espec.findDescendantsOfType(SummaryStatisticSpecification.class);
    if(ss.length < 1) {
      return true;
    }
    return false;
  }
}
