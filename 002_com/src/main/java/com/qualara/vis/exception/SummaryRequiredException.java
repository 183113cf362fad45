package com.qualara.vis.exception;

/** Used during building of data models where there is not a unique mapping
 * of data domain to aesthetic range, so that a summary statistic is required to
 * be specified
 *  */

public class SummaryRequiredException extends VisualizationDataException {
	public String getMessage () {
		return "The data for an aesthetic has multiple values for one or more items, and so needs " +
				"a summary statistic to produce a single value";
	}
}
