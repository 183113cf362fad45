/*
 * Places a value in the first dot bin whose start plus size, with a 1e-6 tolerance, reaches it,
 * and centers the location in that bin; a value past the last bin throws.
 */
package com.qualara.vis.model.statistics.bin;

class BinKeyDot extends BinKey {

    BinKeyDot(double[][] data, int at, BinSpec[] binSpecs) {
        super(data, at, binSpecs);
    }

    @Override
    void setIndexAndLocation(int i, double value, BinSpec binSpec) {
        for (int j = 0; j < binSpec.dotBinStarts.length; ++j) {
            if (value <= binSpec.dotBinStarts[j] + binSpec.size + 1.0e-6) {
                index[i] = j;
                location[i] = binSpec.dotBinStarts[index[i]] + binSpec.size / 2;
                return;
            }
        }
        throw new IllegalStateException("Bin.setIndexAndLocation ran out of bins!");
    }

}
