/*
 * Reports data whose dimension count does not fit what a statistic accepts, keeping the statistic
 * name, the count received and the accepted range; subclasses reuse the getters to word their own
 * messages.
 */
package com.qualara.vis.exception;

public class StatisticDimensionException extends VisualizationSpecificationException {
	private final String statistic;
	private final int minRequired;
	private final int maxRequired;
	private final int dataDimensions;
	
    public StatisticDimensionException( 
    		String statistic, int dataDimensions, int minRequired, int maxRequired ) {
    	// The assert only runs when assertions are enabled; otherwise a reversed range is stored
    	// as given.
    	assert ( minRequired <= maxRequired);
    	this.statistic = statistic;
    	this.dataDimensions = dataDimensions;
    	this.minRequired = minRequired;
    	this.maxRequired = maxRequired;
    }
    
    public String getMessage () {
    	// Equal bounds give a single required count; otherwise both bounds are named, and the
    	// received count follows in either case.
    	if ( minRequired == maxRequired) {
    	    return "Statistic '" + statistic + "' required data of " + 
    	        minRequired + " dimensions, but received data with " + dataDimensions 
    	        + "dimensions";
    	}
    	else {
    	      return "Statistic '" + statistic + "' required data of between " + 
	             minRequired + " and " + maxRequired + " dimensions, " +
	             ", but received data with " + dataDimensions + "dimensions";

    	}
    }

	public String getStatistic() {
		return statistic;
	}

	public int getMinRequired() {
		return minRequired;
	}

	public int getMaxRequired() {
		return maxRequired;
	}

	public int getDataDimensions() {
		return dataDimensions;
	}
}
