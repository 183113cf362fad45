/*
 * Chains two transforms: points pass through the first and then the second, and inversion runs
 * them in reverse, second then first. Both transform and transformArray apply the same chain,
 * while transformShape throws if it is called. Clipping is reported only when both parts can clip.
 * The minimum input coordinate count is worked backward from the output, through the second
 * transform and then the first.
 */
package com.qualara.vis.view.transform;

import com.qualara.vis.util.PointArray;

import java.awt.Shape;
import java.awt.geom.NoninvertibleTransformException;

public class CompositeTransform extends Transform {
    private final Transform firstTransform;
    private final Transform secondTransform;

    public CompositeTransform(Transform firstTransform,
                              Transform secondTransform) {
        this.firstTransform = firstTransform;
        this.secondTransform = secondTransform;
    }

    public PointArray transform(PointArray points, boolean boundary,
                                boolean closed) {
        points = firstTransform.transform(points, boundary, closed);
        points = secondTransform.transform(points, boundary, closed);
        return points;
    }

    protected Shape transformShape(Shape shape, PointArray points) {
        throw new IllegalStateException("Should never call this directly");
    }

    protected PointArray transformArray(PointArray points, boolean boundary,
                                        boolean closed) {
        points = firstTransform.transform(points, boundary, closed);
        points = secondTransform.transform(points, boundary, closed);
        return points;
    }

    public PointArray inverseTransform(PointArray coords)
        throws NoninvertibleTransformException {
        // The second step must be undone first; with a scale followed by a shift, undoing the
        // scale before the shift would give wrong coordinates.
        coords =  secondTransform.inverseTransform(coords);
        coords = firstTransform.inverseTransform(coords);
        return coords;
    }

    public int getMinimumInputCoordinateCount(int outputDimensions) {
        // The second transform's needed input is what the first must output, so that count becomes
        // the first transform's output dimension.
        int secondInputCount =
            secondTransform.getMinimumInputCoordinateCount(outputDimensions);
        return firstTransform.getMinimumInputCoordinateCount(secondInputCount);
    }

    public boolean canClip() {
        return firstTransform.canClip() && secondTransform.canClip();
    }

    public Transform getFirstTransform() {
        return firstTransform;
    }

    public Transform getSecondTransform() {
        return secondTransform;
    }
    
}
