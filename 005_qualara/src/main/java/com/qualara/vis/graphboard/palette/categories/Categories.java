/*
 * Builds Category arrays for a variable from the Visualization's column data. For a plain
 * variable, each non-null value becomes a category paired with the label in the same row of the
 * label variable's column, and equal categories merge. For a multiple-response variable,
 * categories come from its responses, either their values or one per response label.
 * createCategoriesForDomain orders the result by the column's domain, and the two-argument
 * createCategories limits it to a fixed list.
 */
package com.qualara.vis.graphboard.palette.categories;

import com.qualara.vis.Visualization;
import com.qualara.vis.action.ActionHelper;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.specification.Specifications;
import com.qualara.vis.specification.data.MultipleResponseVariableSpecification;
import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vis.specification.domain.FixedCategorySpecification;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Categories {

	private final Visualization visualization; 
	public Categories( Visualization visualization)
	{
		this.visualization = visualization;
	}

	/**
	 * Null input gives null; otherwise values come in the same order as the categories.
	 */
	public String[] getValues(Category[] categories) {
		if (categories == null) {
			return null;
		}
		String[] retArray = new String[categories.length];
		for (int i = 0; i < categories.length; i++) {
			retArray[i] = categories[i].getValue();
		}
		return retArray;
	}
	private Category[] createCategories(VariableSpecification vs)
	throws VisualizationException {

		if (vs instanceof MultipleResponseVariableSpecification) {
			return getCategories((MultipleResponseVariableSpecification)vs);
		}
		return getCategories(vs);
	}

	private Category[] getCategories(VariableSpecification vs)
	throws VisualizationException {
		// A null column gives null, as does a column with no non-null values.
		String[] categories = visualization.getColumnAsString(vs.getId());
		if (categories == null)
			return null;

		VariableSpecification labelVariable = vs.getLabelVariable();
		// Labels are read by the same row j, so the label column must be at least as long as the
		// value column; with no label variable every label is null.
		String[] labels = labelVariable == null ? new String[categories.length]
		                                                     : visualization.getColumnAsString(labelVariable.getId());

		// Keeps first-seen order and drops categories equal to ones already added.
		Set categorySet = new LinkedHashSet();
		for (int j = 0; j < categories.length; j++) {
			if (categories[j] != null) {
				Category category = new Category(labels[j], categories[j]);
				categorySet.add(category);
			}
		}
		return categorySet.isEmpty() ? null : (Category[])categorySet
				.toArray(new Category[categorySet.size()]);
	}

	/**
	 * Always returns an array, possibly empty, in HashSet order rather than response order.
	 */
	private Category[] getCategories(MultipleResponseVariableSpecification mrvs)
	throws VisualizationException {
		// not all catg variables are used and not necessarily in the
		// order specified of groups
		String[] catgVariables = Specifications
		.getVariableIds(mrvs.getResponses());

		Set cmpSet = new HashSet();

		VariableSpecification[] allVars = mrvs.getTop()
				.getVariableSpecifications();
		for (String id : catgVariables) {
			if (Boolean.TRUE.equals(mrvs.getCategoryComponents())) {

				Category[] cmps = getCategories(getVariableByID(allVars, id));
				// a variable without any values yields no categories
				if (cmps != null) {
					for (Category cmp : cmps)
						cmpSet.add(cmp);
				}

			} else {
				// Each response becomes one category named by its label.
				String compName = ActionHelper.getLabel(getVariableByID(allVars, id));
				Category cmp = new Category(compName);
				cmpSet.add(cmp);
			}
		}
		return (Category[])cmpSet.toArray(new Category[cmpSet.size()]);
	}

	private VariableSpecification getVariableByID(VariableSpecification[] variables,
			String id) {
		for (VariableSpecification spec : variables) {
			if (spec.getId().equals(id))
				return spec;
		}
		return null;
	}

	/**
	 * One entry per domain label, in domain order. A label with a matching value reuses that
	 * category; others get a label-only Category. E.g. domain [a, b] with a labelled "Apple" gives
	 * [Apple/a, b].
	 */
	public Category[] createCategoriesForDomain(VariableSpecification var)
	throws VisualizationException {
		List labels = visualization
		.getColumnDomainAsCategories(var.getId());
		Map categories = makeCategoryMap(createCategories(var));
		Category[] cats = new Category[labels.size()];
		for (int i = 0; i < cats.length; i++) {
			cats[i] = (Category)categories.get(labels.get(i));
			if (cats[i] == null)
				cats[i] = new Category((String)labels.get(i));
		}
		return cats;

	}
	/**
	 * A value seen twice with different categories is replaced by Category(value, value), so its
	 * label becomes the value itself.
	 */
	private Map<String, Category> makeCategoryMap(Category[] categories) {
		Map cats = new HashMap();
		if (null != categories) {
			for (Category cat : categories) {
				if (cats.get(cat.getValue()) == null)
					cats.put(cat.getValue(), cat);
				else 
					cats.put(cat.getValue(), new Category(cat.getValue(), cat.getValue()));
			}
		}
		return cats;
	}

	public Category[] createCategories(VariableSpecification var,
			FixedCategorySpecification fixedCats) throws VisualizationException {
		// With no fixed list the result is the unrestricted one; an empty fixed list gives null.
		if (fixedCats == null) {
			return createCategories(var);
		}
		String[] fixedCategories = fixedCats.getCategories();
		if (fixedCategories.length < 1) {
			return null;
		}
		if (var instanceof MultipleResponseVariableSpecification) {
			Category[] allCategories = getCategories((MultipleResponseVariableSpecification)var);
			Set<Category> categorySet = new LinkedHashSet();
			// Multiple-response categories are only filtered; fixed values with no match are not
			// added.
			Map fixedCatsMap = makeMapOfCategories(fixedCats.getCategories());
			for (Category c : allCategories) {
				if (null != fixedCatsMap.get(c.getValue())) {
					categorySet.add(c);
				}
			}
			return categorySet.isEmpty() ? null : (Category[])categorySet
					.toArray(new Category[categorySet.size()]);
		}
		String[] categories = visualization.getColumnAsString(var.getId());
		// A null column counts as empty, so every fixed value ends up label-less.
		if (categories == null)
			categories = new String[0];
		VariableSpecification labelVariable = var.getLabelVariable();
		String[] labels = labelVariable == null ? new String[categories.length]
		                                                     : visualization.getColumnAsString(labelVariable.getId());

		Set<Category> categorySet = new LinkedHashSet();
		Map fixedCatsMap = makeMapOfCategories(fixedCats.getCategories());
		for (int j = 0; j < categories.length; j++) {
			if (null != fixedCatsMap.get(categories[j])) {
				categorySet.add(new Category(labels[j], categories[j]));
				// Removing a found value keeps the label of its first row and leaves only
				// unmatched values for the loop below. E.g. fixed [a, b, c] with column [b, a, b]
				// gives b, a, then c.
				fixedCatsMap.remove(categories[j]);
			}
		}
		if (!fixedCatsMap.isEmpty()) {
			for (String missingCatg : (Collection<String>)fixedCatsMap.values()) {
				categorySet.add(new Category(missingCatg)); // missing ones
			}
		}
		return categorySet.isEmpty() ? null : (Category[])categorySet
				.toArray(new Category[categorySet.size()]);
	}

	/**
	 * A lookup map whose keys equal their values; duplicate options collapse into one entry.
	 */
	private Map<String,String> makeMapOfCategories(String[] options) {

		Map<String,String> fixedCats = new HashMap();
		for (String option : options) {
			fixedCats.put(option, option);
		}
		return fixedCats;
	}
}
