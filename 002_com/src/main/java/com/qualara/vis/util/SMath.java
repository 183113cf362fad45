package com.qualara.vis.util;

import com.qualara.vis.util.stats.Distribution;

import java.awt.geom.Line2D;

/**
 * Static methods that perform common math tasks.
 */
public final class SMath
{

    /** HUGE is a close approximate to the largest double which can beused safely (it can be squared) */
    public static final double HUGE = 1e75;
    /** TINY is the reciprocal of HUGE - it is close to the smallest reasonable number.*/
    public static final double TINY = 1e-75;
    /**
     * An approximate value for the greatest relative precision possible in floating-point 
     * arithmetic for a double floating-point number.
     */
    public static final double DOUBLE_EPSILON = 2.2e-16;
    /**
     * An approximate value for the greatest relative precision possible in floating-point 
     * arithmetic for a float floating-point number.
     */
    public static final double FLOAT_EPSILON = 1e-6;
    // a heuristic parameter for how many digits to display
    // on the majority of axis (with specific exception for the
    // region between 0 and 1.0).

    /** Maximum possible symbols displayed on an axis.  Used in heuristic calculations for an "attractive" label set. */
    private static final int MAX_PRECISION = 8;
    // the following bounds are used in deciding when an axis:
    // - has huge/tiny magnitudes, or
    // - has a large range of raw variables values
    // and, thus, should be displayed using scientific notation
    // configure so 100,000,000 will be scientific:
    // 0 = false
    // 1e8 = true
    // 0.0001 = true
    private static final double SCIENTIFIC_UPPER = 1e8;
    /**
     * Magnitudes below 0.001 or at least 1e8 switch to scientific notation; zero is exempt from
     * the lower bound.
     */
    private static final double SCIENTIFIC_LOWER = 1e-3;

    /**
     * FUZZ is intended to be a measure of slack in comparing coordinates of two points
     * of a chart.
     */
    public static final double FUZZ = 0.0000001;
    /**
     * A small relative tolerance for comparing double values.
     */
    public static final double EPSILON = 1e-15;

    /**
     * The quantity 1.0 + EPSILON.
     */
    public static final double ONE_PLUS_EPSILON = 1.000000000000001;

    /**
     * The quantity 1.0 - EPSILON.
     */
    public static final double ONE_MINUS_EPSILON = 0.999999999999999;

    /**
     * The approximate largest coordinate in our real coordinate space
     * used by infinite line extensions.  Note, that it should be less
     * than Double.MAX_VALUE.
     */
    public static final double BIG = 1e15;

    /** A very big integer  */
    public static final int BILLION = 1000000000;

    /** The quantity 1.0 + FUZZ. */
    public static final double ONE_PLUS_FUZZ = 1.0000001;

    /**
     * Execute performing the multiplication 10m times and return the number
     * of milliseconds it took to do so.  This number can provide a rough
     * estimate of how fast or slow the given machine is; slower machines
     * will generate higher numbers.
     *
     * @return the time it takes to perform these instructions on this machine.
     * @see com.qualara.vis.util.SMath#iterateMultiply(int)
     */
    public static final long performanceScalingFactor()
    {
        long t1 = System.currentTimeMillis();

        // The result from iterateMultiply is ignored; only the elapsed wall-clock time is
        // returned, so it varies with system load and clock resolution.
        iterateMultiply( 10000000 );

        long t2 = System.currentTimeMillis();
        return ( t2 - t1 );
    }

    /**
     * This is just some code that is guaranteed to take a while to run.  This is just
     * a performance test that will help us determine how some maximum run time tests
     * compare.
     */
    private static double iterateMultiply( int iterations )
    {
       double d = 0;
       for ( int i = 0; i < iterations; i++ )
           d += i * (( (double) i ) / 1000.0 );

       return d;
    }

