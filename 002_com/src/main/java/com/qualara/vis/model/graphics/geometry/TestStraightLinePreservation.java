/*
 * Checks that line-like elements drawn under a polar coordinate transform come out as paths with
 * many segments. setUp builds one graph with two-dimensional polar coordinates and an embedded
 * source of two variables with two rows each. Each test adds one element mapping a to x and b to
 * y. It renders through a mock graphics processor and requires the single drawn shape to have more
 * than ten path segments.
 */
package com.qualara.vis.model.graphics.geometry;

import com.qualara.vis.Visualization;
import com.qualara.vis.VisualizationFactory;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.processors.MockGraphicsProcessor;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.coordinate.CoordinatesSpecification;
import com.qualara.vis.specification.coordinate.PolarTransformSpecification;
import com.qualara.vis.specification.data.EmbeddedSourceSpecification;
import com.qualara.vis.specification.data.SourceVariableSpecification;
import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vis.specification.element.AreaSpecification;
import com.qualara.vis.specification.element.EdgeSpecification;
import com.qualara.vis.specification.element.LineSpecification;
import com.qualara.vis.specification.element.PathSpecification;
import com.qualara.vis.specification.statistic.LinkStatisticSpecification;
import com.qualara.vis.specification.statistic.LinkType;

import java.awt.Shape;
import java.awt.geom.PathIterator;
import java.util.List;

import junit.framework.TestCase;

public class TestStraightLinePreservation extends TestCase {
    private VisualizationSpecification top;
    private VariableSpecification a;
    private VariableSpecification b;
    private GraphSpecification graph;
    private VisualizationFactory factory;
    private MockGraphicsProcessor processor;

    /**
     * JUnit calls setUp before every test, so each test starts from a fresh specification and an
     * empty processor.
     */
    protected void setUp() throws Exception {
        processor = new MockGraphicsProcessor();
        factory = VisualizationFactory.getInstance();
        top = new VisualizationSpecification();
        graph = new GraphSpecification();

        CoordinatesSpecification coords = new CoordinatesSpecification(2, false);
        // Under this polar transform a connection between two data points maps to a curve, which
        // is why many segments are expected.
        coords.addCoordinateTransform(new PolarTransformSpecification());
        graph.addCoordinates(coords);

        top.addFrame(graph);

        // Only two rows, (a=1, b=5) and (a=2, b=7), so each element joins just two points, and a
        // segment count well above that must come from subdividing the connection.
        EmbeddedSourceSpecification source = new EmbeddedSourceSpecification(
                new String[] {"a", "b"},
                new Object[] {new int[] {1, 2}, new int[] {5, 7}});
        a = new SourceVariableSpecification("a", source, false);
        b = new SourceVariableSpecification("b", source, false);
        top.addVariable(a);
        top.addVariable(b);
    }

    public void testLine() throws Exception {
        LineSpecification line = new LineSpecification();
        line.setX(a);
        line.setY(b);
        graph.addElement(line);

        // More than ten segments for two data points means the connection was split into many
        // pieces.
        assertTrue(countGeneratedShapeSegments() > 10);
    }

    public void testArea() throws Exception {
        AreaSpecification line = new AreaSpecification();
        line.setX(a);
        line.setY(b);
        graph.addElement(line);

        assertTrue(countGeneratedShapeSegments() > 10);
    }

    public void testPath() throws Exception {
        PathSpecification line = new PathSpecification();
        line.setX(a);
        line.setY(b);
        graph.addElement(line);

        assertTrue(countGeneratedShapeSegments() > 10);
    }

    public void testPolygon() throws Exception {
        PathSpecification line = new PathSpecification();
        line.setX(a);
        line.setY(b);
        graph.addElement(line);

        assertTrue(countGeneratedShapeSegments() > 10);
    }

    public void testEdge() throws Exception {
        EdgeSpecification edge = new EdgeSpecification();
        // The edge is the only element here that also gets a link statistic, of type SEQUENCE,
        // before x and y are set.
        LinkStatisticSpecification lss = new LinkStatisticSpecification();
        lss.setType(LinkType.SEQUENCE);
        edge.addStatistic(lss);
        edge.setX(a);
        edge.setY(b);
        graph.addElement(edge);

        assertTrue(countGeneratedShapeSegments() > 10);
    }


    private int countGeneratedShapeSegments() throws VisualizationException {
        // The visualization is rebuilt from the shared specification on each call, so it includes
        // the element the calling test just added.
        Visualization visualization = factory.makeVisualization(top);
        visualization.runProcessor(processor);

        List drawShapes = processor.getGraphicsCommands(MockGraphicsProcessor.DrawShapeCommand.class);
        // Exactly one draw-shape command is required, so the element must render as a single
        // shape, and the count below is taken from that shape.
        assertEquals(1, drawShapes.size());

        Shape shape = ((MockGraphicsProcessor.DrawShapeCommand) drawShapes.get(0)).getShape();

        // With a null transform the path is read in its own coordinates. Each loop pass steps past
        // one segment of any kind, including moveTo and close, so count ends as the total segment
        // count.
        PathIterator pathIterator = shape.getPathIterator(null);
        int count = 0;
        float[] arg = new float[2];
        while (!pathIterator.isDone()) {
            pathIterator.next();
            count += 1;
        }

        return count;
    }
}
