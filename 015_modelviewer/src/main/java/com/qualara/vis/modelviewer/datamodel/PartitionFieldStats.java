/*
 * Holds one field's statistics within a partition: missing, total and invalid counts that start at
 * zero, optional numeric info, and frequency and centroid arrays. Setters fill it after
 * construction, and the getters turn the arrays into string arrays on each call.
 */
package com.qualara.vis.modelviewer.datamodel;

/**
 * Use this to encapsulate the PartitionFieldStats node
 */
public class PartitionFieldStats {

	public static enum PartitionFieldStatsAttribute {
		field;
	}

	public PartitionFieldStats()
	{
		// default frequencies
		missingFreq = 0;
		totalFreq = 0;
		invalidFreq = 0;
	}
	
	/**
	 * Returns the enum's constants, here only field, for callers that walk attribute names
	 * generically.
	 */
	public Enum[] getAttributeNames()
	{
		return PartitionFieldStatsAttribute.values();
	}

	/**
	 * Returns null when no centroid array has been set.
	 */
	public String[] getCentroids() {
		if (null != centroidArray)
			return centroidArray.toStringArray();
		
		return null;
	}

	public void setCentroidArray(Array centroids) {
		this.centroidArray = centroids;
	}
	/**
	 * Needs setFrequencyArray to have been called first, since the array is read without a null
	 * test.
	 */
	public String[] getFrequencies() {
		return frequencyArray.toStringArray();		
	}
	
	public void setFrequencyArray(Array frequencies) {
		this.frequencyArray = frequencies;
	}

	public int getMissingFreq() {
		return missingFreq;
	}

	public void setMissingFreq(int missingFreq) {
		this.missingFreq = missingFreq;
	}

	public int getTotalFreq() {
		return totalFreq;
	}

	public void setTotalFreq(int totalFreq) {
		this.totalFreq = totalFreq;
	}

	public int getInvalidFreq() {
		return invalidFreq;
	}

	public void setInvalidFreq(int invalidFreq) {
		this.invalidFreq = invalidFreq;
	}

	public NumericInfo getNumericInfo() {
		return numericInfo;
	}

	public void setNumericInfo(NumericInfo numericInfo) {
		this.numericInfo = numericInfo;
	}

	
	// fields
	private int missingFreq;
	private int totalFreq;
	private int invalidFreq;
	private NumericInfo numericInfo;
	private Array frequencyArray;
	private Array centroidArray;
}
