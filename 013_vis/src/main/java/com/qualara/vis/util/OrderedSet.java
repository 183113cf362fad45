package com.qualara.vis.util;

import java.util.AbstractSet;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Set;
import java.util.SortedSet;

/**
 * Implementation of a SortedSet that does not require a Comparator. Elements are ordered by insertion.
 * 
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp.\r\n\r\nExample Products: Visualization Platform\r\n\r\n(C) Copyright Example Corp. 2003, 2011\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n\r\n")
public class OrderedSet<E> extends AbstractSet<E> implements SortedSet<E>
{
	private final LinkedList<E> list;
	private final Set<E> set;
	private final boolean reverse;

	private OrderedSet(int capacity, boolean reverse)
	{
		this.reverse = reverse;
		list = new LinkedList<E>();
		set = new HashSet<E>(capacity);
	}

	/**
	 * Parameter constructor.
	 * @param capacity
	 *            initial capacity of the set
	 */
	public OrderedSet(int capacity)
	{
		this(capacity, false);
	}

	/**
	 * Default constructor.
	 */
	public OrderedSet()
	{
		this(0, false);
	}

	public OrderedSet(boolean reverse)
	{
		this(0, reverse);
	}

	public OrderedSet(Collection<E> c)
	{
		this(c.size(), false);
		// Duplicates in c keep their first position only.
		addAll(c);
	}

	/**
	 * {@inheritDoc}
	 * <p>
	 * Uses the hash set to confirm containment.
	 * <p>
	 */
	public boolean contains(Object o)
	{
		return set.contains(o);
	}

	/**
	 * {@inheritDoc}
	 */
	public boolean isEmpty()
	{
		return set.isEmpty();
	}

	/**
	 * {@inheritDoc}
	 * <p>
	 * Adds to the list and hash set if not already in the hash set.
	 * <p>
	 */
	public boolean add(E o)
	{
		if (!set.contains(o))
		{
			if (set.add(o) == false)
				return false;
			// In reverse mode each new element goes to the front, so iteration runs newest first.
			if (reverse)
			{
				list.addFirst(o);
			}
			else
			{
				list.addLast(o);
			}
			return true;
		}
		return false;
	}

	/**
	 * {@inheritDoc}
	 */
	public Iterator<E> iterator()
	{
		// Removing through this iterator changes both the list and the backing hash set.
		final Iterator<E> it = list.listIterator();
		return new Iterator<E>()
		{
			private E last;

			public boolean hasNext()
			{
				return it.hasNext();
			}

			public E next()
			{
				last = it.next();
				return last;
			}

			public void remove()
			{
				// Removal keeps the list and the set in step.
				it.remove();
				set.remove(last);
			}
		};
	}

	/**
	 * {@inheritDoc}
	 */
	public int size()
	{
		return list.size();
	}

	/**
	 * Gets the element at the <code>i</code><sup>th</sup> index.
	 * 
	 * @return the element at the <code>i</code><sup>th</sup> index
	 */
	public E get(int i)
	{
		return list.get(i);
	}

	/**
	 * Adds the given element <code>o</code> at the start of this list.
	 * 
	 * @param o
	 *            the element to be added
	 */
	public void addFirst(E o)
	{
		// An existing element is moved rather than duplicated. The set is updated only when the
		// element was not already in the list. This ignores the reverse flag.
		if (!list.remove(o))
			set.add(o);
		list.addFirst(o);
	}

	/**
	 * Adds the given element <code>o</code> at the end of this list.
	 * 
	 * @param o
	 *            the element to be added
	 */
	public void addLast(E o)
	{
		if (!list.remove(o))
			set.add(o);
		list.addLast(o);
	}

	/**
	 * Removes and returns the element at the end of the list.
	 * 
	 * @return the element at the end of the list
	 */
	public E removeLast()
	{
		// On an empty set this throws NoSuchElementException, as do first and last.
		E last = list.removeLast();
		set.remove(last);
		return last;
	}

	/**
	 * Returns the index in this set of the specified element, or -1 if the set does not contain the element.
	 * @param o
	 *            the element
	 * @return the index in this set of the specified element, or -1 if the set does not contain the element.
	 */
	public int indexOf(E o)
	{
		return list.indexOf(o);
	}

	/*
	 * (non-Javadoc)
	 * @see java.util.SortedSet#comparator()
	 */
	public Comparator<? super E> comparator()
	{
		return new Comparator<E>()
		{
			public int compare(E o1, E o2)
			{
				// Both indexOf calls are linear scans. An element not in the set has index -1, so
				// it sorts before every member.
				return list.indexOf(o1) - list.indexOf(o2);
			}
		};
	}

	/*
	 * (non-Javadoc)
	 * @see java.util.SortedSet#subSet(java.lang.Object, java.lang.Object)
	 */
	public SortedSet<E> subSet(E fromElement, E toElement)
	{
		// toElement is excluded. An element that is absent gives index -1, and subList then
		// throws. The result is a copy, not a view.
		return new OrderedSet<E>(list.subList(list.indexOf(fromElement), list.indexOf(toElement)));
	}

	/*
	 * (non-Javadoc)
	 * @see java.util.SortedSet#headSet(java.lang.Object)
	 */
	public SortedSet<E> headSet(E toElement)
	{
		return new OrderedSet<E>(list.subList(0, list.indexOf(toElement)));
	}

	/*
	 * (non-Javadoc)
	 * @see java.util.SortedSet#tailSet(java.lang.Object)
	 */
	public SortedSet<E> tailSet(E fromElement)
	{
		return new OrderedSet<E>(list.subList(list.indexOf(fromElement), list.size()));
	}

	/*
	 * (non-Javadoc)
	 * @see java.util.SortedSet#first()
	 */
	public E first()
	{
		return list.getFirst();
	}

	/*
	 * (non-Javadoc)
	 * @see java.util.SortedSet#last()
	 */
	public E last()
	{
		return list.getLast();
	}
}
