package com.qualara.vis.model.data.domain;

import com.qualara.vis.exception.BadParameterException;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.specification.DataValue;
import com.qualara.vis.specification.DataValueType;
import com.qualara.vis.specification.format.DateTimeType;
import com.qualara.vis.util.Copyright;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 Wraps a categorical domain containing {@link DataValue}s of type
 {@link DataValueType#DATE}.
 */
@Copyright("\r\n" + 
        "\r\n" + 
        "Licensed Materials - Property of Example\r\n" + 
        "\r\n" + 
        "Example Products: Visualization Platform\r\n" + 
        "\r\n" + 
        "(C) Copyright Example Corp. 2003, 2011\r\n" + 
        "\r\n" + 
        "US Government Users Restricted Rights - Use, duplication or\r\n" + 
        "disclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n" + 
        "\r\n")
public final class DateCategoricalDomain extends CategoricalDomain<DataValue> {

    /**
     Creates a categorical domain of dates.
     

     @param categories not null, not containing null. Can be an empty {@link Collection}.
     @param dateTimeType not null; must be {@link DateTimeType#DATE} or {@link DateTimeType#DATETIME}.
     @param sorter The sorter or null; if null no sorting is performed.
     @throws VisualizationException 
     
     */
    public DateCategoricalDomain(
        final Collection<? extends DataValue> categories,
        final DateTimeType dateTimeType,
        final DomainSorter<DataValue> sorter) throws VisualizationException {
        // The type check runs after super, so a bad type is only rejected once the base
        // constructor has already run.
        super(dateTimeType, sorter);
       
        // Only date types are accepted.
        if (dateTimeType == null)
            throw new NullPointerException("DateTypeType must be specified for a " + DateCategoricalDomain.class.getSimpleName());
        // Only DATE and DATETIME are accepted; all other types belong in
        // DataValueCategoricalDomain.
        List<DateTimeType> validDateTimeTypes = Arrays.asList(DateTimeType.DATE, DateTimeType.DATETIME);
        if (!validDateTimeTypes.contains(dateTimeType))
            throw new IllegalArgumentException("Invalid " + DateTimeType.class.getSimpleName() + "=" + dateTimeType);
        loadCategories(categories);
    }

    /**
     Initially empty categories.
     
     @param dateTimeType not null; must be {@link DateTimeType#DATE} or {@link DateTimeType#DATETIME}.
     @throws VisualizationException
     */
    public DateCategoricalDomain(final DateTimeType dateTimeType) throws VisualizationException {
        // With no sorter, categories are left unsorted.
        this(Collections.emptySet(), dateTimeType, null);
    }
    
    @Override
    List<DataValue> doModify(List<DataValue> modifiable) {
        // Only DATE collapses values to their day; DATETIME keeps full timestamps, so two times on
        // one day stay distinct.
        if (getDateTimeType().equals(DateTimeType.DATE)) {
            // Values that fall on the same day become one canonical DataValue, so duplicates merge
            // in the set.
            Set<DataValue> dateSet = new HashSet<DataValue>(modifiable.size());
            // Make sure the same day is represented once.
            for (DataValue dv: modifiable)
                dateSet.add(asCanonicalDate(dv));
            // Order comes from the HashSet and is therefore arbitrary; any wanted order must come
            // from the sorter.
            return new ArrayList<DataValue>(dateSet);
        } else
            return modifiable;
    }

    @Override
    /**
     Assure that all the data values are of type {@link DataValueType#DATE}.
     
     @param categories
     @throws BadParameterException
     */
    void doVerify(final Collection< ? extends DataValue> categories) throws BadParameterException {
        // Unlike the non-date domain, every category must be DATE exactly, not merely of one
        // shared type.
        for (DataValue category: categories) {
            DataValueType type = category.getType();
            if (type != DataValueType.DATE) {
                throw new BadParameterException("categories", "categories cannot contain " + DataValueType.class.getSimpleName() + "=" + type);
            }
        }
    }

    /**
     * Uses the earliest instant of the value's day as the canonical form, so equal days compare
     * equal.
     */
    private DataValue asCanonicalDate(DataValue dv) {
        assert dv != null;
        return DataValue.minDate(dv);
    }
}
