package com.qualara.vis.model.algebra.dataArray;

import com.qualara.vis.util.format.Format;

/**
 * A factory for creating <code>DataArray</code>s.
 */
public final class DataArrays {
    /** Cannot be instantiated. */
    private DataArrays() {
    }

    /**
     * Create a DataArray that is concrete and numeric.
     * @param data the data to contain, exclusively numbers.
     * @param formatSpecification the formatter to be used to convert
     * values to strings.
     * @return the <code>DataArray</code> so created.
     */
    public static DataArray createDoubleArray(final double[] data, final Format formatSpecification) {
        // The array is not copied. The DoubleArray keeps the caller's array, so later writes to it
        // show through.
        return new DoubleArray(data, formatSpecification);
    }

    /**
     * Create a DataArray that represents strings mapped onto numeric values.
     * It can freely map here without any formatting taking place - as the
     * formatting will be done later, if required.
     * @param data the data array that contains the coded referents of the strings.
     * @param labels the labels.
     * @param formatSpecification the format to be used when renaming the strings.
     * @return the so-created <code>DataArray</code>.
     */
    public static DataArray createStringArray(final double[] data, final String[] labels,
                                              final Format formatSpecification) {
        // Each non-NaN value must be an integer code from 1 to labels.length, and it selects
        // labels[code - 1]. For example, data (2, 1) with labels (A, B) gives (B, A). NaN gives a
        // null entry.
        return new StringArray(data, labels, formatSpecification);
    }

    /**
     * Create a DataArray that consists of a constant value
     * @param value the value to be spread into the array
     * @param length the length of the array
     * @param format the formatting information
     * @param categorical true if the data is categorical
     * @return the so-created <code>DataArray</code>.
     */
    public static DataArray createConstantArray(final double value, final int length,
                                                final Format format, final boolean categorical) {
        return new ConstantArray(value, length, format, categorical);
    }

    /**
     * If the DataArray is concrete, then asCategorical should make
     * the conversion. Otherwise, do nothing.
     * @param dataArray the data to be turned into categories.
     * @return the so-mapped array.
     */
    public static DataArray asCategorical(final DataArray dataArray) {
        // Only a DoubleArray is converted. StringArray is already categorical, and ConstantArray
        // and FilteredDataArray are returned unchanged.
        if (dataArray instanceof DoubleArray) {
            return ((DoubleArray) dataArray).asCategorical();
        }
        return dataArray;
    }
}
