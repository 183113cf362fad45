package com.qualara.vis.model.algebra;

import static org.junit.Assert.assertEquals;

import com.qualara.vis.model.data.column.Column;

import java.util.Collections;

import org.junit.Test;

public class StripperListwiseTest {

	/** A listwise missing row is blanked in the values even when the invalid rows were never asked for. */
	@Test
	public void listwiseMissingRowIsExcludedFromTheFirstValues() throws Exception {
		Column column = Column.makeSimpleNumber("x");
		column.setValues(new double[] {1, 2, 3});
		VarSet varSet = Column.createSimpleVarSet(column, null, Purpose.COORDINATE,
				new SourceInfo("test", Boolean.TRUE, Collections.singleton(1)));

		double[] values = varSet.getValues(new int[] {0})[0];

		assertEquals(1, values[0], 0);
		assertEquals(Double.NaN, values[1], 0);
		assertEquals(3, values[2], 0);
	}
}
