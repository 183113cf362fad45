/*
 * Checks two things on visualizations built through the shared VisualizationFactory: the output
 * size and frame bounds that layout produces, and what picking reports at given spots. Size tests
 * build a specification in code or load chart XML from ChartXMLFactory, make the visualization and
 * compare getOutputWidth/getOutputHeight with expected numbers. Picking tests set a fixed output
 * size, run an InformationProcessor over a small rectangle and read the keyed values of the
 * returned ItemInfo array. Each test builds its own specification and visualization, so tests
 * share only the factory instance and can run in any order.
 */
package com.qualara.vis.test;

import com.qualara.vis.ItemInfo;
import com.qualara.vis.Visualization;
import com.qualara.vis.VisualizationFactory;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.processors.picking.InformationProcessor;
import com.qualara.vis.specification.FrameSpecification;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.LabelFrameSpecification;
import com.qualara.vis.specification.Length;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.coordinate.CoordinatesSpecification;
import com.qualara.vis.specification.layout.LocationPartType;
import com.qualara.vis.specification.layout.LocationSpecification;
import com.qualara.vis.util.ExtendedTestCase;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.io.StringReader;
import java.util.Arrays;
import java.util.HashMap;

/**
 * Extends ExtendedTestCase, which supplies the assertEquals overloads for Dimension and Rectangle
 * with a third numeric argument that are used below.
 */
