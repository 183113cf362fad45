/*
 * Unit tests for UndoManager, driven through a VisualizationSpecification that the manager is
 * attached to. Each test builds a fresh manager and spec, attaches them, and then makes edits to
 * the spec and its graph. Each recorded edit is expected to add one undo step. The tests then undo
 * or redo, singly or up to a mark, and check the spec's contents and the undo and redo counts.
 * Graphs are looked up again after every step, because an undo can remove the frame that holds
 * them.
 */
package com.qualara.vis.specification;

import com.qualara.vis.specification.coordinate.CoordinatesSpecification;
import com.qualara.vis.specification.data.DelimitedFileSourceSpecification;
import com.qualara.vis.specification.element.IntervalSpecification;
import com.qualara.vis.specification.element.PointSpecification;
import com.qualara.vis.specification.element.SchemaSpecification;
import com.qualara.vis.specification.facet.FacetingSpecification;
import com.qualara.vis.specification.layout.LocationSpecification;
import com.qualara.vis.specification.style.StyleSpecification;
import com.qualara.vis.specification.style.SymbolStyle;

import java.util.Map;
import java.util.NoSuchElementException;

import junit.framework.TestCase;

public class UndoManagerTest extends TestCase {
	
	public void testCounts()
	{
		// The manager is attached before any edit in every test, so all later changes are expected
		// to be recorded.
		UndoManager undoManager = new UndoManager();
		VisualizationSpecification visSpec = new VisualizationSpecification();
		visSpec.setUndoManager(undoManager);
		
		visSpec.addFrame(new GraphSpecification());
		getGraphSpecifications(visSpec)[0].addElement(new PointSpecification());
		getGraphSpecifications(visSpec)[0].setCellStyle(new StyleSpecification());
		
		// The three edits (the frame, the point element and the cell style) are expected to give
		// three undo steps and nothing to redo.
		assertEquals(3, undoManager.getAvailableUndoCount());
		assertEquals(0, undoManager.getAvailableRedoCount());
		
		// One undo moves one step from the undo side to the redo side, so the counts of 3 and 0
		// become 2 and 1.
		undoManager.undo();
		assertEquals(2, undoManager.getAvailableUndoCount());
		assertEquals(1, undoManager.getAvailableRedoCount());
		
		undoManager.redo();
		assertEquals(3, undoManager.getAvailableUndoCount());
		assertEquals(0, undoManager.getAvailableRedoCount());
		
		// Undoing all three steps leaves the counts at 0 and 3.
		undoManager.undo();
		undoManager.undo();
		undoManager.undo();
		assertEquals(0, undoManager.getAvailableUndoCount());
		assertEquals(3, undoManager.getAvailableRedoCount());
	}
	
	public void testUndo()
	{
		UndoManager undoManager = new UndoManager();
		VisualizationSpecification visSpec = new VisualizationSpecification();
		visSpec.setUndoManager(undoManager);
		
		visSpec.addFrame(new GraphSpecification());
		getGraphSpecifications(visSpec)[0].addElement(new PointSpecification());
		getGraphSpecifications(visSpec)[0].setCellStyle(new StyleSpecification());
		
		// Undo reverses the newest edit first, so the cell style is cleared while the point
		// element is still there.
		undoManager.undo();
		assertEquals(1, getGraphSpecifications(visSpec)[0].getElementSpecifications().length);
		assertNull(getGraphSpecifications(visSpec)[0].getCellStyle());
		
		undoManager.undo();
		assertEquals(0, getGraphSpecifications(visSpec)[0].getElementSpecifications().length);
		
		// The third undo reverses addFrame itself, so the spec is left with no frames at all.
		undoManager.undo();
		assertEquals(0, visSpec.getFrameSpecifications().length);
	}
	
