package com.qualara.vis.util.format;

import com.qualara.vis.exception.IncompatibleDomainException;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.specification.format.DateTimeFormatSpecification;
import com.qualara.vis.specification.format.DateTimeType;
import com.qualara.vis.specification.format.ElapsedTimeFormatSpecification;
import com.qualara.vis.util.Range;
import com.qualara.vis.util.StringTemplateExpression;

import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.ParsePosition;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Formats a date as the time elapsed since a base date, filling the tokens yyyy, MM, dd, HH, mm
 * and ss in a pattern; the smallest unit in the pattern carries the fraction and larger units hold
 * whole counts.
 */
public class VisElapsedTimeFormat extends VisFormat {
	private final NumberFormat timePartFormatter;
	private final NumberFormat datePartFormatter;

	/*
	 * Order of this array is important.
	 */
	private final static String[] TOKENS = new String[] { "ss", "mm", "HH",
			"dd", "MM", "yyyy" };

	/*
	 * Keep grouped with TOKENS to maintain synchronization.
	 */
	private final static int SECOND = 1;
	/**
	 * These levels are compared with lowestLevel, and setLowestLevelAndFlags assigns the same
	 * numbers as literals, so both must be changed together.
	 */
	private final static int MINUTE = 2;
	private final static int HOUR = 3;
	private final static int DAY = 4;
	private final static int MONTH = 5;
	private final static int YEAR = 7;

	/*
	 * Number of seconds in a day, used to convert from the ElapsedTime instances to decimal
	 * minutes, hours, and days.
	 */
	private static final double SECONDS_PER_DAY = 60 * 60 * 24;
	private static final double SECONDS_PER_HOUR = 60 * 60;
	private static final double SECONDS_PER_MINUTE = 60;

	private Map map;
	private boolean isYears;
	private boolean isMonths;
	private int lowestLevel;
	private StringTemplateExpression stringTemplateExpression;
	private String pattern;

	/*
	 * Declare the String tokens so we can check them for null at the same time
	 * we check for their existence in the pattern.
	 */
	private String yearToken;
	private String monthToken;
	private String dayToken;
	private String hourToken;
	private String minuteToken;
	private String secondToken;

	private Locale locale;

	private VisNumberFormat numberFormat;

	private VisDateFormat visDateFormat;
	private boolean isDefaultPattern;
	private Date baseDate;
	private double scaleMillis;
	private ElapsedTime elapsedTime;
	private ElapsedTime baseTime;
	private boolean isTime;

	public VisElapsedTimeFormat(ElapsedTimeFormatSpecification formatSpec,
			Calendar cal) {
		this(formatSpec, cal, Locale.getDefault(),
				new DateBaseSynchronization());
	}

