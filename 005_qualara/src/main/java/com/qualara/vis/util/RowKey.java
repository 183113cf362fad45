package com.qualara.vis.util;

/**
 * Utility class for wrapping a row in a PointArray so that it can be used as a hashtable key.
 */
public class RowKey {

    private final PointArray data;
    private final int row;

    public RowKey(PointArray data, int row) {
        this.data = data;
        this.row = row;
    }

    public boolean equals(Object o) {
        // A non-RowKey argument throws ClassCastException. The two keys must have the same
        // dimension count, or the read of the other row can go out of bounds.
        RowKey that = (RowKey)o;
        for (int d=0; d<data.dimensionCount(); d++) {
            // Double.compare makes NaN equal to NaN, which == would not, so rows holding NaN still
            // match as keys.
            if (Double.compare(this.data.get(d, this.row), that.data.get(d, that.row)) != 0) return false;
        }

        return true;
    }

    public int hashCode() {
        // Only the first two dimensions contribute to the hash.
        if (data.dimensionCount() == 0) return 1;
        // Equal keys give equal hashes, because equals compares with Double.compare and the same
        // bits.
        if (data.dimensionCount() == 1) return (int)(Double.doubleToLongBits(data.get(0, row)));
        return (int)(Double.doubleToLongBits(data.get(0, row)) + 39*Double.doubleToLongBits(data.get(1, row)));
    }
}
