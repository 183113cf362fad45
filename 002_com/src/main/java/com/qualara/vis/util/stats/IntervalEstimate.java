package com.qualara.vis.util.stats;

import com.qualara.vis.util.Copyright;

/**
 * Interval estimate method.
 */
@Copyright("\r\n\r\n"
		+ "Licensed Materials - Property of Examplesoft\r\n\r\n"
		+ "Examplesoft Products: Visualization Platform\r\n\r\n"
		+ "(C) Copyright Examplesoft Ltd. 2003, 2011\r\n\r\n"
		+ "US Government Users Restricted Rights - Use, duplication or\r\n"
		+ "disclosure restricted by GSA ADP Schedule Contract with Examplesoft Ltd.\r\n\r\n")
public class IntervalEstimate extends Model
{
	/** Constructs an instance of IntervalEstimate used for confidence interval. */
	public static final IntervalEstimate CONFI  = new IntervalEstimate();

	/** Constructs an instance of IntervalEstimate used for the MAD. */
	public static final IntervalEstimate MAD    = new IntervalEstimate();

	/** Constructs an instance of IntervalEstimate used for the range. */
	public static final IntervalEstimate RANGE  = new IntervalEstimate();

	/** Constructs an instance of IntervalEstimate used for the standard deviation. */
	public static final IntervalEstimate SD     = new IntervalEstimate();

	/** Constructs an instance of IntervalEstimate used for the standard error. */
	public static final IntervalEstimate SE     = new IntervalEstimate();
}
