package com.qualara.vis.util.format;

import com.qualara.vis.specification.format.DateTimeType;
import com.qualara.vis.specification.format.DayRepresentationType;
import com.qualara.vis.specification.format.FormatSpecification;
import com.qualara.vis.specification.format.HourRepresentationType;
import com.qualara.vis.specification.format.MdyOrderType;
import com.qualara.vis.specification.format.MonthRepresentationType;
import com.qualara.vis.util.SMath;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Formatter for date values.  Handles date-only dates and time-only times as well.
 * 
 * A DateFormatter is value-dependent in that it establishes a base value for y/m/d values.
 * The general expectation is that one has a date-only type and a time-only type. Users
 * should not mix these up to ensure the base date is correct.
 * 
 */
public class DateFormatterHelper {
	
    /**
     * Pattern letters treated as fields; any other character in a locale pattern counts as a
     * separator, both when locale separators are detected and when hidden separators are stripped.
     */
    private static final String SYMBOLS = "QGyMdhHmsSEDawkK";
    /**
     * Ten-letter placeholder put in quotes into the pattern, so SimpleDateFormat prints it
     * literally; format() then replaces it with the quarter text.
     */
    private static final String QUARTER_TAG_STRING = "QQQQQQQQQQ";
    /**
     * Placeholder for a suffixed week; format() replaces it with the week number followed by
     * weekSuffixe, e.g. week 7 with suffix "WK" gives "7WK".
     */
    private static final String WK_TAG_STRING = "WWWWWWWWWW";

	private final DateBaseSynchronization dateBaseSynch;
	private final Calendar calendar;
	/**
	 * Keys are single pattern letters (E, d, D, M, w, y, H, K, h, k, a, m, s). "M" and "w" always
	 * get the same value, so whichever of week, month or quarter was applied last decides what the
	 * month slot of the locale pattern shows.
	 */
	private final Map elements;
	private final Locale locale;

	private boolean useEra;
	private String quarterPrefix;
	private String quarterPostfix;

	private DateTimeType dateTime;
	
	private boolean isQuarterUsed;

	private String weekSuffixe;
	private boolean isWeekSuffixed;

	/**
	 * A null value behaves like false in getFormat.
	 */
	private Boolean hiddenseparator;
	
	private MdyOrderType orderType;
	private String separators;
	/**
	 * Cached result of getFormat; null means it must be rebuilt from elements.
	 */
	private DateFormat format;
	private static final char[] symbolsToTranslate = SYMBOLS.toCharArray();
	/**
	 * Index 0 is the locale's date separator, index 1 its time separator.
	 */
	private final char[] localeDateTimeSeparators;
	private char decimalSeparator;

	/**
	 * Set on the first getScaleMillis call and kept afterwards; setBaseFormat does not reset it.
	 */
	private Double scaleMillis;

	public static DateBaseSynchronization makeSynchronization() {
		return new DateBaseSynchronization();
	}

	/**
	 * Looks for any date letter and any time letter in the pattern text, e.g. "yyyy-MM-dd HH:mm"
	 * gives DATETIME, "HH:mm" gives TIME and "MM/yy" gives DATE. Text with neither kind falls back
	 * to DATETIME.
	 */
	public static DateTimeType makeBaseFormat(String inString) {
		String dateElements = "yEDdwM";
		String timeElements = "kKhHms";
		boolean hasDate = false;
		boolean hasTime = false;
		for (int n = 0; n < dateElements.length(); n++)
			if (inString.indexOf(dateElements.charAt(n)) >= 0) {
				hasDate = true;
				break;
			}
		for (int n = 0; n < timeElements.length(); n++)
			if (inString.indexOf(timeElements.charAt(n)) >= 0) {
				hasTime = true;
				break;
			}
		if (hasDate && hasTime)
			return DateTimeType.DATETIME; 
		if (hasDate)
			return DateTimeType.DATE;
		if (hasTime)
			return DateTimeType.TIME;
		return DateTimeType.DATETIME;
	}

	/**
	 * At this point separators is still null, so the decimal separator comes from the locale; the
	 * specification constructor recomputes it once separators is assigned.
	 */
	DateFormatterHelper(final Locale locale, final DateBaseSynchronization dateBaseSynch) {
		this.quarterPrefix = "";
		this.quarterPostfix = "";
		this.useEra = false;
		this.isWeekSuffixed = false;
		this.weekSuffixe = "WK";
		this.elements = new HashMap();

        this.calendar = Calendar.getInstance(locale);
		this.dateBaseSynch = dateBaseSynch;
		this.locale = locale;
		this.decimalSeparator = getDecimalSeperator(locale, this.separators);
		this.localeDateTimeSeparators = getDateTimeSeparators(locale);
	}

	DateBaseSynchronization getDateBaseSynchronization() {
		return dateBaseSynch;
	}

	/**
	 * When separators is given, its first character is the decimal separator. Otherwise the
	 * locale's DecimalFormat symbols are used, and a default DecimalFormat stands in when the
	 * locale instance cannot be cast.
	 */
	private char getDecimalSeperator(final Locale locale, final String separators2) {
		if (separators2 != null)
			return separators2.charAt(0);
		DecimalFormat numberFormat = null;
		try {
			numberFormat = ((DecimalFormat) NumberFormat.getNumberInstance(locale));
		} catch (Exception e) {
			numberFormat = new DecimalFormat();
		}
		final DecimalFormatSymbols decimalFormatSymbols = numberFormat.getDecimalFormatSymbols();
		return decimalFormatSymbols.getDecimalSeparator();
	}

	final private static Map<Locale, char[]> alllocaleDateTimeSeparators = new HashMap<Locale, char[]>();

