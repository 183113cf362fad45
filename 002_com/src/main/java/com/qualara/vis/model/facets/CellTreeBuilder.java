package com.qualara.vis.model.facets;

import com.qualara.vis.exception.IncompatibleNestingException;
import com.qualara.vis.model.elementTable.ElementTable;
import com.qualara.vis.model.graphics.guides.FacetLabel;
import com.qualara.vis.util.Copyright;
import com.qualara.vis.util.Log;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

/**
 * build a cell tree, which represents products of facets. 
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp.\r\n\r\nExample Products: Visualization Platform\r\n\r\n(C) Copyright Example Corp. 2003, 2011\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n\r\n")
public class CellTreeBuilder {

	private final Map<Integer, FacetLabel> facetLabelMap = new HashMap<Integer, FacetLabel>();
	
	private boolean transposed;

	/**
	 * set whether the cell tree is built transposed.
	 *
	 * @param transposed the value passed to the cells when they are created
	 */
	public void setTransposed(boolean transposed) {
		this.transposed = transposed;
	}


	/**
	 * associate the given facet level with the given label.
	 *
	 * @param index      the facet level
	 * @param facetLabel the label to use
	 */
	public void addFacetLabel(int index, FacetLabel facetLabel) {
		facetLabelMap.put(index, facetLabel);
	}

	/**
	 * build a root cell that recursively stores the grid structure for the given element table,
	 * and set the neighbor information from the tree structure.
	 *
	 * @param table            the element table to be represented in the grid
	 * @param expectMirrorFlip passed on as the flipped-coordinates flag when setting adjacencies
	 * @return the root cell
	 */
	public Cell build(ElementTable table, boolean expectMirrorFlip) {
		Log.finer("building tree");
		Cell overallGrid = Cell.makeCell(table, facetLabelMap, transposed);

		Log.finer("setting adjacencies");
		overallGrid.setAdjacenciesUsingStructure(expectMirrorFlip);
		Log.finer("done");


		return overallGrid;
	}

	/**
	 * set up the facet tree structure for the given cells so that the cells all have compatible structures.
	 * Cells whose filters select no rows are left alone. The remaining cells must have the same nesting depth;
	 * if they are interior cells, each gets every leaf key found in any of them, and their child orders are made to match.
	 *
	 * @param cells the cells to synchronize
	 */
	public void synchorizeCellStructure(Cell... cells) throws IncompatibleNestingException {
		// With fewer than two cells there is nothing to match.
		if (cells.length < 2) return;

		// Despite its name, this list ends up holding the cells that take part, in their given
		// order. The first of them sets the reference order for the rest.
		LinkedList<Cell> badCells = new LinkedList<Cell>(Arrays.asList(cells));
		//drop the cells with no data - they take no part in synchronization
		for (Iterator<Cell> iterator = badCells.iterator(); iterator.hasNext(); ) {
			Cell cell = iterator.next();
			if (cell.getCellFilter().size() == 0) iterator.remove();
		}
		//the remaining cells must all have the same nesting depth
		for (Cell goodCell : badCells) {
			// Depth is compared before any structure is changed, so an incompatible set throws
			// without modifying any cell.
			if (goodCell.getLevel() != badCells.getFirst().getLevel()) {
				throw new IncompatibleNestingException();
			}
		}

		if (badCells.isEmpty() || badCells.getFirst().isLeaf()) {
			return;
		}

		//collect the keys of all leaves across all cells
		Set<CellKey> polishedUpTree = new LinkedHashSet<CellKey>();
		for (Cell badCell : badCells) {
			Iterator<LeafCell> leafIterator = badCell.getLeafIterator();
			while (leafIterator.hasNext()) {
				LeafCell leaf = leafIterator.next();
				polishedUpTree.add(leaf.getCellKey());
			}
		}

		for (Cell cell : badCells) {
			for (CellKey key : polishedUpTree) {
				cell.ensureLeafCellExists(key, facetLabelMap, transposed);
			}
		}

		// The first cell is ordered by its dimensions, and the others are then ordered to match
		// it, so this step must come first.
		badCells.getFirst().ensureChildOrderMatchesDimensions();
		//reorder the others to match the first
		for (Cell cell : badCells) {
			if (cell != badCells.getFirst()) cell.ensureChildOrderMatches(badCells.getFirst());
		}
		//reset cached sizes, because the set of leaves may have changed
		for (Cell cell : badCells) {
			((InteriorCell) cell).resetSizes();
		}
	}

}