public class VisualizationTest extends ExtendedTestCase
/**
 * Test that graph elements are picked by the InformationProcessor.
 * Also tests that some common problems with size are fixed.
 */
{
    /**
     * Taken from VisualizationFactory.getInstance() once for each test instance. Each test passes
     * it a fresh specification, so no visualization state carries over from one test to the next.
     */
    private final VisualizationFactory factory = VisualizationFactory.getInstance();

    /**
     * A frame that starts at the origin should make the output exactly its own size. 200x300 is
     * expected to give about 201x301, and the frame's picked shape should sit at (0,0,200,300).
     */
    public void testSizeWhenAllFitsNicely() throws Exception {
        VisualizationSpecification visSpec = new VisualizationSpecification();
        LabelFrameSpecification frame = new LabelFrameSpecification("Test 1");
        // A LEFT and TOP of "0" with no unit place the frame's top-left corner at the origin, so
        // layout adds no offset.
        frame.addLocation(new LocationSpecification(LocationPartType.LEFT, new Length("0")));
        frame.addLocation(new LocationSpecification(LocationPartType.TOP, new Length("0")));
        frame.addLocation(new LocationSpecification(LocationPartType.WIDTH, new Length("200px")));
        frame.addLocation(new LocationSpecification(LocationPartType.HEIGHT, new Length("300px")));
        visSpec.addFrame(frame);
        final Visualization visualization = factory.makeVisualization(visSpec);
        // The output size is read only after makeVisualization has laid out the frame. It is
        // copied into a Dimension so that one assertion compares both axes.
        Dimension size = new Dimension(visualization.getOutputWidth(), visualization.getOutputHeight());
        assertEquals(new Dimension(201, 301), size, 1.5);
        assertEquals(new Rectangle(0, 0, 200, 300), getBoundsOf(visualization, frame), 1.5);
    }

    /**
     * Returns the integer bounds of the first shape that an info processor, keyed on the frame's
     * id, reports for that frame. The frame must be present in the visualization: with no item,
     * the [0] index throws ArrayIndexOutOfBoundsException, and a SHAPE_KEY value that is not a
     * Shape[] throws ClassCastException.
     */
    private Rectangle getBoundsOf(final Visualization visualization, FrameSpecification frame) throws VisualizationException {
        // The processor is chosen by frame id, not by position, so the bounds come back wherever
        // layout placed the frame.
        InformationProcessor ip = InformationProcessor.getInfoProcessor(frame.getId());
        // Running the processor fills its item list. getItems is read only after this call.
        visualization.runProcessor(ip);
        // Shape.getBounds rounds outward to the smallest integer Rectangle that encloses the
        // shape, which is why the callers compare with a small allowance.
        return (((Shape[]) ip.getItems()[0].get(ItemInfo.SHAPE_KEY)))[0].getBounds();
    }

    /**
     * Offsetting the frame right and down should make the output grow by the offset. LEFT 100 +
     * WIDTH 200 = 300 and TOP 50 + HEIGHT 300 = 350.
     */
    public void testSizeWhenOffsetToRightAndBottom() throws Exception {
        VisualizationSpecification visSpec = new VisualizationSpecification();
        LabelFrameSpecification frame = new LabelFrameSpecification("Test 1");
        frame.addLocation(new LocationSpecification(LocationPartType.LEFT, new Length("100px")));
        frame.addLocation(new LocationSpecification(LocationPartType.TOP, new Length("50px")));
        frame.addLocation(new LocationSpecification(LocationPartType.WIDTH, new Length("200px")));
        frame.addLocation(new LocationSpecification(LocationPartType.HEIGHT, new Length("300px")));
        visSpec.addFrame(frame);
        final Visualization visualization = factory.makeVisualization(visSpec);
        Dimension size = new Dimension(visualization.getOutputWidth(), visualization.getOutputHeight());
        // 300x350 is the frame's far corner, (100+200, 50+300). The blank band to the left and top
        // still counts toward the output size.
        assertEquals(new Dimension(300, 350), size, 1.5);
        // The picked bounds are asserted to be (0,0,200,300) even though the frame was placed at
        // (100,50). Only the size of the frame's shape is checked against the specification here.
        assertEquals(new Rectangle(0, 0, 200, 300), getBoundsOf(visualization, frame), 1.5);
    }



    /**
     * With axes drawn outside, a 200x200 graph should widen the output by the room its axis needs
     * on the left. It should not shrink the plot or change the height.
     */
    public void testSizeWhenAxesOverflow() throws Exception {
        // largeDataScatterXML(100, false) supplies a scatter chart. Its first GraphSpecification
        // is then changed in place before the visualization is made.
        VisualizationSpecification visSpec = new VisualizationSpecification(
            new StringReader(ChartXMLFactory.largeDataScatterXML(100, false)));
        // findDescendantsOfType returns an array, and [0] takes the first graph. The chart XML
        // must contain at least one graph, or this line throws.
        GraphSpecification graph = visSpec.findDescendantsOfType(GraphSpecification.class)[0];
        // The setting changes only the graph specification. It must come before makeVisualization,
        // which is where layout reads it.
        graph.setAxesOutside(Boolean.TRUE);
        graph.addLocation(new LocationSpecification(LocationPartType.LEFT, new Length("0px")));
        graph.addLocation(new LocationSpecification(LocationPartType.TOP, new Length("0px")));
        graph.addLocation(new LocationSpecification(LocationPartType.WIDTH, new Length("200px")));
        graph.addLocation(new LocationSpecification(LocationPartType.HEIGHT, new Length("200px")));

        // The visualization is made only after every location and axes change on the graph, so
        // layout sees the final specification.
        final Visualization visualization = factory.makeVisualization(visSpec);
        Dimension size = new Dimension(visualization.getOutputWidth(), visualization.getOutputHeight());
        // Expected width about 227 (JUnit delta 5), which is 200 for the graph plus about 27 for
        // the axis outside it. The height stays 200 (delta 1) because the overflow is asserted
        // only horizontally.
        assertEquals(227., size.getWidth(), 5.);
        assertEquals(200., size.getHeight(), 1.0);
        final Rectangle bounds = getBoundsOf(visualization, graph);
        // The graph's picked shape starts near x = 27, just right of the axis room, and keeps its
        // full 200 width. 27 + 200 = 227 matches the output width asserted above.
        assertEquals(27., bounds.getX(), 5.);
        assertEquals(0., bounds.getY(), 1.);
        assertEquals(200., bounds.getWidth(), 5.);
        assertEquals(200., bounds.getHeight(), 1.0);
    }


    /**
     * A negative LEFT should not shrink the output. Width is expected to stay 200, the frame's own
     * width, rather than -100 + 200 = 100, while the height is still 50 + 300 = 350.
     */
    public void testSizeWhenOffsetToLeftAndBottom() throws Exception {
        VisualizationSpecification visSpec = new VisualizationSpecification();
        LabelFrameSpecification frame = new LabelFrameSpecification("Test 1");
        frame.addLocation(new LocationSpecification(LocationPartType.LEFT, new Length("-100px")));
        frame.addLocation(new LocationSpecification(LocationPartType.TOP, new Length("50px")));
        frame.addLocation(new LocationSpecification(LocationPartType.WIDTH, new Length("200px")));
        frame.addLocation(new LocationSpecification(LocationPartType.HEIGHT, new Length("300px")));
        visSpec.addFrame(frame);
        final Visualization visualization = factory.makeVisualization(visSpec);
        Dimension size = new Dimension(visualization.getOutputWidth(), visualization.getOutputHeight());
        // The width of 200, not 100, shows the part of the frame left of the origin is not cut
        // off. The TOP offset of 50 still adds to the height.
        assertEquals(new Dimension(200, 350), size, 1.5);
        // As in the other offset test, the frame's picked shape is expected at the origin with its
        // specified 200x300 size.
        assertEquals(new Rectangle(0, 0, 200, 300), getBoundsOf(visualization, frame), 1.5);
    }

    /**
     * Runs a picking processor for the given rectangle and returns every item it hit. The tests
     * read index 0 as the most specific hit and expect the enclosing parts after it. For example,
     * a point hit returns six items, and a spot beside it returns five, starting with the
     * coordinates.
     */
    private ItemInfo[] pick(Visualization visualization, Rectangle2D rectangle) throws VisualizationException {
        // The rectangle is in output pixels, so picking only lines up with the expected elements
        // after setOutputSize has fixed the output scale.
        final InformationProcessor processor = InformationProcessor.getPickingProcessor(rectangle);
        visualization.runProcessor(processor);
        // The array comes from the processor after runProcessor. Its length is what the tests
        // assert as the count of nested parts under the pick spot.
        return processor.getItems();
    }

    /**
     * A 1x1 pick on the scatter's point should name the point element, its single case and its
     * parent. A pick 10 pixels to the right should fall through to the coordinates.
     */
    public void testPickPointElement() throws Exception {
        VisualizationSpecification visSpec = new VisualizationSpecification(new StringReader(ChartXMLFactory.scatterXML()));
        Visualization visualization = factory.makeVisualization(visSpec);
        // A fixed 1000x1000 output makes the pick coordinates below land on known positions of the
        // scatter chart.
        visualization.setOutputSize(1000, 1000);
        ItemInfo[] infos = pick(visualization, new Rectangle(500, 250, 1, 1));
        // Six items: the point element first, then the parts that contain it.
        assertEquals(6, infos.length);
        assertEquals("pointElement", infos[0].getId());
        // "inner" is the assertion message. A picked point element is expected to carry its
        // COORDINATES_KEY value.
        assertNotNull("inner", infos[0].get(ItemInfo.COORDINATES_KEY));
        // The point covers one data row, so exactly one case index is expected: case 1.
        int[] cases = getCases(infos[0]);
        assertEquals(1, cases.length);
        assertEquals(1, cases[0]);
        // The identifier chain reaches the element's parent, which is expected to be the "main"
        // coordinates.
        assertEquals("main", infos[0].getIdentifier().getParentIdentifier().getId());

        // Moving 10 pixels right from (500,250) misses the point, so the item count drops by one.
        // The first item is the coordinates specification, looked up by id.
        infos = pick(visualization, new Rectangle(510, 250, 1, 1));
        assertEquals(5, infos.length);
        // getSpecification maps the picked id back to its specification object. The test checks
        // that object's type to confirm the coordinates were hit.
        assertTrue(visSpec.getSpecification(infos[0].getId()) instanceof CoordinatesSpecification);
        assertNotNull(infos[0].get(ItemInfo.COORDINATES_KEY));
    }


    /**
     * Picking on the point and then on its label should both report the point element for case 1.
     * The second pick also returns the label's font, text, colour and alignment.
     */
    public void testPickLabel() throws Exception {
        String xml = ChartXMLFactory.labeledScatter(2);
        VisualizationSpecification visSpec = new VisualizationSpecification(
            new StringReader(xml));

        Visualization visualization = factory.makeVisualization(visSpec);
        visualization.setOutputSize(1000, 1000);
        // A 5x5 rectangle at (499.95, 251.95) uses Rectangle2D.Double to pick at sub-pixel
        // positions. The point element is still expected first, with one case.
        ItemInfo[] infos = pick(visualization, new Rectangle2D.Double(499.95,251.95, 5, 5));
        assertEquals(6, infos.length);
        assertEquals("pointElement", infos[0].getId());
        int[] cases = getCases(infos[0]);
        assertEquals(1, cases.length);
        assertEquals(1, cases[0]);

        HashMap map = new HashMap();
        map.put(ItemInfo.PART_KEY, "labeling");
        map.put(ItemInfo.CASES_KEY, new int[]{1});

        // A 1x1 pick at (505,252) is asserted to land on the label drawn beside point 1. The item
        // is still the point element, and it now carries label properties.
        infos = pick(visualization, new Rectangle(505, 252, 1, 1));
        assertEquals(6, infos.length);
        assertEquals("pointElement", infos[0].getId());
        cases = getCases(infos[0]);
        assertEquals(1, cases.length);
        assertEquals(1, cases[0]);
        final ItemInfo info = infos[0];
        // FONT_KEY holds a java.awt.Font. The assertion checks its name against the font the
        // labeled scatter sets.
        Font font = (Font) info.get(ItemInfo.FONT_KEY);
        assertEquals("Courier New", font.getName());
        // CONTENT_KEY is the label's text. "B" is the text expected for case 1 of
        // labeledScatter(2).
        assertEquals("B", info.get(ItemInfo.CONTENT_KEY));
        assertEquals(Color.blue, info.get(ItemInfo.FOREGROUND_COLOR_KEY));
        // The alignment values are compared as boxed Integers, 2 for x and 1 for y, exactly as the
        // picked item returns them.
        assertEquals(new Integer(2), info.get(ItemInfo.ALIGNMENT_X_KEY));
        assertEquals(new Integer(1), info.get(ItemInfo.ALIGNMENT_Y_KEY));
    }

    /**
     * Reads the case indices of a picked item. This returns null when the item has no CASES_KEY
     * entry, and throws ClassCastException if the value is not an int[].
     */
    private int[] getCases(ItemInfo info) {
        return (int[]) info.get(ItemInfo.CASES_KEY);
    }

    /**
     * A line pick should return the whole line element with all three of its cases. A pick off the
     * line should fall through to the coordinates.
     */
    public void testPickLineElement() throws Exception {
        VisualizationSpecification visSpec = new VisualizationSpecification(new StringReader(ChartXMLFactory.lineXML()));
        Visualization visualization = factory.makeVisualization(visSpec);
        visualization.setOutputSize(1000, 1000);
        // At a 1000x1000 output, (500,250) is on the line. As with the point, six items are
        // expected with the element first.
        ItemInfo[] infos = pick(visualization, new Rectangle(500, 250, 1, 1));
        assertEquals(6, infos.length);
        assertEquals("lineElement", infos[0].getId());
        int[] cases = getCases(infos[0]);
        // The line covers three data rows, so cases {0,1,2} come back together. Arrays.equals
        // compares the contents, where assertEquals on arrays would compare identity.
        assertTrue(Arrays.equals(new int[]{0, 1, 2}, cases));
        assertEquals("main", infos[0].getIdentifier().getParentIdentifier().getId());

        // (250,250) is off the line, so five items are expected, with the coordinates first.
        infos = pick(visualization, new Rectangle(250, 250, 1, 1));
        assertEquals(5, infos.length);
        assertTrue(visSpec.getSpecification(infos[0].getId()) instanceof CoordinatesSpecification);
        assertNotNull(infos[0].get(ItemInfo.COORDINATES_KEY));
    }


    /**
     * Tick labels on a bar chart's x axis should pick as the "xaxis" item with part "tickLabel",
     * its text and its tick value. A spot above the axis should pick only "main".
     */
    public void testPickTickLabelItem() throws Exception {
        VisualizationSpecification visSpec = new VisualizationSpecification(new StringReader(ChartXMLFactory.simpleBarChart()));
        Visualization visualization = factory.makeVisualization(visSpec);
        // A 200x200 output puts the x-axis tick labels near y = 190. At that y, x = 40 falls on
        // the first bar's label and x = 150 on the second.
        visualization.setOutputSize(200, 200);
        // Three items are expected for a tick label: the axis first, then its containers.
        ItemInfo[] infos = pick(visualization, new Rectangle(40, 190, 1, 1));
        assertEquals(3, infos.length);

        // The first item is expected to be the x axis. Its identifier type is "axis" and its id is
        // "xaxis".
        ItemInfo AxisItem = infos[0];
        assertEquals("axis", AxisItem.getIdentifier().getIdType());
        assertEquals("xaxis", AxisItem.getId());
        // Tick labels carry no HANDLE_KEY entry, so null is expected.
        assertNull(AxisItem.get(ItemInfo.HANDLE_KEY));
        assertEquals("tickLabel", (String) AxisItem.get(ItemInfo.PART_KEY));
        assertEquals("First", (String) AxisItem.get(ItemInfo.CONTENT_KEY));
        // TICKS_KEY holds the tick values behind the label as an Object[]. The label "First" maps
        // to the single value "1".
        Object[] ticks = getTicks(AxisItem);
        assertEquals(1, ticks.length);
        assertEquals("1", ticks[0]);


        // The same checks at x = 150 are expected to find the second label: "Second" with tick
        // value "2".
        infos = pick(visualization, new Rectangle(150, 190, 1, 1));
        assertEquals(3, infos.length);
        AxisItem = infos[0];
        assertEquals("axis", AxisItem.getIdentifier().getIdType());
        assertEquals("xaxis", AxisItem.getId());
        assertNull(AxisItem.get(ItemInfo.HANDLE_KEY));
        assertEquals("tickLabel", (String) AxisItem.get(ItemInfo.PART_KEY));
        assertEquals("Second", (String) AxisItem.get(ItemInfo.CONTENT_KEY));
        assertTrue(Arrays.equals(new String[]{"2"}, getTicks(AxisItem)));


        // At y = 180 the pick is above the tick labels, inside the plot area. Only two items come
        // back, and the first is "main".
        infos = pick(visualization, new Rectangle(100, 180, 1, 1));
        assertEquals(2, infos.length);

        AxisItem = infos[0];
        assertEquals("main", AxisItem.getId());

    }

    /**
     * Reads the tick values of a picked axis item. Null is returned when no TICKS_KEY entry
     * exists, and a value that is not an Object[] throws ClassCastException.
     */
    private Object[] getTicks(ItemInfo AxisItem) {
        return (Object[]) AxisItem.get(ItemInfo.TICKS_KEY);
    }

    /**
     * Walks down one x axis at x = 99 on a 200x200 simpleAxis chart. Gridline, major tick, tick
     * label and axis title are each expected in turn at y = 5, 36, 44 and 61, followed by a spot
     * in the plot area at (74,45).
     */
    public void testPickAxisParts() throws Exception {
        VisualizationSpecification visSpec = new VisualizationSpecification(new StringReader(ChartXMLFactory.simpleAxis()));
        Visualization visualization = factory.makeVisualization(visSpec);
        visualization.setOutputSize(200, 200);
        // At y = 5 the pick lands on a gridline. Its id only has to start with "gridline", and its
        // part is "majorGridLines". Six items are expected.
        ItemInfo[] infos = pick(visualization, new Rectangle(99, 5, 1, 1));
        assertEquals(6, infos.length);
        assertTrue(infos[0].getId().startsWith("gridline"));
        assertEquals("majorGridLines", infos[0].get(ItemInfo.PART_KEY));

        // At y = 36 the pick lands on a major tick mark. The tick reports as the "xaxis" item with
        // part "majorTicks", and three items are expected.
        infos = pick(visualization, new Rectangle(99, 36, 1, 1));
        assertEquals(3, infos.length);
        assertEquals("xaxis", infos[0].getId());
        assertEquals("majorTicks", infos[0].get(ItemInfo.PART_KEY));


        // A 4x4 rectangle at y = 44 gives the small tick label some slack. It should still resolve
        // to "xaxis", with part "tickLabel".
        infos = pick(visualization, new Rectangle(99, 44, 4, 4));
        assertEquals(3, infos.length);
        assertEquals("xaxis", infos[0].getId());
        assertEquals("tickLabel", infos[0].get(ItemInfo.PART_KEY));

        // The 6x6 rectangle at y = 61 hits the axis title. The title is its own item,
        // "xaxislabel", so it has no PART_KEY value.
        infos = pick(visualization, new Rectangle(99, 61, 6,6 ));
        assertEquals(3, infos.length);
        assertEquals("xaxislabel", infos[0].getId());
        assertNull(infos[0].get(ItemInfo.PART_KEY));

        // (74,45) is clear of every axis part, so only two items are expected, with "main" first
        // and no part.
        infos = pick(visualization, new Rectangle(74, 45, 1, 1));
        assertEquals(2, infos.length);
        assertEquals("main", infos[0].getId());
        assertNull(infos[0].get(ItemInfo.PART_KEY));
    }

    /**
     * Builds a faceted table-style chart with a title frame from inline XML. It checks only that
     * the laid-out output exceeds 200 wide and 100 high, so it catches layouts that collapse, not
     * exact sizes.
     */
    public void testCorrectSizeChart() throws IOException, VisualizationException {
        // The XML crosses two nested facet groups over six data rows and adds five facet levels
        // with zero-length ticks. A title labelFrame is sized to its content, and the graph's top
        // is attached to the title.
        final String xml =
            "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"no\" ?>\n" +
                "<visualization xmlns=\"http://xml.qualara.com/visualization\" creator=\"150100\" date=\"2007-02-05\" id=\"visualization_1085\"\n" +
                "    lang=\"en-US\" name=\"Case Processing Summary\" style=\"visualizationStyle\" version=\"2.3\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"\n" +
                "    xsi:schemaLocation=\"http://xml.qualara.com/visualization http://xml.qualara.com/visualization/vizml-2.4.xsd\">\n" +
                "    <!--  Data  -->\n" +
                "    <embeddedSource id=\"tableData\">\n" +
                "        <names>cell;dimension0categories;dimension0group0;dimension1categories</names>\n" +
                "        <types>string;string;string;string</types>\n" +
                "        <row>168;0;0;0</row>\n" +
                "        <row>0;1;1;0</row>\n" +
                "        <row>0;2;1;0</row>\n" +
                "        <row>0;3;1;0</row>\n" +
                "        <row>168;4;4;0</row>\n" +
                "        <row>167;5;5;0</row>\n" +
                "    </embeddedSource>\n" +
                "    <derivedVariable categorical=\"true\" id=\"dimension0\" value=\"constant(Statistics)\" />\n" +
                "    <sourceVariable categorical=\"true\" id=\"dimension0categories\" label=\"Statistics\" source=\"tableData\"\n" +
                "        sourceName=\"dimension0categories\">\n" +
                "        <extension from=\"0\" helpId=\"ptbl_series_length\" id=\"extension_1089\" />\n" +
                "        <extension from=\"1\" helpId=\"negative_zero_log_transform\" id=\"extension_1090\" />\n" +
                "        <extension from=\"2\" helpId=\"ptbl_user_missing\" id=\"extension_1091\" />\n" +
                "        <extension from=\"3\" helpId=\"ptbl_system_missing\" id=\"extension_1092\" />\n" +
                "        <extension from=\"4\" helpId=\"ptbl_valid_values\" id=\"extension_1093\" />\n" +
                "        <extension from=\"5\" helpId=\"ptbl_computable_first_lags\" id=\"extension_1094\" />\n" +
                "        <stringFormat>\n" +
                "            <relabel from=\"0\" id=\"relabel_1096\" to=\"Series Length\" />\n" +
                "            <relabel from=\"1\" id=\"relabel_1097\" to=\"Negative or Zero Before Log Transform\" />\n" +
                "            <relabel from=\"2\" id=\"relabel_1098\" to=\"User-Missing\" />\n" +
                "            <relabel from=\"3\" id=\"relabel_1099\" to=\"System-Missing\" />\n" +
                "            <relabel from=\"4\" id=\"relabel_1100\" to=\"Number of Valid Values\" />\n" +
                "            <relabel from=\"5\" id=\"relabel_1101\" to=\"Number of Computable First Lags\" />\n" +
                "        </stringFormat>\n" +
                "    </sourceVariable>\n" +
                "    <derivedVariable categorical=\"true\" id=\"dimension1\" value=\"constant(Variables)\" />\n" +
                "    <sourceVariable categorical=\"true\" id=\"dimension1categories\" label=\"Variables\" source=\"tableData\"\n" +
                "        sourceName=\"dimension1categories\">\n" +
                "        <stringFormat>\n" +
                "            <relabel from=\"0\" id=\"relabel_1105\" to=\"HR_Average\" />\n" +
                "        </stringFormat>\n" +
                "    </sourceVariable>\n" +
                "    <derivedVariable categorical=\"true\" id=\"dimension0group0map\" value=\"map(dimension0group0)\">\n" +
                "        <extension from=\"1\" helpId=\"missing_values_2\" id=\"extension_1107\" />\n" +
                "        <stringFormat>\n" +
                "            <relabel from=\"0\" id=\"relabel_1109\" to=\"\" />\n" +
                "            <relabel from=\"1\" id=\"relabel_1110\" to=\"Number of Missing Values\" />\n" +
                "            <relabel from=\"4\" id=\"relabel_1111\" to=\"\" />\n" +
                "            <relabel from=\"5\" id=\"relabel_1112\" to=\"\" />\n" +
                "        </stringFormat>\n" +
                "        <valueMapEntry from=\"0\" id=\"valueMapEntry_1113\" to=\"0\" />\n" +
                "        <valueMapEntry from=\"1;2;3\" id=\"valueMapEntry_1114\" to=\"1\" />\n" +
                "        <valueMapEntry from=\"4\" id=\"valueMapEntry_1115\" to=\"4\" />\n" +
                "        <valueMapEntry from=\"5\" id=\"valueMapEntry_1116\" to=\"5\" />\n" +
                "    </derivedVariable>\n" +
                "    <sourceVariable categorical=\"true\" id=\"dimension0group0\" source=\"tableData\" sourceName=\"dimension0group0\" />\n" +
                "    <sourceVariable categorical=\"true\" id=\"cell\" source=\"tableData\" sourceName=\"cell\">\n" +
                "        <stringFormat>\n" +
                "            <relabel from=\"-1.797693134862316e+308\" id=\"relabel_1120\" to=\".\" />\n" +
                "        </stringFormat>\n" +
                "    </sourceVariable>\n" +
                "    <!--  Structure  -->\n" +
                "    <graph cellStyle=\"cellStyle\" id=\"graph\" style=\"graphStyle\"> <!--  Size  -->\n" +
                "        <location id=\"location_1122\" method=\"attach\" part=\"top\" target=\"title\" />\n" +
                "        <coordinates id=\"coordinates\" />\n" +
                "        <faceting id=\"faceting_1124\">\n" +
                "            <cross id=\"cross_1125\">\n" +
                "                <nest id=\"nest_1126\">\n" +
                "                    <variableReference ref=\"dimension1categories\" />\n" +
                "                    <variableReference ref=\"dimension1\" />\n" +
                "                </nest>\n" +
                "                <nest id=\"nest_1129\">\n" +
                "                    <variableReference ref=\"dimension0categories\" />\n" +
                "                    <variableReference ref=\"dimension0group0map\" />\n" +
                "                    <variableReference ref=\"dimension0\" />\n" +
                "                </nest>\n" +
                "            </cross>\n" +
                "        </faceting>\n" +
                "        <facetLayout formatAxesAsTable=\"true\" id=\"facetLayout_1133\" verticalTitlesInCorner=\"true\">\n" +
                "            <facetLevel gap=\"0pt\" id=\"dimension1categories_facetLevel\" level=\"1\">\n" +
                "                <axis id=\"axis_1135\" opposite=\"true\" style=\"axis1style\">\n" +
                "                    <majorTicks id=\"majorTicks_1136\" labelAngle=\"0\" length=\"0\" markStyle=\"markStyle1\" style=\"style1\"\n" +
                "                        tickFrameStyle=\"tickFrameStyle1\" />\n" +
                "                </axis>\n" +
                "            </facetLevel>\n" +
                "            <facetLevel gap=\"0pt\" id=\"dimension1_facetLevel\" level=\"2\">\n" +
                "                <axis id=\"axis_1138\" opposite=\"true\" style=\"axis2style\">\n" +
                "                    <majorTicks id=\"majorTicks_1139\" labelAngle=\"0\" length=\"0\" markStyle=\"markStyle2\" style=\"style2\"\n" +
                "                        tickFrameStyle=\"tickFrameStyle2\" />\n" +
                "                </axis>\n" +
                "            </facetLevel>\n" +
                "            <facetLevel gap=\"0pt\" id=\"dimension0categories_facetLevel\" level=\"3\">\n" +
                "                <axis id=\"axis_1141\" style=\"axis3style\">\n" +
                "                    <majorTicks id=\"majorTicks_1142\" labelAngle=\"0\" length=\"0\" markStyle=\"markStyle3\" style=\"style3\"\n" +
                "                        tickFrameStyle=\"tickFrameStyle3\" />\n" +
                "                </axis>\n" +
                "            </facetLevel>\n" +
                "            <facetLevel gap=\"0pt\" id=\"dimension0group0map_facetLevel\" level=\"4\">\n" +
                "                <axis id=\"axis_1144\" style=\"axis4style\">\n" +
                "                    <majorTicks id=\"majorTicks_1145\" labelAngle=\"0\" length=\"0\" markStyle=\"markStyle4\" style=\"style4\"\n" +
                "                        tickFrameStyle=\"tickFrameStyle4\" />\n" +
                "                </axis>\n" +
                "            </facetLevel>\n" +
                "            <facetLevel gap=\"0pt\" id=\"dimension0_facetLevel\" level=\"5\">\n" +
                "                <axis id=\"axis_1147\" style=\"axis5style\">\n" +
                "                    <majorTicks id=\"majorTicks_1148\" labelAngle=\"0\" length=\"0\" markStyle=\"markStyle5\" style=\"style5\"\n" +
                "                        tickFrameStyle=\"tickFrameStyle5\" />\n" +
                "                </axis>\n" +
                "            </facetLevel>\n" +
                "            <setCellProperties applyToConverse=\"true\" id=\"globalProperties\">\n" +
                "                <setMetaData id=\"setMetaData_1150\" key=\"cellPropId\" target=\"graph\" value=\"globalProperties\" />\n" +
                "                <setStyle id=\"setStyle_1151\" style=\"globalLabelStyle\" target=\"labeling\" />\n" +
                "                <setFormat id=\"setFormat_1152\" target=\"labeling\">\n" +
                "                    <numberFormat maximumFractionDigits=\"0\" minimumFractionDigits=\"0\" minimumIntegerDigits=\"0\" scientific=\"false\"\n" +
                "                        useGrouping=\"false\" />\n" +
                "                </setFormat>\n" +
                "            </setCellProperties>\n" +
                "        </facetLayout>\n" +
                "        <interval id=\"interval\" style=\"intervalstyle\">\n" +
                "            <labeling id=\"labeling\" variable=\"cell\" />\n" +
                "        </interval>\n" +
                "    </graph>\n" +
                "    <labelFrame id=\"title\" style=\"titlestyle\"> <!--  Size  -->\n" +
                "        <location id=\"location_1157\" method=\"fixed\" part=\"top\" value=\"0%\" />\n" +
                "        <location id=\"location_1158\" method=\"sizeToContent\" part=\"height\" />\n" +
                "        <label id=\"label_1159\" purpose=\"title\" style=\"titleLabelStyle\">\n" +
                "            <text id=\"text_1160\">Case Processing Summary</text>\n" +
                "        </label>\n" +
                "    </labelFrame>\n" +
                "    <!--  Styles  -->\n" +
                "    <style id=\"visualizationStyle\" />\n" +
                "    <style color=\"white\" color2=\"black\" id=\"graphStyle\" />\n" +
                "    <style id=\"cellStyle\" />\n" +
                "    <style id=\"titlestyle\" />\n" +
                "    <style color=\"black\" color2=\"white\" font-family=\"Arial\" font-size=\"9pt\" font-weight=\"bold\"\n" +
                "        id=\"titleLabelStyle\" labelLocationHorizontal=\"center\" labelLocationVertical=\"center\"\n" +
                "        margin-bottom=\"6pt\" margin-left=\"6pt\" margin-right=\"8pt\" margin-top=\"1pt\" />\n" +
                "    <style id=\"axis1style\" />\n" +
                "    <style id=\"markStyle1\" />\n" +
                "    <style id=\"style1\" />\n" +
                "    <style id=\"tickFrameStyle1\" />\n" +
                "    <style id=\"axis2style\" />\n" +
                "    <style id=\"markStyle2\" />\n" +
                "    <style id=\"style2\" visible=\"false\" />\n" +
                "    <style id=\"tickFrameStyle2\" />\n" +
                "    <style id=\"axis3style\" />\n" +
                "    <style id=\"markStyle3\" />\n" +
                "    <style id=\"style3\" />\n" +
                "    <style id=\"tickFrameStyle3\" />\n" +
                "    <style id=\"axis4style\" />\n" +
                "    <style id=\"markStyle4\" />\n" +
                "    <style id=\"style4\" />\n" +
                "    <style id=\"tickFrameStyle4\" />\n" +
                "    <style id=\"axis5style\" />\n" +
                "    <style id=\"markStyle5\" />\n" +
                "    <style id=\"style5\" visible=\"false\" />\n" +
                "    <style id=\"tickFrameStyle5\" />\n" +
                "    <style color=\"white\" color2=\"transparent\" id=\"intervalstyle\" />\n" +
                "    <style id=\"globalLabelStyle\" />\n" +
                "    <style id=\"globalIntervalStyle\" width=\";36pt;72pt\" />\n" +
                "</visualization>";
        // The XML is parsed through a StringReader. Malformed or invalid XML would surface here as
        // IOException or VisualizationException, both of which the test declares.
        final VisualizationSpecification spec = new VisualizationSpecification(new StringReader(xml));
        final Visualization vis = VisualizationFactory.getInstance().makeVisualization(spec);
        // The width is printed to standard output so it can be seen when the lower-bound check
        // below fails or passes narrowly.
        System.out.println("vis.getOutputWidth() = " + vis.getOutputWidth());
        // Only lower bounds are asserted, a width over 200 and a height over 100, so any layout
        // that gives the facets and title some real room passes.
        assertTrue(vis.getOutputWidth() > 200);
        assertTrue(vis.getOutputHeight() > 100);
    }

}
