/*
 * Carries the results of one sort dialog through plain getters and setters with no checks. Arrays
 * are stored and returned as the same references, not copied. Until they are set, the method, the
 * arrays, the fraction and the new category are null, and the three flags are false.
 */
package com.qualara.vis.graphboard.palette.categories;

/**
 * A data set for recording all result data from one sort dialog.
 */
class SortData {
	private SortType method;
	/**
	 * Capitalised as Order; setOrder writes it and getOrder reads it.
	 */
	private Category[] Order;
	private Category[] removeOrder;
	private Category[] addOrder;
	private boolean descending;
	/**
	 * A Double rather than a double, so it stays null until setFraction is called.
	 */
	private Double fraction;
	private Category newCategory;
	private boolean collapse = false;
	private boolean applyCollapse = false;
	
    /**
     * empty SortData
     */
	public SortData() {

	}

	public boolean isDescending() {
		return descending;
	}

	public void setDescending(boolean descending) {
		this.descending = descending;
	}

	public SortType getMethod() {
		return method;
	}

	public void setMethod(SortType method) {
		this.method = method;
	}

	public Category[] getOrder() {
		return Order;
	}

	public void setOrder(Category[] order) {
		Order = order;
	}

	public Category[] getRemoveOrder() {
		return removeOrder;
	}

	public void setRemoveOrder(Category[] removeOrder) {
		this.removeOrder = removeOrder;
	}

	public void setAddOrder(Category[] addOrder) {
		this.addOrder = addOrder;
	}

	public Double getFraction() {
		return fraction;
	}

	public void setFraction(Double fraction) {
		this.fraction = fraction;
	}

	public Category getNewCategory() {
		return newCategory;
	}

	public void setNewCategory(Category newCategory) {
		this.newCategory = newCategory;
	}
	
	public boolean isApplyCollapse() {
		return applyCollapse;
	}

	public void setApplyCollapse(boolean applyCollapse) {
		this.applyCollapse = applyCollapse;
	}

	public boolean isCollapse() {
		return collapse;
	}

	public void setCollapse(boolean collapse) {
		this.collapse = collapse;
	}

	public Category[] getAddOrder() {
		return addOrder;
	}

}
