package com.qualara.vis.model.facets;

import com.qualara.vis.util.Copyright;

import java.util.Iterator;

/**
 * iterate over cells in a tree, starting at the given cell.
 * Each cell is visited before its children, and the children are visited in their stored order.
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp.\r\n\r\nExample Products: Visualization Platform\r\n\r\n(C) Copyright Example Corp. 2003, 2011\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n\r\n")
class CellIterator implements Iterator<Cell> {

  private Cell next;

  public CellIterator(Cell currentCell) {
    this.next = currentCell;
  }

  /**
   * Moves to the next sibling. When the siblings run out, it climbs to the parent and tries the
   * parent's next sibling. Traversal stops at the cell with no parent, so iterating a subtree may
   * continue past its starting cell into that cell's later siblings.
   */
  private void advanceToNext() {
    Cell cell = next;
    Cell parent = cell.getParent();
    if (parent == null) {
      next = null;
      return;
    }
    int index = cell.getOrderWithinParent() + 1;
    if (index < parent.getChildren().size()) {
      next = parent.getChildren().get(index);
    }
    else { //done with the children - go up to next set of children
      next = parent;
      advanceToNext();
    }
  }

  @Override
  public boolean hasNext() {
    return next != null;
  }

  @Override
  public Cell next() {
    Cell result = next;
    // A leaf has no children, so the traversal goes sideways or up. An interior cell descends to
    // its first child, and one with no children moves on as a leaf does.
    if (next.isLeaf()) {
      advanceToNext();
    }
    else {
      if (!next.getChildren().isEmpty()) {
        next = next.getChildren().get(0);
      }
      else {
        advanceToNext();
      }
    }
    return result;
  }

  @Override
  public void remove() {
    throw new UnsupportedOperationException("Cannot edit the tree");
  }
}