	/**
	 * The order of the setup calls matters: the pattern tokens must be found before the lowest
	 * level and isTime are set, and visDateFormat must exist before setBase and the scale lookup
	 * use it.
	 */
	public VisElapsedTimeFormat(ElapsedTimeFormatSpecification formatSpec,
			Calendar cal, Locale locale,
			DateBaseSynchronization dateBaseSynchronization) {
		super(IncompatibleDomainException.DATE, locale);
		this.locale = locale;

		// Set up the integer part formatter.
		this.timePartFormatter = NumberFormat.getInstance(locale);
		// Time parts are padded to two digits unless padding is explicitly turned off; a null
		// setting pads.
		if (!Boolean.FALSE.equals(formatSpec.getPadTime())) {
			this.timePartFormatter.setMinimumIntegerDigits(2);
		}

		// Set up the date part formatter
		this.datePartFormatter = NumberFormat.getInstance(locale);
		this.datePartFormatter.setMinimumIntegerDigits(1);

		// Create a map for the values to place in
		map = new HashMap();
		// Create the StringTemplateExpression
		setupStringTemplateExpression(formatSpec.getPattern());
		// Determine the lowest level value in the string.
		setLowestLevelAndFlags();
		// Create a VisDateFormat for handling base times
		makeVisDateFormat(dateBaseSynchronization);

		/*
		 * Create a VisNumberFormat for the lowest level unit in the pattern.
		 * Values at that level get formatted with this one.
		 */
		numberFormat = new VisNumberFormat(this.locale);
		numberFormat.setMinimumFractionDigits(0);
		Integer maxFractionDigits = formatSpec.getMaximumFractionDigits();
		if (maxFractionDigits != null) {
			numberFormat.setMaximumFractionDigits(maxFractionDigits.intValue());
		}
		if (isTime) {
			numberFormat.setMinimumIntegerDigits(2);
		}

		elapsedTime = ElapsedTime.getInstance(cal, isYears, isMonths);
		baseTime = ElapsedTime.getInstance(cal, isYears, isMonths);

		// setBase uses the epoch when no start time is given; baseDate is then left unset so that
		// copyRequiredFields can adopt the base of another format.
		setBase(formatSpec.getStartTime());
		if (formatSpec.getStartTime() == null) {
			baseDate = null;
		}

		visDateFormat.setBaseFormat(isTime ? DateTimeType.TIME
				: DateTimeType.DATETIME);
		// This replaces the scale that setLowestLevelAndFlags set earlier with the scale reported
		// by visDateFormat.
		scaleMillis = visDateFormat.getScaleMillis();
	}

	public VisFormat merge(VisFormat other) throws IncompatibleDomainException {
		if (other instanceof VisDateFormat) {
			VisDateFormat otherFormat = (VisDateFormat) other;
			visDateFormat.merge(otherFormat);
		} else if (other instanceof VisElapsedTimeFormat) {
			VisElapsedTimeFormat otherOgdtf = (VisElapsedTimeFormat) other;
			visDateFormat.merge(otherOgdtf.visDateFormat);
		}
		return this;
	}

	public void copyRequiredFields(VisFormat other) {
		if (other instanceof VisDateFormat) {
			VisDateFormat otherFormat = (VisDateFormat) other;
			visDateFormat.copyRequiredFields(other);
			if (baseDate == null) {
				scaleMillis = otherFormat.getScaleMillis();
				setBase(otherFormat.getBaseDate());
			}
		}
	}

	public void setRange(Range range) {
		// We don't need to do anything for time value
	}

	// TODO: It should never be necessary to force this in a date so disregard
	// this for the time being.
	public void setLeastDigits(int leastDigits, boolean alwaysDisplay) {
	}

	// Convert a value from the chart display pattern to a number.
	public double toDouble(String source) throws VisualizationException {
		return visDateFormat.toDouble(source);
	}

	public String format(double double1) {
		return format(doubleToDate(double1));
	}

	/**
	 * The double counts units of scaleMillis from the base date. For example, with a 1000 ms
	 * scale, 90.5 becomes base + 90500 ms.
	 */
	private Date doubleToDate(double d) {
		if (baseDate == null) {
			return new Date((long) (d * scaleMillis));
		}
		return new Date(baseDate.getTime() + (long) (d * scaleMillis));
	}

	public Object parseObject(String source, ParsePosition pos) {
		return visDateFormat.parseObject(source, pos);
	}

	public double dateToDouble(Date date) {
		return visDateFormat.dateToDouble(date);
	}

	public boolean getElapsedTime() {
		return isTime;
	}

	public VisDateFormat getVisDateFormat() {
		return visDateFormat;
	}

	/**
	 * A null date means the epoch. The base is passed to visDateFormat and to baseTime so that
	 * both measure from the same point.
	 */
	void setBase(Date date) {
		baseDate = date == null ? new Date(0) : date;
		visDateFormat.setBase(baseDate);
		baseTime.setDate(baseDate);
	}

