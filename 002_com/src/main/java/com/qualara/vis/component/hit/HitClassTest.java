/*
 * Tests HitClass in two ways: which hit class getHitClassOf assigns to each kind of specification,
 * and the style-sheet selector string that getStyleSheetEntry builds for a part, an optional sub
 * type and a property. JUnit calls setUp before each test method. setUp builds a visualization
 * with a 2-dimension graph, a 3-dimension graph and two legends, and stores arrays and parts from
 * that tree in the fields. The expected strings then tie each part to its place in the tree, such
 * as graph#2 for the second frame or dimension#3 for the third axis.
 */
package com.qualara.vis.component.hit;

import com.qualara.vis.specification.FrameSpecification;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.Length;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.aesthetic.AestheticSpecification;
import com.qualara.vis.specification.aesthetic.SizeAestheticSpecification;
import com.qualara.vis.specification.axis.AxisSpecification;
import com.qualara.vis.specification.coordinate.CoordinatesSpecification;
import com.qualara.vis.specification.element.ElementSpecification;
import com.qualara.vis.specification.element.IntervalSpecification;
import com.qualara.vis.specification.element.LineSpecification;
import com.qualara.vis.specification.element.PathSpecification;
import com.qualara.vis.specification.element.PointSpecification;
import com.qualara.vis.specification.guide.LineGuideSpecification;
import com.qualara.vis.specification.label.LabelSpecification;
import com.qualara.vis.specification.legend.LegendSpecification;
import com.qualara.vis.specification.legend.LegendTargetSpecification;
import com.qualara.vis.specification.style.StyleSpecification;

import java.awt.Color;

import junit.framework.TestCase;

public class HitClassTest extends TestCase {

  /**
   * Elements of the first graph, in the order findDescendantsOfType returns them. Index 0 is the
   * point with the size aesthetic, 1 the plain point and 2 the interval, following the order
   * makeGraph adds them.
   */
  public ElementSpecification[] g1elements;
  private ElementSpecification[] g2elements;
  /**
   * One axis per dimension, so g1axes holds two entries and g2axes three, matching the counts
   * passed to makeGraph.
   */
  private AxisSpecification[] g1axes;
  private AxisSpecification[] g2axes;
  /**
   * Both fields come from the first legend, so the expected strings for them start with legend#1.
   */
  protected LegendTargetSpecification legendTarget;
  protected LabelSpecification legendTitle;

  /**
   * Tests the HitClass.getHitClassOf method, with a few simple cases
   */
  public void testGetHitClass() {
    // point is fillable of course
    assertEquals(HitClass.FILLABLE_SYMBOL, HitClass.getHitClassOf(HitInfo.makeSimple(new PointSpecification())));
    // so is a graph
    assertEquals(HitClass.FILLABLE, HitClass.getHitClassOf(HitInfo.makeSimple(new GraphSpecification())));
    // and a visualization
    assertEquals(HitClass.FILLABLE, HitClass.getHitClassOf(HitInfo.makeSimple(new VisualizationSpecification())));
    // axes are linear
    assertEquals(HitClass.LINEAR, HitClass.getHitClassOf(HitInfo.makeSimple(new AxisSpecification())));
    // so is an arbitrary path
    assertEquals(HitClass.LINEAR, HitClass.getHitClassOf(HitInfo.makeSimple(new PathSpecification())));
    // and a line guide
    assertEquals(HitClass.LINEAR, HitClass.getHitClassOf(HitInfo.makeSimple(new LineGuideSpecification())));
    // labels are compound text objects
    assertEquals(HitClass.TEXT_WITH_BOX, HitClass.getHitClassOf(HitInfo.makeSimple(new LabelSpecification())));
    // legend targets also
    assertEquals(HitClass.TEXT_WITH_BOX, HitClass.getHitClassOf(HitInfo.makeSimple(new LegendTargetSpecification())));
  }

