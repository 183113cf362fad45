/*
 * Tests how FrameBuilder lays out frames by building a small ChartItem tree of frames, elements
 * and guides under the per-test root. The test converts that tree or a hand-built specification
 * into a VisualizationSpecification, calls build, and checks the resulting ChartFrame bounds
 * against expected rectangles within a tolerance. The pool and formatBuilder fields are shared
 * state. Helpers fill the pool with columns and variables before the FrameBuilder is created.
 * Tree-building helpers must run before makeBuilder(ChartItem), because that call converts
 * whatever tree exists at that moment.
 */
package com.qualara.vis.engine.builder;

import com.qualara.vis.Visualization;
import com.qualara.vis.VisualizationFactory;
import com.qualara.vis.action.guide.SetGraphTitleAction;
import com.qualara.vis.engine.builder.frame.ChartFrame;
import com.qualara.vis.engine.builder.frame.ChartFrameType;
import com.qualara.vis.engine.converter.FrameConverter;
import com.qualara.vis.engine.converter.parser.ChartItem;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.model.data.column.Column;
import com.qualara.vis.model.data.column.Variable;
import com.qualara.vis.model.data.source.Sources;
import com.qualara.vis.model.graphics.Graphic;
import com.qualara.vis.model.graphics.guides.LegendGraphic;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.LabelFrameSpecification;
import com.qualara.vis.specification.LabelPurposeType;
import com.qualara.vis.specification.SpecificationConverter;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.coordinate.CoordinatesSpecification;
import com.qualara.vis.specification.data.DataSpecification;
import com.qualara.vis.specification.data.EmbeddedSourceSpecification;
import com.qualara.vis.specification.data.SourceVariableSpecification;
import com.qualara.vis.specification.element.PointSpecification;
import com.qualara.vis.specification.style.StyleSpecification;
import com.qualara.vis.util.ExtendedTestCase;
import com.qualara.vis.util.format.Format;
import com.qualara.vis.view.primitives.Legendable;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.geom.Rectangle2D;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

/**
 * Runs as a JUnit 3 style case: each public test method starts with "test" and runs after a fresh
 * setUp.
 */
public class FrameBuilderTest extends ExtendedTestCase {
    /**
     * Top "graph" item of the tree that makeBuilder(ChartItem) converts; it is rebuilt for each
     * test.
     */
    private ChartItem graph;
    /**
     * The single "frame" child of graph; the graph, label and legend frame helpers hang their
     * frames beneath it.
     */
    private ChartItem rootFrame;
    private FormatBuilder formatBuilder;
    /**
     * Holds columns under Pool.COLUMN and variables under Pool.GENERAL, keyed by the same names
     * the element items reference ("x", "y", "z").
     */
    private Pool pool;
    /**
     * Size 400 by 300 passed to build only by the legend test; the other tests pass null.
     */
    private Dimension BOUNDS;
    /**
     * Assigned only by makeBuilder(boolean); makeBuilder(ChartItem) declares a local of the same
     * name instead.
     */
    private VisualizationSpecification visSpec;

    @Override
    protected void setUp() throws Exception {
        // Rebuilding the tree and pool here keeps frames and columns added by one test out of the
        // next.
        graph = new ChartItem("graph", null);
        rootFrame = graph.addChild("frame");
        rootFrame.setAttribute("id", "rootFrame");
        formatBuilder = new FormatBuilder(Locale.US);
        pool = new Pool();
        BOUNDS = new Dimension(400, 300);
    }

