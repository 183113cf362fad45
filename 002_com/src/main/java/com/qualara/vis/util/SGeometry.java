package com.qualara.vis.util;

import java.awt.geom.Line2D;
import java.awt.geom.Point2D;

/**
 * Static methods that perform geometry-related tasks.
 */
public final class SGeometry
{


    /**
     * Evenly distribute vertices on a line.  The provided array length will effect the number of
     * points (lengthOfArray / 2).  Smaller arrays will end up having sparser points, while
     * larger arrays will have denser points.  Array length should be even, the last element
     * will be untouched if it is not.
     *
     * @param x1 the start x of the line
     * @param y1 the start y of the line
     * @param x2 the end x of the line
     * @param y2 the end y of the line
     * @param ptsArray array to return munched points in
     * @see #munch3D
     */
    public static void munch2D(float x1, float y1, float x2, float y2, float[] ptsArray)
    {
        // don't do anything with arrays holding fewer than two points
        final int numPoints = ptsArray.length / 2;
        if ( numPoints < 2 )
            return;

        // Dividing by numPoints - 1 rather than numPoints makes the last written point land on the
        // end of the line; with 4 points from 0 to 6 the step is 2, giving 0, 2, 4, 6.
        final float numSegments = numPoints - 1;
        // the step in two dimensions: deltax, deltay
        final float deltax = (x2 - x1) / numSegments;
        final float deltay = (y2 - y1) / numSegments;

        // the starting point, further points calculated by adding the
        // step in each dimension
        float x = x1;
        float y = y1;

        // start at the beginning of the array
        int k = 0;
        // Points are built by repeated addition, so float rounding can leave the last point
        // slightly off x2,y2 for long arrays.
        for ( int j = 0; j < numPoints; j++ )
        {
            ptsArray[ k ] = x;
            ptsArray[ k + 1 ] = y;

            // increment single point
            x += deltax;
            y += deltay;

            // skip to the next pair
            k += 2;
        }
    }


    /**
     * Evenly distribute vertices on a line.  The provided array length will effect the number of
     * points (lengthOfArray / 3).  Smaller arrays will end up having sparser points, while
     * larger arrays will have denser points.  Array length should be divisible by three, the last 1
     * or 2 elements will be untouched if they are not.
     *
     * @param x1 the start x of the line
     * @param y1 the start y of the line
     * @param z1 the start z of the line
     * @param x2 the end x of the line
     * @param y2 the end y of the line
     * @param z2 the end z of the line
     * @param ptsArray array to return munched points in
     * @see #munch2D
     */
    public static void munch3D(float x1, float y1, float z1, float x2, float y2, float z2,
            float[] ptsArray )
    {
        // don't do anything with arrays holding fewer than two points
        final int numPoints = ptsArray.length / 3;
        if ( numPoints < 2 )
            return;

        // Same spacing rule as munch2D: numPoints - 1 segments so the final triple lands on the
        // end point; 3 points from 0 to 10 give 0, 5, 10.
        final float numSegments = numPoints - 1;
        // the step in three dimensions: deltax, deltay, deltaz
        final float deltax = ( x2 - x1 ) / numSegments;
        final float deltay = ( y2 - y1 ) / numSegments;
        final float deltaz = ( z2 - z1 ) / numSegments;

        // the starting point, further points calculated by adding the
        // step in each dimension
        float x = x1;
        float y = y1;
        float z = z1;

        // start at the beginning of the array
        int k = 0;
        // Each point is the previous one plus the step, so rounding accumulates along the array
        // and the last triple may differ slightly from x2,y2,z2.
        for ( int j = 0; j < numPoints; j++ )
        {
            ptsArray[ k ] = x;
            ptsArray[ k + 1 ] = y;
            ptsArray[ k + 2 ] = z;

            // increment single point
            x += deltax;
            y += deltay;
            z += deltaz;

            // skip to the next triple
            k += 3;
        }
    }

    
	
