/*
 * Key for one row of a table. Comparison, equality and hashing use every dimension except yDim,
 * with Double.compare and a bit-level hash that agree on NaN and signed zero. Unlike the key
 * nested in Indexer, it carries its own yDim and coordCount and exposes its table and row. Its
 * isValid checks every one of the first coordCount dimensions, yDim included, so a NaN y value
 * there makes the key invalid.
 */
package com.qualara.vis.model.statistics;

import com.qualara.vis.model.scales.Scale;

class IndexerKey implements Comparable {
    private final double[][] data;
    private final int row;
    private int yDim;
    private int coordCount;

    private double[] weights;


    public IndexerKey(final double[][] data,double[] weights, final int row, final int yDim, final int coordCount) {
        this.data = data;
        this.weights = weights;
        this.row = row;
        this.yDim = yDim;
        this.coordCount = coordCount;
    }

    public int hashCode() {
        long result = 13;
        for (int i = 0; i < data.length; i++) {
            if (i != yDim) {
                double v = data[i][row];
                long longBits = Double.doubleToLongBits(v);
                result = 17 * result + (longBits ^ (longBits >>> 32));
            }
        }
        return (int) result;
    }

    public boolean equals(Object obj) {
        if (obj instanceof IndexerKey) {
            return compareTo(obj) == 0;
        } else {
            return false;
        }
    }

    public int compareTo(Object obj) {
        IndexerKey other = (IndexerKey) obj;
        for (int i = 0; i < data.length; i++) {
            if (i != yDim) {
                int difference = Double.compare(data[i][row], other.data[i][other.row]);
                if (difference != 0) {
                    return difference;
                }
            }
        }
        return 0;
    }

    public boolean isValid() {
        for (int i = 0; i < coordCount; i++) {
            if (Double.isNaN(data[i][row])) {
                return false;
            }
        }
        return true;
    }

    /**
     * Only dimensions whose scale is clustered must match exactly. The scales array must cover
     * every non-y dimension of the table.
     */
    public boolean almostMatches(IndexerKey other, Scale[] scales) {
        for (int i = 0; i < data.length; i++) {
            if (i != yDim) {
                if (scales[i].isClustered()) {
                    int difference = Double.compare(data[i][row], other.data[i][other.row]);
                    if (difference != 0) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    public double[][] getData() {
        return data;
    }

    public int getRow() {
        return row;
    }
}
