package com.qualara.vis.util.stats;

import com.qualara.vis.exception.BadParameterException;
import com.qualara.vis.specification.statistic.SmoothMethodType;
import com.qualara.vis.util.Log;

import java.util.Arrays;

/**
*** Several routines needed by the robust smoother.
**/
public class LinearStat
{
    // data[column][row]
    public static final void stand( double data[][], double xm, double xst,
                                    int r1, int r2, int icol )
    {
        if ( xst == 0 )
            return;
        int i;
        for ( i=r1; i < r2; i++ )
            data[icol][i] = ( data[icol][i]-xm ) / xst;
    }


    /**
     * This is the inverse of stand for the same xm and xst, and it also skips a zero scale.
     */
    public static final void unstand( double data[][], double xm, double xst,
                                      int r1, int r2, int icol )
    {
        if ( xst == 0 )
            return;
        int i;
        for ( i=r1; i < r2; i++ )
            data[icol][i] = data[icol][i] * xst + xm;
    }


    //-- Cholesky decomposition of symmetric matrix a.  Returns true if not positive definite
    private static boolean symdet ( double a[][], int nx )
    {
        int i, j, k;
        double y, z, d;
        for ( i=0; i < nx; i++ )
        {
            for ( j=0; j <= i; j++ )
            {
                d = a[j][i];
                if ( i == j )
                {
                    for ( k=j-1; k >= 0; k-- )
                    {
                        y = a[i][k];
                        z = y * a[k][k];
                        a[i][k] = z;
                        d -= y * z;
                    }
                    if ( d <= 0 )  return true;
                    // Storing 1/d on the diagonal lets symsol multiply instead of divide.
                    a[i][i] = 1.0 / d;
                }
                else
                {
                    for ( k=j-1; k >= 0; k-- )
                        d -= a[i][k] * a[j][k];
                    a[i][j] = d;
                }
            }
        }
        return false;
    }


    //-- Solves for x using the decomposition produced by symdet
    private static void symsol ( double a[][], double b[], double x[], int nx )
    {
        int i, k;
        double y;
        if ( nx == 1 )
            x[0] = b[0] * a[0][0];
        else
        {
            for ( i=0; i < nx; i++ )
            {
                y = b[i];
                for ( k=i-1; k >= 0; k-- )
                    y -= a[i][k] * x[k];
                x[i] = y;
            }
            for ( i=nx-1; i >= 0; i-- )
            {
                y = x[i] * a[i][i];
                for ( k=i+1; k < nx; k++ )
                    y -= a[k][i] * x[k];
                x[i] = y;
            }
        }
    }


    /**
     * Invert symmetric matrix a, the result will be returned in the same
     * matrix. 
     * @return The determinant of a. If the determinant is zero the
     * matrix can't be inverted. 
    **/
    public static double inverse(double a[][]) {
    	double det = 1d;
    	final int n = a.length;
        double[][] w = new double[n][n];
        if (a[0][0] == 0)
            return 0;
        int l, i, j;
        for (l = 0; l < n; l++) {
            for (i = 0; i < n - 1; i++) {
                w[i][0] = a[i + 1][0] / a[0][0];
            }
            w[n - 1][0] = 1 / a[0][0];
            // The determinant is the product of the successive pivots.
            det *= a[0][0];
            for (j = 0; j < n; j++) {
                for (i = 0; i < n; i++) {
                    if (j < n - 1) {
                        if (i < n - 1)
                            w[i][j + 1] = a[i + 1][j + 1] - a[0][j + 1]
                                    * w[i][0];
                        else
                            w[i][j + 1] = -a[0][j + 1] * w[i][0];
                    }
                }
            }
            for (j = 0; j < n; j++) {
                for (i = 0; i < n; i++) {
                    if (j < n - 1)
                        a[i][j] = w[i][j + 1];
                    else
                        a[i][j] = w[i][0];
                }
            }
        }
        return det;
    }
    

