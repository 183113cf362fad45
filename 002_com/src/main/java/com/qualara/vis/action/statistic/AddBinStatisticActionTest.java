/*
 * Tests how AddBinStatisticAction adds a bin statistic to the statistic lists of elements in a
 * visualization specification. setUp builds one graph holding two point elements that plot var1
 * against var2. Each test reads the points back through ActionHelper.findElement, runs the
 * action's modify on the whole specification and then checks the length, order and types of each
 * element's statistics. Together the tests fix four rules. A bin is added with no target. New bins
 * go after any existing bins but ahead of every other statistic. A target graph or element limits
 * which elements change. Elements carrying a graph layout, map or attach statistic get no bin.
 */
package com.qualara.vis.action.statistic;

import com.qualara.vis.action.ActionHelper;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.SpecificationConverter;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.data.SourceVariableSpecification;
import com.qualara.vis.specification.element.AttachSpecification;
import com.qualara.vis.specification.element.ElementType;
import com.qualara.vis.specification.element.IntervalSpecification;
import com.qualara.vis.specification.element.PointSpecification;
import com.qualara.vis.specification.statistic.BinMethodType;
import com.qualara.vis.specification.statistic.BinStatisticSpecification;
import com.qualara.vis.specification.statistic.GridType;
import com.qualara.vis.specification.statistic.MapStatisticSpecification;
import com.qualara.vis.specification.statistic.SmoothMethodType;
import com.qualara.vis.specification.statistic.SmoothStatisticSpecification;
import com.qualara.vis.specification.statistic.StatisticSpecification;
import com.qualara.vis.specification.statistic.SummaryStatisticSpecification;
import com.qualara.vis.specification.statistic.SummaryType;
import com.qualara.vis.specification.statistic.graph.GraphLayoutStatisticSpecification;

import junit.framework.TestCase;

public class AddBinStatisticActionTest extends TestCase {

  /**
   * Shared fixture, rebuilt by setUp before every test, so statistics added in one test never
   * reach another.
   */
  private VisualizationSpecification visSpec;
  private GraphSpecification graphSpec;
  /**
   * Holds only the second point made in setUp's loop; the tests reach both points through
   * findElement instead.
   */
  private PointSpecification pointSpec;
  /**
   * graphSpec2 and intervalSpec are filled only by tests that add a second graph holding an
   * interval element.
   */
  private GraphSpecification graphSpec2;
  private IntervalSpecification intervalSpec;
  private SourceVariableSpecification var1;
  private SourceVariableSpecification var2;

  @Override
  public void setUp() {
    // Both variables get a null second argument, and setId gives each an id equal to its name.
    var1 = new SourceVariableSpecification("var1", null);
    var2 = new SourceVariableSpecification("var2", null);
    SpecificationConverter.setId(var1, "var1");
    SpecificationConverter.setId(var2, "var2");

    visSpec = new VisualizationSpecification();
    graphSpec = new GraphSpecification();
    // Two passes create two separate point elements in the same graph, and addFrame is called with
    // that same graph on each pass; tests then index the found points as points[0] and points[1].
    for (int i = 0; i < 2; i++) {
      pointSpec = new PointSpecification();
      pointSpec.setX(var1);
      pointSpec.setY(var2);
      graphSpec.addElement(pointSpec);
      visSpec.addFrame(graphSpec);
    }
  }

  /*
   * just add to empty statistics list
   */
  public void testBasicAddBin() throws VisualizationException {
    // findElement searches the whole specification for elements of the given type; the result is
    // cast to the concrete array type so statistics can be read per point.
    PointSpecification[] points = (PointSpecification[]) ActionHelper.findElement(visSpec, ElementType.POINT);
    StatisticSpecification[] statistics = points[0].getStatistics();
    assert (statistics.length == 0);
    // No target spec is set, so modify applies the action to every element it reaches in visSpec.
    AddBinStatisticAction action = new AddBinStatisticAction(BinMethodType.AGGREGATE, GridType.HEX);
    action.modify(visSpec);
    statistics = points[0].getStatistics();
    assert (statistics.length == 1);
    assert (statistics[0] instanceof BinStatisticSpecification);
  }

