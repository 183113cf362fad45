/*
 * Gives a scale its way of reading data values as numbers, widening ranges to tidy endpoints,
 * merging with another scale's access and labelling values. The static factories choose the
 * concrete kind: cell categories, plain numbers, categories, dates or elapsed times. Each instance
 * holds a base range, a data range and a format, and the constructor hands the base range to the
 * format. Subclasses override tick adjustment, minor tick counts and the default origin, whose
 * defaults here leave ticks unchanged, give no preference and use zero.
 */
package com.qualara.vis.model.scales.dataAccess;

import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.model.facets.InteriorCell;
import com.qualara.vis.model.scales.EndpointMethod;
import com.qualara.vis.model.scales.Scale;
import com.qualara.vis.model.scales.Tick;
import com.qualara.vis.util.IntList;
import com.qualara.vis.util.Range;
import com.qualara.vis.util.RangeExpander;
import com.qualara.vis.util.format.Format;

import java.util.Collection;
import java.util.List;
import java.util.Set;

public abstract class DataAccess
    {
    /**
     * Changed only by expandDataRange here, which widens it together with the data range.
     */
    protected Range baseRange;
    protected Range dataRange;
    protected final Format format;

    public static DataAccess makeCellScaleDataAccess(InteriorCell cell)
        {
        return new DataAccessCell(cell);
        }

    /**
     * Builds the same numeric access as makeNumericScaleDataAccess.
     */
    public static DataAccess makeDouble(Range baseRange, Range dataRange, Format format)
        {
        return new DataAccessDouble(baseRange, dataRange, format);
        }


    public static DataAccess makeNumericScaleDataAccess(Range baseRange, Range dataRange, Format format)
        {
        return new DataAccessDouble(baseRange, dataRange, format);
        }


    /**
     * The parse result is thrown away, so the call only matters for its effect on the format; an
     * empty collection skips it.
     */
    public static DataAccess makeCategoricalScaleDataAccess(final Collection<String> orderedCategories,
                                                            Format format)
        {
        // let the format try to parse the first category; failures are ignored
        try {if (!orderedCategories.isEmpty()) format.toDouble(orderedCategories.iterator().next());}
        catch (Exception ignored){}
        return new DataAccessString(orderedCategories, format);
        }


    public static DataAccess makeCategoricalScaleDataAccess(final List<String> categories,
                                                            Format scaleFormat,
                                                            Set<Double> values)
        {
        // let the format try to parse the first category; failures are ignored
        try {if (!categories.isEmpty()) scaleFormat.toDouble(categories.iterator().next());}
        catch (Exception ignored){}
        // Without a value set the categories alone define the access. Otherwise each value is cut
        // to an int, so 2.7 becomes 2.
        if (values == null)
            return new DataAccessString(categories, scaleFormat);

        IntList intList = new IntList( values.size() );
        for (Double value : values) intList.add(value.intValue());
        return new DataAccessString(categories, scaleFormat, intList);
        }

    public static DataAccess makeDateScaleDataAccess(Range baseRange, Range dataRange,
                                                     Format scaleFormat)
        {
        return new DataAccessDate(baseRange, dataRange, scaleFormat);
        }

    public static DataAccess makeElapsedTimeScaleDataAccess(Range baseRange, Range dataRange,
                                                            Format format)
        {
        return new DataAccessElapsedTime(baseRange, dataRange, format);
        }

    /**
     * Returns the ticks unchanged; subclasses move or replace them.
     */
    public List<Tick> modifyTicks(List<Tick> ticks, Format scaleFormat, Scale scale)
        {
        return ticks;
        }

    public Integer getPreferredMinorTickCount(List<Tick> ticks)
        { return null; }

    public Double getDefaultOrigin()
        {
        return 0d;
        }

    protected DataAccess(Range baseRange, Range dataRange, Format format)
        {
        this.baseRange = baseRange;
        this.dataRange = dataRange;
        this.format = format;
        // A null format is allowed here, but getLabel then cannot be used.
        if (format!=null) format.setRange( baseRange );
        }

    public final Range getBaseRange()
        {
        return baseRange;
        }

    public final Range getDataRange()
        {
        return dataRange;
        }

    public final Format getFormat()
        {
        return format;
        }


    public abstract double toDouble(String dataValue);

    protected abstract RangeExpander makeRangeExpander(EndpointMethod lo, EndpointMethod hi);

    public abstract DataAccess merge(DataAccess that) throws VisualizationException;

    public abstract Range makeNiceRange(Range originalRange,
                                        EndpointMethod loEndpointMethod,
                                        EndpointMethod hiEndpointMethod);


    /**
     * Both ranges grow by the same union, so the base range keeps covering the data range whenever
     * it covered it before.
     */
    public final void expandDataRange(Range newRange)
        {
        dataRange = dataRange.union(newRange);
        baseRange = baseRange.union(newRange);
        }


    public abstract boolean isCategorical();


    public boolean isDate()
        { return false; }


    /**
     * NaN has no label, and any other value uses Java's plain form, for example 2.5 gives "2.5".
     * Subclasses can override this.
     */
    public String getCanonicalLabel(double v)
        {
        if (Double.isNaN(v)) return null;
        return Double.toString(v);
        }

    public final String getLabel(String v)
        {
        return format.format(v).toString();
        }


    /**
     * @param d
     * @return
     */
    public final String getLabel(double d)
        {
        return format.format(d).toString();
        }
    }