    /**
     * In many cases the axis code has to make an evaluation about the range of coordinates
     * to be displayed on the axis and how best to label this range.  This heuristic
     * decides whether a value should be shown in scientific notation.
     *
     * @param a the value for which to answer the question "Should this value be displayed
     * using scientific notation".
     * @return whether the label should be displayed with exponential notation
     */
    public static final boolean useScientific( double a )
    {
        // Zero is excluded from the lower test so it prints plainly; 0.0005 and 1e8 give true,
        // 0.001 and 99999999 give false.
        if ( ( a != 0 && Math.abs( a ) < SCIENTIFIC_LOWER ) || Math.abs( a ) >= SCIENTIFIC_UPPER )
            return true;

        return false;
    }

    /**
     * The logarithm function to the base 10.
     * @param x the value on which to calculate the base 10 logarithm.
     * @return log10( x )
     */
    public static final double log10( double x )
    {
        return logB( x, 10 );
    }

    /**
     * General version of the logarithm function.
     *
     * @param x the number for which the log is desired.
     * @param base the base desired for the logarithm operation.
     */
    public static final double logB( double x, double base )
    {
        // Non-positive x gives NaN or -Infinity, and base 1 divides by zero.
        return ( Math.log( x ) / Math.log( base ) );
    }

    /**
     * Method that returns the nearest power of ten that is less than or equal to a.
     *
     * @param a the value for which the lowest power less than or equal to a
     * is desired.
     */
    public static double lowestPowerOf10( double a )
    {
        assert( a > 0.0 );

        // log10 of an exact power of ten can come out just below the integer, so floor may return
        // the next lower power.
        double log10A = log10( a );
        double exponent = Math.floor( log10A );

        return Math.pow( 10.0, exponent );
    }

    /**
     * General method to find the power of a that is less than
     * or equal to b.
     *
     * @param b the value for which the lowest power less than or equal to b is desired.
     * @param a the base
     * @return the power of a nearest to b from below
     */
    public static double lowerPower( double b, double a )
    {
        assert( b > 0.0 && a > 0);

        if ( a == 1.0 )
            return b;

        double c = SMath.logB( b, a );

        // For bases below 1 the powers shrink as the exponent grows, so ceil rather than floor
        // gives the power at or below b; with a 0.5 and b 0.3, c is about 1.74 and the result is
        // 0.5^2 = 0.25.
        if ( a > 1.0 )
           return Math.pow(a, Math.floor( c ) );
        else
           return Math.pow(a, Math.ceil( c ) );
    }

    /**
     * General method to find the lowest power of a that is greater than
     * or equal to b.
     *
     * @param b the value for which the lowest power greater than or equal to b is desired.
     * @param a the base
     * @return the power of a nearest to b from above
     */
    public static double higherPower( double b, double a )
    {
        assert( b > 0.0 && a > 0 );

        if ( a == 1.0 )
            return b;

        double c = SMath.logB( b, a );

        // The rounding direction flips for bases below 1 for the same reason as in lowerPower;
        // with a 0.5 and b 0.3 the result is 0.5^1 = 0.5.
        if ( a > 1.0 )
           return Math.pow( a, Math.ceil( c ) );
        else
           return Math.pow( a, Math.floor( c ) );
    }

    /**
     * Adjusts output for the purpose of taking care of
     * minor differences in axis location as they relate to major increments.
     *
     * @param value - min to adjust
     * @param delta - interval size to produce new min.
     * @param location - location around which the axis should be centered
     */
    public static double roundMin( double value, double delta, double location )
    {
        // The first pass snaps value down onto the grid location + n*delta; the second pass with
        // FUZZ moves the result up one step when value already sits a hair below a grid line, so
        // rounding noise does not drop a whole interval.
        double temp = ( value - location ) / delta;
        temp = location + ( Math.floor( temp ) * delta );

        // Example: value 10, delta 5, location 0 gives temp 10, newinc 0 and the result 10; value
        // 9.9999 gives 5, since the remainder is far larger than FUZZ.
        double newinc = ( value - temp ) / delta;
        newinc = Math.floor( newinc + SMath.FUZZ );

        return ( temp + ( newinc * delta ) );
    }

