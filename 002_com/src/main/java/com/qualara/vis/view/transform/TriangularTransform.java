/*
 * Maps three-component points to 2D positions inside a triangle. Each point is first normalised so
 * x+y+z = 1. y sets the height, and the balance of x against z sets the horizontal position
 * between the edges at that height. At least three input coordinates are always needed.
 */
package com.qualara.vis.view.transform;

import com.qualara.vis.util.PointArray;

public class TriangularTransform extends Transform {
    /**
     * This is √3/2 ≈ 0.866, the height of a triangle with unit side.
     */
    private static final float HALF_TAN_60 = (float) Math.tan(Math.PI / 3) / 2;
    
    @Override
    public PointArray transformArray(PointArray points, boolean isBoundary, boolean closed) {
        PointArray result = new PointArray(2,points.length());
        for (int i = 0; i < result.length(); i++) {
            float x = points.get(0,i);
            float y = points.get(1,i);
            float z = points.get(2,i);
            float sum = x+y+z;
            // A sum near zero cannot be normalised, so the point is placed at the centre (0.5,
            // 0.5).
            if (Math.abs(sum) < 0.000001) {
                result.set(0,i,0.5f);
                result.set(1,i,0.5f);
            } else {
                
                x /= sum;
                y /= sum;
                z /= sum;
                // y = 0 gives 0.067 and y = 1 gives 0.933, which centres the triangle's height of
                // 0.866 within 0 to 1.
                float height = y * HALF_TAN_60 + (1-HALF_TAN_60)/2;
                result.set(1, i, height);
                float distToEdge = (1-y)/2;
                // Check that x+z is not zero
                if (x + z < 0.000001) {
                    result.set(0,i,0.5f);
                } else {
                    // At height y the half-width is (1-y)/2, so x = 1 gives 1.0, z = 1 gives 0.0,
                    // and equal x and z give 0.5.
                    result.set(0,i, 0.5f + distToEdge * (x-z)/(x+z));
                }
            }
        }
        return result;
    }

    /**
     * Three coordinates are always required, whatever target dimension is asked for.
     */
    @Override
    public int getMinimumInputCoordinateCount(int targetDimensions) {
        return 3;
    }
}