	/**
	 * Takes the first non-letter character of the locale's SHORT date and SHORT time patterns,
	 * e.g. "M/d/yy" yields '/' and "h:mm a" yields ':'. The defaults '/' and ':' stay when no such
	 * character exists or an exception is thrown. Results go into a static per-locale map, and
	 * every caller for that locale receives the same array.
	 */
	static char[] getDateTimeSeparators(final Locale locale) {
		char[] cachedDateTimeSeparators = alllocaleDateTimeSeparators.get(locale);
		if (cachedDateTimeSeparators == null) {
			try {
				cachedDateTimeSeparators = new char[]{'/', ':'};
				SimpleDateFormat sdf = (SimpleDateFormat) DateFormat.getDateInstance(DateFormat.SHORT, locale);
				final String sdfString = sdf.toPattern();
				for (int n = 0; n < sdfString.length(); n++) {
					final char c = sdfString.charAt(n);
					if (SYMBOLS.indexOf(c) < 0) {
						cachedDateTimeSeparators[0] = c;
						break;
					}
				}
				sdf = (SimpleDateFormat) DateFormat.getTimeInstance(DateFormat.SHORT, locale);
				final String sdfString2 = sdf.toPattern();
				for (int n = 0; n < sdfString2.length(); n++) {
					final char c = sdfString2.charAt(n);
					if (SYMBOLS.indexOf(c) < 0) {
						cachedDateTimeSeparators[1] = c;
						break;
					}
				}
			} catch (final Exception exception) {
			}
		}
		alllocaleDateTimeSeparators .put(locale, cachedDateTimeSeparators);
		return cachedDateTimeSeparators;
	}
	

	/**
	 * setBaseFormat must run first because showDate and showTime read dateTime. The call order
	 * matters: week, month and quarter all write the "M" and "w" keys, so a later call overwrites
	 * an earlier one. useMillis must follow useSecond because it extends the "s" element.
	 */
	DateFormatterHelper(final FormatSpecification specification, final Locale locale, final DateBaseSynchronization dateBaseSynch) {
		this(locale, dateBaseSynch);
		setBaseFormat(specification.getBaseFormat());
		if (showDate()) {
			useDayOfWeek(specification.getShowDayOfWeek(), specification.getDayOfWeekAbbreviation());
			useDay(specification.getShowDay(), specification.getDayType(), specification.getDayPadding());
			useWeek(specification.getShowWeek(), specification.getWeekPadding(), specification.getWeekSuffix());
			useMonth(specification.getShowMonth(), specification.getMonth());
			useYear(specification.getShowYear(), specification.getYearAbbreviation());
			useQuarter(specification.getShowQuarter(), specification.getQuarterPrefix(),
					specification.getQuarterSuffix());
			useEra(specification.getShowEra());
		}
		if (showTime()) {
			useHour(specification.getShowHour(), specification.getHourFormat(), specification.getHourPadding());
			useMinute(specification.getShowMinute(), specification.getMinutePadding());
			useSecond(specification.getShowSecond(), specification.getSecondPadding());
			useMillis(specification.getShowMillis());
		}
		this.orderType = specification.getMdyOrder();
		this.separators = specification.getSeparaterCharacters();
		decimalSeparator = getDecimalSeperator(locale, separators);
	}
	
	/**
	 * A null type becomes DATETIME, so dateTime is never null after this call.
	 */
	public void setBaseFormat(final DateTimeType dateTime) {
		if (dateTime != null)
			this.dateTime = dateTime;
		else
			this.dateTime = DateTimeType.DATETIME;
		format = null;		
	}
	
	private boolean showDate() {
		return dateTime == DateTimeType.DATE
				|| dateTime == DateTimeType.DATETIME;
	}

	public void useDayOfWeek(final Boolean show, final Boolean abbrev) {
		if (show == null || !show)
			return;
		// A null abbreviation gives the short "EEE" form; only an explicit FALSE gives "EEEE".
		elements.put("E", abbrev == Boolean.FALSE ? "EEEE" : "EEE");
		format = null;		
	}

	/**
	 * Only an explicit FALSE skips this; null counts as shown. Both "d" and "D" get the same
	 * element, so it applies whichever day letter the locale pattern uses.
	 */
	public void useDay(final Boolean show, final DayRepresentationType type, final Boolean prefix) {
		if (Boolean.FALSE.equals(show))
			return;
		final String formatElement;
		if (type == DayRepresentationType.YEAR)
			formatElement = Boolean.TRUE.equals(prefix) ? "DDD" : "D";
		else
			formatElement = Boolean.TRUE.equals(prefix) ? "dd" : "d";
		elements.put("d", formatElement);
		elements.put("D", formatElement);
		format = null;		
	}

	public void useWeek(final Boolean show, final Boolean prefix, final String suffix) {
		if (show == null || !show)
			return;
		// With a suffix, the quoted week placeholder takes over the month slot, and format() later
		// inserts the week number and suffix.
		isWeekSuffixed = suffix != null && suffix.length() != 0;
		if (isWeekSuffixed) {
			elements.put("M", "'" + WK_TAG_STRING + "'");
			elements.put("w", "'" + WK_TAG_STRING + "'");
			weekSuffixe = suffix;
		} else {
			final String element = Boolean.TRUE.equals(prefix) ? "ww" : "w";
			elements.put("w", element);
			elements.put("M", element);
		}
		format = null;		
	}

	/**
	 * Runs unless show is FALSE, and a null or unrecognised type gives plain "M", so by default it
	 * replaces any week element written earlier.
	 */
	public void useMonth(final Boolean show, final MonthRepresentationType type) {
		if (Boolean.FALSE.equals(show))
			return;
		String element = "M";
		if (type == MonthRepresentationType.PADDED_NUMBER)
			element = "MM";
		else if (type == MonthRepresentationType.SHORT_NAME)
			element = "MMM";
		else if (type == MonthRepresentationType.LONG_NAME)
			element = "MMMM";
		elements.put("M", element);
		elements.put("w", element);
		format = null;		
	}

	public void useYear(final Boolean show, final Boolean small) {
		if (Boolean.FALSE.equals(show))
			return;
		// A null flag gives the two-digit "yy"; only FALSE gives "yyyy".
		elements.put("y", small == Boolean.FALSE ? "yyyy" : "yy");
		format = null;		
	}

	public void useQuarter(final Boolean show, final String prefix, final String suffix) {
		// The flag is recorded even when false, so a later call can switch quarters off; the
		// quarter placeholder already in elements stays until a later setter overwrites the "M"
		// and "w" keys.
		isQuarterUsed = show != null && show;
		if (!isQuarterUsed)
			return;
		elements.put("M", "'" + QUARTER_TAG_STRING + "'");
		elements.put("w", "'" + QUARTER_TAG_STRING + "'");
		quarterPostfix = suffix;
		quarterPrefix = prefix;
		format = null;
	}

	public void useEra(final Boolean show) {
		if (show == null || !show)
			return;
		useEra = true;
		format= null;
	}

	private boolean showTime() {
		return dateTime == DateTimeType.TIME
			|| dateTime == DateTimeType.DATETIME;
	}
	
