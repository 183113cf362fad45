package com.qualara.vis.util;

/**
 * Immutable range.
 */
public class Range implements TolerantlyComparable {

    /** A static instance of a range containing no valid data. */
    public static final Range EMPTY = new Range(Double.NaN, Double.NaN);

    /** A static instance of a range (0,1). */
    public static final Range UNIT = new Range(0.0, 1.0);

    public static final Range ZERO = new Range( 0.0, 0.0 );



    /**
     * By convention the first ("given") Range always wins; only its NaN
     * endpoints are filled in from the second Range. This allows the user
     * to overwrite defs in an ordered manner without testing for validity.
     *
     * @param prev the static ("given") Range.
     * @param add the Range supplying endpoints that are missing in <code>prev</code>.
     */
    public static Range makeFromOrderedPair( Range prev, Range add ) {
        // A null on either side yields the other side unchanged, so two nulls give null.
        if( prev == null ) return add;
        if( add == null ) return prev;
        // Only NaN counts as missing; an infinite endpoint in prev still wins over add.
        double min = Double.isNaN( prev.min ) ? add.min : prev.min;
        double max = Double.isNaN( prev.max ) ? add.max : prev.max;
        return new Range( min,max );
    }

    protected final double min;
    protected final double max;

    public Range(double min, double max) {
        this.min = min;
        this.max = max;
    }

    /**
     * Return new range whose spatial extent is the union of (i.e., which
     * contains) the ranges.
     */
    public Range union(Range r) {
        if (r == null) return this;
        
        // A NaN endpoint here is replaced by the other range's endpoint; a NaN in r loses every
        // comparison, so this range's endpoint is kept.
        double newMin = r.min < min || Double.isNaN(min) ? r.min : min;
        double newMax = r.max > max || Double.isNaN(max) ? r.max : max;

        // Returns an existing instance when it already equals the union, so identity can be kept
        // and no new object is allocated.
        if ( (newMin == min) && (newMax == max))
            return this;
        else if ((newMin == r.min) && (newMax == r.max)) 
            return r;
        else
            return new Range(newMin, newMax);
    }

    /**
     * Stack range <code>r</code> on top of Range. Does *not* assume that the spatial extent of the union of the two Ranges
     * is [min(this.min, r.min), max(this.max, r.max)]. Instead, sets new min to this.min and new max to this.max+r.range.
     */
    public Range stack( Range r ) {
    	double x = r.getRange();
    	// A zero-width or NaN-width r adds nothing; for example [2,5] stacked with [1,4] gives
    	// [2,8].
    	if( Double.isNaN( x )  ||  x == 0 ) return this;
    	
    	// A range with a NaN width takes r as it stands, so EMPTY stacked with r gives r.
    	if( Double.isNaN( getRange() ) ) return r;
    	return new Range( this.min, this.max+x );
    }

    public Range union(double val) {
        // A NaN value never widens the range; a value on either endpoint also leaves it unchanged.
        if ((val >= this.min && val <= this.max) || Double.isNaN(val))
            return this;
        else {
            double newMin = (val < this.min || Double.isNaN(min)) ? val : this.min;
            double newMax = (val > max || Double.isNaN(max)) ? val : max;
            return new Range(newMin, newMax);
        }
    }

    public boolean equals(Object o) {
        if (! (o instanceof Range)) return false;
        Range r = (Range) o;
        // Two NaN endpoints count as equal here; other endpoints are compared exactly, matching the
        // bits used by hashCode. Tolerant comparison is available through equals(Object, double).
        return Double.compare(min, r.min) == 0 && Double.compare(max, r.max) == 0;
    }

