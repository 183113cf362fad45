/*
 * Presents a view of a base DataArray that shows only the rows listed in filter, in that order, so
 * view row i is base row filter[i]. The format and categorical flag are taken from the base at
 * construction. No values are copied up front: each getValues or getStrings call builds a fresh
 * array from the base, and single-row reads forward through the index. Filtering a view wraps the
 * view again, so filters stack. append and reorder are not supported and always throw.
 */
package com.qualara.vis.model.algebra.dataArray;

import com.qualara.vis.util.IntList;

import java.util.HashMap;
import java.util.Map;

/**
 * A filtered data array which presents a view of its data through a filtering
 * key.
 *
 */
final class FilteredDataArray extends DataArray {
    /**
     * The separator character placed between row indices in the string form.
     */
    private static final char SEPARATOR = ',';

    /** The underlying table upon which the data is based */
    private final DataArray base;

    /** The values to be applied to the table. */
    private final int[] filter;

    /**
     * Construct the FilteredDataArray from the parts
     * @param base the DataArray upon which the filter operates.
     * @param indices the filter itself.
     */
    FilteredDataArray(final DataArray base, final int[] indices) {
        // Copying the base's flag lets a view of categorical data still report itself as
        // categorical.
        super(base.getFormat(), base.isCategorical());
        this.base = base;
        this.filter = indices;
    }

    @Override
    public double[] getValues() {
        final double[] baseValues = base.getValues();
        // Indices may repeat or reorder rows: base {10, 20, 30} with filter {2, 0} yields {30,
        // 10}.
        final double[] result = new double[filter.length];
        for (int i = 0; i < filter.length; i++) {
            result[i] = baseValues[filter[i]];
        }
        return result;
    }

    @Override
    public double getValue(int index) {
        return base.getValue(filter[index]);
    }

    public String toString() {
        final StringBuilder s = new StringBuilder(50);
        // The base's own text comes first, followed by the selected row indices, each trailed by a
        // comma.
        s.append(base);
        s.append(" selected rows:");
        for (int i = 0; i < filter.length; i++) {
            s.append(filter[i]);
            s.append(SEPARATOR);
        }
        return s.toString();
    }

    @Override
    public String[] getStrings() {
        final String[] baseValues = base.getStrings();
        final String[] result = new String[filter.length];
        for (int i = 0; i < filter.length; i++) {
            result[i] = baseValues[filter[i]];
        }
        return result;
    }

    @Override
    public Object get(int i) {
        return base.get(filter[i]);
    }

    @Override
    public DataArray append(DataArray d) {
        throw new UnsupportedOperationException("Should not happen");
    }

    @Override
    public DataArray reorder(final int[] reindex) {
        throw new UnsupportedOperationException("Should not happen");
    }

    @Override
    public int size() {
        return filter.length;
    }

    @Override
    public String doubleToString(final double v) {
        return base.doubleToString(v);
    }

    @Override
    public String getString(final int index) {
        return base.getString(filter[index]);
    }

    @Override
    public DataArray filter(final IntList indices) {
        // The new indices are positions within this view, not the base, because the new view wraps
        // this one.
        return new FilteredDataArray(this, indices.asArray());
    }

    @Override
    public Map<String, IntList> makeFilterIndices() {
        final Map<String, IntList> result = new HashMap<String, IntList>();
        final int length = size();
        for (int i = 0; i < length; i++) {
            // Keys come from get(i).toString(), so a numeric base gives text like "2.0" while a
            // StringArray base gives its label; a null value becomes a null key.
            final Object key = get(i);
            final String keyAsString = key == null ? null : key.toString();
            IntList list = result.get(keyAsString);
            if (list == null) {
                list = new IntList();
                result.put(keyAsString, list);
            }
            // Row numbers stored are positions in the view, and the HashMap keeps no key order.
            list.add(i);
        }
        return result;
    }

    @Override
    public void setLength(int length) {
        // Only the current size is accepted as a length.
        if (length != size()) {
            throw new UnsupportedOperationException("Cannot set the length of a normal data array");
        }
    }
}
