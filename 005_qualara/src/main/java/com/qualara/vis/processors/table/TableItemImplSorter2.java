package com.qualara.vis.processors.table;

import java.awt.Rectangle;
import java.util.Comparator;

/**
 * sorts items by the grid cells they span: by row first, then by column
 */
class TableItemImplSorter2 implements Comparator<TableItemImpl2>
{

  public int compare(final TableItemImpl2 firstItem, final TableItemImpl2 secondItem)
  {
    final Rectangle firstSpan = getSpan(firstItem);
    final Rectangle secondSpan = getSpan(secondItem);
    
    // Rows take precedence; columns only order items within the same top row.
    if (firstSpan.y == secondSpan.y) {
      return firstSpan.x - secondSpan.x;
    } else {
      return firstSpan.y - secondSpan.y;
    }
  }
  
  private Rectangle getSpan(final TableItemImpl2 item)
  {
    Rectangle span = item.getGridCellsSpanned();
    if (span == null) {
      // no span yet: shift the item to compute one
      item.shiftSpan(0, true);
      span = item.getGridCellsSpanned();
    }
    return span;
  }
}
