/*
 * Closed set of region model names, from simple spreads to polynomial and piecewise fits. The
 * private constructor makes these constants the only instances, and get and contains resolve a
 * string through EnumeratedType against this class.
 */
package com.qualara.vis.specification.statistic;

import com.qualara.vis.specification.EnumeratedType;

public class RegionModelType extends EnumeratedType {

	public static final RegionModelType UNIFORM = new RegionModelType("uniform");
	public static final RegionModelType RANGE = new RegionModelType("range");
	public static final RegionModelType SD = new RegionModelType("sd");
	public static final RegionModelType SE = new RegionModelType("se");
	public static final RegionModelType LINEAR = new RegionModelType("linear");
	public static final RegionModelType QUADRATIC = new RegionModelType("quadratic");
	public static final RegionModelType CUBIC = new RegionModelType("cubic");
	public static final RegionModelType POLYNOMIAL = new RegionModelType("polynomial");
	public static final RegionModelType PIECEWISE = new RegionModelType("piecewise");
	public static final RegionModelType CONFI = new RegionModelType("confi");
	public static final RegionModelType MAD = new RegionModelType("mad");

	private RegionModelType(String name) {
		super(name);
	}

	/**
	 * EnumeratedType.get takes the value first and the class second, while contains below takes
	 * them the other way round.
	 */
	public static RegionModelType get(String value) {
		return EnumeratedType.get(value, RegionModelType.class);
	}

	public static boolean contains(String value) {
		return EnumeratedType.contains(RegionModelType.class, value);
	}
}
