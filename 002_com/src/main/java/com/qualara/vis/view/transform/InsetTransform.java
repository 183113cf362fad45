package com.qualara.vis.view.transform;

import com.qualara.vis.util.PointArray;

import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.NoninvertibleTransformException;

/**
 * A linear transform that insets the output region by the specified values. 
 * Output coordinates will use the full [0,1] range of data, e.g. given a
 * horizontal top inset of 0.25 and a horizontal bottom inset of 0.25, the 
 * input range to the transform of [0,1] will correspond to the output 
 * range of [0.25,0.75]. 
 */
public class InsetTransform extends Transform { 
    private final float[] scale;
    private final float[] offset;
    private final AffineTransform affine;

    public InsetTransform(float[][] insets) {
        // Each row holds the insets for one axis; the output length is what is left after both
        // insets, e.g. insets 0.25 and 0.25 give scale 0.5 and offset 0.25.
        scale  = new float[] {1.0f - insets[0][1] - insets[0][0],
                              1.0f - insets[1][1] - insets[1][0],
                              1.0f - insets[2][1] - insets[2][0]};
        offset = new float[] {insets[0][0],
                              insets[1][0],
                              insets[2][0]};

        // A shape affine is built only when the third axis is not scaled, and it uses only the
        // first two axes.
        if (scale[2] == 1.0f) {
            affine =
                AffineTransform.getTranslateInstance(offset[0], offset[1]);
            // Translation first, then scale, so a point is scaled before it is offset, matching
            // transformArray.
            affine.scale(scale[0], scale[1]);
        } else {
            // 3D is not supported
            affine = null;
        }
    }

    public PointArray transformArray(PointArray points, boolean boundary,
                                     boolean closed) {
        // Only scale and offset entries exist for three dimensions, so points with more dimensions
        // go past the end of those arrays.
        for (int j = 0; j < points.dimensionCount(); j++) {
            for (int i = 0; i < points.length(); i++) {
                points.set(j, i, points.get(j, i)*scale[j] + offset[j]);
            }
        }
        return points;
    }

    public PointArray inverseTransform(PointArray points) 
        throws NoninvertibleTransformException {
        for (int j = 0; j < points.dimensionCount(); j++) {
            for (int i = 0; i < points.length(); i++) {
                // Divides by scale, so insets that add up to 1 on an axis give a zero scale and
                // infinite or NaN results.
                points.set(j, i, (points.get(j, i) - offset[j])/scale[j]);
            }
        }
        return points;
    }

    protected Shape transformShape(Shape shape, PointArray points) {
        if (affine != null) {
            return affine.createTransformedShape(shape);
        } else {
            // Returns null when the third axis is scaled, since no two-dimensional affine fits
            // that case.
            return null;
        }
    }
}
