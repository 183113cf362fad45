/*
 * Tests MatrixTransform.makeCameraView on ten 3D points. It uses two rotated views and one
 * unrotated view, and each returns a three-dimensional result of the same length. Only the first
 * two output coordinates are compared. They are checked against expected screen values scaled by
 * 1/(2√3) and shifted by 0.5.
 */
package com.qualara.vis.view.transform;

import com.qualara.vis.util.PointArray;

import junit.framework.TestCase;

public class TestRectangularTransform extends TestCase {
    private PointArray points;

    @Override
    protected void setUp() throws Exception {
        // There are ten points, one per column, and the three rows hold x, y and z. Every
        // coordinate starts as 0, 0.5 or 1.
        points = new PointArray(
                new float[][] {
                        {0,1,1,0.5f, 
                         0,0,1,1, 
                         0,1},
                        {0,0,0.5f, 1, 
                         1,0,0,1, 
                         0,1},
                        {1,1,1,1,
                         1,0,0,0,
                         0,0.5f}
        
                });
        // Each coordinate v becomes (v+1)/2, so 0, 0.5 and 1 become 0.5, 0.75 and 1.
        for (int i = 0; i < points.length(); i++) {
            points.set(0,i,(points.get(0,i) + 1) /2);
            points.set(1,i,(points.get(1,i) + 1) /2);
            points.set(2,i,(points.get(2,i) + 1) /2);
        }
        
    }
    
    public void test3DDefaultProjection() {

                
        // The array holds one x,y pair per point in the same order as the columns of points, read
        // as expected[i*2] and expected[i*2+1].
        float[] expected = new float[]{
			 -0.707f, -0.408f, 
			  0.000f, -0.816f, 
			  0.000f, -0.408f, 
			 -0.354f,  0.204f, 
			 -0.707f,  0.408f, 
			  0.000f,  0.000f, 
			  0.707f, -0.408f, 
			  0.707f,  0.408f, 
			  0.000f,  0.816f, 
			  0.354f,  0.204f			
		};
                
        // The view rotates by -45 and 35.26439 degrees with a zero third angle. The remaining
        // arguments are the same in all three tests.
        MatrixTransform transform = MatrixTransform.makeCameraView(-Math.PI /4,Math.toRadians(35.26439),Math.toRadians(0), 1.0, 1.0, 1.0,1.0,Double.POSITIVE_INFINITY);
        
        PointArray result = transform.transformArray(points,false,false);
        checkResult(result, expected);
    }
    public void test3DTrimetricProjection() {

        float[] expected = new float[]{
                0.378f, -0.327f, 
			    1.304f, -0.194f, 
			    1.304f,  0.274f, 
			    0.841f,  0.675f, 
			    0.378f,  0.608f, 
			    0.000f,  0.000f, 
			    0.926f,  0.134f, 
			    0.926f,  1.069f, 
			    0.000f,  0.935f, 
			    1.115f,  0.905f			
		};
        
        MatrixTransform transform = MatrixTransform.makeCameraView(Math.toRadians(22.208),Math.toRadians(20.705),Math.toRadians(0), 1.0, 1.0, 1.0,1.0,Double.POSITIVE_INFINITY);
        
        PointArray result = transform.transformArray(points,false,false);
        checkResult(result, expected);
    }

    /**
     * Each expected value e is compared as e/(2√3)+0.5 within 0.001. For example, -0.707 becomes
     * about 0.296 and 0.816 becomes about 0.736.
     */
    private void checkResult(PointArray result, float[] expected) {
        assertEquals(3,result.dimensionCount());
		assertEquals(points.length(),result.length());
		for (int i = 0; i < result.length(); i++) {
            assertEquals("i: "+i,(expected[i*2]/2/Math.sqrt(3))+0.5,result.get(0,i), 0.001);
            assertEquals("i: "+i,(expected[i*2+1]/2/Math.sqrt(3))+0.5,result.get(1,i), 0.001);
			
		}
    }

	public void testOrthographicProjection() {
        
        

        // With all angles zero, the x and y values are expected to pass straight through apart
        // from the scaling. 2p-1 undoes the setUp mapping, so p = 1 is expected at 1/(2√3)+0.5 ≈
        // 0.789 and p = 0.5 at 0.5.
        MatrixTransform transform = MatrixTransform.makeCameraView(0,0,Math.toRadians(0), 1.0, 1.0, 1.0,1.0,Double.POSITIVE_INFINITY);
        
        PointArray result = transform.transformArray(points,false,false);
		assertEquals(3,result.dimensionCount());
		assertEquals(points.length(),result.length());
		for (int i = 0; i < result.length(); i++) {
            assertEquals("i: "+i,(2 * points.get(0,i) - 1)/2/Math.sqrt(3) + 0.5,result.get(0,i), 0.001);
            assertEquals("i: "+i,(2 * points.get(1,i) - 1)/2/Math.sqrt(3) + 0.5,result.get(1,i), 0.001);
			
		}
        
    }

}
