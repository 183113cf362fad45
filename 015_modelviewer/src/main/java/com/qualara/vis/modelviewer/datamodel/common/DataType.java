/*
 * Checks a field's data-type name and turns raw numeric date, time and date-time values into
 * display strings or compact input strings. The constructor accepts only names from the types list
 * and maps numerical to double; every other method branches on that stored string. toDateOrTime
 * uses the shared default formatters. transfer produces yyyyMMdd-style strings from a field's
 * type. format and toDateOrTimeByViz build a Format from a FormatSpecification and rely on
 * createDate(String, DataType) for the Date. The public string converters pass the "__MISSING__"
 * marker through unchanged.
 */
package com.qualara.vis.modelviewer.datamodel.common;

import com.qualara.vis.modelviewer.datamodel.DataModel;
import com.qualara.vis.modelviewer.util.FormatUtil;
import com.qualara.vis.specification.format.DateTimeType;
import com.qualara.vis.specification.format.FormatSpecification;
import com.qualara.vis.util.format.DateBaseSynchronization;
import com.qualara.vis.util.format.Format;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * Data type of a field. <code>numerical</code> is stored as <code>double</code>; the date and time types are
 * <code>date</code>, <code>time</code>, <code>dateTime</code>, <code>dateDaysSince[0|1960|1970|1980]</code>,
 * <code>timeSeconds</code> and <code>dateTimeSecondsSince[0|1960|1970|1980]</code>.
 */
public class DataType {
	public final static String STRING = "string";
	public final static String INTEGER = "integer";
	public final static String FLOAT = "float";
	public final static String DOUBLE = "double";
	public final static String NUMERICAL = "numerical";

	public final static String DATE = "date";
	public final static String TIME = "time";
	public final static String DATETIME = "dateTime";
	public final static String DATEDAYSSINCE0 = "dateDaysSince[0]";
	public final static String DATEDAYSSINCE1960 = "dateDaysSince[1960]";
	public final static String DATEDAYSSINCE1970 = "dateDaysSince[1970]";
	public final static String DATEDAYSSINCE1980 = "dateDaysSince[1980]";

	public final static String TIMESECONDS = "timeSeconds";
	public final static String DATETIMESECONDSSINCE0 = "dateTimeSecondsSince[0]";
	public final static String DATETIMESECONDSSINCE1960 = "dateTimeSecondsSince[1960]";
	public final static String DATETIMESECONDSSINCE1970 = "dateTimeSecondsSince[1970]";
	public final static String DATETIMESECONDSSINCE1980 = "dateTimeSecondsSince[1980]";

	/**
	 * These compact patterns are what transfer writes and what getInputString returns for the
	 * matching field types.
	 */
	public final static String DATE_INPUT = "yyyyMMdd";
	public final static String TIME_INPUT = "HHmmss";
	public final static String DATETIME_INPUT = "yyyyMMddHHmmss";

	/**
	 * Only the instance toDateOrTime uses these; the date and time formatters get the zone set
	 * below, while the date-time one keeps the JVM default zone.
	 */
	public final static SimpleDateFormat defaultDateFormat = new SimpleDateFormat("yyyy-MM-dd");
	public final static SimpleDateFormat defaultDateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	public final static SimpleDateFormat defaultTimeFormat = new SimpleDateFormat("HH:mm:ss");
	static {
		// getDefault hands back a copy, so zeroing its raw offset affects only the two formatters
		// given it, not the JVM default.
		TimeZone tz = TimeZone.getDefault();
		tz.setRawOffset(0);
		defaultDateFormat.setTimeZone(tz);
		defaultTimeFormat.setTimeZone(tz);

	}
	/**
	 * These are the names the constructor accepts; numerical is not listed but is mapped to double
	 * there.
	 */
	private static final String[] types = new String[] { 
		STRING, 
		INTEGER, 
		FLOAT, 
		DOUBLE, 
		DATE, 
		TIME, 
		DATETIME, 
		DATEDAYSSINCE0, 
		DATEDAYSSINCE1960, 
		DATEDAYSSINCE1970, 
		DATEDAYSSINCE1980, 
		TIMESECONDS, 
		DATETIMESECONDSSINCE0,
		DATETIMESECONDSSINCE1960, 
		DATETIMESECONDSSINCE1970, 
		DATETIMESECONDSSINCE1980 };

	/**
	 * These are the local-zone millisecond instants of midnight on 1582-10-14 and 1970-01-01
	 * (month index 9 is October). The date and dateTime conversions read a value as seconds
	 * counted from the first and subtract the second.
	 */
	public final static long BASE_LOCAL_1582 = new GregorianCalendar(1582, 9, 14, 0, 0, 0).getTimeInMillis();

	public final static long BASE_LOCAL_1970 = new GregorianCalendar(1970, 0, 1, 0, 0, 0).getTimeInMillis();
	
