package com.qualara.vis.model.data.domain;

import com.qualara.vis.util.Copyright;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 A {@link Comparator} that orders objects by the position they occupy in a
 fixed list of category values. The result of <code>compare(o1, o2)</code> is
 <code>list.indexOf(o1) - list.indexOf(o2)</code>. If <code>o1</code> or
 <code>o2</code> is not an element of the list, a {@link ClassCastException}
 is thrown.

 @param <T> The type of the categories.
 */
@Copyright("\r\n" + 
        "\r\n" + 
        "Licensed Materials - Property of Example\r\n" + 
        "\r\n" + 
        "Example Products: Visualization Platform\r\n" + 
        "\r\n" + 
        "(C) Copyright Example Corp. 2003, 2011\r\n" + 
        "\r\n" + 
        "US Government Users Restricted Rights - Use, duplication or\r\n" + 
        "disclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n" + 
        "\r\n")
final class FixedListComparator<T> implements Comparator<T> {
    
    private final List<T> orderedCategories;
    
    /**
     * 
     * @param orderedCategories may not be null.
     * @param passBackCopy if true then a copy of the list is kept, so later
     * changes to the passed in list don't affect the comparator.  Caution: Of course
     * making that copy does not mean that the objects in the copy are copied.
     */
    FixedListComparator(List<? extends T> orderedCategories, boolean passBackCopy) {
        assert orderedCategories != null;
        List<? extends T> asList = (orderedCategories);
        // Without a copy, the comparator reflects later changes to the caller's list through the
        // unmodifiable view.
        this.orderedCategories = Collections.unmodifiableList(passBackCopy ? new ArrayList<T>((List<T>) asList) : (List<T>) asList);
        
    }
    
    /**
     * Provides access to the ordered categories.
     * 
     * @return An unmodifiable view of the category list.
     */
    List<T> getOrderedCategories() {
        return orderedCategories;
    }
    
    @Override
    /**
     * 
     * @param o1
     * @param o2
     * @return The position of o1 minus the position of o2 in the orderedCategories list.
     * @throws ClassCastException if o1 or o2 are not elements of the list.
     */
    public int compare(final T o1, final T o2) {
        ClassCastException ce;
        
        // indexOf scans the list, so each compare is linear in the number of categories.
        int i1 = orderedCategories.indexOf(o1);
        if (i1 < 0) {
            // ClassCastException is the exception Comparator defines for arguments it cannot
            // compare, so sort methods pass it on.
            ce = new ClassCastException("Value " + o1 + " is not defined for comparison");
            throw ce;
        }
        
        int i2 = orderedCategories.indexOf(o2);
        if (i2 < 0) {
            ce = new ClassCastException("Value " + o2 + " is not defined for comparison");
            throw ce;
        }
        // The subtraction cannot overflow because both indexes are non-negative list positions;
        // for example index 3 minus index 1 gives 2.
        return i1 - i2;
            
    }
    
}
