package com.qualara.vis.accelerator.util;

import com.qualara.vis.Row;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.util.Copyright;

import java.util.Collection;
import java.util.Iterator;

/**
 * Use this iterator to make copies of a sequence of Rows.  
 */
@Copyright("\r\n\r\nLicensed Materials - Property of IBM\r\n\r\nIBM SPSS Products: Visualization Platform\r\n\r\n(C) Copyright IBM Corp. 2003, 2011\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with IBM Corp.\r\n\r\n")
public abstract class DoublingIterator<R extends Row, O extends Row> implements Iterator<O> {

    private final int copiesWanted;
    private final Iterator<R> wrapped;
    /**
     * Starts above any copy count so that the first next() pulls a row from the wrapped iterator.
     */
    private int copyNumber = Integer.MAX_VALUE;
    private R prototype;
    private final Collection<String> strings;
    private final Collection<String> doubles;
    
    
    protected DoublingIterator(Iterator<R> wrapped, Collection<String> strings, Collection<String> doubles, int copiesWanted) {
        this.wrapped = wrapped;
        this.copiesWanted = copiesWanted;
        this.strings = strings;
        this.doubles = doubles;
    }
    
    /**
     * This method is invoked as part of a call to {@link #next()} to allow the 
     * Row about to be returned to be modified.
     * @param incomingRow   a copy of the current incoming Row
     * @param copyNumber is some integer, with the first call passing in 1.
     * For each Row provided by the wrapped iterator, copyNumber increments
     * from 1 to the number of copies wanted even though the Row parameter
     * is still the same.
     * @return the Row to be returned by {@link #next()}
     */
    protected abstract O modify(ModifiableRow incomingRow, int copyNumber);


    @Override
    public final boolean hasNext() {
        // True while the current prototype still has copies left, even after the wrapped iterator
        // is exhausted; with copiesWanted below 1 each row yields one copy anyway.
        return (wrapped.hasNext() || copyNumber <= copiesWanted);
    }


    /**
     * Gets the next Row.  To do so, we must first make a copy of the
     * current incoming Row, taken from the wrapped iterator, and then 
     * invoke the {@link #modify(ModifiableRow, int)} method, passing it the copy of 
     * the incoming (to ensure that the original source data in this
     * iterator is never modified).
     */
    @SuppressWarnings("unchecked")
    @Override
    public final O next() {
        // Pulls a new prototype only after the current one has been copied copiesWanted times; for
        // 3 copies, numbers go 1, 2, 3 and then the next row starts at 1.
        if (copyNumber > copiesWanted) {
            prototype = wrapped.next();
            copyNumber = 1;
        }
        // Each call makes a fresh copy, so modify may change it freely without affecting the
        // prototype or other copies.
        ModifiableRow copy = copy(prototype);
        return modify(copy, copyNumber++);
    }
    

    /**
     * Helper method to create a copy for the incoming Row.
     * @return not null
     */
    private ModifiableRow copy(R row) {
        try {
            return ModifiableRow.makeInstance(row, strings, doubles);
        } catch (VisualizationException e) {
            // Wrapped unchecked because Iterator.next cannot declare VisualizationException.
            throw new RuntimeException(e);
        }
    }
    

    @Override
    public final void remove() {
        throw new UnsupportedOperationException("Removal not supported");
    }
    
}
