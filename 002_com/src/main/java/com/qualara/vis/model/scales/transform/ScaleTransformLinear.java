package com.qualara.vis.model.scales.transform;

import com.qualara.vis.util.Range;

/**
 * Basic linear scale transform:
 *     y = constant + scale * x
 *
 * A negative scale makes the transform inverted.
 */
public class ScaleTransformLinear implements ScaleTransform {

    /**
     * Fields are final, so a transform never changes after construction.
     */
    private final double scale, constant;

    public ScaleTransformLinear( final double constant, final double scale ) {
        this.scale = scale;
        this.constant = constant;
    }

    public double transform( final double value ) {
        return constant + scale * value;
    }

    public double inverseTransform( final double value ) {
        // A scale of 0 divides by zero. With doubles this gives an infinite or NaN result rather
        // than an exception.
        return (value - constant)/scale;
    }

    public boolean isInverted() {
        // Only a negative scale counts as inverted. A scale of 0 is not inverted.
        return scale < 0d;
    }

    public void setDataRange( final Range range ) {
        // The linear transform does not depend on the data range.
    }

    @Override
    public String toString() {
        return super.toString() + "["
            + "constant=" + constant
            + ", scale=" + scale
            + "]";
    }

}
