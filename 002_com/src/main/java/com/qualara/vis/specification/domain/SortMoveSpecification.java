package com.qualara.vis.specification.domain;

import com.qualara.vis.specification.AbstractSpecification;

/**
 * This class models a manual sort move of a single category of a categorical
 * domain.
 * <br><br>
 * SERIALIZATION:
 * Used as a child of a sort specification
 */
public class SortMoveSpecification extends AbstractSpecification {
	
	private static final String FIRST = "first";
	private static final String CATEGORY = "category";
	
	/**
	 * Leaves the category unset; getCategory throws until setCategory is called.
	 */
	public SortMoveSpecification() {
	}

	public SortMoveSpecification(String category, Boolean first) {
		setCategory(category);
		setFirst(first);
	}
	
	public Boolean getFirst() {
		return getAttributeAsBoolean(FIRST);
	}

	public void setFirst(Boolean first) {
		setAttribute(FIRST, first);
	}

	/**
	 * The category is mandatory: a move with no category is an error when read, rather than
	 * returning null.
	 */
	public String getCategory() {
		String category = getAttributeAsString(CATEGORY);
		if (category == null) {
			throw new IllegalStateException("Category has not been set");
		}
		return category;
	}

	public void setCategory(String category) {
		setAttribute(CATEGORY, category);
	}
}