	public void testStyleInheritance()
	{
		UndoManager undoManager = new UndoManager();
		VisualizationSpecification visSpec = new VisualizationSpecification();
		visSpec.setUndoManager(undoManager);
		
		visSpec.addFrame(new GraphSpecification());
		PointSpecification point = new PointSpecification();
		StyleSpecification style1 = new StyleSpecification();
		StyleSpecification style2 = new StyleSpecification();
		
		getGraphSpecifications(visSpec)[0].addElement(point);
		point.setStyle((SymbolStyle) style1);
		style1.addStyle(style2);
		
		// The newest recorded edit is adding style2 under style1, so a single undo is expected to
		// detach style2 from style1.
		undoManager.undo();
		
		assertTrue(style2.getParent() != style1);
	}
	
	public void testRedo()
	{
		UndoManager undoManager = new UndoManager();
		VisualizationSpecification visSpec = new VisualizationSpecification();
		visSpec.setUndoManager(undoManager);
		
		visSpec.addFrame(new GraphSpecification());
		getGraphSpecifications(visSpec)[0].addElement(new PointSpecification());
		StyleSpecification style = new StyleSpecification();
		getGraphSpecifications(visSpec)[0].setCellStyle(style);
		
		undoManager.undo();
		assertNull(getGraphSpecifications(visSpec)[0].getCellStyle());
		
		undoManager.redo();
		// Redo is expected to restore the very instance that was set, not just an equal style.
		assertEquals(getGraphSpecifications(visSpec)[0].getCellStyle(), style);
	}
	
	public void testNoMoreUndos()
	{
		UndoManager undoManager = new UndoManager();
		VisualizationSpecification visSpec = new VisualizationSpecification();
		visSpec.setUndoManager(undoManager);
		
		visSpec.addFrame(new GraphSpecification());
		
		// Only one edit was recorded, so this undo empties the stack and the next undo must throw
		// NoSuchElementException.
		undoManager.undo();
		try{
			undoManager.undo();
			fail("Should have recieved a NoSuchElementException");
		} catch(NoSuchElementException e)
		{
			// This is correct, thanks for asking...
		}
	}
	
	public void testDiscardRedos()
	{
		UndoManager undoManager = new UndoManager();
		VisualizationSpecification visSpec = new VisualizationSpecification();
		visSpec.setUndoManager(undoManager);
		
		visSpec.addFrame(new GraphSpecification());
		getGraphSpecifications(visSpec)[0].addElement(new PointSpecification());
		StyleSpecification style = new StyleSpecification();
		getGraphSpecifications(visSpec)[0].setCellStyle(style);
		
		undoManager.undo();
		
		// A fresh edit made after an undo is expected to discard the one pending redo step.
		getGraphSpecifications(visSpec)[0].addElement(new IntervalSpecification());
		assertEquals(0, undoManager.getAvailableRedoCount());
	}
	
	public void testUndoToMark()
	{
		UndoManager undoManager = new UndoManager();
		VisualizationSpecification visSpec = new VisualizationSpecification();
		visSpec.setUndoManager(undoManager);
		
		// The mark is set before any edit, so undoToMark rolls the spec back to having no frames.
		undoManager.setUndoMark();
		visSpec.addFrame(new GraphSpecification());
		undoManager.undoToMark();
		assertEquals(0, getGraphSpecifications(visSpec).length);
		
		visSpec.addFrame(new GraphSpecification());
		// The mark is set after the second frame is added, so undoToMark reverses the six edits
		// made after it and leaves the frame as the one remaining undo step.
		undoManager.setUndoMark();
		DelimitedFileSourceSpecification delim = new DelimitedFileSourceSpecification("foo.csv");
		visSpec.addData(delim);
		getGraphSpecifications(visSpec)[0].addElement(new PointSpecification());
		getGraphSpecifications(visSpec)[0].addElement(new SchemaSpecification());
		getGraphSpecifications(visSpec)[0].addCoordinates(new CoordinatesSpecification(2, true));
		getGraphSpecifications(visSpec)[0].setFacetingChild(new FacetingSpecification());
		StyleSpecification style = new StyleSpecification();
		getGraphSpecifications(visSpec)[0].setCellStyle(style);
		undoManager.undoToMark();
		
		assertEquals(1, undoManager.getAvailableUndoCount()); // The GraphSpec
		assertEquals(0, getGraphSpecifications(visSpec)[0].getElementSpecifications().length);
		assertEquals(0, getGraphSpecifications(visSpec)[0].getCoordinatesSpecifications().length);
		assertEquals(0, visSpec.getDataSpecifications().length);

		// A single redo replays only the oldest undone step, addData, so exactly one data source
		// comes back.
		undoManager.redo();
		assertEquals(1, visSpec.getDataSpecifications().length);
	}
	