  /*
   * add bins to non empty statistics list
   */
  public void testOtherBins() throws VisualizationException {
    // Pre-existing bin with ALL_DIMENSIONS method on a HEX grid, used to check that a later bin
    // leaves it in place.
    BinStatisticSpecification bin = new BinStatisticSpecification(GridType.HEX);
    bin.setMethod(BinMethodType.ALL_DIMENSIONS);
    PointSpecification[] points = (PointSpecification[]) ActionHelper.findElement(visSpec, ElementType.POINT);
    points[0].addStatistic(bin);
    StatisticSpecification[] statistics = points[0].getStatistics();
    assert (statistics.length == 1);
    assert (statistics[0] instanceof BinStatisticSpecification);
    BinStatisticSpecification resultBin = (BinStatisticSpecification) statistics[0];
    assert (resultBin.getMethod().equals(BinMethodType.ALL_DIMENSIONS));
    assert (resultBin.getGridType().equals(GridType.HEX));

    // The new AGGREGATE/SQUARE bin is appended after the existing bin rather than replacing it:
    // [HEX] becomes [HEX, SQUARE].
    AddBinStatisticAction action = new AddBinStatisticAction(BinMethodType.AGGREGATE, GridType.SQUARE);
    action.modify(visSpec);
    statistics = points[0].getStatistics();
    assert (statistics.length == 2);
    assert (statistics[0] instanceof BinStatisticSpecification);
    resultBin = (BinStatisticSpecification) statistics[0];
    assert (resultBin.getMethod().equals(BinMethodType.ALL_DIMENSIONS));
    assert (resultBin.getGridType().equals(GridType.HEX));
    assert (statistics[1] instanceof BinStatisticSpecification);
    resultBin = (BinStatisticSpecification) statistics[1];
    assert (resultBin.getMethod().equals(BinMethodType.AGGREGATE));
    assert (resultBin.getGridType().equals(GridType.SQUARE));
  }

  /**
   * Checks placement when the list holds only non-bin statistics: the new bin is put ahead of
   * them.
   */
  public void testOtherStats() throws VisualizationException {
    SmoothStatisticSpecification smoother = new SmoothStatisticSpecification(SmoothMethodType.LOESS);
    PointSpecification[] points = (PointSpecification[]) ActionHelper.findElement(visSpec, ElementType.POINT);
    points[0].addStatistic(smoother);
    SummaryStatisticSpecification summary = new SummaryStatisticSpecification(SummaryType.CONFI_COUNT);
    points[0].addStatistic(summary);
    StatisticSpecification[] statistics = points[0].getStatistics();
    assert (statistics.length == 2);
    assert (statistics[0] instanceof SmoothStatisticSpecification);
    assert (statistics[1] instanceof SummaryStatisticSpecification);

    // Uses NOT_RESPONSE and VORONOI so the inserted bin can be told apart from anything set up by
    // the test.
    AddBinStatisticAction action = new AddBinStatisticAction(BinMethodType.NOT_RESPONSE, GridType.VORONOI);
    action.modify(visSpec);
    statistics = points[0].getStatistics();
    assert (statistics.length == 3);
    // Although the smoother and summary were added first, the new bin lands at index 0 and both
    // shift back by one.
    assert (statistics[0] instanceof BinStatisticSpecification);
    BinStatisticSpecification resultBin = (BinStatisticSpecification) statistics[0];
    assert (resultBin.getMethod().equals(BinMethodType.NOT_RESPONSE));
    assert (resultBin.getGridType().equals(GridType.VORONOI));
    assert (statistics[1] instanceof SmoothStatisticSpecification);
    assert (statistics[2] instanceof SummaryStatisticSpecification);
  }

