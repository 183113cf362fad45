/*
 * Builds arrays of Category objects (value plus optional label) from the columns of a
 * Visualization, for use by the category palette. A plain variable yields one category per
 * distinct non-null value and label pair, in data order. A multiple-response variable either
 * merges the categories of each response variable or makes one category per response from its
 * label. Two public entry points narrow or reorder that raw set: one against a list of fixed
 * category values, the other against the column's domain order.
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
	
	public Categories(Visualization visualization) {
		this.visualization = visualization;
	}
	
	/**
	 * Returns the values in the same order as the input, one slot per category; a null array gives
	 * null and an empty array gives an empty one.
	 */
	public String[] getValues (Category[] categories) {
		if (categories == null) 
			return null;
		
		final String[] valueArray = new String[categories.length];
		
		for (int i = 0; i < categories.length; i++) {
			valueArray[i] = categories[i].getValue();
		}
		return valueArray;
	}
	
	/**
	 * Chooses the builder by the runtime type of the specification, so a multiple-response
	 * variable never goes through the single-column path.
	 */
	private Category[] createCategories (VariableSpecification variableSpecification) throws VisualizationException {
		if (variableSpecification instanceof MultipleResponseVariableSpecification)
			return getCategories((MultipleResponseVariableSpecification)variableSpecification);
		
		return getCategories(variableSpecification);
	}

	/**
	 * Categories are deduplicated by Category.equals, which compares label and value, so the same
	 * value under two different labels yields two entries. Returns null both for a missing column
	 * and for a column of only null values.
	 */
	private Category[] getCategories(VariableSpecification variableSpecification) throws VisualizationException {
		final String[] variableValues = visualization.getColumnAsString(variableSpecification.getId());
		final VariableSpecification labelVariable = variableSpecification.getLabelVariable();
		if (variableValues == null)
			return null;
		String[] labelValues;
		// Without a label variable, an array of nulls the same length as the data keeps
		// labelValues[i] valid and gives categories with no label.
		if (labelVariable == null) {
			labelValues = new String[variableValues.length];
		} else {
			labelValues = visualization.getColumnAsString(labelVariable.getId());
		}
		
		// LinkedHashSet keeps first-seen data order while dropping repeats; with rows "a","b","a"
		// the result is [a, b].
		final Set<Category> categoriesSet = new LinkedHashSet<Category>();
		for (int i = 0; i < variableValues.length; i++) {
			//Skip null data values, since they are not useful anywhere.
			if (variableValues[i] == null) continue;
			
			categoriesSet.add(new Category(labelValues[i], variableValues[i] ));
		}
		// An empty result is reported as null rather than as an empty array, and callers check for
		// null.
		return categoriesSet.isEmpty()? null : categoriesSet.toArray(new Category[categoriesSet.size()]);
	}

	/**
	 * The response ids are looked up among the variable specifications of the top-level
	 * specification. When category components are requested, each response contributes its own
	 * data categories; otherwise each response becomes one value-only category named by its label.
	 */
	private Category[] getCategories(
			MultipleResponseVariableSpecification varSpec)
			throws VisualizationException {

		final String[] varIds = Specifications.getVariableIds(varSpec
				.getResponses());
		// A HashSet is used here, so the order of the returned categories is not tied to the order
		// of the responses.
		final Set<Category> categoriesSet = new HashSet<Category>();

		final VariableSpecification[] variables = varSpec.getTop()
				.getVariableSpecifications();

		for (String varId : varIds) {
			// The flag is read through Boolean.TRUE.equals, so a null setting counts as false and
			// takes the label branch.
			if (Boolean.TRUE.equals(varSpec.getCategoryComponents())) {

				Category[] cats = getCategories(getVariableByID(variables,
						varId));
				// a variable without any values contributes no categories
				if (cats != null) {
					for (Category cat : cats) {
						categoriesSet.add(cat);
					}
				}
			} else {
				String label = ActionHelper.getLabel(getVariableByID(variables,
						varId));
				categoriesSet.add(new Category(label));
			}
		}

		// Unlike the single-column builder, this returns an empty array rather than null when
		// nothing was collected.
		return categoriesSet.toArray(new Category[categoriesSet.size()]);
	}

	/**
	 * Linear search by id; returns null when no specification has that id.
	 */
	private VariableSpecification getVariableByID(
			VariableSpecification[] variables, String varId) {
		for (VariableSpecification variableSpecification : variables) {
			if (variableSpecification.getId().equals(varId)) {
				return variableSpecification;
			}
		}
		return null;
	}
	
	/**
	 * Orders categories by the column's domain. Each domain value reuses the data category with
	 * that value, keeping its label, or else becomes a value-only category. A null domain gives an
	 * empty array.
	 */
	public Category[] createCategoriesForDomain(
			VariableSpecification variableSpecification)
			throws VisualizationException {

		List<String> domainCategories = visualization.getColumnDomainAsCategories(variableSpecification.getId());
		final Map<String, Category> originalCategoryMap = makeCategoryMap(createCategories(variableSpecification));
		// A null domain list is treated as size zero, so the loop below never reads from it.
		final int size = null == domainCategories ? 0 : domainCategories.size();
		Category[] newCategories = new Category[size];
		
		for (int index = 0; index < newCategories.length; ++index) {
			// Looks up by value only, so a domain entry missing from the data falls through to the
			// value-only category on the next line.
			newCategories[index] = originalCategoryMap.get(domainCategories.get(index));
			if (newCategories[index] == null) newCategories[index] = new Category(domainCategories.get(index));
		}
		return newCategories;
	}

	/**
	 * Indexes categories by value. A null input gives an empty map.
	 */
	private Map<String, Category> makeCategoryMap(Category[] categories) {
		Map<String, Category> map = new HashMap<String, Category>();
		if(null != categories) {
			for(Category category : categories) {
				if(map.get(category.getValue()) == null){
					map.put(category.getValue(), category);
				} else {
					// When a value occurs a second time, the entry is replaced by a category whose
					// label equals its value. For example, ("A","1") followed by ("B","1") ends as
					// ("1","1"), whose toString is "1 (1)".
					map.put(category.getValue(), new Category(category.getValue(), category.getValue()));
				}
			}
		}
		return map;
	}
	
	/**
	 * With no fixed categories this falls back to the plain builder. Otherwise only fixed values
	 * are kept: those found in the data come first, in data order and with their labels, and any
	 * fixed values never seen in the data follow as value-only categories.
	 */
	public Category[] createCategories(VariableSpecification variableSpecification, FixedCategorySpecification fixedCategories) throws VisualizationException {
		
		if(fixedCategories == null)
			return createCategories(variableSpecification);		
		// An empty fixed list means no categories at all, so null is returned.
		if ( fixedCategories.getCategories().length < 1 ) 
			return null;
		
		// For multiple responses, the fixed list only filters; fixed values absent from the data
		// are not added.
		if (variableSpecification instanceof MultipleResponseVariableSpecification) {
			final Category[] categories = getCategories((MultipleResponseVariableSpecification)variableSpecification);
			final Set<Category> categoriesSet = new LinkedHashSet<Category>();

			final Map<String, String> mapOfcategories = makeMapOfCategories(fixedCategories.getCategories());

			for (final Category category : categories) {
				// keep only the categories of the data that are among the fixed ones
				if (mapOfcategories.get(category.getValue()) != null) {
					categoriesSet.add(category);
				}
			}
			return categoriesSet.isEmpty() ? null : categoriesSet.toArray(new Category[categoriesSet.size()]);
		} 
		
		final String[] columnValues = visualization.getColumnAsString(variableSpecification.getId());
		// A missing column is treated as an empty one, so the result then holds only the fixed
		// values.
		final String[] variableValues = columnValues == null ? new String[0] : columnValues;
		final VariableSpecification labelVariable = variableSpecification.getLabelVariable();
		String[] labelValues;
		if (labelVariable == null) {
			labelValues = new String[variableValues.length];
		} else {
			labelValues = visualization.getColumnAsString(labelVariable.getId());
		}
		
		final Set<Category> categoriesSet = new LinkedHashSet<Category>();		
		
		final Map<String, String> mapOfcategories = makeMapOfCategories(fixedCategories.getCategories());
		
		// Each fixed value is taken from the map the first time it is matched. For example, with
		// fixed {x,y,z} and data x,x,y, the result is x and y from the data, followed by z.
		for (int i = 0; i < variableValues.length; i++) {
			final String categoryValue = variableValues[i];

			// take the fixed values found in the data out of the map
			if (mapOfcategories.get(categoryValue) != null) {
				categoriesSet.add(new Category(labelValues[i], variableValues[i]));
				// Removing the value stops later rows with the same value from adding a second
				// category that carries a different label.
				mapOfcategories.remove(categoryValue);
			}
		}
		// add the fixed items that remain (that are not in the data)
		if (!mapOfcategories.isEmpty()) {
			// The leftovers come out in HashMap iteration order, not in the order of the fixed
			// list.
			for (final String categoryValue : mapOfcategories.values()) {
				categoriesSet.add(new Category(categoryValue));
			}
		}
		return categoriesSet.isEmpty()? null : categoriesSet.toArray(new Category[categoriesSet.size()]);
	}

	/**
	 * Builds a fresh value-to-value map, so the fixed specification's array is never changed when
	 * matched entries are removed. Duplicate fixed values collapse into one entry.
	 */
	private Map<String, String> makeMapOfCategories(
			String[] fixedCategorySpecification) {
		
		Map<String, String> copy = new HashMap<String, String>();
		
		for (final String category : fixedCategorySpecification) {
			copy.put(category, category);
		}
		
		return copy;
	}
}
