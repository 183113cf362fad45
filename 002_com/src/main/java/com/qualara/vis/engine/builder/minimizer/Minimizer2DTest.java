/*
 * Checks that Minimizer2D.minimize finds the minimum of four two-variable functions, each given as
 * an anonymous Minimizable and started from a point with a step size and an extent tolerance of
 * 0.5. Each test compares either the returned point or the function value at that point with the
 * known minimum.
 */
package com.qualara.vis.engine.builder.minimizer;

import com.qualara.vis.util.ExtendedTestCase;
import com.qualara.vis.util.SMath;

/**
 * Test the Minimizer2D algorithm.
 */
public class Minimizer2DTest extends ExtendedTestCase {
    
    public void testLinear() throws Exception {
        
        // def function
        Minimizable minimizable = new Minimizable(){
            public double evaluate(double[] x) {
                // The factor 20 makes the surface twenty times steeper in y than in x, so the
                // simplex has to cope with unequal slopes; the minimum value 0 is at (500, 300).
                return Math.abs(x[0]-500)+20 * Math.abs(x[1]-300);
            }
        };
        
        // compute
        Minimizer2D m = new Minimizer2D();
        double[] p = m.minimize(
            minimizable, 
            new double[]{100, 100}, // init
            new double[]{10, 10}, // step
            .5 // area
        ); 
        assertEquals(new double[]{500, 300}, p, .5);
    }
    public void testQuadratic() throws Exception {
        
        // def function
        Minimizable minimizable = new Minimizable(){
            public double evaluate(double[] x) {
                // Quadratic in x with its minimum at x = -100, on the far side of the start at
                // 100, and absolute value in y with its minimum at 50.
                return (x[0]+100)*(x[0] + 100) + Math.abs(x[1]-50);
            }
        };
        
        // compute
        Minimizer2D m = new Minimizer2D();
        double[] p = m.minimize(
            minimizable, 
            new double[]{100, 100}, // init
            new double[]{10, 10}, // step
            .5 // area
        ); 
        assertEquals(new double[]{-100, 50}, p, .5);
    }
    public void testPlateau() throws Exception {
        
        // plateau, starting in or outside
        Minimizable minimizable = new Minimizable(){
            public double evaluate(double[] x) {
                double d = (x[0]-1000)*(x[0]-1000) + (x[1]-1000)*(x[1]-1000);
                // Zero everywhere within distance 10 of (1000, 1000), so any point in that disc is
                // a minimum; the test checks the value rather than the point.
                return Math.max(0, d - 100);
            }
        };
        
        // compute
        Minimizer2D m = new Minimizer2D();
        double[] p = m.minimize(
            minimizable, 
            new double[]{100, 100}, // init
            new double[]{10, 10}, // step
            .5 // area
        ); 
        assertEquals(0, minimizable.evaluate(p), 0);
        
        // The start is about 11.2 from the centre, so d = 125 and the value is 25, just outside
        // the flat disc.
        p = m.minimize(
            minimizable, 
            new double[]{1010, 1005}, // init
            new double[]{10, 10}, // step
            .5 // area
        ); 
        assertEquals(0, minimizable.evaluate(p), 0);        
    }
    
    public void testBadStartPosition() throws NotConvergingException {

        // def function
        Minimizable minimizable = new Minimizable(){
            public double evaluate(double[] x) {
                return SMath.hypot(x[0]-500, x[1]-300);
            }
        };
        
        // compute
        Minimizer2D m = new Minimizer2D();
        // With step 200 the first simplex has points about 141 away from (400, 400) in each axis,
        // so it starts far wider than the target.
        double[] p = m.minimize(
            minimizable, 
            new double[]{400, 400}, // init
            new double[]{200, 200}, // step
            .5 // area
        ); 

        assertEquals(500, p[0], .5);
        assertEquals(300, p[1], .5);
        
    }
        
}
