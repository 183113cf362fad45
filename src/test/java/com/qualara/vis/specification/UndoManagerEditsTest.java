/*
 * Checks that an UndoManager set on a VisualizationSpecification records the edits made inside it
 * and reverses them newest first. The edits are a frame added to the specification, elements added
 * to that graph and coordinates set on an element. Plain undo and redo are checked, and so is
 * undoing back to a mark.
 */
package com.qualara.vis.specification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.qualara.vis.specification.coordinate.CoordinatesSpecification;
import com.qualara.vis.specification.element.IntervalSpecification;
import com.qualara.vis.specification.element.PointSpecification;

import org.junit.Test;

public class UndoManagerEditsTest {

	@Test
	public void editsOfASpecificationAreUndoneAndRedone() {
		UndoManager undoManager = new UndoManager();
		VisualizationSpecification spec = new VisualizationSpecification();
		spec.setUndoManager(undoManager);
		GraphSpecification graph = new GraphSpecification();
		spec.addFrame(graph);
		IntervalSpecification interval = new IntervalSpecification();
		graph.addElement(interval);
		CoordinatesSpecification coordinates = new CoordinatesSpecification();
		interval.setCoordinates(coordinates);

		// The first undo removes the coordinates and the second removes the interval. After one
		// redo the coordinates edit is the only redo left, so the count is 1.
		undoManager.undo();
		assertNull(interval.getCoordinates());
		undoManager.undo();
		assertEquals(0, graph.getElementSpecifications().length);
		undoManager.redo();
		assertEquals(1, graph.getElementSpecifications().length);
		assertEquals(1, undoManager.getAvailableRedoCount());
	}

	@Test
	public void undoToMarkStopsAtTheMarkedEdit() {
		UndoManager undoManager = new UndoManager();
		VisualizationSpecification spec = new VisualizationSpecification();
		spec.setUndoManager(undoManager);
		GraphSpecification graph = new GraphSpecification();
		spec.addFrame(graph);
		// The mark comes after the frame is added, so undoToMark is expected to drop both elements
		// but keep the graph.
		undoManager.setUndoMark();
		graph.addElement(new PointSpecification());
		graph.addElement(new IntervalSpecification());

		undoManager.undoToMark();
		assertEquals(0, graph.getElementSpecifications().length);
		assertSame(graph, spec.getGraphSpecifications()[0]);
	}
}
