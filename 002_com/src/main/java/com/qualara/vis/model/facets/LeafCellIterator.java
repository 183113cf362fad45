package com.qualara.vis.model.facets;

import com.qualara.vis.util.Copyright;

import java.util.Iterator;
import java.util.List;

@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp.\r\n\r\nExample Products: Visualization Platform\r\n\r\n(C) Copyright Example Corp. 2003, 2011\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n\r\n")
class LeafCellIterator implements Iterator<LeafCell>
{
    private Cell next;

    // Iterate over the leaves of a tree. If cell is a leaf, iterates over himself
    LeafCellIterator(Cell cell)
    {
        this.next = cell;
        descend();
        ensureLeaf();
    }

    // Descends the tree, making next be the leftmost leaf of the subtree starting at next
    private void descend()
    {
        while(!next.isLeaf())
        {
            List<Cell> children = next.getChildren();
            // An interior cell with no children stops the descent; ensureLeaf then skips past it.
            if (children.isEmpty()) {
                break;
            }
            next = children.get(0);
        }
    }

    // Advances next to be the leaf after subtree next
    private void advanceToNext()
    {
        Cell parent = next.getParent();
        // Run off the right end of the root, so terminate
        if(parent==null) {
            next = null;
            return;
        }

        // Relies on orderWithinParent equalling the cell's index in its parent's children.
        int order = next.getOrderWithinParent()+1;

        if(order < parent.getChildren().size())
        {
            next = parent.getChildren().get(order);
        }
        // Move up a level
        else
        {
            next = parent;
            // next was the last child of its parent, so continue going up.
            advanceToNext();
        }
    }

    // If there is a next leaf, iterate to it
    @Override
    public boolean hasNext()
    {
        return next != null;
    }

    @Override
    public LeafCell next()
    {
        // Update before we descend, and hang onto current to return at the end
        Cell current = next;

        // The iterator is moved on before the current cell is returned, so hasNext is already
        // known for the following call.
        advanceToNext();
        if(next != null) {
            descend();
        }
        ensureLeaf();
        return (LeafCell)current;
    }

    private void ensureLeaf() {
        // Skips childless interior cells, so next is either a leaf or null.
        while(next instanceof InteriorCell) { // Iterate till next is a LeafCell
            advanceToNext();

            if (next != null) {
                descend();
            }
        }
    }

    @Override
    public void remove()
    {
        throw new UnsupportedOperationException("Cannot edit the tree");
    }
}
