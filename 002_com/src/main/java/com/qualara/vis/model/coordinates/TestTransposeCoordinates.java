/*
 * Checks that transpose coordinates swap two dimensions of a point array and report whether X and
 * Y end up exchanged. Dimensions are numbered from one: the default swaps 1 and 2, and a
 * specification can pick 1 and 3 or 2 and 3 instead. Stacking two default transposes cancels the
 * swap. In these tests the X/Y flag is true exactly when the first two dimensions are the ones
 * exchanged an odd number of times.
 */
package com.qualara.vis.model.coordinates;

import com.qualara.vis.exception.BadParameterException;
import com.qualara.vis.specification.coordinate.TransposeCoordinateSpecification;
import com.qualara.vis.util.DoubleDimension2D;
import com.qualara.vis.util.PointArray;

import junit.framework.TestCase;

public class TestTransposeCoordinates extends TestCase {
    /**
     * Two-dimensional test data holding three points.
     */
    private PointArray data;
    
    
    /**
     * Runs before every test, so the tests that replace data with three rows do not affect the
     * others.
     */
    @Override
    protected void setUp() throws Exception {
        // Rows are dimensions and columns are points, giving the points (1,2), (3,4) and (5,6).
        data = new PointArray(new float[][] {
               {1,3,5},
               {2,4,6}
        });
    }
    
    
    public void testTranspose() {
        final TransposeCoordinates coords = new TransposeCoordinates(new BaseCoordinates(2));
        
        assertEquals(2, coords.getChained().getNumDimensions());
        assertTrue(coords.getChained() instanceof BaseCoordinates);
        assertTrue(coords.isXYTransposed());
        
        // Scale ranges and context are null. The transpose layer's own transform ignores the
        // ranges, and the call still succeeds with them absent.
        PointArray result = coords.getTransform(new DoubleDimension2D(100, 200), null, null, null).transform(data, false, false);
        
        // Swapping dimensions 1 and 2 exchanges the two rows, so (1,2) becomes (2,1).
        PointArray expected = new PointArray(new float[][] {
                {2,4,6},
                {1,3,5}
         });
        
        assertEquals(expected, result);
    }

    
    public void testDoubleTranspose() {
        TransposeCoordinates coords = new TransposeCoordinates(new BaseCoordinates(2));
        coords = new TransposeCoordinates(coords);
        // Each transpose layer negates the X/Y answer of the layers below it, so two X/Y swaps
        // give false and the data comes back unchanged.
        assertFalse(coords.isXYTransposed());
        
        PointArray expected = new PointArray(new float[][] {
                {1,3,5},
                {2,4,6}
         });
        
        PointArray result = coords.getTransform(new DoubleDimension2D(100, 200), null, null, null).transform(data, false, false);
        
        assertEquals(expected, result);
    }
    
    
    public void testTransposeXY() {
        final TransposeCoordinates coords = new TransposeCoordinates(new BaseCoordinates(3));
        
        assertEquals(3, coords.getChained().getNumDimensions());
        assertTrue(coords.getChained() instanceof BaseCoordinates);
        assertTrue(coords.isXYTransposed());
        
        // The base declares three dimensions but the data has only two rows, and the default swap
        // still exchanges those two.
        PointArray result = coords.getTransform(new DoubleDimension2D(100, 200), null, null, null).transform(data, false, false);
        
        PointArray expected = new PointArray(new float[][] {
                {2,4,6},
                {1,3,5}
         });
        
        assertEquals(expected, result);
    }
    
    
    public void testTransposeXYwithZ() throws BadParameterException {
        data = new PointArray(new float[][] {
                {1,3,5},
                {2,4,6},
                {7,8,9}
         });
        
        TransposeCoordinateSpecification spec = new TransposeCoordinateSpecification();
        // Dimensions 1 and 2 are X and Y, so the flag is true and the third row passes through
        // untouched.
        spec.setDimensionsToSwap(1, 2);
        final TransposeCoordinates coords = new TransposeCoordinates(new BaseCoordinates(3), spec);
        
        assertEquals(3, coords.getChained().getNumDimensions());
        assertTrue(coords.getChained() instanceof BaseCoordinates);
        assertTrue(coords.isXYTransposed());
        
        PointArray result = coords.getTransform(new DoubleDimension2D(100, 200), null, null, null).transform(data, false, false);
        
        PointArray expected = new PointArray(new float[][] {
                {2,4,6},
                {1,3,5},
                {7,8,9}
         });
        
        assertEquals(expected, result);
    }
    
    
    public void testTransposeXZ() throws BadParameterException {
        data = new PointArray(new float[][] {
                {1,3,5},
                {2,4,6},
                {7,8,9}
         });
        
        TransposeCoordinateSpecification spec = new TransposeCoordinateSpecification();
        spec.setDimensionsToSwap(1, 3);
        final TransposeCoordinates coords = new TransposeCoordinates(new BaseCoordinates(3), spec);
        
        assertEquals(3, coords.getChained().getNumDimensions());
        assertTrue(coords.getChained() instanceof BaseCoordinates);
        // Swapping X with the third dimension leaves Y in place, so X and Y are not exchanged with
        // each other.
        assertFalse(coords.isXYTransposed());
        
        PointArray result = coords.getTransform(new DoubleDimension2D(100, 200), null, null, null).transform(data, false, false);
        
        // The first and third rows trade places, so the point (1,2,7) becomes (7,2,1).
        PointArray expected = new PointArray(new float[][] {
                {7,8,9},
                {2,4,6},
                {1,3,5}
         });
        
        assertEquals(expected, result);
    }
    
    
    public void testTransposeYZ() throws BadParameterException {
        data = new PointArray(new float[][] {
                {1,3,5},
                {2,4,6},
                {7,8,9}
         });
        
        TransposeCoordinateSpecification spec = new TransposeCoordinateSpecification();
        spec.setDimensionsToSwap(2, 3);
        final TransposeCoordinates coords = new TransposeCoordinates(new BaseCoordinates(3), spec);
        
        assertEquals(3, coords.getChained().getNumDimensions());
        assertTrue(coords.getChained() instanceof BaseCoordinates);
        assertFalse(coords.isXYTransposed());
        
        PointArray result = coords.getTransform(new DoubleDimension2D(100, 200), null, null, null).transform(data, false, false);
        
        // Only the second and third rows swap, so the point (1,2,7) becomes (1,7,2).
        PointArray expected = new PointArray(new float[][] {
                {1,3,5},
                {7,8,9},
                {2,4,6}
         });
        
        assertEquals(expected, result);
    }
}
