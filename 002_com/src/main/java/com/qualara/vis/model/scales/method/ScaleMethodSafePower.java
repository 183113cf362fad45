package com.qualara.vis.model.scales.method;

import com.qualara.vis.exception.ScaleMergeException;
import com.qualara.vis.exception.VisualizationException;

/**
 * A ScaleMethod implementation that performs exponential transformation.
 * <br/>
 * To apply a power transformation to data that includes negative numbers, the
 * power is applied to one plus the distance from the origin, and one is subtracted
 * again. Values below the origin are mirrored, and for negative exponents the sign
 * is flipped so that larger values still map to larger results.
 */
class ScaleMethodSafePower extends ScaleMethodPower {

    ScaleMethodSafePower( final double exponent ) {
        super(exponent);
    }

    @Override
    public Double getOrigin() {
        // With no origin set, the origin defaults to 0, as in the SafeLog method.
        final Double o = super.getOrigin();
        return o == null? 0.0 : o;
    }

    @Override
    public double transform(final double value) {
        final double origin = getOrigin();
        // The shift by one makes transform(origin) equal 0 for any exponent. With exponent 2, 3
        // maps to (1+3)^2 - 1 = 15 and -3 maps to -15.
        if(exponent > 0 ) {
            if( value < origin )  return -Math.pow( 1 +origin -value, exponent) +1;
            else                  return  Math.pow( 1 +value  -origin, exponent) -1;
        } else {
            // A negative exponent makes the power decrease, so the signs are swapped to keep the
            // transform increasing. With exponent -1, 1 maps to 1 - 1/2 = 0.5.
            if( value < origin )  return Math.pow( 1 +origin -value, exponent) -1;
            else                  return -Math.pow( 1 +value  -origin, exponent) +1;
        }
    }

    @Override
    public double inverseTransform(final double value) {
        final double origin = getOrigin();
        if(exponent > 0 ) {
            // The inverse cases follow the signs of the transform, so a value below 0 always maps
            // back below the origin.
            if( value < 0 )  return  1 +origin -Math.pow( 1 -value, 1 /exponent);
            else             return -1 +origin +Math.pow( 1 +value, 1 /exponent);
        } else {
            if( value < 0 )  return  1 +origin -Math.pow( 1 +value, 1 /exponent);
            else             return -1 +origin +Math.pow( 1 -value, 1 /exponent);
        }
    }

    @Override
    public ScaleMethod merge(final ScaleMethod method) throws VisualizationException {
        if(method instanceof ScaleMethodSafePower) {
            final ScaleMethodSafePower scaleMethod = (ScaleMethodSafePower)method;
            final ScaleMethodSafePower result = new ScaleMethodSafePower(
                    Math.max( exponent, scaleMethod.exponent ) );
            result.setOrigin( Math.min(
                    getOrigin(), method.getOrigin() ) );
            return result;
        }
        throw new ScaleMergeException();
    }
}
