package com.qualara.vis.model.data.domain;

import com.qualara.vis.exception.BadParameterException;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.specification.DataValue;
import com.qualara.vis.specification.DataValueType;
import com.qualara.vis.specification.format.DateTimeType;
import com.qualara.vis.util.Copyright;
import com.qualara.vis.util.DataValueComparator;
import com.qualara.vis.util.StringComparator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * A domain sorter that sorts a {@link CategoricalDomain} (it does not incorporate any
 * relabeling).
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp\r\n\r\nExample Products: Visualization Platform\r\n\r\n(C) Copyright Example Corp. 2003, 2011\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n\r\n")
public final class SimpleDomainSorter<T> implements DomainSorter<T> {

    private final Comparator<T> comparator;
    /**
     * Null means plain string categories; otherwise the date/time type of the DataValue
     * categories.
     */
    private final DateTimeType type;

    /**
     * Create a sorter for categories that are just strings, using natural sort order.
     *
     * @throws VisualizationException
     */
    public SimpleDomainSorter() throws VisualizationException
    {
        // A null type selects the string comparator and a StringCategoricalDomain.
        this( null );
    }

    /**
     * Create a sorter for categories that are a specific type.
     *
     * @param type  the type of categories this sort will be used with
     * @throws VisualizationException
     */
    public SimpleDomainSorter( final DateTimeType type ) throws VisualizationException
    {
        super();
        this.type = type;
        // Only null, ELAPSEDTIME, DATE and DATETIME have a default comparator; any other type
        // throws here.
        this.comparator = getDefaultComparator();
    }

    /**
     * Create a sorter for categories that are a specific type.
     *
     * @param comparator  the comparator used to order the categories
     * @param type  the type of categories this sort will be used with
     */
    public SimpleDomainSorter( final Comparator<T> comparator, final DateTimeType type )
    {
        super();
        this.comparator = comparator;
        this.type = type;
    }

    /**
     * Sorts the given domain and returns a new sorted domain instance.  The new domain will be of
     * the same type (string, datatime, etc) as the unsorted domain.
     *
     * @return  a new sorted domain instance
     */
    public CategoricalDomain<T> sort( final CategoricalDomain<T> domain )
    throws VisualizationException {
        // The sorter only accepts domains of its own type, which also makes the unchecked casts
        // below match the element type.
        if( type != domain.getDateTimeType() )
            throw new BadParameterException( "domain", domain.toString());
        // Sorts a copy so the input domain's category list is not reordered.
        List<T> categories = new ArrayList<T>(domain.getCategories());
        sort(categories);

        Collection<DateTimeType> dates = Arrays.asList(DateTimeType.DATE, DateTimeType.DATETIME);
        // The new domain keeps this sorter, so later re-sorting uses the same ordering.
        if( type == null )
            return (CategoricalDomain<T>)new StringCategoricalDomain( (List<String>)categories, 
                (DomainSorter<String>)this );
        else if( dates.contains(type) )
            return (CategoricalDomain<T>)new DateCategoricalDomain( (List<DataValue>)categories, 
                type, (DomainSorter<DataValue>)this );
        else
            return (CategoricalDomain<T>)new DataValueCategoricalDomain( 
                (List<DataValue>)categories, type, (DomainSorter<DataValue>)this );
    }

    public final void sort(List<? extends T> categories)
    {
        // Sorts in place and, being a stable sort, keeps the input order of categories the
        // comparator ties.
        Collections.sort( categories, comparator );
    }

    /**
     * @return  the comparator used by the sorter
     */
    public Comparator<T> getComparator()
    {
        return comparator;
    }

    private Comparator<T> getDefaultComparator() throws VisualizationException
    {
        Comparator<T> defaultComparator;
        if( type == null ) // default string comparator
        {
            defaultComparator = (Comparator<T>)StringComparator.ASCENDING;
        }
        else if( type == DateTimeType.ELAPSEDTIME ) // default elapsetime comparator
        {
            // Elapsed times compare as seconds and dates compare as dates, both ascending.
            defaultComparator = (Comparator<T>)new DataValueComparator( false, null, null, null, 
                DataValueType.SECONDS );
        }
        else if( type == DateTimeType.DATE || type == DateTimeType.DATETIME ) // default date comparator
        {
            defaultComparator = (Comparator<T>)new DataValueComparator( false, null, null, null, 
                DataValueType.DATE );
        }
        else
            throw new BadParameterException( "type", type.toString());

        return defaultComparator;
    }

    public int hashCode()
    {
        // Consistent with equals: both use only type and comparator.
        return 3*(type==null ? 0 : type.hashCode()) + comparator.hashCode() + 11;
    }

    public boolean equals(Object object)
    {
        if (this==object)
            return true;
        if (!(object instanceof SimpleDomainSorter))
        {
            return false;
        }
        SimpleDomainSorter o = (SimpleDomainSorter)object;
        // Two sorters are equal only if their types match, including both being null, and their
        // comparators are equal.
        if (type != null)
        {
            if (!type.equals(o.type))
                return false;
        }
        else
        {
            if (o.type != null)
                return false;
        }
        return comparator.equals(o.comparator);
    }
}
