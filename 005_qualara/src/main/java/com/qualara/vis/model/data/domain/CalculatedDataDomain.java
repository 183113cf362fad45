package com.qualara.vis.model.data.domain;

import com.qualara.vis.util.Range;
import com.qualara.vis.util.format.Format;

import java.util.Collection;

/**
 * A Domain is a collection of categories and range for a function, and is part of an axis.
 * It's used to represent each variable when building the axis using an algebra statement
 *
 */
public final class CalculatedDataDomain<T> extends DataDomain<T> {

    /**
     * Sorter that is used to determine the order of categories to display on the axis.
     */
    private final CategorySorter sorter;

    /**
     * Construct a Domain for a categorical Aggregate
     *
     * @param id the name of the Domain
     */
    public CalculatedDataDomain(String id, boolean isDateTime, Format format, Collection<String> values) {
        // This constructor always makes a categorical domain with ascending category order.
        super(id, true, isDateTime);
        setFormatSpecification(format);
        // A duplicate value is stored once, because the sorter keeps categories in a set.
        var array = values.toArray(new String[values.size()]);
        sorter = SimpleSortCategorySorter.buildAscendingCategorySorter();
        sorter.addCategories(array, format);
    }

    /**
     * Continuous domain given by a range; it has no sorter, so no categories.
     */
    public CalculatedDataDomain(String id, boolean isDateTime, Format format, Range range) {
        super(id, false, isDateTime);
        setFormatSpecification(format);
        setInterval(range);
        sorter = null;
    }

    @Override
    CategorySorter getSorter() {
        return sorter;
    }
}
