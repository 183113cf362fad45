package com.qualara.vis.util;

import com.qualara.vis.util.stats.Distribution;

import java.awt.geom.Line2D;

public final class SMath {



	public static final double FLOAT_EPSILON = 1E-6;
	public static final double DOUBLE_EPSILON = 2.2e-16;

    /** Represents an unreasonably large value. **/
	public static final double HUGE = 1.0e75;


    /** Represents an unreasonably small value. **/
	public static final double TINY = 1.0e-75;
	private static final int MAX_PRECISION = 8;
    private static final double SCIENTIFIC_UPPER = 1e8;
    private static final double SCIENTIFIC_LOWER = 1e-3;

    /**
     * How near do we have to be to a value to assume it is equal to that value.
     */
    public static final double FUZZ = 1.0e-7;

    public static final double EPSILON = 1e-15;
	public static final double ONE_PLUS_EPSILON = 1.0+EPSILON;
	public static final double ONE_MINUS_EPSILON = 1.0-EPSILON;


    /**
     * A value large enough to serve as a substitute for infinity in
     * approximate calculations on chart data.
     */
    public static final double BIG = 1e15;


    public static final int BILLION = 1000 * 1000 * 1000;


    public static final double ONE_PLUS_FUZZ = 1.0 + FUZZ;

	/**
	 * returns the time in milliseconds taken to run a fixed multiplication loop
	 */
	public static final long performanceScalingFactor() {
		final long startTime = System.currentTimeMillis();
		iterateMultiply( 10000000 );
		final long endTime = System.currentTimeMillis();
		return endTime - startTime;
	}

	/**
	 * Runs <code>divisor</code> multiply-add iterations as a benchmark workload.
	 */
	private static double iterateMultiply( int divisor ) {
		double result = 0d;
		for (int i = 0; i < divisor; i++) {
			result += i * ( i / 1000d );
		}
		return result;
	}


    /**
     * Returns whether automatic scientific notation axes ticks should be used.
     */
    public static final boolean useScientific( double x )
    {
        boolean use = false;

        // Zero itself never switches to scientific notation, though nonzero values below 1e-3 do.
        if ((x != 0.0) && (Math.abs(x) < SCIENTIFIC_LOWER)) use = true;
        if (Math.abs(x) >= SCIENTIFIC_UPPER) use = true;

        return use;
    }

    public static final double log10(double x) {
        return logB(x, 10.0);

    }

   public static final double logB(double x, double base) {
          return Math.log(x)/Math.log(base);
   }

    /**
     * If we are given 0.00123 then we return 0.001
     */
    public static double lowestPowerOf10( double x ) {
        // A zero or negative input has no finite logarithm.
        assert x > 0;
        return Math.pow( 10, Math.floor( log10( x ) ) );
    }


    public static double lowerPower( double x, double base ) {
        assert x > 0  &&  base > 0;
        // Base 1 has no powers to step through, so x is returned as is.
        if( base == 1 ) return x;
        final double logBX = SMath.logB(x,base);
        // With a base below 1, powers shrink as the exponent grows, so the ceiling gives the lower
        // power.
        return base > 1 ? Math.pow(base, Math.floor(logBX)) : Math.pow(base, Math.ceil(logBX));
    }


    public static double higherPower( double x, double base ) {
        assert x > 0  &&  base > 0;
        if( base == 1 ) return x;
        final double logBX = SMath.logB(x,base);
        return base > 1 ? Math.pow(base, Math.ceil(logBX)) : Math.pow(base, Math.floor(logBX));
    }

    //Returns 0 if the sign of x is 0,1 if positive, and -1 if negative.
    public static double sign( double x ) {
        return (x > 0 ? 1.0 : x < 0 ? -1.0 : 0.0);
    }



    public static double roundMin( double min, double increment, double origin ) {
        // b is the grid point at or below min; adding FUZZ lets values just below a grid line snap
        // onto it. For example 2.9999999 with step 1 from origin 0 gives 3.
        double b = origin + Math.floor( (min-origin)/increment ) * increment;
        return b + Math.floor( (min-b)/increment + FUZZ ) * increment;
    }

	
    public static double roundMax( double max, double increment, double origin ) {
        double b = origin + Math.ceil( (max-origin)/increment ) * increment;
        // Mirrors roundMin: subtracting FUZZ keeps a value just above a grid line from moving up a
        // whole step.
        return b + Math.ceil( (max-b)/increment - FUZZ ) * increment;
    }
    

