package com.qualara.vis.specification.format;

/**
 * Fields shared by duration and date-time formats, each kept as an attribute on the specification.
 */
public class ElapsedTimeFormatSpecification extends FormatSpecification {
    private static final String DAYPADDING = "dayPadding";
    private static final String HOURPADDING = "hourPadding";
    private static final String MINUTEPADDING = "minutePadding";
    /**
     * Protected so the date-time subclass can set second padding and era with the same attribute
     * names.
     */
    protected static final String SECONDPADDING = "secondPadding";
    protected static final String SHOWERA = "showEra";
    private static final String SHOWYEAR = "showYear";
    private static final String SHOWDAY = "showDay";
    private static final String SHOWHOUR = "showHour";
    private static final String SHOWMINUTE = "showMinute";
    private static final String SHOWSECOND = "showSecond";
    private static final String SHOWMILLIS = "showMillis";
    /**
     * Holds a DateTimeType value; the getter converts it back through the enumerated lookup.
     */
    private static final String BASEFORMAT = "baseFormat";

    public DateTimeType getBaseFormat() {
        return (DateTimeType) getAttributeAsEnumerated(BASEFORMAT, DateTimeType.class);
    }

    public void setBaseFormat(DateTimeType dateTime) {
        setAttribute(BASEFORMAT, dateTime);
    }

    public Boolean getDayPadding() {
        return getAttributeAsBoolean(DAYPADDING);
    }

    public void setDayPadding(Boolean padding) {
        setAttribute(DAYPADDING, padding);
    }

    public Boolean getHourPadding() {
        return getAttributeAsBoolean(HOURPADDING);
    }

    public void setHourPadding(Boolean padding) {
        setAttribute(HOURPADDING, padding);
    }

    public Boolean getMinutePadding() {
        return getAttributeAsBoolean(MINUTEPADDING);
    }

    public void setMinutePadding(Boolean padding) {
        setAttribute(MINUTEPADDING, padding);
    }

    /**
     * No setter here for second padding; DateTimeFormatSpecification supplies it.
     */
    public Boolean getSecondPadding() {
        return getAttributeAsBoolean(SECONDPADDING);
    }

    public Boolean getShowDay() {
        return getAttributeAsBoolean(SHOWDAY);
    }

    public void setShowDay(Boolean showDay) {
        setAttribute(SHOWDAY, showDay);
    }

    public Boolean getShowHour() {
        return getAttributeAsBoolean(SHOWHOUR);
    }

    public void setShowHour(Boolean showHour) {
        setAttribute(SHOWHOUR, showHour);
    }

    /**
     * Boolean getters return null when an attribute was never set, so callers must tell unset
     * apart from false.
     */
    public Boolean getShowMillis() {
        return getAttributeAsBoolean(SHOWMILLIS);
    }

    public void setShowMillis(Boolean showMillis) {
        setAttribute(SHOWMILLIS, showMillis);
    }

    public Boolean getShowMinute() {
        return getAttributeAsBoolean(SHOWMINUTE);
    }

    public void setShowMinute(Boolean showMinutes) {
        setAttribute(SHOWMINUTE, showMinutes);
    }

    public Boolean getShowSecond() {
        return getAttributeAsBoolean(SHOWSECOND);
    }

    public void setShowSecond(Boolean showSeconds) {
        setAttribute(SHOWSECOND, showSeconds);
    }

    public Boolean getShowYear() {
        return getAttributeAsBoolean(SHOWYEAR);
    }

    public void setShowYear(Boolean showYear) {
        setAttribute(SHOWYEAR, showYear);
    }
}
