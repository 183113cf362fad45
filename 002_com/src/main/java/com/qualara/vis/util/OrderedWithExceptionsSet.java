package com.qualara.vis.util;

import java.util.AbstractSet;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * A Set with variable exceptions to ordering rules.
 * 
 * Objects that have been added to the set are maintained in an order
 * that obeys the constructor rules (ascending or descending). The lists
 * given to the constructor name elements that are moved to the beginning
 * or the end by the <b>iterator()</b> call, superceding the rules.
 */
public class OrderedWithExceptionsSet extends AbstractSet
{
	/**
	 * The descending flag only decides whether add puts new elements at the front or the back;
	 * elements are never sorted.
	 */
	private final boolean descending;
	private final LinkedList elements = new LinkedList();
	private final List toBeginning;
	private final List toEnd;
	
	/**
	 * Use for iteration instead of elements directly.
	 * Elements in toBeginning come first, then the remaining
	 * elements in insertion order, then the elements in toEnd.
	 */
	public Iterator iterator()
	{
		// Each call rebuilds the ordering, so it reflects the current contents of toBeginning and
		// toEnd even if the caller changed those lists after construction.
		List beginningElements = new LinkedList(toBeginning);
		// Keeps only exception entries that are actually in the set, in the order the exception
		// list gives them.
		beginningElements.retainAll(elements);
		List endElements = new LinkedList(toEnd);
		endElements.retainAll(elements);
		List middleElements = new LinkedList(elements);
		middleElements.removeAll(beginningElements);
		// An element listed in both exception lists ends up at both the beginning and the end, so
		// it is iterated twice.
		middleElements.removeAll(endElements);
		
		beginningElements.addAll(middleElements);
		beginningElements.addAll(endElements);
		// The iterator walks a copy, so its remove throws and changes to the set after this call
		// are not seen.
		return Collections.unmodifiableCollection(beginningElements).iterator();
	}

	/**
	 * @param descending  should order be descending or ascending?
	 * @param toBeginning elements to be iterated first
	 * @param toEnd elements to be iterated last
	 */
	public OrderedWithExceptionsSet(boolean descending, final List toBeginning,
			final List toEnd)
	{
		this.descending = descending;
		this.toBeginning = toBeginning;
		this.toEnd = toEnd;
	}

	public void clear()
	{
		elements.clear();
	}
	
	public boolean remove(Object o)
	{
		return elements.remove(o);
	}

	public int size()
	{
		return elements.size();
	}
	
	/**
	 * Add an object with interesting order.
	 * 
	 * @param  o 
	 * @return true or false depending on containment of the given 
	 * object.  However, the order of the object is what is of special
	 * importance here.
	 */
	public boolean add(Object o)
	{
		// A linear contains check keeps the list free of duplicates, so add costs O(n).
		if (elements.contains(o))
			return false;
		
		if (descending)
			elements.addFirst(o);
		else
			elements.add(o);
			
		return true;
	}

}
