package com.qualara.vis.util;

/**
 * A range data type, with a min and a max. {@link Range} instances are immutable.
 *
 */
public class Range implements TolerantlyComparable {

  public static final Range EMPTY = new Range(Double.NaN, Double.NaN);
  public static final Range UNIT = new Range(0.0, 1.0);
  public static final Range ZERO = new Range(0.0, 0.0);

  protected final double min;
  protected final double max;
  protected final boolean isMinNaN;
  protected final boolean isMaxNaN;

  /**
   * Takes two ranges that presumably have unknowns set to NaN and creates a range
   * from the known values
   *
   * @param range1
   *          - The first range
   * @param range2
   *          - The second range
   * @return a {@link Range} that prefers range1 values over range2, but falls back to range2 if range1 has NaN
   */
  public static Range makeFromOrderedPair(Range range1, Range range2) {
    if (range1 == null) {
      return range2;
    }
    if (range2 == null) {
      return range1;
    }

    double min = Double.isNaN(range1.min) ? range2.min : range1.min;
    double max = Double.isNaN(range1.max) ? range2.max : range1.max;
    return new Range(min, max);
  }

  /**
   * Instantiates a new Range.
   *
   * @param _min
   *          - The low bound of the Range
   * @param _max
   *          - the high bound of the Range
   */
  public Range(double _min, double _max) {
    min = _min;
    max = _max;
    isMinNaN = Double.isNaN(min);
    isMaxNaN = Double.isNaN(max);
  }

  /**
   * Gets the minimum value of this range.
   *
   * @return the minimum
   */
  public double getMin() {
    return min;
  }

  /**
   * Gets the maximum value of this range.
   *
   * @return the maximum
   */
  public double getMax() {
    return max;
  }

  /**
   * Whether the range is empty: it is {@link #EMPTY}, or both its bounds are specified and the
   * minimum lies above the maximum. A range with unspecified (NaN) bounds is not empty.
   *
   * @return true, if empty
   */
  public boolean isEmpty() {
    return this == EMPTY || (!isMinNaN && !isMaxNaN && min > max);
  }

  /**
   * Whether a bound is specified; NaN stands for an unspecified bound.
   *
   * @param value
   *          - the bound
   * @return true, if the value is not NaN
   */
  public static boolean isSpecified(double value) {
    return !Double.isNaN(value);
  }

  /**
   * Calculate the set union of this range with another such that the resultant Range encompasses both.
   * A NaN bound of this range is replaced by the other range's bound.
   *
   * @param that
   *          - the second Range of the operation
   * @return the resulting {@link Range}
   */
  public Range union(Range that) {
    if (that == null) {
      return this;
    }
    double newMin = this.min;
    // A NaN bound here is replaced by the other bound; a NaN in that never wins the comparison and
    // leaves this bound unchanged.
    if (that.min < newMin || Double.isNaN(newMin)) {
      newMin = that.min;
    }
    double newMax = this.max;
    if (that.max > newMax || Double.isNaN(newMax)) {
      newMax = that.max;
    }

    // Identity is returned when nothing changed, so callers may see the very same instance back.
    if (newMin == this.min && newMax == this.max) {
      // return the original object
      return this;
    }
    if (newMin == that.min && newMax == that.max) {
      // return the original object
      return that;
    }

    return new Range(newMin, newMax);
  }

  /**
   * Calculate the stacked range of this range with another such that the resultant Range represents where the other range stacks on this
   *
   * @param that
   *          - the second Range of the operation
   * @return the resulting {@link Range}
   */
  public Range stack(Range that) {
    // A null that throws here, unlike union and intersect.
    double stackRange = that.getRange();
    if (Double.isNaN(stackRange) || stackRange == 0) {
      return this;
    }

    if (Double.isNaN(getRange())) {
      return that;
    }
    // Only the top grows: stacking [0, 3] on [2, 5] gives [2, 8].
    return new Range(min, max+stackRange);
  }

  /**
   * Calculate the set union of a current range with a value, such that the resultant Range encompasses both
   *
   * @param value
   *          the value
   * @return the resulting Range
   */
  public Range union(double value) {
    // A NaN value is ignored. A value inside the bounds returns this; with a NaN bound the first
    // test fails and the value fills that bound.
    if (value >= this.min && value <= this.max || Double.isNaN(value)) {
      return this;
    }
    double newMin = this.min;
    if (value < newMin || Double.isNaN(newMin)) {
      newMin = value;
    }
    double newMax = this.max;
    if (value > newMax || Double.isNaN(newMax)) {
      newMax = value;
    }
    return new Range(newMin, newMax);
  }

  /**
   * Checks for equality between object. Two Range objects are equal if both their min and max values are equal, either by comparison or by being NaN in the
   * same positions.
   *
   * @param o
   *          - The Object to compare
   * @return true, if equals
   */
  @Override
  public boolean equals(Object o) {
    if (!(o instanceof Range)) {
      return false;
    }
    Range r = (Range)o;
    // NaN bounds match NaN bounds; otherwise bounds are compared exactly, matching the bits used by
    // hashCode. Tolerant comparison is available through equals(Object, double).
    return Double.compare(this.min, r.min) == 0 && Double.compare(this.max, r.max) == 0;
  }

