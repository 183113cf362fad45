/*
 * Runs LineMaker in each break mode over five points whose middle row is missing and compares each
 * result with a hand-built Boundary. PointArray takes one array per dimension, so the data is
 * (0,0), (1,2), missing, (2,0), (3,1).
 */
package com.qualara.vis.view.primitives;

import com.qualara.vis.specification.element.BreakRepresentationType;
import com.qualara.vis.util.ExtendedTestCase;
import com.qualara.vis.util.PointArray;

public class LineMakerTest extends ExtendedTestCase {

    private PointArray points;

    protected void setUp() throws Exception {
        super.setUp();
        points = new PointArray( new float [][] {
           {0, 1, Float.NaN, 2, 3},
           {0, 2, Float.NaN, 0, 1},

        } );
    }

    public void testInterpolate() {
        // Interpolation drops the missing row and joins (1, 2) directly to (2, 0) in one segment.
        LineMaker lineMaker = new LineMaker(BreakRepresentationType.INTERPOLATE, false, false);
        Boundary shape = lineMaker.makeBoundary(points);
        
        
        Boundary expected = new Boundary();
        expected.add(new PointArray( new float [][]{
        		{0, 1, 2, 3},
        		{0, 2, 0, 1},
        }));

        assertEquals(expected, shape);
    }


    public void testGap() {
        // Gap ends the line at (1, 2) and restarts it at (2, 0).
        LineMaker lineMaker = new LineMaker(BreakRepresentationType.GAP, false, false);
        Boundary shape = lineMaker.makeBoundary(points);
        
        Boundary expected = new Boundary();
        expected.add(new PointArray( new float [][]{
        		{0, 1},
        		{0, 2},
        }));
        expected.add(new PointArray( new float [][]{
        		{2, 3},
        		{0, 1},
        }));

        assertEquals(expected, shape);
    }

    public void testWings() {
        // Wings add a quarter-length stub on each side of the break: (1.25, 1.5) after (1, 2), and
        // (1.75, 0.5) before (2, 0).
        LineMaker lineMaker = new LineMaker(BreakRepresentationType.WINGS, false, false);
        Boundary shape = lineMaker.makeBoundary(points);
        
        Boundary expected = new Boundary();
        expected.add(new PointArray( new float [][]{
        		{0, 1, 1.25f},
        		{0, 2, 1.5f},
        }));
        expected.add(new PointArray( new float [][]{
        		{1.75f, 2,3},
        		{0.5f, 0,1},
        }));

        assertEquals(expected, shape);
    }

}
