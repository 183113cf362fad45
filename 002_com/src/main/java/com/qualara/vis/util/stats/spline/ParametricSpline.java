package com.qualara.vis.util.stats.spline;

import com.qualara.vis.util.Copyright;
import com.qualara.vis.util.SMath;

import java.awt.geom.Point2D;

@Copyright(
     "\r\n\r\n"
    +"Licensed Materials - Property of IBM\r\n"
    +"\r\n"
    +"IBM SPSS Products: Visualization Platform\r\n"
    +"\r\n"
    +"(C) Copyright IBM Corp. 2003, 2011\r\n"
    +"\r\n"
    +"US Government Users Restricted Rights - Use, duplication or\r\n"
    +"disclosure restricted by GSA ADP Schedule Contract with IBM Corp.\r\n"
    +"\r\n"
    )

/**
 * Implementation of parametric splines.
 * <code>
 *    double[][] controlPoints = new double[2][5];
 *    controlPoints[0] = new double[] { 3, 4, 5, 6, 10};
 *    controlPoints[1] = new double[] { -1, 0, 5, 3, 0};
 *    ParametricSpline spline = new ParametricSpline(controlPoints);
 *    double[][] splinePoints = spline.cubicSpline(controlPoints, 10);
 * </code>
 */
class ParametricSpline {

    private double[][] points;

    /**
     * Creates a new <code>ParametricSpline</code> instance.
     *
     * @param points a <code>double[][]</code> value (first dim is x and y)
     * of the control points of the spline.
     */
    public ParametricSpline(final double[][] points) {
        this.points = points;
    }

    /**
     * Each of the n-1 segments gets segmentsPerPoint samples after the shared start point; for
     * example 5 points at 10 gives 41 points. Only rows 0 and 1 are filled.
     */
    public double[][] cubicSpline(final double[][] points, final int segmentsPerPoint) {

        try {
            int segments = segmentsPerPoint;

            double[][] result = new double[points.length][segments * (points[0].length - 1) + 1];

            result[0][0] = points[0][0];
            result[1][0] = points[1][0];

            for (int segment = 0; segment < points[0].length - 1; segment++){
                for (int i = 1; i <= segments; i++){
                    // The points field, not the argument, is used for sampling, so both should
                    // hold the same control points.
                    Point2D p = getPoint(segment, 1.0 * i / segments);
                    result[0][segments * segment + i] = p.getX();
                    result[1][segments * segment + i] = p.getY();
                }
            }

            return result;

        } catch (TridiagonalMatrixException e) {
            return points;
        }

    }

    /**
     * Finds the chord lengths.
     */
    public double[] findChordLengths(){
        double[] lengths = new double[points[0].length - 1];
        for (int i = 0; i < lengths.length; i++){
            lengths[i] = SMath.hypot(points[0][i+1] - points[0][i], points[1][i+1] - points[1][i]);
        }
        return lengths;
    }

    /**
     * Gets the internal tangent vectors.
     * @return the internal tangent vectors
     * @throws TridiagonalMatrixException if the M matrix is singular
     */
    public double[][] getInternalTangentVectors() throws TridiagonalMatrixException {
        // Solves M times the tangents equals R, giving one tangent per control point for each
        // dimension.
        return getM().solve(getR());
    }

    /**
     * Gets the M matrix.
     */
    public TridiagonalMatrix getM(){

        double[] chordLengths = findChordLengths();
        int numPoints = points[0].length;

        TridiagonalMatrix toReturn = TridiagonalMatrix.makeIdentity(numPoints);

        // Row 0 and the last row encode end conditions; only the interior rows use chord lengths.
        toReturn.set(0, 1, .5);
        toReturn.set(numPoints - 1, numPoints - 2, 2.0);
        toReturn.set(numPoints - 1, numPoints - 1, 4.0);

        for (int i = 1; i < numPoints - 1; i++){
            // Interior neighbours are weighted by the opposite chord, as chord-length
            // parameterisation of Hermite segments requires.
            toReturn.set(i, i, 2 * (chordLengths[i - 1] + chordLengths[i]));
            toReturn.set(i, i - 1, chordLengths[i]);
            toReturn.set(i, i + 1, chordLengths[i - 1]);
        }

        return toReturn;
    }

    /**
     * Gets the R matrix for solving the internal tangent vectors with the M matrix.
     */
    public double[][] getR(){
        double[] chordLengths = findChordLengths();
        int numPoints = points[0].length;
        int numDims = points.length;
        double[][] toReturn = new double[numDims][numPoints];

        for (int i = 1; i < numPoints - 1; i++){
            for (int d = 0; d < numDims; d++){
                toReturn[d][i] = 3.0 /  chordLengths[i - 1] / chordLengths[i]*
                        (
                                chordLengths[i-1] * chordLengths[i - 1] * (points[d][i + 1] - points[d][i])
                                +
                                chordLengths[i]   * chordLengths[i]     * (points[d][i] - points[d][i - 1])
                        );
            }
        }

        // End rows are written only for dimensions 0 and 1, which matches the two special rows of
        // M.
        toReturn[0][0] = 3.0 * (points[0][1] - points[0][0]) / 2.0 / chordLengths[0];
        toReturn[1][0] = 3.0 * (points[1][1] - points[1][0]) / 2.0 / chordLengths[0];

        toReturn[0][numPoints - 1] = 6.0 * (points[0][numPoints - 1] - points[0][numPoints - 2]) / chordLengths[numPoints - 2];
        toReturn[1][numPoints - 1] = 6.0 * (points[1][numPoints - 1] - points[1][numPoints - 2]) / chordLengths[numPoints - 2];

        return toReturn;
    }

    /**
     * Calculates the point at parameter 0 <= t <= 1.
     * @return the point at parameter 0 <= t <= 1
     * @throws TridiagonalMatrixException if the M matrix is singular
     */
    public Point2D getPoint(int segment, double parameter) throws TridiagonalMatrixException {
        return multiply(
            getBlendingFunction(segment, parameter),
            getG(segment)
        );
    }

    /**
     * Gets the G matrix for the given segment.
     * @throws TridiagonalMatrixException if the M matrix is singular
     */
    public double[][] getG(int segment) throws TridiagonalMatrixException{
        // The tangent system is solved again on every call, once per sampled point.
        double[][] tangents = getInternalTangentVectors();

        return new double[][]{
            {points[0][segment], points[0][segment+1], tangents[0][segment], tangents[0][segment+1]},
            {points[1][segment], points[1][segment+1], tangents[1][segment], tangents[1][segment+1]}
        };
    }

    /**
     * Multiplies a vector with a 2xN matrix, giving a point.
     */
    public Point2D multiply(double[] dot, double[][] matrix){
        assert matrix.length == 2;
        assert dot.length == matrix[0].length;
        assert matrix[0].length == matrix[1].length;

	double x = 0.0;
	double y = 0.0;

        for (int i = 0; i < dot.length; i++){
            x += dot[i] * matrix[0][i];
            y += dot[i] * matrix[1][i];
        }

        return new Point2D.Double(x, y);
    }

    /**
     * Returns the value of the blending function for the spline for the given
     * control point P_k and a parameter t in the range [0, 1].
     */
    public double[] getBlendingFunction(int segment, double t){
        double[] chordLengths = findChordLengths();
        // These are the cubic Hermite basis functions, with the tangent terms scaled by the chord
        // length of the segment.
        return new double[]{
                2*t*t*t - 3*t*t + 1,
                -2*t*t*t + 3*t*t,
                t*(t*t-2*t+1) * chordLengths[segment],
                t*(t*t-t)     * chordLengths[segment]
        };
    }
}
