package com.qualara.vis.processors;

import com.qualara.vis.util.Log;
import com.qualara.vis.view.primitives.ShapeUtilities;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

/**
 * This class holds the same objects in two orders. sortedInZ is always kept in compareTo order,
 * and list is the working order whose head is the next candidate. Every mutator keeps the two the
 * same size.
 */
class Graphics3DSortList {
	
	private List<Graphics3DObject> list;
	private List<Graphics3DObject> sortedInZ;
	private List<Graphics3DObject> movedToFront = new LinkedList<Graphics3DObject>();
	private int lastSize = -1;
	private int lastSizeSameCount = 0;
	
	public Graphics3DSortList(Collection<Graphics3DObject> sortedInZ) {
		list = new LinkedList<Graphics3DObject>();
		this.sortedInZ = new ArrayList<Graphics3DObject>(sortedInZ);
		Collections.sort(this.sortedInZ);
		list.addAll(this.sortedInZ);
		assert list.size() == sortedInZ.size(); 
	}
	
	public int size() {
		return this.sortedInZ.size();
	}
	
	/**
	 * Get the candidate for removal (front of list).
	 * @return the candidate
	 */
	public Graphics3DObject getCandidate() {
		return list.get(0);
	}
	
	/**
	 * Remove the object.
	 * @param candidate the object to remove
	 */
	public void remove(Graphics3DObject candidate) {
		// Any removal makes progress, so the record of objects that were moved to the front is
		// reset.
		movedToFront.clear();
		list.remove(candidate);
		sortedInZ.remove(candidate);
		assert list.size() == sortedInZ.size();
	}
	
	/**
	 * Get an iterator over the sorted list.
	 * @return the iterator
	 */
	public Iterator<Graphics3DObject> sortedIterator() {
		assert list.size() == sortedInZ.size();
		return sortedInZ.iterator();
	}
	
	/**
	 * Has the object already been moved to the front?
	 * @param other object to test
	 * @return true if in front
	 */
	public boolean alreadyMovedToFront(Graphics3DObject other) {
		return movedToFront.contains(other);
	}
	
	/**
	 * Move the object to the front of list.
	 * @param other the object
	 */
	public void moveToFront(Graphics3DObject other) {
		list.remove(other);
		list.add(0, other); //add to front
		// This records which objects were promoted, so callers can spot a repeat and split instead
		// of looping.
		movedToFront.add(other);
		assert list.size() == sortedInZ.size();
	}
	
	/**
	 * Split the candidate at the clip plane of the other.
	 * @param candidate the candidiate for splitting
	 * @param other the other shape
	 */
	public void split(Graphics3DObject candidate, Graphics3DObject other) {
		list.remove(candidate);
		sortedInZ.remove(candidate);
		movedToFront.remove(candidate);
		ClippingPlane splitClippingPlane = other.getClippingPlane(true);
		if (candidate.isSplittable()) {
			Graphics3DObject split1 = candidate.split(splitClippingPlane);
			// Area is measured before the split. If the original was already large, pieces of area
			// 0.5 or less are dropped. If it was small, every piece is kept.
			boolean originalSizeWasSufficient = sufficientlyLarge(candidate);
			// A piece is kept only if some draw order against other exists for it. A piece that
			// still conflicts both ways is discarded.
			if (split1 != null && (split1.canBeDrawnBehind(other) || other.canBeDrawnBehind(split1))) {
				if (!originalSizeWasSufficient || sufficientlyLarge(split1)) {
					add(split1);
				}
			}
			// The complement plane yields the piece on the other side. Either piece may be null.
			Graphics3DObject split2 = candidate.split(splitClippingPlane.getComplement());
			if (split2 != null && (split2.canBeDrawnBehind(other) || other.canBeDrawnBehind(split2))) {
				if (!originalSizeWasSufficient || sufficientlyLarge(split2)) {
					add(split2);
				}
			}
		}
		else {
			list.remove(candidate);
			sortedInZ.remove(candidate);
			movedToFront.remove(candidate);
		}
		assert list.size() == sortedInZ.size();
	}

	private boolean sufficientlyLarge(Graphics3DObject shape) {
		return ShapeUtilities.getArea(shape.getShape()) > 0.5;
	}
	
	private void add(Graphics3DObject object) {
		// If size is unchanged for more than 20 calls, adds are refused so repeated splitting
		// cannot grow forever. This counter is never reset, even by remove.
		if (list.size() == lastSize) {
			lastSizeSameCount++;
			if (lastSizeSameCount > 20) {
				Log.warning("Graphics3DSortList", "add", "20 iterations without anything changing ..");
				return;
			}
		}
		else {
			lastSizeSameCount = 0;
			lastSize = list.size();
		}
		if (object != null) {
			insertInOrder(object, list);
			insertInOrder(object, sortedInZ);
			// insertInOrder already places the object by compareTo. The full re-sort keeps
			// sortedInZ ordered anyway.
			Collections.sort(sortedInZ);
		}
		assert list.size() == sortedInZ.size();
	}
	
	private void insertInOrder(Graphics3DObject piece, List<Graphics3DObject> list) {
		final ListIterator<Graphics3DObject> it = list.listIterator();
		while (it.hasNext()) {
			Comparable object = it.next();
			// The piece goes before the first element it does not exceed, so it lands ahead of
			// equal elements.
			if (piece.compareTo(object) <= 0) {
				it.previous();
				it.add(piece);
				return;
			}
		}
		it.add(piece);
	}
}
