/*
 * Strategy for ordering a category set. Each of four singleton instances is looked up by
 * SortMethodType in a static map and returns an empty Set<String> whose iteration order carries
 * its method. DATA keeps insertion order, and NATURAL sorts with the ascending string comparator.
 * NATURAL_USING_LABEL sorts with a comparator built from the relabeling map. CUSTOM puts the
 * spec's listed categories first, ordered by a FixedListComparator, and the rest after them in
 * ascending order. Callers fill the returned set, so ordering happens as categories are added.
 */
package com.qualara.vis.model.data.domain;

import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.specification.domain.SimpleSortSpecification;
import com.qualara.vis.specification.domain.SortMethodType;
import com.qualara.vis.util.Copyright;
import com.qualara.vis.util.StringComparator;

import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * An abstraction of a sorting behavior for the {@link CategorySorter} implementation.
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp\r\n\r\nExample Products: Visualization Platform\r\n\r\n(C) Copyright Example Corp. 2003, 2011\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n\r\n")
abstract class SortMethod
{
    private static final SortMethod DATA = new SortMethod()
    {
        Set<String> getEmptyCategories( SimpleSortSpecification sortSpec, Map<String, String> relabel )
        {
            // Categories keep the order in which they are first added.
            return new LinkedHashSet<String>();
        }
    };

    private static final SortMethod NATURAL = new SortMethod()
    {
        Set<String> getEmptyCategories( SimpleSortSpecification sortSpec, Map<String, String> relabel )
        {
            // A TreeSet treats elements that its comparator calls equal as duplicates and keeps
            // only the first one added.
            return new TreeSet<String>( StringComparator.ASCENDING );
        }
    };

    private static final SortMethod NATURAL_USING_LABEL = new SortMethod()
    {
        Set<String> getEmptyCategories( SimpleSortSpecification sortSpec, Map<String, String> relabel )
        throws VisualizationException
        {
            // A new comparator is built on every call, because it depends on the relabel map
            // passed in.
            final Comparator<String> comparator = StringComparator.makeComparator( false, relabel,
                    Collections.<String>emptyList(), Collections.<String>emptyList() );
            return new TreeSet<String>( comparator );
        }
    };

    private static final SortMethod CUSTOM = new SortMethod()
    {
        Set<String> getEmptyCategories( SimpleSortSpecification sortSpec, Map<String,String>relabel)
        {
            // The category order is read from the spec at call time, so each call gets a
            // comparator for that spec.
            return new TreeSet<String>( new CustomComparator( sortSpec.getCategoryOrder() ) );
        }
    };

    private SortMethod()
    {
    }

    /**
     * Unmapped types, including null, raise IllegalArgumentException; HashMap allows a null key
     * lookup, so containsKey(null) just returns false.
     */
    static SortMethod getInstance( SortMethodType sortMethod )
    {
        if (!sortMethods.containsKey(sortMethod))
        {
            throw new IllegalArgumentException("Unrecognized SortMethodType: " + sortMethod);
        }
        return sortMethods.get(sortMethod);
    }

    abstract Set<String> getEmptyCategories( final SimpleSortSpecification sortSpec,
        final Map<String, String> relabel ) throws VisualizationException;

    /**
     * Declared after the four instances and filled in the static block below, which runs later in
     * textual order, so no instance is null when it is put.
     */
    private static final Map<SortMethodType, SortMethod> sortMethods = new HashMap<SortMethodType, SortMethod>(5);

    static
    {
        sortMethods.put( SortMethodType.DATA, DATA );
        sortMethods.put( SortMethodType.NATURAL, NATURAL );
        sortMethods.put( SortMethodType.NATURAL_USING_LABEL, NATURAL_USING_LABEL );
        sortMethods.put( SortMethodType.CUSTOM, CUSTOM );
    }


    private static final class CustomComparator implements Comparator<String>
    {
        private final FixedListComparator<String> comparator;

        /**
         * Pairs that both appear in the listed order are ranked by this FixedListComparator.
         */
        private CustomComparator( final String[] categoryOrder )
        {
            this.comparator = new FixedListComparator<String>( Arrays.asList( categoryOrder ), false );
        }

        /**
         * For example, with the order [b, a], compare(a, b) defers to the fixed list, compare(a,
         * z) returns -1 because only a is listed, and compare(y, z) falls back to ascending string
         * order.
         */
        public int compare( final String s1, final String s2 )
        {
            final boolean s1InList = comparator.getOrderedCategories().contains( s1 );
            final boolean s2InList = comparator.getOrderedCategories().contains( s2 );

            // both values in specified order
            if( s1InList && s2InList )
            {
                return comparator.compare( s1, s2 );
            }
            // only s1 in specified order - s1 comes first
            else if( s1InList && !s2InList )
            {
                return -1;
            }
            // only s2 in specified order - s2 comes first
            else if( !s1InList && s2InList )
            {
                return +1;
            }
            // neither value in specifed order - natural sort order
            else if( !s1InList && !s2InList )
            {
                return StringComparator.ASCENDING.compare( s1, s2 );
            }
            // this should never happen
            throw new RuntimeException( "Never should happen" );
        }
    }
}
