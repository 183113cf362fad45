/*
 * Smooths a two- or three-dimensional data subset and returns it as a subgraph. The method in the
 * specification picks the step smoother, the cubic spline or the general Smooth. The spikes flag
 * then picks the output shape: spikes if set, otherwise a mesh when Smooth ran, otherwise points.
 * Step methods and the spline allow two dimensions and all other methods allow three. On the
 * three-dimensional Smooth path, rows 1 and 2 are swapped in place before the run and swapped back
 * after, so results come back in the caller's dimension order.
 */
package com.qualara.vis.model.statistics;

import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.model.Cases;
import com.qualara.vis.model.DataSubset;
import com.qualara.vis.model.TableRows;
import com.qualara.vis.model.graphics.geometry.LineGlyphMaker;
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

import java.awt.Shape;

public final class SmoothStatistic extends RequiresFewDimensionsStatistic {

    private final SmoothStatisticSpecification specification;
    private final boolean interpolateThroughMissings;


    /**
     * Boolean.TRUE.equals makes a null spikes setting count as false when the flag is passed to
     * the superclass.
     */
    public SmoothStatistic(SmoothStatisticSpecification specification, boolean interpolateThroughMissings)
        {
        super(INITIALIZE_NONE, false, false, Boolean.TRUE.equals(specification.getSpikes()));

        this.specification = specification;
        this.interpolateThroughMissings = interpolateThroughMissings;
        }


    public SmoothStatisticSpecification getSpecification() {
        return specification;
    }

    /**
     * The glyph depends only on the method, the degree and the discontinuity flag.
     */
    public Shape getLineGlyph(boolean respectDiscontinuity) {
        SmoothStatisticSpecification specification = getSpecification();

        SmoothMethodType method = specification.getMethod();
        Integer degree = specification.getDegree();
        return LineGlyphMaker.getGlyphForSmoothType(method, degree, respectDiscontinuity);
        }

    @Override
    protected int getAllowedDimensions() {
        // Example: SPLINE or any STEP_* method gives 2, while a method such as POLYNOMIAL or
        // LINEAR gives 3.
        SmoothMethodType method = specification.getMethod();
        final int possibleDimensions;
        if ( method==SmoothMethodType.STEP_CENTER
             || method==SmoothMethodType.STEP_RIGHT
             || method==SmoothMethodType.STEP_LEFT
             || method==SmoothMethodType.SPLINE)
            {
            possibleDimensions = 2;
            }
        else
            {
            possibleDimensions = 3;
            }
        return possibleDimensions;
        }