  /**
   * Tests HitClass.getStyleSheetEntry with a visualization with two graphs.
   */
  public void testGetStyleSheetEntryForMultipleGraphsAndelements() {
    // do a bunch of assertions for every part we have

    // the visualization itself
    assertEquals("visualization {color:red}", HitClass.FILLABLE.getStyleSheetEntry(legendTitle.getTop(), null, "color", "red"));

    // elements
    assertEquals("graph#1 point#1 {color:red}", HitClass.FILLABLE.getStyleSheetEntry(g1elements[0], null, "color", "red"));
    // g2elements[1] is the second, plain point of graph 2, which the expected selector numbers
    // point#2.
    assertEquals("graph#2 point#2 {color:green}", HitClass.FILLABLE.getStyleSheetEntry(g2elements[1], null, "color", "green"));
    // The interval is the only one in its graph, and its expected selector carries no index,
    // unlike the points.
    assertEquals("graph#1 interval {color2:#f0f0f0}", HitClass.FILLABLE.getStyleSheetEntry(g1elements[2], null, "color2", "#f0f0f0"));

    // axis label
    assertEquals("graph#1 dimension#2 axis label textFrame={color:red}", HitClass.TEXT.getStyleSheetEntry(g1axes[1].getLabel(), null, "color", "red"));
    // With TEXT, the properties color and color2 go to the textFrame part of the label.
    assertEquals("graph#1 dimension#2 axis label textFrame={color2:green}", HitClass.TEXT.getStyleSheetEntry(g1axes[1].getLabel(), null, "color2", "green"));
    // colorText instead produces a rule on the label itself, with the property written as color.
    assertEquals("graph#2 dimension#3 axis label {color:ochre}", HitClass.TEXT.getStyleSheetEntry(g2axes[2].getLabel(), null, "colorText", "ochre"));
    // TEXT_WITH_BOX is expected to give the same three strings as TEXT for the same label.
    assertEquals("graph#2 dimension#3 axis label textFrame={color:red}", HitClass.TEXT_WITH_BOX.getStyleSheetEntry(g2axes[2].getLabel(), null, "color", "red"));
    assertEquals("graph#2 dimension#3 axis label textFrame={color2:green}", HitClass.TEXT_WITH_BOX.getStyleSheetEntry(g2axes[2].getLabel(), null, "color2", "green"));
    assertEquals("graph#2 dimension#3 axis label {color:ochre}", HitClass.TEXT_WITH_BOX.getStyleSheetEntry(g2axes[2].getLabel(), null, "colorText", "ochre"));

    // axis
    assertEquals("graph#1 dimension#2 axis {color:red}", HitClass.LINEAR.getStyleSheetEntry(g1axes[1], null, "color", "red"));
    // getMajorTickChild adds majorTicks to the axis selector.
    assertEquals("graph#1 dimension#2 axis majorTicks {color2:green}", HitClass.LINEAR.getStyleSheetEntry(g1axes[1].getMajorTickChild(), null, "color2", "green"));
    // The sub type baseline adds nothing to the selector, so this gives the same rule as a plain
    // axis entry.
    assertEquals("graph#2 dimension#3 axis {color:ochre}", HitClass.TEXT.getStyleSheetEntry(g2axes[2], "baseline", "colorText", "ochre"));
    // The sub type tickLabel with color maps to a tickFrame= part.
    assertEquals("graph#2 dimension#3 axis majorTicks tickFrame={color:red}", HitClass.TEXT_WITH_BOX.getStyleSheetEntry(g2axes[2].getMajorTickChild(), "tickLabel", "color", "red"));
    // The sub type mark becomes a mark= part on the tick selector.
    assertEquals("graph#1 dimension#2 axis majorTicks mark={color2:green}", HitClass.LINEAR.getStyleSheetEntry(g1axes[1].getMajorTickChild(), "mark", "color2", "green"));

    // the legend & parts
    assertEquals("legend#1 {color:red}", HitClass.FILLABLE.getStyleSheetEntry(legendTarget.getParent(), "ooogle", "color", "red"));
    // The legend target is addressed through its legend, legend#1. For tickLabel, color goes to
    // tickFrame and colorText goes to tickText on the next line.
    assertEquals("legend#1 tickFrame={color:red}", HitClass.TEXT.getStyleSheetEntry(legendTarget, "tickLabel", "color", "red"));
    assertEquals("legend#1 tickText={color:red}", HitClass.TEXT.getStyleSheetEntry(legendTarget, "tickLabel", "colorText", "red"));
    // The legend title follows the same textFrame and colorText split as an axis label, under
    // legend#1 label.
    assertEquals("legend#1 label {color:red}", HitClass.TEXT.getStyleSheetEntry(legendTitle, null, "colorText", "red"));
    assertEquals("legend#1 label textFrame={color:red}", HitClass.TEXT.getStyleSheetEntry(legendTitle, null, "color", "red"));

    // and the dimension cell
    assertEquals("graph#1 cell={color:red}", HitClass.FILLABLE.getStyleSheetEntry(g1elements[0].getParent(), "cell", "color", "red"));
  }

