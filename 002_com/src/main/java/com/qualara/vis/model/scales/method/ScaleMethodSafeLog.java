package com.qualara.vis.model.scales.method;

import com.qualara.vis.exception.ScaleMergeException;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.model.scales.NiceRange;
import com.qualara.vis.model.scales.Scale;
import com.qualara.vis.model.scales.Tick;
import com.qualara.vis.util.AString;
import com.qualara.vis.util.Range;
import com.qualara.vis.util.SMath;
import com.qualara.vis.util.format.Format;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * A ScaleMethod implementation that performs logarithmic transformation.
 * <br/>
 * To apply a log transformation to data that includes negative numbers, zero, or tiny values,
 * the SafeLog transform takes the log (in the scale base) of one plus the distance from the
 * origin. Values below the origin are mirrored, giving a negative result.
 */
class ScaleMethodSafeLog extends ScaleMethodLog {

    ScaleMethodSafeLog(final double base) {
        super(base);
    }

    @Override
    public double transform(final double value) {
        final double origin = getOrigin();
        // Values below the origin are mirrored through it, so transform(origin) is 0 and the curve
        // is odd about the origin. With base 10 and origin 0, 9 maps to 1 and -9 maps to -1.
        if( value < origin )  return -SMath.logB( 1 + origin -value, base );
        else                  return  SMath.logB( 1 + value  -origin, base );
    }

    @Override
    public double inverseTransform(final double value) {
        final double origin = getOrigin();
        // The sign of the transformed value decides the side of the origin, since transform
        // returns a negative result exactly for values below the origin. With base 10 and origin
        // 0, -1 maps back to 1 + 0 - 10 = -9.
        if( value < 0 )  return 1 + origin -Math.pow( base, -value );
        else             return     origin -1 +Math.pow(  base, value );
    }

    @Override
    public Range ensureLegal(final Range range, final Range dataRange) {
        // The SafeLog accepts any kind of range, so the range is left unchanged.
        return range;
    }

    @Override
    public Double getOrigin() {
        // With no origin set, the origin defaults to 0, so transform and inverseTransform never
        // see a null.
        final Double o = super.getOrigin();
        return o == null? 0.0 : o;
    }

    @Override
    public List makeDecadeTicks( final Scale scale, final double delta,
            final double tickBase, final Format spec ) {
        Range baseRange  = scale.getRange();
        final Range dataRange = scale.getDataRange();

        // If all data is positive, the ticks start at 0
        //
        if(dataRange != null  &&  dataRange.getMin() > 0  &&  baseRange.getMin() < 0 ) {
            baseRange = new Range( 0, baseRange.getMax() );
        }

        // Special operation if the range is entirely at or below 0
        //
        if(baseRange.getMin() < 0  &&  baseRange.getMax() <= 0 ) {
            // The ticks are built on the mirrored positive range and then negated and reversed
            // inside makeTicks.
            final LinkedList result = makeTicks(
					new Range( -baseRange.getMax(), -baseRange.getMin() ),
					delta, tickBase, spec, scale, true );
            // A range ending exactly at 0 yields a last tick that makeTicks placed below the
            // mirrored minimum of 0, so it is replaced by an exact zero tick.
            if(baseRange.getMax() == 0 ) {
                result.removeLast();
                final float scaledZero = scale.toCanonicalCoordinates( transform(0) );
                result.add( new Tick( 0, scaledZero, new AString("0") ) );
            }
            return result;
        }

        // Special operation if the range spans 0
        //
        if(baseRange.getMin() < 0 ) {
            // The negative half is built first so that, after reversal, the ticks run in ascending
            // order: negatives, then zero, then positives.
            final List result       = makeTicks(
						new Range(          0, -baseRange.getMin() ),
						delta, tickBase, spec, scale, true );
            final List positive = makeTicks(
						new Range(          0,  baseRange.getMax() ),
						delta, tickBase, spec, scale, false );

            final float scaledZero = scale.toCanonicalCoordinates( transform(0) );
            result.add( new Tick( 0, scaledZero, new AString("0") ) );
            result.addAll( positive );
            return result;
        }

        // All other conditions
        //
        return makeTicks( baseRange, delta, tickBase, spec, scale, false );
    }

