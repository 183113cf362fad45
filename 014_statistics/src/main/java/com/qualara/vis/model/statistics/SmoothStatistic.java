/*
 * Smooths two- or three-dimensional data and returns the smoothed result as a SubGraph. The
 * specification picks step smoothing, a cubic spline, or the general Smooth routine. A range
 * triple is taken from every scale and handed to the chosen routine. The general routine needs the
 * response dimension last, so three-dimensional arrays are swapped before the call and swapped
 * back afterwards. Spikes take precedence over a mesh, and a mesh is built only on the general
 * path, where mesh sizes are known.
 */
package com.qualara.vis.model.statistics;

import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.model.Cases;
import com.qualara.vis.model.DataSubset;
import com.qualara.vis.model.scales.Scale;
import com.qualara.vis.model.subgraph.IntervalSubGraph;
import com.qualara.vis.model.subgraph.Mesh;
import com.qualara.vis.model.subgraph.PointSubGraph;
import com.qualara.vis.model.subgraph.SubGraph;
import com.qualara.vis.specification.statistic.SmoothMethodType;
import com.qualara.vis.specification.statistic.SmoothStatisticSpecification;
import com.qualara.vis.util.ParameterUtil;
import com.qualara.vis.util.Range;
import com.qualara.vis.util.stats.Smooth;
import com.qualara.vis.util.stats.StatResults;
import com.qualara.vis.util.stats.StepSmooth;
import com.qualara.vis.util.stats.spline.CubicSpline;

public final class SmoothStatistic extends RequiresFewDimensionsStatistic {

    private final SmoothStatisticSpecification specification;
    private final boolean interpolateThroughMissings;

    public SmoothStatistic(final SmoothStatisticSpecification specification, final boolean interpolateThroughMissings) {
        // The final constructor argument is true only when spikes are explicitly requested, and a
        // null value counts as false.
        super (INITIALIZE_NONE, false, false, Boolean.TRUE.equals(specification.getSpikes()));
        this.specification = specification;
        this.interpolateThroughMissings = interpolateThroughMissings;
    }

    public SmoothStatisticSpecification getSpecification() {
        return specification;
    }

    protected int getAllowedDimensions () {
        // The step methods and the spline accept two dimensions, and all other methods accept
        // three.
        final SmoothMethodType method = specification.getMethod();
        if (method == SmoothMethodType.STEP_CENTER ||
                method == SmoothMethodType.STEP_RIGHT ||
                method == SmoothMethodType.STEP_LEFT ||
                method == SmoothMethodType.SPLINE) {
            return 2;
        }
        return 3;
    }

    protected SubGraph computeWithCorrectDimensions (final DataSubset dataTable, final Scale[] scales, final Double areaUnderCurve) throws VisualizationException {
        final double[][] unsmoothedData = dataTable.getData();
        final int unsmoothedDimensions = unsmoothedData.length;
        // Only 2 and 3 dimensional data are accepted here, whatever getAllowedDimensions returned.
        if (unsmoothedDimensions < 2 || unsmoothedDimensions > 3) {
            throw new IllegalArgumentException (new StringBuffer().append ("Data with ").append (unsmoothedDimensions).append
                                                (" dimensions cannot be smoothed.  ").
                                                append ("Only 2 and 3 dimensional datasets are supported.").toString());
        }
        final Range[] transformedDataRanges = new Range[scales.length];
        final Range[] transformedRanges = new Range[scales.length];
        final Range[] dataRanges = new Range[scales.length];
        // Three ranges are taken for each scale: the data range after transformation, the scale's
        // transformed range, and the raw data range.
        for (int i = 0; i < scales.length; i++) {
            transformedDataRanges[i] = scales[i].transformRange (scales[i].getDataRange());
            transformedRanges[i] = scales[i].getTransformedRange();
            dataRanges[i] = scales[i].getDataRange();
        }

        final Cases cases = dataTable.getCases();
        final double[] weight = dataTable.getWeights();

        final StatResults results;
        double[] meshSize = null;
        final SmoothMethodType method = specification.getMethod();
        if (method == SmoothMethodType.STEP_CENTER ||
                method == SmoothMethodType.STEP_RIGHT ||
                method == SmoothMethodType.STEP_LEFT) {
            final StepSmooth stepSmooth = new StepSmooth(method);
            // The step smoother receives per-scale categorical flags and raw data ranges.
            final boolean[] isCategorical = new boolean[scales.length];
            for (int i = 0; i < scales.length; i++) {
                isCategorical[i] = scales[i].isCategorical();
            }
            results = stepSmooth.compute (unsmoothedData, cases, dataRanges, isCategorical);
        } else if (method == SmoothMethodType.SPLINE) {
            final CubicSpline cubicSpline = new CubicSpline();
            // The segment count defaults to 1000 when none is set. Missing values are skipped
            // unless interpolation through them is requested, and only the first scale's
            // categorical flag is passed.
            results = cubicSpline.compute (unsmoothedData, cases, weight, ParameterUtil.get (specification.getSegments(), 1000), !interpolateThroughMissings, scales[0].isCategorical());
        } else {
            final Smooth smooth = new Smooth (specification, unsmoothedData.length > 2);
            // Rows 1 and 2 are swapped in the data and in both transformed range arrays, so that
            // they stay aligned.
            if (unsmoothedDimensions > 2) {
                swapFor3D (unsmoothedData);    // Move the response dimension last for Smooth
                swapFor3D (transformedDataRanges);
                swapFor3D (transformedRanges);
            }
            results = smooth.run (unsmoothedData, weight, cases.getAllCases(), transformedDataRanges, transformedRanges);
            // meshSize is indexed in the original layout: index 0 takes the first predictor's
            // size, index 2 takes the second predictor's size, and the response at index 1 stays
            // 0.
            meshSize = new double[unsmoothedDimensions];
            meshSize [0] = smooth.getMeshSize (0, transformedDataRanges, transformedRanges);
            if (unsmoothedDimensions > 2) {
                meshSize [2] = smooth.getMeshSize (1, transformedDataRanges, transformedRanges);
            }
            if (unsmoothedDimensions > 2) {
                // unsmoothedData is the array returned by dataTable.getData, so the swap is undone
                // both here and on the results.
                swapFor3D (unsmoothedData);    // Undo the swap
                swapFor3D (results.getCoordinates());
                swapFor3D (transformedDataRanges);
                swapFor3D (transformedRanges);
            }
        }
        final SubGraph subgraph;
        if (Boolean.TRUE.equals (specification.getSpikes())) {
            subgraph = makeSpikes (unsmoothedData, results.getCoordinates(), cases);
        } else if (meshSize != null) {
            subgraph = makeMesh (results, results.getCoordinates(), cases, meshSize);
        } else {
            subgraph = makePoints (results, results.getCoordinates());
        }
        subgraph.setDescription (results.getDescription());
        return subgraph;
    }

