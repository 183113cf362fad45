/*
 * Checks Graphics3DSortList on three points: that its constructor orders objects by compareTo,
 * that getCandidate follows the front of the working list, and that moveToFront changes that front
 * without changing the sortedIterator order. It also checks that split replaces an object by the
 * pieces it keeps. The three triangles built in setUp serve most tests. The later split tests
 * build their own pairs, in which one triangle is flat and the other crosses or touches its depth.
 */
package com.qualara.vis.processors;

import com.qualara.vis.util.ExtendedTestCase;
import com.qualara.vis.util.PointArray;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;

public class Graphics3DSortListTest extends ExtendedTestCase {

	private Graphics3DObject p;
	private Graphics3DObject q;
	private Graphics3DObject r;

	/**
	 * p and q are triangles whose z runs from 0 to 1, while r is flat at z 0.4; the tests expect
	 * compareTo to order them p, q, r.
	 */
	@Override
	protected void setUp() throws Exception {
		super.setUp();
		final GraphicsState graphicsState = new GraphicsState();
		Shape3D shape1 = Shape3D.makePolygon(new PointArray(new float[][] {
		        {2f, 2f, 8f}, {1f, 3f, 2f}, {0, 0, 1}
		}));
		Shape3D shape2 = Shape3D.makePolygon(new PointArray(new float[][] {
		        {6f, 7f, 8f}, {1f, 8f, 1f}, {0, 1, 0}
		}));
		Shape3D shape3 = Shape3D.makePolygon(new PointArray(new float[][] {
		        {2f, 8f, 8f}, {2f, 5f, 8f}, {0.4f, 0.4f, 0.4f}
		}));
		p = new Shape3DObject(graphicsState, shape1, null, 1);
		q = new Shape3DObject(graphicsState, shape2, null, 2);
		r = new Shape3DObject(graphicsState, shape3, null, 3);
	}
	
	/**
	 * An empty input gives size 0; getCandidate is not called here, because list.get(0) would
	 * throw on an empty list.
	 */
	public void testEmpty() {
		Collection<Graphics3DObject> z = Collections.emptyList();
		Graphics3DSortList list = new Graphics3DSortList(z);
		assertEquals(0, list.size());
	}
	
	public void testRemove() {
		// Guards the premise that sorting places p before q, which the candidate checks below rely
		// on.
		assertTrue(p.compareTo(q) < 0);
		Collection<Graphics3DObject> inOrder = new LinkedList<Graphics3DObject>();
		inOrder.add(p);
		inOrder.add(q);
		Graphics3DSortList list = new Graphics3DSortList(inOrder);
		assertEquals(2, list.size());
		assertEquals(p, list.getCandidate());
		list.remove(p);
		assertEquals(1, list.size());
		assertEquals(q, list.getCandidate());
		list.remove(q);
		assertEquals(0, list.size());
	}
	
	public void testMoveToFront() {
		Collection<Graphics3DObject> inOrder = new LinkedList<Graphics3DObject>();
		inOrder.add(p);
		inOrder.add(q);
		inOrder.add(r);
		Graphics3DSortList list = new Graphics3DSortList(inOrder);
		// Each move puts the object at the front, so after three moves the working list reads r,
		// q, p while the sorted list keeps p, q, r.
		list.moveToFront(p);
		assertEquals(p, list.getCandidate());
		list.moveToFront(q);
		assertEquals(q, list.getCandidate());
		list.moveToFront(r);
		assertEquals(r, list.getCandidate());
		assertTrue(list.alreadyMovedToFront(p));
		assertTrue(list.alreadyMovedToFront(q));
		assertTrue(list.alreadyMovedToFront(r));
		Iterator<Graphics3DObject> iterator = list.sortedIterator();
		assertEquals(p, iterator.next());
		assertEquals(q, iterator.next());
		assertEquals(r, iterator.next());
		// Removing the front object r also clears the moved-to-front set, and the candidate
		// becomes q, then p.
		list.remove(list.getCandidate());
		assertEquals(q, list.getCandidate());
		list.remove(list.getCandidate());
		assertEquals(p, list.getCandidate());
		list.remove(list.getCandidate());
		assertEquals(0, list.size());
	}