    /**
     * A label frame fixed at 50 wide and 300 high on the left, plus a graph frame whose left edge
     * attaches to it, should give a root of 50 + 400 = 450 by 300, with the graph starting at x =
     * 50.
     */
    public void testAttachLeft() throws Exception {
        ChartItem graphFrame = makeGraphFrame();
        ChartItem element = makeEmptyElement(graphFrame);
        addxyz(element);
        ChartItem labelFrame = makeLabelFrame();

        // take the whole height, with a certain width
        ChartItem labelLocation = labelFrame.addChild("location");
        labelLocation.setAttribute("height", "300");
        labelLocation.addChild("width").setAttribute("value", "50");
        labelLocation.addChild("left").setAttribute("value", "0");

        // attach the left of the graph frame to that label frame
        ChartItem graphLocation = graphFrame.addChild("location");
        // Despite the variable name, this item is the left edge; "attach" plus a target id ties
        // that edge to the label frame.
        ChartItem top = graphLocation.addChild("left");
        top.setAttribute("value", "attach");
        top.setAttribute("target", labelFrame.getId());
        // Conversion happens inside makeBuilder, so the whole tree above must already be in place.
        FrameBuilder builder = makeBuilder(graph);
        builder.build(null, null, formatBuilder);
        ChartFrame mainFrame = builder.getRootFrame();
        Rectangle2D bounds = mainFrame.getBounds();
        assertEquals(new Rectangle2D.Double(0, 0, 450, 300), bounds, 2.5);
        assertEquals(2, mainFrame.getChildren().size());
        ChartFrame graphChartFrame = mainFrame.getDescendentBySpecID("graphFrame");
        ChartFrame labelChartFrame = mainFrame.getDescendentBySpecID("labelFrame");
        assertEquals(new Rectangle2D.Double(0, 0, 50, 300), labelChartFrame.getBounds(), 2.5); // TODO: we get getDecoration wrong
        // TODO: need to understand issue
        assertEquals(new Rectangle2D.Double(50, 0, 400, 300), graphChartFrame.getBounds(), 2.5);
    }

    /**
     * A visible "Test" title above a point graph: the expected root height 316 is the 300-high
     * graph plus about 16 for one line of title text, so the graph child starts at y = 16.
     */
    public void testBasicFrames() throws Exception {
        // just a label, and a graph
        FrameBuilder frameBuilder = makeBuilder(true);
        frameBuilder.build(null, null, formatBuilder);
        ChartFrame chartFrame = frameBuilder.getRootFrame();
        Rectangle2D chartBounds = chartFrame.getBounds();
        assertEquals(new Rectangle2D.Double(0, 0, 427, 316), chartBounds, 2.5); // TODO : allow depend on text size
        Collection children = chartFrame.getChildren();
        // Only the child of type CONTAINS_GRAPH is checked; the loop asserts nothing about the
        // title frame.
        for (Object child : children) {
            ChartFrame childFrame = (ChartFrame) child;
            if (childFrame.getType().equals(ChartFrameType.CONTAINS_GRAPH)) {
                assertEquals(new Rectangle2D.Double(0, 16, 427, 300), childFrame.getBounds(), 2.5);
            }
        }
    }

    /**
     * With the title style set invisible, the graph child is expected at y = 0 rather than 16, so
     * the hidden title takes no vertical space.
     */
    public void testInvisibleFrames() throws Exception {
        // just a label, and a graph, but not visible.  Should still be on.
        FrameBuilder frameBuilder = makeBuilder(false);
        frameBuilder.build(null, null, formatBuilder);
        ChartFrame chartFrame = frameBuilder.getRootFrame();
        Collection children = chartFrame.getChildren();
        for (Object child : children) {
            ChartFrame childFrame = (ChartFrame) child;
            if (childFrame.getType().equals(ChartFrameType.CONTAINS_GRAPH)) {
                assertEquals(new Rectangle2D.Double(0, 0, 427, 300), childFrame.getBounds(), 2.5);  // TODO : allow depend on text size
            }
        }
    }

    /**
     * Creates the graph frame under rootFrame with the id that getDescendentBySpecID looks up
     * later, and gives it x and y dimensions.
     */
    private ChartItem makeGraphFrame() {
        ChartItem frameItem = new ChartItem("frame", rootFrame);
        // give an id just for the test
        frameItem.setAttribute("id", "graphFrame");

        addDimensionsToFrame(frameItem);
        return frameItem;
    }

    /**
     * Adds two "dimension" children with roles x and y, in that order.
     */
    private void addDimensionsToFrame(ChartItem frameItem) {
        ChartItem xDimension = frameItem.addChild("dimension");
        xDimension.setAttribute("role", "x");
        ChartItem yDimension = frameItem.addChild("dimension");
        yDimension.setAttribute("role", "y");
    }


    // makes an empty point element
    private ChartItem makeEmptyElement(ChartItem frame) {
        // The fixed id "point" means each graph frame in these tests holds at most one such
        // element.
        ChartItem element = new ChartItem("element", frame);
        // make a unique id
        element.setAttribute("id", "point");
        element.setAttribute("type", "point");

        return element;
    }

