/*
 * Represents a column in which every row holds the same value, storing only that value and a row
 * count rather than one entry per row. A full array of doubles is built only when getValues is
 * called and is cached until setLength changes the count. Operations that need real per-row data,
 * such as append, first turn the constant into a DoubleArray. Row strings and filter keys come
 * from Double.toString, while missing values are handled only in doubleToString.
 */
package com.qualara.vis.model.algebra.dataArray;

import com.qualara.vis.exception.IncompatibleDomainException;
import com.qualara.vis.util.IntList;
import com.qualara.vis.util.format.Format;

import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

final class ConstantArray extends DataArray {
    private final double value;
    /**
     * Not final because setLength may change it; values caches the expanded array for the current
     * length only.
     */
    private int length;
    private double[] values;

    ConstantArray(final double value, final int length,
                  final Format format, boolean categorical) {
        super(format, categorical);
        this.value = value;
        this.length = length;
    }

    @Override
    public int size() {
        return length;
    }
    
    @Override
    public String doubleToString(double v) {
        // NaN has no printable category, so it maps to null rather than "NaN".
        if (Double.isNaN(v)) {
            return null;
        } else {
            return Double.toString(v);
        }
    }

    @Override
    public DataArray reorder(int[] reindex) {
        return this;
    }

    @Override
    public double getValue(int index) {
        return value;
    }

    @Override
    public DataArray filter(IntList indices) {
        // Only the number of selected rows matters, since every row is identical: indices {4, 7}
        // give a two-row constant array.
        return DataArrays.createConstantArray(value, indices.size(), getFormat(), false);
    }

    @Override
    public DataArray append(DataArray d) throws IncompatibleDomainException {
        // Expanding to a concrete DoubleArray lets its append decide between numeric concatenation
        // and switching to categories.
        final DataArray dataArray = makeConcrete();
        return dataArray.append(d);
    }

    @Override
    public double[] getValues() {
        // Built once per length; setLength clears the cache so the next call rebuilds at the new
        // size.
        if (values == null) {
            values = new double[length];
            Arrays.fill(values, value);
        }

        return values;
    }

    @Override
    public void setLength(int length) {
        this.length = length;
        values = null;
    }

    @Override
    public String[] getStrings() {
        String[] strings = new String[length];
        Arrays.fill(strings, Double.toString(value));
        return strings;
    }

    @Override
    public Object get(int i) {
        return Double.valueOf(value);
    }

    @Override
    public Map<String, IntList> makeFilterIndices() {
        // Every row index 0..length-1 belongs to the single key, e.g. value 2.0 with length 3
        // gives {"2.0": [0, 1, 2]}.
        final int[] result = new int[length];
        for (int i = 0; i < result.length; i++) {
            result[i] = i;
        }
        return Collections.singletonMap(Double.toString(value), new IntList(result));
    }

    @Override
    public String getString(int index) {
        return Double.toString(value);
    }

    private DataArray makeConcrete() {
        return DataArrays.createDoubleArray(getValues(), getFormat());
    }
}
