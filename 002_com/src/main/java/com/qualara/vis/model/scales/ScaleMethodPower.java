package com.qualara.vis.model.scales;

import com.qualara.vis.exception.ScaleMergeException;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.util.Range;
import com.qualara.vis.util.SMath;
import com.qualara.vis.util.format.VisFormat;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Represents the power scale transformation. This transformation
 * has one parameter, the power of the transformation.
 * 
 * 
 */
class ScaleMethodPower extends ScaleMethod {
	// 
	// Fields
	// 
	/** In nice format values, the smallest acceptable distance between ticks, as a fraction of the total scale length. */
	private static final double MINIMUM_TICK_DISTANCE = 0.05;
	/**
	 * Upper bound on the canonical gap between the first two ticks; a gap of this size or more
	 * makes addExtraInitialTicks fill in ticks between them.
	 */
	private static final double MAXIMUM_TICK_DISTANCE = 0.1;
    final double exponent;
    
    //
    // Public interface
    //
    /**
     * Construct this object.
     * @param exp the exponent
     */
    ScaleMethodPower(double exp) {
        exponent = exp;
    }
    
    @Override
	public double transform(double value) {
        // The value is shifted by origin before the power is applied, so the curve starts at
        // origin; with a fractional exponent, values below origin give NaN.
        return Math.pow(value-origin, exponent);
    }
    
    @Override
	public String toString() {
        return "power";
    }

    double inverseTransform(double screenValue) {
        // Negative screen values have no real root under a general exponent, so they map to NaN
        // instead of a value below origin.
        return screenValue < 0.0 ? Double.NaN : Math.pow(screenValue, 1.0/exponent) + origin;
    }

    Range ensureLegal(Range rawRange, Range defaultRange) {
        double min = rawRange.getMin(), max = rawRange.getMax();
        // Sanitize for infinities and NaN's; use the defaults when these arise...
        if ((Double.isInfinite(min) || Double.isNaN(min)))
            min = defaultRange.getMin();
        if ((Double.isInfinite(max) || Double.isNaN(max)))
            max = defaultRange.getMax();
        // Sorting the ends means a reversed or half-defaulted range still comes back with min no
        // greater than max.
        return new Range(Math.min(min, max), Math.max(min, max));
    }
    
    /** Get the distance between ticks in preferred mode. */      
    double getPreferredDelta(Range properRange, VisFormat format) {
        return NiceRange.getNicestDelta(properRange, true);
    }