	/**
	 * With a null type, each hour letter keeps its own form and an am/pm marker is added. AS_24
	 * maps the letters to 24-hour forms. Any other type maps them to 12-hour forms, and only AMPM
	 * adds the am/pm marker. A TRUE prefix selects the two-letter padded form.
	 */
	public void useHour(final Boolean show, final HourRepresentationType type, final Boolean prefix) {
		if (Boolean.FALSE.equals(show))
			return;
		if (type == null) {
			elements.put("H", Boolean.TRUE.equals(prefix) ? "HH" : "H");
			elements.put("K", Boolean.TRUE.equals(prefix) ? "KK" : "K");
			elements.put("h", Boolean.TRUE.equals(prefix) ? "hh" : "h");
			elements.put("k", Boolean.TRUE.equals(prefix) ? "kk" : "k");
			elements.put("a", "a");
		} else if (type == HourRepresentationType.AS_24) {
			elements.put("H", Boolean.TRUE.equals(prefix) ? "HH" : "H");
			elements.put("K", Boolean.TRUE.equals(prefix) ? "kk" : "k");
			elements.put("h", Boolean.TRUE.equals(prefix) ? "HH" : "H");
			elements.put("k", Boolean.TRUE.equals(prefix) ? "kk" : "k");
		} else {
			elements.put("H", Boolean.TRUE.equals(prefix) ? "hh" : "h");
			elements.put("K", Boolean.TRUE.equals(prefix) ? "kk" : "K");
			elements.put("h", Boolean.TRUE.equals(prefix) ? "hh" : "h");
			elements.put("k", Boolean.TRUE.equals(prefix) ? "kk" : "k");
			if (type == HourRepresentationType.AMPM) {
				elements.put("a", "a");
			}
		}
		format = null;		
	}

	public void useMinute(final Boolean show, final Boolean prefix) {
		if (Boolean.FALSE.equals(show))
			return;
		// Padding defaults on: a null prefix gives "mm".
		elements.put("m", Boolean.FALSE.equals(prefix) ? "m" : "mm");
		format = null;		
	}

	public void useSecond(final Boolean show, final Boolean prefix) {
		if (Boolean.FALSE.equals(show))
			return;
		final String element = Boolean.FALSE.equals(prefix) ? "s" : "ss";
		elements.put("s", element);
		format = null;		
	}

	/**
	 * Appends the decimal separator and "SSS" to the seconds element, e.g. "ss" with '.' becomes
	 * "ss.SSS". Nothing changes when seconds are not shown. In the specification constructor this
	 * runs before separators is read, so the locale separator is used.
	 */
	public void useMillis(final Boolean show) {
		if (show == null || !show)
			return;
		final String seconds = (String) elements.get("s");
		if (seconds != null) {
			final String element = seconds + decimalSeparator + "SSS";
			elements.put("s", element);
		}
		format = null;		
	}

	/**
	 * When hidden separators are on, every character that is not a pattern letter or whitespace is
	 * stripped. Patterns containing quotes go through removeSeparators, which leaves quoted
	 * literals such as the placeholders untouched. A format that is not a SimpleDateFormat is
	 * returned without rewriting.
	 */
	private DateFormat getFormat() {
		if (format != null)
			return format;
		format = getBaseFormat();
		if (format instanceof SimpleDateFormat) {
			final SimpleDateFormat inFormat = (SimpleDateFormat) format;
			String pattern = makePattern(format);
			if (hiddenseparator != null && hiddenseparator.equals(Boolean.TRUE)) {
				if(pattern.indexOf('\'') >= 0){
					pattern = removeSeparators(pattern);
				}else{
					pattern = pattern.replaceAll("[^"+ SYMBOLS +"\\s]", "");
				}
			}
			inFormat.applyPattern(pattern);
		}
		return format;
	}

	/**
	 * Toggles on each quote: text outside quotes is filtered, and text inside is emitted again
	 * between quotes. For example "yyyy/MM'x'" becomes "yyyyMM'x'".
	 */
	private String removeSeparators(String pattern) {
		boolean inQuotedString = false;
		String outPattern = "";
		String buffer = "";
		for (int n = 0; n < pattern.length(); n++) {
			final char currentChar = pattern.charAt(n);
			if (currentChar == '\'') {
				if (inQuotedString) {
					outPattern += "'" + buffer + "'";
					buffer = "";
					inQuotedString = false;
				} else {
					outPattern += buffer.replaceAll("[^"+ SYMBOLS +"\\s]", "");
					buffer = "";
					inQuotedString = true;
				}
			} else {
				buffer += currentChar;
				if(n == pattern.length() - 1){
					if (inQuotedString) {
						outPattern += "'";
					}
					outPattern += buffer.replaceAll("[^"+ SYMBOLS +"\\s]", "");
				}
			}
			
		}
		return outPattern;
	}


	/**
	 * True once any helper sharing this synchronization has set a base date.
	 */
	public boolean baseDateIsSet() {
		return dateBaseSynch.baseDate != null;
	}

	/**
	 * Aligns cleaningCal to the start of a tick. Calendar field constants grow from YEAR (coarse)
	 * to MILLISECOND (fine), so every field finer than tick.field is cleared and tick.field itself
	 * is rounded down to a multiple of delta. For example, minute 37 with a 15-minute tick becomes
	 * 30.
	 */
	public void clearFieldsUpTo(final Calendar cleaningCal, final TickDateIncrement tick) {
        Calendar.getInstance(locale).setTime(dateBaseSynch.baseDate);
		cleaningCal.clear(Calendar.MILLISECOND);
		clear(tick, cleaningCal, Calendar.SECOND);
		clear(tick, cleaningCal, Calendar.MINUTE);
		// An hour tick keeps the hour of day; HOUR sorts below HOUR_OF_DAY, so copyField would
		// clear it.
		if (tick.field != Calendar.HOUR)
			copyField(tick, cleaningCal, Calendar.HOUR_OF_DAY);
		cleaningCal.clear(Calendar.HOUR);
		cleaningCal.clear(Calendar.AM_PM);
		cleaningCal.clear(Calendar.DAY_OF_WEEK_IN_MONTH);
		cleaningCal.clear(Calendar.DAY_OF_WEEK);
		copyField(tick, cleaningCal, Calendar.DAY_OF_YEAR);
		copyField(tick, cleaningCal, Calendar.DAY_OF_MONTH);
		cleaningCal.clear(Calendar.WEEK_OF_MONTH);
		copyField(tick, cleaningCal, Calendar.WEEK_OF_YEAR);
		copyField(tick, cleaningCal, Calendar.MONTH);
		copyField(tick, cleaningCal, Calendar.YEAR);
	}

