package com.qualara.vis.specification.statistic;

import com.qualara.vis.util.Copyright;

/**
 * Specification for statistic that evaluates a function to compute values.
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Example Vendor\r\n\r\nExample Vendor Products: Visualization Platform\r\n\r\n(C) Copyright Example Vendor 2003, 2011\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Vendor.\r\n\r\n")
public class EvaluateStatisticSpecification extends StatisticSpecification {

	/**
	 * Attribute key for the x value.
	 */
	private static final String X = "x";

	/**
	 * Sets the x value used in the calculation of values.
	 *
	 * @param x x value used in computations.
	 */
	public final void setX(String x) {

		// Stored as a plain string with no parsing or check.
		setAttribute(X, x);
	}

	/**
	 * Gets the x value used in the calculation of values.
	 *
	 * @return x value used in computations.
	 */
	public String getX() {

		return getAttributeAsString(X);
	}

}
