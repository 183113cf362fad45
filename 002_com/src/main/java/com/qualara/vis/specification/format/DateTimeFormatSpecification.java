package com.qualara.vis.specification.format;

/**
 * Adds calendar parts such as quarter, month, week and day of week to the elapsed-time fields it
 * inherits.
 */
public class DateTimeFormatSpecification extends ElapsedTimeFormatSpecification {
    private static final String DAYOFMONTHPADDING = "dayOfMonthPadding";
    private static final String WEEKPADDING = "weekPadding";
    private static final String DAYOFWEEKABBREVIATION = "dayOfWeekAbbreviation";
    private static final String DAYTYPE = "dayType";
    private static final String HOURFORMAT = "hourFormat";
    private static final String MONTHFORMAT = "monthFormat";
    private static final String QUARTERPREFIX = "quarterPrefix";
    private static final String QUARTERSUFFIX = "quarterSuffix";
    private static final String WEEKSUFFIX = "weekSuffix";
    private static final String YEARABBREVIATION = "yearAbbreviation";
    private static final String SHOWQUARTER = "showQuarter";
    private static final String SHOWMONTH = "showMonth";
    private static final String SHOWWEEK = "showWeek";
    private static final String SHOWDAYOFWEEK = "showDayOfWeek";

    /**
     * Getter only; no setter for day-of-month padding here, so this attribute can only come from
     * parsed input.
     */
    public Boolean getDayOfMonthPadding() {
        return getAttributeAsBoolean(DAYOFMONTHPADDING);
    }

    public Boolean getDayOfWeekAbbreviation() {
        return getAttributeAsBoolean(DAYOFWEEKABBREVIATION);
    }

    public DayRepresentationType getDayType() {
        return (DayRepresentationType) getAttributeAsEnumerated(DAYTYPE, DayRepresentationType.class);
    }

    public HourRepresentationType getHourFormat() {
        return (HourRepresentationType) getAttributeAsEnumerated(HOURFORMAT, HourRepresentationType.class);
    }

    /**
     * Backed by the monthFormat attribute; the accessor name differs from the XML name.
     */
    public MonthRepresentationType getMonth() {
        return (MonthRepresentationType) getAttributeAsEnumerated(MONTHFORMAT, MonthRepresentationType.class);
    }

    public String getQuarterPrefix() {
        return getAttributeAsString(QUARTERPREFIX);
    }

    public String getQuarterSuffix() {
        return getAttributeAsString(QUARTERSUFFIX);
    }

    public String getWeekSuffix() {
        return getAttributeAsString(WEEKSUFFIX);
    }

    public Boolean getShowDayOfWeek() {
        return getAttributeAsBoolean(SHOWDAYOFWEEK);
    }

    /**
     * SHOWERA and SECONDPADDING are declared protected in the parent so this class can read and
     * write them.
     */
    public Boolean getShowEra() {
        return getAttributeAsBoolean(SHOWERA);
    }

    public Boolean getShowMonth() {
        return getAttributeAsBoolean(SHOWMONTH);
    }

    public Boolean getShowQuarter() {
        return getAttributeAsBoolean(SHOWQUARTER);
    }

    public Boolean getShowWeek() {
        return getAttributeAsBoolean(SHOWWEEK);
    }

    public Boolean getWeekPadding() {
        return getAttributeAsBoolean(WEEKPADDING);
    }

    public Boolean getYearAbbreviation() {
        return getAttributeAsBoolean(YEARABBREVIATION);
    }

    public void setDayOfWeekAbbreviation(Boolean abbreviation) {
        setAttribute(DAYOFWEEKABBREVIATION, abbreviation);
    }

    public void setDayType(DayRepresentationType dayRepresentation) {
        setAttribute(DAYTYPE, dayRepresentation);
    }

    public void setHourFormat(HourRepresentationType hourRepresentation) {
        setAttribute(HOURFORMAT, hourRepresentation);
    }

    public void setMonth(MonthRepresentationType monthRepresentation) {
        setAttribute(MONTHFORMAT, monthRepresentation);
    }

    public void setQuarterPrefix(String prefix) {
        setAttribute(QUARTERPREFIX, prefix);
    }

    public void setQuarterSuffix(String suffix) {
        setAttribute(QUARTERSUFFIX, suffix);
    }

    public void setWeekSuffix(String suffix) {
        setAttribute(WEEKSUFFIX, suffix);
    }

    /**
     * The setter lives here while the getter is in the parent; both use the same attribute name.
     */
    public void setSecondPadding(Boolean padding) {
        setAttribute(SECONDPADDING, padding);
    }

    public void setShowDayOfWeek(Boolean b) {
        setAttribute(SHOWDAYOFWEEK, b);
    }

    public void setShowEra(Boolean showEra) {
        setAttribute(SHOWERA, showEra);
    }

    public void setShowMonth(Boolean showMonth) {
        setAttribute(SHOWMONTH, showMonth);
    }

    public void setShowQuarter(Boolean showQuarters) {
        setAttribute(SHOWQUARTER, showQuarters);
    }

    public void setShowWeek(Boolean showWeek) {
        setAttribute(SHOWWEEK, showWeek);
    }

    public void setWeekPadding(Boolean padding) {
        setAttribute(WEEKPADDING, padding);
    }

    public void setYearAbbreviation(Boolean abbreviation) {
        setAttribute(YEARABBREVIATION, abbreviation);
    }
}
