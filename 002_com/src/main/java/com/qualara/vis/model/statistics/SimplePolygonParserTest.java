/*
 * Checks that a parser asked only for polygon A reads its three points in order from text, with or
 * without a trailing newline and with a second polygon after a blank line. It also checks that B
 * is not kept and that the x range, y range and point count cover only A's points.
 */
package com.qualara.vis.model.statistics;

import com.qualara.vis.util.ExtendedTestCase;
import com.qualara.vis.util.Range;

import java.awt.geom.Point2D;
import java.io.LineNumberReader;
import java.io.StringReader;
import java.util.Arrays;
import java.util.List;

public class SimplePolygonParserTest extends ExtendedTestCase {

    public void testReadingOnePolygon() throws Exception {
        testInput("A\n0,1\n1,1\n0,2\n");
        testInput("A\n0,1\n1,1\n0,2");  //file ends without a new line
    }

    public void testReadingOneOfTwoPolygons() throws Exception {
        String input = "A\n0,1\n1,1\n0,2\n\nB0,0\n2,0\n0,2\n";
        testInput(input);
    }

    private void testInput(String input) throws Exception {
        LineNumberReader reader = new LineNumberReader(new StringReader(input));
        // Only "A" is in the name list, so get("B") must return null even when the input holds a B
        // block.
        SimplePolygonParser mapReader = new SimplePolygonParser(reader, Arrays.asList(new String[] {"A"}), false);
        List points = mapReader.get("A");
        assertNull(mapReader.get("B"));
        assertEquals(3, points.size());
        assertEquals(new Point2D.Double(0, 1), points.get(0));
        assertEquals(new Point2D.Double(1, 1), points.get(1));
        assertEquals(new Point2D.Double(0, 2), points.get(2));
        // A's points are (0,1), (1,1) and (0,2), so x spans 0 to 1 and y spans 1 to 2.
        assertEquals(new Range(0, 1), mapReader.getXRange());
        assertEquals(new Range(1, 2), mapReader.getYRange());
        assertEquals(3, mapReader.getTotalPointCount());
    }
}
