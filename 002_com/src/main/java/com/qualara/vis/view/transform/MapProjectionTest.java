/*
 * Checks that each map projection undoes itself. Grids of longitude and latitude pairs are
 * projected to map coordinates and back. A small fixed PointArray also goes through transformArray
 * and then inverseTransform. Results are compared within a tolerance chosen per projection. setUp
 * rebuilds the sample arrays and cell sizes before each test, and each helper takes its ranges
 * from the same arrays it samples, then runs both round-trip checks.
 */
package com.qualara.vis.view.transform;

import com.qualara.vis.util.ExtendedTestCase;
import com.qualara.vis.util.PointArray;
import com.qualara.vis.util.Range;

import java.awt.Dimension;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Point2D;
import java.util.Arrays;

/**
 * Tests map projection math.
 */
public class MapProjectionTest extends ExtendedTestCase {
    
    private float[] wideLatitudes;
    private float[] midLatitudes;
    private float[] smallLatitudes;
    private float[] westernLongitudes;
    private float[] wideLongitudes;
    private float[] smallLongitudes;
    
    private PointArray points;
    
    private Dimension cellSize500;
    private Dimension cellSize200x400;
    
    // due to rounding errors, roundtrip conversions lose precision
    private double deltaDegrees = 0.000015d;
    /**
     * Wider tolerances: deltaLooser serves the Lambert grid check and the transverse Mercator
     * point-array check, and deltaMax only the transverse Mercator grid check.
     */
    private double deltaLooser = 0.009d;
    private double deltaMax = 0.1d;
    
    @Override
    protected void setUp() {
        
        // Values are written as tenths divided by 10f, so 352 / 10f gives 35.2 degrees; some
        // arrays are unsorted, which is why getRange scans for min and max.
        midLatitudes = new float[]{350 / 10f, 352 / 10f, 360 / 10f, 370 / 10f, 380 / 10f};
        wideLatitudes = new float[]{0 / 10f, 50 / 10f, 230 / 10f, 470 / 10f, 120 / 10f, 650 / 10f};
        westernLongitudes = new float[]{-800 / 10f, -700 / 10f, -600 / 10f, -550 / 10f, -400 / 10f};
        wideLongitudes = new float[]{-1700 / 10f, -300 / 10f, 0 / 10f, 350 / 10f, -450 / 10f};
        
        smallLatitudes = new float[]{410 / 10f, 413 / 10f, 41.003f, 41.234f, 41.2001f};
        smallLongitudes = new float[]{-900 / 10f, -902 / 10f, -901 / 10f, -90.008f, -90.105f};
        
        points = makePointArray();
        
        // Each projection is built for a square cell and, where used, a non-square 200 by 400
        // cell.
        cellSize500 = new Dimension(500, 500);
        cellSize200x400 = new Dimension(200, 400);
    }
    
    public void testMercatorCoordinateLoop() throws NoninvertibleTransformException {
        mercatorCoordinateLoop(midLatitudes, westernLongitudes);
        mercatorCoordinateLoop(wideLatitudes, westernLongitudes);
        mercatorCoordinateLoop(smallLatitudes, westernLongitudes);
    }
    
    public void testTransverseMercatorCoordinateLoop() throws NoninvertibleTransformException {
        transverseMercatorCoordinateLoop(midLatitudes, westernLongitudes);
        transverseMercatorCoordinateLoop(smallLatitudes, westernLongitudes);
        transverseMercatorCoordinateLoop(smallLatitudes, smallLongitudes);
    }
    
    public void testLambertCoordinateLoop() throws NoninvertibleTransformException {
        lambertCoordinateLoop(midLatitudes, westernLongitudes);
        lambertCoordinateLoop(wideLatitudes, westernLongitudes);
        lambertCoordinateLoop(smallLatitudes, westernLongitudes);
    }
    
    private void mercatorCoordinateLoop(float[] latitudes, float[] longitudes)
            throws NoninvertibleTransformException {
            
        float[][] coords = makeMatrixOfCoordinates(longitudes, latitudes);
        // Ranges come from the sampled values themselves, so every grid point lies inside the
        // bounds given to the projection; for wideLatitudes this gives 0 to 65.
        Range latRange = getRange(latitudes);
        Range lonRange = getRange(longitudes);
        
        projectionLoopTest(new MercatorProjection(cellSize500, lonRange, latRange),
                coords, deltaDegrees);
        projectionLoopTest(new MercatorProjection(cellSize200x400, lonRange, latRange),
                coords, deltaDegrees);
        projectionPointArrayTest(new MercatorProjection(cellSize500, lonRange, latRange), deltaDegrees);
        projectionPointArrayTest(new MercatorProjection(cellSize200x400, lonRange, latRange), deltaDegrees);
    }
    