    /**
    *** Fits nonlinear model to x, y data.
    */
    public static double[] polynomialWLS( double[][] x, double wt[],
	    double[] breakpoint, int r1, int r2, int nCol,
	    int degree, SmoothMethodType model,
	    Double fixedIntercept
	) throws BadParameterException {
    	if (fixedIntercept != null) {
	    	return polynomialNoInterceptWLS(x, wt, breakpoint, r1, r2, nCol, degree,
		model, fixedIntercept);
    	}
    	double [] rslt = new double[] { Double.NaN };
        int i, j, k, m;
        // Index of the y column; the columns before it are predictors
        int iy = nCol - 1;

        // Define nx, the number of terms required for the model
        int nx = 1 + iy*degree;
        if (model == SmoothMethodType.PIECEWISE) {
            if (breakpoint == null) {
                Log.severe("LinearStat", "polynomialWLS", "Error: No cutpoints specified for piecewise model.");
                return null;
            }
            if (nCol != 2) {
                Log.severe("LinearStat", "polynomialWLS", "Error: Piecewise model requires one x and one y variable.");
                return null;
            }
            if (degree != 1) {
                Log.severe("LinearStat", "polynomialWLS", "Error: Piecewise model requires degree 1 (LINEAR).");
                return null;
            }
            // Piecewise terms are the constant, x, and one hinge max(0, x - b) per breakpoint.
            nx = 2 + breakpoint.length;
        }
        if ( nx < 1 ) return rslt;
        double xv[] = new double[nx];
        double xmean[] = new double[nx];
        double xx[][] = new double[nx][nx];
        double bk[][] = new double[nx][nx];
        double xy[] = new double[nx];
        double xd;

        //-- Collect the means and SS and CP for the (x,y) data
        double y, yd, ym = 0;
        double wi, sw = 0;
        // wi is only overwritten when weights exist, so it stays 1 for unweighted data.
        wi = 1;
        for ( i=r1; i < r2; i++ )
            {
            if ( wt != null )
                wi = wt[i];
            if ( !isComplete( wi, iy, x, i, model ) )
                continue;

            //-- Get next (y,x) values
            y = x[iy][i];
            if ( model == SmoothMethodType.POWER )
                y = Math.log(y);
            sw += wi;
            // A running weighted mean (Welford-style) avoids large raw sums. Deviations are taken
            // around the means as they are updated, so xx and xy become centered cross-products.
            yd = y - ym;
            ym += wi * yd/sw;
            if (model == SmoothMethodType.PIECEWISE) {
                xv[1] = x[0][i];
                for (j = 0; j < breakpoint.length; j++) {
                    xv[j+2] = 0.0;
                    if (x[0][i] > breakpoint[j]) {
                        xv[j+2] = x[0][i] - breakpoint[j];
                    }
                }
            } else if ( degree > 0 )
                {
                //-- Get next x terms and accumulate xx, xy, xsum[]
                m = 1;
                for ( k=0; k < iy; k++ )
                    {
                    xd = x[k][i];
                    if ( model == SmoothMethodType.LOG || model == SmoothMethodType.POWER )
                    	xd = Math.log( xd );
                    xv[m] = xd;
                    m++;
                    for ( j=1; j < degree; j++, m++ )
                        xv[m] = xv[m-1] * xd;
                    }
                }
            // accumulate xx and xy
            for ( m=1; m < nx; m++ )
                {
                xd = wi * ( xv[m]-xmean[m] );
                xmean[m] += xd / sw;
                xy[m] += xd * ( y-ym );
                for ( k=1; k <= m; k++ )
                    xx[k][m] += xd * ( xv[k]-xmean[k] );
                }
            }
        // Because the data are centered, the constant term decouples and xx[0][0] just holds the
        // total weight.
        xx[0][0] = sw;
        double b[] = new double[nx];

        if ( degree > 0 )
            {
            //-- Copy xx to bk in case xx must be shortened (if singular)
            for ( i=0; i < nx; i++ )
                System.arraycopy( xx[i], 0, bk[i], 0, nx );
            //-- Remove X terms and terms whose values do not vary
            while ( symdet( xx, nx ) )
                {
                if ( --nx == 0 )
                    return rslt;
                for ( i=0; i < nx; i++ )
                    System.arraycopy( bk[i], 0, xx[i], 0, nx );
                }
            //-- Store means, then solve by symetric method
            for ( j=1; j < nx; j++ )
                xx[j][0] = xmean[j];
            symsol( xx, xy, b, nx );
            }

        //-- Compute the value of the constant term
        b[0] = ym;
        for ( j=1; j < nx; j++ )
            b[0] -= xmean[j] * b[j];

        //-- All done
        return b;
    }
    
