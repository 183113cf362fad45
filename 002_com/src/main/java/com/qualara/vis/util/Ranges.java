package com.qualara.vis.util;

/**
 * Static operations on Range.
 * <p>
 * Ranges are linear intervals with support for unspecified endpoints.
 */
@Copyright("Copyright Example Corp.")
public final class Ranges {
    public static final Range EMPTY = Range.EMPTY;

    /**
     * Both endpoints NaN; nonempty, since makeImpl only empties ranges whose endpoints are both
     * specified.
     */
    public static final Range UNSPECIFIED = new Range(Double.NaN, Double.NaN);
    
    public static final Range UNIT = new Range(0, 1);
    
    public static final Range ZERO = new Range(0, 0);
    
    
    /**
     * MIN and MAX are flags for the isMax parameters below, so MIN is false.
     */
    private static final boolean MAX = true;
    private static final boolean MIN = !MAX;
    
    private Ranges() {}
    
    /**
     * Factory method creates an ordered pair from two ranges. The first range
     * takes priority over the second. The pair has a minimum value if either
     * range2.getMin() or the first range has a minimum value (the same is true
     * for maximum).
     */
    public static Range makeFromOrderedPair(final Range range1, final Range range2) {
      // A null or empty range1 returns range2 as it is, even when range2 is null.
      if(range1 == null || range1.isEmpty()) return range2;
      if(range2 == null || range2.isEmpty()) return range1;
      // Each endpoint comes from range1 if specified, else from range2; range1 (NaN, 4) with
      // range2 (1, 9) gives (1, 4).
      final double min = Range.isSpecified(range1.getMin()) ? range1.getMin(): range2.getMin();
      final double max = Range.isSpecified(range1.getMax()) ? range1.getMax(): range2.getMax();
      return new Range(min, max);
    }

    /**
     * Returns the smallest range including both the given ranges.
     * If both ranges are empty, then the result is empty.
     * @param r2 may be null, in which case r1 is returned.
     * @return if r1 is empty, then returns r2; otherwise if r2 is empty, then returns r1.
     */
    public static Range union(final Range r1, final Range r2) {
      assert r1 != null;
      if(r2 == null) {
        return r1;
      }
      if(r1.isEmpty()) {
        return r2;
      }
      if(r2.isEmpty()) {
        return r1;
      }
      // A fully unspecified range adds no bounds, so the other range is returned as it is.
      if(isUnspecified(r1)) {
        return r2;
      }
      if(isUnspecified(r2)) {
        return r1;
      }
      // A bound unspecified on one side takes the other side's value; (NaN, 3) with (1, 2) gives
      // (1, 3).
      final double newMin = unionBound(r1.getMin(),r2.getMin(),MIN);
      final double newMax = unionBound(r1.getMax(),r2.getMax(),MAX);
      return new Range(newMin,newMax);
    }

    /**
     * Returns true iff the range is not Range::EMPTY and both endpoints
     * of the range are unspecified.
     */
    private static boolean isUnspecified(final Range range) {
      // EMPTY is checked first because an empty implementation may not report NaN endpoints.
      if(range.equals(Range.EMPTY)) {
        return false;
      }
      return !Range.isSpecified(range.getMin()) && !Range.isSpecified(range.getMax());
    }

    /**
     * Assumes extrinsic knowledge of NaN as a procedural symbol for unspecified. If one arg
     * is not specified, then take the other. If neither specified, then result is 
     * unspecified. If both specified, then take min or max depending
     * upon isMax.
     */
    private static double unionBound(final double min, final double max, final boolean isMax) {
      if(!Range.isSpecified(min) && !Range.isSpecified(max)) {
        return Double.NaN;
      }
      if(!Range.isSpecified(min)) {
        return max;
      }
      if(!Range.isSpecified(max)) {
        return min;
      }
      if(isMax) {
        return Math.max(min, max);
      }
      else {
        return Math.min(min, max);
      }
    }
    
    /**
     * Extends the range to include {@code x}, if {@code x} is a specified value; i.e., not "Not-A-Number."
     * If {@code x} is Not-A-Number, then {@code range} is returned unchanged.
     * <p>
     * @param x, can be Not-A-Number.
     */
    public static Range union(final Range range, final double x) {
        // A single point unions as the degenerate range [x, x].
        return Double.isNaN(x) ? range : union(range, new Range(x, x));
    }

