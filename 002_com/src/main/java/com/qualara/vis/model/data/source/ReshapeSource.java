/*
 * Turns several input columns of a base source into two columns: a value column and a label
 * column. The iterator makes one full pass over the base for each input column, in the order
 * given, and asks the base for just that column. Each base row is wrapped in a ReshapeRow that
 * carries the pass index, so a base of 3 rows with 3 input columns yields 9 rows. The output names
 * default to "V1" and "V2", and the spec's first and second output names replace them when
 * present.
 */
package com.qualara.vis.model.data.source;

import com.qualara.vis.Row;
import com.qualara.vis.Source;
import com.qualara.vis.exception.BadParameterException;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.specification.data.ReshapeSourceSpecification;
import com.qualara.vis.util.StringUtilities;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;

/**
 * A data source which reshapes the source data (specified in a <code>ReshapeSourceSpecification</code>). This
 * allows you to take column data, which were their own fields, and munge them into a single field.
 */

public class ReshapeSource implements Source {

    private Source base;
    private final String[] inputColumns;
    private final String[] outputColumns;
    private final String id;
    /**
     * The base size is read once at construction, so size() does not follow later changes in the
     * base.
     */
    private final int baseSize;

    public ReshapeSource(Source base, ReshapeSourceSpecification spec) throws VisualizationException {
        this.base = base;

        inputColumns = spec.getInput();
        // At least one input column is required; null or empty input throws BadParameterException.
        if (inputColumns == null || inputColumns.length < 1) {
            throw new BadParameterException("input", StringUtilities.fromArray(inputColumns, ';'), spec.getId());
        }

        // Each default is replaced only if the spec supplies that position, so a one-element
        // output array keeps "V2" for the label column.
        outputColumns = new String[] {"V1", "V2"};
        String[] output = spec.getOutput();
        if (output != null && output.length > 0) {
            outputColumns[0] = output[0];
        }
        if (output != null && output.length > 1) {
            outputColumns[1] = output[1];
        }

        this.id = spec.getId();
        baseSize = base.size();
    }

    public String getID() {
        return id;
    }

    public Iterator iterator(Collection variables) throws VisualizationException {
        return new ReshapeIterator();
    }

    public int size() {
        // One pass per input column: 3 base rows × 3 input columns = 9.
        return baseSize * inputColumns.length;
    }

    public void freeContents() {
        base.freeContents();
    }

    private class ReshapeIterator implements Iterator {
        /**
         * index is the position of the current input column, and iterator is the base pass over
         * that column.
         */
        private int index = 0;
        private Iterator iterator;

        private ReshapeIterator() throws VisualizationException {
            // The first pass opens here, so a base failure surfaces from iterator() itself.
            iterator = base.iterator(Collections.singleton(inputColumns[index]));
        }

        public void remove() {
            throw new UnsupportedOperationException();
        }

        public boolean hasNext() {
            // A loop rather than a single step, so passes with no rows are skipped until a row is
            // found or the columns run out. The checked exception is wrapped because
            // Iterator.hasNext cannot declare it.
            while (!iterator.hasNext() && index < inputColumns.length - 1) {
                index += 1;
                try {
                    iterator = base.iterator(Collections.singleton(inputColumns[index]));
                } catch (VisualizationException e) {
                    throw new RuntimeException("Error iterating in ReshapeSource", e);
                }
            }
            return iterator.hasNext();
        }

        public Object next() {
            // hasNext moves on past input columns whose passes have no rows
            if (hasNext()) {
                Row row = (Row)iterator.next();
                // The row keeps the index it was made with, so later passes do not change which
                // input column it reads.
                return new ReshapeRow(row, index);
            } else {
                // iteration is done
                return null;
            }
        }
    }

    private class ReshapeRow implements Row {
        private final Row row;
        private final int index;

        ReshapeRow(Row row, int index) {
            this.row = row;
            this.index = index;
        }

        public double getDouble(String varName) throws VisualizationException {
            // The value column maps to this pass's input column, the label column comes from the
            // pass index, and any other name goes to the base row.
            if (varName.equals(outputColumns[0])) {
                return row.getDouble(inputColumns[index]);
            } else if (varName.equals(outputColumns[1])) {
                // The label is numbered from 1: in the second pass over inputs {"a","d","b"} this
                // returns 2, while getString returns "d".
                return index+1;
            } else {
                return row.getDouble(varName);
            }
        }

        public String getString(String varName) throws VisualizationException {
            if (varName.equals(outputColumns[0])) {
                return row.getString(inputColumns[index]);
            } else if (varName.equals(outputColumns[1])) {
                return inputColumns[index] ;
            } else {
                return row.getString(varName);
            }
        }
    }
}
