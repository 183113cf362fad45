package com.qualara.gpl.hidden.translator.aesthetic;

import com.qualara.vis.specification.Length;
import com.qualara.vis.specification.element.EdgeSpecification;
import com.qualara.vis.specification.element.ElementSpecification;
import com.qualara.vis.specification.element.LineSpecification;
import com.qualara.vis.specification.element.PathSpecification;

import java.util.HashMap;
import java.util.Map;

/**
 * A model of the default sizes used by element/size.  This is a base implementation which
 * holds fixed defaults.
 */
public class DefaultSizeMapping {

	/** A simple class used to hold a pair of length values */
	private static class Pair {
		private Length min;
		private Length max;
		public Pair(Length min, Length max) {
			this.min = min;
			this.max = max;
		}
	}

	/** A mapping of element classes to their known defaults */
	private final Map defaultSizes = new HashMap();

	/**
	 * Simple no-arg constructor
	 */
	public DefaultSizeMapping() {
		// Line, edge and path elements all share the range 100% to 400%.
		defaultSizes.put(LineSpecification.class, new Pair(new Length("100%"), new Length("400%")));
		defaultSizes.put(EdgeSpecification.class, new Pair(new Length("100%"), new Length("400%")));
		defaultSizes.put(PathSpecification.class, new Pair(new Length("100%"), new Length("400%")));
	}

	/**
	 * Fetches the minimum size for the given ElementSpecification, or null if there is no known defaults
	 */
	public Length getMinimum(ElementSpecification element) {
		// The lookup uses the exact runtime class, so a subclass of LineSpecification,
		// EdgeSpecification or PathSpecification finds no defaults and gets null.
		Pair sizes = (Pair) defaultSizes.get(element.getClass());
		if (sizes == null) return null;
		return sizes.min;
	}

	/**
	 * Fetches the maximum size for the given ElementSpecification, or null if there is no known defaults
	 */
	public Length getMaximum(ElementSpecification element) {
		Pair sizes = (Pair) defaultSizes.get(element.getClass());
		if (sizes == null) return null;
		return sizes.max;
	}
}
