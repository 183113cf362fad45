/*
 * Answers questions about a visualization's facet grid: how many panel rows and columns it has,
 * how many facet variables run along each direction, and which category values label a given
 * panel. Every public method first finds the first element graphic in a depth-first walk of the
 * graphic tree and works from its root cell, so each call reflects the graphics at that moment.
 * Sizes come from the root cell's size in units, level counts from the facet dimensions in its
 * variable set, and labels from walking the cell tree down to a leaf.
 */
package com.qualara.vis.implementation;

import com.qualara.vis.Visualization;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.exception.VisualizationRuntimeException;
import com.qualara.vis.model.algebra.Purpose;
import com.qualara.vis.model.algebra.VarSetInfo;
import com.qualara.vis.model.facets.Cell;
import com.qualara.vis.model.graphics.Graphic;
import com.qualara.vis.model.graphics.geometry.ElementGraphic;

import java.util.Iterator;

/**
 * Calculates info about the facet structure.
 */
public class FacetStructure {
	
	/**
	 * Dimension-assignment codes that countFacets compares against each facet dimension.
	 */
	private static final int ROW = 1;
	private static final int COLUMN = 0;
	private final VisualizationImplementation vis;

	/**
	 * The cast requires a VisualizationImplementation; any other Visualization fails here with a
	 * ClassCastException.
	 */
	public FacetStructure(Visualization vis) {
		this.vis = (VisualizationImplementation)vis;
	}

	public int columnCount() {
		return getCellForAnElement().getSizeInUnits().width;
	}

	public int columnLevelCount() {
		return countFacets(getCellForAnElement().getVarSet().getInfo(), COLUMN);
	}

	/**
	 * Counts the facet-purpose dimensions whose assignment equals the given code, so the result is
	 * 0 when there are no facets.
	 */
	private int countFacets(VarSetInfo info, int dimensionAssign) {		
		int[] indices = info.getPurposeIndices(Purpose.FACET);
		int result = 0;
		for (int index : indices) {
			if (info.getDimensionData(index).getDimensionAssignment() == dimensionAssign) 
				result++;
		}
		return result;
	}

	public String[] getFaceting(int row, int column) {
		return getFacetingForLeafCell(getCellForAnElement(), row, column);
	}
	
	/**
	 * Both indices are checked against this cell's own size before any recursion. For a cell split
	 * on X with three children each 1 unit wide, column 2 skips the first child (column becomes
	 * 1), skips the second (column becomes 0) and recurses into the third; a leaf returns its cell
	 * key.
	 */
	private String[] getFacetingForLeafCell(Cell cell, int row, int column) {
		if (column < 0 || column >= cell.getSizeInUnits().getWidth())
			throw new IllegalArgumentException("column outside table");
		if (row < 0 || row >= cell.getSizeInUnits().getHeight())
			throw new IllegalArgumentException("column outside table");
		if (cell.isLeaf())
			return cell.getCellKey().toArray();
		for (Cell child : cell.getChildren()) {
			if (cell.isSplitOnX()) {
				double divisionSize = child.getSizeInUnits().getWidth();
				if (column < divisionSize)
					return getFacetingForLeafCell(child, row, column);
				column -= divisionSize;
			} else {
				double divisionSize = child.getSizeInUnits().getHeight();
				if (row < divisionSize)
					return getFacetingForLeafCell(child, row, column);
				row -= divisionSize;
			}
		}
		throw new IllegalArgumentException("Column outside table");
	}

	/**
	 * Checked visualization errors are rethrown unchecked so the public getters need no throws
	 * clause, and an empty graphic tree is reported the same way.
	 */
	private Cell getCellForAnElement()  {
		try {
			Graphic topGraphic = vis.getTopGraphic();
			ElementGraphic e = searchForElementGraphic(topGraphic);
			if (e == null) 
				throw new VisualizationRuntimeException("No elements in the visualization");
			return e.getRootCell();
		} catch (VisualizationException e) {
			throw new VisualizationRuntimeException(e);
		}
	}

	/**
	 * Pre-order search that returns the first element graphic it finds, or null when the subtree
	 * has none.
	 */
	private ElementGraphic searchForElementGraphic(Graphic graphic) {
		if (graphic instanceof ElementGraphic)
			return (ElementGraphic)graphic;
		Iterator it = graphic.getChildIterator();
		while (it.hasNext()) {
			Graphic g = (Graphic)it.next();
			ElementGraphic result = searchForElementGraphic(g);
			if (result != null)
				return result;
		}
		return null;
	}

	public int rowCount() {
		return getCellForAnElement().getSizeInUnits().height;
	}
	
	public int rowLevelCount() {
		return countFacets(getCellForAnElement().getVarSet().getInfo(), ROW);
	}
}
