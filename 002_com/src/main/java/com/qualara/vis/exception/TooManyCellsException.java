/*
 * Reports data that produce more panels than allowed, holding the count as a long and the limit as
 * an int.
 */
package com.qualara.vis.exception;

public class TooManyCellsException extends VisualizationDataException {
	
	private long count;
	private int cellLimit;
    
    /**
     * The count comes first and the limit second; (12, 10) gives "Data generates 12 panels, which
     * is greater than allowable limit of 10 panels".
     */
    public TooManyCellsException( long count, int cellLimit ) {
    	this.cellLimit = cellLimit;
    	this.count = count;
    }
    
    public int getCellLimit () {
    	return cellLimit;
    }
    
    public long getCount () {
    	return count;
    }
    
    public String getMessage () {
    		return "Data generates " + count + " panels, "  + 
    			"which is greater than allowable limit of " + cellLimit + " panels";
    }
}
