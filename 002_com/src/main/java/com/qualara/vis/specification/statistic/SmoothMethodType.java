/*
 * Closed set of smoothing method names: sixteen constants ranging from linear fits to step
 * variants. The private constructor makes these the only instances, and get and contains resolve a
 * string through EnumeratedType for this class.
 */
package com.qualara.vis.specification.statistic;

import com.qualara.vis.specification.EnumeratedType;

public class SmoothMethodType extends EnumeratedType {

	public static final SmoothMethodType LINEAR = new SmoothMethodType("linear");
	public static final SmoothMethodType LOESS = new SmoothMethodType("loess");
	public static final SmoothMethodType POWER = new SmoothMethodType("power");
	public static final SmoothMethodType QUADRATIC = new SmoothMethodType("quadratic");
	public static final SmoothMethodType MONOTONIC = new SmoothMethodType("monotonic");
	public static final SmoothMethodType CUBIC = new SmoothMethodType("cubic");
	public static final SmoothMethodType POLYNOMIAL = new SmoothMethodType("polynomial");
	public static final SmoothMethodType LOG = new SmoothMethodType("log");
	public static final SmoothMethodType PIECEWISE = new SmoothMethodType("piecewise");
	public static final SmoothMethodType MEAN = new SmoothMethodType("mean");
	public static final SmoothMethodType MEDIAN = new SmoothMethodType("median");
	public static final SmoothMethodType TRIM = new SmoothMethodType("trim");
	public static final SmoothMethodType SPLINE = new SmoothMethodType("spline");
	/**
	 * The step variants are stored with hyphens, as in "step-left", so their names differ from the
	 * field names, which use underscores.
	 */
	public static final SmoothMethodType STEP_LEFT = new SmoothMethodType("step-left");
	public static final SmoothMethodType STEP_RIGHT = new SmoothMethodType("step-right");
	public static final SmoothMethodType STEP_CENTER = new SmoothMethodType("step-center");

	private SmoothMethodType(String name) {
		super(name);
	}

	public static SmoothMethodType get(String value) {
		return EnumeratedType.get(value, SmoothMethodType.class);
	}

	/**
	 * Unlike get, contains takes the class first and the value second.
	 */
	public static boolean contains(String value) {
		return EnumeratedType.contains(SmoothMethodType.class, value);
	}



}
