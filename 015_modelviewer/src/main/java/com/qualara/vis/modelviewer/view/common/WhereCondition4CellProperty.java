/*
 * Holds a condition on one variable's categories: the variable id, the category array and a flag
 * saying whether those categories are included. The two-argument constructor sets the flag to
 * true.
 */
package com.qualara.vis.modelviewer.view.common;

/*
 * Describes a where condition on the categories of a variable.
 */
public class WhereCondition4CellProperty {
	private String variableId;
	private Boolean categories4Include;
	private String[] categories;

	/*
	 * Constructor with default true categories4Include
	 */
	public WhereCondition4CellProperty(String lable, String[] categories) {
		this(lable, categories, true);
	}

	public WhereCondition4CellProperty(String variableId,
			String[] categories, Boolean categories4include) {
		this.categories4Include = categories4include;
		this.variableId = variableId;
		// Stores the caller's array reference, so later changes to that array show through
		// getCategories.
		this.categories = categories;
	}

	public Boolean getCategories4Include() {
		return categories4Include;
	}

	public void setCategories4Include(Boolean categories4Include) {
		this.categories4Include = categories4Include;
	}

	public String[] getCategories() {
		return categories;
	}

	public void setCategories(String[] categories) {
		this.categories = categories;
	}

	public String getVariableId() {
		return variableId;
	}

	public void setVariableId(String variableId) {
		this.variableId = variableId;
	}

}
