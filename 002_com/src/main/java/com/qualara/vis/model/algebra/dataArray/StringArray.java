/*
 * Holds a categorical column as one label string per row, null meaning missing, plus a map from
 * each label to its 1-based code. A row's numeric value is its label's code, and NaN for null.
 * Building from codes picks labels[c - 1] for code c and gives the label at position i the code i
 * + 1. Appending keeps this array's codes and numbers labels new to it after them, then copies the
 * rows as strings. The numeric view is computed once and cached, and the categorical flag is
 * always true.
 */
package com.qualara.vis.model.algebra.dataArray;

import com.qualara.vis.exception.IncompatibleDomainException;
import com.qualara.vis.util.IntList;
import com.qualara.vis.util.format.Format;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * I fulfill the needs begat of categorical data, which has to be
 * rendered as a stream of strings rather than numbers
 *
 */
final class StringArray extends DataArray {
    /** The symbolic data - presumed to represent categories in the data */
    private final String[] data;

    /** The map from category names to codes */
    private final Map<String, Integer> map;

    /** Hangs on to the double representation of the data set */
    private double[] doubleValues;

    /**
     * Takes ready-made rows and a map, so reorder can reuse the map and append can pass an
     * extended one.
     */
    private StringArray(final String[] data, final Map<String, Integer> map,
                        final Format format) {
        super(format, true);
        this.data = data;
        this.map = map;
    }

    /**
     * Construct a StringArray with the data array values and strings.
     * @param data each entry relates the continuous value as a code
     * which can be looked up in the string array to find its label.
     * @param labels the labels.
     * @param formatSpecification the information specific to the format
     * to be used when converting the strings into labels.
     */
    StringArray(final double[] data, final String[] labels, final Format formatSpecification) {
        // Worked case: data {2, 1, NaN} with labels {"A", "B"} gives rows {"B", "A", null} and map
        // {A: 1, B: 2}.
        this(makeData(data, labels), makeMap(labels), formatSpecification);
    }

    private static String[] makeData(final double[] data, final String[] labels) {
        final String[] result = new String[data.length];
        for (int i = 0; i < data.length; i++) {
            if (Double.isNaN(data[i])) {
                result[i] = null;
            }
            else {
                // The cast truncates, and a non-NaN code must lie in 1..labels.length or the
                // lookup throws ArrayIndexOutOfBoundsException.
                result[i] = labels[(int) data[i] - 1];
            }
        }
        return result;
    }

    private static Map<String, Integer> makeMap(final String[] labels) {
        final Map<String, Integer> result = new HashMap<String, Integer>(labels.length);
        for (int i = 0; i < labels.length; i++) {
            // With a repeated label, the later put wins, so that label keeps the higher code.
            result.put(labels[i], Integer.valueOf(i + 1));
        }
        return result;
    }

    @Override
    public int size() {
        return data.length;
    }
    
    @Override
    public String doubleToString(double v) {
        // Subtracting 1e-6 before rounding means 2.0000001 rounds to 2 and an exact half such as
        // 2.5 rounds down to 2. The map is then scanned for that code, and null is returned if
        // none matches.
        v = Math.round(v - 1e-6); // Avoid inaccuracies
        for (final Map.Entry<String, Integer> entry: map.entrySet()) {
                if (Math.abs(v - entry.getValue().intValue()) < 1e-6) {
                return entry.getKey();
            }
        }
        return null;
    }
    
    @Override
    public DataArray reorder(final int[] reindex) {
        final String[] newData = new String[data.length];
        for (int i = 0; i < newData.length; i++) {
            newData[reindex[i]] = data[i];
        }
        // The labels do not change, so the same map still fits the reordered rows.
        return new StringArray(newData, map, getFormat());
    }

    @Override
    public String getString(final int index) {
        return data[index];
    }

    @Override
    public DataArray append(final DataArray d) throws IncompatibleDomainException {
        // A constant is folded in as a single label, and a DoubleArray is first converted with
        // asCategorical. Any other kind is cast to StringArray.
        if (d instanceof ConstantArray) {
            final ConstantArray other = ((ConstantArray) d);
            return appendConstantArray(other);
        } else if (d instanceof DoubleArray) {
            final DoubleArray doubleArray = (DoubleArray) d;
            return appendOther(doubleArray.asCategorical());
        } else {
            return appendOther((StringArray) d);
        }
    }

