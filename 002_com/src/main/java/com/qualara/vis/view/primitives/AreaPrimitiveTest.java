/*
 * Draws an AreaPrimitive over a mock geometry table, with identity transforms, into a
 * MockGraphicsProcessor. It then checks the recorded commands: a paint, a stroke, and a shape
 * equal to an outline built independently by makeShapeFromIntervals.
 */
package com.qualara.vis.view.primitives;

import com.qualara.vis.Identifier;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.model.Cases;
import com.qualara.vis.processors.MockGraphicsProcessor;
import com.qualara.vis.util.ExtendedTestCase;
import com.qualara.vis.util.PointArray;
import com.qualara.vis.view.renderers.Renderer;
import com.qualara.vis.view.transform.OurAffineTransform;

import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;
import java.util.List;

public class AreaPrimitiveTest extends ExtendedTestCase {
    public void testDraw() throws VisualizationException {
        Identifier identifier = null;
        Cases cases = Cases.makeIndexing(6);
        // Intervals at x 0, 0.5 and 1 are (0,0.2), (0.2,0.4) and (0.5,0.6); none has its upper
        // value below its lower one, so nothing is cut away.
        PointArray intervals = new PointArray(new float[][] { { 0, 0, .5f, .5f, 1, 1 }, { 0, .2f, .2f, .4f, .5f, .6f } });
        Renderer[] renderers = Renderer.NONE;
        boolean allowNegativeIntervals = false;
        Rectangle2D intervalBounds = null;
        OurAffineTransform identity = new OurAffineTransform();
        MockGraphicsProcessor g = new MockGraphicsProcessor();
        MockGeometryTable geometryTable = new MockGeometryTable(intervals, cases);
        AreaPrimitive areaPrimitive = new AreaPrimitive(identifier, renderers, allowNegativeIntervals, geometryTable,
                intervalBounds, null, false, false, false, new float[] { 1, 1 });
        areaPrimitive.setTransforms(identity, identity);

        areaPrimitive.draw(g, intervalBounds);
        List graphicsCommands = g.getGraphicsCommands();
        // With no renderers, exactly three commands are expected, with the shape last.
        assertEquals(3, graphicsCommands.size());
        assertTrue(graphicsCommands.get(0) instanceof MockGraphicsProcessor.SetPaintCommand);
        assertTrue(graphicsCommands.get(1) instanceof MockGraphicsProcessor.SetStrokeCommand);
        MockGraphicsProcessor.DrawShapeCommand drawShape = (MockGraphicsProcessor.DrawShapeCommand) graphicsCommands.get(2);
        // Coordinates are compared with a tolerance of 0.0001.
        assertEquals(makeShapeFromIntervals(intervals), drawShape.getShape(), .0001);
    }

    /**
     * Starts at the first upper value (index 1) and follows the odd indices forward, then the even
     * indices backward along the lower edge, then returns to the start. Here it traces (0,0.2),
     * (0.5,0.4), (1,0.6), (1,0.5), (0.5,0.2), (0,0), (0,0.2).
     */
    private GeneralPath makeShapeFromIntervals(PointArray intervals) {
        GeneralPath expectedShape = new GeneralPath();
        expectedShape.moveTo(intervals.get(0, 1), intervals.get(1, 1));
        for (int i = 3; i < intervals.length(); i += 2) {
            expectedShape.lineTo(intervals.get(0, i), intervals.get(1, i));
        }
        for (int i = intervals.length() - 2; i >= 0; i -= 2) {
            expectedShape.lineTo(intervals.get(0, i), intervals.get(1, i));
        }
        expectedShape.lineTo(intervals.get(0, 1), intervals.get(1, 1));
        expectedShape.closePath();
        return expectedShape;
    }
}