    /**
     * Its result depends on both the method and the spikes flag. The areaUnderCurve argument is
     * not read here.
     */
    protected SubGraph computeWithCorrectDimensions(DataSubset datasubset, Scale[] scales, Double areaUnderCurve) throws VisualizationException {

        double[][] data = datasubset.getData();

        int ndim = data.length;
        // Subsets with more than three rows, or only one, stop here before any scale is read.
        if ( ndim!=2 && ndim!=3 )
            throw new IllegalArgumentException( "Data with "+ndim+" dimensions cannot be smoothed.  "
                                                +"Only 2 and 3 dimensional datasets are supported.");

        Range[] dataRanges = new Range[scales.length];
        Range[] scaleRanges = new Range[scales.length];
        Range[] realRanges = new Range[scales.length];
        // Each scale yields three ranges. dataRanges is the data range mapped into transformed
        // space, scaleRanges is the scale's whole transformed range and realRanges is the
        // untransformed data range. The step smoother gets realRanges, and Smooth gets the other
        // two.
        for ( int i = 0; i < scales.length; i++ )
            {
            dataRanges[i] = scales[i].transformRange(scales[i].getDataRange());
            scaleRanges[i] = scales[i].getTransformedRange();
            realRanges[i] = scales[i].getDataRange();
            }

        Cases dataCases = datasubset.getCases();
        double[] weights = datasubset.getWeights();
        double[] meshSizes = null;

        StatResults statResults;
        SmoothMethodType method = specification.getMethod();
        if (method==SmoothMethodType.STEP_CENTER|| method==SmoothMethodType.STEP_RIGHT|| method==SmoothMethodType.STEP_LEFT)
            {
            StepSmooth step = new StepSmooth(method);
            // One flag per scale, so a categorical axis in any position reaches the step smoother.
            boolean[] isCategorical = new boolean[scales.length];
            for ( int i = 0; i < scales.length; i++ )
                isCategorical[i] = scales[i].isCategorical();
            statResults = step.compute(data, dataCases, realRanges, isCategorical);
            }
        else if (method == SmoothMethodType.SPLINE)
            {
            CubicSpline spline = new CubicSpline();
            // When the specification sets no segment count, 1000 is passed as the fallback value.
            int numSegments = ParameterUtil.get(specification.getSegments(), 1000);
            // Gaps at missing values are kept unless interpolateThroughMissings is set; only the
            // first scale's categorical flag is passed on.
            // The spline reads each item's cases as its table rows.
            int[][] caseRows = new int[dataCases.getItemCount()][];
            // Copies each item's case ids into its own row, indexed by item.
            for (int i = 0; i < caseRows.length; i++)
                caseRows[i] = dataCases.getCases(i);
            statResults = spline.compute(data, new TableRows(caseRows), weights, numSegments,!interpolateThroughMissings,scales[0].isCategorical()); //@todo what about pairing 3D
            }
        else
            {
            // The second argument is true exactly when the data has three rows.
            Smooth smooth = new Smooth(specification, data.length>2);
            if ( ndim>2 )
                {
                // The swap works on the arrays themselves, so data, dataRanges and scaleRanges all
                // change order until the swap back below.
                swapFor3D(data);
                swapFor3D(dataRanges);
                swapFor3D(scaleRanges);
                }

            statResults = smooth.run(data, weights, dataCases.getAllCases(), dataRanges, scaleRanges );
            // meshSizes is filled only on this path, so it is the only one that can produce a
            // mesh. In 3D, entries 0 and 2 are set from mesh dimensions 0 and 1, and entry 1 stays
            // 0.0.
            meshSizes = new double[ndim];
            meshSizes[0] = smooth.getMeshSize(0, dataRanges, scaleRanges );
            if ( ndim>2 )
                {
                meshSizes[2] = smooth.getMeshSize(1, dataRanges, scaleRanges );
                }

            if ( ndim>2 )
                {
                // The data, the result coordinates and both range arrays are swapped back.
                // makeSpikes reads data after this, so it sees the original row order.
                swapFor3D(data);
                swapFor3D(statResults.getCoordinates());
                swapFor3D(dataRanges);
                swapFor3D(scaleRanges);
                }
            }

        final SubGraph subgraph;
        // Spikes win over a mesh, so a spiked Smooth result never becomes a mesh even though
        // meshSizes is set.
        if ( Boolean.TRUE.equals(specification.getSpikes()) )
            {
            subgraph = makeSpikes(data, statResults.getCoordinates(), dataCases);
            }
        else if ( meshSizes!=null )
            {
            subgraph = makeMesh(statResults, statResults.getCoordinates(), dataCases, meshSizes);
            }
        else
            {
            subgraph = makePoints(statResults, statResults.getCoordinates());
            }
        // Each of the three builders returns a new subgraph, so the description is set on that
        // fresh object.
        subgraph.setDescription(statResults.getDescription());

        return subgraph;
        }

    /**
     * Exchanges entries 1 and 2 in place. The array needs at least three entries.
     */
    private void swapFor3D(Range[] dataRanges) {
        Range r = dataRanges[1];
        dataRanges[1] = dataRanges[2];
        dataRanges[2] = r;
        }

    /**
     * Exchanges the references to rows 1 and 2. No values are copied.
     */
    private void swapFor3D(double[][] data) {
        double[] t = data[1];
        data[1] = data[2];
        data[2] = t;
        }