    public boolean equals( Object o, double tolerance ) {
        if (! (o instanceof Range)) return false;
        Range r = (Range) o;

        if( Double.isNaN(min) && Double.isNaN(r.min) ) {
            // allowed
        } else {
            // The difference is divided by one plus the magnitude of the sum, so near zero this is
            // close to an absolute test; for example min 0 and 0.001 give a rel of about 0.000999.
            double rel = Math.abs(min-r.min)/(1+Math.abs(min+r.min));
            // Written as not-less-than so that a NaN rel, from one NaN endpoint, fails the test.
            if( !( rel < tolerance ) ) return false;
        }

        if( Double.isNaN(max) && Double.isNaN(r.max) ) {
            // allowed
        } else {
            double rel = Math.abs(max-r.max)/(1+Math.abs(max+r.max));
            if( !( rel < tolerance ) ) return false;
        }
        return true;
    }


    /**
     * The hash uses exact bits while equals tolerates tiny differences, so two ranges that compare
     * equal can still hash differently.
     */
    public int hashCode() {
        int result = 17;

        long l = Double.doubleToLongBits(min);
        result = 37 * result + (int)(l ^ (l >>> 32));
        l = Double.doubleToLongBits(max);
        result = 37 * result + (int)(l ^ (l >>> 32));

        return result;
    }

    public String toString() {
        return "[" + min + ", " + max + "]";
    }

    public double getMin() {
        return min;
    }

    public double getMax() {
        return max;
    }

    public double getRange() {
        // The result is NaN whenever either endpoint is NaN, which several callers treat as no
        // valid data.
        return max - min;
    }

    public boolean isContainedIn( double minimum, double maximum ) {
    	return SMath.lessThanEqual( minimum, min ) && SMath.greaterThanEqual( maximum, max );
    }

    public double getMid() {
        return (min + max) / 2.0;
    }

    /**
     * Inclusive of endpoints.
     */
    public boolean contains(double value) {
        // Returns false for any NaN value, and for every value when an endpoint is NaN.
        return contains(value, min, max);
    }

    private boolean contains(double value, double min, double max) {
        if (Double.isNaN(value)) return false;
        if (value < min) return false;
        if (value > max) return false;
        return true;
    }

    /**
     * return true if the value is contained in the range, with respect to a relative error of SMath.EPSILON.
     */
    public boolean containsTolerantly( double value ) {
        double diff = ( max - min ) * SMath.EPSILON;
        // A NaN width, as for EMPTY, falls back to an absolute margin; the NaN endpoints still
        // reject every value.
        if( Double.isNaN( diff ) ) diff = SMath.EPSILON;
        return contains( value, min-diff, max+diff );
    }

    public Range intersect(Range r) {
        if (r == null) return this;

        // Mirrors union: a NaN endpoint of this range is taken from r. Disjoint inputs give min
        // greater than max, and nothing corrects this.
        double newMin = r.min > min || Double.isNaN(min) ? r.min : min;
        double newMax = r.max < max || Double.isNaN(max) ? r.max : max;

        if ( (newMin == min) && (newMax == max))
            return this;
        else if ((newMin == r.min) && (newMax == r.max))
            return r;
        else
            return new Range(newMin, newMax);    }

    /**
     * Checks if one Range significantly overlaps another.
     * Basically, if it is *almost*
     * true that either endpoint of each range is itself contained in the other range then
     * this function returns true.
     */
    public boolean significantlyOverlaps( Range range ) {
    	// A range narrower than 1e-6 is tested by its midpoint alone; otherwise each endpoint is
    	// pulled 1e-6 inward, so ranges that only touch do not count.
    	if( getRange() < 1e-6 ) {
    		return range.contains( (min+max)/2 );
    	} else if( range.getRange() < 1e-6 ) {
    		return contains( (range.min+range.max)/2 );
    	} else {
	    	return (
	    		range.contains( min+1e-6 ) || range.contains( max-1e-6 ) ||
	    		contains( range.min+1e-6 ) || contains( range.max-1e-6 )
	    	);
    	}
    }

    public double scale( float x ) {
        // x of 0 gives min and 1 gives max; values outside [0,1] extrapolate.
        return x * max + (1f - x) * min;
    }

    /**
     * Linearly map the value to a range in the interval [0,1]
     */
    public float toZeroOne(double value) {
        // A zero-width range maps every value to the middle, which also avoids a division by zero.
        if (max == min)
            return 0.5f;
        else
            return (float) ((value - min) / getRange());
    }