    /**
     * Binds the element's x, y and styleBy children to variables x, y and z. It then stores
     * two-row columns (values 1 and 2) and matching variables in the pool under those same names.
     */
    private void addxyz(ChartItem element) throws VisualizationException {
        ChartItem x = new ChartItem("x", element);
        x.setAttribute("variable", "x");
        ChartItem y = new ChartItem("y", element);
        y.setAttribute("variable", "y");
        ChartItem styleBy = new ChartItem("styleBy", element);
        styleBy.setAttribute("variable", "z");

        Format format = new Format(Locale.US);
        Column xCol = Column.makeSimpleString("x");
        xCol.setValues(new double[]{1, 2});
        xCol.setLabels(new String[]{"1", "2"});
        Format format1 = new Format(Locale.US);
        // y is the only numeric column and is also given an interval array of 1 and 2.
        Column yCol = Column.makeNumber("y", null, format1, null, "test");
        yCol.setValues(new double[]{1, 2});
        yCol.setInterval(new double[]{1, 2});
        Column zCol = Column.makeString("z", null, format, null, "test");
        zCol.setValues(new double[]{1, 2});
        zCol.setLabels(new String[]{"1", "2"});
        pool.put(Pool.COLUMN, "x", xCol);
        pool.put(Pool.COLUMN, "y", yCol);
        pool.put(Pool.COLUMN, "z", zCol);
        // also add variables
        pool.put(Pool.GENERAL, "x", makeVariable("x", true, "1"));
        pool.put(Pool.GENERAL, "y", makeVariable("y", false, "2"));
        pool.put(Pool.GENERAL, "z", makeVariable("z", true, "3"));
    }

    /**
     * Builds a SourceVariableSpecification whose id is set to name, then turns it into a Variable
     * over mock sources with a US-locale FormatBuilder.
     */
    private Variable makeVariable(String name, boolean categorical, String sourceName) throws VisualizationException {
        ChartItem item = new ChartItem("variable", null);
        item.setAttribute("id", name);
        item.setAttribute("categorical", Boolean.toString(categorical));
        item.setAttribute("sourceName", sourceName);
        SourceVariableSpecification spec = new SourceVariableSpecification(sourceName, null, categorical);
        SpecificationConverter.setId(spec, name);
        return Variable.makeSource(spec, Sources.makeMock(), new FormatBuilder(Locale.US));
    }

    /**
     * Label frame with id "labelFrame" holding one label whose text is "ABC"; its size comes from
     * that text unless a location says otherwise.
     */
    private ChartItem makeLabelFrame() {
        ChartItem frame = new ChartItem("frame", rootFrame);
        // give an id just for the test
        frame.setAttribute("id", "labelFrame");
        ChartItem label = new ChartItem("label", frame);
        label.setAttribute("id", "labelID");
        label.setContent("ABC");
        return frame;
    }

    /**
     * Declares three embedded variables with ids x, y and z in a new specification. It then lets
     * FrameConverter translate the ChartItem tree into frame specifications on it. The builder
     * shares this test's pool and formatBuilder.
     */
    private FrameBuilder makeBuilder(ChartItem graph) throws VisualizationException {
        VisualizationSpecification visSpec = new VisualizationSpecification();
        // Names and value arrays are matched by position: "1" gets strings, "2" gets doubles, "3"
        // gets strings.
        DataSpecification source = new EmbeddedSourceSpecification(new String[]{"1", "2", "3"}, new Object[]{new String[]{"1", "2"}, new double[]{1, 2}, new String[]{"1", "2"}});
        SourceVariableSpecification x = new SourceVariableSpecification("1", source, true);
        visSpec.addVariable(x);
        SourceVariableSpecification y = new SourceVariableSpecification("2", source, false);
        visSpec.addVariable(y);
        SourceVariableSpecification z = new SourceVariableSpecification("3", source, true);
        visSpec.addVariable(z);
        SpecificationConverter.setId(x, "x");
        SpecificationConverter.setId(y, "y");
        SpecificationConverter.setId(z, "z");

        FrameConverter converter = new FrameConverter();
        converter.convertFrames(graph, visSpec);

        return new FrameBuilder(visSpec, pool, formatBuilder, 2f);
    }


