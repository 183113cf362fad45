/*
 * Holds an immutable closed interval of doubles with NaN-aware containment and equality. The
 * constructor rejects an inverted pair but accepts NaN bounds; containment checks then throw when
 * a bound is NaN. Equality delegates per bound to a ValueEquality strategy: exact matching through
 * SMath, or a relative tolerance. Both strategies count two NaNs as equal and one NaN as unequal.
 */
package com.qualara.vis.util;

@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp\r\n\r\nExample Analytics Products: Visualization Platform\r\n\r\n(C) Copyright Example Corp. 2003, 2011\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n\r\n")
final class NonemptyRangeImpl extends RangeImpl {

	NonemptyRangeImpl(final double min, final double max) {
		// The order check is skipped when either bound is NaN, so NaN bounds are stored and only
		// fail later inside contains.
		if ((!Double.isNaN(min) && !Double.isNaN(max)) && min > max) {
			throw new IllegalArgumentException("min=" + min + " > max=" + max);
		}
		this.min = min;
		this.max = max;
	}

	double getMin() {
		return min;
	}

	double getMax() {
		return max;
	}

	boolean contains(final double value) {
		return contains(value, getMin(), getMax());
	}

	boolean containsTolerantly(final double value) {
		final double max = getMax();
		final double min = getMin();
		// For [0, 10] the bounds widen by 1e-14 on each side, and a zero-width range is not
		// widened. When min and max are both the same infinity, max - min is NaN, so the fixed
		// 1e-15 is used.
		final double distance = (max - min) * 1e-15;
		final double delta;
		if (Double.isNaN(distance)) {
			delta = 1e-15;
		} else {
			delta = distance;
		}
		return contains(value, min - delta, max + delta);
	}

	public boolean equals(final Object that) {
		// Both sides must be NonemptyRangeImpl, so null or any other type gives false.
		return isEqual(this, that, SMathEquality.INSTANCE);
	}

	@Override
	boolean equals(final Object that, final double tolerance) {
		return isEqual(this, that, new ToleranceEquality(tolerance));
	}

	public int hashCode() {
		int result = 17;
		long bits = Double.doubleToLongBits(min);
		// Each bound's 64 bits are folded to 32 by XOR of the high and low halves, then mixed with
		// 37 from a seed of 17.
		result = FACTOR * result + (int) (bits ^ (bits >>> 32));
		bits = Double.doubleToLongBits(max);
		result = FACTOR * result + (int) (bits ^ (bits >>> 32));
		return result;
	}

	public String toString() {
		return "[" + min + ", " + max + "]";
	}

	private static boolean contains(final double value, final double min,
			final double max) {
		// A NaN value is reported as outside before the bounds are looked at, so it never throws.
		if (Double.isNaN(value)) {
			return false;
		} else if (Double.isNaN(min) || Double.isNaN(max)) {
			throw new IllegalStateException("Bounds not specified");
		} else if (value < min) {
			return false;
		} else if (value > max) {
			return false;
		} else {
			return true;
		}
	}

	private static boolean isEqual(final Object that, final Object other,
			final ValueEquality valueEquality) {
		final boolean isEqual;
		if (!(that instanceof NonemptyRangeImpl)) {
			isEqual = false;
		} else {
			final NonemptyRangeImpl thatRange = (NonemptyRangeImpl) that;
			if (!(other instanceof NonemptyRangeImpl)) {
				isEqual = false;
			} else {
				final NonemptyRangeImpl otherRange = (NonemptyRangeImpl) other;
				if (!valueEquality
						.isEqual(thatRange.getMin(), otherRange.getMin())) {
					isEqual = false;
				} else if (!valueEquality.isEqual(thatRange.getMax(),
						otherRange.getMax())) {
					isEqual = false;
				} else {
					isEqual = true;
				}
			}
		}
		return isEqual;
	}

	private static final int FACTOR = 37;

	private final double min;

	private final double max;

	private static final class SMathEquality extends ValueEquality {

		private SMathEquality() {
			// Nothing to do.
		}

		/**
		 * The parameters are just the two values being compared, despite their names.
		 */
		boolean doIsEqual(final double min, final double max) {
			return SMath.equals(min, max);
		}

		static final SMathEquality INSTANCE = new SMathEquality();
	}

	private abstract static class ValueEquality {

		final boolean isEqual(final double min, final double max) {
			final boolean isEqual;
			// NaN is screened here so that doIsEqual implementations only ever see two non-NaN
			// values.
			if (Double.isNaN(min) && Double.isNaN(max)) {
				isEqual = true;
			} else if (Double.isNaN(min) || Double.isNaN(max)) {
				isEqual = false;
			} else {
				isEqual = doIsEqual(min, max);
			}
			return isEqual;
		}

		abstract boolean doIsEqual(final double min, final double max);
	}

	private static final class ToleranceEquality extends ValueEquality {
		ToleranceEquality(final double tolerance) {
			this.tolerance = tolerance;
		}

		boolean doIsEqual(final double min, final double max) {
			final double diff = Math.abs(min - max);
			// The relative difference is measured against the values' magnitude plus 1. For 100
			// and 101, diff 1 over scale 202 gives about 0.005. Near zero the added 1 makes the
			// test roughly an absolute difference.
			final double scale = Math.abs(min + max) + 1.0;
			return (diff / scale) < tolerance;
		}

		private final double tolerance;
	}
}