    public float toRescale( double value, Range dest, double offset ) {
        // The value is measured from this range's center, so the center maps exactly to offset.
        if( dest.getRange() == 0 ) return 0.5f;
        // offset plus the distance from this range's center, measured in units of dest's extent
        return (float)( offset + (( value - min - (max-min)/2 )/dest.getRange()) );
    }


    public boolean containsTolerantly( Range other ) {
        return containsTolerantly(other.getMin()) && containsTolerantly( other.getMax() );
    }


    /**
     * Combines a static range with a dynamic range.
     * @param r a static range
     * @param t the dynamic range; with <code>overwrite</code> its valid endpoints
     * replace those of the static range, otherwise the union of both is taken.
     *
     * Note also: if t.min > t.max the endpoints of t are swapped first.
     */
    public static Range combineRanges( Range r, Range t, boolean overwrite ) {
        double tmin = t.getMin();
        double tmax = t.getMax();
        double min = r.getMin();
        double max = r.getMax();
        // Swapping keeps t's endpoints ordered before they are merged into r.
        if( tmax < tmin ) {
            final double dum = tmin;
            tmin = tmax;
            tmax = dum;
        }
        if( overwrite ) {
            min = Double.isNaN( tmin ) ? min : tmin;
            max = Double.isNaN( tmax ) ? max : tmax;
        } else {
            // A NaN tmin loses the comparison, so the static min survives unless it is NaN itself.
            min = Double.isNaN( min ) || tmin < min ? tmin : min;
            max = Double.isNaN( max ) || tmax > max ? tmax : max;
        }

        // keep min <= max
        if( min > max ) max = min;
        // Runs only when max is NaN, since the line above already fixes a min above max.
        if( max < min ) min = max;

        return new Range( min, max );
    }


    /**
     * For example [0,10] with size 3 gives 0, 5 and 10. A size of 1 divides by zero, so its one
     * element is NaN for a zero-width range and infinite or NaN otherwise.
     */
    public double[] getMesh( int size ) {
        double[] g = new double[size];
        for (int j=0; j<g.length; j++) {
            g[j] = getRange()*j / (size-1) + getMin();
        }
        return g;
    }
    
    
    public double peg( double v ) {
    	// Against NaN endpoints both comparisons fail, so v is returned unchanged.
    	if ( v < getMin() ) {
    		return getMin();
    	} else if ( v > getMax() ) {
    		return getMax();
    	} else {
    		return v;
    	}
    }
    
    
    public double getCenter() {
    	return (min+max) / 2.0;
    }


    /** Expand range symmetrically by <code>percent</code> on both sides
      * @param percent percent expansion on each side; twice this should be strictly less than 1
     */
    public Range expand( double percent ) {
      return expand( percent, percent );
    }

    /**
     * When you need an asymmetric expansion (like time-series plots)
     * you will define asymmetric trim metrics.
     * The percentages are fractions of the expanded range, so their sum must be less than 1.
     * @param trimmingMinPercent (0,1) fraction of the expanded range added below the min.
     * @param trimmingMaxPercent (0,1) fraction of the expanded range added above the max.
     * @return the expanded range
     */
    public Range expand( double trimmingMinPercent, double trimmingMaxPercent ) {
      // The fractions are taken of the expanded width; for example [0,8] with 0.1 on each side
      // gives width 8/0.8 = 10 and range [-1,9].
      final double tot = trimmingMinPercent+trimmingMaxPercent;
      // With the sum at 1 or above, the width would become infinite or negative.
      assert tot < 1;
      double doublePlum = getRange()/(1-tot);
      return new Range( min - doublePlum*trimmingMinPercent, max + doublePlum*trimmingMaxPercent );
    }

    public Range divide(double d) {
        return new Range( min / d, max / d );
    }

    /**
     * Both endpoints are scaled, so a negative factor leaves min above max.
     */
    public Range muliply( double d ) {
        return new Range( min * d, max * d );
    }

}