	/**
	 * A field finer than the tick is cleared. The tick's own field is moved back by its remainder
	 * modulo delta, e.g. second 47 with a 15-second tick is moved back by 2 to 45.
	 */
	private static void clear(final TickDateIncrement tick, final Calendar cal, final int field) {
		if (tick.field < field)
			cal.clear(field);
		else if (tick.field == field) {
			final int orgBase = cal.get(field);
			cal.add(tick.field, - orgBase % tick.delta);
		}
	}
	
	/**
	 * For year ticks, the year is rounded to a multiple of delta, e.g. 2023 with delta 5 gives
	 * 2020; before-Christ years round with ceil instead of floor. Other fields are cleared only
	 * when finer than the tick field.
	 */
	private static void copyField(final TickDateIncrement tick, final Calendar cal, final int field) {
		if (tick.field == Calendar.YEAR && field == Calendar.YEAR) {
			int origin = 0;
			if (cal.get(Calendar.ERA) == GregorianCalendar.AD)
				origin = (int) (Math.floor(cal.get(Calendar.YEAR) / tick.delta) * tick.delta); 
			else
				origin = (int) (Math.ceil(cal.get(Calendar.YEAR) / tick.delta) * tick.delta); 
			cal.set(field, origin);
		} else if (tick.field < field)
			cal.clear(field);
	}


	/**
	 * Rebuilds a specification from elements, reversing the use* setters. Only one branch is
	 * filled: DATETIME and DATE take the date branch, and TIME takes the time branch.
	 */
	public FormatSpecification deriveFormat() {
		final FormatSpecification specification = new FormatSpecification();
		specification.setBaseFormat(dateTime);
		specification.setMdyOrder(orderType);
		if (separators != null)
			specification.setSeparaterCharacters(separators);
		if (showDate()) {
			final Object dayOfWeek = elements.get("E");
			if (dayOfWeek != null) {
				specification.setShowDayOfWeek(Boolean.TRUE);
				if ("EEE".equals(dayOfWeek))
					specification.setDayOfWeekAbbreviation(Boolean.TRUE);
			}
			final Object day = elements.get("d");
			if (day != null) {
				specification.setShowDay(Boolean.TRUE);
				if ("dd".equals(day))
					specification.setDayPadding(Boolean.TRUE);
				else if ("D".equals(day))
					specification.setDayType(DayRepresentationType.YEAR);
				else if ("DDD".equals(day)) {
					specification.setDayPadding(Boolean.TRUE);
					specification.setDayType(DayRepresentationType.YEAR);
				}
			}
			// The "w" key holds whatever was written last among week, month and quarter. A value
			// starting with M is read as a month, with its type set by length, so four or more
			// letters mean LONG_NAME. Any other value is read as a week element.
			final Object month = elements.get("w");
			if (month != null) {
				if (((String) month).startsWith("M")) {
					specification.setShowMonth(Boolean.TRUE);
					MonthRepresentationType monthType = MonthRepresentationType.LONG_NAME;
					switch (((String) month).length()) {
						case 1: monthType = MonthRepresentationType.NUMBER; break;
						case 2: monthType = MonthRepresentationType.PADDED_NUMBER; break;
						case 3: monthType = MonthRepresentationType.SHORT_NAME; break;
					}
					specification.setMonth(monthType);
				} else {
					specification.setShowWeek(Boolean.TRUE);
					if (isWeekSuffixed)
						specification.setWeekSuffix(weekSuffixe);
					else if ("ww".equals(month))
						specification.setWeekPadding(Boolean.TRUE);
				}
			}
			final String year = (String) elements.get("y");
			if (year != null) {
				specification.setShowYear(Boolean.TRUE);
				if (year.length() > 2)
					specification.setYearAbbreviation(Boolean.FALSE);
			}
			if (isQuarterUsed) {
				specification.setShowQuarter(Boolean.TRUE);
				specification.setQuarterPrefix(quarterPrefix);
				specification.setQuarterSuffix(quarterPostfix);
			}
			if (useEra)
				specification.setShowEra(Boolean.TRUE);
		} else if (showTime()) {
			final String hour = (String) elements.get("H");
			if (hour != null) {
				specification.setShowHour(Boolean.TRUE);
				// Padding is taken as set whenever the "K" element is anything other than the
				// single letter "K". For example, a null hour type without prefix stores "K", "h"
				// and "a", so neither padding nor an hour format is written.
				final boolean padded = !"K".equals(elements.get("K"));
				if (padded)
					specification.setHourPadding(Boolean.TRUE);
				if (elements.get("a") == null) {
					if (!padded || !"hh".equals(elements.get("h")))
						specification.setHourFormat(HourRepresentationType.AS_24);
					else
						specification.setHourFormat(HourRepresentationType.AS_12);
				}
			}
			final Object minute = elements.get("m");
			if (minute != null) {
				specification.setShowMinute(Boolean.TRUE);
				if ("mm".equals(minute))
					specification.setMinutePadding(Boolean.TRUE);
			}
			final String second = (String) elements.get("s");
			if (second != null) {
				specification.setShowSecond(Boolean.TRUE);
				if (second.startsWith("ss"))
					specification.setSecondPadding(Boolean.TRUE);
				if (second.endsWith("SSS"))
					specification.setShowMillis(Boolean.TRUE);
			}
		}
		return specification;
	}

	/**
	 * Copies the target's base date only when this helper has none yet.
	 */
	public void ensureSynched(final DateFormatterHelper syncTarget) {
		if (syncTarget != null && getBaseDate() == null)
			dateBaseSynch.baseDate = syncTarget.getBaseDate();
	}

	private Date getBaseDate() {
		return dateBaseSynch.baseDate;
	}

	public String format(final double value) {
		return format(doubleToDate(value));
	}

	/**
	 * Adds value times scale to the base date in milliseconds. For a date-only helper, 1.5 adds
	 * 129,600,000 ms, which is one and a half days. NaN or a missing base date gives null.
	 */
	public Date doubleToDate(final double inValue) {
		if(Double.isNaN(inValue))
			return null;
		if (dateBaseSynch.baseDate == null)
			return null;
        final long time = dateBaseSynch.baseDate.getTime();
		return new Date(time + Math.round(inValue * getScaleMillis()));
	}

