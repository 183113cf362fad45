/*
 * Static helpers for arithmetic, ordering and type conversion of DataValue pairs, with no shared
 * state. Each method picks its case from the pair of operand types: dates move by DAYS or SECONDS
 * amounts, doubles combine directly, and strings are treated as positions in a caller-supplied
 * sorted category set. A pair of types a method does not handle throws IllegalStateException,
 * except in before, which reports it and returns false.
 */
package com.qualara.vis.implementation;

import com.qualara.vis.specification.DataValue;
import com.qualara.vis.specification.DataValueType;
import com.qualara.vis.util.Copyright;
import com.qualara.vis.util.StringComparator;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.SortedSet;

@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp.\r\n\r\nExample Products: Visualization Platform\r\n\r\n(C) Copyright Example Corp. 2003, 2011\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n\r\n")
public class DataValueUtilities {
	
	/**
	 * Adds a duration or offset to start; categories is only read in the STRING plus DOUBLE case.
	 */
	public static  DataValue add(DataValue start, DataValue duration, SortedSet<String> categories) {
		if (start.getType() == DataValueType.DATE && duration.getType() == DataValueType.DAYS) {
			Date d = start.toDate();
			Calendar c = Calendar.getInstance(Locale.US);
			// Days become milliseconds and the cast drops any fraction of a millisecond; for
			// example, 1.5 days adds 129,600,000 ms.
			c.setTimeInMillis(d.getTime() + (long)(duration.toDouble() * 24 * 60 * 60 * 1000));
			return new DataValue(c.getTime());
		} else if (start.getType() == DataValueType.DATE && duration.getType() == DataValueType.SECONDS) {
			Date d = start.toDate();
			Calendar c = Calendar.getInstance(Locale.US);
			c.setTimeInMillis(d.getTime() + (long)(duration.toDouble() * 1000));
			return new DataValue(c.getTime());
		}
		else if (start.getType() == DataValueType.DOUBLE && duration.getType() == DataValueType.DOUBLE) {
			return new DataValue(start.toDouble() + duration.toDouble());
		}
		else if (start.getType() == DataValueType.STRING && duration.getType() == DataValueType.DOUBLE) {
			double toAdvance = duration.toDouble();
			// The tail set includes start itself when start is a category. If start is absent,
			// counting begins at the next greater category.
			Iterator<String> iterator = categories.tailSet(start.toString()).iterator();
			// Each pass skips one category, so an amount of 2 over {a,b,c,d} from a skips a and b
			// and returns c. A fractional amount such as 1.5 still makes two passes.
			for (int i=0; i<toAdvance; i++) {
				if (!iterator.hasNext()) {
					// Running past the last category gives a STRING value holding null rather than
					// an exception.
					return new DataValue(null, DataValueType.STRING);
				}
				iterator.next();
			}
			
			if (iterator.hasNext()) {
			    Object o = iterator.next();
				return new DataValue(o.toString(), DataValueType.STRING);
			} else {
				return new DataValue(null, DataValueType.STRING);
			}
		}
		else if (start.getType() == DataValueType.DOUBLE && duration.getType() == DataValueType.STRING) {
			// The string operand is rebuilt as a DOUBLE-typed value so that its text can be added
			// numerically.
			DataValue dv = new DataValue(duration.toString(), DataValueType.DOUBLE);
			return new DataValue(start.toDouble() + dv.toDouble());
		}
		else {
			throw new IllegalStateException("Unit mismatch");
		}
	}

    public static DataValue subtract(DataValue d1, DataValue d2, SortedSet<String> categories, DataValueType unit) {
		if (d1.getType() == DataValueType.DATE && d2.getType() == DataValueType.DATE) {
			Date date1 = d1.toDate();
			Date date2 = d2.toDate();
			// The millisecond difference is turned into seconds. Two dates 172,800,000 ms apart
			// give 172800 seconds.
			double dms = (date1.getTime() - date2.getTime()) / 1000.0;
			if (unit == DataValueType.SECONDS) {
				return new DataValue(dms, DataValueType.SECONDS);
			} else {
				// Any unit other than SECONDS, including null, yields DAYS; 172800 seconds becomes
				// 2.0 days.
				return new DataValue(dms / 24 / 60 / 60, DataValueType.DAYS);
			}
		}
		else if (d1.getType() == DataValueType.DATE && d2.getType() == DataValueType.DAYS) {
			Date d = d1.toDate();
			Calendar c = Calendar.getInstance(Locale.US);
			c.setTimeInMillis(d.getTime() - (long)(d2.toDouble() * 24 * 60 * 60 * 1000));
			return new DataValue(c.getTime());
		}
		else if (d1.getType() == DataValueType.DATE && d2.getType() == DataValueType.SECONDS) {
			Date d = d1.toDate();
			Calendar c = Calendar.getInstance(Locale.US);
			c.setTimeInMillis(d.getTime() - (long)(d2.toDouble() * 1000));
			return new DataValue(c.getTime());
		}
		else if (d1.getType() == DataValueType.DOUBLE && d2.getType() == DataValueType.DOUBLE) {
			return new DataValue(d1.toDouble() - d2.toDouble());
		}
		else if (d1.getType() == DataValueType.STRING && d2.getType() == DataValueType.STRING) {
			List<String> arrayList = new ArrayList<String>(categories.tailSet(d2.toString()));
			// Gives d1's position counted from d2. Over {a,b,c,d}, d1=c and d2=a give 2. If d1
			// sorts before d2 or is not a category, indexOf returns -1.
			int i = arrayList.indexOf(d1.toString());
			return new DataValue(i, DataValueType.DOUBLE);
		}
		else if (d1.getType() == DataValueType.STRING && d2.getType() == DataValueType.DOUBLE) {
			double elementsAway = d2.toDouble();
			if (elementsAway == 0) {
				return d1;
			}			
			// The head set excludes d1, so its last element is the category one step before d1.
			SortedSet<String> headSet = categories.headSet(d1.toString());
			List<String> arrayList = new ArrayList<String>(headSet);
			if (elementsAway > arrayList.size()) {
				return new DataValue(null, DataValueType.STRING);
			}
			// Counts back from the end of the head set. With d1=c over {a,b,c,d}, the head set is
			// [a,b] and an amount of 2 picks index 0, which is a.
			String string = arrayList.get((int)(arrayList.size() - elementsAway));
			return new DataValue(string, DataValueType.STRING);
		}
		else {
			throw new IllegalStateException("Unit mismatch");
		}
	}

