/*
 * Maps categorical labels to positions 1..n on a scale and back, and builds one tick per category.
 * Each constructor fills the ordered values array first. buildCategoriesMapFromValues then derives
 * the label-to-position map from it, so both keep the same order. The superclass range is 1..n, or
 * Range.EMPTY when there are no categories. merge rebuilds from the ordered union of both value
 * arrays, and modifyTicks and getCanonicalLabel index into values.
 */
package com.qualara.vis.model.scales.dataAccess;

import com.qualara.vis.exception.ScaleMergeException;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.model.scales.EndpointMethod;
import com.qualara.vis.model.scales.Scale;
import com.qualara.vis.model.scales.Tick;
import com.qualara.vis.util.IntList;
import com.qualara.vis.util.Range;
import com.qualara.vis.util.RangeExpander;
import com.qualara.vis.util.format.Format;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Concrete subclass of {@link DataAccess} for use when the raw data is categorical.
 */
class DataAccessString extends DataAccess {
	
	/**
	 * Maps each label to its 1-based position; if a label repeats in values, the later position
	 * overwrites the earlier one here.
	 */
	private final HashMap<String, Integer> categoriesMap = new LinkedHashMap<String, Integer>();
	private final String[] values;
	
	DataAccessString(Collection<String> categories, Format format) {
		super(DataAccessString.makeRange(categories), DataAccessString.makeRange(categories), format);
		this.values = categories.toArray(new String[categories.size()]);
		buildCategoriesMapFromValues();
	}
	
	private void buildCategoriesMapFromValues() {
		for (int i=0; i<this.values.length; i++) {
			this.categoriesMap.put(this.values[i], i + 1);
		}
	}
	
	/**
	 * liveCategories holds 1-based indices into categories and is sorted in place, so the caller's
	 * list is reordered. For example, categories [a, b, c, d] with live [3, 1] give values [a, c],
	 * mapped a to 1 and c to 2, with range 1..2. Each index must lie between 1 and
	 * categories.size().
	 */
	DataAccessString(List<String> categories, Format format, IntList liveCategories) {
		super(DataAccessString.makeRange(liveCategories), DataAccessString.makeRange(liveCategories), format);
		String[] tmpValues = categories.toArray(new String[categories.size()]);
		liveCategories.sort();
		String[] liveValues = new String[liveCategories.size()];
		for (int i = 0; i < liveCategories.size(); i++) {
			liveValues[i] = tmpValues[liveCategories.get(i) - 1];
		}
		this.values = liveValues;
		buildCategoriesMapFromValues();
	}
	
	private static Range makeRange(IntList list) {
		Range result;
		if (list.size() == 0) {
			result = Range.EMPTY;
		}
		else {
			result = new Range(1, list.size());
		}
		return result;
	}
	
	private static Range makeRange(Collection<String> collection) {
		Range result;
		if (collection.isEmpty()) {
			result = Range.EMPTY;
		}
		else {
			result = new Range(1, collection.size());
		}
		return result;
	}

	@Override public String toString() {
		return "categorical non-date";
	}
	
	@Override public boolean isCategorical() {
		return true;
	}
	
	@Override public double toDouble(String label) {
		Integer result = this.categoriesMap.get(label);
		return result == null ? Double.NaN : result.doubleValue();
	}
	
	@Override public Range makeNiceRange(Range range, EndpointMethod lowerMethod, EndpointMethod upperMethod) {
		return makeRangeExpander(lowerMethod, upperMethod).expand(range);
	}
	
	/**
	 * NICE becomes NICE_CATEGORICAL at either end; other endpoint methods are kept.
	 */
	@Override protected RangeExpander makeRangeExpander(EndpointMethod lowerMethod, EndpointMethod upperMethod) {
		if (lowerMethod == EndpointMethod.NICE) {
			lowerMethod = EndpointMethod.NICE_CATEGORICAL;
		}
		if (upperMethod == EndpointMethod.NICE) {
			upperMethod = EndpointMethod.NICE_CATEGORICAL;
		}
		return new RangeExpander(lowerMethod, upperMethod);
	}
	
	@Override public DataAccess merge(DataAccess other) throws VisualizationException {
		if (other instanceof DataAccessString) {
			DataAccessString dacStr = (DataAccessString)other;
			// preserve the order of the original categories, all of category1 and any unique categories from category2
			Set<String> categoryUnion = new LinkedHashSet<String>();
			categoryUnion.addAll(Arrays.asList(this.values));
			categoryUnion.addAll(Arrays.asList(dacStr.values));
			// For example, [a, b] merged with [b, c] gives [a, b, c]; the new format comes from
			// Format.merge of both formats.
			return new DataAccessString(categoryUnion, Format.merge(this.format, other.format));
		}
		else {
			throw new ScaleMergeException();
		}
	}
	
	/**
	 * The incoming ticks are ignored. The result is a blank tick at position 0, one labelled tick
	 * per category at 1..n, and a blank tick at n+1, so n+2 ticks in all. A null formatter falls
	 * back to this instance's format.
	 */
	@Override public List<Tick> modifyTicks(List<Tick> ticks, Format formatter, Scale scale) {
		List<Tick> result = new ArrayList<Tick>(this.values.length + 2);
		if (formatter == null) {
			formatter = this.format;
		}
		int i = 0;
		result.add(new Tick("", scale.toCanonicalCoordinates(i), null, i));
		i++;
		for (String value: this.values) {
			result.add(new Tick(value, scale.toCanonicalCoordinates(i), formatter.format(value), i));
			i++;
		}
		result.add(new Tick("", scale.toCanonicalCoordinates(i), null, i));
		return result;
	}

	@Override public String getCanonicalLabel(double value) {
		// Category k sits at position k and owns values from k-0.5 up to k+0.5. For example, 1.0
		// and 1.4 give index 0 and 1.5 gives index 1; values outside 0.5 to n+0.5 give null.
		int index = (int)Math.floor(value - 0.5);
		if (index >= 0 && index < values.length) {
			return this.values[index];
		}
		else {
			return null;
		}
	}

}
