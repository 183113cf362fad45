/*
 * Closed set of robust method names, from andrews through welsch. The private constructor makes
 * these eight constants the only instances, and get and contains resolve a string against this
 * class through EnumeratedType.
 */
package com.qualara.vis.specification.statistic;

import com.qualara.vis.specification.EnumeratedType;

public class RobustType extends EnumeratedType {

	public static final RobustType ANDREWS = new RobustType("andrews");
	public static final RobustType BIWEIGHT = new RobustType("biweight");
	public static final RobustType CAUCHY = new RobustType("cauchy");
	public static final RobustType FAIR = new RobustType("fair");
	public static final RobustType HUBER = new RobustType("huber");
	public static final RobustType LOGISTIC = new RobustType("logistic");
	public static final RobustType TALWAR = new RobustType("talwar");
	public static final RobustType WELSCH = new RobustType("welsch");

	private RobustType(String name) {
		super(name);
	}

	public static RobustType get(String name) {
		return EnumeratedType.get(name, RobustType.class);
	}

	public static boolean contains(String name) {
		return EnumeratedType.contains(RobustType.class, name);
	}




}
