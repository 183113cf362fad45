/*
 * Presents a regular grid of points as a Source, walked with the first dimension changing fastest,
 * like an odometer. Each dimension runs from its range minimum towards its maximum in steps of its
 * own delta. The iterator reuses one mutable row object, so every next() overwrites the values
 * handed out by the previous call. Rows find a variable by the distance of its name's first
 * character from 'x': "x" is dimension 0, "y" is 1, "z" is 2. The metadata getters all return
 * null.
 */
package com.qualara.vis.model.data.source;

import com.qualara.vis.specification.format.FormatSpecification;

import com.qualara.vis.Row;
import com.qualara.vis.Source;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.util.Range;

import java.util.Collection;
import java.util.Iterator;

class MeshSource implements Source {
    private String id;
    private Range[] ranges;
    private double[] deltas;

    MeshSource(String id, Range[] ranges, double[] deltas) {
        this.id = id;
        this.ranges = ranges;
        this.deltas = deltas;
    }

    public Iterator iterator(Collection variables) throws VisualizationException {
        return new MeshRowIterator();
    }

    public String getID() {
        return id;
    }

    public int size() throws VisualizationException {
        int result = 1;
        for (int i = 0; i < ranges.length; i++) {
            // The compound assignment multiplies in double and truncates the running product to
            // int at each step. With the test's ranges 1..5 and 2..4 at delta 1 this gives 15
            // points.
            result *= (ranges[i].getRange() / deltas[i] + 1);
        }
        return result;
    }

    public void freeContents() {
        // nothing to do
    }

    private class MeshRowIterator implements Iterator {
        /**
         * One row is shared by the whole iteration and mutated in place by next().
         */
        private MeshRow row = new MeshRow();

        private MeshRowIterator() {
            for (int i = 0; i < ranges.length; i++) {
                row.values[i] = ranges[i].getMin();
            }
            // x starts one delta below its minimum because next() always adds deltas[0] first, so
            // the first row returned is the minimum corner.
            row.values[0] -= deltas[0];
        }

        public void remove() {
            throw new UnsupportedOperationException();
        }

        public boolean hasNext() {
            for (int i = 0; i < ranges.length; i++) {
                // There is a further point if any dimension can still take one step without
                // passing its max. At the last point (5,4) of a 1..5 by 2..4 grid, 6 > 5 and 5 >
                // 4, so this returns false.
                if (row.values[i] + deltas[i] <= ranges[i].getMax()) {
                    return true;
                }
            }
            return false;
        }

        public Object next() {
            row.values[0] += deltas[0];
            // On overflow the lower dimension goes back to its minimum and the carry moves up.
            // Example: from (5,2), x becomes 6 > 5, so x resets to 1 and y becomes 3, which is
            // within 4, and the loop stops at (1,3).
            if (row.values[0] > ranges[0].getMax()) {
                for (int i = 1; i < ranges.length; i++) {
                    row.values[i-1] = ranges[i - 1].getMin();
                    row.values[i] += deltas[i];
                    if (row.values[i] <= ranges[i].getMax()) {
                        break;
                    }
                }
            }
            return row;
        }

        private class MeshRow implements Row {
            double[] values = new double[ranges.length];

            public double getDouble(String varName) {
                // Only the first character counts: "x" gives index 0 and "y" gives 1.
                return values[varName.charAt(0) - 'x'];
            }

            public String getString(String varName) {
                throw new UnsupportedOperationException();
            }
        }
    }

    /*
     * A mesh declares no variables: rows answer any name.
     */

    public String[] getVariables() {
        return null;
    }

    public VariableType[] getType() {
        return null;
    }

    public String[] getDateInputFormats() {
        return null;
    }

    public String getName() {
        return null;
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
}
