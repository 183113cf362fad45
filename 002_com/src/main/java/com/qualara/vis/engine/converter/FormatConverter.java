/*
 * Turns a chart item's format child into a number, string or date-time format specification.
 * makeSpec allows at most one of the numberFormat, stringFormat and dateTimeFormat children and
 * delegates to the matching builder. The number builder reads optional attributes through helpers
 * that return null when an attribute is absent and throw BadParameterException for values that do
 * not parse. The date-time builder derives its base format from which of the dateFormat and
 * timeFormat children exist, then fills in date fields and then time fields, in that order.
 */
package com.qualara.vis.engine.converter;

import com.qualara.vis.engine.converter.parser.ChartItem;
import com.qualara.vis.exception.BadParameterException;
import com.qualara.vis.exception.UniqueSpecificationExpectedException;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.specification.format.DateTimeFormatSpecification;
import com.qualara.vis.specification.format.DateTimeType;
import com.qualara.vis.specification.format.DayRepresentationType;
import com.qualara.vis.specification.format.FormatSpecification;
import com.qualara.vis.specification.format.HourRepresentationType;
import com.qualara.vis.specification.format.MonthRepresentationType;
import com.qualara.vis.specification.format.NumberFormatSpecification;
import com.qualara.vis.specification.format.StringFormatSpecification;
import com.qualara.vis.specification.format.UnitRuleSpecification;
import com.qualara.vis.util.ParameterUtil;

import java.util.Iterator;
import java.util.List;

public class FormatConverter {

	/**
	 * Returns null when the item is null or has none of the three format children.
	 */
	public static FormatSpecification makeSpec(ChartItem item) throws VisualizationException {
		if (item != null) {
			ChartItem nfItem = item.getChild("numberFormat");
			ChartItem sfItem = item.getChild("stringFormat");
			ChartItem dfItem = item.getChild("dateTimeFormat");
			boolean numberExists = (nfItem != null);
			boolean stringExists = (sfItem != null);
			boolean dateExists = (dfItem != null);
			// Any pair counts as a conflict; for example numberFormat together with dateTimeFormat
			// matches the second clause and throws.
			if ((numberExists && stringExists) || (numberExists && dateExists) || (stringExists && dateExists)) {
				throw new UniqueSpecificationExpectedException("format", item.getIdType());
			}
			if (numberExists) {
				return makeNumberSpecFromChartItem(nfItem);
			}
			if (stringExists) {
				return makeStringSpecFromChartItem(sfItem);
			}
			if (dateExists) {
				return makeSpecFromChartItem(dfItem);
			}
		}
		return null;
	}

	
	/**
	 * Set the formatting parameters within the number formatter specification using the given chart item.
	 * @param nfi Chart item with formatting parameters.
	 * @return A new number formatter specification.
	 * @throws VisualizationException 
	 */
	private static NumberFormatSpecification makeNumberSpecFromChartItem(ChartItem nfi) throws VisualizationException {
		// Values read through the nullable helpers are passed as null when absent, while
		// "hiddenseparator" goes through ChartItem's own boolean getter instead.
		NumberFormatSpecification result = new NumberFormatSpecification();
		result.setMinimumFractionDigits(getAttributeAsInteger(nfi, "minimumFractionDigits"));
		result.setMaximumFractionDigits(getAttributeAsInteger(nfi, "maximumFractionDigits"));
		result.setMinimumIntegerDigits(getAttributeAsInteger(nfi, "minimumIntegerDigits"));
		result.setMaximumIntegerDigits(getAttributeAsInteger(nfi, "maximumIntegerDigits"));
		result.setUseGrouping(getAttributeAsBoolean(nfi, "useGrouping"));
		result.setPrefix(nfi.getAttribute("prefix"));
		result.setSuffix(nfi.getAttribute("suffix"));
		result.setHiddenSeparator(nfi.getAttributeAsBoolean("hiddenseparator"));
		result.setHideNegatives(getAttributeAsBoolean(nfi, "hideNegatives"));
		result.setNegativesOutside(getAttributeAsBoolean(nfi, "negativesOutside"));
		result.setScalingFactor(getAttributeAsDouble(nfi, "scalingFactor"));
		result.setNegativesInParentheses(getAttributeAsBoolean(nfi, "negativesInParentheses"));
		result.setUseScientific(getAttributeAsScientific(nfi, "scientific"));
		// Separate from the scalingFactor attribute above, each scalingFactor child defines one
		// unit rule, kept in child order.
		List list = nfi.getChildren("scalingFactor");
		for (Iterator i = list.iterator(); i.hasNext();) {
			ChartItem item = (ChartItem)i.next();
			double factor = item.getAttributeAsDouble("factor");
			// The factor must be strictly positive, so 0 or -1 throws; factor "1000" with suffix
			// "K" and no prefix becomes a rule of 1000.0 with a null prefix.
			if (factor <= 0) {
				throw new BadParameterException("factor", Double.toString(factor), item.getIdType());
			}
			String prefix = item.getAttribute("prefix");
			String suffix = item.getAttribute("suffix");
			result.addNumberRuleSpecification(new UnitRuleSpecification(new Double(factor), prefix, suffix));
		}
		return result;
	}