    /**
     * Builds the specification directly instead of from a ChartItem tree: a graph with one point
     * element over two embedded columns, plus a title added through SetGraphTitleAction. The
     * title's visibility is set from the argument.
     */
    private FrameBuilder makeBuilder(boolean titleVisibility) throws VisualizationException {
        visSpec = new VisualizationSpecification();
        DataSpecification source = new EmbeddedSourceSpecification(new String[]{"one", "two"}, new Object[]{new String[]{"1", "2"}, new double[]{1, 2}});
        SourceVariableSpecification x = new SourceVariableSpecification("one", source, true);
        SourceVariableSpecification y = new SourceVariableSpecification("two", source, false);

        GraphSpecification graph = new GraphSpecification();
        PointSpecification point = new PointSpecification();
        point.setX(x);
        point.setY(y);
        SpecificationConverter.setId(x, "x");
        SpecificationConverter.setId(y, "y");
        graph.addElement(point);
        graph.addCoordinates(new CoordinatesSpecification(2, true));
        visSpec.addData(source);
        visSpec.addFrame(graph);

        SetGraphTitleAction graphTitleAction = new SetGraphTitleAction("Test", LabelPurposeType.TITLE);
        // The cast assumes the action's primary specification is the new title label frame; any
        // other type would throw ClassCastException here.
        LabelFrameSpecification labelFrame = (LabelFrameSpecification) graphTitleAction.modify(visSpec).getPrimarySpecification();
        StyleSpecification style = new StyleSpecification();
        labelFrame.setStyle(style);
        style.setColor(Color.yellow);
        // Visibility lives on the style object attached just above, so the title frame sees the
        // change.
        style.setVisible(titleVisibility);

        Column xCol = Column.makeSimpleString("x");
        xCol.setValues(new double[]{1, 2});
        xCol.setLabels(new String[]{"1", "2"});
        Format format1 = new Format(Locale.US);
        Column yCol = Column.makeNumber("y", null, format1, null, "test");
        yCol.setValues(new double[]{1, 2});
        yCol.setInterval(new double[]{1, 2});

        pool.put(Pool.COLUMN, "x", xCol);
        pool.put(Pool.COLUMN, "y", yCol);
        pool.put(Pool.GENERAL, "x", makeVariable("x", true, "1"));
        pool.put(Pool.GENERAL, "y", makeVariable("y", false, "2"));


        // Styles are built into the pool before the FrameBuilder is created, so they are present
        // when build runs.
        StyleBuilder styleBuilder = new StyleBuilder(pool);
        styleBuilder.buildStyles(new FormatBuilder(Locale.US), new StyleSpecification[]{style});  // TODO: do somewhere else
        return new FrameBuilder(visSpec, pool, formatBuilder, 2f);
    }


    // gets the main frame below the root frame
    private ChartFrame getMainFrame(FrameBuilder builder) {
        ChartFrame root = builder.getRootFrame();
        return root.getChildren().iterator().next();
    }

    /**
     * The label's height follows its content (about 16 for one text line) at top 0, and the
     * graph's top attaches to it. The expected root is 400 by 300 + 16, with the graph shifted
     * down by the label height.
     */
    public void testAttachTopWithLabelSizeToContent() throws Exception {
        ChartItem graphFrame = makeGraphFrame();
        ChartItem element = makeEmptyElement(graphFrame);
        addxyz(element);
        ChartItem labelFrame = makeLabelFrame();

        // take size to content height, and 0 for top location, so we attach to the top
        ChartItem labelLocation = labelFrame.addChild("location");
        labelLocation.addChild("height").setAttribute("value", "sizeToContent");
        labelLocation.addChild("top").setAttribute("value", "0");

        // attach the top of the graph frame to that label frame
        ChartItem graphLocation = graphFrame.addChild("location");
        ChartItem top = graphLocation.addChild("top");
        top.setAttribute("value", "attach");
        top.setAttribute("target", labelFrame.getId());
        FrameBuilder builder = makeBuilder(graph);
        builder.build(null, null, formatBuilder);
        ChartFrame mainFrame = builder.getRootFrame();
        Rectangle2D bounds = mainFrame.getBounds();
        double labelHeight = 16;  // TODO: handle text size
        assertEquals(new Rectangle2D.Double(0, 0, 400, 300 + labelHeight), bounds, 1);
        assertEquals(2, mainFrame.getChildren().size());
        ChartFrame graphChartFrame = mainFrame.getDescendentBySpecID("graphFrame");
        ChartFrame labelChartFrame = mainFrame.getDescendentBySpecID("labelFrame");
        assertEquals(new Rectangle2D.Double(0, 0, 400, labelHeight), labelChartFrame.getBounds(), 1.5);
        assertEquals(new Rectangle2D.Double(0, labelHeight, 400, 300), graphChartFrame.getBounds(), 1.5);
    }


    // legend tests


