package com.qualara.vis.util.format;

import com.qualara.vis.exception.DataNotNumericException;
import com.qualara.vis.exception.IncompatibleDomainException;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.specification.format.DateTimeFormatSpecification;
import com.qualara.vis.specification.format.DateTimeType;
import com.qualara.vis.specification.format.DayRepresentationType;
import com.qualara.vis.specification.format.HourRepresentationType;
import com.qualara.vis.specification.format.MonthRepresentationType;
import com.qualara.vis.util.Log;
import com.qualara.vis.util.Range;
import com.qualara.vis.util.SMath;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.FieldPosition;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

/**
 * This provides format services for VisDate objects and is described in
 * VisDataValue.VisDate.
 * <p>
 * The base date for the format will be set if no base date is set for the
 * synch object. Adjustment to a format will never change this date.
 **/
public class VisDateFormat extends VisFormat implements DateFormatter
    {
     
    /**
    * Intended to be a local date only.
    **/
    public static final String ISO_DATE_PATTERN = "yyyy-MM-dd";
    /**
     * These shared parsers are static SimpleDateFormat instances, which hold mutable state between
     * calls.
     */
    public static final DateFormat DATE_PARSER = new SimpleDateFormat(VisDateFormat.ISO_DATE_PATTERN);
    
    /**
    * Intended to be a local time only.
    **/   
    public static final String ISO_TIME_PATTERN      = "HH:mm:ss.SSS";
    public static final DateFormat TIME_PARSER  = new SimpleDateFormat(VisDateFormat.ISO_TIME_PATTERN);
    
    /**
    * Intended to be a local dateTime only.
    **/
    public static final String ISO_DATETIME_PATTERN = "yyyy-MM-dd'T'HH:mm:ss.SSS";
    public static final DateFormat DATETIME_PARSER = new SimpleDateFormat(VisDateFormat.ISO_DATETIME_PATTERN);
    
    
    private final Calendar calendar;
    private static final String QUARTER_TAG_STRING = "QQQQQQQQQQ";
    private static final long SCALE_MILLIS_FROM_SECOND = 1000;
    private static final long SCALE_MILLIS_FROM_DAY = 24*60*60*1000;

    private boolean useEra = false;
    private String quarterPrefix = "";
    private String quarterPostfix = "";

    

    /**
     * key is the single letter symbol from
     * 'QGyMdhHmsSEDawkK', the value is a string of zero or more symbols,
     * for example {'m'-"mm"}.
     * The symbols are those used within the java Date/Time formatting
     * system. The possible symbols can be made up of zero or more of the
     * following
     *
     * <pre>
     * Symbol Meaning        Presentation      Example
     * ------ -------        ------------      -------
     * G      era designator (Text)            AD
     * y      Year           (Number)          1996
     * M      Month in year  (Text & Number)   July & 07
     * d      Day            (Number)          10
     * h      Hour in am/pm  (Number, 1-12)    12
     * H      Hour in day    (Number, 0-23)    0
     * m      Minute in hour (Number)          30
     * s      Second in min  (Number)          55
     * S      Millisecond    (Number)          978
     * E      Day in week    (Text)            Tuesday
     * D      Day in year    (Number)          189
     * w      Week in year   (Number)          27
     * a      am/pm marker   (Text)            PM
     * k      Hour in day    (Number, 1-24)    24
     * K      Hour in am/pm  (Number, 0-11)    0
     * </pre>
     *
     * The interpretation of the symbols is not done here. We just need them
     * to make sure that there are no double sequences. Apart from that we
     * add nothing and they just get coupled up to their data values.
     *
     * Note that in many cases a value is shared. For example in both the
     * 'M' and 'w' entries the same symbol is used to represent the
     * different meaning a single letter can have.
     **/
    private final Map elements = new HashMap();
    private static final char[] symbolsToTranslate = "QGyMdhHmsSEDawkK".toCharArray();

    /**
    * Shared synchronization of the base date.
    **/
    final DateBaseSynchronization dateBaseSynch;
    private final char decimalSeparator;

    /**
     * An enumeration designating whether the format shows a date, an
     * individual time or both.
     **/
    private DateTimeType dateTime;
    private boolean isQuarterUsed;

    /**
    * Create the base object. This is really just a complex pattern
    * holder and the base date of 0 will never be used unless someone
    * does something to this object.
    **/
    public VisDateFormat(DateBaseSynchronization dateBaseSynch, Locale locale)
        {
        super(IncompatibleDomainException.DATE, locale);
        this.dateBaseSynch = dateBaseSynch;

        // This calendar is reused by parsing, base setting and quarter formatting, so those calls
        // share its state.
        calendar = Calendar.getInstance(locale);

            {
            DecimalFormat pf;
            try
                {
                // The locale's number format is not guaranteed to be a DecimalFormat.
                pf = (DecimalFormat) NumberFormat.getNumberInstance(getLocale());
                }
            catch (Exception ex)
                {
                pf = new DecimalFormat();
                }
            this.decimalSeparator = pf.getDecimalFormatSymbols().getDecimalSeparator();
            }
        }

    
    /**
     * Get the canonical formatter matching the date time type.
     * @return Return the ISO format matching the type.
     */
    public DateFormat getCanonicalFormatter()
        {
        if(dateTime==DateTimeType.TIME)
            {
            return VisDateFormat.TIME_PARSER;
            }            
        if(dateTime==DateTimeType.DATE)
            {
            return VisDateFormat.DATE_PARSER;
            }
        return VisDateFormat.DATETIME_PARSER;
        }

    public VisDateFormat(DateTimeFormatSpecification dateFormatSpec, 
                         Locale locale, DateBaseSynchronization dateBaseSynch)
        {
        this(dateBaseSynch, locale);
        // The base type must be set before showDate and showTime below, which read it to decide
        // which field groups to apply.
        setBaseFormat(dateFormatSpec.getBaseFormat());
        setPrefix(dateFormatSpec.getPrefix());
        setSuffix(dateFormatSpec.getSuffix());
            
        // Date fields are applied in order; useQuarter comes after useMonth and useWeek and so
        // takes over their slots when shown.
        if (showDate())
            {
            useDayOfWeek(dateFormatSpec.getShowDayOfWeek(), 
                         dateFormatSpec.getDayOfWeekAbbreviation());

            useDay(dateFormatSpec.getShowDay(), 
                   dateFormatSpec.getDayType(), 
                   dateFormatSpec.getDayPadding());

            useWeek(dateFormatSpec.getShowWeek(), 
                    dateFormatSpec.getWeekPadding());

            useMonth(dateFormatSpec.getShowMonth(), 
                     dateFormatSpec.getMonth());
        
            useYear(dateFormatSpec.getShowYear(), 
                    dateFormatSpec.getYearAbbreviation());

            useQuarter(dateFormatSpec.getShowQuarter(), 
                       dateFormatSpec.getQuarterPrefix(), 
                       dateFormatSpec.getQuarterSuffix());

            useEra(dateFormatSpec.getShowEra());

            }

        if (showTime())
            {
            useHour(dateFormatSpec.getShowHour(),
                    dateFormatSpec.getHourFormat(), 
                    dateFormatSpec.getHourPadding());

            useMinute(dateFormatSpec.getShowMinute(), 
                      dateFormatSpec.getMinutePadding());

            useSecond(dateFormatSpec.getShowSecond(), 
                      dateFormatSpec.getSecondPadding());

            // useMillis must follow useSecond because it extends the stored second format.
            useMillis(dateFormatSpec.getShowMillis());
            }
        }
        
    private boolean showDate()
        {
        return (dateTime==DateTimeType.DATE || dateTime==DateTimeType.DATETIME);
        }

    private boolean showTime()
        {
        return (dateTime==DateTimeType.TIME || dateTime==DateTimeType.DATETIME);
        }
        
    /**
     * Create a default format.
     * @param type The type of format to create.
     **/
    public void setBaseFormat(DateTimeType type)
        {
        // A null type falls back to DATETIME, so dateTime is never null after this call.
        if (type != null)
            {
            this.dateTime = type;
            }
        else
            {
            this.dateTime = DateTimeType.DATETIME;
            }
        }

    /**
     * Set the range of the formatted values. This is a no op
     * at present as it looks like we can get all we want out of a java
     * date/time pattern.
     */
    public void setRange(Range range)
        {
        }

    /**
     * Set the field widths for the formatted strings. This is a no op
     * at present as it looks like we can get all we want out of a java
     * date/time pattern.
     */
    public void setLeastDigits(int leastDigits, boolean fixedWidth)
        {
        }

    /**
     * Convert string to value.
     **/
    public double stringToDouble(String s) throws java.text.ParseException
        {
        return dateToDouble(stringToDate(s));
        }

    /**
    * Convert from a date to a double value.
    **/
    public double dateToDouble(Date date)
        {
        //Missing date
        if (date == null)
            {
            return Double.NaN;
            }

        // Account for days of date for times without date.
        dateBaseSynch.setBase(calendar, date, showTime());
        //Scale from the specified base date.
        return ((date.getTime() - dateBaseSynch.baseDate.getTime())
                /
                getScaleMillis());
        }

    /**
    * Convert from a string to the ISO date representation.
    **/
    public Date stringToDate(String s) throws java.text.ParseException
        {
        if (s == null)
            {
            return null;
            }

        // The kind of string is inferred from its characters alone: ':' means a time is present
        // and '-' means a date is present.
        boolean timePresent = (s.indexOf(':')>=0);
        boolean datePresent = (s.indexOf('-')>=0);
        Date date;
        if (datePresent && timePresent)
            {
            date = DATETIME_PARSER.parse(s);
            // The type is set from the first parsed string only when it is still null; after that
            // the string's own type does not change it.
            if(dateTime==null)
                {
                setBaseFormat(DateTimeType.DATETIME);
                }
            }
        else if (timePresent)
            {
            date = TIME_PARSER.parse(s);
            if(dateTime==null)
                {
                setBaseFormat(DateTimeType.TIME);
                }
            }
        else
            {
            date = DATE_PARSER.parse(s);
            if(dateTime==null)
                {
                setBaseFormat(DateTimeType.DATE);
                }
            }
        // Setting the base before the adjustments lets a time-only string take the base's year and
        // day below.
        dateBaseSynch.setBase(calendar, date, showTime());
        // A time-only string parses onto the parser's epoch day, so it is moved onto the base day
        // to be comparable with dated values.
        if (!datePresent)
            {
            //Date will be a day relative to the base date.
            this.calendar.setTime(date);

            this.calendar.set(Calendar.YEAR, this.dateBaseSynch.baseYear);
            this.calendar.set(Calendar.DAY_OF_YEAR, this.dateBaseSynch.baseDay);
            return this.calendar.getTime();
            }

        // A date-only string is placed at noon, so a shift of a few hours does not move it to
        // another day.
        if (!timePresent)
            {
            //Set the time to noon.
            this.calendar.setTime(date);
            this.calendar.set(Calendar.HOUR_OF_DAY, 12);
            return this.calendar.getTime();
            }
        return date;
        }

    /**
    * Convert from a double value to a date.
    **/
    public Date doubleToDate(double value)
        {
        if (Double.isNaN(value))
            {
            return null;
            }
        
        // Without a base date a number has no reference point, so null is returned.
        if (this.dateBaseSynch.baseDate == null)
            {
            return null;
            }

        //Scale from the specified base date.
        long ref = dateBaseSynch.baseDate.getTime();
        // Inverse of dateToDouble; the result is rounded to whole milliseconds, so values finer
        // than one millisecond are lost.
        return new Date(ref + Math.round(value * getScaleMillis()));
        }

    private DateFormat getBaseFormat()
        {
        DateFormat df;
        if (dateTime == DateTimeType.DATETIME)
            {
            df = DateFormat.getDateTimeInstance(getDateStyle(), 
                                                getTimeStyle(), getLocale());
            }
        else if (dateTime == DateTimeType.TIME)
            {
            df = DateFormat.getTimeInstance(getTimeStyle(), getLocale());
            }
        else //Assume date only (unless we error).
            {
            df = DateFormat.getDateInstance(getDateStyle(), getLocale());
            }
        return df;
        }

    @Override
    public VisFormat merge(VisFormat format) throws IncompatibleDomainException
        {
        // Any other VisDateFormat is accepted and this format is returned unchanged; nothing from
        // the other format is copied in.
        if (!(format instanceof VisDateFormat))
                {
                throw new IncompatibleDomainException(this.getType(),
                                  format.getType());
                 }
        return this;
        }

    /**
     * Get the pattern from an underlying implementation. If this returns null
     * the the caller must go with some other method. 
     * @return Return a string specifying the date format in the style
     * used by the underlying implementation.
     **/
    public String getPattern()
        {
        // Only a SimpleDateFormat exposes a pattern; other locale formats yield null.
        DateFormat df = getBaseFormat();
        if (df instanceof SimpleDateFormat)
            {
            return makePattern(df);
            }
        return null;
        }

    /**
     * Number of milliseconds per unit of the double representation of a
     * date: 1000 (one second) for dates with times, or 86400000 (one day)
     * for date only.
     **/
    public double getScaleMillis()
        {
        if(showTime())
            {
            return SCALE_MILLIS_FROM_SECOND;
            }
        return SCALE_MILLIS_FROM_DAY;
        }

    public String getUnits()
        {
        // The units follow from the scale of the double representation.
        if(this.getScaleMillis() == SCALE_MILLIS_FROM_SECOND )
            {
            return "seconds";
            }
        return "days";
        }

    @Override
    public double toDouble(String s) throws VisualizationException
        {
        try
            {
            return stringToDouble(s);
            }
        catch (java.text.ParseException pex)
            {
            throw new DataNotNumericException("DateFormat", pex);
            }
        }

    //==========================================
    //==========  Convert from GPL  ============
    //==========================================
    /**
     * Show the day number. According to the GPL.
     **/
    public void useDay(Boolean showDay, 
                       DayRepresentationType dayFromYearStart, 
                       Boolean includeDatePadding)
        {
        // Only an explicit FALSE hides the day; null still shows it.
        if (Boolean.FALSE.equals(showDay))
            {
            return;
            }
            
        String format;
        if (dayFromYearStart == DayRepresentationType.YEAR)
            {
            format = Boolean.TRUE.equals(includeDatePadding)?"DDD":"D";
            }
        else
            {
            format = Boolean.TRUE.equals(includeDatePadding)?"dd":"d";
            }

        // Both day letters share one format, so whichever letter the locale pattern uses produces
        // the requested day-of-month or day-of-year form.
        this.elements.put("d", format);
        this.elements.put("D", format);
        }

    /**
     * Show the day of the week. According to the GPL.
     **/
    public void useDayOfWeek(Boolean showDayOfWeek, Boolean includeDayOfWeekAbbreviation)
        {
        if (showDayOfWeek != null && showDayOfWeek)
            {
            String format = "EEE";
            // Only an explicit FALSE gives the full day name; null keeps the abbreviation.
            if (includeDayOfWeekAbbreviation == Boolean.FALSE)
                {
                format = "EEEE";
                }
            this.elements.put("E", format);
            }
        }

    /**
     * Show the month. According to the GPL.
     **/
    public void useMonth(Boolean showMonthInYear, MonthRepresentationType representation)
        {
        if (Boolean.FALSE.equals(showMonthInYear))
            {
            return;
            }
        
        String format = "M";
        if (representation == MonthRepresentationType.PADDED_NUMBER)
            {
            format = "MM";
            }
        else if (representation == MonthRepresentationType.SHORT_NAME)
            {
            format = "MMM";
            }
        else if (representation == MonthRepresentationType.LONG_NAME)
            {
            format = "MMMM";
            }
        // The month format is also stored under "w", so a locale pattern that uses week-of-year
        // still shows the month; a later useWeek or useQuarter replaces both keys.
        this.elements.put("M", format);
        this.elements.put("w", format);
        }

    /**
     * show the quarter number.  This will be shoehorned from the Date format where there is only 
     *  M & w.  So this is an extra concatenation in the format to include the quarter number
     */
    public void useQuarter(Boolean showQuarter, String prefix, String postfix)
        {
        isQuarterUsed = showQuarter != null && showQuarter;
        if (!isQuarterUsed) return;
        // The quarter has no date-format letter, so a quoted literal tag takes the place of the
        // month or week slot and is swapped for the quarter number after formatting.
        String format = "'" + VisDateFormat.QUARTER_TAG_STRING + "'";
        // Putting the tag under both "M" and "w" means whichever of these letters the locale
        // pattern uses becomes the quarter; called after useMonth and useWeek, it overrides them.
        this.elements.put("M", format);
        this.elements.put("w", format);
        this.quarterPostfix = postfix;
        this.quarterPrefix = prefix;
        } 

    /**
     * Show the year. According to the GPL.
     **/
    public void useYear(Boolean showYearDate, Boolean abbreviateCentury)
        {
        if (Boolean.FALSE.equals(showYearDate))
            {
            return;
            }
        
        String format = "yy";
        // Only an explicit FALSE gives four digits; null keeps two.
        if (abbreviateCentury == Boolean.FALSE)
            {
            format = "yyyy";
            }
        this.elements.put("y", format);
        }

    /**
     * Show the era. According to the GPL.
     **/
    public void useEra(Boolean showEra)
        {
        if (showEra != null && showEra)
            {
            this.useEra = true;
            }
        }

    /**
     * Show the week number. According to the GPL.
     **/
    public void useWeek(Boolean showWeekNumber, Boolean padWeek)
        {
        if (showWeekNumber != null && showWeekNumber)
            {
            String format = "w";
            if (Boolean.TRUE.equals(padWeek))
                {
                format += "w";
                }
            // Replaces the month slot too, so week and month are never shown together; the last of
            // useMonth, useWeek and useQuarter to set these keys wins.
            this.elements.put("w", format);
            this.elements.put("M", format);
            }
        }

    /**
     * Show the hour. According to the GPL.
     **/
    public void useHour(Boolean showHour, HourRepresentationType showDayCycleAbbreviation, 
                        Boolean showTimePadding)
        {
        if (Boolean.FALSE.equals(showHour))
            {
            return;
            }
            
        //Convert the day cycle to an hour format.
        String hFormat = "h";
        // A null representation is treated as 24-hour.
        if (showDayCycleAbbreviation == HourRepresentationType.AS_24 ||
            showDayCycleAbbreviation == null)
            {
            hFormat = "H";
            }

        //Only show padded if padded is TRUE.
        if (Boolean.TRUE.equals(showTimePadding))
            {
            hFormat += hFormat;
            }
        this.elements.put("h", hFormat);

        // The k/K slot uses 1-24 (k) by default but 0-11 (K) for the 24-hour type.
        hFormat = "k";
        if (showDayCycleAbbreviation == HourRepresentationType.AS_24)
            {
            hFormat = "K";
            }

        //Only show padded if padded is TRUE.
        if (Boolean.TRUE.equals(showTimePadding))
            {
            hFormat += hFormat;
            }
        this.elements.put("k", hFormat);

        // H and K pad unless padding is explicitly FALSE, while h and k above pad only when it is
        // explicitly TRUE.
        String format = "H";
        if (Boolean.FALSE.equals(showTimePadding))
            {
            format = "H";
            }
        else
            {
            format = "HH";
            }
        this.elements.put("H", format);

        format = "K";
        if (Boolean.FALSE.equals(showTimePadding))
            {
            format = "K";
            }
        else
            {
            format = "KK";
            }
        this.elements.put("K", format);

        // The am/pm marker is kept only for the AMPM representation; otherwise the locale's "a" is
        // dropped.
        if (showDayCycleAbbreviation == HourRepresentationType.AMPM)
            {
            this.elements.put("a", "a");
            }
        }

    /**
     * Show the minute. According to the GPL.
     **/
    public void useMinute(Boolean showMinuteHour, Boolean showTimePadding)
        {
        if (Boolean.FALSE.equals(showMinuteHour))
            {
            return;
            }
            
        String format = "m";
        if (Boolean.FALSE.equals(showTimePadding))
            {
            format = "m";
            }
        else
            {
            format = "mm";
            }
        this.elements.put("m", format);
        }

    /**
     * Show the second. According to the GPL.
     **/
    public void useSecond(Boolean showSecond, Boolean showTimePadding)
        {
        if (Boolean.FALSE.equals(showSecond))
            {
            return;
            }

        String format = "ss";
        if (Boolean.FALSE.equals(showTimePadding))
            {
            format = "s";
            }
        this.elements.put("s", format);
        }

    /**
     * Show the milliseconds as a fraction of the second. According to the GPL.
     **/
    public void useMillis(Boolean showMilliseconds)
        {
        if (showMilliseconds != null && showMilliseconds)
            {
            String format = "SSS";
            String secFormat = (String) this.elements.get("s");
            if (secFormat != null)
                {
                // The locale's decimal separator is inserted as a plain character, for example
                // "ss" becomes "ss.SSS"; milliseconds appear only if a second format was already
                // stored, so useSecond must run first.
                secFormat += decimalSeparator + format;
                this.elements.put("s", secFormat);
                }
            }
        }

    /**
     * Starts SHORT, moves to MEDIUM if a month is shown by name (three or more M's) and to FULL if
     * a weekday is shown; FULL is never lowered again.
     */
    private int getDateStyle()
        {
        int dateStyle = DateFormat.SHORT;
        Iterator iter = this.elements.values().iterator();
        while (iter.hasNext())
            {
            String format = (String) iter.next();
            if (dateStyle == DateFormat.SHORT 
                && format.length() > 2 && format.startsWith("M"))
                {
                dateStyle = DateFormat.MEDIUM ;
                }
            if (format.startsWith("E"))
                {
                dateStyle = DateFormat.FULL;
                }
            }
        return dateStyle;
        }

    /**
     * FULL unless a stored format contains 's', then LONG.
     */
    private int getTimeStyle()
        {
        int timeStyle = DateFormat.FULL;
        Iterator iter = this.elements.values().iterator();
        while (iter.hasNext())
            {
            String format = (String) iter.next();
            if (format.indexOf("s") >= 0)
                {
                timeStyle = DateFormat.LONG ;
                }
            }
        return timeStyle;
        }

    /**
     * Choose the calendar field and step for ticks over the given span,
     * measured in seconds when times are shown and in days otherwise.
     **/
    public TickIncrement getTickField(double span)
        {
        // Day spans are clamped to at least one day, so very short date-only spans still tick
        // daily.
        return showTime()?getTimeTickField(span):getDayTickField(Math.max(1, span));
        }

    private static TickIncrement getTimeTickField(double span)
        {
        if (span < 0.01)
            {
            return new TickIncrement(Calendar.MILLISECOND, 1); // ms
            }
        if (span < 0.02)
            {
            return new TickIncrement(Calendar.MILLISECOND, 10); // 10ms
            }
        if (span < 0.07)
            {
            return new TickIncrement(Calendar.MILLISECOND, 50); // 50ms
            }
        if (span < 0.2)
            {
            return new TickIncrement(Calendar.MILLISECOND, 100); // 100ms
            }
        if (span < 0.5)
            {
            return new TickIncrement(Calendar.MILLISECOND, 250); // 250ms
            }
        if (span < 1.5)
            {
            return new TickIncrement(Calendar.SECOND, 1);
            }
        if (span < 10)
            {
            return new TickIncrement(Calendar.SECOND, 5);
            }
        if (span < 25)
            {
            return new TickIncrement(Calendar.SECOND, 15);
            }
        if (span < 50)
            {
            return new TickIncrement(Calendar.SECOND, 30);
            }
        if (span < 90)
            {
            return new TickIncrement(Calendar.MINUTE, 1);
            }
        if (span < 10*60)
            {
            return new TickIncrement(Calendar.MINUTE, 5);
            }
        if (span < 25*60)
            {
            return new TickIncrement(Calendar.MINUTE, 15);
            }
        if (span < 50*60)
            {
            return new TickIncrement(Calendar.MINUTE, 30);
            }
        if (span < 13*60*60)
            {
            return new TickIncrement(Calendar.HOUR, 1);
            }
        if (span < 25*60*60)
            {
            return new TickIncrement(Calendar.HOUR, 3);
            }
        // Spans longer than about a day are converted from seconds to days and handled by the day
        // table.
        return getDayTickField(span / 24 / 60 / 60);
        }

    private static TickIncrement getDayTickField(double span)
        {
        if (span < 5)
            {
            return new TickIncrement(Calendar.DAY_OF_YEAR, 1);
            }
        if (span < 14)
            {
            return new TickIncrement(Calendar.WEEK_OF_YEAR, 1);
            }
        if (span < 28)
            {
            return new TickIncrement(Calendar.WEEK_OF_YEAR, 2);
            }
        // Only spans from 28 to just under 29 days use four-week steps.
        if (span < 29)
            {
            return new TickIncrement(Calendar.WEEK_OF_YEAR, 4);
            }
        if (span < 90)
            {
            return new TickIncrement(Calendar.MONTH, 1);
            }
        if (span < 180)
            {
            return new TickIncrement(Calendar.MONTH, 3);
            }
        if (span < 365)
            {
            return new TickIncrement(Calendar.MONTH, 6);
            }
        if (span < 2 * 365)
            {
            return new TickIncrement(Calendar.YEAR, 1);
            }
        if (span < 5 * 365)
            {
            return new TickIncrement(Calendar.YEAR, 2);
            }
        if (span < 10 * 365)
            {
            return new TickIncrement(Calendar.YEAR, 5);
            }
        if (span < 25 * 365)
            {
            return new TickIncrement(Calendar.YEAR, 10);
            }
        if (span < 50 * 365)
            {
            return new TickIncrement(Calendar.YEAR, 25);
            }
        if (span < 100 * 365)
            {
            return new TickIncrement(Calendar.YEAR, 50);
            }
        if (span < 200 * 365)
            {
            return new TickIncrement(Calendar.YEAR, 100);
            }
        if (span < 500 * 365)
            {
            return new TickIncrement(Calendar.YEAR, 200);
            }
        if (span < 1000 * 365)
            {
            return new TickIncrement(Calendar.YEAR, 500);
            }
        if (span < 7500 * 365)
            {
            return new TickIncrement(Calendar.YEAR, 1000);
            }
        // Beyond 7500 years the step is a power of ten scaled by the span; for example 20000 years
        // gives order 10^ceil(log10(2666.7)) = 10000 and a step of round(2) * 10000 = 20000 years.
        double order = Math.pow(10, Math.ceil(SMath.log10(span / 7.5 / 365)));
        return new TickIncrement(Calendar.YEAR, Math.round(span / 365 / order) * order);
        }

    /**
     * This clears the fields beyond the field that the delta applies
     * to including the "base" field since we want to add the base field.
     **/
    public void clearFieldsUpTo(Calendar calendar, TickIncrement tickIncrement)
        {
     
        // Set up from the shared base date but not read afterwards.
        Calendar baseCal = Calendar.getInstance(this.getLocale());
        baseCal.setTime(this.dateBaseSynch.baseDate);

        // Fields are processed from finest to coarsest; finer ones are cleared and the tick field
        // itself is snapped to a multiple of the delta.
        calendar.clear(Calendar.MILLISECOND);
        clear(tickIncrement, calendar, Calendar.SECOND);
        clear(tickIncrement, calendar, Calendar.MINUTE);
        copyField(tickIncrement, calendar, Calendar.HOUR_OF_DAY);
             calendar.clear(Calendar.HOUR);
        calendar.clear(Calendar.AM_PM);
             calendar.clear(Calendar.DAY_OF_WEEK_IN_MONTH);
        calendar.clear(Calendar.DAY_OF_WEEK);
        copyField(tickIncrement, calendar, Calendar.DAY_OF_YEAR);
        copyField(tickIncrement, calendar, Calendar.DAY_OF_MONTH);
        calendar.clear(Calendar.WEEK_OF_MONTH);
        copyField(tickIncrement, calendar, Calendar.WEEK_OF_YEAR);
        copyField(tickIncrement, calendar, Calendar.MONTH);
        copyField(tickIncrement, calendar, Calendar.YEAR);
        }

    /**
     * Clears the field if it is finer than the increment field; for the
     * increment field itself, snaps the value back to a multiple of the delta.
     **/
    private static void clear(TickIncrement tickIncrement, Calendar calendar, int field)
        {
        // Calendar field constants are compared numerically to decide which field is finer.
        if (tickIncrement.field < field)
            {
            calendar.clear(field);
            }
        else if (tickIncrement.field == field)
            {
                    // Subtracting value modulo delta rounds down; for example minute 47 with a 15
                    // minute delta moves back 2 to minute 45.
                    int value = calendar.get(field);
                    
                    calendar.add(tickIncrement.field,
                                    -value % tickIncrement.delta);
            }
        }

    private static void copyField(TickIncrement tickIncrement, Calendar calendar, int field)
        {
        // For a year increment snap the year to a multiple of the interval.
        if (tickIncrement.field == Calendar.YEAR && field == Calendar.YEAR)
            {
            int year;
            // Era 1 is AD in the Gregorian calendar, where the year is rounded down; in the other
            // era years count backwards, so ceil keeps the snap on the earlier side.
            if (calendar.get(Calendar.ERA) == 1)
                year = (int) (Math.floor(calendar.get(Calendar.YEAR) / (double) tickIncrement.delta) * tickIncrement.delta);
            else
                year = (int) (Math.ceil(calendar.get(Calendar.YEAR) / (double) tickIncrement.delta) * tickIncrement.delta);
                
            calendar.set(field, year);
            }
        else
            {
                if (tickIncrement.field < field)
                {
                calendar.clear(field);
                }
            }
        }

    Date getBaseDate()
        {
        return this.dateBaseSynch.baseDate;
        }
    //===================================

    public static class TickIncrement
        {
        public final int field;
        public final int delta;

        private TickIncrement(int field, double delta)
            {
            this.field = field;
            // The delta is rounded and kept at least 1, so a step never collapses to zero.
            this.delta = Math.max((int) Math.round(delta), 1);
            }
        }

    /**
     * Rebuilds the locale's pattern by replacing each field letter with the format stored in
     * elements; letters with no stored format are dropped, and runs of one letter are replaced
     * once.
     */
    private String makePattern(DateFormat format)
        {
        String p = ((SimpleDateFormat) format).toPattern();
        StringBuffer buffer = new StringBuffer();
        char last = 0;
        boolean quote = false;
        for(int i = 0; i < p.length(); i++)
            {
            char c = p.charAt(i);
            // Quoted literal text is copied unchanged up to and including the closing quote.
            if(quote)
                {
                buffer.append(c);
                if(c == '\'')
                    {
                    quote = false;
                    }
                }
            else
                {
                if(c == '\'')
                    {
                    buffer.append(c);
                    quote = !quote;
                    }
                else
                    {
                    // A non-field character is appended only if it differs from the last one kept,
                    // so separators left beside dropped fields do not pile up.
                    if(!isPossible(c))
                        {
                        //General text (somewhat).
                        int len = buffer.length();
                        if(len > 0)
                            {
                            char lastChar = buffer.charAt(len - 1);
                            if(c != lastChar)
                                {
                                buffer.append(c);
                                }
                            //If lastChar = ':' or '/' and we add a space
                            //then eliminate the last one.
                            if(c == ' ' && (lastChar == ':' || lastChar =='/' ))
                                {
                                buffer.deleteCharAt(len - 1);
                                }
                            }
                        }
                    else if(last != c)
                        {
                        //We now need a set of replacements.
                        String match = getMatch(c);
                        if(match != null)
                            {
                            buffer.append(match);
                            }
                        }
                    }
                }
            // last tracks the raw pattern character, not the buffer, so a run is detected even
            // when its replacement was null.
            last = c;
            }


        String out = tidyPattern(buffer.toString());

        // The era is appended after tidying so the trailing-metacharacter trim cannot remove the
        // space before it.
        if (useEra)
            {
            out += " G";
            }

        return out;
        }

    /**
     * Get rid of metacharacters that don't add anything yet annoy like hell.
     * @param in A pattern.
     * @return A less annoying pattern.
     **/
    private static String tidyPattern(String in)
        {
        //Strip off leading/trailing metacharacters
        int a = 0;
        while(a < in.length() && !isPossible(in.charAt(a)))
            {
            a++;
            }
        int b = in.length();
        while(b > 0 && !isPossible(in.charAt(b - 1)))
            {
            b--;
            }


        // Quoted markers are compared literally, so the replacements only strip the punctuation or
        // space that the locale pattern leaves right after the quarter marker, for example
        // "'QQQQQQQQQQ'/yy" becomes "'QQQQQQQQQQ'yy".
        return in.substring(a, b).replaceAll(" , ", ", ").
            replaceAll(": " , " ").
            replaceAll("'" + VisDateFormat.QUARTER_TAG_STRING + "'/", "'" + VisDateFormat.QUARTER_TAG_STRING + "'") . // peel off annoying punctuation after quarter marker
            replaceAll("'" + VisDateFormat.QUARTER_TAG_STRING + "',", "'" + VisDateFormat.QUARTER_TAG_STRING + "'") . // peel off annoying punctuation after quarter marker
            replaceAll("'" + VisDateFormat.QUARTER_TAG_STRING + "' ", "'" + VisDateFormat.QUARTER_TAG_STRING + "'");     // peel off annoying punctuation after quarter marker
        }

    //------------
    // Match the character with one of ours.
    //------------
    private String getMatch(char element)
        {
        Iterator iterator = this.elements.keySet().iterator();
        while(iterator.hasNext())
            {
            String key = (String) iterator.next();
            // Keys are single letters, so comparing the first character matches the key exactly.
            if(key.charAt(0) == element)
                {
                return (String) this.elements.get(key);
                }
            }
        return null;
        }

    //------------
    // Is the symbol possible?
    //------------
    private static boolean isPossible(char element)
        {
        for(int q = 0; q < symbolsToTranslate.length; q++)
            {
            if(element == symbolsToTranslate[q])
                {
                return true;
                }
            }
        // A quote counts as a field character so quoted literals are not merged or trimmed as
        // separators.
        return element == '\'';
        }

    public void useFormatIfUnformatted(VisFormat format)
        throws VisualizationException
        {
        if(format instanceof VisDateFormat)
            {
            VisDateFormat otherFormat = (VisDateFormat) format;
            // Elements are copied only when this format has none, so a format already set up is
            // never overwritten.
            if(this.elements.size() == 0)
                {
                this.elements.putAll(otherFormat.elements);
                }
            return;
            }
        throw new IncompatibleDomainException(this.getType(),
                                              format.getType());
        }

    public static DateBaseSynchronization makeSynchronization()
        {
        return new DateBaseSynchronization();
        }


    /**
    * Copy any required fields suitable for this class type from the suppled format.
    * In this case the baseDate is the only required field.
    **/
    public void copyRequiredFields(VisFormat vf)
        {
        //Propogate the base date.
        if (this.dateBaseSynch.baseDate == null)
            {
            this.dateBaseSynch.baseDate = ((VisDateFormat) vf).dateBaseSynch.baseDate;
            }
        }

    @Override
    public String format(double value)
        {
        return this.format(this.doubleToDate(value));
        }

    @Override
    public StringBuffer format(Object obj, StringBuffer toAppendTo, FieldPosition pos)
        //This is outside the standard format specification because we also want to work on internal doubles.
        //This calls format(Date) to perform the main work.
        {
        if (obj != null)
            {
            if (obj instanceof Date)
                {
                // Dates return straight away; other types fall through to the shared return.
                return toAppendTo.append(this.format((Date) obj));
                }
            if (obj instanceof Number)
                {
                toAppendTo.append(this.format(((Number) obj).doubleValue()));
                }
            else if(obj instanceof Formatable)
                {
                toAppendTo.append(((Formatable) obj).format(new com.qualara.vis.util.format.Format(getLocale())));
                }
            else //All other types are parsed from their string form.
                {
                try
                    {
                    Date date = this.stringToDate(obj.toString());
                    toAppendTo.append(this.format(date));
                    }
                catch(Exception pex) //ParseException
                    {
                    Log.warning("VisDateFormat", "format(date)", "Parse Error: " + pex.getMessage());
                    }
                }
            }
        return toAppendTo;
        }

    /**
    * This has exposed implementation and is used to extract the formatted 
    * date aspects of an obj. The other format specifics might not be covered.
    * In general this should be avoided and only to be used for emulations.
    **/
    private String format(Date date)
        {
        // A null date, including a NaN value or an unset base, formats as an empty string with no
        // prefix or suffix.
        if (date == null)
            {
            return "";
            }

        // The pattern is rebuilt for each call, so changes to elements show up on the next format.
        DateFormat df = getBaseFormat();
        if (df instanceof SimpleDateFormat)
            {
            //We need to apply the pattern built from the elements. This may
            //be dangerous since the user might have overridden the display.
            ((SimpleDateFormat) df).applyPattern(this.makePattern(df));
            }
        //Otherwise the pattern is hidden within the formatting.

        String out = df.format(date);
        if (this.isQuarterUsed)
            {
            // Replace the quarter marker with the quarter number.
            this.calendar.setTime(date);
            // Subtracting the minimum keeps the month zero-based even if the calendar's first
            // month is not numbered zero, so months 0..11 map to quarters 1..4.
            int month = this.calendar.get(Calendar.MONTH) - this.calendar.getMinimum(Calendar.MONTH);
            int quarter_num = (month/3)+1;

            // The marker text survives formatting because it sits inside quotes in the pattern;
            // replacing it afterwards turns, for example, an August date into quarter 3 ((7/3)+1
            // with zero-based months).
            out = out.replaceAll(VisDateFormat.QUARTER_TAG_STRING, this.getQuarterString(quarter_num));
            }
        
        return this.getPrefix() + out + this.getSuffix();
        }

    
    /** build the quarter string.  in general it is quarterPrefix + number + quarterPostfix, leaving out those not specified
    */
    private String getQuarterString(int quarter_num)
        {
        String q_string;
        
        // A null prefix or postfix is simply left out around the quarter number.
        if (this.quarterPrefix == null)
            q_string = "" + quarter_num;  
        else
            q_string = this.quarterPrefix + quarter_num; 
        
        if (this.quarterPostfix != null)
            q_string = q_string + this.quarterPostfix;
        
        return q_string; 
        }
    
    /**
     * Parsing is not supported; this always reports an error at the start position.
     **/
    @Override
    public Object parseObject(String source, ParsePosition pos)
        {
        // The index is left unchanged, so callers see the parse as failed with no text consumed.
        pos.setErrorIndex(pos.getIndex());
        return null;
        }

    public boolean baseDateIsSet()
    	{
    	return (this.dateBaseSynch.baseDate != null);
    	}
    
    /**
     * Get whether we're showing a date, a time or both.
     * @return Return a date time type.
     **/
    public DateTimeType getDateTimeType()
        {
        return this.dateTime;
        }

    /**
     * Make the base date time format. This will consider the value and
     * determine if it contains an hour, minute, second or a date field.
     * If combinations of the date and time fields are present this
     * will return a 'dateAndTime'.
     * @param value The date string.
     * @return Return the date time type.
     **/
    public static DateTimeType makeBaseFormat(String value)
        {
        // These are pattern letters, not values; any of them present marks a date or time field.
        String dateFields = "yEDdwM";
        String timeFields = "kKhHms";
        boolean showDate = false;
        boolean showTime = false;

        //Check to determine the existence of date fields.
        for(int q = 0; q < dateFields.length(); q++)
            {
            if(value.indexOf(dateFields.charAt(q)) >= 0)
                {
                showDate = true;
                break;
                }
            }

        for(int q = 0; q < timeFields.length(); q++)
            {
            if(value.indexOf(timeFields.charAt(q)) >= 0)
                {
                showTime = true;
                break;
                }
            }

        //Return the appropriate date/time type.
        if (showDate && showTime)
            {
            return DateTimeType.DATETIME;
            }
        else if (showDate)
            {
            return DateTimeType.DATE;
            }
        else if (showTime)
            {
            return DateTimeType.TIME;
            }
        // A string with no recognised field letters is treated as date and time.
        return DateTimeType.DATETIME;
        }

    public void setBase(Date base)
        {
        this.dateBaseSynch.setBase(this.calendar, base, showTime());
        }

    }