	/**
	 * Three-way setting: "auto" or absent gives null, "always" gives TRUE, "never" gives FALSE;
	 * anything else, including "Always", throws.
	 */
	private static Boolean getAttributeAsScientific(ChartItem nfi, String attribute) throws BadParameterException {
		String value = nfi.getAttribute(attribute, "auto");
		if (value.equals("auto")) {
			return null;
		}
		else if (value.equals("always")) {
			return Boolean.TRUE;
		}
		else if (value.equals("never")) {
			return Boolean.FALSE;
		}
		else {
			throw new BadParameterException(attribute, value);
		}
	}


	/**
	 * Absent gives null; "1e3" parses to 1000.0, while "abc" makes Double.valueOf fail and is
	 * reported as a BadParameterException.
	 */
	private static Double getAttributeAsDouble(ChartItem nfi, String attribute) throws BadParameterException {
		String value = nfi.getAttribute(attribute);
		if (value != null) {
			try {
				return Double.valueOf(value);
			}
			catch (Exception e) {
				throw new BadParameterException(attribute, value);			
			}
		}
		return null;
	}

	/**
	 * Never throws: absent gives null, "true" in any case gives TRUE, and any other text gives
	 * FALSE.
	 */
	private static Boolean getAttributeAsBoolean(ChartItem nfi, String attribute) {
		String value = nfi.getAttribute(attribute);
		if (value == null) {
			return null;
		}
		return Boolean.valueOf(value);
	}

	/**
	 * Integer.valueOf accepts only whole numbers, so "2.5" is reported as a bad parameter.
	 */
	private static Integer getAttributeAsInteger(ChartItem nfi, String attribute) throws BadParameterException {
		String value = nfi.getAttribute(attribute);
		if (value != null) {
			try {
				return Integer.valueOf(value);
			}
			catch (Exception e) {
				throw new BadParameterException(attribute, value);			
			}
		}
		return null;
	}

	
	private static StringFormatSpecification makeStringSpecFromChartItem(ChartItem sfi) {
		StringFormatSpecification result = new StringFormatSpecification();
		// Unlike the number format, an absent prefix or suffix becomes an empty string rather than
		// null.
		result.setPrefix(sfi.getAttribute("prefix", ""));
		result.setSuffix(sfi.getAttribute("suffix", ""));
		result.setHiddenSeparator(sfi.getAttributeAsBoolean("hiddenseparator"));
		return result;
	}
	

	/**
     * Set the formatting parameters within the date time formatter specification using the given chart item.
     * @param dfi Chart item with formatting parameters.
     * @return A new date time formatter specification.
	 * @throws VisualizationException 
     */
	private static DateTimeFormatSpecification makeSpecFromChartItem(ChartItem dfi) throws VisualizationException {
		
		ChartItem df = dfi.getChild("dateFormat");
		ChartItem tf = dfi.getChild("timeFormat");
		
		boolean showDate = (df != null);
		boolean showTime = (tf != null);
		
		DateTimeFormatSpecification result = new DateTimeFormatSpecification();
		// Both children give DATETIME, only time gives TIME, only date gives DATE, and neither
		// also gives DATETIME, but then no field setters run.
		if (showDate && showTime) {
			result.setBaseFormat(DateTimeType.DATETIME);
		}
		else if (showTime) {
			result.setBaseFormat(DateTimeType.TIME);
		}
		else if (showDate) {
			result.setBaseFormat(DateTimeType.DATE);
		}
		else {
			result.setBaseFormat(DateTimeType.DATETIME);
		}
		result.setPrefix(dfi.getAttribute("prefix", ""));
		result.setSuffix(dfi.getAttribute("suffix", ""));
		result.setHiddenSeparator(dfi.getAttributeAsBoolean("hiddenseparator"));
		
		// Date parameters must be applied before time parameters because setDateParameters resets
		// every show flag, time ones included.
		if (showDate) {
			setDateParameters(df, result);
		}
		
		if (showTime) {
			setTimeParameters(tf, result);
		}

		return result;
	}
	