  /*
   * add bins to statistics list that already contains bins and others
   */
  public void testBinAndOtherStats() throws VisualizationException {
    // Mixes one bin with two other statistics to pin down the order rule when both kinds are
    // present.
    BinStatisticSpecification bin = new BinStatisticSpecification(GridType.HEX);
    bin.setMethod(BinMethodType.ALL_DIMENSIONS);
    PointSpecification[] points = (PointSpecification[]) ActionHelper.findElement(visSpec, ElementType.POINT);
    points[0].addStatistic(bin);
    SmoothStatisticSpecification smoother = new SmoothStatisticSpecification(SmoothMethodType.LOESS);
    points[0].addStatistic(smoother);
    SummaryStatisticSpecification summary = new SummaryStatisticSpecification(SummaryType.CONFI_COUNT);
    points[0].addStatistic(summary);

    StatisticSpecification[] statistics = points[0].getStatistics();
    assert (statistics.length == 3);
    assert (statistics[0] instanceof BinStatisticSpecification);
    BinStatisticSpecification resultBin = (BinStatisticSpecification) statistics[0];
    assert (resultBin.getMethod().equals(BinMethodType.ALL_DIMENSIONS));
    assert (resultBin.getGridType().equals(GridType.HEX));
    assert (statistics[1] instanceof SmoothStatisticSpecification);
    assert (statistics[2] instanceof SummaryStatisticSpecification);

    // Expected result: [bin HEX, smooth, summary] becomes [bin HEX, bin SQUARE, smooth, summary],
    // so the new bin follows existing bins but precedes the rest.
    AddBinStatisticAction action = new AddBinStatisticAction(BinMethodType.AGGREGATE, GridType.SQUARE);
    action.modify(visSpec);
    statistics = points[0].getStatistics();
    assert (statistics.length == 4);
    assert (statistics[0] instanceof BinStatisticSpecification);
    resultBin = (BinStatisticSpecification) statistics[0];
    assert (resultBin.getMethod().equals(BinMethodType.ALL_DIMENSIONS));
    assert (resultBin.getGridType().equals(GridType.HEX));
    assert (statistics[1] instanceof BinStatisticSpecification);
    resultBin = (BinStatisticSpecification) statistics[1];
    assert (resultBin.getMethod().equals(BinMethodType.AGGREGATE));
    assert (resultBin.getGridType().equals(GridType.SQUARE));
    assert (statistics[2] instanceof SmoothStatisticSpecification);
    assert (statistics[3] instanceof SummaryStatisticSpecification);
  }

  /*
   * this is what should happen if no specific target spec is set
   */
  public void testAllVisSpec() throws VisualizationException {
    // Adds a second graph holding one interval element; graphSpec is reassigned here, but the
    // setUp graph stays a frame of visSpec.
    intervalSpec = new IntervalSpecification();
    intervalSpec.setX(var1);
    intervalSpec.setY(var2);
    graphSpec = new GraphSpecification();
    graphSpec.addElement(intervalSpec);
    visSpec.addFrame(graphSpec);
    PointSpecification[] points = (PointSpecification[]) ActionHelper.findElement(visSpec, ElementType.POINT);
    // The interval is the only INTERVAL element, so bars[0] is the one just added.
    IntervalSpecification[] bars = (IntervalSpecification[]) ActionHelper.findElement(visSpec, ElementType.INTERVAL);
    StatisticSpecification[] statistics = points[0].getStatistics();
    assert (statistics.length == 0);
    statistics = points[1].getStatistics();
    assert (statistics.length == 0);
    statistics = bars[0].getStatistics();
    assert (statistics.length == 0);

    // With no target, every element in every frame changes, so both points and the interval each
    // end up with exactly one bin.
    AddBinStatisticAction action = new AddBinStatisticAction(BinMethodType.AGGREGATE, GridType.HEX);
    action.modify(visSpec);
    statistics = points[0].getStatistics();
    assert (statistics.length == 1);
    assert (statistics[0] instanceof BinStatisticSpecification);
    statistics = points[1].getStatistics();
    assert (statistics.length == 1);
    assert (statistics[0] instanceof BinStatisticSpecification);
    statistics = bars[0].getStatistics();
    assert (statistics.length == 1);
    assert (statistics[0] instanceof BinStatisticSpecification);
  }

  /**
   * Same layout as testAllVisSpec, but the interval graph is stored in graphSpec2 so graphSpec
   * still refers to the setUp graph.
   */
  public void testOneGraph() throws VisualizationException {
    intervalSpec = new IntervalSpecification();
    intervalSpec.setX(var1);
    intervalSpec.setY(var2);
    graphSpec2 = new GraphSpecification();
    graphSpec2.addElement(intervalSpec);
    visSpec.addFrame(graphSpec2);
    PointSpecification[] points = (PointSpecification[]) ActionHelper.findElement(visSpec, ElementType.POINT);
    IntervalSpecification[] bars = (IntervalSpecification[]) ActionHelper.findElement(visSpec, ElementType.INTERVAL);
    StatisticSpecification[] statistics = points[0].getStatistics();
    assert (statistics.length == 0);
    statistics = points[1].getStatistics();
    assert (statistics.length == 0);
    statistics = bars[0].getStatistics();
    assert (statistics.length == 0);

    AddBinStatisticAction action = new AddBinStatisticAction(BinMethodType.AGGREGATE, GridType.HEX);
    // Targeting the setUp graph limits the action to its two points; the interval in graphSpec2
    // must keep an empty list.
    action.setTargetSpec(graphSpec);
    action.modify(visSpec);
    statistics = points[0].getStatistics();
    assert (statistics.length == 1);
    assert (statistics[0] instanceof BinStatisticSpecification);
    statistics = points[1].getStatistics();
    assert (statistics.length == 1);
    assert (statistics[0] instanceof BinStatisticSpecification);
    statistics = bars[0].getStatistics();
    assert (statistics.length == 0);
  }