    /**
     * Adjusts output for the purpose of taking care of
     * minor differences in axis location as they relate to major increments.
     *
     * @param value - max to adjust
     * @param delta - interval size to produce new max.
     * @param location - location around which the axis should be centered
     */
    public static double roundMax( double value, double delta, double location )
    {
        // The mirror of roundMin: snap up onto the grid, then subtract FUZZ so a value a hair
        // above a grid line does not get pushed a whole interval higher.
        double temp = ( value - location ) / delta;
        temp = location + ( Math.ceil( temp ) * delta );

        double newinc = ( value - temp ) / delta;
        newinc = Math.ceil( newinc - SMath.FUZZ );

        return ( temp + ( newinc * delta ) );
    }

    /**
     * General method called to compute (and return) the absolute tolerance when performing
     * float and double comparisons.
     *
     * @param min the minmum value to which the tolerance will be applied
     * @param max the maximum value to which the tolerance will be applied
     */
    public static double computeTolerance( double min, double max )
    {
        // get the maximum tolerance
        double tolerance = FLOAT_EPSILON * ( max - min );
        // The fallbacks cover a zero-width range and then a zero max, so the tolerance is never
        // zero unless FLOAT_EPSILON is; a negative max or reversed range yields a negative
        // tolerance.
        if( tolerance == 0 )
            tolerance = FLOAT_EPSILON * max;
        if( tolerance == 0 )
            tolerance = FLOAT_EPSILON;
        return tolerance;
    }

    /**
     * Simple comparison  done to determine if the argument valuse are to be used as the
     * left-hand side or the right-hand side respectively
     *
     * @param a the value to be tested.
     * @param b the second value that will be tested in the operator.
     * @return true if a to the left, and or if a and b are equal. False otherwise.
     */
    public static boolean lessThanEqual( double a, double b )
    {
        // The relative equals check only matters when a is slightly above b; a <= b already covers
        // the rest.
        if ( a <= b )
            return true;
        else if ( equals( a, b ) )
            return true;

       return false;
    }

    /**
     * Comparison routine done to determine if a given value is to the right-hand side of
     * another.
     *
     * @param a the value to be tested in the relational operator
     * @param b the value that will be tested against by the first argument
     * @return true if a is to the right of b, and/or if a and b are equal, false otherwise.
     */
    public static boolean greaterThanEqual( double a, double b )
    {
        if ( a >= b )
            return true;
        else if ( equals( a, b ) )
            return true;

        return false;
    }

    /**
     * Same rule as the double version, using the float tolerance.
     */
    public static boolean greaterThanEqual( float a, float b )
    {
        if ( a >= b )
            return true;
        else if ( equals( a, b ) )
            return true;

        return false;
    }

    /**
     * The tolerance is relative to the magnitudes, so comparing against zero is exact: only 0
     * equals 0.
     */
    public static boolean equals( double x, double y )
    {
        // relative error for testing equality is "DOUBLE_EPSILON" +/- %
        return x == y || Math.abs( x - y ) <= SMath.DOUBLE_EPSILON * ( Math.abs( x ) + Math.abs( y ));
    }

    public static boolean equals( float x, float y )
    {
        // relative error for testing equality is "FLOAT_EPSILON" +/- %
        return x == y || Math.abs( x - y ) <= SMath.FLOAT_EPSILON * ( Math.abs( x ) + Math.abs( y ));
    }

