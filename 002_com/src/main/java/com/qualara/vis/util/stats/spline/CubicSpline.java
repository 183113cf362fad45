package com.qualara.vis.util.stats.spline;

import com.qualara.vis.model.TableRows;
import com.qualara.vis.util.Copyright;
import com.qualara.vis.util.SMath;
import com.qualara.vis.util.stats.StatResults;

import java.util.Arrays;
import java.util.LinkedList;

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

public class CubicSpline extends Splines {

    /** Returns the relationship between the input data values and the output line. */
    public StatResults compute(double[][] data, TableRows tableRows, double[] weights,
    		int numOfPoints, boolean conditionData, boolean cyclic) {

        int length = data[0].length;
        double[] x_values = new double[length];
        double[] y_values = new double[length];
        final LinkedList gaps = new LinkedList();
        // n is the number of points left after preprocessing; x_values is expected to be ascending
        // for the binary search in splint.
        int n = preprocessData(data, weights, x_values, y_values, gaps, cyclic);
    	double[][] points = new double[data.length][numOfPoints];
    	// Rows beyond x and y are filled with one constant value, taken from the range of the
    	// matching data rows.
    	for (int i = 2; i < points.length; i++) Arrays.fill(points[i], (SMath.min(data[i]) + SMath.max(data[i])) / 2);
    	// At least two points are needed to form an interval.
    	if (n < 2) {
            return new StatResults(new double[0][], new int[0][]);
    	}
        /* Calculate the 2nd derivatives for the spline */
        final double[] y2= spline(x_values, y_values, n, Double.POSITIVE_INFINITY, Double.POSITIVE_INFINITY);

        /* Calculate the interpolated values */
        final double delta= (x_values[n - 1]-x_values[0])/(numOfPoints - 1);
        for (int i = 0; i < numOfPoints; i++) {
            double x=  x_values[0] + delta * i;
            points[0][i]= x;
            if (conditionData && isContainedIn(x, gaps, delta)) {
            	points[1][i] = Double.NaN;
            } else {
            	points[1][i]= splint(x_values, y_values, y2, n, x); // y
            }
        }

    	return makeResult(points, data, tableRows);
    }

        /*
     * Calculates second derivatives for (x,y) data points so that cubic
     * spline interpolation can be done.
     */
    private static double[] spline(final double[] x, final double[] y, final int n, final double yp1, final double ypn) {
        final double[] u= new double[n - 1];
        final double[] y2= new double[n];
        double qn, un, p, sig;

        //Setup left hand side of the procedure
        if (yp1 > 0.99E30) {
            y2[0]= 0;
            u[0]= 0;
        } else {
            y2[0]= -0.5;
            u[0]= 3 / (x[1] - x[0]) * ((y[1] - y[0]) / (x[1] - x[0]) - yp1);
        }

        //Do the main decomposition loop
        for (int i = 1; i < n - 1; i++) {
            sig=(x[i]-x[i-1])/(x[i+1]-x[i-1]);
            p = sig * y2[i - 1] + 2;
            y2[i] = (sig - 1)/p;
            u[i]=(y[i + 1]-y[i])/(x[i+1]-x[i])-(y[i]-y[i-1])/(x[i]-x[i-1]);
            u[i]=(6*u[i] / (x[i+1]-x[i-1]) - sig * u[i-1])/p;
        }

        // Complete the boundry conditions
        if (ypn > 0.99E30) {
            qn= 0;
            un= 0;
        } else {
            qn= 0.5;
            un= 3 / (x[n-1]-x[n-2]) * (ypn - (y[n-1]-y[n-2]) / (x[n - 1]-x[n - 2]));
        }

        // With the natural boundary qn is 0, so this gives un, which is 0 in that case.
        y2[n - 1]=(un - qn * u[n - 2])/(qn * y2[n - 1] + 1);

        //Back substitution loop
        for (int k = n - 2; k >= 0; k--) {
            y2[k]= y2[k] * y2[k + 1] + u[k];
        }

        return y2;
    }

    /*
     *  Returns a double representing the interpolated value of the function at X
     */
    private static double splint(final double[] x, final double[] y, final double[] y2, final int n, final double target) {
        int hi= n - 1;
        int lo= 0;
        int midpoint;

        /* Implement a binary search to find limits of target */
        while (hi - lo > 1) {
            midpoint= (hi + lo) / 2;
            if (x[midpoint] > target) {
                hi= midpoint;
            } else {
                lo= midpoint;
            }
        }

        double h= x[hi]-x[lo];
        // Duplicate x values make an interval of zero width and cannot be interpolated.
        if (h == 0) {
                throw new IllegalArgumentException("'h' parameter in Spline was zero");
        }
        double a= (x[hi]-target)/h;
        double b= (target-x[lo])/h;
        return a * y[lo] + b * y[hi]
                        + ((a * a * a - a) * y2[lo] + (b * b * b - b) * y2[hi]) * (h * h) / 6.0;
    }

}
