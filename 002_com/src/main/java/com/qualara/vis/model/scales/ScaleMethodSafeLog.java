/*
 * Extends the log scale to every real value by taking the log of one plus the distance from the
 * origin and mirroring that result below the origin, so the origin maps to 0. Decade ticks are
 * built separately for the negative side (by mirroring) and for the positive side, with a "0" tick
 * joining them. Nice ranges from the parent log scale are pushed one data unit further out unless
 * exact mapping is asked for.
 */
package com.qualara.vis.model.scales;

import com.qualara.vis.exception.ScaleMergeException;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.util.Range;
import com.qualara.vis.util.SMath;
import com.qualara.vis.util.format.VisFormat;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * When a log scale encounters data 0 or less it cannot be transformed.
 * In this case a safe log scale can be used, in which a safe factor is added
 * to move data away from zero.
 * 
 * 
 */
class ScaleMethodSafeLog extends ScaleMethodLog {
    ScaleMethodSafeLog(double base) {
        super(base);
    }
    
    public double transform(double val) {
        // Example with base 10 and origin 0: 9 maps to log10(10) = 1 and -99 maps to -log10(100) =
        // -2, so the curve is continuous through the origin.
        if (val < origin) {
        	return -SMath.logB(1 + origin - val, base);
        }
        return SMath.logB(1 + val - origin, base);
    }
    
    double inverseTransform(double cv) {
        // Reverses transform: with base 10 and origin 0, -2 gives 1 - 100 = -99 and 1 gives 10 - 1
        // = 9.
        if (cv < 0.0) {
            return 1 + origin - Math.pow(base, -cv);
        }
        return Math.pow(base, cv) + origin - 1;
    }

    Range ensureLegal(Range rawRange, Range defaultRange) {
        // No clamping is needed, since transform is defined for every input.
        return rawRange;
    }
    
    protected List makeDecadeTicks(ScaleCanonical scaleBase,
            double bestVirtualInterval, double virtualIntervalOffset, VisFormat format) {
        Range range = scaleBase.getRange();
        Range dataRange = scaleBase.getDataRange();
        // When all data is positive but the scale reaches below zero, negative ticks are dropped
        // by starting the range at zero.
        if(dataRange != null && dataRange.getMin()>0 && range.getMin()<0){
        	range = new Range(0, range.getMax());
        }
        List result;
        // Entirely non-positive range: ticks are built on the mirrored positive range and then
        // negated.
        if (range.getMin() < 0 && range.getMax() <=0){
            LinkedList reverseSide = makeTicks(new Range(-range.getMax(), -range.getMin()), 
                     bestVirtualInterval, virtualIntervalOffset, format, scaleBase, true);
            // The tick closest to zero is swapped for an exact "0" tick placed at the position of
            // transform(0).
            if(range.getMax()==0){
            	reverseSide.removeLast();
            	float t = scaleBase.toCanonicalCoordinates(transform(0));
            	reverseSide.add(new Tick(0,t,"0"));
            }
            return reverseSide;
        }else if(range.getMin() < 0){
        	// Mixed range: negative ticks, then a single "0" tick, then positive ticks, giving one
        	// list in ascending order.
        	List reverseSide= makeTicks(new Range(0,-range.getMin()), 
       				bestVirtualInterval, virtualIntervalOffset, format, 
        				scaleBase, true);
            LinkedList positiveSide = makeTicks(new Range(0,range.getMax()), 
       				bestVirtualInterval, virtualIntervalOffset, format, 
       				scaleBase, false);
            float t = scaleBase.toCanonicalCoordinates(transform(0));
            reverseSide.add(new Tick(0,t,"0"));
            reverseSide.addAll(positiveSide);
        	return reverseSide;
        }else{
        	result = (List)makeTicks(range, 
        				bestVirtualInterval, virtualIntervalOffset, format, 
        				scaleBase, false);
            return result;
        }
    }

	private LinkedList makeTicks(Range range,
			double idealDelta, double offset, VisFormat format, 
			ScaleCanonical scaleBase, boolean reverse) {
		double rawMax = SMath.logB(range.getMax(), base);
        double rawMin = SMath.logB(range.getMin(), base);
        double firstTick = SMath.roundMax(rawMax,idealDelta,offset);
        double lastTick = SMath.roundMin(rawMin,idealDelta,offset);
        // A zero minimum has no finite log, so the start is put eight intervals below firstTick;
        // with firstTick 3 and interval 1, the first value is base to the power -5.
        if(range.getMin()==0){
        	lastTick=firstTick-idealDelta*8;
        }
        LinkedList result = new LinkedList();
        double currentValue;
        float currentPosition;
        // The loop has no bound of its own: it exits only through the position checks below, and
        // it keeps the first tick that lies past the end.
        for (double value = lastTick; true; value += idealDelta) {
        	currentValue = Math.pow(base, value);
        	if(reverse){
        		currentValue = -currentValue;
        	}
        	currentPosition = scaleBase.toCanonicalCoordinates(
                    transform(currentValue));
        	// Special case to label each decade separately for log scale.
            format.setRange(new Range(currentValue, currentValue));
            if (reverse) {
            	result.add(new Tick(currentValue, currentPosition, format.format(currentValue)));
                if (currentPosition < -1E-6) {
                	// Values were produced moving away from zero, so reversing them leaves the
                	// negative ticks in ascending order.
                	Collections.reverse(result);
                    return result;
                }
            } else {
            	result.add(new Tick(currentValue, currentPosition, format.format(currentValue)));
                if (currentPosition > 1.000001) {
                	return result;
                }
            }
        }
	}

	ScaleMethod merge(ScaleMethod other) throws VisualizationException {
		if (other instanceof ScaleMethodSafeLog) {
            // Merging keeps the larger base and the smaller origin; any other scale type is
            // refused.
            ScaleMethodSafeLog merged = new ScaleMethodSafeLog(Math.max(base, ((ScaleMethodSafeLog)other).base));
            merged.setOrigin(Math.min(origin, other.origin));
            return merged;
        }
		throw new ScaleMergeException();
	}

    Range makeNiceTransformedRange(Range rawRange, NiceRange.MappingMethod min, NiceRange.MappingMethod max) {
        Range basicrange = super.makeNiceTransformedRange(rawRange, min, max);
        double d1 = basicrange.getMin();
        double d2 = basicrange.getMax();
        return new Range(adjustForSafeFactor(d1, min), adjustForSafeFactor(d2, max));
    }
    
    /**
     * Unless the mapping is EXACT, the endpoint is moved one data unit further from zero and
     * transformed again. With base 10 and origin 0, a value of 2 becomes 99, then 100, then
     * log10(101), about 2.004. An endpoint whose inverse is exactly zero is returned as 0.
     */
    private double adjustForSafeFactor(double val, NiceRange.MappingMethod meth) {
        if (meth == NiceRange.EXACT)
            return val;
        double invval = inverseTransform(val);
        if (invval == 0.0) {
            return 0.0;
        } else if (invval < 0.0) {
            return transform(invval - 1);
        } else {
            return transform(invval + 1);
        }
    }
}
