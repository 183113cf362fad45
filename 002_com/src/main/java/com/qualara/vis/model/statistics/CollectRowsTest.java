/*
 * Checks that CollectRows hands back the very data array it was given and ties all four rows to
 * one shared case list.
 */
package com.qualara.vis.model.statistics;

import com.qualara.vis.model.Cases;
import com.qualara.vis.model.DataSubset;
import com.qualara.vis.model.scales.Scale;
import com.qualara.vis.model.subgraph.SubGraph;
import com.qualara.vis.util.ExtendedTestCase;

public class CollectRowsTest extends ExtendedTestCase {
	public void testCompute() {
		CollectRows stat = new CollectRows();
		double[][] data = {
			{1, 2, 3, 4},
			{3, 5, 7, 9},
		};
		double[] weights = {10, 20, 30, 40};
		int[] cases = {0, 1, 2, 3};
		DataSubset inputData = new DataSubset(data, weights, Cases.makeCasesForExactMapping(cases));
		SubGraph s = stat.compute(inputData, new Scale[0], null, Cases.makeNull());
		// assertSame requires the input array itself to come back.
		assertSame(data, s.getData());
		// Every one of the four output rows maps to the full list {0, 1, 2, 3}.
		assertEquals(Cases.makeAllIdentical(4, cases), s.getCases());
	}
}
