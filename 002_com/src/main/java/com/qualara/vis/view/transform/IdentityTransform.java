/*
 * Pass-through transform that returns the same point array and shape objects it is given,
 * unchanged. The private constructor leaves the shared IDENTITY instance as the way other classes
 * obtain one.
 */
package com.qualara.vis.view.transform;

import com.qualara.vis.util.PointArray;

import java.awt.Shape;

/**
 * The identity transformation.  Performs a pass-through operation on
 * the input.
 */
public class IdentityTransform extends Transform {
    public static IdentityTransform IDENTITY = new IdentityTransform();

    private IdentityTransform() {
    }

    protected PointArray transformArray(PointArray points, boolean boundary,
                                        boolean closed) {
        return points;
    }

    protected Shape transformShape(Shape shape, PointArray points) {
        return shape;
    }
}
