/*
 * Turns interval data, stored per dimension as consecutive start/end pairs, into geometry:
 * getIntervals keeps the scaled points but gives each pair one case list, while getLines splits
 * the pairs into parallel start and end point arrays.
 */
package com.qualara.vis.model.subgraph;

import com.qualara.vis.model.CasedMultiPointArray;
import com.qualara.vis.model.CasedPointArray;
import com.qualara.vis.model.Cases;
import com.qualara.vis.model.scales.Scale;
import com.qualara.vis.util.PointArray;

import java.util.Arrays;

/**
 * A SubGraph for interval
 *
 *
 */
public class IntervalSubGraph extends SubGraph {

    /**
	 *
	 * @param data
	 * @param weights
	 * @param cases
	 */
	public IntervalSubGraph(double[][] data, double[] weights, Cases cases) {
        super(data, weights, cases);
    }

    /**
	 *
	 * @param scales
	 */
	public CasedPointArray getIntervals(Scale[] scales) {
        CasedPointArray points = super.getPoints(scales);

        // transform cases to one-to-many
        Cases baseCases = points.getCases();
        // Items 2i and 2i+1 are the two ends of interval i; with 6 points there are 3 intervals,
        // each taking the case list of its even-index point.
        int[][] cases = new int[points.getItemCount()/2][];
        for (int i=0; i<cases.length; i++) {
            cases[i] = baseCases.getCases(2*i);
            assert Arrays.equals(baseCases.getCases(2*i), baseCases.getCases(2*i + 1));
        }

        return new CasedPointArray(points.getPoints(), Cases.makeOneToManyCases(cases));
    }

    /**
     *
     * @param scales
     */
    public CasedMultiPointArray getLines(Scale[] scales) {

        double[][] data = getData();
        // At least two dimensions are allocated, so one-dimensional data still yields
        // two-dimensional point arrays.
        int N = Math.max(2, data.length);
        int length = data[0].length/2;
        PointArray resultA = new PointArray(N, length);
        PointArray resultB = new PointArray(N, length);
        for (int i=0; i < length; i++) {

            for (int d=0; d < data.length; d++) {

                if (scales.length > d) {
                    resultA.set(d, i, getScaledValue(scales, data, d, 2*i));
                    resultB.set(d, i, getScaledValue(scales, data, d, 2*i + 1));
                } else {
                    // A dimension with no scale is placed at the middle of the canonical 0..1
                    // range.
                    resultA.set(d, i, 0.5f);
                    resultB.set(d, i, 0.5f);
                }
            }

        }

        Cases multiCases = Cases.makeAllIdentical(length, cases.getAllCases());
        PointArray[] multiPoints = new PointArray[] { resultA, resultB };
        return new CasedMultiPointArray(multiPoints, multiCases);

    }

    public boolean areCoordsInPairs() {
        return true;
    }


}