    /**
     * Fits polynomial to x, y data with fixed intercept.
     * @return An array holding only Double.NaN is returned in case the
     * polynomial can't be calculated.
    **/
    public static double[] polynomialNoInterceptWLS( double[][] x, double wt[],
    		double[] breakpoint, int r1, int r2, int nCol,
    		int degree, SmoothMethodType model,
    		double fixedIntercept
    ) throws BadParameterException {
    	// Degree 0 with a fixed intercept leaves nothing to fit.
    	if (degree == 0) {
    		throw new BadParameterException("polynomial", "Cannot have" +
    		" fixed intercept with degree 0 polynomial.");
    	}
    	if (degree == 1) {
    		final BasicStats basicStats = new BasicStats(x, wt);
    		final double xMean = basicStats.getMean(0);
    		final double yMean = basicStats.getMean(1);
    		// x * m + y0 = yMean
    		final double m = (yMean - fixedIntercept)/xMean;
    		return new double[] { fixedIntercept, m };
    	}
    	int j = 0;
        int k = 0;
        int m = 0;
        // Index of the y column; the columns before it are predictors
        int ny = nCol - 1;
        // Define nx, the number of terms required for the model
        int nx = ny * degree;
        if (model == SmoothMethodType.PIECEWISE) {
            if (breakpoint == null) {
                Log.severe("LinearStat", "polynomialWLS", "Error: No cutpoints specified for piecewise model.");
                return null;
            }
            if (nCol != 2) {
                Log.severe("LinearStat", "polynomialWLS", "Error: Piecewise model requires one x and one y variable.");
                return null;
            }
            if (degree != 1) {
                Log.severe("LinearStat", "polynomialWLS", "Error: Piecewise model requires degree 1 (LINEAR).");
                return null;
            }
            nx = 2 + breakpoint.length;
        }
        final double xv[] = new double[nx];
        final double xx[][] = new double[nx][nx];
        final double bk[][] = new double[nx][nx];
        final double xy[] = new double[nx];
        double xd = 0;

        //-- Collect the means and SS and CP for the (x,y) data
        double y = 0;
        double wi = 0;
        for ( int i=r1; i < r2; i++ )
            {
        	wi = wt == null ? 1 : wt[i];
            if ( !isComplete( wi, ny, x, i, model ) )
                continue;

            //-- Get next (y,x) values
            y = x[ny][i] - fixedIntercept;
            if ( model == SmoothMethodType.POWER )
                y = Math.log(y);
            if (model == SmoothMethodType.PIECEWISE) {
                xv[0] = x[0][i];
                for (j = 0; j < breakpoint.length; j++) {
                    xv[j+1] = 0.0;
                    if (x[0][i] > breakpoint[j]) {
                        xv[j+1] = x[0][i] - breakpoint[j];
                    }
                }
            } else if ( degree > 0 )
                {
                //-- Get next x terms and accumulate matrix xx
                m = 0;
                for ( k=0; k < ny; k++ )
                    {
                    xd = x[k][i];
                    if ( model == SmoothMethodType.LOG || model == SmoothMethodType.POWER)
                    	xd = Math.log( xd );
                    xv[m] = xd;
                    m++;
                    for ( j=1; j < degree; j++, m++ )
                        xv[m] = xv[m-1] * xd;
                    }
                }
            // accumulate xx and xy
            for ( k=0; k < nx; k++ )
                {
                xy[k] += wi * y * xv[k];
                for ( j=0; j <= k; j++ )
                    xx[j][k] += wi * xv[j] * xv[k];
                }
            }

        //-- Copy xx to bk in case xx must be shortened (if singular)
        for ( int i=0; i < nx; i++ )
            System.arraycopy( xx[i], 0, bk[i], 0, nx );
        //-- Remove X terms and terms whose values do not vary
        while ( symdet( xx, nx ) )
            {
            if ( --nx == 0 )
                return new double[]{Double.NaN};
            for (int i=0; i < nx; i++ )
                System.arraycopy( bk[i], 0, xx[i], 0, nx );
            }
        double b[] = new double[nx];
        symsol( xx, xy, b, nx );
        // result[0] is the fixed intercept and the remaining entries are the fitted slopes,
        // possibly fewer when terms were dropped.
        double[] result = new double[nx+1];
        result[0] = fixedIntercept;
        System.arraycopy(b, 0, result, 1, b.length);
        return result;
    }
    