	/**
     * Set the date parameters within the formatter specification.
     * @param dateFormat Chart item with specification details for the date.
     * @param formatter Format specification.
     */
	private static void setDateParameters(ChartItem dateFormat, DateTimeFormatSpecification formatter) {
		// Resetting all flags, hour, minute, second and millis included, means a date-only format
		// shows no time parts, while a later setTimeParameters call can still turn them back on.
		formatter.setShowDay(Boolean.FALSE);
		formatter.setShowDayOfWeek(Boolean.FALSE);
		formatter.setShowEra(Boolean.FALSE);
		formatter.setShowHour(Boolean.FALSE);
		formatter.setShowMillis(Boolean.FALSE);
		formatter.setShowMinute(Boolean.FALSE);
		formatter.setShowMonth(Boolean.FALSE);
		formatter.setShowQuarter(Boolean.FALSE);
		formatter.setShowSecond(Boolean.FALSE);
		formatter.setShowWeek(Boolean.FALSE);
		formatter.setShowYear(Boolean.FALSE);

		ChartItem item;
		item = dateFormat.getChild("dayOfWeek");
		if (item != null) {
			formatter.setShowDayOfWeek(Boolean.TRUE);
			formatter.setDayOfWeekAbbreviation(getAbbreviation(item));
		}
		
		item = dateFormat.getChild("dayOfMonth");
		if (item != null) {
			formatter.setShowDay(Boolean.TRUE);
			formatter.setDayType(DayRepresentationType.MONTH);
			formatter.setDayPadding(getPadding(item));
		}
		
		// When both day children are present, dayOfYear is read second and its day type and
		// padding win.
		item = dateFormat.getChild("dayOfYear");
		if (item != null) {
			formatter.setShowDay(Boolean.TRUE);
			formatter.setDayType(DayRepresentationType.YEAR);
			formatter.setDayPadding(getPadding(item));
		}
		
		item = dateFormat.getChild("week");
		if (item != null) {
			formatter.setShowWeek(Boolean.TRUE);
			formatter.setWeekPadding(getPadding(item));
			formatter.setWeekSuffix(item.getAttribute("suffix", ""));
		}
		
		item = dateFormat.getChild("month");
		if (item != null) {
			formatter.setShowMonth(Boolean.TRUE);
			// fill="true" gives a padded month number; without it the plain number is used.
			formatter.setMonth(ParameterUtil.get(getPadding(item), false)? MonthRepresentationType.PADDED_NUMBER : MonthRepresentationType.NUMBER);
		}
		
		item = dateFormat.getChild("monthName");
		if (item != null) {
			formatter.setShowMonth(Boolean.TRUE);
			// monthName is read after month and overrides it; the identity test works because
			// getAbbreviation returns only the Boolean constants, with long="true" giving the long
			// name.
			formatter.setMonth(getAbbreviation(item) == Boolean.FALSE ? MonthRepresentationType.LONG_NAME : MonthRepresentationType.SHORT_NAME);
		}
		
		item = dateFormat.getChild("year");
		if (item != null) {
			formatter.setShowYear(Boolean.TRUE);
			// The abbreviation flag is the inverse of showCentury.
			formatter.setYearAbbreviation(getCenturyAttribute(item));
		}
		
		item = dateFormat.getChild("quarter");
		if (item != null) {
			formatter.setShowQuarter(Boolean.TRUE);
			formatter.setQuarterPrefix(item.getAttribute("prefix", ""));
			formatter.setQuarterSuffix(item.getAttribute("suffix", ""));
		}
		
		item = dateFormat.getChild("era");
		if (item != null) {
			formatter.setShowEra(Boolean.TRUE);
		}
	}

	private static Boolean getAbbreviation(ChartItem item) {
		// long="true" means no abbreviation; absent or false means abbreviate.
		return item.getAttributeAsBoolean("long") ? Boolean.FALSE : Boolean.TRUE;
	}

	private static Boolean getCenturyAttribute(ChartItem item) {
		return item.getAttributeAsBoolean("showCentury") ? Boolean.FALSE : Boolean.TRUE;
	}

	/**
     * Set the time parameters within the formatter specification.
     * @param timeFormat Chart item with specification details for the time.
     * @param formatter Format specification.
     */
	private static void setTimeParameters(ChartItem timeFormat, DateTimeFormatSpecification formatter) {
		// Unlike the date setter, this resets nothing, so for a time-only format the flags of
		// absent time children keep whatever value the new specification started with.
		ChartItem item = timeFormat.getChild("hour");
		if (item != null) {
			formatter.setShowHour(Boolean.TRUE);
			formatter.setHourFormat(get24Attribute(item));
			formatter.setHourPadding(getPadding(item));
		}
		
		item = timeFormat.getChild("minute");
		if (item != null) {
			formatter.setShowMinute(Boolean.TRUE);
			formatter.setMinutePadding(getPadding(item));
		}
		
		item = timeFormat.getChild("second");
		if (item != null) {
			formatter.setShowSecond(Boolean.TRUE);
			formatter.setSecondPadding(getPadding(item));
			// Milliseconds can be switched on only through a second child.
			formatter.setShowMillis(item.getAttributeAsBoolean("milliseconds"));
		}
	}

	/**
	 * showAMPM takes precedence: with both flags true the result is AMPM, and with neither it is
	 * AS_12.
	 */
	private static HourRepresentationType get24Attribute(ChartItem item) {
		boolean ampm = item.getAttributeAsBoolean("showAMPM");
		boolean twentyFour = item.getAttributeAsBoolean("twentyFour");
		if (ampm) {
			return HourRepresentationType.AMPM;
		}
		else {
			if (twentyFour) {
				return HourRepresentationType.AS_24;
			}
			else {
				return HourRepresentationType.AS_12;
			}
		}
	}

	private static Boolean getPadding(ChartItem item) {
		// Always a non-null constant: TRUE only when fill is true.
		return item.getAttributeAsBoolean("fill") ? Boolean.TRUE : Boolean.FALSE;
	}

}
