package com.qualara.gpl.hidden.translator;

import com.qualara.gpl.parser.UnparseableTextException;
import com.qualara.vis.specification.DataValue;
import com.qualara.vis.util.format.DateParser;

import java.util.Date;
import java.util.Locale;

/**
 * Utility class that has the ability to parse date expressions into valid DataValue of type date.
 */
public final class DateConverter {
	
	/** Disable constructor. */
	private DateConverter() {
		// Empty constructor
	}
	
	/**
	 * Parses the specified string for a date value.
	 * Valid date formats are in the DateParser class.
	 */
	public static DataValue parse(String value) throws UnparseableTextException {
		// Parsing follows the default locale of the running JVM, so the same text can yield
		// different dates, or fail, on other machines.
		DateParser dp = new DateParser(Locale.getDefault());
		Date d = dp.parse(value);
		// A null parse result becomes an exception, so callers never receive a DataValue without a
		// date.
		if (d == null) throw new UnparseableTextException(value);
		return new DataValue(d); 
	}
}
