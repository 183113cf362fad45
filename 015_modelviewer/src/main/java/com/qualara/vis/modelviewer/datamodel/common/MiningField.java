package com.qualara.vis.modelviewer.datamodel.common;

/**
 * A field of a PMML mining schema.
 */
public class MiningField implements Comparable<MiningField> {
	
	private final String name;
	/**
	 * Defaults apply until a setter is given a recognised name: active usage, asIs outliers and
	 * returnInvalid for invalid values. The missing value treatment has no default and stays null
	 * until set.
	 */
	private FieldUsageType usageType = FieldUsageType.active;
	private Optype optype;
	private Double importance;
	private OutlierTreatementMethod outliers = OutlierTreatementMethod.asIs;
	private Double lowValue;
	private Double highValue;
	private String missingValueReplacement;
	private MissingValueTreatmentMethod missingValueTreatment;
	private InvalidValueTreatmentMethod invalidValueTreatment = InvalidValueTreatmentMethod.returnInvalid;
	
	private boolean isDerived;
	private String derivedFieldName; 
	private String weight;
	
	/**
	 * Fields without a weight compare as equal to every other field, so this ordering is only
	 * consistent when all compared fields carry a weight. A weight that is not a number makes
	 * Double.parseDouble throw NumberFormatException; for example, "0.5" sorts before "2".
	 */
	public int compareTo(MiningField field) {
		String thisWeight = this.weight;
		String otherWeight = field.weight;
		if(null == thisWeight || null == otherWeight) {
			return 0;
		}
		return Double.compare(Double.parseDouble(thisWeight),Double.parseDouble(otherWeight));
	}

	public static enum FieldUsageType {active,predicted,supplementary,group,order}
	public static enum OutlierTreatementMethod {asIs,asMissingValues,asExtremeValues}
	public static enum MissingValueTreatmentMethod {asIs,asMean,asMode,asMedian,asValue}
	public static enum InvalidValueTreatmentMethod {returnInvalid,asIs,asMissing}
	
	/**
	 * Constant names match the mining field attribute names, so each constant's name() can be used
	 * as the attribute key.
	 */
	public static enum MiningFieldAttribute {
		name,usageType,optype,importance,outliers,lowValue,highValue,missingValueReplacement,missingValueTreatment,invalidValueTreatment;
	}

	public MiningField(String name) {
		this.name = name;
	}

	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}
	
	/**
	 * @param importance the importance to set
	 */
	public void setImportance(Double importance) {
		this.importance = importance;
	}


	public Double getImportance() {
		return importance;
	}
	
	/**
	 * @return the usageType
	 */
	public FieldUsageType getUsageType() {
		return usageType;
	}
	/**
	 * @param usageTypeName the name of the usageType to set
	 */
	public void setUsageType(String usageTypeName) {
		if(null == usageTypeName) {
			return;
		}
		
		for(FieldUsageType type:FieldUsageType.values()) {
			if(type.name().equals(usageTypeName)) {
				usageType = type;
				return;
			}
		}
		
		return;
	}
	/**
	 * @return the optype
	 */
	public Optype getOptype() {
		return optype;
	}
	/**
	 * @param typeName the name of the optype to set
	 */
	public void setOptype(String typeName) {
		if(null != typeName) {
			this.optype = new Optype(typeName);
		}
		
	}
	/**
	 * @return the outliers
	 */
	public OutlierTreatementMethod getOutliers() {
		return outliers;
	}
	/**
	 * @param methodName the name of the outliers treatment to set
	 */
	public void setOutliers(String methodName) {
		if(null == methodName) {
			return;
		}
		for(OutlierTreatementMethod method:OutlierTreatementMethod.values()) {
			if(method.name().equals(methodName)) {
				outliers = method;
				break;
			}
		}
	}
	/**
	 * @return the lowValue
	 */
	public Double getLowValue() {
		return lowValue;
	}
	/**
	 * @param lowValue the lowValue to set
	 */
	public void setLowValue(Double lowValue) {
		this.lowValue = lowValue;
	}
	/**
	 * @return the highValue
	 */
	public Double getHighValue() {
		return highValue;
	}
	/**
	 * @param highValue the highValue to set
	 */
	public void setHighValue(Double highValue) {
		this.highValue = highValue;
	}
	/**
	 * @return the missingValueReplacement
	 */
	public String getMissingValueReplacement() {
		return missingValueReplacement;
	}
	/**
	 * @param missingValueReplacement the missingValueReplacement to set
	 */
	public void setMissingValueReplacement(String missingValueReplacement) {
		this.missingValueReplacement = missingValueReplacement;
	}
	/**
	 * @return the missingValueTreatment
	 */
	public MissingValueTreatmentMethod getMissingValueTreatment() {
		return missingValueTreatment;
	}
	/**
	 * @param methodName the name of the missingValueTreatment to set
	 */
	public void setMissingValueTreatment(String methodName) {
		if(null == methodName) {
			return;
		}
		for(MissingValueTreatmentMethod method:MissingValueTreatmentMethod.values()) {
			if(method.name().equals(methodName)) {
				missingValueTreatment = method;
				break;
			}
		}
	}
	/**
	 * @return the invalidValueTreatment
	 */
	public InvalidValueTreatmentMethod getInvalidValueTreatment() {
		return invalidValueTreatment;
	}
	/**
	 * @param methodName the name of the invalidValueTreatment to set
	 */
	public void setInvalidValueTreatment(String methodName) {
		if(null == methodName) {
			return;
		}
		for(InvalidValueTreatmentMethod method:InvalidValueTreatmentMethod.values()) {
			if(method.name().equals(methodName)) {
				invalidValueTreatment = method;
				break;
			}
		}
	}

	public boolean isDerived() {
		return isDerived;
	}

	public void setDerived(boolean isDerived) {
		this.isDerived = isDerived;
	}

	public String getDerivedFieldName() {
		return derivedFieldName;
	}

	public void setDerivedFieldName(String derivedFieldName) {
		this.derivedFieldName = derivedFieldName;
	}

	/**
	 * @return the weight
	 */
	public String getWeight() {
		return weight;
	}

	/**
	 * @param weight the weight to set
	 */
	public void setWeight(String weight) {
		this.weight = weight;
	}


	
		
}