    /**
     * Scales and translates points, based on absolute coordinates.  First the
     * point is scaled, then that scaled version is moved to the new loc.
     *
     * @param pts coordinates to transform
     * @param loc translation coordinates
     * @param scale scaling coordinates
     * @return pts - modifies and returns the reference passed in.
     */
    public static float[] stretch2D(float pts[], float loc[], float scale[])
    {
        int index = 0;
        // apply transformation to each point
        for( int i = 0; i < pts.length / 2; i++ )
        {
            // An odd-length pts leaves its last element unchanged because the outer loop only
            // covers complete pairs.
            for( int j = 0; j < 2; j++ )
            {
                // The point is scaled first and then offset, so loc is an absolute target and not
                // scaled; with scale 2 and loc 10, a coordinate 3 becomes 16. j alternates between
                // x and y, so loc and scale need at least two elements.
                pts[index] = ( loc[j] + scale[j]*pts[index] );
                index++;
            }
        }

        return pts;
    }

    
	
    /**
     * Given a list of points represented as a single element array, re-interpret the array
     * as a an array of Point2D values.
     *
     * @param pointArray {x, y, x, y, x, y, ...}
     * @return an array of Point2D objects
     */
    public static Point2D[] arrayToPoints( float[] pointArray )
    {
        // An odd trailing element has no partner and is dropped; an empty array gives an empty
        // result.
        Point2D[] result = new Point2D[ pointArray.length / 2 ];
        for( int i = 0; i < result.length; i++ )
            result[ i ] = new Point2D.Float( pointArray[ 2 * i ], pointArray[ 2 * i + 1 ] );
        return result;
    }
  
	
    /**
     * Performs simple linear interpolation.
     *
     * @param start the start value
     * @param end the end value
     * @param p percentage to interpolate between start & end
     * @return The interpolated value.
     */
    public static float linearInterpolate( float start, float end, float p )
    {
        // p is a fraction, not a percent: 0 gives start, 1 gives end, and values outside 0..1
        // extrapolate.
        return (( start * (1 - p)) + ( end * p ));
    }

    
	
    /**
     * From an array of lines, return the line that has the matching
     * x value.
     *
     * @param x the x we wish to match
     * @param lines the lines to search
     * @return the matched line, or null if none matches
     */
    public static Line2D getLineWithMatchingX( double x, Line2D[] lines )
    {
        // go through array & find a matching x
        for( Line2D line : lines )
            if( line.getX1() == x)
                return line;

        // Only the first point's x is compared, with exact equality; the first match in array
        // order wins.
        return null;
    }

    
	
	/**
	 * Tests whether or not the three input points fall on a line.  Points passed in must be
	 * of the same dimensionality.
	 *
	 * @return Whether the three passed in points are on a line.
	 */
	public static boolean collinear( float[] p1, float[] p2, float[] p3 )
    {
        // Only p1's length picks the dimension; p2 and p3 must hold at least as many elements or
        // indexing fails.
        if ( p1.length == 3 )
            return collinear3D( p1[0], p1[1], p1[2], p2[0], p2[1], p2[2], p3[0], p3[1], p3[2] );
        if ( p1.length == 2 )
            return collinear2D( p1[0], p1[1], p2[0], p2[1], p3[0], p3[1] );

        Log.warning( "SGeometry", "collinear", "Cannot calculate for dimensionality = " +  p1.length );
        return false;
    }

    private static boolean collinear3D( float x1, float y1, float z1,
                                        float x2, float y2, float z2,
                                        float x3, float y3, float z3 )
    {
        // if all three points are collinear, then the area of the triangle that they form is 0,
        // and so is the cross product of two of its edges.
        //
        // the value tested here is the squared magnitude of that cross product, which is zero
        // exactly when the area is zero

        final float crossProductX = (( y2 - y1 ) * ( z3 - z1 )) - (( z2 - z1 ) * ( y3 - y1 ));
        final float crossProductY = (( z2 - z1 ) * ( x3 - x1 )) - (( x2 - x1 ) * ( z3 - z1 ));
        final float crossProductZ = (( x2 - x1 ) * ( y3 - y1 )) - (( y2 - y1 ) * ( x3 - x1 ));

        // The sum of squares is never negative, so the abs below does not change the value; the
        // threshold is absolute, so widely spaced points need a much smaller relative deviation to
        // pass.
        final float determinant = crossProductX*crossProductX + crossProductY*crossProductY + crossProductZ*crossProductZ;

        return Math.abs( determinant ) < SMath.FLOAT_EPSILON;
    }