	public void testRedoToMark()
	{
		UndoManager undoManager = new UndoManager();
		VisualizationSpecification visSpec = new VisualizationSpecification();
		visSpec.setUndoManager(undoManager);
		
		visSpec.addFrame(new GraphSpecification());
		DelimitedFileSourceSpecification delim = new DelimitedFileSourceSpecification("foo.csv");
		visSpec.addData(delim);
		getGraphSpecifications(visSpec)[0].addElement(new PointSpecification());
		getGraphSpecifications(visSpec)[0].addElement(new SchemaSpecification());
		getGraphSpecifications(visSpec)[0].addCoordinates(new CoordinatesSpecification(2, true));
		getGraphSpecifications(visSpec)[0].setFacetingChild(new FacetingSpecification());
		// The redo mark sits after six edits: the frame, the data source, two elements, the
		// coordinates and the faceting.
		undoManager.setRedoMark();
		getGraphSpecifications(visSpec)[0].setCellStyle(new StyleSpecification());
		getGraphSpecifications(visSpec)[0].addElement(new IntervalSpecification());
		// No undo mark was set in this test, and the check below expects undoToMark to reverse
		// every recorded edit, frame included.
		undoManager.undoToMark();
		
		assertEquals(0, getGraphSpecifications(visSpec).length);
		// The first redoToMark replays up to the redo mark, giving one graph with two elements and
		// no cell style.
		undoManager.redoToMark();
		assertEquals(1, getGraphSpecifications(visSpec).length);
		assertEquals(2, getGraphSpecifications(visSpec)[0].getElementSpecifications().length);
		assertNull(getGraphSpecifications(visSpec)[0].getCellStyle());
		
		// All redos only when you hit the top of the stack again.
		undoManager.redoToMark();
		// The second redoToMark also replays the cell style and the interval, so there are 2 + 1 =
		// 3 elements.
		assertTrue(getGraphSpecifications(visSpec)[0].getCellStyle() != null);
		assertEquals(3, getGraphSpecifications(visSpec)[0].getElementSpecifications().length);
	}
    
    public void testRemoveUnexisiting() {
        VisualizationSpecification visSpec = new VisualizationSpecification();
        UndoManager manager = new UndoManager();
        visSpec.setUndoManager(manager);
        
        GraphSpecification graph = new GraphSpecification();
        visSpec.addFrame(graph);
        
        LocationSpecification location = new LocationSpecification();
        graph.addLocation(location);
        
        manager.setUndoMark();
        // The only edit after the mark is setFixedValue, so undoToMark reverses just that edit.
        location.setFixedValue(new Length(300.0F, UnitType.PX));
        manager.undoToMark();
        
        Map attributes = location.getAttributesStringified();
        // Undoing setFixedValue must not leave behind a "target" attribute that the location did
        // not have before.
        assertFalse(attributes.containsKey("target"));
    }
	
	/**
	 * Searches the spec's descendants on every call rather than caching the result, so callers see
	 * the graphs as they stand after each undo or redo.
	 */
	private GraphSpecification[] getGraphSpecifications(VisualizationSpecification visSpec)
	{
		GraphSpecification[] graphSpecs = visSpec.findDescendantsOfType(GraphSpecification.class);
		
		return graphSpecs;
	}
}
