/*
 * Holds per-variable details for one named field: whether it is derived, the actions and source
 * field names behind it, its class, a predictive power, usage types and an Apply. The name is
 * fixed at construction, and everything else is set afterwards and may stay null. setUsageType
 * also overwrites the display usage type, so a custom display value must be set after it.
 */
package com.qualara.vis.modelviewer.datamodel;

import java.util.ArrayList;
import java.util.List;

public class FieldExtendedInfo {
	private String variableName;
	private boolean isDerived=false;
	/**
	 * Starts empty so addAction works without setActions, and setActions swaps in the caller's
	 * list, so later adds go into that list.
	 */
	private List<Action>actions = new ArrayList<Action>();
	private List<String> sourceFields = new ArrayList<String>();
	private ClassOfField classOfField;
	private Double predictivePower;
	private String usageType;
	private String displayUsageType;
	private Apply apply;
	
	
	
	public FieldExtendedInfo(String name){
		variableName=name;
	}
	public String getVariableName() {
		return variableName;
	}
	public boolean isDerived() {
		return isDerived;
	}
	public void setDerived(boolean isDerived) {
		this.isDerived = isDerived;
	}
	
	public void setActions(List<Action> actions) {
		this.actions = actions;
	}
	public List<Action> getActions() {
		return actions;
	}
	public void addAction(Action action) {
		actions.add(action);
	}
	public ClassOfField getClassOfField() {
		return classOfField;
	}
	public void setClassOfField(ClassOfField classOfField) {
		this.classOfField = classOfField;
	}
	
	public Double getPredictivePower() {
		return predictivePower;
	}
	public void setPredictivePower(Double value) {
		this.predictivePower = value;
	}
	public String getUsageType() {
		return usageType;
	}
	public void setUsageType(String usageType) {
		this.usageType = usageType;
		this.displayUsageType=usageType;
	}
	public String getDisplayUsageType() {
		return displayUsageType;
	}
	public void setDisplayUsageType(String displayUsageType) {
		this.displayUsageType = displayUsageType;
	}
	
	public List<String> getSourceFields() {
		return sourceFields;
	}
	public void addSourceFields(String sourceField) {
		this.sourceFields.add(sourceField);
	}
	public Apply getApply() {
		return apply;
	}
	public void setApply(Apply apply) {
		this.apply= apply;
		
	}
	
}
