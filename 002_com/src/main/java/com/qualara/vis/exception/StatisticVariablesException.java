/*
 * Signals a wrong number or type of variables or dimensions for a statistic, keeping the statistic
 * name for the message.
 */
package com.qualara.vis.exception;

public class StatisticVariablesException extends VisualizationSpecificationException {
	
    private final String statistic;
    
    public StatisticVariablesException( String statistic ) {
    	this.statistic = statistic;
    }
    
    public String getStatistic () {
    	return statistic;
    }
    
    public String getMessage () {
    		return "Error in the number or type of variables or dimensions used for statistic '" + statistic + "'";
    }
}
