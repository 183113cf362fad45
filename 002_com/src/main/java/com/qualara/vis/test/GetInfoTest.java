/*
 * Builds charts from XML text, runs information and picking queries over them, and checks the
 * ItemInfo records that come back. Most tests call initVis, which parses the XML into the shared
 * visualization field and sets the output size in pixels. They then query through one of the
 * getInfo helpers, each of which builds an InformationProcessor, runs it on the visualization and
 * returns getItems. A query ItemInfo carries an element id plus optional filters such as cases,
 * coordinates, facet, part, subparts or aesthetics, and the results are checked key by key.
 * initVis has to run before any helper is handed the field, because the field stays null until
 * then.
 */
package com.qualara.vis.test;

import com.qualara.vis.ItemInfo;
import com.qualara.vis.Visualization;
import com.qualara.vis.VisualizationFactory;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.processors.picking.InformationProcessor;
import com.qualara.vis.specification.ConditionalStyleSpecification;
import com.qualara.vis.specification.DataValue;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.axis.AxisSpecification;
import com.qualara.vis.specification.coordinate.CoordinatesSpecification;
import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vis.specification.dimension.DimensionSpecification;
import com.qualara.vis.specification.element.ElementSpecification;
import com.qualara.vis.specification.element.PositionSpecification;
import com.qualara.vis.specification.facet.ExpressionType;
import com.qualara.vis.specification.guide.LineGuideSpecification;
import com.qualara.vis.specification.style.StyleSpecification;
import com.qualara.vis.util.ExtendedTestCase;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.io.IOException;
import java.io.StringReader;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class GetInfoTest extends ExtendedTestCase {

  /**
   * Reassigned by every initVis call, so a test that calls initVis twice queries only the most
   * recent chart; tests that build their own local Visualization leave this field alone.
   */
  private Visualization visualization;

  /**
   * Runs the same unfiltered "point" query, with invisibles included, on a 500-point and then a
   * 5000-point scatter. Both return a "Labeling" item first and a "main" item second. The
   * 500-point main item holds one shape per point, while the 5000-point one is expected to hold
   * fewer than 2000 shapes, so the shape count does not grow with the data here.
   */
  public void testAllInfoOnBigScatterLimitsWhenLargeShapes() throws Exception {
    initVis(ChartXMLFactory.largeDataScatterXML(500, true));
    ItemInfo[] info = getInfo(visualization,ItemInfo.makeItemInfo("point"),true);
    assertEquals(2, info.length);
    assertEquals("Labeling",info[0].get(ItemInfo.PART_KEY));
    assertEquals("main",info[1].get(ItemInfo.PART_KEY));
    assertEquals(new String[0],(String[])info[1].get(ItemInfo.FACET_KEY));
    assertEquals(500,((Shape[])info[1].get(ItemInfo.SHAPE_KEY)).length);
    initVis(ChartXMLFactory.largeDataScatterXML(5000, true));
    info = getInfo(visualization,ItemInfo.makeItemInfo("point"),true);
    assertEquals(2, info.length);
    assertEquals("Labeling",info[0].get(ItemInfo.PART_KEY));
    assertEquals("main",info[1].get(ItemInfo.PART_KEY));
    assertTrue(((Shape[])info[1].get(ItemInfo.SHAPE_KEY)).length<2000);
  }
  
  /**
   * The x axis label on a 200x200 chart reports a padding of 1 on each of its four sides, the text
   * "ABC", no part name and exactly one shape.
   */
  public void testAxisLabelGetInfo() throws Exception {
    initVis(ChartXMLFactory.simpleAxis(), 200, 200);
    ItemInfo info = getInfo(visualization,"xaxislabel")[0];
    float[] padding = {1F,1F,1F,1F};
    assertEquals(padding,(float[])info.get(ItemInfo.PADDING_KEY));
    assertNull(info.get(ItemInfo.PART_KEY));
    assertEquals("ABC",info.get(ItemInfo.CONTENT_KEY));
    assertEquals(1,((Shape[])info.get(ItemInfo.SHAPE_KEY)).length);
  }

  /**
   * Uses the id-only helper, which never calls setProcessInvisibles, so the processor's own
   * default applies to every query in this test.
   */
  public void testBasicGetInfo() throws Exception {
    initVis(ChartXMLFactory.categoricalLegend(), 200, 200);

    // An unknown id gives an empty array rather than null or an exception, so callers can check
    // length directly.
    ItemInfo[] info = getInfo(visualization, "not present");
    assertEquals(0, info.length);

    info = getInfo(visualization,"legendTitle");
    assertEquals(1,info.length);
    assertNull(info[0].get(ItemInfo.PART_KEY));
    assertEquals("Category",info[0].get(ItemInfo.CONTENT_KEY));

    info = getInfo(visualization,"point");
    assertEquals(1,info.length);
    assertEquals("main",info[0].get(ItemInfo.PART_KEY));
    // The single main point item holds both cases in one int array rather than producing one item
    // per case.
    int[] cases1 = (int[]) info[0].get(ItemInfo.CASES_KEY);
    assertEquals(2,cases1.length);
  }

  /**
   * Picks with a 1x1 rectangle at (10,10) and expects seven items, with the coordinates item
   * first. On the 200x200 output the two cell shapes are each about 90 wide and 200 tall: one
   * starts at x=0 and the other at x=110, which leaves a gap of about 20 pixels between x=90 and
   * x=110. Every bound is checked within 1 pixel.
   */
  public void testCellBoundsInInfo() throws Exception {
    initVis(ChartXMLFactory.example1FramedXML("x"), 200, 200);

    // cell shapes
    InformationProcessor pick = InformationProcessor
            .getPickingProcessor(new Rectangle(10, 10, 1, 1));
    visualization.runProcessor(pick);
    ItemInfo[] info = pick.getItems();
    assertEquals(7, info.length);
    assertEquals("coordinates", info[0].get(ItemInfo.CLASS_KEY));
    Shape[] cellShapes = (Shape[]) info[0].get(ItemInfo.SHAPE_KEY);
    assertEquals(2, cellShapes.length);
    assertEquals(90.0,cellShapes[0].getBounds2D().getWidth(),1.0);
    assertEquals(0.0,cellShapes[0].getBounds2D().getX(),1.0);
    assertEquals(0.0,cellShapes[0].getBounds2D().getY(),1.0);
    assertEquals(200.0,cellShapes[0].getBounds2D().getHeight(),1.0);
    assertEquals(110.0,cellShapes[1].getBounds2D().getX(),1.0);
    assertEquals(90.0,cellShapes[1].getBounds2D().getWidth(),1.0);
    assertEquals(0.0,cellShapes[1].getBounds2D().getY(),1.0);
    assertEquals(200.0,cellShapes[1].getBounds2D().getHeight(),1.0);
  }

  /**
   * Filters bars by their coordinate pair. {"2",25} matches the bar in category "2" with value 25.
   * A null component acts as a wildcard, so {"2",null} and {null,25} each still find that same
   * single bar.
   */
  public void testChooseCoordinates() throws VisualizationException, IOException {
    initVis(ChartXMLFactory.simpleBarChart(), 200, 200);
    ItemInfo targetInfo = ItemInfo.makeItemInfo("bar",ItemInfo.COORDINATES_KEY, new Object[]{"2",new Double(25)});
    ItemInfo[] info = getInfo(visualization, targetInfo,true);
    assertEquals(1,info.length);
    assertEquals("main",info[0].get(ItemInfo.PART_KEY));
    Object[] coords = (Object[]) info[0].get(ItemInfo.COORDINATES_KEY);
    assertEquals(2,coords.length);
    assertEquals("2",coords[0]);
    assertEquals(25,((Number)coords[1]).doubleValue(),0.001);

    ItemInfo targetInfo1 = ItemInfo.makeItemInfo("bar",ItemInfo.COORDINATES_KEY, new Object[]{"2",null});
    ItemInfo[] info1 = getInfo(visualization, targetInfo1,true);
    assertEquals(1,info1.length);
    assertEquals("main",info1[0].get(ItemInfo.PART_KEY));
    Object[] coords1 = (Object[]) info1[0].get(ItemInfo.COORDINATES_KEY);
    assertEquals(2,coords1.length);
    assertEquals("2",coords1[0]);
    assertEquals(25,((Number)coords1[1]).doubleValue(),0.001);

    ItemInfo targetInfo2 = ItemInfo.makeItemInfo("bar",ItemInfo.COORDINATES_KEY, new Object[]{null,new Double(25)});
    ItemInfo[] info2 = getInfo(visualization, targetInfo2,true);
    assertEquals(1,info2.length);
    assertEquals("main",info2[0].get(ItemInfo.PART_KEY));
    Object[] coords2 = (Object[]) info2[0].get(ItemInfo.COORDINATES_KEY);
    assertEquals(2,coords2.length);
    assertEquals("2",coords2[0]);
    assertEquals(25,((Number)coords2[1]).doubleValue(),0.001);

    // With both coordinates null the query no longer singles out one bar, and the one main item
    // comes back carrying two cases.
    ItemInfo targetInfo3 = ItemInfo.makeItemInfo("bar",ItemInfo.COORDINATES_KEY, new Object[]{null,null});
    ItemInfo[] info3 = getInfo(visualization, targetInfo3,true);
    assertEquals(1,info3.length);
    assertEquals("main",info3[0].get(ItemInfo.PART_KEY));
    int[] cases = (int[]) info3[0].get(ItemInfo.CASES_KEY);
    assertEquals(2,cases.length);
  }

  /**
   * Filters points by facet values. {"1.0","1.0"} selects case 0 at (1,4), and {null,"2.0"} leaves
   * the first facet open and selects case 1 at (2,3), the same case-to-facet pairing that
   * testGetFacetingInfo reads back from the case side.
   */
  public void testChooseFacetingInfo() throws Exception {
    initVis(ChartXMLFactory.example2FramedXML(), 200, 200);
    ItemInfo targetInfo = ItemInfo.makeItemInfo("point",ItemInfo.FACET_KEY, new String[]{"1.0","1.0"});
    ItemInfo[] info = getInfo(visualization, targetInfo,true);
    assertEquals(1,info.length);
    assertEquals("main",info[0].get(ItemInfo.PART_KEY));
    Object[] coords = (Object[]) info[0].get(ItemInfo.COORDINATES_KEY);
    assertEquals(2,coords.length);
    assertEquals(new Double(1),coords[0]);
    assertEquals(new Double(4),coords[1]);
    int[] cases = (int[]) info[0].get(ItemInfo.CASES_KEY);
    assertEquals(1,cases.length);
    assertEquals(0,cases[0]);

    ItemInfo targetInfo1 = ItemInfo.makeItemInfo("point",ItemInfo.FACET_KEY, new String[]{null,"2.0"});
    ItemInfo[] info1 = getInfo(visualization, targetInfo1,true);
    assertEquals(1,info1.length);
    assertEquals("main",info1[0].get(ItemInfo.PART_KEY));
    Object[] coords1 = (Object[]) info1[0].get(ItemInfo.COORDINATES_KEY);
    assertEquals(2,coords1.length);
    assertEquals(new Double(2),coords1[0]);
    assertEquals(new Double(3),coords1[1]);
    int[] cases1 = (int[]) info1[0].get(ItemInfo.CASES_KEY);
    assertEquals(1,cases1.length);
    assertEquals(1,cases1[0]);
}

  /**
   * Passes a null id with only a facet filter, so the query is not tied to one element, and the
   * test expects four items from that facet cell.
   */
  public void testGetInfoViaFaceting() throws Exception {
    initVis(ChartXMLFactory.example2FramedXML(), 200, 200);
    Map map = Collections.singletonMap(ItemInfo.FACET_KEY, new String[]{"1.0", "1.0"});
    InformationProcessor processor = InformationProcessor.getInfoProcessor(null, map);
    visualization.runProcessor(processor);
    ItemInfo[] items = processor.getItems();
    assertEquals(4, items.length);
  }
  
  /**
   * A cases filter narrows the bar item to one bar: case 0 gives ("1",75) and case 1 gives
   * ("2",25). With no filter the single main item spans both bars, and its coordinates come back
   * null instead of a pair.
   */
  public void testCoordinates() throws Exception {
    initVis(ChartXMLFactory.simpleBarChart(), 200, 200);
    ItemInfo[] info = getInfo(visualization, ItemInfo.makeItemInfo("bar",ItemInfo.CASES_KEY,new int[]{0}),true); 
    assertEquals(1,info.length);
    assertEquals("main",info[0].get(ItemInfo.PART_KEY));
    Object[] coords = (Object[]) info[0].get(ItemInfo.COORDINATES_KEY);
    assertEquals(2,coords.length);
    assertEquals("1",coords[0]);
    assertEquals(75,((Number)coords[1]).doubleValue(),0.001);
    
    ItemInfo[] info1 = getInfo(visualization, ItemInfo.makeItemInfo("bar",ItemInfo.CASES_KEY,new int[]{1}),true); 
    assertEquals(1,info1.length);
    assertEquals("main",info1[0].get(ItemInfo.PART_KEY));
    Object[] coords1 = (Object[]) info1[0].get(ItemInfo.COORDINATES_KEY);
    assertEquals(2,coords1.length);
    assertEquals("2",coords1[0]);
    assertEquals(25,((Number)coords1[1]).doubleValue(),0.001);
    
    ItemInfo[] info2 = getInfo(visualization, ItemInfo.makeItemInfo("bar"),true); 
    assertEquals(1,info2.length);
    assertEquals("main",info2[0].get(ItemInfo.PART_KEY));
    Object[] coords2 = (Object[]) info2[0].get(ItemInfo.COORDINATES_KEY);
    assertNull(coords2);
  }
  
  /**
   * Reads facet values from the case side: case 0 is at (1,4) in facet ["1.0","1.0"], and case 1
   * is at (2,3) in facet ["2.0","2.0"].
   */
  public void testGetFacetingInfo() throws Exception {
    initVis(ChartXMLFactory.example2FramedXML(), 200, 200);
    ItemInfo[] info = getInfo(visualization, ItemInfo.makeItemInfo("point",ItemInfo.CASES_KEY,new int[]{0}),true); 
    assertEquals(1,info.length);
    assertEquals("main",info[0].get(ItemInfo.PART_KEY));
    Object[] coords = (Object[]) info[0].get(ItemInfo.COORDINATES_KEY);
    assertEquals(2,coords.length);
    assertEquals(new Double(1),coords[0]);
    assertEquals(new Double(4),coords[1]);
    String[] facet = (String[]) info[0].get(ItemInfo.FACET_KEY);
    assertEquals(2,facet.length);
    assertEquals("1.0",facet[0]);
    assertEquals("1.0",facet[1]);
    
    ItemInfo[] info1 = getInfo(visualization,ItemInfo.makeItemInfo("point",ItemInfo.CASES_KEY,new int[]{1}),true); 
    assertEquals(1,info1.length);
    assertEquals("main",info1[0].get(ItemInfo.PART_KEY));
    Object[] coords1 = (Object[]) info1[0].get(ItemInfo.COORDINATES_KEY);
    assertEquals(2,coords1.length);
    assertEquals(new Double(2),coords1[0]);
    assertEquals(new Double(3),coords1[1]);
    String[] facet1 = (String[]) info1[0].get(ItemInfo.FACET_KEY);
    assertEquals(2,facet1.length);
    assertEquals("2.0",facet1[0]);
    assertEquals("2.0",facet1[1]);
  }
  
  /**
   * Runs the same queries five times on one 1000x1000 pie, so that any answer depending on an
   * earlier query's leftovers would show up on a later pass.
   */
  public void testGetInfoCycling() throws Exception {
    initVis(ChartXMLFactory.pie(),1000, 1000);
    for (int i=0; i<5; i++) {
      ItemInfo[] infos = getInfo(visualization, ItemInfo.makeItemInfo("pie",ItemInfo.PART_KEY,"main"),true);
      assertEquals(1,infos.length);
      ItemInfo info = infos[0];

      // The unfiltered main pie item covers several slices, so it reports no single aesthetics
      // value.
      assertNull(info.get(ItemInfo.AESTHETICS_KEY));
      // The class helper fixes the id to "pie". Aesthetics "A" maps to case 0 and "B" to case 1,
      // and asking for case 1 gives "B" back, so the lookup works in both directions.
      infos = getInfo(visualization, makeItemInfo(ItemInfo.AESTHETICS_KEY,new String[]{"A"}),true);
      info = infos[0];
      String[] aes = (String[]) info.get(ItemInfo.AESTHETICS_KEY);
      assertEquals(1,aes.length);
      assertEquals("A",aes[0]);
      int[] cases = (int[]) info.get(ItemInfo.CASES_KEY);
      assertEquals(1,cases.length);
      assertEquals(0,cases[0]);

      infos = getInfo(visualization, makeItemInfo(ItemInfo.AESTHETICS_KEY,new String[]{"B"}),true);
      info = infos[0];
      aes = (String[]) info.get(ItemInfo.AESTHETICS_KEY);
      assertEquals(1,aes.length);
      assertEquals("B",aes[0]);
      cases = (int[]) info.get(ItemInfo.CASES_KEY);
      assertEquals(1,cases.length);
      assertEquals(1,cases[0]);

      infos = getInfo(visualization, makeItemInfo(ItemInfo.CASES_KEY,new int[]{1}),true);
      info = infos[0];
      aes = (String[]) info.get(ItemInfo.AESTHETICS_KEY);
      assertEquals(1,aes.length);
      assertEquals("B",aes[0]);
      cases = (int[]) info.get(ItemInfo.CASES_KEY);
      assertEquals(1,cases.length);
      assertEquals(1,cases[0]);
    }
  }

  /**
   * Combines an aesthetics filter with a part filter and expects one item. The second put stores a
   * new array with the same content under the same key, so the rebuilt query asks for the same
   * thing and must again return exactly one item.
   */
  public void testGetMismatchedInfo() throws Exception {
    initVis(ChartXMLFactory.pie());

    Map map = new HashMap();
    map.put(ItemInfo.AESTHETICS_KEY, new String[]{"A"});
    map.put(ItemInfo.PART_KEY, "main");
    ItemInfo info = ItemInfo.makeItemInfo("pie", map);
    ItemInfo[] infos = getInfo(visualization, info,true);
    assertEquals(1, infos.length);

    map.put(ItemInfo.AESTHETICS_KEY, new String[]{"A"});
    info = ItemInfo.makeItemInfo("pie", map);
    infos = getInfo(visualization, info,true);
    assertEquals(1, infos.length);
  }

  /**
   * A part filter of "baseline" returns only that part of the x axis. It still carries the full
   * categorical tick list "1","2", a white background and a black foreground.
   */
  public void testGetPartOfCategoricalAxis() throws Exception {
    String xml = ChartXMLFactory.simpleBarChart();
    initVis(xml);
    ItemInfo info = ItemInfo.makeItemInfo("xaxis",Collections.singletonMap(ItemInfo.PART_KEY,"baseline"));
    ItemInfo[] infos = getInfo(visualization, info,true);
    assertEquals(1,infos.length);
    ItemInfo itemInfo = infos[0];
    assertEquals("baseline",itemInfo.get(ItemInfo.PART_KEY));
    Object[] ticks = (Object[]) itemInfo.get(ItemInfo.ALL_TICKS_KEY);
    assertEquals(2,ticks.length);
    assertEquals("1",ticks[0]);
    assertEquals("2",ticks[1]);
    assertEquals(Color.white,itemInfo.get(ItemInfo.BACKGROUND_COLOR_KEY));
    assertEquals(Color.black,itemInfo.get(ItemInfo.FOREGROUND_COLOR_KEY));
  }

  /**
   * Compares values through toString, so both number and format matter, for example "3.0" rather
   * than "3". On the y axis the scale range equals the data range, 3.0 to 3.95. On the x axis the
   * data maximum is 3.95 but the scale maximum is 4.0.
   */
  public void testGetSPLOMAxisRange() throws Exception {
    initVis(ChartXMLFactory.splomBasic(true),1000,1000);

    ItemInfo[] info = getInfo(visualization,ItemInfo.makeItemInfo("yaxis"),true);
    assertEquals("3.0",info[0].get(ItemInfo.DATA_MINIMUM_KEY).toString());
    assertEquals("3.95",info[0].get(ItemInfo.DATA_MAXIMUM_KEY).toString());
    assertEquals("3.0",info[0].get(ItemInfo.SCALE_MINIMUM_KEY).toString());
    assertEquals("3.95",info[0].get(ItemInfo.SCALE_MAXIMUM_KEY).toString());

    info = getInfo(visualization,ItemInfo.makeItemInfo("xaxis"),true);
    assertEquals("3.0",info[0].get(ItemInfo.DATA_MINIMUM_KEY).toString());
    assertEquals("3.95",info[0].get(ItemInfo.DATA_MAXIMUM_KEY).toString());
    assertEquals("3.0",info[0].get(ItemInfo.SCALE_MINIMUM_KEY).toString());
    assertEquals("4.0",info[0].get(ItemInfo.SCALE_MAXIMUM_KEY).toString());
  }

  /**
   * Builds a local visualization that shadows the field and never calls setOutputSize. The query
   * for "coordsA" is still expected to return one item that has a shape.
   */
  public void testGetShapeFromCells() throws Exception {
    VisualizationFactory factory = VisualizationFactory.getInstance();
    String chartXML = ChartXMLFactory.brushingXML();
    StringReader stringReader = new StringReader(chartXML);
    Visualization visualization = factory.makeVisualization(new VisualizationSpecification(stringReader));
    InformationProcessor infoProcessor = InformationProcessor.getInfoProcessor("coordsA");
    visualization.runProcessor(infoProcessor);
    ItemInfo[] info = infoProcessor.getItems();
    assertEquals(1, info.length);
    assertNotNull(info[0].get(ItemInfo.SHAPE_KEY));
  }

  /**
   * Scale bounds arrive as Strings, so they are parsed before being compared. With a margin on the
   * dimension the axis scale is expected to run from 0 to 10, within 0.01.
   */
  public void testInfoForAxisOnDimensionWithMargin() throws Exception {
    String xml = ChartXMLFactory.marginAxisDotPlot();
    initVis(xml);
    ItemInfo[] info = getInfo(visualization,ItemInfo.makeItemInfo("xaxis"),true);
    ItemInfo itemInfo = info[0];
    assertEquals(0.0,Double.parseDouble((String)itemInfo.get(ItemInfo.SCALE_MINIMUM_KEY)), 0.01);
    assertEquals(10.0,Double.parseDouble((String)itemInfo.get(ItemInfo.SCALE_MAXIMUM_KEY)), 0.01);
  }

  /**
   * An unfiltered x axis query returns three parts that all share the tick list and the colors.
   * Only "tickLabel" is also checked for a font. The empty branches accept "majorTicks" and
   * "baseline", and any other part name fails the test.
   */
  public void testInfoOnCategoricalAxis() throws Exception {
    String xml = ChartXMLFactory.simpleBarChart();
    initVis(xml);
    ItemInfo[] info = getInfo(visualization,ItemInfo.makeItemInfo("xaxis"),true);
    assertEquals(3,info.length);
    for (int i=0; i<info.length; i++) {
      ItemInfo itemInfo = info[i];
      String part = (String) itemInfo.get(ItemInfo.PART_KEY);
      Object[] ticks = (Object[]) itemInfo.get(ItemInfo.ALL_TICKS_KEY);
      assertEquals(2,ticks.length);
      assertEquals("1",ticks[0]);
      assertEquals("2",ticks[1]);
      assertEquals(Color.white,itemInfo.get(ItemInfo.BACKGROUND_COLOR_KEY));
      assertEquals(Color.black,itemInfo.get(ItemInfo.FOREGROUND_COLOR_KEY));
      if (part.equals("majorTicks")) {
      } else if (part.equals("tickLabel")) {
        assertNotNull(itemInfo.get(ItemInfo.FONT_KEY));
      } else if (part.equals("baseline")) {
      } else {
        fail("Unexpected part: "+part);
      }
    }
  }

  /**
   * Plaqued title text: the wrapped size must be under 150 wide and between 12 and 32 tall. The
   * font must be Arial 11 italic, not bold. Background is RGB (0,128,0), foreground is (255,0,0),
   * and alignment values are 1 for x and 2 for y.
   */
  public void testInfoOnPlaquedText() throws Exception {
    String xml = ChartXMLFactory.styledText(true);
    initVis(xml);
    ItemInfo[] info = getInfo(visualization,ItemInfo.makeItemInfo("title"),true);
    assertEquals(1,info.length);
    ItemInfo itemInfo = info[0];
    assertEquals("title",itemInfo.getId());
    assertNull(itemInfo.get(ItemInfo.PART_KEY));
    assertEquals("A reasonably long label that will wrap.",itemInfo.get(ItemInfo.CONTENT_KEY));
    Dimension size = (Dimension) itemInfo.get(ItemInfo.SIZE_KEY);
    assertTrue(size.width<150);
    assertTrue(size.height>11);
    assertTrue(size.height<33);
    Font font = (Font) itemInfo.get(ItemInfo.FONT_KEY);
    assertEquals("Arial",font.getFamily());
    assertEquals(11,font.getSize());
    assertTrue(font.isItalic());
    assertFalse(font.isBold());
    Color color = (Color) itemInfo.get(ItemInfo.BACKGROUND_COLOR_KEY);
    assertEquals(0,color.getRed());
    assertEquals(128,color.getGreen());
    assertEquals(0,color.getBlue());
    color = (Color) itemInfo.get(ItemInfo.FOREGROUND_COLOR_KEY);
    assertEquals(255,color.getRed());
    assertEquals(0,color.getGreen());
    assertEquals(0,color.getBlue());
    assertEquals(new Integer(1),itemInfo.get(ItemInfo.ALIGNMENT_X_KEY));
    assertEquals(new Integer(2),itemInfo.get(ItemInfo.ALIGNMENT_Y_KEY));
  }

  /**
   * The same title without a plaque adds a position check: x strictly between 0 and 10, and y
   * above 20 and at most 30. The background here is RGB (0,0,255) instead.
   */
  public void testInfoOnText() throws Exception {
    String xml = ChartXMLFactory.styledText(false);
    initVis(xml);
    ItemInfo[] info = getInfo(visualization,ItemInfo.makeItemInfo("title"),true);
    assertEquals(1,info.length);
    ItemInfo itemInfo = info[0];
    assertEquals("title",itemInfo.getId());
    assertNull(itemInfo.get(ItemInfo.PART_KEY));
    assertEquals("A reasonably long label that will wrap.",itemInfo.get(ItemInfo.CONTENT_KEY));
    Dimension size = (Dimension) itemInfo.get(ItemInfo.SIZE_KEY);
    assertTrue(size.width<150);
    assertTrue(size.height>11);
    assertTrue(size.height<33);
    Point location = (Point) itemInfo.get(ItemInfo.POSITION_KEY);
    assertTrue(location.x>0);
    assertTrue(location.x<10);
    assertTrue(location.y>20);
    assertTrue(location.y<=30);
    Font font = (Font) itemInfo.get(ItemInfo.FONT_KEY);
    assertEquals("Arial",font.getFamily());
    assertEquals(11,font.getSize());
    assertTrue(font.isItalic());
    assertFalse(font.isBold());
    Color color = (Color) itemInfo.get(ItemInfo.BACKGROUND_COLOR_KEY);
    assertEquals(0,color.getRed());
    assertEquals(0,color.getGreen());
    assertEquals(255,color.getBlue());
    color = (Color) itemInfo.get(ItemInfo.FOREGROUND_COLOR_KEY);
    assertEquals(255,color.getRed());
    assertEquals(0,color.getGreen());
    assertEquals(0,color.getBlue());
    assertEquals(new Integer(1),itemInfo.get(ItemInfo.ALIGNMENT_X_KEY));
    assertEquals(new Integer(2),itemInfo.get(ItemInfo.ALIGNMENT_Y_KEY));
  }

  /**
   * Filtering pointElement by case 1 and the "Labeling" part returns that point's label "B". It
   * must be under 15 wide and 20 tall, placed with x in 121–159 and y in 56–84, in Arial 12 plain
   * with a white background and red text, and with alignment values 0 and 1.
   */
  public void testLabeledPointInfo() throws Exception {
    initVis(ChartXMLFactory.labeledScatter(1));
    Map map = new HashMap();
    map.put(ItemInfo.CASES_KEY,new int[]{1});
    map.put(ItemInfo.PART_KEY,"Labeling");
    ItemInfo info = ItemInfo.makeItemInfo("pointElement",map);
    ItemInfo[] infos = getInfo(visualization, info,true);
    assertEquals(1,infos.length);
    ItemInfo itemInfo = infos[0];
    assertEquals("Labeling",itemInfo.get(ItemInfo.PART_KEY));
    assertEquals("B",itemInfo.get(ItemInfo.CONTENT_KEY));
    Dimension size = (Dimension) itemInfo.get(ItemInfo.SIZE_KEY);
    assertTrue(size.width<15);
    assertTrue(size.height<20);
    Point location = (Point) itemInfo.get(ItemInfo.POSITION_KEY);
    assertTrue(location.x>120);
    assertTrue(location.x<160);
    assertTrue(location.y>55);
    assertTrue(location.y<85);
    Font font = (Font) itemInfo.get(ItemInfo.FONT_KEY);
    assertEquals("Arial",font.getFamily());
    assertEquals(12,font.getSize());
    assertFalse(font.isItalic());
    assertFalse(font.isBold());
    Color color = (Color) itemInfo.get(ItemInfo.BACKGROUND_COLOR_KEY);
    assertEquals(255,color.getRed());
    assertEquals(255,color.getGreen());
    assertEquals(255,color.getBlue());
    color = (Color) itemInfo.get(ItemInfo.FOREGROUND_COLOR_KEY);
    assertEquals(255,color.getRed());
    assertEquals(0,color.getGreen());
    assertEquals(0,color.getBlue());
    assertEquals(new Integer(0),itemInfo.get(ItemInfo.ALIGNMENT_X_KEY));
    assertEquals(new Integer(1),itemInfo.get(ItemInfo.ALIGNMENT_Y_KEY));
  }

  /**
   * With three labels per point, case 1 gives two Labeling items. One covers subpart 2 with
   * content "B". The other covers subparts 1 and 3, whose matching texts are joined with a newline
   * as "B\nB".
   */
  public void testMultipleLabeledPointInfo() throws Exception {
    initVis(ChartXMLFactory.labeledScatter(3));
    Map map = new HashMap();
    map.put(ItemInfo.CASES_KEY,new int[]{1});
    map.put(ItemInfo.PART_KEY,"Labeling");
    ItemInfo info = ItemInfo.makeItemInfo("pointElement",map);
    ItemInfo[] infos = getInfo(visualization, info,true);
    assertEquals(2,infos.length);

    ItemInfo itemInfo1 = infos[0];
    ItemInfo itemInfo2 = infos[1];
    // The two items can come back in either order, so the swap puts the item with fewer subparts
    // first before the checks that depend on position.
    if (((int[]) itemInfo1.get(ItemInfo.SUBPARTS_KEY)).length > ((int[]) itemInfo2.get(ItemInfo.SUBPARTS_KEY)).length) {
      ItemInfo temp = itemInfo1;
      itemInfo1 = itemInfo2;
      itemInfo2 = temp;
    }
    assertEquals("Labeling", itemInfo1.get(ItemInfo.PART_KEY));
    assertEquals("B", itemInfo1.get(ItemInfo.CONTENT_KEY));
    assertTrue(Arrays.equals(new int[]{2}, (int[]) itemInfo1.get(ItemInfo.SUBPARTS_KEY)));

    assertEquals("Labeling", itemInfo2.get(ItemInfo.PART_KEY));
    assertEquals("B\nB", itemInfo2.get(ItemInfo.CONTENT_KEY));
    assertTrue(Arrays.equals(new int[]{1,3}, (int[]) itemInfo2.get(ItemInfo.SUBPARTS_KEY)));
  }

  /**
   * A subparts filter with no case filter returns one Labeling item with three shapes. Each shape
   * must be under 20 pixels tall, so no shape spans more than a single label's height.
   */
  public void testMultipleLabeledPointInfoOnOneSubpart() throws Exception {
    initVis(ChartXMLFactory.labeledScatter(3));
    Map map = new HashMap();
    map.put(ItemInfo.PART_KEY,"Labeling");
    map.put(ItemInfo.SUBPARTS_KEY,new int[]{1});
    ItemInfo info = ItemInfo.makeItemInfo("pointElement",map);
    ItemInfo[] infos = getInfo(visualization, info,true);
    assertEquals(1,infos.length);

    ItemInfo result = infos[0];
    assertEquals("Labeling",result.get(ItemInfo.PART_KEY));
    Shape[] shapes = (Shape[]) result.get(ItemInfo.SHAPE_KEY);
    assertEquals(3,shapes.length);
    for (int i=0; i<shapes.length; i++) {
      Shape shape = shapes[i];
      double height = shape.getBounds2D().getHeight();
      assertTrue("Height is "+height,height<20);
    }
  }

  /**
   * Adding a case 1 filter to the same subparts filter narrows the result to one shape with
   * content "B".
   */
  public void testMultipleLabeledPointInfoOnOneSubpartForOneCase() throws Exception {
    initVis(ChartXMLFactory.labeledScatter(3));
    Map map = new HashMap();
    map.put(ItemInfo.PART_KEY,"Labeling");
    map.put(ItemInfo.SUBPARTS_KEY,new int[]{1});
    map.put(ItemInfo.CASES_KEY,new int[]{1});
    ItemInfo info = ItemInfo.makeItemInfo("pointElement",map);
    ItemInfo[] infos = getInfo(visualization, info,true);
    assertEquals(1,infos.length);

    ItemInfo result = infos[0];
    assertEquals("Labeling",result.get(ItemInfo.PART_KEY));
    assertEquals("B",result.get(ItemInfo.CONTENT_KEY));
    Shape[] shapes = (Shape[]) result.get(ItemInfo.SHAPE_KEY);
    assertEquals(1,shapes.length);
    double height = shapes[0].getBounds2D().getHeight();
    assertTrue("Height is "+height,height<20);
  }

  public void testOnlyVisibleShapesOnGuides() throws Exception {
    initVis(ChartXMLFactory.example2FramedXML());
    // Edits the live specification: switches the first graph's faceting to CROSS, then adds a line
    // guide at y=3.5 whose facet style makes it invisible wherever facet1 == facet2.
    VisualizationSpecification top = visualization.getSpecification();
    getGraphSpecifications(top)[0].getFacetingChild().setMethod(ExpressionType.CROSS);
    LineGuideSpecification guideSpec = new LineGuideSpecification();
    guideSpec.setY(new DataValue(3.5));
    StyleSpecification style = new StyleSpecification();
    style.setVisible(Boolean.FALSE);
    getGraphSpecifications(top)[0].addGuide(guideSpec);
    guideSpec.addFacetStyle(new ConditionalStyleSpecification(style,"facet1 == facet2"));
    // With invisibles included, the guide reports all four of its shapes.
    ItemInfo[] info = getInfo(visualization,ItemInfo.makeItemInfo(guideSpec.getId()),true);
    assertEquals(1,info.length);
    assertEquals(4,((Shape[])info[0].get(ItemInfo.SHAPE_KEY)).length);
    // After the edited specification is set again and invisibles are excluded, only two of the
    // four guide shapes remain, the ones where the hiding condition does not hold.
    visualization.setSpecification(top);
    info = getInfo(visualization,ItemInfo.makeItemInfo(guideSpec.getId()),false);
    assertEquals(1,info.length);
    assertEquals(2,((Shape[])info[0].get(ItemInfo.SHAPE_KEY)).length);
  }

  /**
   * Probes a 20x20 grid of points spaced 10 pixels apart from (0,0) to (190,190), 400 probes in
   * all. Each probe must find either nothing or exactly one item with a two-value coordinate, and
   * the number of probes that find an item is counted.
   */
  public void testPickingCoords() throws Exception {
    initVis(ChartXMLFactory.largeDataScatterXML(500, true));
    visualization.runProcessor(InformationProcessor.getPickingProcessor(
            new Rectangle(50,50,1,1),
            new ItemInfo.Key[] {ItemInfo.COORDINATES_KEY}));
    int count=0;
    int N = 20;
    for (int i=0; i<N; i++) {
      for (int j=0; j<N; j++) {
        InformationProcessor processor = InformationProcessor.getCoordinatesPickingProcessor(new Point(i*10,j*10));
        visualization.runProcessor(processor);
        ItemInfo[] items = processor.getItems();
        if (items.length>0) {
          assertEquals(1,items.length);
          Object[] coords = (Object[]) items[0].get(ItemInfo.COORDINATES_KEY);
          assertEquals(2,coords.length);
          count++;
        }
      }
    }
    assertEquals(323,count);// excluded points out of the viewport
  }

  /**
   * Limits the collected keys to CASES, so the item holds that single key. PART then comes back
   * null, even though the same unrestricted query in testBasicGetInfo reports "main".
   */
  public void testRestrictedNeeds() throws Exception {
    initVis(ChartXMLFactory.categoricalLegend(), 200, 200);

    ItemInfo.Key[] keys = {ItemInfo.CASES_KEY};
    InformationProcessor processor = InformationProcessor.getInfoProcessor("point",keys);
    visualization.runProcessor(processor);
    ItemInfo[] info = processor.getItems();
    assertEquals(1,info.length);
    assertEquals(1,info[0].getAll().size());
    assertNull(info[0].get(ItemInfo.PART_KEY));
    int[] cases = (int[]) info[0].get(ItemInfo.CASES_KEY);
    assertEquals(2,cases.length);
  }

  /**
   * A case filter on the 5000-point scatter still returns both the Labeling and the main item, and
   * the main item holds just the one requested case.
   */
  public void testSomeInfoOnBigScatter() throws Exception {
    initVis(ChartXMLFactory.largeDataScatterXML(5000, true));
    ItemInfo[] info = getInfo(visualization,ItemInfo.makeItemInfo("point",ItemInfo.CASES_KEY,new int[]{1}),true);
    assertEquals(2,info.length);
    assertEquals("Labeling",info[0].get(ItemInfo.PART_KEY));
    assertEquals("main",info[1].get(ItemInfo.PART_KEY));
    assertEquals(1,((int[])info[1].get(ItemInfo.CASES_KEY)).length);
  }

  /**
   * Works out which variable an axis shows. It walks up from the axis to its dimension and then to
   * the coordinates, and finds the dimension's index among its siblings. For each element it then
   * reads the variable at that index.
   */
  public void testWorkOutVariableBasedOnAxis() throws Exception {
    String xml = ChartXMLFactory.simpleBarChart();
    Visualization vis = VisualizationFactory.getInstance().makeVisualization(
            new VisualizationSpecification(new StringReader(xml)));

    InformationProcessor p = InformationProcessor.getInfoProcessor("xaxis");
    vis.runProcessor(p);
    ItemInfo[] infos = p.getItems();
    AxisSpecification spec = (AxisSpecification) infos[0].getIdentifier();
    DimensionSpecification dimension = (DimensionSpecification) spec.getParent();
    CoordinatesSpecification coords = (CoordinatesSpecification) dimension.getParent();
    int dimensionIndex = -1;
    DimensionSpecification[] dimensionSpecifications = coords.getDimensionSpecifications();
    for (int i=0; i<dimensionSpecifications.length; i++) {
      DimensionSpecification dimSpecs = dimensionSpecifications[i];
      // Matches with equals. If no sibling matches, the index stays -1 and the walk stops with an
      // exception instead of reading positions[-1].
      if (dimSpecs.equals(dimension)) {
        dimensionIndex = i;
      }
    }
    if (dimensionIndex<0) {
      throw new IllegalStateException("Dimension mysteriously vanished from parent");
    }

    VariableSpecification result = null;
    ElementSpecification[] elems = spec.getTop().
            findDescendantsOfType(ElementSpecification.class);
    // Each pass overwrites result, so the last element found decides the answer. A dimension index
    // above 2 on an element with too few positions leaves result as it was.
    for (int i=0; i<elems.length; i++) {
      PositionSpecification[] positions = elems[i].getPositions();
      // An explicit position at the dimension index takes precedence. Otherwise the element's
      // getX, getY or getZ is used for index 0, 1 or 2.
      if (positions.length>dimensionIndex) {
        result = positions[dimensionIndex].getVariable();
      } else {
        if (dimensionIndex == 0) {
          result = elems[i].getX();
        } else if (dimensionIndex == 1) {
          result = elems[i].getY();
        } else if (dimensionIndex == 2) {
          result = elems[i].getZ();
        }

      }
    }
    assertEquals("letter",result.getId());
  }


  /**
   * Runs an id-only query without calling setProcessInvisibles, so whether hidden items appear
   * depends on the processor's default.
   */
  private ItemInfo[] getInfo(Visualization vis, String id) throws VisualizationException {
    InformationProcessor processor = InformationProcessor.getInfoProcessor(id);
    vis.runProcessor(processor);
    return processor.getItems();
  }
  /**
   * Turns a query ItemInfo into a processor by passing its id and its full key/value map as
   * filters. showInvisibles decides whether hidden items, such as the guide shapes in
   * testOnlyVisibleShapesOnGuides, are reported.
   */
  private ItemInfo[] getInfo(Visualization vis, ItemInfo itemInfo, boolean showInvisibles) throws VisualizationException {
    InformationProcessor processor = InformationProcessor.getInfoProcessor(itemInfo.getId(),itemInfo.getAll());
    processor.setProcessInvisibles(showInvisibles);
    vis.runProcessor(processor);
    return processor.getItems();
  }

  /**
   * Default output of 300x300 pixels, which the pixel ranges in the label and text tests are
   * checked against.
   */
  private void initVis(String xml) throws IOException, VisualizationException {
    initVis(xml,300,300);
  }

  /**
   * Parses the XML into a fresh visualization and sets its pixel size before any query. The cell
   * bounds and positions the tests assert are measured against this size.
   */
  private void initVis(String xml, int width, int height) throws IOException, VisualizationException {
    visualization = VisualizationFactory.getInstance().makeVisualization(
                    new VisualizationSpecification(new StringReader(xml)));
    visualization.setOutputSize(width,height);
  }

  /**
   * Despite the parameter name, this accepts any key; testGetInfoCycling also passes CASES_KEY.
   * The id is always "pie".
   */
  private ItemInfo makeItemInfo(ItemInfo.Key aestheticsKey, Object value) {
    Map map = new HashMap();
    map.put(aestheticsKey, value);
    return ItemInfo.makeItemInfo("pie", map);
  }

  /**
   * Returns every GraphSpecification below the given specification; callers edit only the first
   * one.
   */
  private GraphSpecification[] getGraphSpecifications(VisualizationSpecification visSpec) {
    return visSpec.findDescendantsOfType(GraphSpecification.class);
  }
}
