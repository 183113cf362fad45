/*
 * Words the statistic dimension error for a statistic that also needs a dimension to create data
 * in, reading the statistic name and required range through the superclass getters.
 */
package com.qualara.vis.exception;

public class AddingStatisticDimensionException extends StatisticDimensionException {
	
	public AddingStatisticDimensionException( 
    		String statistic, int dataDimensions, 
    		int minRequired, int maxRequired ) {
		super( statistic, dataDimensions, minRequired, maxRequired);
	}

	/**
	 * Equal bounds give a single count, otherwise both bounds are named; for example min 2 and max
	 * 3 gives "between 2 and 3 dimensions". dataDimensions is not part of this message.
	 */
	public String getMessage () {
		
		if ( getMinRequired() == getMaxRequired()) {
			return "Statistic '" + getStatistic () + "' required data of " + 
			getMinRequired() + " dimensions as well as a defined dimension to create data in, " +
			"but the coordinate system does not support this";
		}
		else {
			return "Statistic '" + getStatistic () + "' required data of between " + 
			getMinRequired() + " and " + getMaxRequired() + " dimensions as well as a defined " +
			"dimension to create data in, but the coordinate system does not support this";
		}
	}
}
