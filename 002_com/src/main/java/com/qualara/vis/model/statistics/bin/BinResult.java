package com.qualara.vis.model.statistics.bin;

import java.util.LinkedList;
import java.util.List;

/**
 * Running aggregate for one bin: a weighted centroid, the total weight, and the case indices that
 * fell into the bin.
 */
class BinResult {
    double[] centroid;
    double weight;
    List<Integer> cases = new LinkedList<Integer>();

    BinResult(int dimensions) {
        centroid = new double[dimensions];
        weight = 0;
    }

    void add(double[][] data, int index, int[] indexCases, double w) {
        for (int i = 0; i < centroid.length; ++i) {
            // Incremental weighted mean. If the bin weight is 0 and w is 0, the division gives
            // NaN.
            centroid[i] = (centroid[i] * weight + data[i][index] * w) / (weight + w);
        }
        weight += w;
        for (int indexCase : indexCases) {
            cases.add(indexCase);
        }
    }
}
