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
            // Incremental weighted mean. While the bin has no weight yet, the case's own value
            // stands in, so a zero weight gives no NaN.
            centroid[i] = weight + w == 0 ? data[i][index]
                    : (centroid[i] * weight + data[i][index] * w) / (weight + w);
        }
        weight += w;
        for (int indexCase : indexCases) {
            cases.add(indexCase);
        }
    }
}