	/**
	 * After construction this always holds one of the types entries.
	 */
	private String dataType;

	/**
	 * A null or unknown name leaves dataType null and throws; e.g. "numerical" matches nothing in
	 * the loop, so the next check sets it to double.
	 */
	public DataType(String dataType) {
		for (String element : types) {
			if (element.equals(dataType)) {
				this.dataType = dataType;
				break;
			}
		}

		if (NUMERICAL.equals(dataType)) {
			this.dataType = DOUBLE;
		}

		if (null == this.dataType) {
			throw new IllegalArgumentException("Illegal dataType value.");
		}

	}

	public boolean isDateOrTime() {
		return isDate() || isTime();
	}

	/**
	 * This covers each date-bearing type, including the dateTime ones, so isDateOrTime is true for
	 * every type except string, integer, float and double.
	 */
	public boolean isDate() {
		if (dataType.equals(DATE) || dataType.equals(DATETIME) || 
			dataType.equals(DATEDAYSSINCE0) || dataType.equals(DATEDAYSSINCE1960) || 
			dataType.equals(DATEDAYSSINCE1970) || dataType.equals(DATEDAYSSINCE1980) || 
			dataType.equals(DATETIMESECONDSSINCE0) || dataType.equals(DATETIMESECONDSSINCE1960) || 
			dataType.equals(DATETIMESECONDSSINCE1970) || dataType.equals(DATETIMESECONDSSINCE1980)) {
			return true;
		}
		return false;
	}

	public boolean isDateTime() {
		if (dataType.equals(DATETIME) || dataType.equals(DATETIMESECONDSSINCE0) || 
			dataType.equals(DATETIMESECONDSSINCE1960) || dataType.equals(DATETIMESECONDSSINCE1970) || 
			dataType.equals(DATETIMESECONDSSINCE1980)) {
			return true;
		}
		return false;
	}

	public boolean isTime() {
		if (dataType.equals(TIME) || dataType.equals(TIMESECONDS)) {
			return true;
		}
		return false;
	}

	/**
	 * Only date, time, dateTime, the 1970-based day and second types and timeSeconds map here; the
	 * 0, 1960 and 1980 variants return null although isDateOrTime is true for them.
	 */
	public DateTimeType getDateTimeType() {
		if (dataType.equals(DATE)) {
			return DateTimeType.DATE;
		} else if (dataType.equals(TIME)) {
			return DateTimeType.TIME;
		} else if (dataType.equals(DATETIME)) {
			return DateTimeType.DATETIME;
		} else if (dataType.equals(DATEDAYSSINCE1970)) {
			return DateTimeType.DATE;
		} else if (dataType.equals(DATETIMESECONDSSINCE1970)) {
			return DateTimeType.DATETIME;
		} else if (dataType.equals(TIMESECONDS)) {
			return DateTimeType.TIME;
		}
		
		return null;
	}

	/**
	 * The value is parsed as a double; e.g. dateDaysSince[1970] 1.5 gives 129600000 ms, shown as
	 * 1970-01-02. Types without a branch return the value unchanged, and a non-numeric value
	 * throws NumberFormatException.
	 */
	public String toDateOrTime(String value) {
		if ("__MISSING__".equals(value)) {
			return value;
		}
		if (dataType.equals(DATETIMESECONDSSINCE1970)) {
			Date date = new Date((long) (Double.parseDouble(value) * 1000));
			return defaultDateTimeFormat.format(date);
		}

		if (dataType.equals(DATEDAYSSINCE1970)) {
			Date date = new Date((long) (Double.parseDouble(value) * 24 * 60 * 60 * 1000));
			return defaultDateFormat.format(date);
		}

		if (dataType.equals(DATE)) {
			Date date = new Date((long) ( BASE_LOCAL_1582 + Double.parseDouble(value) * 1000 - BASE_LOCAL_1970) );
			return defaultDateFormat.format(date);
		}

		if (dataType.equals(DATETIME)) {
			Date date = new Date((long) (BASE_LOCAL_1582 + Double.parseDouble(value) * 1000 - BASE_LOCAL_1970));
			return defaultDateTimeFormat.format(date);
		}

		if (dataType.equals(TIME) || dataType.equals(TIMESECONDS)) {
			Date date = new Date((long) (Double.parseDouble(value) * 1000));
			return defaultTimeFormat.format(date);
		}
		
		return value;
	}
	
	/**
	 * The Format's base format comes from getDateTimeType. When createDate has no branch for the
	 * type it returns null, and the raw value comes back.
	 */
	public String toDateOrTimeByViz(String value, Locale locale) {
		if ("__MISSING__".equals(value)) {
			return value;
		}
		if(isDateOrTime()) {
			FormatSpecification formatSpecification = new FormatSpecification();
			formatSpecification.setBaseFormat(getDateTimeType());
			Format format = new Format(formatSpecification , locale, new DateBaseSynchronization(), null);
			Date date = createDate(value, this);
			if (date == null) {
				return value;
			} else {
				return format.format(date).toString();
			}
		}
		return value;
	}

