/*
 * Checks ConvertHiddenToFilterAction.makeSkipMap against three sorted sets of hidden indices,
 * asserting only the listed key/value pairs, so keys not listed are never checked.
 */
package com.qualara.vis.action.filter;

import com.qualara.vis.util.ExtendedTestCase;

import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

public class ConvertHiddenToFilterActionTest extends ExtendedTestCase {

	public void testFilterIndexMapping() {
		Map map = ConvertHiddenToFilterAction.makeSkipMap(this.toSet(new int[] {3,4,5,8}));
		assertMapContains(new int[][] {{1,1},{2,2},{3,6},{4,7}},map);
		
		map = ConvertHiddenToFilterAction.makeSkipMap(this.toSet(new int[] {0,1,2,3,4,5}));
		// An empty expected array makes this case assert nothing about the map when every index
		// from 0 to 5 is hidden.
		assertMapContains(new int[0][],map);
		
		map = ConvertHiddenToFilterAction.makeSkipMap(this.toSet(new int[] {0,1,3,4,5,7,11}));
		assertMapContains(new int[][] {{0,2},{1,6},{2,8},{3,9},{4,10}},map);
	}
	
	private void assertMapContains(int[][] ints, Map map) {
		for (int i = 0; i < ints.length; i++) {
			int[] pair = ints[i];
			// A key absent from the map gives null and so fails against any expected Integer.
			assertEquals(new Integer(pair[1]), map.get(new Integer(pair[0])));
		}
	}
	
	private SortedSet toSet(int[] ints) {
		// TreeSet keeps the integers in ascending order and drops duplicates, so makeSkipMap
		// always gets a sorted set.
		SortedSet result = new TreeSet();
		for (int i = 0; i < ints.length; i++) {
			result.add(new Integer(ints[i]));
		}
		return result;
	}
}
