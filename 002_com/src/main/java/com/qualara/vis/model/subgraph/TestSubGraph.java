/*
 * Checks how PointSubGraph turns column-wise data into points and into line segments grouped by
 * case, using zero-one scales that the expected values show leave coordinates unchanged. Each
 * outer array of the input holds one dimension, so {{1,2},{2,3},{3,4}} describes two 3D points.
 * get(dimension, point) reads the result back in that same layout. The link tests show that the
 * points of each case become consecutive segments, stored as start and end pairs, with one Cases
 * entry per segment.
 */
package com.qualara.vis.model.subgraph;

import com.qualara.vis.model.CasedPointArray;
import com.qualara.vis.model.Cases;
import com.qualara.vis.model.scales.Scale;
import com.qualara.vis.model.scales.ScaleFactory;
import com.qualara.vis.util.ExtendedTestCase;
import com.qualara.vis.util.PointArray;

import java.util.Arrays;

public class TestSubGraph extends ExtendedTestCase
{
	/**
	 * Three dimension arrays of length two give a 3D result with two points. Point 0 is (1,2,3)
	 * and point 1 is (2,3,4).
	 */
	public void test3DGetPoints() throws Exception
	{
		double[][] data = new double[][]{{1.,2},{2.,3,},{3.,4}};
		SubGraph s = new PointSubGraph(data, null, Cases.makeCasesForExactMapping(new int[] { 0, 1 }));

		Scale[] scales = new Scale[] { ScaleFactory.makeZeroOne(), ScaleFactory.makeZeroOne(), ScaleFactory.makeZeroOne()};
		PointArray result = s.getPoints(scales).getPoints(); 
		assertEquals(3,result.dimensionCount());
		assertEquals(2,result.length());
		assertEquals(1.,result.get(0,0),.001);
		assertEquals(2.,result.get(1,0),.001);
		assertEquals(3.,result.get(2,0),.001);
		assertEquals(2.,result.get(0,1),.001);
		assertEquals(3.,result.get(1,1),.001);
		assertEquals(4.,result.get(2,1),.001);
	}

	public void testGetLinksForPairs() throws Exception
	{
		double[][] data = new double[][]{{1.,2,3,4,5,6},{2.,3,3,2,4,4}};
		// Points 1 and 2 share case 1, points 0 and 3 share case 0, and points 4 and 5 share case
		// 3. Each pair becomes one segment.
		SubGraph s = new PointSubGraph(data, null, Cases.makeCasesForExactMapping(new int[] { 0, 1, 1, 0, 3, 3 }));

		Scale[] scales = new Scale[] { ScaleFactory.makeZeroOne(), ScaleFactory.makeZeroOne()};
		CasedPointArray links = s.getLinks(scales);
		PointArray result = links.getPoints(); 
		assertEquals(2,result.dimensionCount());
		// Three segments with two endpoints each give six points. The case 1 segment (2,3)-(3,3)
		// comes first, then case 0 (1,2)-(4,2), then case 3 (5,4)-(6,4).
		assertEquals(6,result.length());
		assertEquals(2.,result.get(0,0),.001);
		assertEquals(3.,result.get(0,1),.001);
		assertEquals(1.,result.get(0,2),.001);
		assertEquals(4.,result.get(0,3),.001);
		assertEquals(5.,result.get(0,4),.001);
		assertEquals(6.,result.get(0,5),.001);
		assertEquals(3.,result.get(1,0),.001);
		assertEquals(3.,result.get(1,1),.001);
		assertEquals(2.,result.get(1,2),.001);
		assertEquals(2.,result.get(1,3),.001);
		assertEquals(4.,result.get(1,4),.001);
		assertEquals(4.,result.get(1,5),.001);
		Cases cases = links.getCases();
		// The item count equals the number of segments, and each segment maps to the single case
		// it came from.
		assertEquals(3, cases.getItemCount());
		assertTrue(Arrays.equals(new int[]{1},cases.getCases(0)));
		assertTrue(Arrays.equals(new int[]{0},cases.getCases(1)));
		assertTrue(Arrays.equals(new int[]{3},cases.getCases(2)));
	}

	public void testGetLinksForTriples() throws Exception
	{
		double[][] data = new double[][]{{1.,2,3,4,5,6},{2.,3,3,2,4,4}};
		// Case 3 holds points (1,2), (4,2) and (5,4), and case 1 holds (2,3), (3,3) and (6,4).
		// Three points joined in order yield two segments, so the test expects four segments in
		// all.
		SubGraph s = makeSubGraph(data,new int[]{3,1,1,3,3,1});

		Scale[] scales = new Scale[] { ScaleFactory.makeZeroOne(), ScaleFactory.makeZeroOne()};
		CasedPointArray links = s.getLinks(scales);
		PointArray result = links.getPoints(); 
		assertEquals(2,result.dimensionCount());
		// Eight endpoints for four segments, in this order: case 1 (2,3)-(3,3), case 3
		// (1,2)-(4,2), case 3 (4,2)-(5,4), case 1 (3,3)-(6,4).
		assertEquals(8,result.length());
		assertEquals(2.,result.get(0,0),.001);
		assertEquals(3.,result.get(0,1),.001);
		assertEquals(1.,result.get(0,2),.001);
		assertEquals(4.,result.get(0,3),.001);
		assertEquals(4.,result.get(0,4),.001);
		assertEquals(5.,result.get(0,5),.001);
		assertEquals(3.,result.get(0,6),.001);
		assertEquals(6.,result.get(0,7),.001);

		assertEquals(3.,result.get(1,0),.001);
		assertEquals(3.,result.get(1,1),.001);
		assertEquals(2.,result.get(1,2),.001);
		assertEquals(2.,result.get(1,3),.001);
		assertEquals(2.,result.get(1,4),.001);
		assertEquals(4.,result.get(1,5),.001);
		assertEquals(3.,result.get(1,6),.001);
		assertEquals(4.,result.get(1,7),.001);
		Cases cases = links.getCases();
		assertEquals(4, cases.getItemCount());
		assertTrue(Arrays.equals(new int[]{1},cases.getCases(0)));
		assertTrue(Arrays.equals(new int[]{3},cases.getCases(1)));
		assertTrue(Arrays.equals(new int[]{3},cases.getCases(2)));
		assertTrue(Arrays.equals(new int[]{1},cases.getCases(3)));
	}


	/**
	 * Wraps the data in a PointSubGraph with no second argument, mapping each point index straight
	 * to the case given at that position.
	 */
	private static SubGraph makeSubGraph(double[][] data, int[] cases)
	{
		return new PointSubGraph(data, null, Cases.makeCasesForExactMapping(cases));
	}
}