    /**
    * Returns a tolerance relative to the given range.
    */
   public static double computeTolerance( double min, double max ) {
       double tol = FLOAT_EPSILON*( max-min );

       // fall back when the range is empty or the maximum is zero
       if( tol == 0d ) tol = FLOAT_EPSILON*max;
       if( tol == 0d ) tol = FLOAT_EPSILON;
       return tol;
   }


    /** Utility method to  test for less than or equality between double
     * values, treating values that are equal within the relative
     * tolerance of {@link #equals(double, double)} as equal.
     */
    public static boolean lessThanEqual( double a, double b ){
        return a <= b ? true : equals( a, b );
    }

    /** Utility method to  test for greater than or equality between double
     * values, treating values that are equal within the relative
     * tolerance of {@link #equals(double, double)} as equal.
     */
    public static boolean greaterThanEqual( double a, double b ){
        return a >= b ? true : equals( a, b );
    }


    /** Utility method to  test float for greater than or equality between
     * values.
     *
     */
    public static boolean greaterThanEqual( float a, float b ){
        return  a >= b ? true : equals( a, b );
    }


    /**  Utility method to test for DOUBLE equality between
     * values, using a relative error of DOUBLE_EPSILON.
     */
    public static boolean equals( double a, double b ) {
        // The tolerance is relative, so any nonzero value compared with zero is unequal unless it
        // is exactly zero.
        return a == b || ( Math.abs( a - b ) <= DOUBLE_EPSILON*(Math.abs(a)+Math.abs(b))  );
    }



    /** Utility method to test for FLOAT equality between
     * values, using a relative error of FLOAT_EPSILON.
     */
    public static boolean equals( float a, float b ) {
        return a == b || Math.abs(a-b) <= FLOAT_EPSILON * ( Math.abs(a)+Math.abs(b) ) ;
    }


	/**
	 * Returns the number of decimal places needed to show the significant
	 * digits of <code>x</code>, limited to MAX_PRECISION.
	 */
	public static int getMostSignificantDigits( double x ) {

		final double jSpace = Math.pow( 10, MAX_PRECISION );

		if ( x == 0.0 ) return 0;

		double fp = x = Math.abs( x );
		// Subtracting DOUBLE_EPSILON keeps an exact power of ten from rounding one place too far.
		double pwr = -log10( x ) - DOUBLE_EPSILON;
		int i = (int) Math.ceil( pwr );
		double divisor = Math.pow( 10, -i );

		long ml = Math.round( jSpace * Math.abs( Math.IEEEremainder( x, divisor ) / divisor ) );
		fp = ml / jSpace;
		assert fp >= 0 && fp < 1.0 : "Fraction was " + fp;
		// Each pass adds a decimal place until the remaining fraction vanishes or MAX_PRECISION is
		// reached.
		while ( fp > 1 / jSpace && i < MAX_PRECISION ) {
			i++;
			divisor = Math.pow( 10, -i );
			fp = Math.abs( Math.IEEEremainder( x, divisor ) / divisor );
		}
		return i;
	}



	public static double stdev( double[] v ) {
		final double m = mean( v );

		double sigsqrsum = 0d;
		int N = v.length;
		for( int i=0; i<v.length; i++ ) {
			if( Double.isNaN( v[i] ) ) {
				N--;
			} else {
				sigsqrsum += ( v[i]-m ) * ( v[i]-m );
			}
		}
		// NaN entries are not counted; fewer than two valid values give NaN.
		if( N <=1 ) {
			return Double.NaN;
		} else {
			return Math.sqrt( sigsqrsum / (N-1) );
		}
	}

	public static double mean( double[] x ) {
		double sum = 0d;
		int N = x.length;
		for( int i=0; i<x.length; i++ ) {
			if( Double.isNaN( x[i] ) ) {
				N--;
			} else {
				sum += x[i];
			}
		}
		// An empty or all-NaN array gives 0/0, which is NaN.
		return sum/N;
	}

	public static double min( double[] x ) {
		double min = Double.NaN;
		int i = 0;
		// Skips leading NaN entries; an all-NaN or empty array returns NaN.
		while( Double.isNaN( min ) && i < x.length ) {
			min = x[i++];
		}
		for( ; i<x.length; i++ ) {
			if( !Double.isNaN(x[i]) ) min = Math.min( min, x[i] );
		}
		return min;
	}

