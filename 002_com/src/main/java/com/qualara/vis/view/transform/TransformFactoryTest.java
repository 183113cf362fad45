/*
 * Tests TransformFactory.makeReverseOffsetTransform. It checks that a null vector or a zero offset
 * leaves a point unchanged, and that a 2D or 3D vector with offset 0.5 moves the point (1,1) or
 * (1,1,1) back by half along the vector.
 */
package com.qualara.vis.view.transform;

import com.qualara.vis.util.ExtendedTestCase;
import com.qualara.vis.util.PointArray;

public class TransformFactoryTest extends ExtendedTestCase {
    
    public void testMakeOffsetTransformNull2D() {
        Transform transform = TransformFactory.makeReverseOffsetTransform(null,1f);
        PointArray points = new PointArray(new float[][]{{1},{1}});

        // transformArray is protected in Transform and is reachable here because the test is in
        // the same package.
        points= transform.transformArray(points,false,false);

        // The null-vector case must give exactly the input, which shows the plain
        // OurAffineTransform leaves points where they are.
        assertEquals(new PointArray(new float[][]{{1},{1}}),points);
    }
    
    public void testMakeOffsetTransformZero2D() {
        Transform transform = TransformFactory.makeReverseOffsetTransform(new float[]{1,1},0f);
        PointArray points = new PointArray(new float[][]{{1},{1}});

        points= transform.transformArray(points,false,false);

        assertEquals(new PointArray(new float[][]{{1},{1}}),points);
    }
    
    public void testMakeOffsetTransformZero3D() {
        Transform transform = TransformFactory.makeReverseOffsetTransform(new float[]{1,1,1},0f);
        // A three-component vector is paired with two-dimensional points here. The zero offset
        // returns before the vector length is looked at, so the 3D branch is never taken.
        PointArray points = new PointArray(new float[][]{{1},{1}});

        points= transform.transformArray(points,false,false);

        assertEquals(new PointArray(new float[][]{{1},{1}}),points);
    }
    public void testMakeOffsetTransform2D() {
        Transform transform = TransformFactory.makeReverseOffsetTransform(new float[]{1,1},0.5f);
        PointArray points = new PointArray(new float[][]{{1},{1}});

        points= transform.transformArray(points,false,false);

        // The translated value is compared within 0.01 rather than exactly.
        assertEquals(new PointArray(new float[][]{{0.5f},{0.5f}}),points,0.01);
    }
    
    public void testMakeOffsetTransform3D() {
        Transform transform = TransformFactory.makeReverseOffsetTransform(new float[]{1,1,1},0.5f);
        PointArray points = new PointArray(new float[][]{{1},{1},{1}});

        // A three-component vector goes through MatrixTransform.makeTranslate, and its result is
        // checked on a three-dimensional point.
        points= transform.transformArray(points,false,false);

        assertEquals(new PointArray(new float[][]{{0.5f},{0.5f},{0.5f}}),points,0.01);
    }
}
