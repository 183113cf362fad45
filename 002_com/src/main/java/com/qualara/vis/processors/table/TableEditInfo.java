/*
 * Gives a table's size in cells and the edit item for each cell.
 */
package com.qualara.vis.processors.table;

import com.qualara.vis.util.Copyright;

import java.awt.Dimension;

@Copyright
public interface TableEditInfo {
    public Dimension getSizeInCells();

    public TableEditItem getTableEditItem(int x, int y);
}
