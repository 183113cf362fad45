/*
 * Checks that aggregating a six-row embedded source on keys a and b yields one row per distinct
 * key pair, in first-appearance order, with summed c values and a row count in CC.
 */
package com.qualara.vis.model.data.source;

import com.qualara.vis.Row;

import java.util.Arrays;
import java.util.Iterator;

import junit.framework.TestCase;

public class AggregatedSourceTest extends TestCase {

	private EmbeddedSource base;
	protected void setUp() throws Exception {
		String[] cA = new String[] {"a", "a", "a", "a", "b", "b"};
		String[] cB = new String[] {"z", "y", "x", "z", "y", "y"};
		double[] cC = new double[] {1, 2, 3, 4, Double.NaN, 6};
		
		base = new EmbeddedSource("base",
				new String[] {"a", "b", "c"},
				new Object[] {cA, cB, cC});
		
	}
	
	public void testResults() throws Exception
	{
		AggregatedSource st = new AggregatedSource(base, new String[] {"a", "b"}, "CC");
		Iterator it = st.iterator(Arrays.asList(new String[] {"CC", "a", "b", "c"}));
		
		Row r = (Row)it.next();
		assertEquals("a", r.getString("a"));
		assertEquals("z", r.getString("b"));
		// Source rows one and four share keys a and z, so c is 1 + 4 and CC is 2.
		assertEquals(5.0d, r.getDouble("c"), 0.001);
		assertEquals(2.0d, r.getDouble("CC"), 0.001);

		r = (Row)it.next();
		assertEquals("a", r.getString("a"));
		assertEquals("y", r.getString("b"));
		assertEquals(2.0d, r.getDouble("c"), 0.001);
		assertEquals(1.0d, r.getDouble("CC"), 0.001);

		r = (Row)it.next();
		assertEquals("a", r.getString("a"));
		assertEquals("x", r.getString("b"));
		assertEquals(3.0d, r.getDouble("c"), 0.001);
		assertEquals(1.0d, r.getDouble("CC"), 0.001);

		r = (Row)it.next();
		assertEquals("b", r.getString("a"));
		assertEquals("y", r.getString("b"));
		// The NaN in row five is skipped, so only 6 is summed for keys b and y, while CC still
		// counts both rows.
		assertEquals(6.0d, r.getDouble("c"), 0.001);
		assertEquals(2.0d, r.getDouble("CC"), 0.001);
		
		assertFalse(it.hasNext());
	}

}