	/**
	 * The quarter comes from the zero-based month: August (7) gives 7/3+1 = 3, so prefix "Q" with
	 * a null suffix yields "Q3". Quarter replacement is checked first, so the week suffix is not
	 * applied when both are on.
	 */
	public String format(final Date inDate) {
		if (inDate == null)
			return "";
		final String format = getFormat().format(inDate);
		if (isQuarterUsed) {
			calendar.setTime(inDate);
			return format.replaceAll(QUARTER_TAG_STRING, getQuarterString((calendar.get(Calendar.MONTH)-calendar.getMinimum(Calendar.MONTH))/3 + 1));
		} else if (isWeekSuffixed){
			calendar.setTime(inDate);
			final int resultNumber = calendar.get(Calendar.WEEK_OF_YEAR);
			return format.replaceAll(WK_TAG_STRING, "" + resultNumber + weekSuffixe);
		}
		return format;
	}

	private String getQuarterString(final int i) {
		// A null prefix gives just the number.
		String result = quarterPrefix == null ? "" + i : quarterPrefix + i;
		if (quarterPostfix != null)
			result += quarterPostfix;
		return result;
	}

	/**
	 * ELAPSEDTIME and any other type fall through to the date-time parser.
	 */
	DateFormat getCanonicalDateFormatter() {
		if (dateTime == DateTimeType.TIME)
			return Format.TIME_PARSER;
		else if (dateTime == DateTimeType.DATE)
			return Format.DATE_PARSER;
		else
			return Format.DATETIME_PARSER;
	}

	/**
	 * Returns the rewritten pattern without the hidden-separator step and without caching it.
	 */
	public String getDatePattern() {
		final DateFormat baseFormat = getBaseFormat();
		if (baseFormat instanceof SimpleDateFormat)
			return makePattern(baseFormat);
		return null;
	}

	/**
	 * When no hour, minute or second key exists it uses a date instance, and when no year, month
	 * or day key exists it uses a time instance. Only when both kinds are present does dateTime
	 * decide, with ELAPSEDTIME treated as time.
	 */
	private DateFormat getBaseFormat() {
		if (!elementsContain("h", "m", "s"))
			return DateFormat.getDateInstance(getDateStyle(), locale);
		else if (!elementsContain("y", "M", "d"))
			return DateFormat.getTimeInstance(getTimeStyle(), locale);
		else if (dateTime == DateTimeType.DATETIME)
			return DateFormat.getDateTimeInstance(getDateStyle(), getTimeStyle(), locale);
		else if (dateTime == DateTimeType.TIME || dateTime == DateTimeType.ELAPSEDTIME)
			return DateFormat.getTimeInstance(getTimeStyle(), locale);
		else
			return DateFormat.getDateInstance(getDateStyle(), locale);
	}
	
	/**
	 * True if any of the three letters is a key in elements.
	 */
	private boolean elementsContain(final String c1, final String c2,
			final String c3) {
		if (elements.containsKey(c1))
			return true;
		return elements.containsKey(c2) || elements.containsKey(c3);
	}

	/**
	 * FULL unless some element contains 's', e.g. "ss" or "ss.SSS", which gives LONG.
	 */
	private int getTimeStyle() {
		int timeStyle = DateFormat.FULL;
		final Iterator it = elements.values().iterator();
		while(it.hasNext()) {
			final String fe = (String) it.next();
			if (fe.indexOf("s") >= 0)
				timeStyle = DateFormat.LONG;
		}
		return timeStyle;
	}

	/**
	 * FULL whenever a day of week is shown. SHORT when the month is not a long name and is either
	 * numeric or shown with both day and year. Otherwise MEDIUM. For example, "MMM" with "d" and
	 * "yy" gives SHORT, while "MMM" with "d" alone gives MEDIUM.
	 */
	private int getDateStyle() {
		boolean monthIsText = false;
		boolean monthIsLong = false;
		boolean isDay = false;
		boolean isYear = false;
		boolean isDayOfWeek = false;
		final Iterator it = elements.values().iterator();
		while(it.hasNext()) {
			final String fe = (String) it.next();
			if (fe.startsWith("M")) {
				if (fe.length() > 2)
					monthIsText = true;
				if (fe.length() > 3)
					monthIsLong = true;
			}
			if (fe.startsWith("E"))
				isDayOfWeek = true;
			if (fe.startsWith("y"))
				isYear = true;
			if (fe.startsWith("d"))
				isDay = true;
		}
		if (isDayOfWeek)
			return DateFormat.FULL;
		else if (!monthIsLong
			&& (!monthIsText || (isDay && isYear)))
			return DateFormat.SHORT;
		else
			return DateFormat.MEDIUM;
	}

	/**
	 * When separators is non-null, it is read at index 2 for the date separator and index 3 for
	 * the time separator, so it needs at least four characters.
	 */
	private String makePattern(final DateFormat format) {
		final SimpleDateFormat simpleDateFormat = (SimpleDateFormat) format;
		final String pattern = simpleDateFormat.toPattern();
		final StringBuilder result = new StringBuilder();
		final char dateSep = separators == null ? localeDateTimeSeparators[0] : separators.charAt(2);
		final char timeSep = separators == null ? localeDateTimeSeparators[1] : separators.charAt(3);
		char lastChar = 0;
		boolean inString = false;
		// Quoted text is copied unchanged. Each run of a pattern letter is replaced once by its
		// element, or dropped if none exists. A separator that repeats the previous output
		// character is skipped. For example, locale "M/d/yy" with no day element gives "MMM/yyyy"
		// rather than "MMM//yyyy".
		for (int n = 0; n < pattern.length(); n++) {
			final char c = pattern.charAt(n);
			if (inString)
				result.append(c);
			else if (c == '\'') {
				result.append(c);
				inString = !inString;
			} else if (isDirectlyTranslatable(c)) {
				if (lastChar != c) {
					final String translation = getMatch(c);
					if (translation != null)
						result.append(translation);
				}
			} else {
				final int resultLength = result.length();
				if (resultLength > 0) {
					final char lastch = result.charAt(resultLength-1);
					if (c != lastch) {
						// Locale separators are swapped for the configured date and time
						// separators, without doubling one already present.
						if (separators != null && c == localeDateTimeSeparators[0]) {
							if (lastch != dateSep)
								result.append(dateSep);
						} else if (separators != null && c == localeDateTimeSeparators[1]) {
							if (lastch != timeSep)
								result.append(timeSep);
						} else
							result.append(c);
					}
					// A space directly after a separator removes that separator, so "MMM/ yyyy"
					// becomes "MMM yyyy".
					if (c == ' ' && (lastch == timeSep || lastch == dateSep))
						result.deleteCharAt(resultLength-1);
				}
			}
			lastChar = c;
		}
		final String updatedPattern = tidyPattern(result.toString());
		String endPattern = updatedPattern;
		// The era is appended after tidying, and the day/month/year order is applied last.
		if (useEra)
			endPattern += " G";
		if (orderType != null || separators != null)
			endPattern = convertPattern(endPattern, orderType);
		return endPattern;
	}