    public static double getRange(final Range range) {
      // NaN for an empty range and for any range with an unspecified endpoint.
      return range.isEmpty() ? Double.NaN : range.getMax() - range.getMin();
    }

    /**
     * Find if a range is contained in the interval [min, max].
     */
    public static boolean isContainedIn(final Range inner, final double min, double max) {
      return SMath.lessThanEqual(min, inner.getMin()) && SMath.greaterThanEqual(max, inner.getMax());
    }

    public static double getCenter(final Range range) {
      return (range.getMin() + range.getMax())/2;
    }

    /**
     * Get range intersection. If ranges don't intersect the result is the
     * empty range.
     */
    public static Range intersect(final Range r1, final Range r2) {
      if(r2 == null) {
        return r1;
      }

      double min = r1.getMin();
      // NaN comparisons are false, so an unspecified r2 bound never replaces r1's, while an
      // unspecified r1 bound always takes r2's.
      if(r2.getMin() > min || Double.isNaN(min)) {
          min = r2.getMin();
      }
      double max = r1.getMax();
      if(r2.getMax() < max || Double.isNaN(max)) {
          max = r2.getMax();
      }
      
      // An input is returned as it is when it equals the result; a NaN bound never compares equal,
      // so such inputs fall through to a new Range.
      if(min == r1.getMin() && max == r1.getMax()) {
        return r1;
      }
      else if(min == r2.getMin() && max == r2.getMax()) {
        return r2;
      }
      else {
        // If min ends up above max, the constructor makes the range empty.
        return new Range(min, max);
      }
    }

    public static boolean significantlyOverlaps(final Range outer, final Range inner) {
      final double left = outer.getMin();
      final double right = outer.getMax();
      final double epsilon = 1.E-6;
      
      // An outer range narrower than epsilon, or with NaN width, skips this test and goes to the
      // inner check or the general case.
      if(getRange(outer) < epsilon) {
          return inner.contains((left+right)/2);
      } else if (inner.getRange() < epsilon) {
          return outer.contains((inner.getMin() + inner.getMax()) / 2);
      } else {
          // Points are moved inward by epsilon, so ranges that only touch at an endpoint do not
          // count as overlapping.
          return inner.contains(left+epsilon) || inner.contains(right-epsilon) 
              || outer.contains(inner.getMin() + epsilon) || outer.contains(inner.getMax() - epsilon);
      }
   }

    public static double scale(final Range range, float frac) {
        return  frac*range.getMax()+(1-frac)*range.getMin();  
    }

    public static float toZeroOne(final Range range, final double value) {
        // Zero width gives 0.5 and so avoids division by zero.
        if(range.getMax()==range.getMin()) {
            return 0.5F;
        }
        return (float)((value-range.getMin())/getRange(range));
    }

    /**
     * Combines two ranges
     * @param exactUnits if true, then each endpoint is taken from r2 where
     * specified, otherwise from r1.
     * Otherwise, expands the range to include all of both inputs.
     * If both ranges are empty, then returns Ranges.EMPTY.
     * If one range is empty, then the other is returned, except that
     * Ranges.UNSPECIFIED becomes Ranges.EMPTY, and with exactUnits==true
     * an empty r2 gives Ranges.EMPTY.
     */
    public static Range combineRanges(final Range r1, final Range r2, boolean exactUnits) {
      if(r1.isEmpty() || r2.isEmpty()) {
         return combineEmptyRanges(r1, r2, exactUnits);
      }
      final double newMin= combineBound(r1.getMin(), r2.getMin(), exactUnits, MIN);
      final double newMax= combineBound(r1.getMax(), r2.getMax(), exactUnits, MAX);
      return new Range(newMin, newMax);
    }

    /**
     * Combines ranges of which at least one is empty. If both are empty,
     * then Range::EMPTY is returned.
     */
    private static Range combineEmptyRanges(final Range r1, final Range r2,
        final boolean exactUnits) {
      if(r1.isEmpty() && r2.isEmpty()) {
        return EMPTY;
      }
      else {
        return exactUnits ? combineWithEmptyExact(r1, r2) : combineWithEmptyNonexact(r1, r2);
      }
    }