    /**
     * Rejects non-positive weights, NaN values, and for LOG or POWER any non-positive value, since
     * the log is taken.
     */
    private static boolean isComplete(double wt, int iy, double[][] x, int i, SmoothMethodType model) {
        boolean valid = true;
        if ( wt > 0 )
            for ( int j=0; j <= iy; j++ )
                {
                if ( Double.isNaN(x[j][i]) )
                    { valid = false;  break; }
                if ((model == SmoothMethodType.LOG  ||  model == SmoothMethodType.POWER)  &&  x[j][i] <= 0 )
                    { valid = false;  break; }
                }
        else
            valid = false;
        return valid;
    }


    /**
    *** Prediction of polynomial model at value x.
    */
    public static double polynomialPrediction( double bk[], double x, double y, double[] breakpoint,
                int ny, int degree, SmoothMethodType model )
    {
        double sf = Double.NaN;
        int    j, m;
        int    dm1 = ny-1;

        // Check for insufficient coefficients
        if ( bk == null ) return sf;
        if ( bk.length < 1 ) return sf;
        // A single coefficient is a constant prediction.
        if ( bk.length < 2 ) return bk[0];

        if ( model == SmoothMethodType.LOG )
            sf = bk[0] + bk[1] * Math.log( x );
        else if ( model == SmoothMethodType.POWER )
            sf = Math.exp(bk[0]) * Math.pow( x, bk[1] );
        else if (model == SmoothMethodType.PIECEWISE) {
            m = 2;
            sf = bk[0] + bk[1]*x;
            for (j = 0; j < breakpoint.length; j++) {
                if (x > breakpoint[j]) {
                    if (m < bk.length) {
                        sf += bk[m]*(x - breakpoint[j]);
                    }
                    m++;
                }
            }
        } else if ( model == SmoothMethodType.POLYNOMIAL )
        {
            m = 1;
            double xv;
            sf = bk[0];
            double sw;
            for ( int k=0; k < dm1; k++ )
            {
                // Only two predictors are supported: the first uses x and all later ones use y.
                sw = (k > 0) ? y : x;
                xv = 1.0;
                for ( j=0; j < degree; ++j )
                {
                xv *= sw;
                if ( m < bk.length ) sf += bk[m] * xv;
                m++;
                }
            }
        }
        return sf;
    }