	public static double max( double[] x ) {
		double max = Double.NaN;
		int i = 0;
		while( Double.isNaN( max ) && i < x.length ) {
			max = x[i++];
		}
		for( ; i<x.length; i++ ) {
			if( !Double.isNaN(x[i]) ) max = Math.max( max, x[i] );
		}
		return max;
	}

	/**
	 * x[1] holds weights that are summed for rows whose value and weight are both non-NaN. The int
	 * accumulator truncates each fractional weight.
	 */
	public static double count( double[][] x ) {
		int N = 0;
		for( int i=0; i<x[0].length; i++ ) {
			if( !Double.isNaN(x[0][i]) && !Double.isNaN(x[1][i]) ) N += x[1][i];
		}
		return N;
	}

	public static int count( double[] x ) {
		int N = 0;
		for( int i=0; i<x.length; i++ ) {
			if( !Double.isNaN(x[i]) ) N++;
		}
		return N;
	}

    public static double weightedMean( double[] y, double[] wght ) {
        if( wght == null ) return mean( y );

        double sum = 0d;
        double sumw = 0d;

        for( int j=0; j<y.length; j++ ) {
            // The negated test drops zero, negative and NaN weights together.
            if( Double.isNaN( y[j] ) || !( wght[j] > 0d ) ) continue;
            sum += y[j]*wght[j];
            sumw += wght[j];
        }
        return sum / sumw;
    }

    public static double weightedStdev( double[] y, double[] wght ) {
        if( wght == null ) return stdev( y );
        double ybar = weightedMean( y, wght );

        double ssq = 0d;    double sumw = 0d;
        for( int j=0; j<y.length; j++ ) {
            if( Double.isNaN( y[j] ) || !( wght[j] > 0d ) ) continue;
            ssq += ( y[j]-ybar )*( y[j]-ybar ) * wght[j];
            sumw += wght[j];
        }
        // Total weight is treated as a count of frequencies; one or less gives NaN.
        if( sumw <= 1d ) {
            return Double.NaN;
        } else {
            return Math.sqrt( ssq / ( sumw-1 ) );
        }
    }


    public static double sumSquares( double[] x, double xbar, double[] y, double ybar ) {
        double sum = 0d;
        assert x.length == y.length;
        for( int j=0; j<x.length; j++ ) {
            // if either x or y is NaN, discard the data point.
            if( Double.isNaN( x[j]+y[j] ) )  continue;
            sum += ( x[j]-xbar ) * ( y[j]-ybar );
        }
        return sum;
    }

	public static boolean isOdd( int x ) {
		return x % 2 != 0;
	}

	/**
	 * Returns the sum of the values in the array.
	 * @param rgv the array over which to compute the sum.
	 * @return the sum of the values in the array.
	 */
	public static double sum (double[] rgv) {
		double dbl = 0.0;
		for (int i = 0; i < rgv.length; i++) {
			if (!Double.isNaN(rgv[i])) {
				dbl += rgv[i];
			}
		}
		return dbl;
	}


    public static double hypot( double a, double b ) {
        return Math.sqrt( a*a + b*b );
    }

    public static boolean isValid( float f ) {
        return !Float.isInfinite( f ) && !Float.isNaN( f );
    }

    public static boolean isValid( double d ) {
        return !Double.isInfinite( d ) && !Double.isNaN( d );
    }


    public static final float peg( float value, float min, float max ) {
         return value < min ? min : value > max ? max : value;
    }



    /**
     * Returns the point where the line through the reference line intersects
     * the line through <code>p1</code> and <code>p2</code>, interpolated
     * between <code>p1</code> and <code>p2</code>.
     * <p>
     * If the lines are parallel the result is meaningless.
     *
     * @param plotReferenceLine a line segment drawn across the bounds of the plot.
     * @param p1 the first point of the second line.
     * @param p2 the second point of the second line.
     * @return the intersection point.
     */
   public static float[] getIntersection( Line2D plotReferenceLine, float[] p1, float[] p2 ) {
        // A vertical reference line gives an infinite slope, which the branch below handles.
        float a1 = (float)((plotReferenceLine.getY2()-plotReferenceLine.getY1()) / (plotReferenceLine.getX2()-plotReferenceLine.getX1()));
        float b1 = (p2[1]-p1[1]) / (p2[0]-p1[0]);
        float c1 = (float)(plotReferenceLine.getY1() - a1*plotReferenceLine.getX1());
        float c2 = p1[1] - b1*p1[0];
        float x, y;
        if (Double.isInfinite(a1)) {
            x = (float)plotReferenceLine.getX1();
        } else {
            if (Double.isInfinite(b1)) {
                x = p1[0];
            } else {
                x = (c2 - c1) / (a1-b1);
            }
        }
        // d is the fraction along p1 to p2 in x; for a vertical segment it is infinite or NaN, so
        // the fraction is taken in y instead.
        float d = (x - p1[0]) / (p2[0] - p1[0]);
        if (Float.isInfinite(d) || Float.isNaN(d)) {
            y = (a1 * x + c1 - p1[1])/(p2[1] - p1[1]);
        } else {
            y = d;
        }
        return interpolateArrays( p1, p2, y );
    }

