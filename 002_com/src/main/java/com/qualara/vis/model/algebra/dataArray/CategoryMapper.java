package com.qualara.vis.model.algebra.dataArray;

import com.qualara.vis.util.AString;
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
 * This class contains methods to help us to regard column data as categorical
 * data rather than continuous data.  We map the unique values internally
 * to their category codes, starting at 1 in sorted order.
 * For example, data of (1,0,1) has 2 categories, 0 as code 1, and 1 as
 * code 2.
 */
public final class CategoryMapper {

    /** The unique values for the data set - sorted, of course */
    private Set<Double> uniqueValues;

    /** The mapping from data value to internal category code */
    private final Map<Double, Integer> values = new TreeMap<Double, Integer>();

    /** The reference back to the data set that we are really going to
     * categorise
     */
    private final double[] data;

    /** The formatting specification to be used when turning raw values into
     * strings.
     */
    private final Format format;

    /**
     * The instance set up the fixed state of this (stateful) class.
     * @param data the data set to be categorised.
     * @param format the formatting specification whose locale is used when
     * turning raw values into strings.
     */
    public CategoryMapper(final double[] data, final Format format) {
        this.data = data;
        // Only the locale of the given format is passed on, so labels here are made from a new
        // Format built from that locale alone.
        this.format = new Format(format.getLocale());
    }

    /**
     * Get the data converted to category codes.
     * @return the data converted to category codes.
     */
    public double[] getData() {
        // Codes must be assigned before conversion, because conversion looks up every data value
        // in the code map.
        mapUniqueValuesToCodes();
        return convertValuesToCodes();
    }

    private double[] convertValuesToCodes() {
        final double[] newData = new double[data.length];
        for (int i = 0; i < data.length; i++) {
            // Every value has an entry because the codes were built from this same array. NaN is
            // found too: Double.equals and compareTo treat NaN as equal to itself.
            final Integer integer = values.get(Double.valueOf(data[i]));
            newData[i] = integer.doubleValue();
        }
        return newData;
    }

    private void mapUniqueValuesToCodes() {
        if (uniqueValues == null) {
            buildUniques();
        }
        // Codes run from 1 in ascending order. For example, data (3, 1, 3) gives 1 -> 1 and 3 ->
        // 2.
        int n = 0;
        for (Double v: uniqueValues) {
            values.put(v, Integer.valueOf(n + 1));
            n++;
        }
    }

    private void buildUniques() {
        // TreeSet uses Double.compareTo, so values sort ascending, -0.0 and 0.0 stay separate, and
        // NaN appears once, after every other value.
        uniqueValues = new TreeSet<Double>();
        for (double aData: data) {
            uniqueValues.add(Double.valueOf(aData));
        }
    }

    /**
     * Get the unique labels corresponding to each category in the data set.
     * @return the unique labels corresponding to each category in the data set.
     */
    public String[] getLabels() {
        if (uniqueValues == null) {
            buildUniques();
        }
        // There is one slot per unique value, in code order, so labels[code - 1] is the label for
        // that code.
        final String[] labels = new String[uniqueValues.size()];

        int n = 0;
        for (final Double aDouble : uniqueValues) {
            final Double v = aDouble;
            final AString aString = format.format(v.doubleValue());
            // A null format result leaves the slot null but still advances n, so later labels keep
            // their match with their codes.
            if (aString == null) {
                n++;
            }
            else {
                labels[n++] = aString.toString();
            }
        }

        return labels;
    }

    /**
     * Return a map of the unique values and a corresponding IntList
     * of those rows where such values appear.  Also known as 'the filter'.
     * @return the unique values and filter.
     */
    public Map<String, IntList> makeFilterIndices() {
        // The sorted keys mean the result is filled in ascending value order, which is the same
        // order as the codes.
        final Map<Double, IntList> assembly = new TreeMap<Double, IntList>();
        final int n = data.length;

        for (int i = 0; i < n; i++) {
            final double v = data[i];
            IntList intList = assembly.get(Double.valueOf(v));
            if (intList == null) {
                intList = new IntList();
                assembly.put(Double.valueOf(v), intList);
            }
            intList.add(i);
        }
        final OrderedMap<String, IntList> result = new OrderedMap<String, IntList>();
        for (final Map.Entry<Double , IntList> entry: assembly.entrySet()) {
            final AString aString = format.format(entry.getKey().doubleValue());
            if (aString == null) {
                result.put((String) null, entry.getValue());
            }
            else {
                result.put(aString.toString(), entry.getValue());
            }
        }
        return result;
    }

    /**
     * Return a list of the category strings.
     * @return a list of the category strings.
     */
    public List<String> getCategories() {
        if (uniqueValues == null) {
            buildUniques();
        }
        final List<String> result = new ArrayList<String>(uniqueValues.size());
        for (final Double d: uniqueValues) {
            // NaN is given a null category without being formatted.
            if (d.isNaN()) {
                result.add(null);
            }
            else {
                result.add(format.format(d.doubleValue()).toString());
            }
        }
        return result;
    }
}
