/*
 * Turns a data Range into lower and upper domain endpoints. Four shared instances of private
 * subclasses each implement makeLower and makeUpper independently. The nice-number variant builds
 * a whole rounded range and keeps one end, so calling both methods repeats that work. The other
 * variants widen by half a unit, pass the ends through, or floor and ceil them.
 */
package com.qualara.vis.model.scales;

import com.qualara.vis.util.Copyright;
import com.qualara.vis.util.Range;
import com.qualara.vis.util.SMath;

/**
 * An EndpointMethod is an enum-like class which is responsible for producing the endpoints of the scale domains
 * 
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp.\r\n\r\nExample Products: Visualization Platform\r\n\r\n(C) Copyright Example Corp. 2003, 2011\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n\r\n")
public abstract class EndpointMethod {

	/**
	 * Used only by toString, so each constant prints as the name its subclass passes up.
	 */
	private final String name;

	public static final EndpointMethod NICE = new NiceNumberEndpointMethod();
	public static final EndpointMethod NICE_CATEGORICAL = new NiceCategoricalEndpointMethod();
	public static final EndpointMethod EXACT = new ExactEndpointMethod();
	public static final EndpointMethod INTEGER = new IntegerEndpointMethod();


	public EndpointMethod(String name) {
		this.name = name;
	}

	public String toString() {
		return name;
	}

	public abstract double makeLower(Range range);

	public abstract double makeUpper(Range range);

	/**
	 * A subclass of EndpointMethod using nice numbers to determine endpoints
	 */
	private static class NiceNumberEndpointMethod extends EndpointMethod {

		public NiceNumberEndpointMethod() {
			super("Nice");
		}

		public double makeLower(Range range) {
			return makeNiceRange(range).getMin();
		}

		public double makeUpper(Range range) {
			return makeNiceRange(range).getMax();
		}

		/**
		 * A NaN end stays NaN, and the other end is rounded against a made-up span. For example,
		 * max 5 with min NaN expands 0..5 and keeps only its rounded max.
		 */
		private Range makeNiceRange(Range a) {
			double aMin = a.getMin();
			double aMax = a.getMax();

			if (Double.isNaN(aMin)) {
				if (Double.isNaN(aMax)) {
					return a;
				} else {
					// A negative max is paired with twice itself, so max -3 expands -6..-3.
					if (aMax < 0) {
						Range c = expandNicely(new Range(aMax * 2, aMax));
						return new Range(Double.NaN, c.getMax());
					} else {
						Range c = expandNicely(new Range(0, aMax));
						return new Range(Double.NaN, c.getMax());
					}
				}
			} else if (Double.isNaN(aMax)) {
				if (aMin < 0) {
					Range c = expandNicely(new Range(aMin, 0));
					return new Range(c.getMin(), Double.NaN);
				} else {
					Range c = expandNicely(new Range(aMin, aMin * 2));
					return new Range(c.getMin(), Double.NaN);
				}
			} else {
				// Doubling makes a nonzero width: 4..4 becomes 0..8 and -4..-4 becomes -8..0
				// before rounding. 0..0 is returned as -1..1 directly, because doubling zero would
				// still give zero width.
				if (a.getRange() == 0) {
					// single-valued range, must produce a nonzero range
					if (aMin == 0) {
						// zero range, produce defined range about zero
						return new Range(-1, 1);
					} else if (aMin < 0) {
						return expandNicely(new Range(aMin * 2, 0));
					} else {
						return expandNicely(new Range(0, aMin * 2));
					}
				} else {
					return expandNicely(a);
				}
			}
		}

		/**
		 * Both ends are rounded with the single step that getNicestDelta picks for the whole input
		 * range, so min and max share one step size.
		 */
		private Range expandNicely(Range a) {
			double size = NiceRange.getNicestDelta(a, false);
			double min = SMath.roundMin(a.getMin(), size, 0.0);
			double max = SMath.roundMax(a.getMax(), size, 0.0);
			return new Range(min, max);
		}
	}

	/**
	 * A subclass of EndpointMethod which is used for axes with categorical data
	 * It always puts endpoints 0.5 beyond either end of the range
	 */
	private static class NiceCategoricalEndpointMethod extends EndpointMethod {

		public NiceCategoricalEndpointMethod() {
			super("Nice Categorical");
		}

		/**
		 * Range 0..4 yields -0.5..4.5, giving half a unit beyond each end category position.
		 */
		public double makeLower(Range range) {
			return range.getMin() - 0.5;
		}

		public double makeUpper(Range range) {
			return range.getMax() + 0.5;
		}

	}

	private static class ExactEndpointMethod extends EndpointMethod {

		public ExactEndpointMethod() {
			super("Exact");
		}

		/**
		 * Returns the range ends unchanged, NaN included.
		 */
		public double makeLower(Range range) {
			return range.getMin();
		}

		public double makeUpper(Range range) {
			return range.getMax();
		}

	}

	private static class IntegerEndpointMethod extends EndpointMethod {

		public IntegerEndpointMethod() {
			super("Integer");
		}

		/**
		 * Range 1.2..3.7 yields 1..4, and ends that are already whole numbers stay as they are.
		 */
		public double makeLower(Range range) {
			return Math.floor(range.getMin());
		}

		public double makeUpper(Range range) {
			return Math.ceil(range.getMax());
		}
	}
}