    private void swapFor3D (final Range[] summaryRanges) {
        final Range temp = summaryRanges[1];
        summaryRanges[1] = summaryRanges[2];
        summaryRanges[2] = temp;
    }

    private void swapFor3D (final double[][] unsmoothedData) {
        final double[] temp = unsmoothedData [1];
        unsmoothedData [1] = unsmoothedData [2];
        unsmoothedData [2] = temp;
    }

    /**
     * When the smoother supplies case IDs, each output point gets its own set of cases. Otherwise
     * every point carries all input cases.
     */
    private SubGraph makeMesh (final StatResults results, final double[][] smoothedData, final Cases cases, final double[] meshSize) {
        final Cases resultingCases;
        final int[][] caseIDs = results.getCaseIDs();
        if (caseIDs != null) {
            assert caseIDs.length == smoothedData[0].length;
            resultingCases = Cases.makeOneToManyCases (caseIDs);
        } else {
            resultingCases = Cases.makeAllIdentical (smoothedData[0].length, cases.getAllCases());
        }
        return new PointSubGraph (smoothedData, null, resultingCases, Mesh.makeRectangularMesh (meshSize));
    }

    private SubGraph makePoints (final StatResults results, final double[][] smoothedData) {
        return new PointSubGraph (smoothedData, null, Cases.makeOneToManyCases (results.getCaseIDs()));
    }

    private SubGraph makeSpikes (final double[][] unsmoothedData, final double[][] smoothedCoordinates, final Cases cases) {
        // For each input case, this builds two points that share the same predictor coordinates.
        // In the last dimension, the first point holds the observed value and the second holds the
        // smoothed value.
        final double[][] newX = new double[unsmoothedData.length][unsmoothedData[0].length * 2];
        for (int i = 0; i < unsmoothedData[0].length; i++) {
            for (int j = 0; j < unsmoothedData.length - 1; j++) {
                newX [j][2 * i] = unsmoothedData [j][i];
                newX [j][2 * i + 1] = unsmoothedData [j][i];
            }
            final int[] interval = new int [unsmoothedData.length - 1];
            for (int j = 0; j < interval.length; j++) {
                interval[j] = -1;
                // Each predictor value is matched to the first segment of smoothed points whose
                // endpoints enclose it, and -1 means no segment does.
                for (int k = 0; k < smoothedCoordinates[0].length - 1; k++) {
                    if (unsmoothedData [j][i] >= smoothedCoordinates [j][k] && unsmoothedData [j][i] <= smoothedCoordinates [j][k + 1]) {
                        interval[j] = k;
                        break;
                    }
                }
            }
            final double newY;
            if (interval.length == 1) {
                if (interval[0] == -1) {
                    // Values outside the smoothed x span are clamped to the nearest end value. A
                    // value inside the span with no matching segment throws.
                    if (unsmoothedData [0][i] <= smoothedCoordinates [0][0]) {
                        newY = smoothedCoordinates [1][0];
                    } else if (unsmoothedData [0][i] >= smoothedCoordinates [0][smoothedCoordinates[0].length - 1]) {
                        newY = smoothedCoordinates [1][smoothedCoordinates[0].length - 1];
                    } else {
                        throw new IllegalStateException();
                    }
                } else {
                    final double x1 = smoothedCoordinates [0][interval[0]];
                    final double y1 = smoothedCoordinates [1][interval[0]];
                    final double x2 = smoothedCoordinates [0][interval[0] + 1];
                    final double y2 = smoothedCoordinates [1][interval[0] + 1];
                    // This is linear interpolation within the segment. For example, smoothed
                    // points (0,0) and (2,4) give slope 2 and b 0, so x=1 yields y=2.
                    final double slope = (y2 - y1) / (x2 - x1);
                    final double b = y1 - (slope * x1);
                    newY = slope * unsmoothedData [0][i] + b;
                }
            } else {
                throw new UnsupportedOperationException ("3D Interpolation not implemented yet.");
            }
            // The spike runs from the observed response to the smoothed response at the same x.
            newX [unsmoothedData.length - 1][2 * i] = unsmoothedData [unsmoothedData.length - 1][i];
            newX [unsmoothedData.length - 1][2 * i + 1] = newY;
        }
        return new IntervalSubGraph (newX, null, Cases.makePairedCases (cases));
    }
}
