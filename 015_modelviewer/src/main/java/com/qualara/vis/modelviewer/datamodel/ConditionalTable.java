package com.qualara.vis.modelviewer.datamodel;

import java.util.List;

/**
 * The conditional probability table of one node of a Bayesian network. Each row holds the values
 * of the parents followed by one probability for each condition, separated by semicolons.
 */
public class ConditionalTable {
	private final String attFieldName;
	/**
	 * Kept apart from the names; stored as given, not checked against them.
	 */
	private int parentsNumber;
	/**
	 * Parent names followed by condition names, as getNames says.
	 */
	private String[] names;
	private String[] parentNames;
	private String[] conditionNames;
	/**
	 * Each row one string, its values separated by semicolons.
	 */
	private List<String> rowList;

	/**
	 * @param fieldName the name of the field (node) the table belongs to
	 */
	public ConditionalTable(String fieldName) {
		this.attFieldName = fieldName;
	}

	public String getAttFieldName() {
		return attFieldName;
	}

	public int getParentsNumber() {
		return parentsNumber;
	}

	public void setParentsNumber(int parentsNumber) {
		this.parentsNumber = parentsNumber;
	}

	/**
	 * @return all names of the table: the parent names followed by the condition names
	 */
	public String[] getNames() {
		return names;
	}

	public void setNames(String[] names) {
		this.names = names;
	}

	/**
	 * @return the parent names, or null when the node has no parent
	 */
	public String[] getParentNames() {
		return parentNames;
	}

	public void setParentNames(String[] parentNames) {
		this.parentNames = parentNames;
	}

	public String[] getConditionNames() {
		return conditionNames;
	}

	public void setConditionNames(String[] conditionNames) {
		this.conditionNames = conditionNames;
	}

	public List<String> getRowList() {
		return rowList;
	}

	public void setRowList(List<String> rowList) {
		this.rowList = rowList;
	}
}