	public String toString() {
		return dataType;
	}

	/**
	 * fields must have at least args.length entries, paired by index; a null field from the model
	 * leaves that value unchanged.
	 */
	public static String[] transfer(String[] args, String[] fields, DataModel model) {
		String[] result = new String[args.length];
		for (int i = 0; i < args.length; i++) {
			result[i] = transfer(model.getField(fields[i]), args[i]);
		}
		return result;
	}

	/**
	 * The array is rewritten in place, and a null array is ignored.
	 */
	public static void transfer(String[] args, Field field) {
		if (null == args) {
			return;
		}
		for (int i = 0; i < args.length; i++) {
			args[i] = transfer(field, args[i]);
		}
	}

	/**
	 * A raw number becomes the compact pattern for the field's type; e.g. a time of 3661 gives
	 * "010101". A null field or any other type returns arg unchanged, and a non-numeric arg throws
	 * NumberFormatException.
	 */
	public static String transfer(Field field, String arg) {
		if ("__MISSING__".equals(arg)) {
			return arg;
		}
		if (null != field) {
			if (DataType.DATE.equals(field.getDataType())) {
				arg = transfer(new SimpleDateFormat(DATE_INPUT), arg);
			} else if (DataType.DATETIME.equals(field.getDataType())) {
				arg = transfer(new SimpleDateFormat(DATETIME_INPUT), arg);
			} else if (DataType.TIME.equals(field.getDataType()) || DataType.TIMESECONDS.equals(field.getDataType())) {
				arg = formatInUTC(TIME_INPUT, Double.parseDouble(arg) * 1000);
			} else if (DataType.DATEDAYSSINCE1970.equals(field.getDataType())) {
				// As in toDateOrTime, the value counts from the 1970 epoch and the date is
				// formatted without a local offset.
				return formatInUTC(DATE_INPUT, Double.parseDouble(arg) * 24 * 60 * 60 * 1000);
			} else if (DataType.DATETIMESECONDSSINCE1970.equals(field.getDataType())) {
				// This is formatted in the default local zone, unlike the UTC dateDaysSince[1970]
				// branch above.
				return new SimpleDateFormat(DATETIME_INPUT).format(new Date((long) (Double.parseDouble(arg) * 1000 )));
			}
		}
		return arg;
	}

	/**
	 * The SimpleDateFormats passed in from transfer(Field, String) format in the local default
	 * zone.
	 */
	private static String transfer(DateFormat dataFormat, String arg) {
		Date date = createDate(arg);
		return dataFormat.format(date);
	}
	
	/**
	 * arg is read as seconds after BASE_LOCAL_1582; e.g. arg 0 yields a Date of BASE_LOCAL_1582 -
	 * BASE_LOCAL_1970 ms.
	 */
	private static Date createDate(String arg) {
		return new Date((long) (BASE_LOCAL_1582 + Double.parseDouble(arg) * 1000 - BASE_LOCAL_1970));
	}

	/**
	 * Formats the milliseconds in UTC, so the result is the same in every zone; e.g. a time of
	 * 3661 seconds gives "010101".
	 */
	private static String formatInUTC(String pattern, double millis) {
		SimpleDateFormat inputFormat = new SimpleDateFormat(pattern);
		inputFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
		// The cast drops any fractional millisecond.
		return inputFormat.format(new Date((long) millis));
	}
	
	/**
	 * This returns null, not the number, when the field is absent or not a date or time type.
	 * String.valueOf(3.0) gives "3.0", which createDate parses back.
	 */
	public static String toDateOrTime(double value, DataField field, Locale locale) {
		if (field != null && field.getDataTypeAsObject() != null && field.getDataTypeAsObject().isDateOrTime()) {
			DataType dataType = field.getDataTypeAsObject();
			return dataType.toDateOrTimeByViz(String.valueOf(value), locale);
		}
		return null;
	}
	
	/**
	 * Unlike the double overload, a non-date field returns the value itself, because
	 * toDateOrTimeByViz hands it back; a missing field or type also returns the value.
	 */
	public static String toDateOrTime(String value, DataField field, Locale locale) {
		if (field != null && field.getDataTypeAsObject() != null) {
			DataType dataType = field.getDataTypeAsObject();
			return dataType.toDateOrTimeByViz(value, locale);
		}
		return value;
	}
	
	public static String format(String value, String label, DataModel model, Locale locale) {
		return format(value, model.getDataField(label), locale);		
	}
	
