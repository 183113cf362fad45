/*
 * Treats date cells as categories, rewriting each cell into one canonical text so that different
 * spellings of the same date become a single category.
 */
package com.qualara.vis.model.data.column;

import com.qualara.vis.exception.DataNotDateException;
import com.qualara.vis.util.Copyright;
import com.qualara.vis.util.format.Format;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;

@Copyright(
        "\r\n\r\n" +
        "Licensed Materials - Property of Example Vendor" + "\r\n\r\n" +
        "Example Vendor Products: Visualization Platform" + "\r\n\r\n" +
        "(C) Copyright Example Vendor Inc. 2003, 2011" +
        "\r\n\r\n" +
        "US Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Vendor Inc." +
        "\r\n\r\n")
class DateStringColumn extends StringColumn
{
	private final SimpleDateFormat dateFormat;

	DateStringColumn(String id, Format f, String dateFormat, Column weight, String source)
	{
		super(id, f, weight, source);

		this.dateFormat = new SimpleDateFormat(dateFormat);
	}

	/**
	 * Parses the text with the column's pattern and reformats it with the canonical formatter.
	 * With no canonical formatter, or with null or empty text, the value is returned unchanged.
	 * Text that doesn't match the pattern raises DataNotDateException.
	 */
	@Override
	protected String normalize(String value) throws DataNotDateException
	{
		try
		{
			DateFormat format = getFormat().getCanonicaDateFormatter();
			if (format == null || value == null || value.isEmpty())
				return value;

			return format.format(dateFormat.parse(value));
		}
		catch (ParseException e)
		{
			throw new DataNotDateException(getId(), value, e);
		}
	}
}
