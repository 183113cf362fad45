package com.qualara.vis.map.model;

import java.awt.geom.Rectangle2D;

/**
 * A helper class that assists in deciding if a region should be interpreted as all eastern longitude (western hemisphere)
 * or all western longitude (eastern hemisphere).
 *
 * <code>This class is not thread safe.  Any sane use involves single-threaded access.</code>
 */
class BoundsShifter
{
    boolean foundAmericasLongitude = false;
    boolean foundEurasiaLongitude = false;
    /**
     * West min and max start at the widest extremes so the first value sets both.
     */
    double xMinWest = Double.MAX_VALUE;
    double xMaxWest = -Double.MAX_VALUE;

    double xMinEast = Double.MAX_VALUE;
    double xMaxEast = -Double.MAX_VALUE;

    /**
     * Add an X coordinate to the range and determine how it contributes to a potential shifted bounds
     *
     * @param value the X coordinate to add to this range
     */
    void checkXRange(double value)
    {
        //set the flags for if we found a longitude in the range(s)
        if (!foundAmericasLongitude && value > -80.0 && value < -30.0)
        {
            foundAmericasLongitude = true;
        }
        if (!foundEurasiaLongitude && value > -10.0 && value < 160.0)
        {
            foundEurasiaLongitude = true;
        }

        // also track the min/max for each shift
        double westValue = Shift.west.adjust(value);
        xMinWest = Math.min(xMinWest, westValue);
        xMaxWest = Math.max(xMaxWest, westValue);
        double eastValue = Shift.east.adjust(value);
        xMinEast = Math.min(xMinEast, eastValue);
        xMaxEast = Math.max(xMaxEast, eastValue);
    }

    /**
     * If both sets of ranges were found, then no shift is possible
     *
     * @return true if both ranges were found
     */
    boolean noShiftPossible()
    {
        // Coordinates in both ranges mean the shape spans both, so getShift returns none.
        return foundAmericasLongitude && foundEurasiaLongitude;
    }

    /**
     * Get the shift that should be applied to the bounds depending on the ranges found
     *
     * @return the shift that should be applied to the bounds depending on the ranges found
     */
    Shift getShift()
    {
        if (foundAmericasLongitude && !foundEurasiaLongitude)
        {
            return Shift.west;
        }
        else if (!foundAmericasLongitude && foundEurasiaLongitude)
        {
            return Shift.east;
        }
        return Shift.none;
    }

    /**
     * Use the values found for X coordinates to determine a new bounds rectangle that covers the same range but in
     * the appropriate hemisphere
     *
     * @param rawBounds the bounds as they were originally calculated
     * @return the adjusted bounds
     */
    Rectangle2D getAdjustedBounds(Rectangle2D rawBounds)
    {
        Shift shift = getShift();
        switch (shift)
        {
            case east:
                // Only x is shifted; y and height come from the raw bounds.
                return new Rectangle2D.Double(xMinEast, rawBounds.getY(), xMaxEast - xMinEast, rawBounds.getHeight());
            case west:
                return new Rectangle2D.Double(xMinWest, rawBounds.getY(), xMaxWest - xMinWest, rawBounds.getHeight());
            case none:
                return rawBounds;
            default:
                throw new IllegalStateException();
        }

    }
}