    List makeTicks(ScaleCanonical scaleBase, ScaleDataAccess dataAccess,
            double preferredDelta, double offset, VisFormat format) {
        List result = new ArrayList();
        Range scaleRange = scaleBase.getRange();
        // The first candidate tick is the scale minimum rounded to the tick grid set by
        // preferredDelta and offset.
        double firstTick = SMath.roundMin(scaleRange.getMin(),preferredDelta,offset);

        // Additional adjustment is made for special transformations.
        // Skip to the next tick if the rounded minimum transforms to infinity or NaN.
        if (Double.isInfinite(this.transform(firstTick)) || Double.isNaN(this.transform(firstTick)))
            firstTick += preferredDelta;

        int digits = Tick.getLeastDigits(preferredDelta, offset);
        format.setRange(scaleBase.getRange());
        // The second argument is true for a negative exponent, which tells the format that the
        // scale is inverted.
        format.setLeastDigits(digits, exponent < 0.0);
        final int MAXTICKS = 100;
        float lastTickPosition = -99f;
        // MAXTICKS limits the loop to 100 candidates, and each one is tested by where it lands on
        // the canonical axis.
        for (double tickLocation = firstTick, tickCount = 0; tickCount++ < MAXTICKS; tickLocation += preferredDelta) {
            float currentTickPosition = scaleBase.toCanonicalCoordinates(transform(tickLocation));
            // A tick is kept only if it maps to a number, is more than 0.05 from the last kept
            // tick, and lies within -0.2 to 1.2; the very first tick ignores the window so the
            // list is never empty.
            if (!Float.isNaN(currentTickPosition) && Math.abs(lastTickPosition-currentTickPosition) > MINIMUM_TICK_DISTANCE
                    && ((currentTickPosition < 1.2 && currentTickPosition > -0.2) 
                          || result.size() == 0)) {
                result.add(new Tick(tickLocation, currentTickPosition, format.format(tickLocation)));
                lastTickPosition = currentTickPosition;
            }
        }
        // In rare cases the nth ticks and the n+1th might be virtually indistinguishable.  Do not allow this.
        Iterator i=result.iterator();
    	// The list is not empty here, because the loop above always accepts its first non-NaN
    	// candidate.
    	Tick lastTick = (Tick)i.next();
    	while(i.hasNext()){
        	Tick nextTick = (Tick)i.next();
        	// The final tick is never removed, so the top end of the scale keeps its label even if
        	// it sits close to the one before.
        	if(i.hasNext()){
        		//If two consecutive ticks are too close, remove the later one.
        		if(Math.abs(nextTick.getScaledValue()-lastTick.getScaledValue())<MINIMUM_TICK_DISTANCE){
        			i.remove();
        		}else{
        			lastTick=nextTick;
        		}
        	}
        }
        //Add extra power ticks if the first two are too far apart.
        while(addExtraInitialTicks(result,format,scaleBase)){
        }
        return result;
    }
    /**
     * Add extra ticks if the first two are too far apart.
     * More than two initial ticks are allowed.
     * @param result list of ticks which will be modified
     * @param format format with a range set
     * @param scaleBase the scale to use
     * @return true if the list was changed
     */
	private boolean addExtraInitialTicks(List result, VisFormat format, ScaleCanonical scaleBase) {
		boolean changed=false;
		int count = result.size();
		// With fewer than two ticks a zero tick is always added, so a later pass will see at least
		// two ticks.
		if(count>=2){ // already have two or more initial ticks
			Tick firstTick = (Tick)result.get(0);
			Tick secondTick = (Tick)result.get(1);
			Tick lastTick = secondTick;
	        if(!(Math.abs(secondTick.getScaledValue()-firstTick.getScaledValue())<MAXIMUM_TICK_DISTANCE)){
	        	// Candidates are tenths of the power of ten above the second tick's value; for a
	        	// second tick of 40 and a result of 100, they run 100, 90, ... 0.
	        	double firstPart = SMath.higherPower(Math.abs(secondTick.getDataValue()), 10);
	        	for (int ix = 10; ix >= 0; ix--){
	        		double d = firstPart*ix/10.0;
	        		// Only candidates strictly between the first two ticks are used; any that pass
	        		// the spacing test are inserted at index 1, in descending order.
	        		if(d>firstTick.getDataValue() && d < secondTick.getDataValue()){
	        			// The range is narrowed to the new tick's span so the label gets enough
	        			// digits.
	        			format.setRange(new Range(firstTick.getDataValue(), d));
	        			Tick newTick = new Tick(d, scaleBase.toCanonicalCoordinates(transform(d)), format.format(d));
	        	        if(Math.abs(firstTick.getScaledValue()-newTick.getScaledValue())>MINIMUM_TICK_DISTANCE
	        	        		&& Math.abs(lastTick.getScaledValue()-newTick.getScaledValue())>MINIMUM_TICK_DISTANCE){
	        	            result.add(1, newTick);
	        	            lastTick = newTick;
	        	        }
	        		}
	        	}
	        	// The method returns true only if a tick was inserted, which is what stops the
	        	// loop in makeTicks.
	        	if(result.size()>count){
	        		changed=true;
	        	}
	        }
		}else{ // fewer than two initial ticks
			//Add a tick at zero
			result.add(0, new Tick(0, scaleBase.toCanonicalCoordinates(transform(0)), format.format(0.0)));
			changed=true;
		}
		return changed;
	}

	Range makeNiceTransformedRange(Range rawRange, NiceRange.MappingMethod min, NiceRange.MappingMethod max) {
		return makeNiceTransformedRange(rawRange,min,max,false);
	}

    Range makeNiceTransformedRange(Range rawRange, NiceRange.MappingMethod minmethod, NiceRange.MappingMethod maxmethod, boolean skipExpand) {
        NiceRange niceInternalRange = new NiceRange(rawRange);
        if (!skipExpand)
            niceInternalRange = niceInternalRange.expand(minmethod, maxmethod);

        double transformedMin = transform(niceInternalRange.getMin());
        double transformedMax = transform(niceInternalRange.getMax());
        // If an expanded end does not transform to a finite number, the raw end is used for that
        // side.
        if (Double.isNaN(transformedMin) || Double.isInfinite(transformedMin))
            transformedMin = transform(rawRange.getMin());
        if (Double.isNaN(transformedMax) || Double.isInfinite(transformedMax))
            transformedMax = transform(rawRange.getMax());

        // The minimum may still be too small (e.g. zero) while the raw minimum is positive.  If so, adjust to
        // something small but greater than zero.
        if (transformedMin < transformedMax && transformedMin < 1e-15 && rawRange.getMin() > 1e-15){
        	NiceRange biggerRange = new NiceRange(rawRange.getMin(), rawRange.getMin()*1.5);
        	biggerRange = biggerRange.expand(minmethod, maxmethod);
            transformedMin = transform(biggerRange.getMin());
        }
        return new Range(Math.min(transformedMin, transformedMax), Math.max(transformedMin, transformedMax));
    }

	ScaleMethod merge(ScaleMethod other) throws VisualizationException {
		if (other instanceof ScaleMethodPower) {
            ScaleMethodPower otherPower = (ScaleMethodPower)other;
            // The merged scale takes the larger exponent and the smaller origin of the two.
            ScaleMethodPower merged = new ScaleMethodPower(Math.max(exponent, otherPower.exponent));
            merged.setOrigin(Math.min(origin, other.origin));
            return merged;
        }
        throw new ScaleMergeException();
	}

	/** Return the exponent. */
    public double getExponent() {
        return exponent;
    }
}
