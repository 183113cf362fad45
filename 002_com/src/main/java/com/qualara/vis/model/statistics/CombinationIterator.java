/*
 * Walks a grid of coordinate combinations like an odometer, stepping each coordinate by 1 and
 * returning every combination as a column array. The constructor sets the first coordCount slots
 * to each range's minimum and fills the rest with NaN. next() copies the current values and then
 * calls increment. increment advances the last coordinate first, carries leftward on overflow, and
 * never moves the yDim slot, so that slot keeps its minimum.
 */
package com.qualara.vis.model.statistics;

import com.qualara.vis.util.Range;

import java.util.Iterator;

class CombinationIterator implements Iterator {
    private double[] values;
    private Range[] ranges;
    private int coordCount;
    private int yDim;
    private boolean hasNext;


    CombinationIterator(int outputLength, int coordCount, int yDim, Range[] ranges) {
        this.ranges = ranges;
        this.coordCount = coordCount;
        this.yDim = yDim;
        values = new double[outputLength];
        for (int i = 0; i < coordCount; i++) {
            values[i] = ranges[i].getMin();
        }
        for (int i = coordCount; i < outputLength; i++) {
            values[i] = Double.NaN;
        }
        hasNext = true;
        // If any range has a NaN or infinite width, the grid cannot be walked, so no combination
        // is produced.
        for (Range range : ranges) {
            double v = range.getRange();
            if (Double.isNaN(v) || Double.isInfinite(v)) {
                hasNext = false;
            }
        }
    }

    public void remove() {
        throw new UnsupportedOperationException();
    }

    public boolean hasNext() {
        return hasNext;
    }

    public Object next() {
        double result[][] = new double[values.length][1];
        for (int i = 0; i < result.length; i++) {
            result[i][0] = values[i];
        }
        increment(coordCount - 1);
        return result;
    }


    private void increment(int dim) {
        if (dim == yDim) {
            dim--;
        }
        if (dim < 0) {
            hasNext = false;
            return;
        }
        boolean done = false;

        while (!done) {
            values[dim] += 1;
            Range range = ranges[dim];
            // Past the maximum, the coordinate resets to its minimum and carries one into the next
            // coordinate to the left, skipping yDim. With x in 1..3 and z in 1..2, (1, 2) becomes
            // (2, 1). Running out of coordinates ends the iteration.
            if (values[dim] > range.getMax()) {
                values[dim] = range.getMin();
                dim--;
                if (dim == yDim) {
                    dim--;
                }
                if (dim < 0) {
                    done = true;
                    hasNext = false;
                }
            } else {
                done = true;
            }
        }
    }
}