  /**
   * Checks for equality between objects based on a relative tolerance. Two Range objects are considered within the tolerance if all of their
   * (finite) values are both within tolerance.
   *
   * @param o
   *          - the object
   * @param tol
   *          the tol
   * @return true, if successful
   */
  public boolean equals(Object o, double tol) {
    if (!(o instanceof Range)) {
      return false;
    }
    Range r = (Range)o;
    // The +1 in the divisor keeps the test absolute near zero: min 0 vs 0.001 gives 0.001 / 1.001.
    return (Double.isNaN(this.min) && Double.isNaN(r.min) || Math.abs(this.min-r.min) / (Math.abs(this.min+r.min)+1) < tol) && (Double.isNaN(this.max) && Double.isNaN(r.max) || Math.abs(this.max-r.max) / (Math.abs(this.max+r.max)+1) < tol);
  }

  /**
   * Hash code. Mixes hash codes of both min and max for hash value
   *
   * @return the int
   */
  @Override
  public int hashCode() {
    int result = 17;
    long minL = Double.doubleToLongBits(this.min);
    long maxL = Double.doubleToLongBits(this.max);
    result = 37 * result + (int)(minL ^ (minL >>> 32));
    result = 37 * result + (int)(maxL ^ (maxL >>> 32));
    return result;
  }

  /**
   * A string representation of this Range for debugging purposes
   *
   * @return an appropriate representation of the Range as a string
   */
  @Override
  public String toString() {
    return "[" + min + ", " + max + "]";
  }

  /**
   * Calculated the Range of the Range implied by the min and max bounds
   *
   * @return the range
   */
  public double getRange() {
    return max - min;
  }

  /**
   * Returns true if and only if this Range lies within the given min and max bounds
   *
   * @param min
   *          the lower bound to test against
   * @param max
   *          the upper bound to test against
   * @return true, if is contained in
   */
  public boolean isContainedIn(double min, double max) {
    return SMath.lessThanEqual(min, this.min) && SMath.greaterThanEqual(max, this.max);
  }

  /**
   * Gets the center of the range.
   *
   * @return A scalar component of the Range corresponding to its center
   */
  public double getCenter() {
    return (min + max) / 2;
  }

  /**
   * Divides both bounds by the given value.
   *
   * @param d
   *          - the divisor
   * @return the divided {@link Range}
   */
  public Range divide(double d) {
    return new Range(min / d, max / d);
  }

  /**
   * Check if the single value is inclusively contained within the Range. For a min = a and max = b. If min or max is Double.NaN, then it is ignored.
   *
   * @param val
   *          - A coordinate projected on to the Range
   * @return true, if min <= val <= max
   */
  public boolean contains(double val) {
    return contains(val, min, max);
  }

  private boolean contains(double val, double testMin, double testMax) {
    // A NaN bound is treated as unbounded on that side, which is how EMPTY contains every value.
    boolean isIn = isMinNaN || val >= testMin;
    isIn = isMaxNaN ? isIn : isIn && val <= testMax;
    return isIn;
  }

  /**
   * The same as {@link #contains(double)}, but widens the bounds by a hardcoded tolerance: 1e-15 * (max - min) if both
   * bounds are known, otherwise an absolute 1e-15.
   */
  public boolean containsTolerantly(double val) {
    // With both bounds known the slack is relative: [10, 20] widens by 1e-14 on each side.
    double TOLERANCE = (isMinNaN || isMaxNaN) ? 1e-15 : (max - min) * 1e-15;
    return contains(val, min - TOLERANCE, max + TOLERANCE);
  }

  /**
   * Calculate the set intersection of two Ranges such that the resultant range is the shared min / max (i.e. the set intersection of both Ranges, if
   * they are expressed as sets of points). A NaN bound of this range is replaced by the other range's bound.
   *
   * @param that
   *          - the intersecting Range
   * @return the result of the intersection of two Range instances
   */
  public Range intersect(Range that) {
    if (that == null) {
      return this;
    }
    double newMin = this.min;
    // Narrowing mirror of union; disjoint inputs can yield min greater than max, which is not
    // corrected.
    if (that.min > newMin || Double.isNaN(newMin)) {
      newMin = that.min;
    }
    double newMax = this.max;
    if (that.max < newMax || Double.isNaN(newMax)) {
      newMax = that.max;
    }

    if (newMin == this.min && newMax == this.max) {
      // return the original object
      return this;
    }
    if (newMin == that.min && newMax == that.max) {
      // return the original object
      return that;
    }

    return new Range(newMin, newMax);
  }