  /**
   * Builds its own tree instead of using the one from setUp. With a single graph and a single
   * point, the expected selectors carry no graph prefix and no index. The style values set below
   * do not appear in the expected strings.
   */
  public void testGetStyleSheetEntryForSimpleCases() {
    // we're building this one up from scratch
    VisualizationSpecification spec = new VisualizationSpecification();
    GraphSpecification graph = new GraphSpecification();
    PointSpecification point = new PointSpecification();
    LineSpecification line = new LineSpecification();
    spec.addFrame(graph);
    graph.addElement(point);
    graph.addElement(line);

    StyleSpecification spec1 = new StyleSpecification();
    StyleSpecification spec2 = new StyleSpecification();
    point.setStyle(spec1);
    line.setStyle(spec2);
    spec1.setColor(Color.red);
    spec2.setStrokeDashing(new Length[] {new Length("10px"), new Length("5px")});

    // hit a point
    assertEquals("point {color:red}", HitClass.FILLABLE.getStyleSheetEntry(point, null, "color", "red"));

    // and a line
    assertEquals("line {color:red}", HitClass.LINEAR.getStyleSheetEntry(line, null, "color", "red"));

  }

  /**
   * Setup for a visualization with two graphs, each with three elements, and two legends. The first element of each graph has a size aesthetic.
   */
  @Override
  protected void setUp() throws Exception {
    // Frames are added to vis before any descendants are collected, so every array below is read
    // from the finished graphs.
    VisualizationSpecification vis = new VisualizationSpecification();
    FrameSpecification graph1 = makeGraph(2);
    FrameSpecification graph2 = makeGraph(3);
    vis.addFrame(graph1);
    vis.addFrame(graph2);
    g1elements = graph1.findDescendantsOfType(ElementSpecification.class);
    g2elements = graph2.findDescendantsOfType(ElementSpecification.class);
    g1axes = graph1.findDescendantsOfType(AxisSpecification.class);
    g2axes = graph2.findDescendantsOfType(AxisSpecification.class);
    // The first aesthetic of g1elements[0] is the SizeAestheticSpecification added in makeGraph.
    // Without it, index 0 would be out of range.
    LegendSpecification legend = makeLegend(g1elements[0].getAestheticSpecifications()[0]);
    legendTarget = legend.getLegendTargetSpecifications()[0];
    legendTitle = legend.getTitleChild();
    vis.addLegend(legend);
    // The second legend targets the same aesthetic. No field keeps it; it only makes the legend
    // count two.
    vis.addLegend(makeLegend(g1elements[0].getAestheticSpecifications()[0]));
    // these conditions need to be true for the tests to work.
    assert g1elements.length == 3;
    // Java assert statements run only when assertions are enabled with -ea. Without that flag, a
    // wrong count shows up as an index error in the tests instead.
    assert g2elements.length == 3;
    assert g1axes.length == 2;
    assert g2axes.length == 3;
  }

  /**
   * The returned legend has exactly one target, for the given aesthetic, and a title label with
   * the text Test123.
   */
  private LegendSpecification makeLegend(AestheticSpecification aestheticSpecification) {
    LegendSpecification result = new LegendSpecification();
    result.addLegendTarget(aestheticSpecification);
    result.setTitleChild(new LabelSpecification("Test123"));
    return result;
  }

  /**
   * dimensions must be at least 1, because index dimensions - 1 is read below.
   */
  private FrameSpecification makeGraph(int dimensions) {
    GraphSpecification graph = new GraphSpecification();
    final CoordinatesSpecification coords = new CoordinatesSpecification(dimensions, true);
    graph.addCoordinates(coords);
    // For dimensions 3, this labels the first axis of index 2, the third dimension.
    // testGetStyleSheetEntryForMultipleGraphsAndelements reads that label as g2axes[2].getLabel()
    // and expects dimension#3.
    coords.getDimensionSpecifications()[dimensions - 1].getAxisSpecifications()[0].setLabel("Last dimension");
    PointSpecification pointSpec = new PointSpecification();
    // Only this first point gets an aesthetic, which setUp relies on when it builds the legends.
    pointSpec.addAesthetic(new SizeAestheticSpecification());
    graph.addElement(pointSpec);
    graph.addElement(new PointSpecification());
    graph.addElement(new IntervalSpecification());
    return graph;
  }

}
