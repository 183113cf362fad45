package com.qualara.vis.model.data.domain;

import com.qualara.vis.exception.IncompatibleDomainException;
import com.qualara.vis.model.data.column.Column;
import com.qualara.vis.util.format.Format;

/**
 * A Domain is a collection of categories and range for a function, and is part of an axis.
 * It's used to represent each variable when building the axis using an algebra statement
 *
 */
public final class ColumnDataDomain<T> extends DataDomain<T> {

    /**
     * Sorter that is used to determine the order of categories to display on the axis.
     */
    private final CategorySorter sorter;

    /**
     * Construct a Domain from a Column
     *
     * @param id            the name of the Domain
     * @param isCategorical whether the domain is categorical
     * @param column        holds the data for domain
     */
    public ColumnDataDomain(String id, boolean isCategorical, boolean isDateTime, Format format, String inputDateFormatPattern, Column column) throws IncompatibleDomainException {
        // Categorical domains get an ascending sorter; continuous ones have none.
        super(id, isCategorical, isDateTime);
        if (isCategorical) {
            sorter = SimpleSortCategorySorter.buildAscendingCategorySorter();
        } else {
            sorter = null;
        }
        setFormatSpecification(format);
        // The format must be set before the column is added, since this call is given the date
        // pattern to read the column with.
        addColumn(column, inputDateFormatPattern);
    }

    @Override
    CategorySorter getSorter() {
        return sorter;
    }
}
