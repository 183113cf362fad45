/*
 * Holds one dimension's binning: bin count, width, lower edge and, for dot binning, explicit bin
 * starts.
 */
package com.qualara.vis.model.statistics.bin;

import com.qualara.vis.util.Range;

class BinSpec {
    int count;
    double size;
    double min;
    double[] dotBinStarts;
    final int dimension;

    BinSpec(int dimension, int count, double size, double min) {
        this.dimension = dimension;
        if (count < 1) {
            throw new IllegalArgumentException("Bad count: " + count);
        }
        if (size <= 0) {
            throw new IllegalArgumentException("Bad size: " + size);
        }
        this.min = min;
        this.count = count;
        this.size = size;
    }

    void adjustForUserMin(Double userStart) {
        if (userStart == null)
            return;

        final double start = userStart;
        // Moves min down by an offset in [0, size) so that userStart falls on a bin edge. For
        // example, with min 9, start 0 and size 5, the remainder -1 becomes 4, giving min 5.
        double offset = Math.IEEEremainder(min - start, size);
        if (offset < 0)
            offset += size;
        min -= offset;
    }

    public Range getRange() {
        if (dotBinStarts != null)
            return new Range(dotBinStarts[0], dotBinStarts[dotBinStarts.length - 1] + size);
        else
            return new Range(min, min + size * count);
    }
}
