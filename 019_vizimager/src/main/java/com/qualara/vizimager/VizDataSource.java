/*
 * Keeps a Source in memory whose columns are DoubleBuffers keyed by variable name, each holding
 * one value per row. setSize must come before setColumn, because columns are accepted only when
 * their capacity matches the row count. Iteration hands out one shared CE_DataRow, which the
 * iterator moves to a new index on each next(). Values equal to -Double.MAX_VALUE read as NaN
 * through getDouble and as null through getString. The type, format and label getters return null.
 */
package com.qualara.vizimager;

import com.qualara.vis.Row;
import com.qualara.vis.Source;
import com.qualara.vis.exception.UserSourceException;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.model.data.source.VariableType;
import com.qualara.vis.specification.format.FormatSpecification;

import java.nio.DoubleBuffer;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.NoSuchElementException;

public class VizDataSource implements Source {
    /**
     * The most negative finite double marks a missing value in column data.
     */
    private final double SPSS_MISSING = -Double.MAX_VALUE;
    protected String mId;
    protected HashMap mRowData;
    protected int mRowCount;

    public int size() {
        return mRowCount;
    }

    public void setSize(int sz) {
        mRowCount = sz;
    }

    public void setID(String id) {
        mId = id;
    }

    public String getID() {
        return mId;
    }

    public void freeContents() {
    }

    public String[] getVariables() {
        // The order follows HashMap iteration, not the order in which columns were added.
        return (String[]) mRowData.keySet().toArray(new String[mRowData.size()]);
    }

    public VariableType[] getType() {
        return null;
    }

    public String[] getDateInputFormats() {
        return null;
    }

    public String getName() {
        return mId;
    }

    public FormatSpecification[] getOutputFormats() {
        return null;
    }

    public String[] getVariableLabels() {
        return null;
    }

    public String[] getColumnLabels() {
        return null;
    }

    public String[][] getMultipleResponseComponents() {
        return null;
    }

    /**
     * Accepts only buffers whose capacity equals the row count, so with size 10 a 9-value buffer
     * returns false and is not stored. A repeated name replaces the earlier column.
     */
    public boolean setColumn(String name, DoubleBuffer db) {
        if (db.capacity() == mRowCount) {
            mRowData.put(name, db);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Missing markers and NaN give null. Whole numbers print without a fraction, so 3.0 gives "3"
     * and 2.5 gives "2.5". Values beyond the long range fail the equality test and use
     * Double.toString.
     */
    private String asString(double v) {
        String s = null;

        if (SPSS_MISSING != v && !Double.isNaN(v)) {
            long l = (long) v;
            if (v == l) {
                s = Long.toString(l);
            } else {
                s = Double.toString(v);
            }
        }
        return s;
    }

    /**
     * The collection argument is not used, and every call starts a fresh iterator at row 0.
     */
    public Iterator iterator(Collection collection) throws VisualizationException {
        return new CE_DataIterator();
    }

    private class CE_DataIterator implements Iterator {
        private int mCurrentRow;
        CE_DataRow row;

        CE_DataIterator() {
            mCurrentRow = 0;
            row = new CE_DataRow();
        }

        public boolean hasNext() {
            return mCurrentRow < mRowCount;
        }

        /**
         * Returns the same row object each time, moved to the next index. A row kept past a later
         * next() therefore reads that later row.
         */
        public Object next() {
            if (mCurrentRow < mRowCount) {
                row.set(mCurrentRow++);
                return row;
            } else {
                throw new NoSuchElementException("CE_DataIterator.next()");
            }
        }

        public void remove() {
            throw new UnsupportedOperationException();
        }
    }

    private class CE_DataRow implements Row {
        private int mRowIdx;

        CE_DataRow() {
            mRowIdx = 0;
        }

        public double getDouble(String s) throws VisualizationException {
            // Reads by absolute index, so the buffer's position does not matter.
            DoubleBuffer col = (DoubleBuffer) mRowData.get(s);
            if (col == null) {
                throw new UserSourceException("Invalid variable name: " + s);
            } else {
                double val = col.get(mRowIdx);

                if (val == SPSS_MISSING) {  // SPSS missing value is reported as NaN.
                    val = Double.NaN;
                }
                return val;
            }
        }

        public String getString(String s) throws VisualizationException {
            double val = this.getDouble(s);
            return asString(val);
        }

        void set(int idx) {
            mRowIdx = idx;
        }
    }

    public VizDataSource() {
        mId = "";
        mRowCount = 0;
        mRowData = new HashMap();
    }

}
