package com.qualara.vis.model.scales;

import com.qualara.vis.util.Copyright;

/**
 * What to do when we're asked to add data that is not within the scale's range
 *
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp.\r\n\r\nExample Products: Visualization Platform\r\n\r\n(C) Copyright Example Corp. 2003, 2011\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n\r\n")
public enum OutOfRangePolicy {
	/**
	 * Out-of-range values are dropped.
	 */
	FILTERED,
	/**
	 * The scale range grows to include out-of-range values.
	 */
	EXTENDED;
}
