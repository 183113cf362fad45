/*
 * Checks how Algebra blends three simple variable sets when the left operand has a
 * listwise-missing case and the right operand is itself a blend. The missing case must come out as
 * NaN in the blended values.
 */
package com.qualara.vis.model.algebra;

import static org.junit.Assert.assertArrayEquals;

import com.qualara.vis.model.data.column.Column;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.junit.Test;

public class BlendListwiseTest {

	/** A left side's listwise missing row stays missing when the right side is itself a blend. */
	@Test
	public void leftMissingRowIsKeptWhenTheRightSideIsLonger() throws Exception {
		Map<String, VarSet> map = new HashMap<String, VarSet>();
		map.put("a", simple("a", new double[] {1, 2, 3}, Collections.singleton(1)));
		map.put("b", simple("b", new double[] {4, 5, 6}, Collections.<Integer>emptySet()));
		map.put("c", simple("c", new double[] {7, 8, 9}, Collections.<Integer>emptySet()));

		VarSet blend = Algebra.makeVarset("a+(b+c)", map, Purpose.COORDINATE);

		// Values run case by case, giving a, b and c for each case: case 1 of a is missing, so the
		// fourth entry is NaN while b and c keep 5 and 8.
		assertArrayEquals(new double[] {1, 4, 7, Double.NaN, 5, 8, 3, 6, 9},
				blend.getValues(new int[] {0})[0], 0);
	}

	/**
	 * Builds a one-column number variable set whose SourceInfo lists the given case indices as
	 * missing, copied into a new HashSet.
	 */
	private static VarSet simple(String name, double[] values, Set<Integer> missing) throws Exception {
		Column column = Column.makeSimpleNumber(name);
		column.setValues(values);
		return Column.createSimpleVarSet(column, null, Purpose.COORDINATE,
				new SourceInfo("test", Boolean.TRUE, new HashSet<Integer>(missing)));
	}
}
