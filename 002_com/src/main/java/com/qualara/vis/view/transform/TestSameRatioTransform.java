/*
 * Tests SameRatioTransform on three 2D points and one empty input. The expectations show that one
 * axis keeps its values while the other is shrunk by a factor. With a 1×1 cell that factor is the
 * ratio of the two numeric constructor arguments, and it is further scaled by the cell size when
 * the cell is not square.
 */
package com.qualara.vis.view.transform;

import com.qualara.vis.util.DoubleDimension2D;
import com.qualara.vis.util.PointArray;

import java.awt.geom.Dimension2D;

import junit.framework.TestCase;

public class TestSameRatioTransform extends TestCase {
	
    private PointArray points;
    private Dimension2D cellSize;
    
	/** {@inheritDoc} */
	@Override
	protected void setUp() throws Exception {
		points = new PointArray(
			new float[][] { 
				{0.0f,0.4f,0.8f},
				{0.2f,0.6f,1.0f}
			}
		);
		// The unit cell size is shared by all tests except test1, which passes its own.
		cellSize = new DoubleDimension2D(1.0,1.0);
	}

	public void testTransformPointsZeroLength() {
        // An empty two-dimensional array must come back with two dimensions and length zero.
        PointArray points = new PointArray(2,0);
        Transform transform = new SameRatioTransform(cellSize, 1, 2,false);
        PointArray result = transform.transformArray(points,false,false);
        
        assertEquals(2, result.dimensionCount());
        assertEquals(0, result.length());
	}
	public void testTransformPointsYBigger() {
        Transform transform = new SameRatioTransform(cellSize,1,2,false);
        // The expected x values are halved while y stays the same: 0.4 becomes 0.2 and 0.8 becomes
        // 0.4.
        performTest(0, 0.2, 0.2, 0.6, 0.4, 1,transform);
    }
    
    public void testTransformPointsXBigger() {
        Transform transform = new SameRatioTransform(cellSize,2,1,false);
        // The arguments are swapped compared with the previous test, so y is expected halved (0.6
        // becomes 0.3, 1.0 becomes 0.5) while x stays the same.
        performTest(0, 0.1, 0.4, 0.3, 0.8, 0.5,transform);
    }


	public void testXYSame() {
		// The two arguments differ only in the last bit of a double, and no point is expected to
		// move.
		Transform transform = new SameRatioTransform(cellSize,1,1.0000000000000002,false);
		
		performTest(0,0.2,0.4,0.6,0.8,1.0,transform);
	}	
    public void test1() {
        Transform transform = new SameRatioTransform(new DoubleDimension2D(1.0, 0.3),2,3,false);
        // The expected x values are the input times 2/3 × 0.3 = 0.2, so 0.4 becomes 0.08 and 0.8
        // becomes 0.16, while y is unchanged.
        performTest(0, 0.2, 0.08, 0.6, 0.16, 1,transform);
    }
    
	private void performTest(int x1, double y1, double x2, double y2, double x3, double y3,
            Transform transform) {
		PointArray result = transform.transformArray(points,false,false);
		// The result's string form is passed as the failure message so a mismatch shows all the
		// points.
		assertEquals(result.toString(), 2, result.dimensionCount());
		assertEquals(result.toString(),3,result.length());
		assertEquals(result.toString(),x1,result.get(0,0),0.001);
		assertEquals(result.toString(),y1,result.get(1,0),0.001);
		assertEquals(result.toString(),x2,result.get(0,1),0.001);
		assertEquals(result.toString(),y2,result.get(1,1),0.001);
		assertEquals(result.toString(),x3,result.get(0,2),0.001);
		assertEquals(result.toString(),y3,result.get(1,2),0.001);
	}

}
