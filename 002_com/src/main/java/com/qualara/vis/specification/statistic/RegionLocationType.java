/*
 * Closed set of region location choices (mean, median and mode); the private constructor makes
 * these the only instances, and get and contains look names up through EnumeratedType for this
 * class.
 */
package com.qualara.vis.specification.statistic;

import com.qualara.vis.specification.EnumeratedType;

public class RegionLocationType extends EnumeratedType {

	public static final RegionLocationType MEAN = new RegionLocationType("mean");
	public static final RegionLocationType MEDIAN = new RegionLocationType("median");
	public static final RegionLocationType MODE = new RegionLocationType("mode");

	private RegionLocationType(String name) {
		super(name);
	}

	public static RegionLocationType get(String value) {
		return EnumeratedType.get(value, RegionLocationType.class);
	}

	public static boolean contains(String value) {
		return EnumeratedType.contains(RegionLocationType.class, value);
	}



}