	/**
	 * Keys are single letters, so this returns the element for the given letter, or null.
	 */
	private String getMatch(final char toMatch) {
		final Iterator it = elements.keySet().iterator();
		while(it.hasNext()) {
			final String key = (String) it.next();
			if (key.charAt(0) == toMatch)
				return (String) elements.get(key);
		}
		return null;
	}

	/**
	 * Trims leading and trailing characters that are not pattern letters or quotes, then smooths
	 * commas and colons, e.g. "MMM, yyyy" becomes "MMM yyyy". It also drops one slash, comma or
	 * space after a quoted placeholder, so the quarter or week text sits directly before the next
	 * field.
	 */
	private static String tidyPattern(final String in) {
		int start = 0;
		while (start < in.length() && !isDirectlyTranslatable(in.charAt(start)))
			start++;
		int end = in.length();
		while (end > 0 && !isDirectlyTranslatable(in.charAt(end-1)))
			end--;
		return in.substring(start, end)
			.replaceAll(" , ", ", ").replaceAll(": ", " ").replaceAll("M, ", "M ")
			.replaceAll("'" + QUARTER_TAG_STRING + "'/", "'" + QUARTER_TAG_STRING + "'")
			.replaceAll("'" + QUARTER_TAG_STRING + "',", "'" + QUARTER_TAG_STRING + "'")
			.replaceAll("'" + QUARTER_TAG_STRING + "' ", "'" + QUARTER_TAG_STRING + "'")
			.replaceAll("'" + WK_TAG_STRING + "'/", "'" + WK_TAG_STRING + "'")
			.replaceAll("'" + WK_TAG_STRING + "',", "'" + WK_TAG_STRING + "'")
			.replaceAll("'" + WK_TAG_STRING + "' ", "'" + WK_TAG_STRING + "'");
	}
	
	private final static double SCALE_MILLIS_FROM_SECOND = 1000;
	/**
	 * Milliseconds per day: 86,400,000.
	 */
	private final static double SCALE_MILLIS_FROM_DAY = 1000.0 * 60 * 60 * 24;
	private final static double SECONDS_PER_DAY = 86400.0;
	private final static double SECONDS_PER_WEEK = 604800.0;
	/**
	 * Month and year tick units use fixed 30-day and 365-day lengths.
	 */
	private final static double SECONDS_PER_MONTH = 2.592E06;
	private final static double SECONDS_PER_YEAR = 3.1536E07;

	/**
	 * A quote counts as translatable so that tidyPattern keeps quoted literals at either end of
	 * the pattern.
	 */
	private static boolean isDirectlyTranslatable(final char c) {
		for (int n = 0; n < symbolsToTranslate.length; n++)
			if (c == symbolsToTranslate[n])
				return true;
		return c == '\'';
	}

	/**
	 * Refills the positions of the day, month and year runs in the requested order while keeping
	 * the text between them. For "MM/dd/yyyy" with DAY_MONTH_YEAR, the slots sorted by position
	 * are filled with dd, MM and yyyy, giving "dd/MM/yyyy". A null order leaves the list empty and
	 * returns the input unchanged.
	 */
	private static String convertPattern(final String in,
			MdyOrderType order) {
		final List list = new ArrayList();
		final Map elements = makePatternLocations(in);
		if (order == MdyOrderType.DAY_MONTH_YEAR) {
			addNonNullToList((DateLocation) elements.get(DateIncrement.DAY), list);
			addNonNullToList((DateLocation) elements.get(DateIncrement.MONTH), list);
			addNonNullToList((DateLocation) elements.get(DateIncrement.YEAR), list);
		} else if (order == MdyOrderType.DAY_YEAR_MONTH) {
			addNonNullToList((DateLocation) elements.get(DateIncrement.DAY), list);
			addNonNullToList((DateLocation) elements.get(DateIncrement.YEAR), list);
			addNonNullToList((DateLocation) elements.get(DateIncrement.MONTH), list);
		} else if (order == MdyOrderType.MONTH_DAY_YEAR) {
			addNonNullToList((DateLocation) elements.get(DateIncrement.MONTH), list);
			addNonNullToList((DateLocation) elements.get(DateIncrement.DAY), list);
			addNonNullToList((DateLocation) elements.get(DateIncrement.YEAR), list);
		} else if (order == MdyOrderType.MONTH_YEAR_DAY) {
			addNonNullToList((DateLocation) elements.get(DateIncrement.MONTH), list);
			addNonNullToList((DateLocation) elements.get(DateIncrement.YEAR), list);
			addNonNullToList((DateLocation) elements.get(DateIncrement.DAY), list);
		} else if (order == MdyOrderType.YEAR_DAY_MONTH) {
			addNonNullToList((DateLocation) elements.get(DateIncrement.YEAR), list);
			addNonNullToList((DateLocation) elements.get(DateIncrement.DAY), list);
			addNonNullToList((DateLocation) elements.get(DateIncrement.MONTH), list);
		} else if (order == MdyOrderType.YEAR_MONTH_DAY) {
			addNonNullToList((DateLocation) elements.get(DateIncrement.YEAR), list);
			addNonNullToList((DateLocation) elements.get(DateIncrement.MONTH), list);
			addNonNullToList((DateLocation) elements.get(DateIncrement.DAY), list);
		}
		if (list.isEmpty())
			return in;
		final List elementsByLocation = new ArrayList(list);
        Collections.sort(elementsByLocation);
		final StringBuilder outPattern = new StringBuilder();
		boolean first = true;
		int lastEnd = 0;
		int elementNum = 0;
		final Iterator elIt = elementsByLocation.iterator();
		while (elIt.hasNext()) {
			final DateLocation loc = (DateLocation) elIt.next();
			if (first) {
				outPattern.append(in.substring(0, loc.getBegin()));
				first = false;
			} else
				outPattern.append(in.substring(lastEnd, loc.getBegin()));
			outPattern.append(((DateLocation) list.get(elementNum)).getIncrementString());
			elementNum++;
			lastEnd = loc.getEnd();
			
		}
		outPattern.append(in.substring(((DateLocation) elementsByLocation.get(elementsByLocation.size()-1)).getEnd()));
		return outPattern.toString();
	}

