package com.qualara.vis.model.scales.dataAccess;

import static org.junit.Assert.assertEquals;

import com.qualara.vis.util.Range;

import org.junit.Test;

public class DataAccessDoubleTest {

	/** The merged data range joins both data ranges, not the other side's wider base range. */
	@Test
	public void mergeJoinsTheDataRanges() throws Exception {
		DataAccess a = DataAccess.makeDouble(new Range(0, 10), new Range(2, 8), null);
		DataAccess b = DataAccess.makeDouble(new Range(0, 100), new Range(20, 30), null);
		// Data ranges 2..8 and 20..30 join to 2..30; b's wider base range 0..100 must not leak in.
		assertEquals(new Range(2, 30), a.merge(b).getDataRange());
	}
}
