package com.qualara.vis.engine.builder.frame;

import com.qualara.vis.engine.builder.minimizer.Minimizable;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.util.DoubleDimension2D;
import com.qualara.vis.util.Log;

/**
 * {@code ChartFrameSizeEvaluator} is used to evaluate how well the
 * chart's frames fit a candidate size, so that a minimizer can search
 * for a good size for the chart.
 */
class ChartFrameSizeEvaluator implements Minimizable {
    private final ChartFramePositioner positioner;

    /**
     * Creates a chart frame size evaluator for the specified positioner.
     * The positioner is used to reset the chart's bounds.
     */
    ChartFrameSizeEvaluator(ChartFramePositioner positioner) {
        this.positioner = positioner;
    }

    /**
     * Determines how badly a set of frames have been positioned.
     * The returned badness will be infinite if either dimension is below 10
     * or if positioning at the size specified fails.  Otherwise the badness
     * is the positioner's fit badness plus a small penalty that grows
     * with the area.
     *
     * @param v first value is the width, and the second value is the height
     * @return the badness of positioning.
     */
    public double evaluate(double[] v) {
        try {
            // Sizes under 10 in either dimension are rejected outright, so the minimizer is never
            // pushed toward a degenerate size.
            if ((v[0] < 10) || (v[1] < 10)) {
                return Double.POSITIVE_INFINITY;
            }
            positioner.setBoundsForFixedSize(new DoubleDimension2D(v[0], v[1]));
            double y = positioner.fitBadness(v[0], v[1]);

            // The area penalty is the square root of the area divided by 100, so 400 x 100 adds 2.
            // This favours the smaller of two sizes that fit equally well.
            y += Math.sqrt(Math.abs(v[0] * v[1])) / 100.0;
            Log.finer("ChartFrameSizeEvaluator", "evaluate", v[0] + " x " + v[1] + ":= " + y);
            return y;
        } catch (VisualizationException e) {
            return Double.POSITIVE_INFINITY;
        }
    }
}
