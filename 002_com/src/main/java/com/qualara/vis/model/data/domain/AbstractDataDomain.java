package com.qualara.vis.model.data.domain;

import com.qualara.vis.specification.format.DateTimeType;

/**
 * The common base of the domains a {@link DomainModifier} changes: an {@link IntervalDomain} or a
 * {@link CategoricalDomain}.
 *
 * @param <T> the type of the domain's values
 */
public abstract class AbstractDataDomain<T> {

    /**
     * Null when the domain's values are not dates or times.
     */
    private final DateTimeType dateTimeType;

    /**
     * Subclasses pass null for values that are not dates or times; the type is fixed for the life
     * of the domain.
     */
    AbstractDataDomain(DateTimeType dateTimeType) {
        this.dateTimeType = dateTimeType;
    }

    /**
     * @return the date/time type of the values, or null when they are not dates or times
     */
    public DateTimeType getDateTimeType() {
        return dateTimeType;
    }
}