    /**
     * Two floating point numbers are only truly comparable up to some significant digits.
     * This function returns the number of digits after the decimal point (at most
     * MAX_PRECISION) which are necessary to represent the value.
     *
     * @param a the number for which the most signficant digit is desired
     * @return the position of the last digit which carries information
     * for distinguishing the value from other numbers.
     */
    public static int getMostSignificantDigits( double a )
    {
        // precision increment for rounding purposes

        final double  PRECISION_ROUNDING_FACTOR = Math.pow( 10, MAX_PRECISION );

        // special case zero
        if ( a == 0 )
            return 0;

        // useful for HUGE numbers
        double absolute_number = Math.abs( a );

        // DOUBLE_EPSILON is really +/- %
        int precision = (int) Math.ceil( -log10( absolute_number ) - DOUBLE_EPSILON);

        // precision is the count of decimal places down to the leading digit; for 0.05 it is 2,
        // for 123 it is -2.
        double denominator = Math.pow( 10, -precision );

        // get the remainder
        double fraction_rem = Math.abs( Math.IEEEremainder( absolute_number, denominator ) / denominator );

        // round to 8 digits precision - i.e. 1-.10000001 should round to 1
        fraction_rem = ((double)Math.round( ( fraction_rem * PRECISION_ROUNDING_FACTOR ) )) / PRECISION_ROUNDING_FACTOR;

        // "fraction_rem" should range from 0 to 1
        assert fraction_rem >= 0.0 && fraction_rem < 1.0 : "Fraction was " + fraction_rem;

        // while we are still have numbers to the right of the decimal place
        while ( fraction_rem > ( 1 / PRECISION_ROUNDING_FACTOR ) && precision < MAX_PRECISION )
        {
            // increase precision
            precision++;

            // get the denominator
            denominator = Math.pow( 10, -precision );

            // get the remainder
            fraction_rem = Math.abs( Math.IEEEremainder( absolute_number, denominator ) / denominator );
        }

        return precision;
    }

    // statistics helper methods
    /**
     * Calculates the standard deviation for the provided array.
     * @param array - values
     * @return the stdev, or NaN if less than 2 values exist.
     */
    public static double stdev( final double[] array )
    {
        // The mean already skips NaNs, so the deviations below use the same set of values.
        final double mean = mean( array );

        double sum_xy = 0.0;
        int items = array.length;

        for ( int i = 0; i < array.length; i++ )
        {
            if ( Double.isNaN( array[i] ) )  // ignore NaNs
                items--;
            else
                sum_xy += ( array[i]-mean)*(array[i]-mean);
        }
        // Sample standard deviation with n - 1 in the denominator, so one valid value gives NaN
        // rather than 0.
        if ( items <= 1 )
            return Double.NaN;

        return Math.sqrt( sum_xy / (double)( items - 1 ) );
    }

    /**
     * Calculates the mean for the provided array.  Ignores any NaNs
     * @param array - values
     * @return the mean.
     */
    public static double mean( final double[] array )
    {
        double sum_x = 0.0;
        int items = array.length;

        for ( int i = 0; i < array.length; i++ )
        {
            if ( Double.isNaN( array[i] ) )  // ignore NaNs
                items--;
            else
                sum_x += array[i];
        }
        // An empty or all-NaN array divides 0 by 0 and returns NaN.
        return ( sum_x / (double)( items ) );
    }

    /**
     * Calculates the minimum for the provided array.  Ignores any NaNs
     * @param array - values
     * @return the minimum or NaN if all values are NaN
     */
    public static double min( final double[] array )
    {
        int i = 0;
        double min = Double.NaN;
        // The first non-NaN value seeds the minimum; Math.min would otherwise spread a NaN to the
        // result. An empty array returns NaN.
        while ( Double.isNaN( min ) && i < array.length )
            min = array[ i++ ];

        for ( ; i < array.length; i++ )
        {
            if ( Double.isNaN( array[ i ] ) )  // ignore NaNs
                continue;
            min = Math.min( min, array[ i ] );
        }

        return min;
    }

    /**
     * Calculates the maximum for the provided array.  Ignores any NaNs
     * @param array - values
     * @return the maximum or NaN if all values are NaN
     */
    public static double max( final double[] array )
    {
        int i = 0;
        double max = Double.NaN;
        // Seeding from the first non-NaN value keeps NaN out of Math.max; an empty array returns
        // NaN.
        while ( Double.isNaN( max ) && i < array.length )
            max = array[ i++ ];

        for ( ; i < array.length; i++ )
        {
            if ( Double.isNaN( array[ i ] ) )  // ignore NaNs
                continue;
            max = Math.max( max, array[ i ] );
        }

        return max;
    }