	public void testSplit() {
		Collection<Graphics3DObject> inOrder = new LinkedList<Graphics3DObject>();
		inOrder.add(p);
		inOrder.add(q);
		inOrder.add(r);
		Graphics3DSortList list = new Graphics3DSortList(inOrder);
		// p is cut by q's clipping plane; p leaves the list and both pieces are kept, so the size
		// goes from 3 − 1 + 2 to 4.
		list.split(p, q);
		assertEquals(4, list.size());
		assertFalse(listContains(list, p));
	}
	
	/**
	 * p lies flat at z 0 and q spans z −1 to 1, so cutting q at p's plane yields two kept pieces,
	 * for 2 − 1 + 2 = 3.
	 */
	public void testSplit2() {
		final GraphicsState graphicsState = new GraphicsState();
		Shape3D shape1 = Shape3D.makePolygon(new PointArray(new float[][] {
		        {100, 200, 300}, {100, 300, 100}, {0, 0, 0}
		}));
		Shape3D shape2 = Shape3D.makePolygon(new PointArray(new float[][] {
		        {100, 200, 300}, {200, 250, 200}, {-1, 1, -1}
		}));
		p = new Shape3DObject(graphicsState, shape1, null, 1);
		q = new Shape3DObject(graphicsState, shape2, null, 2);
		
		Collection<Graphics3DObject> inOrder = new LinkedList<Graphics3DObject>();
		inOrder.add(p);
		inOrder.add(q);
		Graphics3DSortList list = new Graphics3DSortList(inOrder);
		list.split(q, p);
		assertEquals(3, list.size());
		assertFalse(listContains(list, q));
	}

	/**
	 * Linear scan with equals over sortedIterator that keeps going past the first match.
	 */
	private boolean listContains(Graphics3DSortList list, Graphics3DObject object) {
		boolean found = false;
		Iterator<Graphics3DObject> iterator = list.sortedIterator();
		while (iterator.hasNext()) {
			Graphics3DObject graphics3DObject = iterator.next();
			if (graphics3DObject.equals(object)) {
				found = true;
			}
		}
		return found;
	}
	
	/**
	 * p is flat at z 1, which q reaches only at its apex, so just one piece replaces q and the
	 * size stays 2.
	 */
	public void testSplit3() {
		final GraphicsState graphicsState = new GraphicsState();
		Shape3D shape1 = Shape3D.makePolygon(new PointArray(new float[][] {
		        {100, 200, 300}, {100, 300, 100}, {1, 1, 1}
		}));
		Shape3D shape2 = Shape3D.makePolygon(new PointArray(new float[][] {
		        {100, 200, 300}, {200, 250, 200}, {-1, 1, -1}
		}));
		p = new Shape3DObject(graphicsState, shape1, null, 1);
		q = new Shape3DObject(graphicsState, shape2, null, 2);
		
		Collection<Graphics3DObject> inOrder = new LinkedList<Graphics3DObject>();
		inOrder.add(p);
		inOrder.add(q);
		Graphics3DSortList list = new Graphics3DSortList(inOrder);
		list.split(q, p);
		assertEquals(2, list.size());
		assertFalse(listContains(list, q));
	}
	
	/**
	 * Same as testSplit3 but at the bottom: q's two base corners lie at p's level of z −1, and
	 * again one piece replaces q.
	 */
	public void testSplit4() {
		final GraphicsState graphicsState = new GraphicsState();
		Shape3D shape1 = Shape3D.makePolygon(new PointArray(new float[][] {
		        {100, 200, 300}, {100, 300, 100}, {-1, -1, -1}
		}));
		Shape3D shape2 = Shape3D.makePolygon(new PointArray(new float[][] {
		        {100, 200, 300}, {200, 250, 200}, {-1, 1, -1}
		}));
		p = new Shape3DObject(graphicsState, shape1, null, 1);
		q = new Shape3DObject(graphicsState, shape2, null, 2);
		
		Collection<Graphics3DObject> inOrder = new LinkedList<Graphics3DObject>();
		inOrder.add(p);
		inOrder.add(q);
		Graphics3DSortList list = new Graphics3DSortList(inOrder);
		list.split(q, p);
		assertEquals(2, list.size());
		assertFalse(listContains(list, q));
	}
	
}
