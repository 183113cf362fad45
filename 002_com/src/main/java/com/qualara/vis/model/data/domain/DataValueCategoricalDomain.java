package com.qualara.vis.model.data.domain;

import com.qualara.vis.exception.BadParameterException;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.specification.DataValue;
import com.qualara.vis.specification.DataValueType;
import com.qualara.vis.specification.format.DateTimeType;
import com.qualara.vis.util.Copyright;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/**
 * Categorical domain of non-date DataValues; every category must share one DataValueType, checked
 * in doVerify.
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
final class DataValueCategoricalDomain extends CategoricalDomain<DataValue> {

    /**
     Creates a categorical domain of non-date {@link DataValue}s.
     

     @param categories not null, not containing null. Can be an empty List.
     @param dateTimeType neither {@link DateTimeType#DATE} nor {@link DateTimeType#DATETIME}; may be null.
     @param sorter The sorter imposed or null if no sorting desired.
     @throws VisualizationException 
     
     */
    DataValueCategoricalDomain(
        final Collection<? extends DataValue> categories,
        final DateTimeType dateTimeType,
        final DomainSorter<DataValue> sorter) throws VisualizationException {
        super(dateTimeType, sorter);
        
        // Date types are handled by DateCategoricalDomain.
        List<DateTimeType> invalidDateTimeTypes = Arrays.asList(DateTimeType.DATE, DateTimeType.DATETIME);
        // DATE and DATETIME are rejected here because DateCategoricalDomain collapses same-day
        // values, which this class never does; a null type passes.
        if (invalidDateTimeTypes.contains(dateTimeType))
            throw new IllegalArgumentException("Use " + DateCategoricalDomain.class.getSimpleName() + 
                " for DateTimeType=" + dateTimeType);
        // else allow null DateTimeTypes
        
        loadCategories(categories);
    }

    DataValueCategoricalDomain(
        final DataValue[] categories,
        final DateTimeType dateTimeType,
        final DomainSorter<DataValue> sorter) throws VisualizationException {
        // Arrays.asList wraps the array without copying it; a null array fails here before the
        // super constructor runs.
        this(Arrays.asList(categories), dateTimeType, sorter);
    }
    
    /**
     * Non-date categories are kept exactly as given, duplicates and order included.
     */
    @Override
    List<DataValue> doModify(List<DataValue> modifiable) {
        // no modification needed.
        return modifiable;
    }

    @Override
    /**
     Assure that all the data values are of the same type.
     
     @param categories
     @throws BadParameterException
     */
    void doVerify(Collection< ? extends DataValue> categories) throws BadParameterException {
        // An empty collection has no first element to compare against, so it is accepted as is.
        if (categories.isEmpty())
            return;
        DataValueType firstType = categories.iterator().next().getType();
        for (DataValue category: categories) {
            DataValueType type = category.getType();
            // The first category's type is the reference; for example DOUBLE followed by STRING
            // fails on the STRING one.
            if (!type.equals(firstType)) {
                throw new BadParameterException("categories",
                    "categories should contain all " + firstType + " not " + type);
            }
        }
    }
}
