/*
 * Signals a statistic given categorical or unity data where continuous data are needed.
 */
package com.qualara.vis.exception;

public class StatisticNeedsContinuousException extends VisualizationSpecificationException {
	
	  public String getMessage () {
        return "A statistic needed continuous data to process, but found categorical or unity";
    }

}
