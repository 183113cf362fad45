/*
 * Maps one data row to a bin: for each BinSpec it reads that spec's dimension at row at, then
 * stores an integer bin index and the center of that bin. Keys compare and hash by the index array
 * alone, so rows falling in the same cell give equal keys. Subclasses change the per-dimension
 * rule or replace build entirely.
 */
package com.qualara.vis.model.statistics.bin;

import java.util.Arrays;

class BinKey {
    int[] index;
    double[] location;

    BinKey(double[][] data, int at, BinSpec[] binSpecs) {
        index = new int[binSpecs.length];
        location = new double[binSpecs.length];
        build(binSpecs, data, at);
    }

    protected void build(BinSpec[] binSpecs, double[][] data, int at) {
        for (int i = 0; i < binSpecs.length; ++i) {
            final int d = binSpecs[i].dimension;
            setIndexAndLocation(i, data[d][at], binSpecs[i]);
        }
    }

    /**
     * Example with min 0, size 10 and value 23: scaled 2.3, index 2, location (2 + 0.5) * 10 + 0 =
     * 25, the middle of the bin.
     */
    void setIndexAndLocation(int i, double value, BinSpec bin) {
        double scaledValue = (value - bin.min) / bin.size;
        index[i] = (int) scaledValue;
        scaledValue = index[i];
        location[i] = (scaledValue + 0.5) * bin.size + bin.min;
    }

    @Override
    public String toString() {
        String s = "{";
        for (int i = 0; i < index.length; ++i) {
            if (i > 0)
                s += ", ";
            s += index[i];
        }
        s += "}";
        return s;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (!(o instanceof BinKey))
            return false;

        final BinKey binKey = (BinKey) o;

        return Arrays.equals(index, binKey.index);
    }

    @Override
    public int hashCode() {
        int result = 13;
        for (int i = 0; i < index.length; ++i) {
            result = 37 * result + index[i];
        }
        return result;
    }
}