	/**
	 * The day is looked up as 'd' first and then 'D'. Only the first run of each letter is
	 * located.
	 */
	private static Map<DateIncrement, DateLocation> makePatternLocations(
			final String in) {
		final Map map = new HashMap();
		DateLocation dayLoc = makeLocation(in, 'd', DateIncrement.DAY);
		if (dayLoc == null)
			dayLoc = makeLocation(in, 'D', DateIncrement.DAY);
		map.put(DateIncrement.DAY, dayLoc);
		map.put(DateIncrement.MONTH, makeLocation(in, 'M', DateIncrement.MONTH));
		map.put(DateIncrement.YEAR, makeLocation(in, 'y', DateIncrement.YEAR));
		return map;
	}
	
	/**
	 * Returns the half-open range [start, end) of the first run of ch, or null when ch is absent.
	 */
	private static DateLocation makeLocation(final String in, final char ch, final DateIncrement incTest) {
		final int start = in.indexOf(ch);
		if (start == -1)
			return null;
		int end = start;
		final int length = in.length();
		while (end < length && in.charAt(end) == ch)
			end++;
		return new DateLocation(start, end, incTest, ch);
	}

	private static void addNonNullToList(final DateLocation el,
			final List list) {
		if (el != null)
			list.add(el);
	}

	private static enum DateIncrement {
		DAY, MONTH, YEAR
	}
	
	/**
	 * Orders by start position; getIncrementString rebuilds the run, e.g. 'M' over 0 to 3 gives
	 * "MMM".
	 */
	private static class DateLocation implements Comparable {
		
		private DateIncrement increment;
		private int begin;
		private int end;
		private char c;

		DateLocation(final int begin, final int end, final DateIncrement inc, final char c) {
			super();
			increment = inc;
			this.begin = begin;
			this.end = end;
			this.c = c;
		}

		public int compareTo(final Object obj) {
			if (!(obj instanceof DateLocation))
				return -1;
			else
				return begin - ((DateLocation) obj).begin;
		}
		public String getIncrementString() {
			final StringBuilder builder = new StringBuilder();
			final char[] charArray = new char[end-begin];
			Arrays.fill(charArray, c);
			builder.append(charArray);
			return builder.toString();
		}
		public DateIncrement getIncrement() {
			return increment;
		}
		public int getEnd() {
			return end;
		}
		public int getBegin() {
			return begin;
		}

	}

	public DateTimeType getDateTimeType() {
		return dateTime;
	}
	
	/**
	 * "seconds" when the scale is 1000 ms, which happens when time is shown; otherwise "days".
	 */
	public String getDateUnits() {
		if (getScaleMillis() == SCALE_MILLIS_FROM_SECOND)
			return "seconds";
		else
			return "days";
	}
	
	/**
	 * Fixed on the first call by whether time is shown at that moment.
	 */
	public double getScaleMillis() {
		if (scaleMillis == null)
			if (showTime())
				scaleMillis = SCALE_MILLIS_FROM_SECOND;
			else
				scaleMillis = SCALE_MILLIS_FROM_DAY;
		return scaleMillis;
	}

	public Boolean getHiddenSeparator() {
		return hiddenseparator;
	}

	/**
	 * The span is in this helper's value units: seconds when time is shown, days otherwise. A day
	 * span is raised to at least 1.
	 */
	public TickDateIncrement getTickField(final double span) {
		if (showTime())
			return getTimeTickField(span);
		else
			return getDayTickField(Math.max(1, span));
	}

	/**
	 * The span is in seconds, and the third argument is the tick unit in seconds. For example, 120
	 * s passes the 90 s limit and falls below 600 s, giving 5-minute ticks. Spans of 90,000 s (25
	 * hours) or more are converted to days.
	 */
	public static TickDateIncrement getTimeTickField(final double span) {
		if (span < 1 * .01)
			return new TickDateIncrement(Calendar.MILLISECOND, 1, .001);
		if (span < 2 * .01)
			return new TickDateIncrement(Calendar.MILLISECOND, 10, .001);
		if (span < 0.07)
			return new TickDateIncrement(Calendar.MILLISECOND, 50, .001);
		if (span < 2 * .1)
			return new TickDateIncrement(Calendar.MILLISECOND, 100, .001);
		if (span < 5 * .1)
			return new TickDateIncrement(Calendar.MILLISECOND, 250, .001);
		if (span < 5 * .3)
			return new TickDateIncrement(Calendar.SECOND, 1, 1);
		if (span < 2 * 5)
			return new TickDateIncrement(Calendar.SECOND, 5, 1);
		if (span < 5 * 5)
			return new TickDateIncrement(Calendar.SECOND, 15, 1);
		if (span < 5 * 10)
			return new TickDateIncrement(Calendar.SECOND, 30, 1);
		// Minutes
		if (span < 3 * 30)
			return new TickDateIncrement(Calendar.MINUTE, 1, 60);
		if (span < 2 * 300)
			return new TickDateIncrement(Calendar.MINUTE, 5, 60);
		if (span < 5 * 300)
			return new TickDateIncrement(Calendar.MINUTE, 15, 60);
		if (span < 10 * 300)
			return new TickDateIncrement(Calendar.MINUTE, 30, 60);
		// Hours
		if (span < 13 * 3600)
			return new TickDateIncrement(Calendar.HOUR, 1, 3600);
		if (span < 3 * 30000)
			return new TickDateIncrement(Calendar.HOUR, 3, 3600);
			
		return getDayTickField(span / 24 / 60 / 60);
	}

