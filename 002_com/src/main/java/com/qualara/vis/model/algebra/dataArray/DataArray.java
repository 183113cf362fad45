package com.qualara.vis.model.algebra.dataArray;

import com.qualara.vis.exception.IncompatibleDomainException;
import com.qualara.vis.util.IntList;
import com.qualara.vis.util.format.Format;

import java.util.Map;

/**
 * I hold the data for a column and can be asked to filter on myself.
 */
public abstract class DataArray {
    /** The formatting instance used when turning values into strings */
    private final Format format;

    /** I want to know if the data is meant to be categorical or not */
    private final boolean categorical;

    /** The categoryMapper instance that converts the real data into
     * categories, created on first use.
     */
    private CategoryMapper categoryMapper;

    /**
     * Set up the categorical content of a DataArray.
     * @param format the format to be used when tying the data to strings.
     * @param categorical if the data is logically categorical (e.g. "male/female")
     * then this flag should be <code>true</code>.
     */
    public DataArray(final Format format, final boolean categorical) {
        // Subclasses fix the categorical flag at construction; it never changes afterwards.
        this.format = format;
        this.categorical = categorical;
    }

    /**
     * Get the category mapper for the data array.
     * @return the category mapper.
     */
    public final CategoryMapper getCategoryMapper() {
        // The mapper is built on the first request from getValues() and the format, then reused
        // for the life of this array. It holds whatever array getValues() returned at that moment.
        if (categoryMapper == null) {
            categoryMapper = new CategoryMapper(getValues(), getFormat());
        }
        return categoryMapper;
    }

    /**
     * Get the formatting specification set up when the data array was created.
     * @return the formatting specification for the data.
     */
    public final Format getFormat() {
        return format;
    }

    /**
     * Returns a value indicating if the data is categorical or continuous
     * (ratio or scale).
     * @return <code>true</code> if the data is categorical.
     */
    public final boolean isCategorical() {
        return categorical;
    }

    /**
     * Set this DataArray's length.
     * @param length the new length of the array.
     */
    public abstract void setLength(int length);
    
    /**
     * Print the double value into a string.
     * @param v the value to be turned into a string.
     * @return the string found.
     */
    public abstract String doubleToString(double v);

    /**
     * Get the value at the given zero-based index as an object.
     * @param i the index of the container for the value required.
     * @return the value contained therein.
     */
    public abstract Object get(int i);

    /**
     * Gets the length of the contents.
     * @return the length of the data.
     */
    public abstract int size();

    /**
     * Get the values.
     * @return the values.
     */
    public abstract double[] getValues();

    /**
     * Get the value at the given zero-based index.
     * @param index the index for the array.
     * @return the value found.
     */
    public abstract double getValue(int index);

    /**
     * Get the strings.
     * @return the strings.
     */
    public abstract String[] getStrings();

    /**
     * Append the other data array.
     * @param d the data to be concatenated.
     * @return the longer string of data.
     * @throws IncompatibleDomainException if the arrays cannot be combined.
     */
    public abstract DataArray append(DataArray d) throws IncompatibleDomainException;

    /**
     * Get a reordered array.
     * @param reindex the new position of each item in the array.
     * @return the reordered array.
     */
    public abstract DataArray reorder(int[] reindex);

    /**
     * Construct a filtered view of the data.
     * @param indices an <code>IntList</code> consisting of the zero-indexed
     * array search list.
     * @return the resulting <code>DataArray</code>.
     */
    public abstract DataArray filter(IntList indices);

    /**
     * Return a map of unique filtering values with their row list.
     * @return a map of unique filter values.
     */
     public abstract Map<String, IntList> makeFilterIndices();

    /**
     * Get a particular value as a string.
     * @param index the index at which the string is to be found.
     * @return the string found.
     */
    public abstract String getString(int index);
}
