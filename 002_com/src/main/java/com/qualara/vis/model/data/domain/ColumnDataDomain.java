package com.qualara.vis.model.data.domain;

import com.qualara.vis.exception.IncompatibleDomainException;
import com.qualara.vis.model.data.column.Column;
import com.qualara.vis.util.Copyright;
import com.qualara.vis.util.format.Format;

/**
 * Represents the categories and interval for a single column of data.
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp\r\n\r\nExample Products: Visualization Platform\r\n\r\n(C) Copyright Example Corp. 2003, 2011\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n\r\n")
public final class ColumnDataDomain extends DataDomain
{
    private final CategorySorter sorter;

    /**
     * Constructor.
     * 
     * @param id The id for the new domain
     * @param isCategorical If the column is categorical.
     * @param isDate If the column is a date.
     * @param format The format of the column.
     * @param name The name of the column.
     * @param column The contents of the column.
     * @throws IncompatibleDomainException If the column does not match the domain.
     */
    public ColumnDataDomain(String id, boolean isCategorical, boolean isDate, Format format, String name,
            Column column) throws IncompatibleDomainException
    {
        // Whether the domain is categorical decides if a sorter exists; getSorter returns null for
        // continuous columns.
        super(id, isCategorical, isDate);

        // If categorical, make a sorter to handle the categories
        if (isCategorical)
        {
            // Column domains always sort ascending; any other sort specification is not applied
            // here.
            sorter = SimpleSortCategorySorter.buildAscendingCategorySorter();
        }
        else
        {
            sorter = null;
        }

        // Set up basic parameters
        setFormatSpecification(format);

        // Add the actual column data to the domain
        addColumn(column, name);
    }

    @Override
    CategorySorter getSorter()
    {
        return this.sorter;
    }
}
