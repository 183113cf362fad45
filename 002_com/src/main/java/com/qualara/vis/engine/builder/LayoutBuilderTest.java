/*
 * JUnit 3 tests for LayoutBuilder. testGuide converts a small chart item tree, a graph whose frame
 * holds a guide and a point element, into a specification, builds the chart frames and checks that
 * build finishes without throwing. testDimensionAlignment builds four identical scatter plots over
 * the same two variables, links three of them through alignment settings and checks which
 * alignment slots each built layout shares. Both tests put a graphic into the SGRAPH pool under
 * the element id before calling build, because build reads the element's graphic from there.
 */
package com.qualara.vis.engine.builder;

import com.qualara.vis.engine.builder.frame.ChartFrame;
import com.qualara.vis.engine.converter.FrameConverter;
import com.qualara.vis.engine.converter.parser.ChartItem;
import com.qualara.vis.model.layout.DimensionAlignment;
import com.qualara.vis.model.layout.Layout;
import com.qualara.vis.model.layout.LayoutTest;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.coordinate.CoordinatesSpecification;
import com.qualara.vis.specification.data.DerivedVariableSpecification;
import com.qualara.vis.specification.element.ElementSpecification;
import com.qualara.vis.specification.element.PointSpecification;

import java.util.Iterator;
import java.util.Locale;

import junit.framework.TestCase;

public class LayoutBuilderTest extends TestCase {
    /**
     * Passes as long as build completes; no result is asserted.
     */
    public void testGuide() throws Exception {
        Pool pool = new Pool();
        VisualizationSpecification visSpec = new VisualizationSpecification();
        LayoutBuilder layoutBuilder = new LayoutBuilder(pool, new FormatBuilder(Locale.US), visSpec);
        ChartItem graphItem = new ChartItem("graph", null);
        // The frame item is the parent of both the guide and the element item, so the converted
        // graph carries one point element.
        ChartItem frameItem = new ChartItem("frame", graphItem);
        ChartItem guideItem = new ChartItem("guide", frameItem);
        ChartItem drawItem = new ChartItem("element", frameItem);
        drawItem.setAttribute("id", "element1");
        drawItem.setAttribute("type", "point");
        guideItem.setAttribute("id", "guide");
        guideItem.setAttribute("type", "frame");
        FrameConverter frameConverter = new FrameConverter();

        // Conversion fills visSpec; makeChartFrames then returns a root frame whose first child is
        // the graph frame under test.
        frameConverter.convertFrames(frameItem, visSpec);
        ChartFrame frame = ChartFrame.makeChartFrames(visSpec, pool);
        Iterator it = frame.getChildren().iterator();
        ChartFrame main = (ChartFrame) it.next();

        GraphSpecification graphSpec = (GraphSpecification) main.getSpecification();
        ElementSpecification elementSpec = graphSpec.getElementSpecifications()[0];

        pool.put(Pool.SGRAPH, elementSpec.getId(), LayoutTest.makeGraphic());
        // Null nesting flags, zero facet dimensions and a null cell limit are the simplest inputs
        // build accepts.
        layoutBuilder.build(main, elementSpec, null, 0, null);
    }

    public void testDimensionAlignment() throws Exception {
        Pool pool = new Pool();
        VisualizationSpecification visSpec = new VisualizationSpecification();
        DerivedVariableSpecification x = new DerivedVariableSpecification("A", true);
        DerivedVariableSpecification y = new DerivedVariableSpecification("B", true);
        GraphSpecification graphA = makeScatterPlotGraph(x, y);
        GraphSpecification graphB = makeScatterPlotGraph(x, y);
        GraphSpecification graphC = makeScatterPlotGraph(x, y);
        GraphSpecification graphD = makeScatterPlotGraph(x, y);

        visSpec.addFrame(graphA);
        visSpec.addFrame(graphB);
        visSpec.addFrame(graphC);
        visSpec.addFrame(graphD);
        // B aligns horizontally with A, C aligns horizontally with A and vertically with B, and D
        // is left unaligned.
        graphB.setAlignWithHorizontally(graphA);
        graphC.setAlignWithHorizontally(graphA);
        graphC.setAlignWithVertically(graphB);

        // The builder must be created after all frames and alignments are added, because its
        // DimensionAlignment is computed in the constructor.
        LayoutBuilder layoutBuilder = new LayoutBuilder(pool, new FormatBuilder(Locale.US), visSpec);
        ChartFrame frame = ChartFrame.makeChartFrames(visSpec, pool);
        Iterator it = frame.getChildren().iterator();
        ChartFrame frameA = (ChartFrame) it.next();
        ChartFrame frameB = (ChartFrame) it.next();
        ChartFrame frameC = (ChartFrame) it.next();
        ChartFrame frameD = (ChartFrame) it.next();

        Layout layout;
        DimensionAlignment.AlignmentInfo[] alignments;

        pool.put(Pool.SGRAPH, graphA.getElementSpecifications()[0].getId(), LayoutTest.makeGraphic());
        layout = layoutBuilder.build(frameA, graphA.getElementSpecifications()[0], null, 0, null);
        alignments = layout.getAlignments();
        // Slot 0 from A's layout is kept to check that B and C receive the same AlignmentInfo
        // object value.
        DimensionAlignment.AlignmentInfo xAlign = alignments[0];

        assertNotNull(xAlign);
        // A has only slot 0 set; slot 1 first appears in B's layout.
        assertNull(alignments[1]);

        pool.put(Pool.SGRAPH, graphB.getElementSpecifications()[0].getId(), LayoutTest.makeGraphic());
        layout = layoutBuilder.build(frameB, graphB.getElementSpecifications()[0], null, 0, null);
        alignments = layout.getAlignments();
        assertEquals(xAlign, alignments[0]);

        DimensionAlignment.AlignmentInfo yAlign = alignments[1];

        assertNotNull(yAlign);

        pool.put(Pool.SGRAPH, graphC.getElementSpecifications()[0].getId(), LayoutTest.makeGraphic());
        layout = layoutBuilder.build(frameC, graphC.getElementSpecifications()[0], null, 0, null);
        alignments = layout.getAlignments();
        assertEquals(xAlign, alignments[0]);
        // C shares both slots: slot 0 with A and B, slot 1 with B.
        assertEquals(yAlign, alignments[1]);

        pool.put(Pool.SGRAPH, graphD.getElementSpecifications()[0].getId(), LayoutTest.makeGraphic());
        layout = layoutBuilder.build(frameD, graphD.getElementSpecifications()[0], null, 0, null);
        alignments = layout.getAlignments();
        // D takes part in no alignment, so both slots are null.
        assertNull(alignments[0]);
        assertNull(alignments[1]);
    }

    /**
     * Returns a graph with a two-dimensional coordinates specification and a single point element
     * plotting x against y.
     */
    private GraphSpecification makeScatterPlotGraph(
            DerivedVariableSpecification x,
            DerivedVariableSpecification y) {
        GraphSpecification graph = new GraphSpecification();

        graph.addCoordinates(new CoordinatesSpecification(2));

        PointSpecification point = new PointSpecification();

        point.setX(x);
        point.setY(y);
        graph.addElement(point);
        return graph;
    }
}
