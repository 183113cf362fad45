/*
 * Walks every combination of bin positions across an array of BinSpec, odometer style, and builds
 * for each a BinKey of bin centers per dimension. next() reads currentPosition to build the key,
 * then calls increment, which carries leftward and clears hasNext after the last combination.
 */
package com.qualara.vis.model.statistics.bin;

import com.qualara.vis.util.Copyright;

import java.util.Iterator;

@Copyright("\r\n" +
          "\r\n" +
          "Licensed Materials - Property of Northwind\r\n" +
          "\r\n" +
          "Northwind Products: Visualization Platform\r\n" +
          "\r\n" +
          "(C) Copyright Northwind Corp. 2003, 2011\r\n" +
          "\r\n" +
          "US Government Users Restricted Rights - Use, duplication or\r\n" +
          "disclosure restricted by GSA ADP Schedule Contract with Northwind Corp.\r\n" +
          "\r\n")
public class BinKeyCombinationIterator implements Iterator<BinKey> {
    private BinSpec[] binSpecs;
    private int[] currentPosition;
    private int dimensions;
    private boolean hasNext;

    public BinKeyCombinationIterator(BinSpec[] binSpecs) {
        this.binSpecs = binSpecs;
        int dim = -1;
        for (BinSpec spec: binSpecs) {
            dim = Math.max(dim, spec.dimension);
        }
        // Dimensions index from zero, so specs with dimensions 0 and 2 give a key width of 3.
        this.dimensions = dim+1;
        this.currentPosition = new int[binSpecs.length];
        for (int i = 0, n = currentPosition.length; i < n; i++) {
            // With every position at zero, hasNext starts true only if some spec has at least one
            // bin.
            if (currentPosition[i] < this.binSpecs[i].count) {
                hasNext = true;
                break;
            }
        }
    }

    /**
     * @see Iterator#hasNext()
     */
    public boolean hasNext() {
        return hasNext;
    }

    /**
     * Returns next BinKey until every combination is returned.
     * @return the next key
     */
    public BinKey next() {
        double[][] keyVals = new double[dimensions][1];
        for (int b = 0; b < binSpecs.length; b++) {
            BinSpec binSpec = binSpecs[b];
            if (binSpec != null) {
                // With min 0, size 10 and position 1 the value is 15, the center of that bin;
                // specs sharing a dimension overwrite each other, the later one winning.
                keyVals[binSpec.dimension][0] = binSpec.min + (currentPosition[b]+.5)*binSpec.size;
            }
        }
        //Auto-update and Auto-carry
        increment(currentPosition.length-1);
        return new BinKey(keyVals, 0, binSpecs);
    }
    /**
     * For counts {2, 3} the positions run (0,0), (0,1), (0,2), (1,0) and so on; after (1,2) both
     * wrap to zero, index -1 is reached and hasNext turns false, giving six keys.
     */
    private void increment(int index) {
        if (index == -1) {
            hasNext = false;
            return;
        }
        currentPosition[index]++;
        if (currentPosition[index] >= binSpecs[index].count) {
            currentPosition[index] = 0;
            increment(index-1);
        }
    }

    /**
     * @see Iterator#remove()
     */
    public void remove() {
        throw new UnsupportedOperationException();
    }
}