	/** d1 after d2?  Caution -- in the DATE case, if they are equal, false is returned */
	public static  boolean after(DataValue d1, DataValue d2) { 
		if (d1.getType() == DataValueType.DATE && d2.getType() == DataValueType.DATE) {
			return d1.toDate().after(d2.toDate());
		}
		else if (d1.getType() == DataValueType.DOUBLE && d2.getType() == DataValueType.DOUBLE) {
			return d1.toDouble() > d2.toDouble();
		}
		else if (d1.getType() == DataValueType.STRING && d2.getType() == DataValueType.STRING) {
			if (d1.toString() != null && d2.toString() != null) {
				Comparator<String> comparitor = StringComparator.ASCENDING;
				return comparitor.compare(d1.toString(), d2.toString()) > 0;
			}
			// If either string is null the result is true, without any comparison.
			return true;
		}
		else {
			throw new IllegalStateException("Unit mismatch");
		}
	}
	
	public static  boolean equalOrAfter(DataValue d1, DataValue d2) {
		if (d1.getType() == DataValueType.DATE && d2.getType() == DataValueType.DATE) {
			return 0 <= d1.toDate().compareTo(d2.toDate());
		}
		else if (d1.getType() == DataValueType.DOUBLE && d2.getType() == DataValueType.DOUBLE) {
			return d1.toDouble() >= d2.toDouble();
		}
		else if (d1.getType() == DataValueType.STRING && d2.getType() == DataValueType.STRING) {
			if (d1.toString() != null && d2.toString() != null) {
				// Equal values return true here, because the comparator test below only accepts a
				// strictly positive result.
				if (d1.equals(d2)) {
					return true;
				}
				Comparator<String> comparitor = StringComparator.ASCENDING;
				return comparitor.compare(d1.toString(), d2.toString()) > 0;
			}
			// A null string on either side makes the result true.
			return true;
		}
		else {
			throw new IllegalStateException("Unit mismatch");
		}
	}
	
	public static boolean before(DataValue d1, DataValue d2) {
		try {
			if (d1.getType() == DataValueType.DATE && d2.getType() == DataValueType.DATE) {
				return d1.toDate().before(d2.toDate());
			}
			else if (d1.getType() == DataValueType.DOUBLE && d2.getType() == DataValueType.DOUBLE) {
				return d1.toDouble() < d2.toDouble();
			}
			else if (d1.getType() == DataValueType.STRING && d2.getType() == DataValueType.STRING) {
				if (d1.toString() != null && d2.toString() != null) {
					Comparator<String> comparitor = StringComparator.DESCENDING;
					// Uses the DESCENDING comparator, so a positive result here plays the role of
					// "less than" under that ordering.
					return comparitor.compare(d1.toString(), d2.toString()) > 0;
				}
				return true;
			}
			else {
				throw new IllegalStateException("Unit mismatch");
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * A null value passes through as null. Only DATE with a format parses; every other target
	 * rewraps the value's text under the new type.
	 */
	public static DataValue convert(DataValue value, DataValueType dvt, DateFormat dateFormat) {
		if (value == null) {
			return null;
		}
		if (dvt == DataValueType.DATE && dateFormat != null) {
			try {
				return new DataValue(dateFormat.parse(value.toString()));
			} catch (ParseException p) {
				// When parsing fails, the text is kept and typed as DATE, so callers can still
				// receive a DATE-typed value that holds an unparsed string.
				return new DataValue(value.toString(), dvt);
			}
		} else {
		    return new DataValue(value.toString(), dvt);
		}
	}

}
