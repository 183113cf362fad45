/*
 * Holds eight integer counts that are all fixed at construction, plus two boolean flags that can
 * change at any time. The flags are not set by the constructor, so they read false until their
 * setters are called.
 */
package com.qualara.vis.modelviewer.datamodel;

public class ProcessingSummary {
	
	/**
	 * One constant per count field, in the same order as the constructor's parameters; the two
	 * boolean flags have no constant.
	 */
	public enum ProcessingSummaryAttribute {
		target,             
		originalIputFields, 
		recommendedTotal,
		recommendedOriginalFields,
		recommendedTransformationsOfOriginalFields,
		recommendedDerivedFromDateTime,
		recommendedConstructed,
		originalFieldsNotUsed;
	}
	
	private final int target;
	private final int originalInputFields;
	private final int recommendedTotal;
	private final int recommendedOriginalFields;
	private final int recommendedTransformationsOfOriginalFields;
	private final int recommendedDerivedFromDateTime;
	private final int recommendedConstructed;
	private final int originalFieldsNotUsed;
	/**
	 * Starts as false and stays false unless setNoRecommendedField is called; nothing here ties it
	 * to recommendedTotal being zero.
	 */
	private boolean noRecommendedField;
	private boolean noConstructedField;
		
	/**
	 * Takes the eight counts by position, and all of them are int, so swapped arguments still
	 * compile. No range check is made, so negative values are stored as given.
	 */
	public ProcessingSummary(int target, int originalInputFields, int recommendedTotal, 
			int recommendedOriginalFields, int recommendedTransformationsOfOriginalFields,
			int recommendedDerivedFromDateTime, int recommendedConstructed, int originalFieldsNotUsed) {
		
		this.target = target;
		this.originalInputFields = originalInputFields;
		this.recommendedTotal = recommendedTotal;
		this.recommendedOriginalFields = recommendedOriginalFields;
		this.recommendedTransformationsOfOriginalFields = recommendedTransformationsOfOriginalFields;
		this.recommendedDerivedFromDateTime = recommendedDerivedFromDateTime;
		this.recommendedConstructed = recommendedConstructed;
		this.originalFieldsNotUsed = originalFieldsNotUsed;
	}

	public int getTarget() {
		return target;
	}

	public int getOriginalInputFields() {
		return originalInputFields;
	}

	public int getRecommendedTotal() {
		return recommendedTotal;
	}

	public int getRecommendedOriginalFields() {
		return recommendedOriginalFields;
	}

	public int getRecommendedTransformationsOfOriginalFields() {
		return recommendedTransformationsOfOriginalFields;
	}

	public int getRecommendedDerivedFromDateTime() {
		return recommendedDerivedFromDateTime;
	}

	public int getRecommendedConstructed() {
		return recommendedConstructed;
	}

	public int getOriginalFieldsNotUsed() {
		return originalFieldsNotUsed;
	}

	public boolean isNoRecommendedField() {
		return noRecommendedField;
	}

	public void setNoRecommendedField(boolean noRecommendedField) {
		this.noRecommendedField = noRecommendedField;
	}

	public boolean isNoConstructedField() {
		return noConstructedField;
	}

	public void setNoConstructedField(boolean noConstructedField) {
		this.noConstructedField = noConstructedField;
	}
}