	private void makeVisDateFormat(
			DateBaseSynchronization dateBaseSynchronization) {
		if (isDefaultPattern) {
			// If the defaultPattern is true, we don't have a pattern string.
			DateTimeFormatSpecification formatSpec = new DateTimeFormatSpecification();
			formatSpec.setBaseFormat(DateTimeType.TIME);
			formatSpec.setShowHour(Boolean.TRUE);
			formatSpec.setShowMinute(Boolean.TRUE);
			formatSpec.setShowSecond(Boolean.TRUE);
			visDateFormat = new VisDateFormat(formatSpec,
					this.locale, dateBaseSynchronization);
		} else {
			// Create a default VisDateFormat
			visDateFormat = new VisDateFormat(dateBaseSynchronization,
					this.locale);
		}
	}

	/**
	 * Tokens are wrapped as $[token]$ for StringTemplateExpression. yyyy is replaced before the
	 * others, so "yyyy-MM-dd HH:mm:ss" becomes "$[yyyy]$-$[MM]$-$[dd]$ $[HH]$:$[mm]$:$[ss]$".
	 */
	private void setupStringTemplateExpression(String unparsedPattern) {
		/*
		 * Create a variable for holding the pattern as it gets modified to suit
		 * our purposes.
		 */
		this.pattern = unparsedPattern;
		isDefaultPattern = unparsedPattern == null;

		/*
		 * If unparsedPattern is null, use the default pattern, but don't label
		 * the tokens yet.
		 */
		if (isDefaultPattern) {
			this.pattern = "HH:mm:ss";
		}

		/*
		 * Replace the tokens in TOKENS with $[token]$ if they are present in
		 * the pattern string. Save the string values of the tokens.
		 */
		yearToken = getTokenAndReplaceInPattern(TOKENS[5]);
		monthToken = getTokenAndReplaceInPattern(TOKENS[4]);
		dayToken = getTokenAndReplaceInPattern(TOKENS[3]);
		hourToken = getTokenAndReplaceInPattern(TOKENS[2]);
		minuteToken = getTokenAndReplaceInPattern(TOKENS[1]);
		secondToken = getTokenAndReplaceInPattern(TOKENS[0]);

		// Create the StringTemplateExpression from the valid tokens.
		stringTemplateExpression = new StringTemplateExpression(pattern);
	}

	/**
	 * Returns null when the token is not in the pattern. String.split takes a regular expression,
	 * which these letter tokens satisfy.
	 */
	private String getTokenAndReplaceInPattern(String token) {
		// Make sure the token exists and update the pattern.
		if (!isValidTokenInPattern(token)) {
			return null;
		}

		String[] split = pattern.split(token);
		String s = new StringBuffer().append("$[").append(token).append("]$")
				.toString();
		// split drops trailing empty strings, so a pattern that ends with the token comes back as
		// one piece, and a pattern made only of the token comes back with none; these two branches
		// put the trailing token back.
		if (split.length == 0) {
			pattern = s;
		} else if (split.length == 1) {
			pattern = new StringBuffer().append(split[0]).append(s).toString();
		} else {
			pattern = split[0];
			for (int i = 1; i < split.length; i++) {
				pattern = new StringBuffer().append(pattern).append(s).append(
						split[i]).toString();
			}
		}
		return token;
	}

	private boolean isValidTokenInPattern(String formatToken) {
		return pattern.indexOf(formatToken) != -1;
	}