  /**
      * Both arrays must have the same length.
     */
    public static float[] interpolateArrays( float[] ar1, float[] ar2, float x ) {
        assert ar1.length == ar2.length;

        float[] t = new float[ar1.length];
        for( int i=0; i<t.length; i++ ) {
            t[i] = (1-x)*ar1[i] + x*ar2[i];
        }
        return t;
    }

    public static float interpolate( double d, double min, double max ) {
        return (float)( d*max + (1-d)*min );
    }



    public static double atanh( double x ){
        return .5d * Math.log( ( 1+x )/( 1-x ) );
    }

    public static double asn( double x ){
        return 2d * Math.asin( Math.sqrt( x ) );
    }

    public static double sn( double x ){
        double y = Math.sin( x/2 );
        return y*y;
    }


    public static double logit( double x ){
        return Math.log( x/(1-x) );
    }

    public static double probit ( double x ){
    	return Distribution.NORMAL.cdfinv( x, 0, 1 );
    }

    public static double tanh( double x ){
        double y = Math.exp( 2*x );
        return ( y-1 )/( y+1 );
    }

    public static double logiti( double x ){
        double y = Math.exp( x );
        return y/( y+1 );
    }



    public static int floor( double x ) {
        // Truncates toward zero, so negative values round up: -1.5 gives -1.
        return (int)x;
    }

    public static double findRange( double[] x ) {
        return max( x )-min( x );
    }

    public static double euclideanSquaredDistance( double[][] r, int a, double b[][], int j ){
        assert b.length == r.length;
        double d = 0d;
        for( int i=0; i<r.length; i++ ){
            double dum = r[i][a] - b[i][j];
            d += dum*dum;
        }
        return d;
    }

    public static double euclideanDistance( double[][] r, int a, double b[][], int j ){
        return Math.sqrt( euclideanSquaredDistance(r,a,b,j) );
    }

    public static double euclideanSquaredDistance( float[][] r, int a, float b[][], int j ){
        assert b.length == r.length;
        double d = 0d;
        for( int i=0; i<r.length; i++ ){
            double dum = r[i][a] - b[i][j];
            d += dum*dum;
        }
        return d;
    }

    public static double euclideanDistance( float[][] r, int a, float b[][], int j ){
        return Math.sqrt( euclideanSquaredDistance(r,a,b,j) );
    }

    
    public static boolean isInteger( double x ) {
    	// Values outside int range never count as integers.
    	return x == (int)x;
    }





    public static double normal( double x, double xbar, double sigma ){
        x -= xbar;
        return Math.exp( -x*x/2/sigma/sigma ) / sigma / Math.sqrt( 2*Math.PI );
    }

    public static double gamma( double x ) {
        return Math.exp( lnGamma( x ) );
    }

    /**
     * Log gamma evaluated at <code>x</code>
     */
    public static double lnGamma( double x ) {
        //polynomial in Gamma Function
        double gSeries
            = 1.000000000190015 + 76.18009172947146 / ( x+1 )
           - 86.50532032941678 / ( x+2 ) + 24.01409824083091 / ( x+3 )
           - 1.231739572450155 / ( x+4 ) + .1208650973866179e-2 / ( x+5 )
           - 0.5395239384953e-5 / ( x+6 );
        // Lanczos approximation; the result holds only for positive x.
        return Math.log( 2.5066282746310007 * gSeries / x )
                 - ( x+5.5-( x+0.5 ) * Math.log( x+5.5 ) );
    }

    /**
     * Returns whether <code>theta</code> is, within a small tolerance,
     * a multiple of a right angle.
     * @param theta the angle of the line from the x-axis.
     */
    public static boolean isRightAngle( double theta ) {
        // The product is zero only at multiples of a right angle.
        return Math.abs( Math.cos( theta )*Math.sin( theta ) ) < 1e-6;
    }
}
