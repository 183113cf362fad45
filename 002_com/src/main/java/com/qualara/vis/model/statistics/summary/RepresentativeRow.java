/*
 * Wraps an array of doubles so callers can test, position by position, whether a given value
 * equals the stored one, with NaN matching NaN.
 */
package com.qualara.vis.model.statistics.summary;

import com.qualara.vis.util.Copyright;

/**
 * Holds the values of a row, which can be matched against by index
 * 
 *
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Northwind\r\n\r\nNorthwind Products: Visualization Platform\r\n\r\n(C) Copyright Northwind Ltd. 2003, 2011\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Northwind Ltd.\r\n\r\n")
public class RepresentativeRow
{
    private final double [] row;
    
    public RepresentativeRow(double [] row)
    {
        this.row = row;
    }

    public boolean matches(int index, double value)
    {
        // NaN never equals itself under ==, so a NaN query is matched only by a NaN cell.
        if (Double.isNaN(value))
        {
            return Double.isNaN(row[index]);
        }
        // Exact comparison, so 0.1+0.2 does not match 0.3; an index outside the array throws.
        return (row[index] == value);
    }
    
    public int getLength()
    {
        return row.length;
    }

}