	/**
	 * Takes the difference in whichever direction gives a positive value, then adds a leading "-"
	 * when the date is before the base.
	 */
	public String format(Date date) {
		elapsedTime.setDate(date);
		boolean isNegative = (baseDate == null ? 0L : baseDate.getTime()) > date.getTime();
		ElapsedTime diff;
		if (isNegative) {
			diff = elapsedTime.getElapsedTime(baseTime);
		} else {
			diff = baseTime.getElapsedTime(elapsedTime);
		}

		if (yearToken != null) {
			String yearString;
			if (lowestLevel == YEAR) {
				yearString = numberFormat.format(diff.getAsDecimalYears());

			} else {
				yearString = datePartFormatter.format(diff.getYears());
			}
			map.put(yearToken, yearString);
		}

		if (monthToken != null) {
			String monthString;
			if (lowestLevel == MONTH) {
				monthString = numberFormat.format(diff.getAsDecimalMonths());
			} else {
				monthString = datePartFormatter.format(diff.getMonths());
			}
			map.put(monthToken, monthString);
		}

		// Accumulate the total time difference in seconds.
		double time = diff.getSeconds();

		// Handle days
		if (dayToken != null) {
			double div = time / SECONDS_PER_DAY;
			if (lowestLevel == DAY) {
				// Only do as days, no further reduction
				map.put(dayToken, numberFormat.format(div));
			} else {
				// Result goes to this level and further. Only
				// whole days.
				int days;
				// Truncating toward zero keeps whole units from rounding up past the value. For
				// example, 1.75 days shows 1 day, and 18 hours are carried to the next level.
				if (div < 0.0) {
					days = (int) Math.ceil(div);
				} else {
					days = (int) Math.floor(div);
				}
				map.put(dayToken, datePartFormatter.format(days));
				// Reduce time to take out the days processed.
				time = time - (days * SECONDS_PER_DAY);
			}
		}

		// Handle hours
		if (hourToken != null) {
			double div = time / SECONDS_PER_HOUR;
			if (lowestLevel == HOUR) {
				// Only do as hours, no further reduction
				map.put(hourToken, numberFormat.format(div));
			} else {
				// Result goes to this level and further. Only
				// whole hours.
				int hours;
				if (div < 0.0) {
					hours = (int) Math.ceil(div);
				} else {
					hours = (int) Math.floor(div);
				}
				map.put(hourToken, timePartFormatter.format(hours));
				// Reduce time to take out the hours processed.
				time = time - (hours * SECONDS_PER_HOUR);
			}
		}

		// Handle minutes
		if (minuteToken != null) {
			double div = time / SECONDS_PER_MINUTE;
			if (lowestLevel == MINUTE) {
				// Only do as minutes, no further reduction
				map.put(minuteToken, numberFormat.format(div));
			} else {
				// Result goes to this level and further. Only
				// whole minutes.
				int minutes;
				if (div < 0.0) {
					minutes = (int) Math.ceil(div);
				} else {
					minutes = (int) Math.floor(div);
				}
				map.put(minuteToken, timePartFormatter.format(minutes));
				// Reduce time to take out the minutes processed.
				time = time - (minutes * SECONDS_PER_MINUTE);
			}
		}

		// Handle seconds
		if (secondToken != null) {
			// Result assigned to this level
			if (lowestLevel == SECOND) {
				// When seconds are the lowest unit they carry the fraction through numberFormat;
				// otherwise the leftover seconds use the padded time formatter.
				map.put(secondToken, numberFormat.format(time));
			} else {
				map.put(secondToken, timePartFormatter.format(time));
			}
		}

		String retVal = stringTemplateExpression.evaluate(map);
		if (isNegative) {
			retVal = new StringBuffer().append("-").append(retVal).toString();
		}
		return retVal;
	}

	/**
	 * With no token present the level falls back to YEAR (7). isTime is true only when the pattern
	 * has no year, month or day, and it then selects a scale of seconds instead of days.
	 */
	private void setLowestLevelAndFlags() {
		/*
		 * Find the lowest level mentioned.
		 */
		if (null != secondToken) {
			lowestLevel = 1;
		} else if (null != minuteToken) {
			lowestLevel = 2;
		} else if (null != hourToken) {
			lowestLevel = 3;
		} else if (null != dayToken) {
			lowestLevel = 4;
		} else if (null != monthToken) {
			lowestLevel = 5;
		} else {
			lowestLevel = 7;
		}
		isMonths = (null != monthToken);
		isYears = (null != yearToken);
		isTime = !isYears && !isMonths && null == dayToken;

		scaleMillis = isTime ? 1000 : 24 * 60 * 60 * 1000;
	}

	public DateFormat getCanonicalFormatter() {
		return visDateFormat.getCanonicalFormatter();
	}
}
