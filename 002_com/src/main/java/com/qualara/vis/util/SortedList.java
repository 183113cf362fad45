/*
 * A list backed by an ArrayList of Comparable elements kept in ascending order by inserting each
 * new element at its sorted position. Reads and removals go straight to the backing list. Because
 * AbstractList's default set and add(int, Object) throw UnsupportedOperationException, add is the
 * only way in.
 */
package com.qualara.vis.util;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.ListIterator;

/**
 * A list that keeps its elements in ascending natural order.
 */
public class SortedList extends AbstractList{
    
    private ArrayList list = new ArrayList();
    
    /*
     * @see List#get(int)
     */
    public Object get(int i) {
        return list.get(i);
    }

    /*
     * @see List#size()
     */    
    public int size() {
        return list.size();
    }
    
    /**
     * Scans linearly and inserts before the first element strictly greater than obj, so equal
     * elements keep insertion order. For example, adding 2 to [1,3]: 3 is the first greater
     * element, previousIndex is 1, and the list becomes [1,2,3]. Null is refused with false, and a
     * non-Comparable object throws ClassCastException.
     */
    public boolean add(Object obj) {
        if (obj == null) return false; //avoid NullPointerException
        
        Comparable comObj = (Comparable) obj;
        ListIterator iter = list.listIterator();
        
        while (iter.hasNext()) {
            Comparable element = (Comparable) iter.next();
            if (comObj.compareTo(element) < 0) {
                list.add(iter.previousIndex(), obj);
                return true;
            }   
        }
        list.add(obj);
        return true;
    }
    
    /*
     * @see List#remove(int)
     */
    public Object remove(int i) {
        return list.remove(i);
    }

    /*
     * @see List#remove(Object)
     */
    public boolean remove(Object obj) {
        return list.remove(obj);
    }
}
