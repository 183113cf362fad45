package com.qualara.vis.map.model;

import com.qualara.vis.util.Copyright;
import com.qualara.vis.util.NotThreadSafe;

import java.util.HashMap;

/**
 * This is a factory class for the {@link BoundaryPoint} class.
       *
 */
@NotThreadSafe
@Copyright("\r\n\r\nLicensed Materials - Property of Example Vendor\r\n\r\n\u00a9 Copyright Example Vendor 2011\r\n\r\n")
final class BoundaryPointFactory
{
    /**
     * Points with equal coordinates map to one shared instance, so Boundary code can compare
     * points by identity.
     */
    private HashMap<BoundaryPoint,BoundaryPoint> pointMap;
    private Shift shift;
    private Double precision = null;

    /**
     * Create a <code>BoundaryPointFactory</code> for creating non-shifted <code>BoundaryPoint</code>s
     */
    BoundaryPointFactory()
    {
        pointMap = new HashMap<BoundaryPoint,BoundaryPoint>();
        shift = Shift.none;
    }

        /**
     * Create a <code>BoundaryPointFactory</code> for creating shifted <code>BoundaryPoint</code>s
     *
     * @param aShift defines which direction to shift the <code>BoundaryPoint</code> coordinates.
     * @param aPrecision the grid size the coordinates are rounded to, or null for no rounding
     */
    BoundaryPointFactory(Shift aShift, Double aPrecision)
    {
        pointMap = new HashMap<BoundaryPoint,BoundaryPoint>();
        shift = aShift;
        precision = aPrecision;
    }

    /**
     * This method returns the specified <code>BoundaryPoint</code>.  If it has been created already, the
     * cached version will be returned, otherwise a new <code>BoundaryPoint</code> will be created.  Defining a
     * precision will result in slight (should be almost imperceptible) shifts in the input points, but will
     * drastically reduce the growth rate of the number of points.  Defining a precision also (slightly) helps
     * with determining which {@link Region}s should be joined together.  Because of rounding errors, two
     * adjacent regions will not have the coordinates if their shared boundaries, preventing direct comparisons
     * between <code>BoundaryPoint</code>s.
     *
     * @param x the x coordinate of the <code>BoundaryPoint</code> to create
     * @param y the y coordinate of the <code>BoundaryPoint</code> to create
     * @return the newly created <code>BoundaryPoint</code>
     */
    BoundaryPoint getPoint(double x, double y)
    {
        double pointX = shift.adjust(x);
        double pointY = y;
        if (precision != null)
        {
            // The rounding uses the shifted x, so the shift is kept when a precision is set. The
            // floor rounds negatives the same way as positives, e.g.
            // precision 1 maps -0.7 to -1.
            long newX = (long) Math.floor((pointX + (precision / 2)) / precision);
            long newY = (long) Math.floor((y + (precision / 2)) / precision);
            // With precision 0.5, x=1.3 becomes (long)(1.55/0.5)=3, giving 1.5.
            pointX = newX * precision;
            pointY = newY * precision;
        }

        BoundaryPoint testPoint = new BoundaryPoint(pointX, pointY);
        BoundaryPoint bp = pointMap.get(testPoint);
        if (bp == null)
        {
            bp = testPoint;
            // The first point made for a coordinate becomes the shared instance that later calls
            // return.
            pointMap.put(bp, bp);
        }
        

        return bp;
    }

}