    private DataArray appendOther(final StringArray other) {
        // The other side's labels are taken in code order, and any label not yet known gets the
        // next free code: this {A:1, B:2, C:3} plus other {B:1, D:2} adds D:4.
        final String[] otherStrings = makeCombinedStrings(other);
        final Map<String, Integer> resultMap = new HashMap<String, Integer>(map);
        int index = resultMap.size() + 1;
        for (final String otherString : otherStrings) {
            if (!resultMap.containsKey(otherString)) {
                resultMap.put(otherString, Integer.valueOf(index++));
            }
        }
        final String[] resultData = new String[size() + other.size()];
        System.arraycopy(data, 0, resultData, 0, size());
        // The other side's rows are copied as labels, so their codes are looked up again in the
        // merged map.
        System.arraycopy(other.data, 0, resultData, size(), other.size());
        final Format formatSpec = Format.merge(getFormat(), other.getFormat());
        return new StringArray(resultData, resultMap, formatSpec);
    }

    /**
     * Make an array of the other data set's labels in the order of their codes.
     * @param other the other data set whose labels form the array.
     * @return the so-described array.
     */
    private static String[] makeCombinedStrings(final StringArray other) {
        // Each code minus 1 is used as a slot index, so the other side's codes must run from 1 to
        // its map size without gaps.
        final String[] otherStrings = new String[other.map.size()];
        final Set otherKeyset = other.map.keySet();
        for (final Object anOtherKeyset : otherKeyset) {
            final String s = (String) anOtherKeyset;
            final int value = other.map.get(s).intValue() - 1;
            otherStrings[value] = s;
        }
        return otherStrings;
    }

    private DataArray appendConstantArray(final DataArray other) throws IncompatibleDomainException {
        // Every row of the constant is the same, so only row 0 is read. It is formatted with this
        // array's format and added as a new label if it is not already present.
        final String otherValue = getFormat().format(other.getValue(0)).toString();
        final Map resultMap = new HashMap(map);
        if (!resultMap.containsKey(otherValue)) {
            resultMap.put(otherValue, new Integer(resultMap.size() + 1));
        }
        final String[] resultData = new String[size() + other.size()];
        System.arraycopy(data, 0, resultData, 0, size());
        // All appended rows get that one label.
        Arrays.fill(resultData, data.length, resultData.length, otherValue);
        final Format formatSpec = Format.merge(getFormat(), other.getFormat());
        return new StringArray(resultData, resultMap, formatSpec);
    }

    @Override
    public double[] getValues() {
        // Cached without later invalidation; no method here changes the rows after construction.
        if (doubleValues == null) {
            doubleValues = new double[data.length];
            for (int i = 0; i < doubleValues.length; i++) {
                doubleValues[i] = getValue(i);
            }
        }
        return doubleValues;
    }

    @Override
    public double getValue(final int index) {
        // A missing row gives NaN; otherwise the value is the label's code from the map.
        return data[index] == null ? Double.NaN : map.get(data[index]).doubleValue();
    }

    @Override
    public String[] getStrings() {
        // Returns a copy, so the caller's changes do not reach the stored rows or the cached
        // codes.
        return data.clone();
    }

    @Override
    public Object get(final int i) {
        return data[i];
    }

    public int hashCode() {
        int result = 17;
        // Hash and equality depend only on the row labels, not on the code map or the format.
        result = 37 * result + Arrays.hashCode(data);
        return result;
    }


    public boolean equals(final Object obj) {
        if (!(obj instanceof StringArray)) {
            return false;
        }
        final StringArray other = (StringArray) obj;
        return Arrays.equals(data, other.data);
    }

    @Override
    public DataArray filter(final IntList indices) {
        return new FilteredDataArray(this, indices.asArray());
    }

    @Override
    public Map<String, IntList> makeFilterIndices() {
        // Keys are the raw labels, including a null key for missing rows, and the row lists hold
        // positions 0..size-1.
        final Map<String, IntList> result = new HashMap<String, IntList>();
        for (int i = 0; i < data.length; i++) {
            IntList list = result.get(data[i]);
            if (list == null) {
                list = new IntList();
                result.put(data[i], list);
            }
            list.add(i);
        }
        return result;
    }

    @Override
    public void setLength(int length) {
        if (length != size()) {
            throw new UnsupportedOperationException("Cannot set the length of a normal data array");
        }
    }
}
