/*
 * Signals that the base of a cumulative statistic changed during cumulation; fixed message.
 */
package com.qualara.vis.exception;

public class StatisticBaseChangedException extends VisualizationSpecificationException {
	
	  public String getMessage () {
        return "A cumulative statistic was specified with a base that changed during cumulation ";       
    }

}