    private void transverseMercatorCoordinateLoop(float[] latitudes, float[] longitudes)
            throws NoninvertibleTransformException {
            
        float[][] coords = makeMatrixOfCoordinates(longitudes, latitudes);
        Range latRange = getRange(latitudes);
        Range lonRange = getRange(longitudes);
        
        // Only the square cell is used here, and the grid check takes the widest tolerance.
        projectionLoopTest(new TransverseMercatorProjection(cellSize500, lonRange, latRange),
                coords, deltaMax);

        projectionPointArrayTest(new TransverseMercatorProjection(cellSize500, lonRange, latRange),
                deltaLooser);
    }
    
    private void lambertCoordinateLoop(float[] latitudes, float[] longitudes)
            throws NoninvertibleTransformException {
        
        float[][] coords = makeMatrixOfCoordinates(longitudes, latitudes);
        Range latRange = getRange(latitudes);
        Range lonRange = getRange(longitudes);
        
        projectionLoopTest(new LambertConicConformalProjection(cellSize500, lonRange, latRange), 
                coords, deltaLooser);
        projectionLoopTest(new LambertConicConformalProjection(cellSize200x400, lonRange, latRange), 
                coords, deltaLooser);
        
        projectionPointArrayTest(new LambertConicConformalProjection(cellSize500, lonRange, latRange), 
                deltaDegrees);
    }
        
    /**
     * Fails on the first pair whose round trip drifts beyond delta in either coordinate.
     */
    private void projectionLoopTest(MapProjection projection, float[][] coords, double delta)
            throws NoninvertibleTransformException {
            
        for (int i = 0; i < coords[0].length; i++) {
            // Row 0 holds the longitude and row 1 the latitude, passed in that order; the result's
            // x is then checked against the longitude and its y against the latitude.
            Point2D.Float mapCoords = projection.convertToMapCoordinates(coords[0][i], coords[1][i]);
            Point2D.Float pt = projection.convertToLatLon(mapCoords.x, mapCoords.y);
            assertEquals(coords[0][i], pt.x, delta);
            assertEquals(coords[1][i], pt.y, delta);
        }
    }
    
    private void projectionPointArrayTest(MapProjection projection, double delta) {
        
        PointArray pts = makePointArray();
        // A second, separately built array supplies the expected values, so the comparison does
        // not depend on the array handed to transformArray.
        PointArray pts2 = makePointArray();
        
        PointArray converted = projection.transformArray(pts, false, false);
        PointArray inverted = null;
        
        try {
            inverted = projection.inverseTransform(converted);
        } catch (NoninvertibleTransformException e) {
        }
        
        int length = inverted.length();
        for (int i = 0; i < length; i++) {
            // Only the first two rows are compared; the third row of ones is not checked.
            assertEquals(inverted.get(0, i), pts2.get(0, i), delta);
            assertEquals(inverted.get(1, i), pts2.get(1, i), delta);
        }
    }
    
    private PointArray makePointArray() {
        float[][] coords = new float[3][];
        coords[0] = new float[]{0.2f, 0.5f, 0.7f, 0.3f, 0.4f};
        coords[1] = new float[]{0.1f, 0.5f, 0.2f, 0.3f, 0.8f};
        // Five points in three rows, with the third row fixed at 1.
        coords[2] = new float[]{1, 1, 1, 1, 1};
        return new PointArray(coords);
    }
    
    private Range getRange(float[] values) {
        // Starts from the first element, so the array must be non-empty; an empty one throws
        // ArrayIndexOutOfBoundsException.
        float min = values[0];
        float max = min;
        for (int i = 1; i < values.length; ++i) {
            min = Math.min(min, values[i]);
            max = Math.max(max, values[i]);
        }
        return new Range(min, max);
    }
    
    private float[][] makeMatrixOfCoordinates(float[] longitudes, float[] latitudes) {
        // One column per pair: 5 longitudes by 6 latitudes gives 30 columns, with longitude i
        // filling columns i*6 through i*6+5.
        float[][] allCoordinates = new float[2][longitudes.length * latitudes.length];
        float[] allLongitudes = allCoordinates[0];
        float[] allLatitudes = allCoordinates[1];
        // Row 1 repeats the whole second array once per entry of the first, in blocks of
        // latitudes.length; row 0 holds that entry across its block.
        for (int i = 0; i < longitudes.length; i++) {
            System.arraycopy(latitudes, 0, allLatitudes, i * latitudes.length, latitudes.length);
            Arrays.fill(allLongitudes, i * latitudes.length, (i + 1) * latitudes.length, longitudes[i]);
        }
        return allCoordinates;
    }
}