	/**
	 * The span is in days, e.g. 100 days gives 3-month ticks and 400 days gives 1-year ticks.
	 * Beyond 2,737,500 days, the step is the span in years rounded to a power of ten: 3,650,000
	 * days is 10,000 years, the scaled log10 of 1333.3 rounds up to 4, and the step becomes 10,000
	 * years.
	 */
	private static TickDateIncrement getDayTickField(final double span) {
		if (span < 5) {
			return new TickDateIncrement(Calendar.DAY_OF_YEAR, 1, SECONDS_PER_DAY);
		}
		if (span < 14)
			return new TickDateIncrement(Calendar.WEEK_OF_YEAR, 1, SECONDS_PER_WEEK);
		if (span < 2 * 14)
			return new TickDateIncrement(Calendar.WEEK_OF_YEAR, 2, SECONDS_PER_WEEK);
		if (span < 29)
			return new TickDateIncrement(Calendar.WEEK_OF_YEAR, 4, SECONDS_PER_WEEK);
		if (span < 90)
			return new TickDateIncrement(Calendar.MONTH, 1, SECONDS_PER_MONTH);
		if (span < 180)
			return new TickDateIncrement(Calendar.MONTH, 3, SECONDS_PER_MONTH);
		if (span < 365)
			return new TickDateIncrement(Calendar.MONTH, 6, SECONDS_PER_MONTH);
		if (span < 2 * 365)
			return new TickDateIncrement(Calendar.YEAR, 1, SECONDS_PER_YEAR);
		if (span < 2.5 * 2 * 365)
			return new TickDateIncrement(Calendar.YEAR, 2, SECONDS_PER_YEAR);
		if (span < 2.5 * 4 * 365)
			return new TickDateIncrement(Calendar.YEAR, 5, SECONDS_PER_YEAR);
		if (span < 2.5 * 10 * 365)
			return new TickDateIncrement(Calendar.YEAR, 10, SECONDS_PER_YEAR);
		if (span < 2.5 * 20 * 365)
			return new TickDateIncrement(Calendar.YEAR, 25, SECONDS_PER_YEAR);
		if (span < 2.5 * 40 * 365)
			return new TickDateIncrement(Calendar.YEAR, 50, SECONDS_PER_YEAR);
		if (span < 2.5 * 80 * 365)
			return new TickDateIncrement(Calendar.YEAR, 100, SECONDS_PER_YEAR);
		if (span < 2.5 * 200 * 365)
			return new TickDateIncrement(Calendar.YEAR, 200, SECONDS_PER_YEAR);
		if (span < 2.5 * 400 * 365)
			return new TickDateIncrement(Calendar.YEAR, 500, SECONDS_PER_YEAR);
		if (span < 7.5 * 1000 * 365)
			return new TickDateIncrement(Calendar.YEAR, 1000, SECONDS_PER_YEAR);
		final double spann = span / 7.5 / 365.0;
		final double lg = Math.ceil(SMath.log10(spann));
		final double wi = Math.pow(10, lg);
		return new TickDateIncrement(Calendar.YEAR, Math.round(span / 365.0 / wi) * wi, SECONDS_PER_YEAR);
	}
	
	/**
	 * The result uses this locale and this synchronization unless it is null. Elements from second
	 * override matching keys. Quarter and week texts come from this helper unless empty, and the
	 * flags are ORed. useEra, orderType, separators and the hidden-separator flag start at their
	 * defaults in the result.
	 */
	public DateFormatterHelper merge(final DateFormatterHelper second) {
		final DateFormatterHelper result = new DateFormatterHelper(locale, dateBaseSynch == null ? second.dateBaseSynch: dateBaseSynch);
		result.dateTime = second.dateTime == null ? dateTime : second.dateTime;
		result.elements.putAll(elements);
		result.elements.putAll(second.elements);
		result.quarterPrefix = quarterPrefix == null || quarterPrefix.length() == 0 ? second.quarterPrefix : quarterPrefix;
		result.quarterPostfix = quarterPostfix == null || quarterPostfix.length() == 0 ? second.quarterPostfix : quarterPostfix;
		result.isQuarterUsed = this.isQuarterUsed || second.isQuarterUsed;
		result.weekSuffixe = weekSuffixe == null || weekSuffixe.length() == 0 ? second.weekSuffixe : weekSuffixe;
		result.isWeekSuffixed = this.isWeekSuffixed || second.isWeekSuffixed;
		return result;
	}

	/**
	 * Always reports failure at the current index and returns null.
	 */
	public Object parseObject(final String source, final ParsePosition position) {
		position.setErrorIndex(position.getIndex());
		return null;
	}

	/**
	 * Passes the shared calendar and whether time is shown to the synchronization, then drops the
	 * cached format.
	 */
	public void setBase(final Date date) {
		dateBaseSynch.setBase(calendar, date, showTime());
		format = null;
	}

	public void setHiddenSeparator(final Boolean hide) {
		hiddenseparator = hide;
		format = null;
	}

	/**
	 * Registers the value with the synchronization before measuring, then divides the millisecond
	 * offset by the scale. With time shown, 90 s after the base gives 90.0; date-only, two days
	 * after gives 2.0.
	 */
	public double toDouble(final Date inValue) {
		if (inValue == null)
			return Double.NaN;
		dateBaseSynch.setBase(calendar, inValue, showTime());
		return ((double) (inValue.getTime() - dateBaseSynch.baseDate.getTime())) / getScaleMillis();
	}

	public double toDouble(final String inString) throws ParseException {
		return toDouble(toDate(inString));
	}

	/**
	 * A ':' marks time and a '-' marks date, e.g. "2020-03-01 10:00" uses the date-time parser and
	 * "10:00" the time parser. Anything else is parsed as a date. A missing base type is set from
	 * what was found.
	 */
	public Date toDate(final String inString) throws ParseException {
		if (inString == null)
			return null;
		final boolean hasTime = inString.indexOf(':') >= 0;
		final boolean hasDate = inString.indexOf('-') >= 0;
		final Date date;
		if (hasDate && hasTime) {
			date = Format.DATETIME_PARSER.parse(inString);
			if (dateTime == null)
				setBaseFormat(DateTimeType.DATETIME);
		} else if (hasTime) {
			date = Format.TIME_PARSER.parse(inString);
			if (dateTime == null)
				setBaseFormat(DateTimeType.TIME);
		} else {
			date = Format.DATE_PARSER.parse(inString);
			if (dateTime == null)
				setBaseFormat(DateTimeType.DATE);
		}
		dateBaseSynch.setBase(calendar, date, showTime());
		// Time-only values are moved onto the base year and day so they share the base date.
		// Date-only values are set to 12:00, so rounding to the day is less likely to move them
		// across midnight.
		if (!hasDate) {
			calendar.setTime(date);
			calendar.set(Calendar.YEAR, dateBaseSynch.baseYear);
			calendar.set(Calendar.DAY_OF_YEAR, dateBaseSynch.baseDay);
			return calendar.getTime();
		} else if (!hasTime) {
			calendar.setTime(date);
			calendar.set(Calendar.HOUR_OF_DAY, 12);
			return calendar.getTime();
		} else
			return date;
	}


}