    /**
     * Calculates the count for the provided array.
     * @param values first row is values, second row is count per value.  Should all be ints.
     * @return total the count - ignores NaNs
     */
    public static double count( final double values[][] )
    {
        int total = 0;
        for ( int i = 0; i < values[0].length; i++ )
        {
            // Each count is added to an int, so fractional counts are truncated at each step and
            // very large totals overflow.
            if ( !Double.isNaN( values[0][i] ) && !Double.isNaN( values[1][i] ) )
              total += values[1][i]; // it is really integer
        }
        return total;
    }

    /**
     * Calculates the count for the provided array.
     * @param values the data - count all values that aren't NaN
     */
    public static int count( final double values[] )
    {
        int total = 0;
        for ( int i = 0; i < values.length; i++ )
        {
            if ( !Double.isNaN( values[i] ) )
              total++;
        }
        return total;
    }

    /**
     * Calculates the weighted mean for the provided array of data.
     * @param values - array of data
     * @param weightValues - associated weights.  Must be of same length as values.
     */
    public static double weightedMean( final double[] values, final double[] weightValues )
    {
        // A null weight array falls back to the unweighted mean.
        if ( weightValues == null )
        {
            return mean( values );
        }
        double sum_wx = 0.0;
        double sum_w = 0.0;

        for ( int i = 0; i < values.length; i++ )
        {
            // Zero and negative weights are excluded along with NaN values; if nothing qualifies
            // the result is 0/0, NaN.
            if ( ! (Double.isNaN( values[i] )) && weightValues[i] > 0.0 )  // ignore NaNs
            {
                sum_wx += values[i] * weightValues[i];
                sum_w += weightValues[i];
            }
        }

        return ( sum_wx / sum_w );
    }

    /**
     * Calculates the weighted stdev for the provided array.
     * @param array - values
     * @param weightArray - associated weights.  Must be of same length as array.
     * @return the stdev, or NaN if the total weight is not greater than 1.
     */
    public static double weightedStdev( final double[] array, final double[] weightArray )
    {
        // Null weights fall back to the unweighted stdev, which uses n - 1 rather than total
        // weight.
        if ( weightArray == null )
            return stdev ( array );

        final double mean = weightedMean( array, weightArray );

        double sum_xy = 0.0;
        double weightSum = 0.0;

        for ( int i = 0; i < array.length; i++ )
        {
            if ( Double.isNaN( array[i] ) ) // ignore NaNs
                continue;
            if ( weightArray[i] > 0.0 )
            {
                sum_xy +=  ( array[i]-mean)*(array[i]-mean) * weightArray[i];
                weightSum += weightArray[i];
            }
        }

        // Weights act as frequencies, so the denominator is total weight - 1, and a total of 1 or
        // less gives NaN.
        if ( weightSum <= 1.0 )
            return Double.NaN;

        return Math.sqrt( sum_xy / ( weightSum - 1.0 ) );
    }

    /**
     * Sum of the cross products of the deviations of x and y from xbar and ybar.
     * Pairs containing NaN are ignored.
     */
    public static double sumSquares ( final double[]x, final double xbar, final double[]y, final  double ybar )
    {
        double ss = 0.0;
        assert ( x.length == y.length );
        for ( int i = 0; i < x.length; i++ )
        {
           // ignore invalid values
           if ( Double.isNaN( x[i] + y[i] ) )
            continue;
           ss += ( x[i] - xbar ) * ( y[i] - ybar );
        }
        return ss;
    }

    /**
     * Takes an integer argument and returns true if the argument
     * is odd and false if it is even.
     *
     * @param a the value for which will indicate if it is even
     * or not.
     * @return true if the argument is odd, false if it is even.
     *
     */
    public static boolean isOdd( int a )
    {
       // Java's % keeps the sign of the dividend, so -3 % 2 is -1; testing != 0 instead of == 1
       // keeps negative odd numbers odd.
       return ( a % 2 != 0 );
    }

