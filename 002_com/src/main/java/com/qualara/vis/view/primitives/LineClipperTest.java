/*
 * Clips two points that share x and y but differ in the third coordinate; PointArray takes one
 * array per dimension. The test expects both points kept, so such points count as distinct.
 */
package com.qualara.vis.view.primitives;

import com.qualara.vis.util.ExtendedTestCase;
import com.qualara.vis.util.PointArray;

import java.util.List;

public class LineClipperTest extends ExtendedTestCase {
    public void test() {
        LineClipper clipper = new LineClipper();
        Boundary bounds = clipper.clip(new PointArray(new float[][] {
        		{ .5f, .5f },
				{.5f, .5f },
				{ 0 , 1}
        }));
        List rowList = bounds.getRowList();
        assertEquals(2, rowList.size());
        assertEquals(new float[] { .5f, .5f, 0 }, (float[]) rowList.get(0));
        assertEquals(new float[] { .5f, .5f, 1 }, (float[]) rowList.get(1));
        }
    }
