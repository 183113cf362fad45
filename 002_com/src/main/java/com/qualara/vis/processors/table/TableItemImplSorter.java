package com.qualara.vis.processors.table;

import java.awt.Rectangle;
import java.util.Comparator;

/**
 * A comparator for sorting TableItem objects.
 * Based on a top, then left sort.
 */
class TableItemImplSorter implements Comparator<TableItemImpl>
{
	/**
	 * Orders by top row, then by left column. Calling it may assign a span to an item that had
	 * none, so sorting can change the items.
	 */
	public int compare(TableItemImpl o1, TableItemImpl o2)
	{
		Rectangle span1 = getSpan(o1);
		Rectangle span2 = getSpan(o2);

		if (span1.y == span2.y)
			return span1.x - span2.x;
		else
			return span1.y - span2.y;
	}

	/**
	 * Get a TableItem's grid cell span.
	 * If a TableItem has no span already calculated, give it one.
	 *
	 * @param tableItem item whose span is to be gotten
	 * @return The tableItem's span.
	 */
	private Rectangle getSpan(TableItemImpl tableItem)
	{
		Rectangle span = tableItem.getGridCellsSpanned();
		if (span == null)
		{
			// Items with no span yet get one by shifting by zero before they are compared, so the
			// comparison never reads a null span.
			tableItem.shiftSpan(0, true);
			span = tableItem.getGridCellsSpanned();
		}

		return span;
	}
}