    private ChartItem makeLegendFrame() {
        // The wrapper frame has no id; only the inner "legend" item is returned, so callers add
        // legend targets to it.
        ChartItem legendFrameWrapper = new ChartItem("frame", rootFrame);
        return new ChartItem("legend", legendFrameWrapper);
    }

    /**
     * Depth-first search that stops descending at a match, so graphics of the same type nested
     * inside a matching graphic are not collected.
     */
    private List findAllGraphicsOfType(Graphic graphic, Class aClass) throws VisualizationException {
        List result = new LinkedList();
        if (aClass.isInstance(graphic)) {
            result.add(graphic);
        } else {
            Iterator it = graphic.getChildIterator();
            while (it.hasNext()) {
                Graphic child = (Graphic) it.next();
                result.addAll(findAllGraphicsOfType(child, aClass));
            }
        }
        return result;
    }

    /**
     * A legend whose single target names the "lineGuide" element. After building at BOUNDS,
     * exactly one LegendGraphic is expected, and its first target must report the target item's
     * id.
     */
    public void testGuideLegendTarget() throws Exception {
        ChartItem graphFrame = makeGraphFrame();
        makeEmptyElement(graphFrame);
        makeLineGuide(graphFrame);

        ChartItem legend = makeLegendFrame();
        ChartItem legendEntry = new ChartItem("legendTarget", legend);
        legendEntry.setAttribute("id", "legendTarget1");
        legendEntry.setAttribute("element", "lineGuide");

        FrameBuilder builder = makeBuilder(graph);
        Graphic graphic = builder.build(BOUNDS, null, formatBuilder);

        List legendGraphicList = findAllGraphicsOfType(graphic, LegendGraphic.class);
        assertEquals(1, legendGraphicList.size());
        LegendGraphic legendGraphic = (LegendGraphic) legendGraphicList.get(0);
        Legendable legendable = legendGraphic.getTarget(0);
        assertEquals("legendTarget1", legendable.getIdentifier().getId());
    }

    // make a line guide at y = 70
    private void makeLineGuide(ChartItem graphFrame) {
        // The guide's y position is given as a "parameter" child with a name/value pair rather
        // than as an attribute on the guide itself.
        ChartItem lineGuide = new ChartItem("guide", graphFrame);
        lineGuide.setAttribute("id", "lineGuide");
        lineGuide.setAttribute("type", "line");
        ChartItem parameter = new ChartItem("parameter", lineGuide);
        parameter.setAttribute("name", "y");
        parameter.setAttribute("value", "70");
    }

    /**
     * Uses its own tree g instead of the shared graph and rootFrame, so the graph frame is the
     * only top-level frame. With no size given to build, its bounds are expected to come out near
     * 401 by 300 with no child frames.
     */
    public void testSimpleFrameSizeToContent() throws Exception {
        ChartItem g = new ChartItem("graph", null);
        ChartItem graphFrame = g.addChild("frame");
        addDimensionsToFrame(graphFrame);
        graphFrame.setAttribute("id", "frame");
        ChartItem element = makeEmptyElement(graphFrame);
        addxyz(element);

        FrameBuilder builder = makeBuilder(g);
        builder.build(null, null, formatBuilder);
        ChartFrame mainFrame = getMainFrame(builder);
        Rectangle2D bounds = mainFrame.getBounds();
        // looks like the legend doesn't get added unless there's a target
        assertEquals(new Rectangle2D.Double(0, 0, 401, 300), bounds, 1.5);
        assertEquals(0, mainFrame.getChildren().size());
    }

    // 100 percent in an unconstrained (size-to-content) context doesn't mean 'as large'
    public void testOuter100PercentwithInnerFrameSizeToContent() throws Exception {
        // Goes through VisualizationFactory with a lone label frame and no size. The assertions
        // accept a range of output sizes because the text's measured size can vary, and each
        // message shows the measured value.
        VisualizationSpecification visSpec = new VisualizationSpecification();
        LabelFrameSpecification labelSpec = new LabelFrameSpecification("Simple Text");
        visSpec.addFrame(labelSpec);
        Visualization vis = VisualizationFactory.getInstance().makeVisualization(visSpec);
        int height = vis.getOutputHeight();
        int width = vis.getOutputWidth();
        assertTrue(Integer.toString(width), width > 10);
        assertTrue(Integer.toString(width), width < 70);
        assertTrue(Integer.toString(height), height > 10);
        assertTrue(Integer.toString(height), height < 40);
    }

}
