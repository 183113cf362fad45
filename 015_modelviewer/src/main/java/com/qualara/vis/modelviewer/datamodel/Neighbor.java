package com.qualara.vis.modelviewer.datamodel;

import com.qualara.vis.util.StringUtilities;

/**
 * 
 * This class is designed to store neighbor data retrieved from the model xml.
 * This class is immutable and has the following information:
 * 
 *   (1) ID (String) of the neighbor in the training set, typically a number
 *   (2) distance to the neighbor (Double)
 *   (3) predicted value (String) from the neighbor
 * 
 *
 */
public class Neighbor {
	private String neighborId;   
	private double distance;
	private String prediction; 
	
	/**
	 * This class stores the neighbor information
	 * 
	 * @param id a string with the ID of the neighbor in the training set
	 * @param distanceText a string with the distance measure of the neighbor
	 * @param prediction the prediction of the neighbor
	 */
	Neighbor(String id, String distanceText, String prediction){
		neighborId = id;
		try {
			// A distance that cannot be parsed is stored as NaN rather than rejecting the
			// neighbor, so callers must check with Double.isNaN.
			this.distance = StringUtilities.parseDouble(distanceText); 
		} catch (NumberFormatException e){
			this.distance = Double.NaN;
		}
		this.prediction = prediction;
	}

	/**
	 * This class stores the neighbor information and is calculated in some way other than the XML file.
	 * 
	 * @param neighborId a string with the ID of the neighbor in the training set
	 * @param distance the distance measure of the neighbor
	 * @param prediction the prediction of the neighbor
	 */
	Neighbor(String neighborId, double distance, String prediction){
		// This is for distances that are computed rather than read as text, so no parsing or NaN
		// fallback applies.
		this.neighborId = neighborId;
		this.distance = distance;
		this.prediction = prediction;
	}
	

	/**
	 * Get the ID of the neighbor in the training set
	 * 
	 * @return
	 */
	public String getNeighborId(){
		return neighborId;
	}
	
	/**
	 * Get the distance to the neighbor
	 * 
	 * @return
	 */
	public double getDistance(){
		return distance;
	}
	
	/**
	 * Get the predicted value of the neighbor
	 * 
	 * @return
	 */
	public String getPrediction(){
		return prediction;
	}
  
}