    private LinkedList makeTicks( final Range baseRange,
            final double delta, final double tickBase, final Format spec,
            final Scale scale, final boolean negate ) {
        // Find "nice" min and max values for the ticks in log space.
        final double transformedMax   = SMath.logB( baseRange.getMax(), base );
        final double niceTransformedMax =
				SMath.roundMax( transformedMax, delta, tickBase );
        double niceTransformedMin       =
				SMath.logB( baseRange.getMin(), base );
        niceTransformedMin =
				SMath.roundMin( niceTransformedMin, delta, tickBase );
        // log of 0 is negative infinity, so a range starting at 0 starts the ticks eight steps of
        // delta below the nice max.
        if(baseRange.getMin() == 0 ) niceTransformedMin = niceTransformedMax
                -delta *8;

        // Starting at the nice min, step through log space by delta and place
        // a tick at the corresponding power of the base.
        //
        final LinkedList result              = new LinkedList();
        double           transformedTickValue = niceTransformedMin;
        float            oldScaledValue       = 0;
        // The cap of 1000 iterations bounds the loop when the break conditions are never met.
        for( int i = 0; i < 1000; i++ ) {
            double userTickValue = Math.pow( base, transformedTickValue );
            if(negate )  userTickValue = -userTickValue;
            final float scaledValue = scale
					.toCanonicalCoordinates( transform( userTickValue ) );

            // After 25 ticks, stop once a scaled value falls below the reference value,
            // which guards against illegal scale ranges.
            //
            if( i > 25  &&  oldScaledValue > scaledValue ) {
                break;
            }
            // The format is given the single tick value as its range before formatting that tick.
            spec.setRange( new Range( userTickValue, userTickValue ) );
            if(negate ) {
                result.add( new Tick( userTickValue, scaledValue, spec.format(userTickValue) ) );
                // The loop stops only after adding the first tick past the edge of the canonical
                // range, so the ticks cover the whole range. The limits leave a tolerance of 1e-6
                // beyond 0 and 1.
                if( scaledValue < -0.000001 )  break;
            } else {
                result.add( new Tick( userTickValue, scaledValue, spec.format(userTickValue) ) );
                if( scaledValue > 1.000001 )  break;
            }
            transformedTickValue += delta;
        }
        if(negate )  Collections.reverse(result);
        return result;
    }

    @Override
    public ScaleMethod merge(final ScaleMethod method) throws VisualizationException {
        if(method instanceof ScaleMethodSafeLog) {
            final ScaleMethodSafeLog scaleMethod = (ScaleMethodSafeLog)method;
            final ScaleMethodSafeLog result = new ScaleMethodSafeLog(
                    Math.max( base, scaleMethod.base ) );
            result.setOrigin( Math.min(
                    getOrigin(), method.getOrigin() ) );
            return result;
        }
        throw new ScaleMergeException();
    }

    @Override
    public Range makeNiceTransformedRange( final Range base,
            final NiceRange.MappingMethod lowerMethod, final NiceRange.MappingMethod upperMethod ) {
        final Range range = super.makeNiceTransformedRange( base, lowerMethod, upperMethod );
        return new Range(
                adjustForSafeFactor( range.getMin(), lowerMethod ),
                adjustForSafeFactor( range.getMax(), upperMethod ) );
    }

    /**
     * EXACT bounds are left as they are. Other bounds move one data unit further from zero and are
     * then transformed back. With base 10 and origin 0, a bound of 1 maps to 9 and becomes
     * log10(11).
     */
    private double adjustForSafeFactor( final double value, final NiceRange.MappingMethod method ) {
        if( method == NiceRange.EXACT ) return value;
        final double v = inverseTransform(value);
        // A value exactly at 0 stays at 0, so the zero point is kept.
        if( v == 0 ) {
            return 0;
        } else if( v < 0 ) {
            return transform( v -1 );
        } else {
            return transform( v +1 );
        }
    }
}
