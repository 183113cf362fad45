package com.qualara.vis.specification.statistic;

import com.qualara.vis.specification.AbstractSpecification;
import com.qualara.vis.specification.DataValue;
import com.qualara.vis.util.StringUtilities;

/**
 * Specifies a binning statistic
 */
public class BinStatisticSpecification extends StatisticSpecification
{
    /**
     * Attribute keys for the serialized form; bin count and bin width are mutually exclusive.
     */
    private static final String LOCATION = "location";
    private static final String GRID = "gridType";
    private static final String METHOD = "method";
    private static final String START = "binStart";
    private static final String BINWIDTH = "binWidth";
    private static final String BINCOUNT = "binCount";
    private static final String DIMENSIONS = "dimensions";


    /**
     * Creates an instance of the spec with no grid type set
     */
    public BinStatisticSpecification()
    {
        // A null grid type means the grid attribute is not set.
        this(null);
    }


    /**
     * Creates an instance of a bin statistic with the given gridtype
     *
     * @param type
     */
    public BinStatisticSpecification(GridType type)
    {
        setGridType(type);
    }


    /**
     * Returns an array of the number of bins by dimension. If more than one
     *  dimension is given, this array has one element per dimension.
     */
    public int[] getBinCount()
    {
        String result = getAttributeAsString(BINCOUNT);
        // Parses the stored string back into one int per dimension.
        return AbstractSpecification.parseStringToIntArray(result);
    }


    /**
     * Sets the bin count as an array. Setting it removes any bin width.
     *
     * @param binCount - binCount array or null to remove the setting
     */
    public void setBinCount(int[] binCount)
    {
        // An array with no positive entry counts as unset, so {0, 0} removes the count and leaves
        // any existing width in place.
        if (binCount == null || binCount.length == 0 || isEmpty(binCount))
            removeAttribute(BINCOUNT);
        else
        {
            //empty out the bin width
            removeAttribute(BINWIDTH);
            // The width is only cleared when a real count is stored; an empty count clears nothing
            // else.
            setAttribute(BINCOUNT, AbstractSpecification.parseIntArrayToString(binCount));
        }
    }


    /**
     * Returns the start of the binning.
     *
     * @return possibly null array of bin starts by dimension.
     */
    public DataValue[] getBinStart()
    {
        // Values are separated by ';', so {7, 3} is stored as the two entries 7 and 3.
        return toDataValues(StringUtilities.toArray(getAttributeAsString(START),';',false));
    }


    /**
     * Sets the bin start.
     *
     * @param start
     */
    public void setBinStart(DataValue[] start)
    {
        // An array of only nulls is treated as no start and removes the attribute.
        if (start == null || start.length == 0 || isEmpty(start))
            removeAttribute(START);
        else
            setAttribute(START,
                         StringUtilities.fromArray(toStrings(start), ';'));
    }


    /**
     * Returns the bin width.
     *
     * @return possibly null array of bin widths by dimension.
     */
    public DataValue[] getBinWidth()
    {
        return toDataValues(StringUtilities.toArray(getAttributeAsString(BINWIDTH), ';', false));
    }

    /**
     * Sets the bin width.
     *
     * @param binWidth
     */
    public void setBinWidth(double[] binWidth)
    {
        // Wraps plain doubles in DataValue objects with no unit, then applies the same rules as
        // the DataValue overload; a null array throws here.
        final DataValue[] widths = new DataValue[binWidth.length];
        for (int i = 0; i < widths.length; i++)
        {
            widths[i] = new DataValue(binWidth[i]);
        }
        setBinWidth(widths);
    }


    /**
     * Sets the bin width. Setting it removes any bin count.
     *
     * @param binWidth
     */
    public void setBinWidth(DataValue[] binWidth)
    {
        // Clears the count only when a width with at least one non-null entry is stored.
        if (binWidth == null || binWidth.length == 0 || isEmpty(binWidth))
            removeAttribute(BINWIDTH);
        else
        {
            //remove count
            removeAttribute(BINCOUNT);
            setAttribute(BINWIDTH, toStrings(binWidth));

        }
    }


    /**
     * returns the dimensions that are considered for this specification.
     *
     * @return - a possibly empty array of dimensions to use
     */
    public int[] getDimensions()
    {
        return StringUtilities.toIntArray(getAttributeAsString(DIMENSIONS),';');
    }


    /**
     * Sets the dimensions that are used to define the binning
     *
     * @param dimensions
     */
    public void setDimensions(int[] dimensions)
    {
        setAttribute(DIMENSIONS, StringUtilities.fromIntArray(dimensions,';'));
    }


    /**
     * Gets the grid type
     *
     * @return the grid type, or null if not set
     */
    public GridType getGridType()
    {
        return getAttributeAsEnumerated(GRID, GridType.class);
    }

    /**
     * Sets the grid type, null removes the setting
     * @param gridType
     */
    public void setGridType(GridType gridType)
    {
        setAttribute(GRID, gridType);
    }

    /**
     * Returns where the binning statistic places the location.
     *
     * @return the location type, or null if not set
     */
    public BinLocationType getLocation()
    {
        return getAttributeAsEnumerated(LOCATION, BinLocationType.class);
    }

    /**
     * Sets where the binning statistic places the location
     *
     * @param loc
     */
    public void setLocation(BinLocationType loc)
    {
        setAttribute(LOCATION, loc);
    }

    /**
     * Gets the selected method of binning
     *
     * @return the method, or null if not set
     */
    public BinMethodType getMethod()
    {
        return getAttributeAsEnumerated(METHOD, BinMethodType.class);
    }

    /**
     * Sets the binning method.
     *
     * @param method
     */
    public void setMethod(BinMethodType method)
    {
        setAttribute(METHOD, method);
    }


    /**
     * An array counts as empty when no entry is positive, so zero and negative counts are treated
     * as absent.
     */
    private boolean isEmpty(int[] array)
    {
        if (array != null)
        {
            for (int i = 0; i < array.length; i++)
            {
                if (array[i] > 0)
                    return false;
            }
        }
        return true;
    }

    /**
     * An array counts as empty only when every entry is null.
     */
    private boolean isEmpty(DataValue[] array)
    {
        if (array != null)
        {
            for (int i = 0; i < array.length; i++)
            {
                if (array[i] != null)
                    return false;
            }
        }
        return true;
    }

    private DataValue[] toDataValues(String[] strings)
    {
        // A null input gives null, and null entries stay null.
        if( strings == null )
            return null;

        DataValue[] dataValues = new DataValue[strings.length];
        for (int i = 0; i < strings.length; i++)
        {
            if( strings[i] == null )
                dataValues[i] = null;
            else
                dataValues[i] = new DataValue(strings[i]);
        }
        return dataValues;
    }


    private String[] toStrings(DataValue[] dataValues)
    {
        // Null entries stay null in the result, which keeps each value at its dimension index.
        String[] values = new String[dataValues.length];
        for (int i = 0; i < dataValues.length; i++)
        {
            if (dataValues[i] != null)
               values[i] = dataValues[i].toString();
        }
        return values;
    }

}