  /**
   * Checks that targeting one element leaves sibling elements in the same graph untouched.
   */
  public void testSpecificElement() throws VisualizationException {
    intervalSpec = new IntervalSpecification();
    intervalSpec.setX(var1);
    intervalSpec.setY(var2);
    graphSpec2 = new GraphSpecification();
    graphSpec2.addElement(intervalSpec);
    visSpec.addFrame(graphSpec2);
    PointSpecification[] points = (PointSpecification[]) ActionHelper.findElement(visSpec, ElementType.POINT);
    IntervalSpecification[] bars = (IntervalSpecification[]) ActionHelper.findElement(visSpec, ElementType.INTERVAL);
    StatisticSpecification[] statistics = points[0].getStatistics();
    assert (statistics.length == 0);
    statistics = points[1].getStatistics();
    assert (statistics.length == 0);
    statistics = bars[0].getStatistics();
    assert (statistics.length == 0);

    AddBinStatisticAction action = new AddBinStatisticAction(BinMethodType.AGGREGATE, GridType.HEX);
    // Only points[1] gets a bin; points[0] shares its graph but stays empty, as does the interval
    // in the other graph.
    action.setTargetSpec(points[1]);
    action.modify(visSpec);
    statistics = points[0].getStatistics();
    assert (statistics.length == 0);
    statistics = points[1].getStatistics();
    assert (statistics.length == 1);
    assert (statistics[0] instanceof BinStatisticSpecification);
    statistics = bars[0].getStatistics();
    assert (statistics.length == 0);
  }

  // add bin to graph with a graph layout statistic
  public void testBasicAddBinWithGraphLayout() throws VisualizationException {
    // An element carrying a graph layout statistic gets no bin: its list stays at length 1 holding
    // only the layout.
    GraphLayoutStatisticSpecification graphLayoutSpec = new GraphLayoutStatisticSpecification();
    PointSpecification[] points = (PointSpecification[]) ActionHelper.findElement(visSpec, ElementType.POINT);
    points[0].addStatistic(graphLayoutSpec);
    StatisticSpecification[] statistics = points[0].getStatistics();
    assert (statistics.length == 1);
    AddBinStatisticAction action = new AddBinStatisticAction(BinMethodType.AGGREGATE, GridType.HEX);
    action.modify(visSpec);
    statistics = points[0].getStatistics();
    assert (statistics.length == 1);
    assert (statistics[0] instanceof GraphLayoutStatisticSpecification);
  }

  // add bin to graph with a map statistic
  public void testBasicAddBinWithMap() throws VisualizationException {
    // An element with a map statistic gets no bin either; the map stays the single entry.
    MapStatisticSpecification mapStat = new MapStatisticSpecification();
    PointSpecification[] points = (PointSpecification[]) ActionHelper.findElement(visSpec, ElementType.POINT);
    points[0].addStatistic(mapStat);
    StatisticSpecification[] statistics = points[0].getStatistics();
    assert (statistics.length == 1);
    AddBinStatisticAction action = new AddBinStatisticAction(BinMethodType.AGGREGATE, GridType.HEX);
    action.modify(visSpec);
    statistics = points[0].getStatistics();
    assert (statistics.length == 1);
    assert (statistics[0] instanceof MapStatisticSpecification);
  }

  // add bin to attach
  public void testBasicAddBinWithAttach() throws VisualizationException {
    // An attach specification added through addStatistic blocks the bin the same way, leaving one
    // entry.
    AttachSpecification attach = new AttachSpecification();
    PointSpecification[] points = (PointSpecification[]) ActionHelper.findElement(visSpec, ElementType.POINT);
    points[0].addStatistic(attach);
    StatisticSpecification[] statistics = points[0].getStatistics();
    assert (statistics.length == 1);
    AddBinStatisticAction action = new AddBinStatisticAction(BinMethodType.AGGREGATE, GridType.HEX);
    action.modify(visSpec);
    statistics = points[0].getStatistics();
    assert (statistics.length == 1);
    assert (statistics[0] instanceof AttachSpecification);

  }
}