    /**
     * Helper that does a collinearity test that uses determinants
     * to determine if 3 points fall on a line, or not (i.e. if the triangle they
     * form has zero area).  Under regular circumstances this will be the fast way to find out for
     * the caller.  Underflow can be an issue, however, in certain cases that case will
     * be more rare.
     *
     * @return true if its arguments fall on a line.
     */
    public static boolean collinear2D( double px1, double py1, double px2, double py2,
                                        double px3, double py3 )
    {
        // get determinant of this:
        // |  x1     x2  x3  |
        // |  y1     y2  y3  |
        // |  1      1   1   |

        final double determinant = ( px2 - px1 ) * ( py3 - py1 ) - ( py2 - py1 ) * ( px3 - px1 );

        // The threshold is absolute and not scaled by the size of the coordinates, so large-valued
        // points rarely test collinear and tiny ones nearly always do.
        return Math.abs( determinant ) < SMath.DOUBLE_EPSILON;
    }
  
	
    /**
     * Tests whether the supplied points all fall on a line.  Points containing NaN
     * coordinates are skipped when choosing the two reference points.
     *
     * @param points a matrix of doubles that represent points: row 0 holds x, row 1 holds y
     * @return true if the supplied points are collinear (i.e. fall
     * on a line).
     */
    public static boolean collinear( double[][] points )
    {
        // Fewer than three points are always treated as collinear; row 1 must be at least as long
        // as row 0.
        if ( points[ 0 ].length < 3 )
            return true; //need at least three points to test for whether they are on the same line

        // store first point for x & y
        double firstPointX = points[ 0 ][ 0 ];
        double firstPointY = points[ 1 ][ 0 ];
        int i = 0;

        // find a valid (non-NaN) first point
        while( i < points[ 0 ].length && isNaN( firstPointX, firstPointY ) )
        {
            firstPointX = points[ 0 ][ i ];
            firstPointY = points[ 1 ][ i ];

            i++;
        }

        // no point left to pair with the first one
        if ( i >= points[ 0 ].length )
            return true;

        // store the second point for x & y
        double secondPointX = points[ 0 ][ i ];
        double secondPointY = points[ 1 ][ i ];

        // find a valid (non-NaN) second point which is not the same as the first point
        while( i < points[ 0 ].length && ( isNaN( secondPointX, secondPointY) ||
               pointsSame( firstPointX, firstPointY, secondPointX, secondPointY ) ) )
        {
            secondPointX = points[ 0 ][ i ];
            secondPointY = points[ 1 ][ i ];

            i++;
        }

        // Points between the first and second reference points were already consumed by the
        // searches above and are not tested again. NaN third points make the determinant NaN, and
        // NaN < epsilon is false, so they return false.
        while( i < points[ 0 ].length )
        {
            // third point
            double thirdPointX = points[ 0 ][ i ];
            double thirdPointY = points[ 1 ][ i ];

            // now do a collinearity test
            if( !collinear2D( firstPointX, firstPointY, secondPointX, secondPointY, thirdPointX, thirdPointY ) )
                return false;

            i++;
        }

        return true;
    }

    private static boolean pointsSame( double xA, double yA, double xB, double yB )
    {
        // Exact comparison only; points differing by rounding count as distinct.
        return xB == xA  &&  yA == yB;
    }

    private static boolean isNaN( double x, double y )
    {
        return Double.isNaN( x ) || Double.isNaN( y );
    }
}
