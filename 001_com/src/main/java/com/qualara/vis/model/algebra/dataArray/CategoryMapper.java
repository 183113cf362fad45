package com.qualara.vis.model.algebra.dataArray;

import com.qualara.vis.util.AString;
import com.qualara.vis.util.Copyright;
import com.qualara.vis.util.IntList;
import com.qualara.vis.util.OrderedMap;
import com.qualara.vis.util.format.Format;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * Maps the values of a <code>double[]</code> source array to category codes.
 * Filtering or reordering of the source array is NOT supported.
 * A missing value (NaN) also gets its own code.
 * <p>
 *  - <code>getData()</code> returns the values mapped to 1 based codes, in
 *    ascending value order.
 *    For example {1.2, 2.4, NaN, 0.2, 0.3, 0.2} would be
 *      converted to {3, 4, 5, 1, 2, 1}.
 *  - <code>getLabels()</code> returns the formatted label for each code.
 *  - <code>makeFilterIndices()</code> returns the indices of the data
 *    grouped by label.
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp.\r\n\r\nExample Products: Visualization Platform\r\n\r\n(C) Copyright Example Corp. 2003, 2011\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n\r\n")
public final class CategoryMapper {
	
	/**
	 * Unique values (source).
	 * This variable is initialized only when needed.
	 */
	private Set<Double> uniqueValues;
	
	/**
	 * Map of value (source) to codes (target).
	 */
	private final Map<Double, Integer> values;
	
	/**
	 * Source data. array is NOT copy of original array, use
	 * with care.
	 */
	private final double[] data;
	
	/**
	 * Format for labels.
	 * This variable is immutable, since locale cannot be changed.
	 */
	private final Format format;
	
	/**
	 * Create the mapper from data.
	 * 
	 * @param data source data
	 * @param format format whose locale is used to create labels
	 */
	public CategoryMapper(final double[] data, final Format format) {
		
		// TreeMap orders keys by Double.compareTo, which puts NaN after every other value, so NaN
		// gets the highest code.
		this.values = new TreeMap<Double, Integer>();
		this.data = data;
		
		// Clear any formats from calling format (otherwise
		// scaling could change the "labels")
        this.format = new Format(format.getLocale(), null);
	}
	
    /**
     * Return data as codes.
     * 
     * @see #getLabels()
     * @return array with codes
	 */
	public double[] getData() {
		mapUniqueValuesToCodes();
		return convertValuesToCodes();
    }
	
	/**
	 * Convert each source value to its code.
	 * 
	 * @return array with the source values converted to codes
	 */
	private double[] convertValuesToCodes() {
		final double[] codes = new double[data.length];
		for (int i = 0; i < data.length; i++) {
			// Unboxing works because every data value has a key; Double equality also matches NaN
			// with NaN.
			codes[i] = values.get(data[i]);
		}
        return codes;
	}
	
	/**
	 * Fills the map where each unique value is assigned a 
	 * <code>1</code> based running number in ascending value order.
	 */
	private void mapUniqueValuesToCodes() {
		if (uniqueValues == null)
			buildUniques();
		
		// Codes are reassigned on every call, giving the same result as long as data is unchanged.
		int i = 0;
		
		for (final Double value : uniqueValues)
			values.put(value, i++ + 1); // 1 based!
	}
	
	/**
	 * Set {@link #uniqueValues} with sorted, unique values from
	 * source data.
	 * @see TreeSet
	 * @see #getLabels()
	 */
	private void buildUniques() {
		// Built once; later changes to the shared data array are not reflected in the unique
		// values or labels.
		this.uniqueValues = new TreeSet<Double>();
		for (final double value : data)
			uniqueValues.add(value);
	}
	
	/**
	 * Return labels that codes point to unique values of data.
	 * This is sorted, ascending, array of unique values.
	 * @see TreeSet
	 * @see #getData()
	 * @return labels
	 */
	public String[] getLabels() {
		if (uniqueValues == null)
			buildUniques();

		final String[] labels = new String[uniqueValues.size()];
		int i = 0;
		for (final Double value : uniqueValues) {
            final AString label = format.format(value.doubleValue());
            // A null label leaves that slot null, so labels stay aligned with codes: code n refers
            // to labels[n-1].
            if (label == null)
                i++;
            else
			    labels[i++] = label.toString();
		}
		return labels;
	}
	
	/**
	 * Groups the indices of the data by value.
	 * 
	 * @return map of formatted label to the indices of the data with that
	 *         value, in ascending value order
	 */
	public Map<String, IntList> makeFilterIndices() {

		// create value groups
		TreeMap<Double, IntList> groups = new TreeMap<Double, IntList>();
		for (int i = 0; i < data.length; i++) {
			 final double value = data[i];
			 // The Double key groups all NaN values together.
			 IntList list = groups.get(value);
			 if (list == null) {
				 list = new IntList();
				 groups.put(value, list);
			 }
			 list.add(i);
		}
		
		// identify labels & create indices map
		OrderedMap<String, IntList> result = new OrderedMap<String, IntList>();
		for (final Map.Entry<Double, IntList> entry : groups.entrySet()) {
			final AString label = format.format(entry.getKey().doubleValue());
            if (label == null)
                result.put(null, entry.getValue());
            else
                result.put(label.toString(), entry.getValue());
		}
		
		return result;
	}
	
	/**
	 * Builds a list of the formatted unique values, with null for NaN.
	 * 
	 * @return a list of category labels for data, in category order 
	 */
	public List<String> getCategories() {

		if (uniqueValues == null)
			buildUniques();

		final List<String> categories = new ArrayList<String>(uniqueValues.size());

		for (final Double value : uniqueValues) { // TreeSet keeps values sorted
            if (value.isNaN())
                categories.add(null);
            else
			    categories.add(format.format(value.doubleValue()).toString());
		}
		return categories;
	}
}