    /**
     * Sum of the values in the array, ignoring NaNs.
     */
    public static double sum( double value[] )
    {
        double sum = 0.0;
        for ( int i = 0; i < value.length; i++ )
        {
            // ignore NaNs
            if ( !Double.isNaN( value[i] ) )
                sum += value[i];
        }
        return sum;
    }

    /**
     * Computes the length of the hypotenuse of a right triangle whose
     * side lengths as specified as the x and y arguments.
     *
     * @param x the length of one of the sides of the right triangle.
     * @param y the length of one of the sides of the right triangle.
     * @return length of the hypothenuse of the right triangle which has
     * x and y lengths specified as the arguments.
     */
    public static double hypot( double x, double y )
    {
        // x*x can overflow to infinity for very large arguments before the root is taken.
        return Math.sqrt( x * x + y * y );
    }

    /**
     * Checks to see if a float value is finite (i.e. in Java parlance, not INFINITY, which could
     * be POS or NEG) and not a NaN (Not-a-Number).
     *
     * @return true if it is finite, false otherwise.
     */
    public static boolean isValid( float a )
    {
        // tested as a double value
        return (!Double.isInfinite(a)) && !Double.isNaN(a);
    }

    /**
     * Checks to see if a double value is finite (i.e. in Java parlance, not INFINITY, which could
     * be POS or NEG) and not a NaN (Not-a-Number).
     *
     * @return true if it is finite, false otherwise.
     */
    public static boolean isValid( double a )
    {
        // infinity is a double value
        return (!Double.isInfinite(a)) && !Double.isNaN(a);
    }

    /**
    * Returns the sign of the value.
    * sign = +1.0 if value > 0 <br>
    * sign = 0.0 if value == 0 <br>
    * sign = -1.0 if value &lt; 0.
    */
    public static double sign( double value )
    {
        if ( value > 0.0 )
            return 1.0;
        else if ( value < 0.0 )
            return -1.0;
        else
            return 0.0;
    }

    /**
     * Given a range, find a value 'v' and keep it within this
     * inclusive range.
     *
     * @param v the value
     * @param low the low range value
     * @param high the high range value
     * @return the newly range adjusted 'v' val.
     */
    public final static float peg( float v, float low, float high )
    {
        float value;

        if ( v < low )
            value = low;
        else if ( v > high )
            value = high;
        else
            value = v;

        return value;
    }

    /**
     * From an line defined by a pair of points P1 and P2, and given a line defined by another
     * pair of points PA and PB, find the intersection point of these two lines.
     *
     * @param line defined by two points
     * @param ptA point A of the second line
     * @param ptB point B of the second line
     * @return array containing intersection point
     */
    public static float[] getIntersection( Line2D line, float[] ptA, float[] ptB )
    {
        // get the slopes of the line and make a point
        final float m1 = (float) ( ( line.getY2() - line.getY1() ) / ( line.getX2() - line.getX1() ) );
        // Vertical lines give an infinite slope, or NaN when both points coincide; the branches
        // below handle the infinite case.
        final float m2 = ( ptB[ 1 ] - ptA[ 1 ] ) / ( ptB[ 0 ] - ptA[ 0 ] );

        // y = mx + b
        final float b1 = (float) (line.getY1() - m1 * line.getX1());
        final float b2 = ptA[ 1 ] - ( m2 * ptA[ 0 ] );

        float xInt;

        // if m is infinity you handle it differently
        if (Double.isInfinite(m1))
        {
            xInt  = (float) line.getX1();
        }
        else if (Double.isInfinite(m2))
        {
            xInt = ptA[ 0 ];
        }
        else
        {
            xInt = ( b2 - b1 ) / ( m1 - m2 );
        }

        // factor places the intersection between ptA and ptB by x; it is 0 at ptA and 1 at ptB.
        float factor = (xInt - ptA[0]) / (ptB[0] - ptA[0]);

        // When ptA and ptB share x the x-based factor is undefined, so the y coordinate is used
        // instead.
        if (Float.isInfinite(factor) || Float.isNaN(factor))
        {
            factor = ( (xInt * m1 + b1) - ptA[1] ) / (ptB[1] - ptA[1]);
        }

        // interpolate the full set of values
        return interpolateArrays( ptA, ptB, factor );
    }