    /**
     * Builds a mesh subgraph from the computed points, mapping each point back to its cases.
     */
    private SubGraph makeMesh(StatResults statResults, double[][] vertices, Cases dataCases, final double[] meshSizes) {
        int[][] casesPerSegment = statResults.getCaseIDs();
        Cases cases;
        if ( casesPerSegment!=null ) {
            assert casesPerSegment.length==vertices[0].length;
            cases = Cases.makeOneToManyCases(casesPerSegment);
            }
        else {
            cases = Cases.makeAllIdentical(vertices[0].length, dataCases.getAllCases());
            }

        // The mesh is built from the per-dimension sizes worked out in the Smooth branch.
        return new PointSubGraph(vertices, null, cases, Mesh.makeRectangularMesh(meshSizes) );
        }


    /**
     * Each vertex is tied to the result's own case-id list for it.
     */
    private SubGraph makePoints(StatResults statResults, final double[][] vertices) {
        return new PointSubGraph(vertices, null, Cases.makeOneToManyCases(statResults.getCaseIDs()));
        }

    /**
     * Builds two points per case: the observed point, then a point with the same independent
     * coordinates but with the last coordinate read off the fitted curve. With n cases the output
     * has 2n columns, with case i in columns 2i and 2i+1.
     */
    private SubGraph makeSpikes(double[][] data, double[][] vertices, Cases dataCases) {
        //Holds lines as pairs of points, on lines on X and up to curve at y
        double[][] intervalData = new double[data.length][data[0].length*2];

        // The loop runs once per observed case, not once per curve vertex.
        for (int i = 0; i < data[0].length; i++)
            {
            // both ends of the spike share the independent coordinates of the case
            for (int dimension = 0; dimension < (data.length -1); dimension++)
                {
                intervalData[dimension][2*i] = data[dimension][i];
                intervalData[dimension][2*i+1] = data[dimension][i];
                }

            //What index of the smoothed curve is the data associated with?
            int[] interpolationIndices = new int[data.length-1];
            // Scans the segments from the left and keeps the first one whose x interval holds the
            // value. A value on a shared vertex therefore matches the earlier segment, and a value
            // outside every segment leaves -1.
            for (int dimension = 0; dimension < interpolationIndices.length; dimension++)
                {
                interpolationIndices[dimension] = -1;
                for (int j = 0; j < vertices[0].length - 1; j++)
                    {
                    double independent = data[dimension][i];
                    if ( independent>= vertices[dimension][j] && independent<=vertices[dimension][j+1])
                        {
                        interpolationIndices[dimension] = j;
                        break;
                        }
                    }
                }

            //interpolate where the data point crosses the fitted curve
            double spikePoint = 0;
            // Only the two-dimensional case, with one independent row, is interpolated;
            // three-dimensional spikes throw.
            if (interpolationIndices.length==1)
                {
                // A value left of the curve takes the first vertex's y and one to the right takes
                // the last vertex's y. A value that fails both tests, such as NaN, reaches the
                // throw.
                if (interpolationIndices[0]==-1)
                    {
                    if ( data[0][i]<=vertices[0][0]) {
                        spikePoint = vertices[1][0];
                        } else if (  data[0][i]>=vertices[0][vertices[0].length-1]) {
                        spikePoint = vertices[1][vertices[0].length-1];
                        } else {
                        throw new IllegalStateException();
                        }
                    }
                else
                    {
                    double x1 = vertices[0][interpolationIndices[0]];
                    double y1 = vertices[1][interpolationIndices[0]];
                    double x2 = vertices[0][interpolationIndices[0]+1];
                    double y2 = vertices[1][interpolationIndices[0]+1];
                    // Example: vertices (2,4) and (4,8) give m = 2 and b = 0, so x = 3 yields a
                    // spike end at 6.
                    double m = (y2-y1)/(x2-x1);
                    double b = y1 - m*x1;
                    spikePoint = m* data[0][i] + b;
                    }
                }
            else
                {
                throw new UnsupportedOperationException("3D Interpolation not implemented yet.");
                }

            //Add to line data for each of 2 points on spike
            intervalData[data.length-1][2*i] = data[data.length-1][i];
            intervalData[data.length-1][2*i+1] = spikePoint;
            }

        // Paired cases tie both ends of each spike to the same case.
        return new IntervalSubGraph(intervalData, null, Cases.makePairedCases(dataCases));
        }
}