    /**
    *** Robust (x,y) data smoothing.
    *
    * Don't modify x!
    */
    public static double[] robustWLS( double[][] x, double[] wt, double[] breakpoint,
                 int r1, int r2, int nCol, int degree, SmoothMethodType model,
                 RobustWeightingFunction method, Double fixedIntercept)
	   throws BadParameterException {
        int ir, nm, nx, m1, m2;
        int iter = 0;
        // Index of the y column; the columns before it are predictors
        int iy = nCol - 1;
        int maxit = 10;
        int no = x[0].length;
        ir = r2 - r1;
        // Define nx, the number of terms required for the model
        nx = 1 + iy*degree;
        
        //-- If no meaningful solution, or too short to continue
        if ( ir <= nx || ir <= 3 )
            return null;
        //-- Work arrays for the robust smoothing
        double bm1[] = new double[nx];
        double bk[] = null;
        double rwt[] = new double[no];
        double dif[] = new double[ir];
        double absx[] = new double[ir];
        double am = 0;

        //-- Positions of the median within the weighted count
        nm = OrderStat.freqN(x[iy], wt, r1, r2);
        // Example: nm = 7 gives m1 = 4 and m2 = 4, while nm = 8 gives m1 = 4 and m2 = 5, so the
        // two indices average to the median.
        m1 = (nm+1) / 2;
        m2 = nm - m1 + 1;

        //-- Start with the case weights as robustness weights
        double wi, cm;
        wi = 1;   // unweighted
        int i;
        for ( i=0; i < no; ++i )
            rwt[i] = ( wt != null ) ? wt[i] : 1;

        //-- Repeat iteratively, reweighing to pull in extreme points (ends)
        boolean repeat = true;
        while ( repeat )
            {
            //-- Stop after maxit iterations
            if ( ++iter > maxit )
            	{ return bk; }

            //-- Compute a weighted regression and get prediction errors
            bk = polynomialWLS( x, rwt, breakpoint, r1, r2, nCol, degree, model, fixedIntercept );
            // compare with the prior coefficients
            cm = 0;
            double t = 0;
            double s;
            for ( int k=0; k < Math.min( nx, bk.length ); ++k )
                {
                s = bk[k];
                cm = cm + Math.abs(s);
                t = t + Math.abs(s-bm1[k]);
                bm1[k] = s;
                }

            // check convergence
            if ( t < 1e-7 * cm )
                repeat = false;
            ir = 0;
            for ( i=r1; i < r2; i++ )
                {
                s = polynomialPrediction( bk, x[0][i], x[iy-1][i], breakpoint, nCol, degree, model );
                dif[ir] = x[iy][i] - s;
                ir = ir + 1;
                }

            // On the first pass, find the scale from the median absolute deviation
            if ( iter == 1 )
                {
                // copy the differences for sorting; excluded cases become NaN and sort last
                for ( i=0; i < ir; i++ )
                    absx[i] = ( wt != null && !( wt[r1+i] > 0 ) ) ? Double.NaN : dif[i];
                Arrays.sort(absx);
                am = 0.5 * ( absx[m1-1]+absx[m2-1] );
                // compute absolute differences from am
                for ( i=0; i < absx.length; i++ )
                    absx[i] = Math.abs(absx[i]-am);
                // resort and calculate median
                Arrays.sort(absx);
                // This is the median absolute deviation of the residuals around their median.
                am = 0.5 * ( absx[m1-1]+absx[m2-1] );
                // if the median absolute deviation is not significant return bk (least squares fit)
                if ( am < 1e-7 )
                    return bk;
                // Residuals are scaled by 0.6745/MAD, which makes them comparable to a standard
                // normal scale, and the scale is fixed after the first pass.
                am = 0.6745 / am;
                }
            ir = 0;
            for ( i=r1; i<r2; i++ )
                {
                s = dif[ir]*am;
                s = Math.abs(s);
                s = method.compute(s, 0, dif[ir]*am);
                if ( wt != null )
                    wi = wt[i];
                // The robustness weight is multiplied by the case weight, so an excluded case
                // stays excluded.
                rwt[i] = s * wi;
                ir = ir + 1;
                }
            }

        return bk;
    }

}