	/**
	 * The checks run in order: missing marker, null field or value, null data type, then an absent
	 * format map. With attributes, FormatUtil fills the specification; date and time types add the
	 * base type and format a Date, while the rest pass the string to a Format built without one.
	 */
	public static String format(String value, DataField field, Locale locale) {
		if ("__MISSING__".equals(value))
			return value;
		if (field == null || value == null) {
			return value;
		}
		DataType dataType = field.getDataTypeAsObject();
		Map templateFormatMap = field.getFormatMap();
		if (dataType == null) {
			return value;
		}
		
		// Without format attributes this falls back to toDateOrTime, which leaves non-date values
		// as they are.
		if (templateFormatMap == null || templateFormatMap.isEmpty()) {
			return toDateOrTime(value, field, locale);
		}
		
		FormatSpecification formatSpecification = new FormatSpecification();
		FormatUtil.getFormatSpecification(templateFormatMap, formatSpecification);
		
		if(dataType.isDateOrTime()) {
			formatSpecification.setBaseFormat(dataType.getDateTimeType());
			Format format = new Format(formatSpecification , locale, new DateBaseSynchronization(), null);
			// A null Date means the type has no branch in createDate, so the raw value is
			// returned.
			Date date = createDate(value, dataType);
			if (date == null) {
				return value;
			} else {
				return format.format(date).toString();
			}
		} else {
			Format numFormat = new Format(formatSpecification , locale, null);
			return numFormat.format(value).toString();
		}

	}
	
	/**
	 * The raw number becomes a Date according to the type; the 0, 1960 and 1980 variants fall
	 * through to null.
	 */
	private static Date createDate(String value, DataType dataType) {
		if(dataType.toString().equals(DATEDAYSSINCE1970)) {
			// The day is counted from the cleared calendar's local 1970-01-01, so the label shows
			// the same date as the transferred "yyyyMMdd" string.
			Calendar calendar = Calendar.getInstance();
			calendar.clear();
			// The floor keeps whole days, so 2.7 sets DATE 3, giving 1970-01-03; a lenient
			// calendar rolls back, so -0.5 sets DATE 0, giving 1969-12-31.
			calendar.set(Calendar.DATE, 1 + (int) Math.floor(Double.parseDouble(value)));
			return calendar.getTime();
		}
		
		if(dataType.toString().equals(DATETIMESECONDSSINCE1970)) {
			// The value is taken as seconds since the UTC epoch, with no local shift.
			return new Date((long) (Double.parseDouble(value) * 1000));
		}

		if(dataType.toString().equals(DATE)) {
			return new Date((long) (BASE_LOCAL_1582 + Double.parseDouble(value) * 1000 - BASE_LOCAL_1970));
		}
		
		if(dataType.toString().equals(DATETIME)) {
			return new Date((long) (BASE_LOCAL_1582 + Double.parseDouble(value) * 1000 - BASE_LOCAL_1970));
		}
		
		if(dataType.toString().equals(TIME) || dataType.toString().equals(TIMESECONDS)) {
			double tempValue = Double.parseDouble(value);
			Calendar calendar = Calendar.getInstance();
			calendar.clear();
			// The cleared calendar starts at local 1970-01-01 midnight, so 3661 seconds becomes
			// 3661000 ms and reads as 01:01:01. The int cast limits the value to about 24.8 days
			// of seconds.
			calendar.set(Calendar.MILLISECOND, (int) (tempValue*1000));
			return calendar.getTime();
		}
		
		return null;
	}
	
	/**
	 * The pattern returned matches what transfer(Field, String) produces for the same type; other
	 * types and a null field give null.
	 */
	public static String getInputString(Field field) {
		if (field == null) {
			return null;
		}
		
		if (DataType.DATE.equals(field.getDataType()) || DataType.DATEDAYSSINCE1970.equals(field.getDataType())) {
			return DataType.DATE_INPUT;
		} else if (DataType.DATETIME.equals(field.getDataType()) || DataType.DATETIMESECONDSSINCE1970.equals(field.getDataType())) {
			return DataType.DATETIME_INPUT;
		} else if (DataType.TIME.equals(field.getDataType()) || DataType.TIMESECONDS.equals(field.getDataType())) {
			return DataType.TIME_INPUT;
		}
		
		return null;
	}
	
	/**
	 * This is true only for a DataField with a data type and a non-empty format map, the same case
	 * in which format builds a FormatSpecification instead of calling toDateOrTime.
	 */
	public static boolean needFormat(Field field) {
		if (field == null || field.getDataTypeAsObject() == null) {
			return false;
		}
		
		if (field instanceof DataField) {
			Map formatMap = ((DataField)field).getFormatMap();
			if (formatMap == null || formatMap.isEmpty())
				return false;
			
			return true;
		}
		return false;
	}
	
}
