/*
 * Reads date or elapsed-time cells as text and turns each one into a number, widening the
 * inherited bounds the same way NumberColumn does. Whether cells are elapsed times is fixed from
 * the Format at construction; otherwise the column's own date pattern is used.
 */
package com.qualara.vis.model.data.column;

import com.qualara.vis.Row;
import com.qualara.vis.exception.DataNotDateException;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.util.Copyright;
import com.qualara.vis.util.format.ElapsedTimeParser;
import com.qualara.vis.util.format.Format;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

@Copyright(
        "\r\n\r\n" +
        "Licensed Materials - Property of Example Vendor" + "\r\n\r\n" +
        "Example Vendor Products: Visualization Platform" + "\r\n\r\n" +
        "(C) Copyright Example Vendor Inc. 2003, 2011" +
        "\r\n\r\n" +
        "US Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Vendor Inc." +
        "\r\n\r\n")
class DateNumberColumn extends NumberColumn
{

	private final SimpleDateFormat dateFormat;

	private final boolean isElapsed;

	DateNumberColumn(String id, Format f, String dateFormat, Column weight, String source)
	{
		super(id, f, weight, source);
		this.dateFormat = new SimpleDateFormat(dateFormat);
		this.isElapsed = f.isElapsedTime();
	}

	@Override
	public double getValue(Row row, String columnName) throws VisualizationException
	{
		// Null or empty text counts as a missing value: the method returns NaN and leaves the
		// bounds unchanged.
		String strValue = row.getString(columnName);
		if ((strValue == null) || (strValue.length() == 0))
			return Double.NaN;

		double value;

		// Text that fails to parse aborts the read with DataNotDateException, carrying the column
		// id and the raw text, instead of becoming NaN.
		try
		{
			if (isElapsed)
			{
				value = ElapsedTimeParser.parse(strValue);
			}
			else
			{
				Date date = dateFormat.parse(strValue);
				value = this.getFormat().dateToDouble(date);
			}
		}
		catch (ParseException e)
		{
			throw new DataNotDateException(this.getId(), strValue, e);
		}
		adjustBoundsForValue(value);
		return value;
	}
}
