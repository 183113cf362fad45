/*
 * Holds a plain numeric column backed directly by the array passed in, always reporting itself as
 * non-categorical. getString formats through the Format, while getStrings and doubleToString use
 * Double.toString. asCategorical runs the values through the cached CategoryMapper to get sorted
 * codes and labels and builds a StringArray from them. append uses that conversion when the other
 * side is categorical and otherwise concatenates the raw values. Filtering wraps this array in a
 * FilteredDataArray instead of copying it.
 */
package com.qualara.vis.model.algebra.dataArray;

import com.qualara.vis.exception.IncompatibleDomainException;
import com.qualara.vis.util.AString;
import com.qualara.vis.util.IntList;
import com.qualara.vis.util.format.Format;

import java.util.Arrays;
import java.util.Map;

/**
 * A concrete class for holding regular numeric data arrays.
 *
 */
final class DoubleArray extends DataArray {
    /** The data used by me */
    private final double[] data;

    /** The separator to be used in construction */
    private static final char LIST_SEPARATOR = ',';

    /**
     * Construct the <code>DoubleArray</code> with the array of doubles
     * and the format for the data.
     * @param data the data for the subject to be categorised.
     * @param format the format to be used when turning raw values into
     * strings.
     */
    DoubleArray(final double[] data, final Format format) {
        super(format, false);
        this.data = data;
    }

    @Override
    public String getString(final int index) {
        // A null from the format is passed on as null rather than turned into text.
        final AString aString = getFormat().format(data[index]);
        return aString == null ? null : aString.toString();
    }

    @Override
    public int size() {
        return data.length;
    }

    @Override
    public String doubleToString(final double v) {
        if (Double.isNaN(v)) {
            return null;
        } else {
            return Double.toString(v);
        }
    }

    @Override
    public DataArray reorder(final int[] reindex) {
        // reindex[i] is the destination of element i, so it must be a permutation of 0..n-1: data
        // {10, 20, 30} with reindex {2, 0, 1} gives {20, 30, 10}.
        final double[] newData = new double[data.length];
        for (int i = 0; i < newData.length; i++) {
            newData[reindex[i]] = data[i];
        }
        return DataArrays.createDoubleArray(newData, getFormat());
    }

    @Override
    public double[] getValues() {
        // Returns the backing array itself, the same one the CategoryMapper reads.
        return data;
    }

    @Override
    public String[] getStrings() {
        final String[] result = new String[size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = Double.toString(data[i]);
        }
        return result;
    }

    @Override
    public double getValue(int index) {
        return data[index];
    }

    @Override
    public Object get(final int i) {
        return Double.valueOf(data[i]);
    }

    @Override
    public DataArray append(final DataArray d) throws IncompatibleDomainException {
        // A categorical partner means both sides must share labels, so this side is first
        // converted to a StringArray and that array performs the append.
        if (d.isCategorical()) {
            final DataArray stringArray = asCategorical();
            return stringArray.append(d);
        } else {
            // Numeric case: this array's values come first, then the other's, with the two formats
            // combined by Format.merge.
            final double[] newData = new double[size() + d.size()];
            System.arraycopy(data, 0, newData, 0, size());
            System.arraycopy(d.getValues(), 0, newData, size(), d.size());
            return DataArrays.createDoubleArray(newData, Format.merge(getFormat(), d.getFormat()));
        }
    }

    /**
     * Get a representation of the data as categories rather than as a
     * continuum.
     * @return the new <code>DataArray</code>.
     */
    public StringArray asCategorical() {
        // The mapper is created once per DataArray, so labels and codes come from the same sorted
        // unique values: data {5, 3, 5} gives labels for 3 and 5 and codes {2, 1, 2}.
        final CategoryMapper mapper = getCategoryMapper();
        final String[] labels = mapper.getLabels();
        final double[] newData = mapper.getData();
        return (StringArray) DataArrays.createStringArray(newData, labels, getFormat());
    }

    public String toString() {
        final StringBuilder s = new StringBuilder(data.length * 5);
        for (final double aData: data) {
            s.append(aData);
            s.append(LIST_SEPARATOR);
        }
        return s.toString();
    }

    public int hashCode() {
        // Folds each value's bit pattern into the hash, so arrays equal under Arrays.equals hash
        // the same.
        int result = 17;
        for (final double aData: data) {
            final long f = Double.doubleToLongBits(aData);
            final int c = (int) (f ^ (f >>> 32));
            result = 37 * result + c;
        }
        return result;
    }

    public boolean equals(final Object obj) {
        if (!(obj instanceof DoubleArray)) {
            return false;
        } else {
            final DoubleArray other = (DoubleArray) obj;
            // Equality looks only at the values; the format is ignored.
            return Arrays.equals(data, other.data);
        }
    }

    @Override
    public DataArray filter(final IntList indices) {
        return new FilteredDataArray(this, indices.asArray());
    }

    @Override
    public Map<String, IntList> makeFilterIndices() {
        throw new IllegalStateException("Cannot filter on numeric data");
    }

    @Override
    public void setLength(int length) {
        // The length can only be "set" to its current value; any other value throws.
        if (length != size()) {
            throw new UnsupportedOperationException("Cannot set the length of a normal data array");
        }
    }
}
