package com.qualara.vis.modelviewer.datamodel.common;

/**
 * An OutputField of a model's Output element: a result the model writes out, such as the
 * cluster id or the cluster affinity.
 */
public class OutputField {

	/**
	 * The values of the feature attribute.
	 */
	public static enum ResultFeature {
		predictedValue, predictedDisplayValue, transformedValue, decision, probability, affinity,
		residual, standardError, clusterId, clusterAffinity, entityId, entityAffinity, warning,
		ruleValue, reasonCode
	}

	private String name;
	private String displayName;
	private String optype;
	private String dataType;
	private String targetField;
	private String value;
	/**
	 * Defaults to predictedValue, as PMML does when feature is absent.
	 */
	private ResultFeature feature = ResultFeature.predictedValue;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public String getOptype() {
		return optype;
	}

	public void setOptype(String optype) {
		this.optype = optype;
	}

	public String getDataType() {
		return dataType;
	}

	public void setDataType(String dataType) {
		this.dataType = dataType;
	}

	public String getTargetField() {
		return targetField;
	}

	public void setTargetField(String targetField) {
		this.targetField = targetField;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public ResultFeature getFeature() {
		return feature;
	}

	/**
	 * An empty or absent feature is predictedValue, as in PMML; a name that is no result feature
	 * gives null.
	 */
	public void setFeature(String feature) {
		if (null == feature || feature.length() == 0) {
			this.feature = ResultFeature.predictedValue;
			return;
		}
		// Cleared first, so an unknown name gives null instead of keeping the previous feature.
		this.feature = null;
		for (ResultFeature rf : ResultFeature.values()) {
			// Matching is exact and case sensitive: "ClusterId" is no feature and gives null.
			if (rf.name().equals(feature)) {
				this.feature = rf;
				break;
			}
		}
	}
}
