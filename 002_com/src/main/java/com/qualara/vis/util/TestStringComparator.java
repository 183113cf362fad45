/*
 * Checks the orderings StringComparator produces on a four-letter list. This covers the fixed
 * ascending and descending comparators and those built by makeComparator from a relabeling map and
 * from lists of values to move to the start or end. setUp rebuilds the list and map before each
 * test, so a sort in one test does not affect the next. The list comes from Arrays.asList, which
 * is fixed in size but still lets Collections.sort reorder it in place.
 */
package com.qualara.vis.util;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class TestStringComparator
        extends ExtendedTestCase
{
    private List data;
    private Map relabeling;

    @Override
    protected void setUp()
        throws Exception
    {
        data = Arrays.asList(new String[] {
            "c", "a", "b", "d"
        });
        
        // Every value maps to "Const" except "a", which maps to "Vowel".
        relabeling = new HashMap();
        relabeling.put("c", "Const");
        relabeling.put("a", "Vowel");
        relabeling.put("d", "Const");
        relabeling.put("b", "Const");
    }
    
    public void testAscending()
    {
        Collections.sort(data, StringComparator.ASCENDING);
        assertEquals(Arrays.asList(new String[] {
            "a", "b", "c", "d"
        }), data);
    }

    public void testDescending()
    {
        Collections.sort(data, StringComparator.DESCENDING);
        assertEquals(Arrays.asList(new String[] {
            "d", "c", "b", "a"
        }), data);
    }

    public void testRelabeledAscending()
        throws Exception
    {
        // Values are ordered by label, so the three "Const" values come before "Vowel", and ties
        // keep alphabetical order: b, c, d, a.
        Collections.sort(data, StringComparator.makeComparator(false, relabeling, Collections.EMPTY_LIST, Collections.EMPTY_LIST));
        assertEquals(Arrays.asList(new String[] {
            "b", "c", "d", "a"
        }), data);
    }
    
    public void testRelabeledDescending()
        throws Exception
    {
        // With descending set, both the label order and the tie order are reversed: a first, then
        // d, c, b.
        Collections.sort(data, StringComparator.makeComparator(true, relabeling, Collections.EMPTY_LIST, Collections.EMPTY_LIST));
        assertEquals(Arrays.asList(new String[] {
            "a", "d", "c", "b"
        }), data);
    }
    
    public void testMove()
        throws Exception
    {
        // b moves to the start and c to the end, while a and d stay in ascending order between
        // them.
        Collections.sort(data, StringComparator.makeComparator(false, null, Collections.singletonList("b"), Collections.singletonList("c")));
        assertEquals(Arrays.asList(new String[] {
            "b", "a", "d", "c"
        }), data);
    }
    
    public void test2MoveToBeginning()
        throws Exception
    {
        List moveToBeginning = new LinkedList();
        moveToBeginning.add("d");
        moveToBeginning.add("a");
        // With d listed before a, a ends up first, so items later in the move-to-beginning list
        // come earlier in the result.
        Collections.sort(data, StringComparator.makeComparator(false, null, moveToBeginning, Collections.EMPTY_LIST));
        assertEquals(Arrays.asList(new String[] {
            "a", "d", "b", "c"
        }), data);        
    }
    
    public void test3MoveToBeginning()
        throws Exception
    {
        List moveToBeginning = new LinkedList();
        moveToBeginning.add("a");
        moveToBeginning.add("d");
        // Reversing the list to a, d gives d, a, which confirms that order.
        Collections.sort(data, StringComparator.makeComparator(false, null, moveToBeginning, Collections.EMPTY_LIST));
        assertEquals(Arrays.asList(new String[] {
            "d", "a", "b", "c"
        }), data);        
    }

    public void test2MoveToEnd()
        throws Exception
    {
        List moveToEnd = new LinkedList();
        moveToEnd.add("d");
        moveToEnd.add("a");
        // For the move-to-end list, the listed order is kept at the end: d, then a.
        Collections.sort(data, StringComparator.makeComparator(false, null, Collections.EMPTY_LIST, moveToEnd));
        assertEquals(Arrays.asList(new String[] {
            "b", "c", "d", "a"
        }), data);        
    }    
    
    public void test3MoveToEnd()
        throws Exception
    {
        List moveToEnd = new LinkedList();
        moveToEnd.add("a");
        moveToEnd.add("d");
        Collections.sort(data, StringComparator.makeComparator(false, null, Collections.EMPTY_LIST, moveToEnd));
        assertEquals(Arrays.asList(new String[] {
            "b", "c", "a", "d"
        }), data);        
    }
    
    public void testMoveToBeginningAndEnd()
    {
        try {
            // A value listed for both the start and the end must raise an exception, either when
            // the comparator is built or during the sort.
            Collections.sort(data, StringComparator.makeComparator(false, null, Collections.singletonList("b"), Collections.singletonList("b")));
            fail();
        } catch (Exception e) {
            // good
        }
    }
}
