/*
 * Checks the SET_MISSINGS_TO_ZERO modifier on two unpaired mock sub-tables whose x values only
 * partly overlap. After apply, each table has a row for every x in the union, 1 to 4, in ascending
 * order. Rows a table lacked get y 0 and an empty case list, while existing rows keep their y and
 * cases.
 */
package com.qualara.vis.model.elementTable;

import com.qualara.vis.model.CasedPointArray;
import com.qualara.vis.model.scales.Scale;
import com.qualara.vis.model.scales.ScaleFactory;
import com.qualara.vis.specification.element.PositionModifierType;
import com.qualara.vis.util.ExtendedTestCase;

import java.util.LinkedList;
import java.util.List;

public class TestZeroOutMissingsModifier extends ExtendedTestCase {
	public void testZeroMissings() throws Exception {
	    
	    // The assertions read the first array as x {1,2,4} and the second as y {8,9,11}, with one
	    // case per row: 0, 1 and 3.
	    MockSubTable s1 = new MockSubTable(
	    		new float[][] {
	    				{1,2,4},{8,9,11}
	    		},
	    		new int[] {0,1,3},
				false);
	    // s2 has only x = 1 and 3, so its rows for x = 2 and 4 must come out with y 0 and no
	    // cases.
	    MockSubTable s2 = new MockSubTable(
	    		new float[][] {{1,3},{6,8}},
	    		new int[] {2,4},
				false);
	    
	    List list = new LinkedList();
	    list.add(s1);
	    list.add(s2);
	    
	    Scale[] scales = new Scale[] {
	    		ScaleFactory.makeZeroOne(),
	    		ScaleFactory.makeZeroOne()
	    	};
	    
	    PositionModifier modifier = 
	    	PositionModifier.getModifierInstance(PositionModifierType.SET_MISSINGS_TO_ZERO);
	    
	    modifier.apply(new MockSubTable[] { s1, s2}, scales, false);
	    
	    {
		    CasedPointArray p1 = s1.getPositions();
		    assertEquals(new float[] { 1,2,3,4}, p1.getPoints().getColumn(0));
		    // x = 3 is inserted between the existing rows, not appended, so added rows follow x
		    // order.
		    assertEquals(new float[] { 8,9,0,11,}, p1.getPoints().getColumn(1));
		    assertEquals(new int[] { 0 }, p1.getCases().getCases(0));
		    assertEquals(new int[] { 1 }, p1.getCases().getCases(1));
		    assertEquals(new int[] {}, p1.getCases().getCases(2));
		    assertEquals(new int[] { 3  }, p1.getCases().getCases(3));
	    }

	    {
		    CasedPointArray p2 = s2.getPositions();
		    assertEquals(new float[] { 1,2,3,4}, p2.getPoints().getColumn(0));
		    assertEquals(new float[] { 6,0,8,0,}, p2.getPoints().getColumn(1));
		    assertEquals(new int[] { 2 }, p2.getCases().getCases(0));
		    assertEquals(new int[] { }, p2.getCases().getCases(1));
		    assertEquals(new int[] {4}, p2.getCases().getCases(2));
		    assertEquals(new int[] {}, p2.getCases().getCases(3));
	    }
	    
	    
	}
}
