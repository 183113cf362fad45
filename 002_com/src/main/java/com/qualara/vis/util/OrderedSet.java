/*
 * Keeps a set of distinct elements in a chosen order by pairing a LinkedList, which holds the
 * order, with a HashSet, which holds membership; every mutator has to update both. add appends at
 * the end, or at the front when constructed with reverse set to true, and ignores elements already
 * present, so they keep their first position. addFirst and addLast move an element whether or not
 * it was present, and the iterator's remove deletes from both structures. contains is inherited
 * from AbstractSet, so it walks the list in linear time rather than querying the hash set.
 */
package com.qualara.vis.util;

import java.util.AbstractSet;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Set;

public class OrderedSet<E> extends AbstractSet<E> {
    private final LinkedList<E> list;
    private final Set<E> set;
    private final boolean reverse;
    
    /**
     * initialSize sizes only the hash set; the list grows on demand.
     */
    private OrderedSet(int initialSize, boolean reverse) {
        this.reverse = reverse;
        list = new LinkedList<E>();
        set = new HashSet<E>(initialSize);
    }
    
    public OrderedSet(int initialSize) {
        this(initialSize, false);
    }

    public OrderedSet() {
        this(0, false);
    }

    public OrderedSet(boolean reverse) {
        this(0, reverse);
    }
 
    /**
     * Elements are added one at a time through add, so later duplicates in c are dropped and the
     * first occurrence keeps its place.
     */
    public OrderedSet(Collection c) {
        this(c.size(), false);
        addAll(c);
    }
    
    public boolean add(E e) {
        // A duplicate returns false without moving the existing element.
        if (set.contains(e)) {
            return false;
        }
        if (!set.add(e)) {
            return false; // shouldn't happen
        }
        if (reverse) {
            list.addFirst(e);
        } else {
            list.addLast(e);
        }
        return true;
    }

    public Iterator<E> iterator() {
        // Removing through this iterator changes both the list and the backing hash set.
        final Iterator<E> it = list.listIterator();
        return new Iterator<E>() {
            // Holds the element from the latest next() call, since the list iterator's remove does
            // not report which element it removed.
            private E last;

            public boolean hasNext() {
                return it.hasNext();
            }

            public E next() {
                last = it.next();
                return last;
            }

            public void remove() {
                it.remove();
                set.remove(last);
            }
        };
    }

    public int size() {
        return list.size();
    }
    
    /**
     * Positional access walks the linked list, so it costs linear time; an index out of range
     * throws IndexOutOfBoundsException.
     */
    public E get(int i) {
        return list.get(i);
    }
    
    /**
     * Moves o to the front even if it is already present, regardless of the reverse flag.
     * list.remove makes this linear in size.
     */
    public void addFirst(E o) {
        list.remove(o);
        list.addFirst(o);
        set.add(o);
    }
    
    public void addLast(E o) {
        list.remove(o);
        list.addLast(o);
        set.add(o);
    }
    
    /**
     * Throws NoSuchElementException on an empty set, since LinkedList.removeLast does.
     */
    public void removeLast() {
        set.remove(list.removeLast());
    }
    
    /**
     * Returns -1 when o is absent, using the list's equals-based scan.
     */
    public int indexOf(E o) {
        return list.indexOf(o);   
    }
}
