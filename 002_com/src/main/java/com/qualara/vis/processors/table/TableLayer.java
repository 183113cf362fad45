package com.qualara.vis.processors.table;

import java.awt.Dimension;
import java.util.Iterator;

/**
 * One layer of a table, measured in grid cells, with its column widths, row heights and
 * fixed-position items.
 */
public interface TableLayer
{

	/**
	 * Get the size of the layer in grid cells.
	 *
	 * @return size in grid cells
	 */
	public abstract Dimension getSizeInCells();

	/**
	 * Get an array of column widths for the table layer
	 */
	public abstract float[] getColumnWidths();

	/**
	 * Get an array of row heights for the table layer
	 */
	public abstract float[] getRowHeights();

	/**
	 * Get the table items (cells) of this layer at fixed positions (i.e. not
	 * plots or other areas, just "cells").
	 *
	 * @return an iterator over the table items
	 */
	public abstract Iterator<? extends TableItem> getTableItems();

}