  /**
   * Checks if the two Ranges overlap by at least a given threshold. They could share only a point, in which case they do not overlap.
   *
   * @param r
   *          the other Range
   * @return true, if there is some significant area of shared scalar across both r and this
   */
  public boolean significantlyOverlaps(Range r) {
    double res = 1.0e-6;
    // Shifting each endpoint inward by 1e-6 means ranges sharing only an endpoint do not count as
    // overlapping.
    return r.contains(this.min+res) || r.contains(this.max-res) || this.contains(r.min+res) || this.contains(r.max-res);
  }

  /**
   * Scale a point between 0 and 1 to a point on the Range with those endpoints.
   *
   * @param x
   *          an arbitrary value between 0 and 1
   * @return the corresponding coordinate on the Range
   */
  public double scale(float x) {
    return x * this.max + (1.0f - x) * this.min;
  }


  /**
   * To zero one.
   *
   * @param x
   *          - An arbitrary value on the range [min, max]
   * @return the corresponding value on [0, 1]
   */
  public float toZeroOne(double x) {
    // A zero-width range maps every value to the midpoint 0.5 instead of dividing by zero.
    if (max == min) {
      return 0.5f;
    }
    return (float)((x - min) / getRange());
  }

  /**
   * To rescale of approximately [-1,1] (or possibly [0-1]).
   *
   * @param x
   *          - An arbitrary value on the range [min, max]
   * @param Y - the range to rescale to
   * @param shift - the offset added to the rescaled value
   *
   * @return the corresponding value on [-1, 1]
   */
  public float toRescale(double x, Range Y, double shift) {
    if (Y.getRange() == 0) {
      return 0.5f;
    }
    // Offset from this range's center divided by Y's width, plus shift: x 15 on [10, 20] with Y
    // width 10 and shift 0 gives 0.
    return (float)(shift + (x - min - (max - min) / 2.0) / Y.getRange());
  }

  public boolean containsTolerantly(Range that) {
    return this.containsTolerantly(that.getMin()) && this.containsTolerantly(that.getMax());
  }

  /**
   * The method combines given primary and secondary ranges. In this case the begin and end are the scales
   *
   * @param originalInputRange
   *          first range - the existing range which can be overwritten by secondary range
   * @param newInputRange
   *          secondary range - the input in data coordinates, to be combined with the first
   * @param isZoomOrAnnotWidget
   *          specifies whether this is a zoom operation that sets the exact range, or a default operation that combines with existing range
   * @return the modified range
   */
  public static Range combineRanges(Range originalInputRange, Range newInputRange, boolean isZoomOrAnnotWidget) {

    double secondaryRangeBegin = newInputRange.getMin();
    double secondaryRangeEnd = newInputRange.getMax();
    double primaryRangeBegin = originalInputRange.getMin();
    double primaryRangeEnd = originalInputRange.getMax();

    // The new range is normalised so that a reversed input still reads as begin before end.
    if (secondaryRangeEnd < secondaryRangeBegin) {
      double tempNumber = secondaryRangeBegin;
      secondaryRangeBegin = secondaryRangeEnd;
      secondaryRangeEnd = tempNumber;
    }

    // Zoom mode overwrites each known bound outright; otherwise the ranges are merged and widened,
    // with NaN primary bounds taking the new value.
    if (isZoomOrAnnotWidget) {
      if (!Double.isNaN(secondaryRangeBegin)) {
        primaryRangeBegin = secondaryRangeBegin;
      }
      if (!Double.isNaN(secondaryRangeEnd)) {
        primaryRangeEnd = secondaryRangeEnd;
      }
    } else {
      if (Double.isNaN(primaryRangeBegin) || secondaryRangeBegin < primaryRangeBegin) {
        primaryRangeBegin = secondaryRangeBegin;
      }
      if (Double.isNaN(primaryRangeEnd) || secondaryRangeEnd > primaryRangeEnd) {
        primaryRangeEnd = secondaryRangeEnd;
      }
    }
    // If the result is still inverted, both bounds collapse to the begin value; the following
    // check can then no longer fire.
    if (primaryRangeBegin > primaryRangeEnd) {
      primaryRangeEnd = primaryRangeBegin;
    }
    if (primaryRangeEnd < primaryRangeBegin) {
      primaryRangeBegin = primaryRangeEnd;
    }
    return new Range(primaryRangeBegin, primaryRangeEnd);
  }

  /**
   * Gets an array of evenly spaced points from min to max.
   *
   * @param meshCount the number of points in the mesh
   * @return the mesh points linearly interpolated from min to max.
   */
  public double[] getMesh(int meshCount) {
    double[] result = new double[meshCount];
    for (int i = 0; i < result.length; i++) {
      // A meshCount of 1 divides 0 by 0 and yields NaN; [0, 10] with 3 points gives 0, 5, 10.
      result[i] = getRange() * i / (meshCount-1) + getMin();
    }
    return result;
  }

  /**
   * Clamps a value to this range.
   *
   * @param value the value
   * @return the value limited to [min, max]
   */
  public double peg(double value) {
    // NaN bounds make both comparisons false, so the value passes through on that side.
    return value < getMin() ? getMin() : value > getMax() ? getMax() : value;
  }

}
