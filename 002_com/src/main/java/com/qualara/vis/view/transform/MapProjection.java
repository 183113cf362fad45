package com.qualara.vis.view.transform;

import com.qualara.vis.util.PointArray;
import com.qualara.vis.util.Range;
import com.qualara.vis.util.SMath;

import java.awt.geom.Dimension2D;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class MapProjection extends Transform {
    /**
     * A single ellipsoid shared by every projection.
     */
    static final WGS84 wgs84 = new WGS84();

    // Convergence tolerance for iterative latitude calculations
    static final double latitudeTolarance = .00001;

    // Maximum spacing, in pixels, between interpolated points along an arc
    private static final float mungeSpacing = 20;
    private final Dimension2D cellSize;
    private Range scaleRange;

    Range longitudeRange;
    Range latitudeRange;
    private Range[] mapCoordinateRanges;

    private float xShift;
    private float yShift;

    /**
     * Subclasses must call setRanges after their own constants are ready, since scaleRange and the
     * shifts are used by every transform.
     */
    MapProjection(Dimension2D cellSize, Range longitudeRange,
                     Range latitudeRange) {
        this.cellSize = cellSize;
        // Empty or reversed ranges are widened here so scaling never divides by a zero span.
        this.longitudeRange = ensureValid(longitudeRange);
        this.latitudeRange = ensureValid(latitudeRange);
    }

    public Dimension2D getCellSize() {
        return cellSize;
    }

    public Range[] getMapCoordinateRanges() {
        return mapCoordinateRanges;
    }

    /**
     * Uses the tighter axis so the map keeps its aspect ratio inside the cell.
     */
    public double getPixelsPerUnit() {
        double pixelsPerUnitX =
            cellSize.getWidth()/mapCoordinateRanges[0].getRange();
        double pixelsPerUnitY =
            cellSize.getHeight()/mapCoordinateRanges[1].getRange();
        return Math.min(pixelsPerUnitX, pixelsPerUnitY);
    }

    public float getXShift() {
        return xShift;
    }

    public float getYShift() {
        return yShift;
    }

    // Returns a munging distance in map coordinate units.
    // This method needs the map coordinate ranges and cell size to calculate
    // the munging distance.  If one of those isn't available, MAX_VALUE is
    // returned, which will cause no arc interpolation to occur.
    private float getMapUnitMungingDistance() {
        if (mapCoordinateRanges == null || cellSize == null) {
            return Float.MAX_VALUE;
        } else {
            // Converts the pixel spacing into map units; e.g. 100 pixels per unit gives 0.2 map
            // units between added points.
            return (float)(mungeSpacing/getPixelsPerUnit());
        }
    }

    public Point2D.Float convertToMapCoordinates(double longitude,
                                                 double latitude) {
        Point2D.Float p = new Point2D.Float();
        convertToMapCoordinates(longitude, latitude, p);
        return p;
    }

    // Takes input coordinates and performs the map projection.
    protected abstract void convertToMapCoordinates(double longitude,
                                                    double latitude,
                                                    Point2D.Float p);

    public PointArray inverseTransform(PointArray points)
        throws NoninvertibleTransformException {

        if (points == null) {
            return null;
        }

        // Convert from display to map coordinates
        Point2D.Float[] mapCoords = invertToMapCoordinates(points);
        // Next subclasses are going to convert to lat/lon
        Point2D.Float[] latLons = convertToLatLon(mapCoords);

        // Writes lon and lat back into the same array as values in the zero to one range, so the
        // caller's input is overwritten.
        for (int i = 0; i < latLons.length; i++) {
            points.set(0, i, longitudeRange.toZeroOne(latLons[i].x));
            points.set(1, i, latitudeRange.toZeroOne(latLons[i].y));
        }

        return points;
    }

    /**
     * Adds coord2 to the list, first adding intermediate points along the curve when the segment
     * is long enough; coord1 must already be in the list.
     */
    private void addArc(float lon1, float lat1, float[] coord1, float lon2,
                        float lat2, float[] coord2,
                        List<float[]> array,
                        float mungeDistance) {
        // Don't do any intermediate interpolation if the line
        // is a straight line.
        if (isStraightLine(lon1, lat1, lon2, lat2)) {
            array.add(coord2);
            return;
        }

        double xLength = coord2[0] - coord1[0];
        double yLength = coord2[1] - coord1[1];
        double delta = Math.max(Math.abs(yLength), Math.abs(xLength));
        // The number of steps from the longer axis; MAX_VALUE spacing gives 0 steps, so no points
        // are added.
        int length = (int)(delta/mungeDistance);
        // length 1 means the interval less than the specified value,
        // no need to do any interpolation.
        if (length > 1) {
            Point2D.Float p = new Point2D.Float();
            for (int i = 1; i < length; i++) {
                // Interpolate the munged coordinate
                double distance = (double)i/(double)(length - 1);
                float[] newCoord = new float[coord1.length];

                // Extra dimensions past x and y are interpolated linearly; only x and y are
                // reprojected.
                for (int j = 2; j < newCoord.length; j++) {
                    newCoord[j] = SMath.interpolate(distance,
                                                           coord1[j],
                                                           coord2[j]);
                }

                float longitude = SMath.interpolate(distance, lon1, lon2);
                float latitude = SMath.interpolate(distance, lat1, lat2);
                // Interpolates in longitude and latitude and then projects, so the added points
                // follow the projected curve.
                convertToMapCoordinates(longitude, latitude, p);
                newCoord[0] = p.x;
                newCoord[1] = p.y;
                array.add(newCoord);
            }
        }

        array.add(coord2);
    }


    // Computes the map coordinate ranges by projecting the corners and the
    // top and bottom midpoints of the longitude/latitude ranges.
    private void convertMapCoordinateRanges() {
        // The calculations below only treat the data as flat arranged as a 
        // rectangle
        float minLon = (float)longitudeRange.getMin();
        float minLat = (float)latitudeRange.getMin();
        float maxLon = (float)longitudeRange.getMax();
        float maxLat = (float)latitudeRange.getMax();
        // Midpoints are included because a conic projection can bulge beyond its corners along the
        // top and bottom edges.
        float centerLon = (maxLon + minLon)/2;


        Point2D.Float[] pnts = new Point2D.Float[6];
        pnts[0] = convertToMapCoordinates(minLon, minLat);
        pnts[1] = convertToMapCoordinates(minLon, maxLat);
        pnts[2] = convertToMapCoordinates(maxLon, minLat);
        pnts[3] = convertToMapCoordinates(maxLon, maxLat);
        pnts[4] = convertToMapCoordinates(centerLon, minLat);
        pnts[5] = convertToMapCoordinates(centerLon, maxLat);

        minLon = pnts[0].x;
        maxLon = pnts[0].x;
        minLat = pnts[0].y;
        maxLat = pnts[0].y;

        for (int i = 1; i < pnts.length; i++) {
            minLon = Math.min(minLon, pnts[i].x);
            maxLon = Math.max(maxLon, pnts[i].x);
            minLat = Math.min(minLat, pnts[i].y);
            maxLat = Math.max(maxLat, pnts[i].y);
        }

        mapCoordinateRanges = new Range[] {
            new Range(minLon, maxLon),
            new Range(minLat, maxLat)
        };
    }

    /**
     * Converts the provided points from map coordinates to latitude and
     * longitude using the inverse map projection algorithm.  The points
     * are converted in place.
     *
     * @param mapCoords  The list of points to convert to latitude and longitude
     * @return           The list of points, converted to latitude and longitude
     *
     * @throws NoninvertibleTransformException if the MapProjection can no
     *         longer be inverted
     */
    private Point2D.Float[] convertToLatLon(Point2D.Float[] mapCoords)
        throws NoninvertibleTransformException {
        for (int i = 0; i < mapCoords.length; i++) {
            mapCoords[i].setLocation(convertToLatLon(mapCoords[i].x,
                                                     mapCoords[i].y));
        }

        return mapCoords;
    }

    protected abstract Point2D.Float convertToLatLon(double x, double y)
        throws NoninvertibleTransformException;


    // If the range min == max or if the range < 0 then the range is
    // extended by +- .5
    private Range ensureValid(Range range) {
        // A zero span is widened by half a unit each way, e.g. 5 to 5 becomes 4.5 to 5.5.
        if (range.getRange() > 0) {
            return range;
        }
        return new Range(range.getMin() - .5, range.getMax() + .5);
    }

    private Point2D.Float invertToMapCoordinate(float x, float y) {
        // Undoes the forward step: shift is removed before scaling back from zero to one into map
        // units.
        float xCoord = (float)scaleRange.scale(x - xShift);
        float yCoord = (float)scaleRange.scale(y - yShift);
        return new Point2D.Float(xCoord, yCoord);
    }

    private Point2D.Float[] invertToMapCoordinates(PointArray points) {
        int length = points.length();
        Point2D.Float[] mapCoordinates = new Point2D.Float[length];

        for (int i=0; i < length; i++) {
            mapCoordinates[i] =
                invertToMapCoordinate(points.get(0, i), points.get(1, i));
        }
        return mapCoordinates;
    }

    // Indicates if the line between the provided points is a straight line.
    // If the line is not straight then arc interpolation will ensure that
    // it appears on the display as the appropriate curved line
    protected abstract boolean isStraightLine(float lon1, float lat1,
                                              float lon2, float lat2);

    /**
     * Fits the map into the cell while keeping its aspect: scaleRange is the map span that covers
     * the full zero to one range, and the shifts centre the map.
     */
    void setRanges() {
        convertMapCoordinateRanges();

        double cellAspect = cellSize.getHeight() / cellSize.getWidth();
        double rangeAspectX = mapCoordinateRanges[0].getRange()
            / cellSize.getWidth();
        double rangeAspectY = mapCoordinateRanges[1].getRange()
            / cellSize.getHeight();
        double xMapCenter = mapCoordinateRanges[0].getCenter();
        double yMapCenter = mapCoordinateRanges[1].getCenter();

        // The wider axis sets the scale; the cell aspect decides whether that span is shrunk or
        // used whole.
        if (rangeAspectX > rangeAspectY) {
            if (cellAspect < 1.0) {
                scaleRange = new Range(xMapCenter -
                    cellAspect*mapCoordinateRanges[0].getRange()/2,
                    xMapCenter +
                    cellAspect*mapCoordinateRanges[0].getRange()/2);
            } else {
                scaleRange = mapCoordinateRanges[0];
            }
        } else {
            if (cellAspect > 1.0) {
                scaleRange = new Range(yMapCenter -
                    mapCoordinateRanges[1].getRange()/cellAspect/2,
                    yMapCenter +
                    mapCoordinateRanges[1].getRange()/cellAspect/2);
            } else {
                scaleRange = mapCoordinateRanges[1];
            }
        }

        // Shifts so the map centre lands at 0.5 on both axes.
        xShift = .5f - scaleRange.toZeroOne(xMapCenter);
        yShift = .5f - scaleRange.toZeroOne(yMapCenter);
    }

    PointArray transformWithMunging(PointArray points) {
        int length = points.length();

        if (length < 1) {
            // If there aren't any points to transform then just return.
            return points;
        }

        float mungeDistance = getMapUnitMungingDistance();

        // Make a temporary ponit to reuse as much as possible
        Point2D.Float p = new Point2D.Float();
        List<float[]> array = new ArrayList<float[]>(length);

        // getRow results are changed in place for x and y and stored in the list, so the output
        // shares these rows.
        float[] currentCoord = points.getRow(0);
        float lon1 = (float)longitudeRange.scale(points.get(0, 0));
        float lat1 = (float)latitudeRange.scale(points.get(1, 0));
        convertToMapCoordinates(lon1, lat1, p);
        currentCoord[0] = p.x;
        currentCoord[1] = p.y;
        array.add(currentCoord);

        float lon2;
        float lat2;
        for (int i = 1; i < length; i++) {
            float[] newCoord = points.getRow(i);
            lon2 = (float)longitudeRange.scale(points.get(0, i));
            lat2 = (float)latitudeRange.scale(points.get(1, i));

            convertToMapCoordinates(lon2, lat2, p);
            newCoord[0] = p.x;
            newCoord[1] = p.y;

            addArc(lon1, lat1, currentCoord, lon2, lat2, newCoord, array,
                   mungeDistance);
            lon1 = lon2;
            lat1 = lat2;
            currentCoord = newCoord;
        }

        // Create the PointArray
        PointArray returned =
            new PointArray(points.dimensionCount(), array.size());
        int currentIndex = 0;
        Iterator iter = array.iterator();
        float[] point = null;
        int i = 0;
        
        while (iter.hasNext()) {
            point = (float[])iter.next();
            // Shift and scale to lie in [0,1]
            returned.set(0, currentIndex, scaleRange.toZeroOne(point[0]) + xShift);
            returned.set(1, currentIndex, scaleRange.toZeroOne(point[1]) + yShift);

            for (i = 2; i < point.length; i++) {
                returned.set(i, currentIndex, point[i]);
            }
            currentIndex++;
        }

        return returned;
    }

    PointArray transformWithoutMunging(PointArray points) {
        Point2D.Float p = new Point2D.Float();
        for (int i = 0; i < points.length(); i++) {
            double inX = longitudeRange.scale(points.get(0, i));
            double inY = latitudeRange.scale(points.get(1, i));

            convertToMapCoordinates(inX, inY, p);
            // Shift and scale to lie in [0,1]
            points.set(0, i, scaleRange.toZeroOne(p.x) + xShift);
            points.set(1, i, scaleRange.toZeroOne(p.y) + yShift);
        }
        return points;
    }

    // Encapsulates the World Geodetic System 1984 constants and provides
    // accesors to that system
    protected static class WGS84 {
        /**
         * Standard WGS84 ellipsoid values in metres.
         */
        private final double semiMajorAxis;
        private final double semiMinorAxis;
        private final double flattening;
        private double firstEccentricity;
        private double secondEccentricity;

        public final double getSemiMajorAxis() {
            return semiMajorAxis;
        }

        final double getFirstEccentricty() {
            return firstEccentricity;
        }

        double getSecondEccentricity() {
            return secondEccentricity;
        }


        public WGS84() {
            // An ellipsoid definition
            this.semiMajorAxis = 6378137;
            this.semiMinorAxis = 6356752.3142;
            this.flattening = 0.0033528106647474805;

            // Eccentricity calculations
            double e2 = 2 * flattening - (flattening * flattening);
            firstEccentricity = Math.sqrt(e2);
            secondEccentricity = Math.sqrt(e2 / (1 - e2));
        }
    }

    @Override
    public boolean canClip() {
        return false;
    }
}
