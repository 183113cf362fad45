/*
 * Checks that log-scale transforms applied through two filtered views over one shared DataSubset
 * change only each view's own rows and leave the base values as they were, also when one view's
 * data was read before it was transformed.
 */
package com.qualara.vis.model;

import static org.junit.Assert.assertArrayEquals;

import com.qualara.vis.model.scales.Scale;
import com.qualara.vis.model.scales.ScaleFactory;
import com.qualara.vis.util.IntList;
import com.qualara.vis.util.Range;

import org.junit.Test;

public class FilteredDataSubsetTest {

	/** Each subset transforms its own rows, whether read before or not, and the shared base stays as it was. */
	@Test
	public void transformsOwnRowsAndLeavesTheBase() throws Exception {
		// The base holds one variable over three cases, with the values 1, 10 and 100.
		DataSubset base = new DataSubset(new double[][] {{1, 10, 100}}, null, Cases.makeIndexing(3));
		// A base-10 log scale over 1 to 100 maps 1, 10 and 100 to 0, 1 and 2, which is why the
		// assertions expect {0, 2} and {1}.
		Scale[] log = {ScaleFactory.createLog(new Range(1, 100), 10)};
		DataSubset first = new FilteredDataSubset(base, new IntList(new int[] {0, 2}));
		DataSubset second = new FilteredDataSubset(base, new IntList(new int[] {1}));

		// Reading first before transforming covers a view that already holds its rows, while
		// second is transformed without being read.
		first.getData();
		first.transformUsingScales(log);
		second.transformUsingScales(log);

		assertArrayEquals(new double[] {0, 2}, first.getData()[0], 1e-9);
		assertArrayEquals(new double[] {1}, second.getData()[0], 1e-9);
		assertArrayEquals(new double[] {1, 10, 100}, base.getData()[0], 0);
	}
}