    /**
     * Assuming the two arrays are of the same length, calculate a third array where each
     * element is the linear interpolation of the elements at the same index of the first two.
     */
    private static float[] interpolateArrays( float[] startingPt, float[] endingPt, float interpolationValue )
    {
        // must be equal
        assert( startingPt.length == endingPt.length );

        final float[] tmp = new float[ startingPt.length ];
        for ( int i = 0; i < tmp.length; ++i)
        {
            // Every coordinate is interpolated, so points with more than two dimensions carry
            // their extra values to the intersection.
            tmp[ i ] = interpolationValue * endingPt[ i ] + (1.0f - interpolationValue) * startingPt[ i ];
        }

        return tmp;
    }

    public static float interpolate( double interpolationVal, double start, double end )
    {
        return (float)( end * interpolationVal + start * ( 1.0 - interpolationVal ) );
    }


  /**
     *
     * Inverse hyperbolic tangent
     */
    public static double atanh( double value )
    {
        // Defined only for -1 < value < 1; ±1 give ±Infinity and values outside give NaN.
        return ( 0.5 * Math.log( (  1 + value ) / ( 1 - value ) ) );
    }

    /**
     * Computes the arcsine-square-root transform of a probability: 2 * asin( sqrt( p ) ).
     */
    public static double asn( double p )
    {
        // p must lie in 0..1; outside that the root or asin yields NaN.
        return ( 2.0 * Math.asin( Math.sqrt( p ) ) );
    }

    /**
     * Converts an angle back into a probability.  Inverse of asn.
     */
    public static double sn( double angle )
    {
        final double r = Math.sin( angle/2.0 );
        return ( r * r );
    }

    /**
     * Calculate the logit of the value.  Inverse of the logistic function.
     *
     * @param probability - probability.  Should be within range (0,1).
     * @return Math.log( value / ( 1.0 - value ) )
     */
    public static double logit( double probability )
    {
        // 0 gives -Infinity and 1 gives +Infinity.
        return ( Math.log( probability / (1.0 - probability) ) );
    }

    /**
     * Calculate the probit of the value.  Returns values from the standard normal
     * distribution whose probability is the same as the supplied value.
     *
     * @param probability - probability.  Should be within range (0,1).
     * @return inverse cumulative distribution (standard normal)
     */
    public static double probit( double probability )
    {
        return  Distribution.NORMAL.cdfinv( probability, 0, 1 );
    }

    /**
     * Computes the hyperbolic tangent.
     * @param value factor.
     */
    public static double tanh( double value )
    {
        // exp overflows for values above about 354, giving Infinity/Infinity = NaN rather than 1.
        final double tmp = Math.exp( 2 * value );
        return ( tmp - 1.0 ) / ( tmp + 1.0 );
    }

    /**
     * Calculate the inverse logistic function.  Inverse of logit.
     * @param value - the value to transform
     * @return double
     */
    public static double logiti( double value )
    {
        // exp overflows for large values, so large inputs return NaN instead of 1.
        final double tmp = Math.exp( value );
        return ( tmp/( tmp + 1 ) );
    }

    /**
     * Converts the argument to an int by dropping its fractional part
     * (the same as Math.floor() for non-negative values).
     *
     * @param x - value to get floor of
     * @return the integer part of the value passed in.
     */
    public static int floor( double x )
    {
        // The cast truncates toward zero, so -1.5 gives -1, not -2, and values outside int range
        // clamp to its limits.
        return (int)x;
    }

