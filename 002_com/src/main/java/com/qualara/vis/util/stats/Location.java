/*
 * Interchangeable location statistics for variable x over rows start to end; MEAN reads the
 * precomputed BasicStats mean and ignores the other arguments.
 */
package com.qualara.vis.util.stats;

public abstract class Location {
    public abstract double compute(BasicStats bs, int x, double[][] data, double[] weight, int start, int end);

    public static final Location MEAN = new Location() {
        @Override
        public double compute(BasicStats bStats, int x, double[][] data, double[] weight, int start, int end) {
            return bStats.getMean(x);
        }
    };

    public static final Location MEDIAN = new Location() {
        @Override
        public double compute(BasicStats bStats, int x, double[][] data, double[] weight, int start, int end) {
            // One level yields the weighted median in both rows; data[x] must be ascending within
            // the range.
            double[][]lv = OrderStat.letterValues(data[x], weight, start, end, 1);
            return lv[0][0];
        }
    };

    public static final Location MODE = new Location() {
        @Override
        public double compute(BasicStats bStats, int x, double[][] data, double[] weight, int start, int end) {
            // Equal values must be adjacent; a tie for the heaviest run gives NaN.
            return OrderStat.mode(data, weight, start, end, x);
        }
    };
}