    private static Range combineWithEmptyExact(final Range r1, final Range r2) {
      if(r2.isEmpty()) {
        return EMPTY;
      }
      else {
        assert r1.isEmpty();
        // UNSPECIFIED is turned into EMPTY so that a combine with no bounds is reported as empty.
        return r2.equals(UNSPECIFIED) ? EMPTY : r2;
      }
    }

    /**
     * Returns the non-empty one of the given ranges, or EMPTY if that range
     * is unspecified.
     */
    private static Range combineWithEmptyNonexact(final Range r1, final Range r2) {
      final Range fromMin = findNonEmpty(r1, r2);
      return fromMin.equals(UNSPECIFIED) ? EMPTY : fromMin;
    }

    /**
     * Assumes exactly one input is empty.
     */
    private static Range findNonEmpty(final Range r1, final Range r2) {
      final Range r;
      if(r1.isEmpty()) {
        r = r2;
      }
      else {
        assert r2.isEmpty();
        r = r1;
      }
      assert !r.isEmpty();
      return r;
    }

    /**
     * Either bound may be NaN.
     */
    private static double combineBound(final double min, final double max, 
        final boolean isExactUnits, final boolean isMax) {
        // In exact mode the isMax flag is not used.
        return isExactUnits ? exacts(min, max) : expands(min, max, isMax);
    }

    /**
     * Takes the second bound if it is specified, otherwise the first.
     */
    private static double exacts(double min, double max) {
      if(Range.isSpecified(max)) {
        return max;
      }
      else {
        return min;
      }
    }

    private static double expands(final double min, final double max, final boolean isMax) {
      if(!Range.isSpecified(min)) {
        return max;
      }
      if(!Range.isSpecified(max)) {
        return min;
      }
      assert Range.isSpecified(min) && Range.isSpecified(max);
      if(isMax) {
        return max > min ? max : min;
      }
      else {
        return max < min ? max : min;
      }
    }

    /**
     * @param count the number of mesh points, greater than one.
     */
    public static double[] getMesh(final Range r, int count) {
        final double[] xVals = new double[count];

        for(int i = 0; i < xVals.length; i++) {
            // Point i is min + width * i / (count - 1); for [0, 10] with count 3 this gives 0, 5,
            // 10. A count of 1 divides by zero and gives NaN.
            xVals[i] = (getRange(r) * i / (count-1)) + r.getMin();
        }
        return xVals;
    }

    public static double getMid(final Range r) {
        return (r.getMin() + r.getMax()) / 2;
    }

    /**
     * Expands range symmetrically so that the given fraction of the expanded
     * range's width lies on each side of the original range.
     * Empty range is left unchanged.
     */
    public static Range expand(final Range r, double fraction) {
        return expand(r, fraction, fraction);
    }
    
    /**
     * Expands range asymmetrically so that minFraction of the expanded
     * range's width lies below the original min and maxFraction lies above
     * the original max.
     * Empty range is left unchanged.
     */
    public static Range expand(final Range r, double minFraction, double maxFraction) {
        if(r.isEmpty()) {
            return r;
        }
        final double totalFraction = minFraction + maxFraction;
        // minFraction + maxFraction must stay below 1, or the denominator is zero or negative.
        assert totalFraction < 1;
        final double originalRange = getRange(r);
        final double expandDenominator = 1 - totalFraction;
        // For [0, 8] and 0.1 on each side, the expanded width is 8 / 0.8 = 10, giving [-1, 9].
        final double expandedRange = originalRange / expandDenominator;
        
        return new Range(r.getMin() - expandedRange * minFraction, r.getMax() + expandedRange * maxFraction);
    }

    /**
     * Divides the range's endpoints by the given factor.
     */
    public static Range divide(Range range, double divisorFactor) {
      // A negative divisor swaps the bounds' order, so the result is empty when both are
      // specified.
      return new Range(range.getMin() / divisorFactor, range.getMax() / divisorFactor);
    }
    
    /**
     * Find if range r is contained in range r1 with tolerance.
     */
    public static boolean containsTolerantly(final Range r1, final Range r) {
       // r is contained when both its endpoints lie inside r1 within tolerance.
       return r1.containsTolerantly(r.getMin()) && r1.containsTolerantly(r.getMax());
    }
}