    /**
     * Find the range of the passed in values.
     * @param xs - array of values
     * @return difference between maximum value and minimum value in the array.
     */
    public static double findRange( double[] xs )
    {
        // Both ends skip NaNs; an all-NaN array gives NaN.
        return ( max( xs ) - min( xs ) );
    }

    /**
     * Method that returns the euclidean squared distance between two
     * points.
     *
     * @param coord1 array of coordinates
     * @param i1 index of the first point
     * @param coord2 array of coordinates
     * @param i2 index of the second point
     * @return the sum of the squared distances.
     */
    public static double euclideanSquaredDistance( double coord1[][], int i1, double coord2[][], int i2 )
    {
        // Row j holds coordinate j for every point, so i1 and i2 index columns.
        assert coord2.length == coord1.length;
        double sum = 0.0;
        for ( int j = 0; j < coord1.length; j++ )
        {
            double dv = coord1[j][i1] - coord2[j][i2];
            sum += dv * dv;
        }

        return sum;
    }

    /**
     * Alternative to the SquaredDistance method.
     * @param coord1 array of coordinates
     * @param i1 index of the first point
     * @param coord2 array of coordinates
     * @param i2 index of the second point
     * @return the distance
     */
    public static double euclideanDistance( double coord1[][], int i1, double coord2[][], int i2 )
    {
        return Math.sqrt( euclideanSquaredDistance( coord1, i1, coord2, i2 ) );
    }

    /**
     * Method that determines if argument a, a double value,
     * is an integer.
     *
     * @param a the value to be tested to determine whether
     * or not it is an integer.
     * @return true if argument a is an integer, false otherwise.
     */
    public static boolean isInteger( double a )
    {
        // Values outside int range saturate on the cast and compare false even when they are whole
        // numbers.
        return  ( (a) == ( (int) (a) ) );
    }

    /**
     * Calculates the normal density for the specified value, mean, and standard deviation.
     */
    public static double normal( double x, double mean, double stdev )
    {
        // A zero stdev divides by zero and gives NaN or Infinity.
        x -= mean;
        final double exponent = -x*x/2.0/stdev/stdev;
        return Math.exp( exponent ) / stdev / Math.sqrt( 2.0 * Math.PI  );
    }

    /**
     * Calculates the Gamma function of the argument.
     */
    public static double gamma( double a )
    {
        return ( Math.exp( lnGamma( a ) ) );
    }

    /**
     * Calculates the natural log of Gamma function of the argument using a series
     * approximation.
     */
    public static double lnGamma( double a )
    {
        final double cof[] = { 76.18009172947146,     -86.50532032941678,     24.01409824083091,
                         -1.231739572450155,           0.1208650973866179e-2,   -0.5395239384953e-5 };
        double x=a;
        double y=a;
        // x + 5.5 is the shifted argument of the six-term series; each coefficient below is
        // divided by x+1 through x+6.
        double tmp=x+5.5;
        tmp -= (x+0.5)*Math.log(tmp);
        double ser=1.000000000190015;
        // The pre-increment makes the j-th term use a + j + 1.
        for ( int j=0; j<=5; j++ )
            ser += cof[j]/++y;

        // Dividing by x completes Gamma(x+1)/x = Gamma(x); non-positive a leads to NaN or infinite
        // results.
        return ( Math.log( 2.5066282746310007 * ser / x ) - tmp );
    }

    /**
     * Evaluates the input value against a right angle threshold value and determines if the value
     * could be considered a "right angle".
     * @param v theta to be tested to decide whether it is a right angle.
     * @return true if this is a right angle, false otherwise.
     */
    public static boolean isRightAngle( double v )
    {
        // cos*sin is half of sin(2v), which is zero at every multiple of π/2, so 0 and π also
        // count as right angles here.
        return Math.abs( Math.cos( v ) * Math.sin( v ) ) < SMath.FLOAT_EPSILON;
    }

} // SMath
