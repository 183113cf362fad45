package com.qualara.vis.util.format;

import com.qualara.vis.specification.format.DateTimeFormatSpecification;
import com.qualara.vis.specification.format.DateTimeType;
import com.qualara.vis.specification.format.DayRepresentationType;
import com.qualara.vis.specification.format.FormatSpecification;
import com.qualara.vis.specification.format.HourRepresentationType;
import com.qualara.vis.specification.format.MonthRepresentationType;
import com.qualara.vis.util.SMath;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

/**
 * Formats and parses dates as values relative to a base date held in a shared
 * synchronization object.
 *
 * Quarter and week-suffix formats are not supported by SimpleDateFormat, so they
 * are written into the pattern as quoted tag strings and replaced with the real
 * quarter or week text after formatting (see useQuarter, useWeek and
 * getQuarterString).
 */
public class DateFormatterHelper 
{
    //Letters in the format string that are supported by this class.
    //Do not intermix these letters with other letters
    private static final String SYMBOLS = "QGyMdhHmsSEDawkK";
    //These are string substitutions for what SimpledDataFormat would not recognize
    private static final String QUARTER_TAG_STRING = "QQQQQQQQQQ";
    private static final String WK_TAG_STRING = "WWWWWWWWWW";
    //Constants about time scale in millis
    private static final long SCALE_MILLIS_FROM_SECOND = 1000;
    private static final long SCALE_MILLIS_FROM_DAY = 1000*60*60*24;
    //The chars to translate when pattern formatting
    private static final char[] symbolsToTranslate = SYMBOLS.toCharArray();
    
    //The base date maintained by the synchronization object
    private final DateBaseSynchronization dateBaseSynch;
    //The calendar being used for various conversions
    private final Calendar calendar;
    //The elements for this formatter's format
    private final Map elements = new HashMap();
    //The separator for decimals
    private final char decimalSeparator;
    //The current locale for this format
    private final Locale locale;
    
    //State variables
    private boolean useEra = false;
    private String quarterPrefix = "";
    private String quarterPostfix = "";
    private DateTimeType dateTime;
    private boolean isQuarterUsed;
    private String weekSuffixe ="WK";
    private boolean isWeekSuffixed;
    
    private Boolean hiddenseparator = null; //when TRUE, separators other than the fields are stripped from the pattern
            
    //Tick increments for a time axis; delta is given in seconds
    public static TickDateIncrement getTimeTickField(double delta)
    {
        if(delta < 0.01) 
            return new TickDateIncrement(Calendar.MILLISECOND, 1);
        else if(delta < 0.02)
            return new TickDateIncrement(Calendar.MILLISECOND, 10);
        else if(delta < 0.07)
            return new TickDateIncrement(Calendar.MILLISECOND, 50);
        else if(delta < 0.2) 
            return new TickDateIncrement(Calendar.MILLISECOND, 100);
        else if(delta < 0.5)
            return new TickDateIncrement(Calendar.MILLISECOND, 250);
        
        else if(delta < 1.5)
            return new TickDateIncrement(Calendar.SECOND, 1); //1 sec
        else if(delta < 10)
            return new TickDateIncrement(Calendar.SECOND, 5); //5 sec
        else if(delta < 25)
            return new TickDateIncrement(Calendar.SECOND, 15); //15 sec
        else if(delta < 50)
            return new TickDateIncrement(Calendar.SECOND, 30); //30 sec
        
        else if(delta < 90)
            return new TickDateIncrement(Calendar.MINUTE, 1); //1 min
        else if(delta < 10*60)
            return new TickDateIncrement(Calendar.MINUTE, 5); //5 min
        else if(delta < 25*60)
            return new TickDateIncrement(Calendar.MINUTE, 15); //15 min
        else if(delta < 50*60)
            return new TickDateIncrement(Calendar.MINUTE, 30); //30 min
        
        else if(delta < 13*60*60)
            return new TickDateIncrement(Calendar.HOUR, 1);  //1 hour
        else if(delta < 25*60*60)
            return new TickDateIncrement(Calendar.HOUR, 3);  //3 hours
            
        else 
            return getDayTickField(delta/24/60/60);
    }
    
    //Tick increments for a date axis (days, weeks, months, years); delta is given in days
    private static TickDateIncrement getDayTickField(double delta) 
    {
        if(delta < 5)
            return new TickDateIncrement(Calendar.DAY_OF_YEAR, 1); //1 Day
        else if(delta < 14)
            return new TickDateIncrement(Calendar.WEEK_OF_YEAR, 1); //1 week
        else if(delta < 2 * 14)
            return new TickDateIncrement(Calendar.WEEK_OF_YEAR, 2); //2 weeks
        else if(delta < 2 * 14.5)
            return new TickDateIncrement(Calendar.WEEK_OF_YEAR, 4); //4 weeks
        else if(delta <  90) 
            return new TickDateIncrement(Calendar.MONTH, 1); //1 month
        else if(delta < 180) 
            return new TickDateIncrement(Calendar.MONTH, 3);  //3 months
        else if(delta < 365) 
            return new TickDateIncrement(Calendar.MONTH, 6);  //6 months
        else if(delta < 730)
            return new TickDateIncrement(Calendar.YEAR, 1); //1 year
        else if(delta < 5 * 365)        
            return new TickDateIncrement(Calendar.YEAR, 2); //2 years
        else if(delta < 10 * 365)        
            return new TickDateIncrement(Calendar.YEAR, 5); //5 years
        else if(delta < 25 * 365)
            return new TickDateIncrement(Calendar.YEAR, 10); //10 years
        else if(delta < 50 * 365)
            return new TickDateIncrement(Calendar.YEAR, 25); //25 years
        else if(delta < 100 * 365)
            return new TickDateIncrement(Calendar.YEAR, 50); //50 years
        else if(delta < 200 * 365)
            return new TickDateIncrement(Calendar.YEAR, 100); //100 years
        else if(delta < 500 * 365)
            return new TickDateIncrement(Calendar.YEAR, 200); //200 years
        else if(delta < 1000 * 365)
            return new TickDateIncrement(Calendar.YEAR, 500); //500 years
        else if(delta < 7500 * 365)
            return new TickDateIncrement(Calendar.YEAR, 1000); //1000 years

        //Handle large values as follows: equally spaced values within a factor of 10 
        double power10 = Math.pow(10, Math.ceil(SMath.log10(delta/7.5/365)));  
        return
            new TickDateIncrement(Calendar.YEAR, Math.round(delta/365/power10)*power10); 
    }
    
    //Cleanup the calendar after larger increments
    private static void clear(TickDateIncrement increment, Calendar calendar, int field) 
    {
        // Calendar field constants are compared by number, which assumes that a smaller constant
        // means a finer unit for the fields passed here (SECOND, MINUTE).
        if(increment.field < field) 
            calendar.clear(field);
        else if(increment.field == field)
        {
            int value = calendar.get(field);
            // Rounds the field down to a multiple of the step. For example, a minute of 47 with a
            // 15-minute step adds -47 % 15 = -2, which gives 45.
            calendar.add(increment.field, -value % increment.delta);
        }
    }
    
    private static void copyField(
        TickDateIncrement increment, Calendar calendar, int targetField) 
    {
        // A year step aligns the year to a multiple of delta. For AD years this rounds down; for
        // BC years it rounds up, because BC years count backward, so the label stays on the
        // earlier side of the date.
        if (increment.field==Calendar.YEAR && targetField==Calendar.YEAR) {
          //Force the right label for the year.
          int year;
           if (calendar.get(Calendar.ERA) == GregorianCalendar.AD) {
             year = (int)(Math.floor(calendar.get(Calendar.YEAR) / increment.delta) * increment.delta);
           }
           else {
             year = (int)(Math.ceil(calendar.get(Calendar.YEAR) / increment.delta) * increment.delta);
           }
          calendar.set(targetField, year);
        }
        else {
          // Fields finer than the step are cleared; coarser fields keep their value.
          if (increment.field < targetField)
              calendar.clear(targetField);
        }
    }        
    
    //Some patterns leave leading or trailing formatting information
    private static String tidyPattern (String pattern) {
        int pos0 = 0;
        while (pos0<pattern.length() && !isPossible(pattern.charAt(pos0))) pos0++;

        int pos1 = pattern.length();        
        while (pos1>0 && !isPossible(pattern.charAt(pos1-1))) pos1--;
        
        pattern = pattern.substring(pos0,pos1);
        
        //Remove formatting dangling by the operation of the "QQQQ" hack
        pattern = pattern.replaceAll(" , ", ", ");
        // Every ": " in the pattern turns into a plain space, including any inside quoted text.
        pattern = pattern.replaceAll(": ", " ");
        // The tags are quoted literals, so a separator that follows a tag is dropped and the
        // substituted quarter or week text sits directly against the next field.
        pattern = pattern.replaceAll("'"+QUARTER_TAG_STRING+"'/", "'"+QUARTER_TAG_STRING+"'");
        pattern = pattern.replaceAll("'"+QUARTER_TAG_STRING+"',", "'"+QUARTER_TAG_STRING+"'");                
        pattern = pattern.replaceAll("'"+QUARTER_TAG_STRING+"' ", "'"+QUARTER_TAG_STRING+"'");
        pattern = pattern.replaceAll("'"+WK_TAG_STRING+"'/", "'"+WK_TAG_STRING+"'");
        pattern = pattern.replaceAll("'"+WK_TAG_STRING+"',", "'"+WK_TAG_STRING+"'");                
        pattern = pattern.replaceAll("'"+WK_TAG_STRING+"' ", "'"+WK_TAG_STRING+"'");
        
        return pattern;
    }

    private static boolean isPossible (char c) {
        for (int i=0; i<symbolsToTranslate.length; i++) {
            if (c == symbolsToTranslate[i]) {
                return true;
            }
        }
        // A quote counts as possible so that quoted tags at either end of the pattern are not
        // trimmed away.
        return c == '\'';
    }

    //Make a synchronization object
    public static DateBaseSynchronization makeSynchronization() 
    {
      return new DateBaseSynchronization();
    }
    
    //Make a type for the base of the format.
    public static DateTimeType makeBaseFormat(String pattern) 
    {
        String dateChars = "yEDdwM";
        String timeChars = "kKhHms";
        boolean isDate = false;
        boolean isTime = false;

        for (int i=0; i<dateChars.length(); i++) {
            if (pattern.indexOf(dateChars.charAt(i))>=0) {
                isDate = true;
                break;
            }
        }
        for (int i=0; i<timeChars.length(); i++) {
            if (pattern.indexOf(timeChars.charAt(i))>=0) {
                isTime = true;
                break;
            }
        }   
        
        if (isDate && isTime)
            return DateTimeType.DATETIME;
        if (isDate)
            return DateTimeType.DATE;
        if (isTime)
            return DateTimeType.TIME;
        
        return DateTimeType.DATETIME;
    }
    
    // Package-private constructor takes into account the base,
    // which is assumed to be held in the synchronization object.
    DateFormatterHelper(
        Locale locale,
        DateBaseSynchronization dateSynchronization) 
    {   
        // The calendar is shared across calls to format, toDate and setBase, so this object must
        // not be used from several threads at once.
        calendar = Calendar.getInstance(locale);
        
        dateBaseSynch = dateSynchronization;
        this.locale = locale;
        
        DecimalFormat format;
        try
        {
            // The cast fails for locales whose number format is not a DecimalFormat; the default
            // one is then used only to read the separator.
            format = (DecimalFormat)NumberFormat.getNumberInstance(locale);
        }
        catch(Exception e)
        {
            format = new DecimalFormat();
        }
        
        decimalSeparator = 
            format.getDecimalFormatSymbols().getDecimalSeparator();
    }
    
    DateFormatterHelper(
        FormatSpecification spec, 
        Locale locale, 
        DateBaseSynchronization dateBaseSynch) 
    {    
        this(locale, dateBaseSynch);
        
        //Apply the fields in the specification to the format
        setBaseFormat(spec.getBaseFormat());
        // Date fields are applied only for DATE or DATETIME, and time fields only for TIME or
        // DATETIME. The base format must therefore be set first.
        if(showDate()){
        useDayOfWeek(spec.getShowDayOfWeek(), spec.getDayOfWeekAbbreviation());
        useDay(spec.getShowDay(), spec.getDayType(), spec.getDayPadding());
        useWeek(spec.getShowWeek(), spec.getWeekPadding(), spec.getWeekSuffix());
        useMonth(spec.getShowMonth(), spec.getMonth());
        useYear(spec.getShowYear(), spec.getYearAbbreviation());
        // useQuarter runs after useWeek and useMonth, so a shown quarter overwrites their "M" and
        // "w" elements.
        useQuarter(spec.getShowQuarter(),  spec.getQuarterPrefix(), spec.getQuarterSuffix());
        useEra(spec.getShowEra());    
        }
        if(showTime()){
        useHour(spec.getShowHour(), spec.getHourFormat(),  spec.getHourPadding());
        useMinute(spec.getShowMinute(), spec.getMinutePadding());
        useSecond(spec.getShowSecond(), spec.getSecondPadding());
        // useMillis changes the seconds element, so it must come after useSecond.
        useMillis(spec.getShowMillis());
        }
    }

    public String getDatePattern() {
        DateFormat df = getBaseFormat();
        if (df instanceof SimpleDateFormat) {
            return makePattern(df);
        }
        return null;
    }

    public DateTimeType getDateTimeType() {
        return dateTime;
    }
    
    //Utility methods of public access
    public String getDateUnits()
    {
        // The units follow showTime: seconds when time is shown, days otherwise.
        if(this.getScaleMillis() == SCALE_MILLIS_FROM_SECOND)
            return "seconds";
        else
            return "days";
    }
    
    //Scale in millis
    public double getScaleMillis()
    {
        if(showTime())
            return SCALE_MILLIS_FROM_SECOND;
        else
            return SCALE_MILLIS_FROM_DAY;
    }

    //Set the base date
    public void setBase(Date baseDate)
    {        
        dateBaseSynch.setBase(calendar, baseDate, showTime());
    }
    
    //Set the base date format
    public void setBaseFormat(DateTimeType baseDateFormat)
    {        
        if(baseDateFormat != null)
            dateTime = baseDateFormat;
        else
            dateTime = DateTimeType.DATETIME; //Default
    }
    
    //Determine if base date is set
    public boolean baseDateIsSet()
    {
        return (dateBaseSynch.baseDate != null);
    }
    
    
    //Clear the given calendar based on fields that are being formatted
    public void clearFieldsUpTo(Calendar formattingCalendar, TickDateIncrement tickIncrement) 
    {
        //The comparison calendar holds the base date
        Calendar comparisonCalendar = Calendar.getInstance(locale);
        // Throws if no base date has been set. comparisonCalendar is filled here but not read
        // afterwards.
        comparisonCalendar.setTime(dateBaseSynch.baseDate);
        
        //Clear or round the fields of the formatting calendar below the level of the tick
        formattingCalendar.clear(Calendar.MILLISECOND);
        clear(tickIncrement, formattingCalendar, Calendar.SECOND);
        clear(tickIncrement, formattingCalendar, Calendar.MINUTE);
        // An hour tick keeps the hour of day; HOUR sorts below HOUR_OF_DAY, so copyField would
        // clear it.
        if (tickIncrement.field != Calendar.HOUR)
            copyField(tickIncrement, formattingCalendar, Calendar.HOUR_OF_DAY);
        formattingCalendar.clear(Calendar.HOUR);
        formattingCalendar.clear(Calendar.AM_PM);
        formattingCalendar.clear(Calendar.DAY_OF_WEEK_IN_MONTH);
        formattingCalendar.clear(Calendar.DAY_OF_WEEK);
        copyField(tickIncrement, formattingCalendar, Calendar.DAY_OF_YEAR);
        copyField(tickIncrement, formattingCalendar, Calendar.DAY_OF_MONTH);
        formattingCalendar.clear(Calendar.WEEK_OF_MONTH);
        copyField(tickIncrement, formattingCalendar, Calendar.WEEK_OF_YEAR);
        copyField(tickIncrement, formattingCalendar, Calendar.MONTH);
        copyField(tickIncrement, formattingCalendar, Calendar.YEAR);
    }
    
    //
    //Date Format Methods made local

    //Construct a date from the given double.
    public Date doubleToDate(double source) 
    {
        //If the Double is NaN, return null
        if (Double.isNaN(source)) 
            return null;
        
        //If the base date is not currently set, return null
        if (dateBaseSynch.baseDate == null) 
            return null;
            
        //Offset the base date by the source value, scaled to millis
        final long baseTime = dateBaseSynch.baseDate.getTime();
        // The source counts in seconds when time is shown and in days otherwise. For example, 1.5
        // with time shown becomes 1500 ms after the base.
        final long delta = Math.round(source * getScaleMillis());
        return new Date(baseTime +  delta);
      
    }
    
    //Take the other object's base date if this object's base date is not set.
    public void ensureSynched(DateFormatterHelper other) 
    {
        // This only ever fills in a missing base. When both objects share one synchronization
        // object, this does nothing.
        if (other != null && getBaseDate() == null) {
            dateBaseSynch.baseDate = other.getBaseDate();
        }
    }

    //Format the double into a String
    public String format(double aDate) 
    {
      return format(doubleToDate(aDate));
    }
    
    public String format(Date aDate) 
    {
        if (aDate == null) return "";
        
        DateFormat df = getBaseFormat();    
        //Set the simple date format; note that this format arose from the components
        //that were added. At worst, it is just the default format.
        if (df instanceof SimpleDateFormat) {
            SimpleDateFormat sdf = (SimpleDateFormat) df;

            String pattern = makePattern(df);
            // With hidden separators on and a quoted tag in the pattern, only the text outside the
            // quotes is stripped, so the tag stays intact. Without quotes, every character that is
            // not a pattern letter or whitespace is removed.
            if (hiddenseparator!=null && 
                    hiddenseparator.equals(Boolean.TRUE)) {  //Strip the separators outside of quoted text if the pattern has
                if (pattern.indexOf('\'')>=0) {              //quotes - else strip all chars other than the pattern chars
                    pattern = removeSeparators(pattern);
                } else {
                    // The set of letters kept here matches SYMBOLS, plus whitespace.
                    pattern = pattern.replaceAll("[^QGyMdhHmsSEDawkK\\s]","");                    
                }
            }                            
            // The shared instance returned by getBaseFormat is rebuilt on every call, so the
            // element changes take effect right away.
            sdf.applyPattern(pattern);
            
        }
        String answer = df.format(aDate);
        
        //Replace the quarter or week tag with the actual value
        if (isQuarterUsed) {
            calendar.setTime(aDate);
            // Months are converted to quarters 1 to 4 counted from the calendar's first month. For
            // example, August (7 when zero-based) gives 7/3+1 = 3.
            int quarter = (calendar.get(Calendar.MONTH) - calendar.getMinimum(Calendar.MONTH)) / 3 + 1;
            // A quarter takes precedence over a week suffix. Only one of the two tags is replaced,
            // although both flags can be set.
            answer = answer.replaceAll(QUARTER_TAG_STRING, getQuarterString(quarter));
            return answer;
        } else if (isWeekSuffixed) {
            calendar.setTime(aDate);
            int weekNum =  calendar.get(Calendar.WEEK_OF_YEAR);
            // The suffix comes after the number, so week 5 with the default suffix reads "5WK".
            answer = answer.replaceAll(WK_TAG_STRING, weekNum+weekSuffixe);
            return answer;
        }
        else
            return answer;
    }
    
    //Extract a format from the components that are present
    public DateTimeFormatSpecification deriveFormat() 
    {    
        //Set the format
        DateTimeFormatSpecification fs = new DateTimeFormatSpecification();
        fs.setBaseFormat(dateTime);

        //Grab information about date elements
        if(this.showDate())
        {
            //Days deal with day of week, day of month, and day of year
            //"EEE" or "EEEE" means its a day of the week; 
            //"MMM" or "MM" or "MMMM" means a month; 
            //"D" or "DD" or "DDD" mean some day operation
            //"w" or "ww" or "www" means some week operation
            Object dayOfWeekElement = elements.get("E");
            if (dayOfWeekElement!=null) {
                fs.setShowDayOfWeek(Boolean.TRUE);
                if ("EEE".equals(dayOfWeekElement)) {
                    fs.setDayOfWeekAbbreviation(Boolean.TRUE);
                }
            }
    
            Object dayOfMonthElement = elements.get("d");
            if (dayOfMonthElement != null) {
                fs.setShowDay(Boolean.TRUE);
                if ("dd".equals(dayOfMonthElement)) {
                    fs.setDayPadding(Boolean.TRUE);
                }
                else if ("d".equals(dayOfMonthElement)) {
                    fs.setDayType(DayRepresentationType.YEAR);
                }
                else if ("DDD".equals(dayOfMonthElement)) {
                    fs.setDayPadding(Boolean.TRUE);
                    fs.setDayType(DayRepresentationType.YEAR);
                }
            }    
            Object weekElement = elements.get("w");
            if (weekElement != null) {
                // useMonth and useQuarter also write into the "w" key, so a value starting with
                // "M" here means a month, not a week.
                if (((String)weekElement).startsWith("M")) {
                    fs.setShowMonth(Boolean.TRUE);
                    MonthRepresentationType rep = MonthRepresentationType.LONG_NAME;
                    switch (((String)weekElement).length()) { 
                        case 1:
                            rep = MonthRepresentationType.NUMBER;
                            break;
                        case 2:
                            rep = MonthRepresentationType.PADDED_NUMBER;
                            break;
                        case 3:
                            rep = MonthRepresentationType.SHORT_NAME;
                            break;
                        case 4:
                            rep = MonthRepresentationType.LONG_NAME;
                            break;
                    }
                    fs.setMonth(rep);
                }
                else {
                    fs.setShowWeek(Boolean.TRUE);
                    if (isWeekSuffixed) {  //WK suffixe
                        fs.setWeekSuffix(weekSuffixe);
                    } else { //ww
                        if ("ww".equals(weekElement)) {
                            fs.setWeekPadding(Boolean.TRUE);  
                        }
                    }
                }
            }
    
            //Year element
            Object yearElement = elements.get("y");
            if (yearElement!=null) {
                fs.setShowYear(Boolean.TRUE);
                if (((String)yearElement).length() > 2) {
                    fs.setYearAbbreviation(Boolean.TRUE); 
                }
            }
            if (isQuarterUsed) {
                fs.setShowQuarter(Boolean.TRUE); 
                fs.setQuarterPrefix(quarterPrefix); 
                fs.setQuarterSuffix(quarterPostfix); 
            }
    
            if (useEra) {
                fs.setShowEra(Boolean.TRUE);
            }
            return fs;
        }
        //End date
        
        //Time codes are h (1 thru 12), k (1 thru 24),
        //H (0 thru 11), K (0 thru 23), a is AM/PM*/
        if(this.showTime())
        {
            Object hourElement = elements.get("H");
            if (hourElement != null) {
                fs.setShowHour(Boolean.TRUE);
                // useHour stores the "K" element as "K" only when padding is off, so this reads
                // back the padding setting.
                boolean hourUnpadded = "K".equals(elements.get("K")); //a single 'K' means no padding
                if (!hourUnpadded) {
                    fs.setHourPadding(Boolean.TRUE);
                }
                if (elements.get("a")==null) { //Check the ampm specififer
                    // hh with no "a" element is read back as AS_12. When "a" exists, no hour
                    // format is set, which leaves the specification at its default.
                    if (!hourUnpadded && "hh".equals(elements.get("h"))) { //'hh' is AS_12
                        fs.setHourFormat(HourRepresentationType.AS_12);  
                    }
                    else {
                        fs.setHourFormat(HourRepresentationType.AS_24);
                    }
                }
            }  
    
            Object minuteElement = elements.get("m");
            if (minuteElement!=null) 
            { 
                fs.setShowMinute(Boolean.TRUE);
                if ("mm".equals(minuteElement)) { //'mm' is PADDED
                    fs.setMinutePadding(Boolean.TRUE);
                }
            }
    
            Object secondElement = elements.get("s");
            if (null != secondElement) 
            {
                fs.setShowSecond(Boolean.TRUE);
                String s = (String)secondElement;
                // useMillis appends the separator and "SSS" to the seconds element, so padding is
                // tested at the start of the value and millis at the end.
                if (s.startsWith("ss")) {
                    fs.setSecondPadding(Boolean.TRUE);
                }
                if (s.endsWith("SSS")) {
                    fs.setShowMillis(Boolean.TRUE);
                }
            }
        }

        return fs;
    }
    
    
    /**
     * Walks the pattern keeping quoted runs as they are and stripping everything but pattern
     * letters and whitespace from the unquoted runs. An unclosed quote at the end is closed before
     * the trailing text, which changes what the closing quote encloses.
     */
    private String removeSeparators(String pattern) 
    {
        boolean isquotedstring = false;
        
        String result ="";
        String subresult = "";
        
        char ch;

        for (int i=0;i<pattern.length();i++) 
        {
            ch = pattern.charAt(i);
            
            if (ch=='\'') {
                if (isquotedstring){
                    result += "'"+subresult+"'";
                    subresult = "";
                    isquotedstring = false;
                } else {
                    result += subresult.replaceAll("[^QGyMdhHmsSEDawkK\\s]","");
                    subresult = "";
                    isquotedstring = true;
                }
            } else {
                subresult+=ch; //characters that are not quotes
                if (i==pattern.length()-1) { //this char is the last one
                    if (isquotedstring) {
                        result+="'";
                    }
                    result +=subresult.replaceAll("[^QGyMdhHmsSEDawkK\\s]",""); 
                }
            }
        }
        
        return result;
    }

    //Utility method to get the correct number of ticks
    public TickDateIncrement getTickField(double delta) 
    {
        if(showTime())
            return getTimeTickField(delta); 
        else
            return getDayTickField(Math.max(1,delta));
    }   

    //Utility method to merge with another DateFormatterHelper
    public DateFormatterHelper merge(DateFormatterHelper right) 
    {
        //This formatter's synchronization object wins; if it is null, take the right one.
        DateFormatterHelper result = 
          new DateFormatterHelper(
              locale, 
              dateBaseSynch ==null ? right.dateBaseSynch : dateBaseSynch);    
        // The result gets new state, not a copy. Week and era settings and hiddenseparator are not
        // carried over, and the new object starts with weekSuffixe "WK" and isWeekSuffixed false.
        result.dateTime = right.dateTime == null ? dateTime : right.dateTime; //right base wins
        result.elements.putAll(elements);
        result.elements.putAll(right.elements); //right elements win
        // Both quarter strings are read with length(), so a null quarterPrefix or quarterPostfix
        // on this object throws here.
        result.quarterPrefix = quarterPrefix.length() == 0 ? right.quarterPrefix : quarterPrefix; //this quarter wins
        result.quarterPostfix= quarterPostfix.length() == 0 ? right.quarterPostfix : quarterPostfix; //this quarter wins
        result.isQuarterUsed = isQuarterUsed || right.isQuarterUsed; //once set, never unset
        return result;
    }
        
    
    //
    //Date Format Methods made local
    //
    
    public Object parseObject(String source, ParsePosition pos)
    {
      // Not used
      pos.setErrorIndex(pos.getIndex());
      return null;
    }
    
    // Return a date from the given string.
    public Date toDate(String source) throws ParseException 
    {
      if (source==null) {
          return null;
      }

      // The parser is chosen from the punctuation: a ':' means a time part and a '-' means a date
      // part. Text with neither is handed to the date parser.
      boolean readTime = source.indexOf(':') >= 0;
      boolean readDate = source.indexOf('-') >= 0;
      Date result = null;
      if (readDate && readTime) {
          result = Format.DATETIME_PARSER.parse(source);
          // dateTime is set by every constructor, so these checks only matter if setBaseFormat has
          // never run.
          if(dateTime == null)
              setBaseFormat(DateTimeType.DATETIME);
      }
      else if (readTime) {
          result = Format.TIME_PARSER.parse(source);
          if(dateTime == null)
              setBaseFormat(DateTimeType.TIME);
      }
      else {
        result = Format.DATE_PARSER.parse(source);
        if(dateTime == null)
            setBaseFormat(DateTimeType.DATE);
      }
      //Make a possible change to the base date. Minor assumption that anything set as a
      //time has a date prepended that we can ignore.
      dateBaseSynch.setBase(calendar, result, showTime());
      
      if(!readDate) {
          //In this case, we want the return date to still reflect the original date part.
          calendar.setTime(result);
          // A time alone is moved onto the base date's year and day, so its double value counts
          // from the base and not from the parser's default date.
          calendar.set(Calendar.YEAR, dateBaseSynch.baseYear);
          calendar.set(Calendar.DAY_OF_YEAR, dateBaseSynch.baseDay);
          return calendar.getTime();
      }
      if(!readTime) {
          //In this case, we want the return date to have noon time as a base.
          calendar.setTime(result);
          // A date alone is set to noon, which keeps it away from the day boundaries.
          calendar.set(Calendar.HOUR_OF_DAY, 12);
          return calendar.getTime();
      }
      //Otherwise, just return the date
      return result;
    }
    
    
    // Return a double value for the given Date.
    public double toDouble(Date source)
    {
      if(source == null)
        return Double.NaN;
      
      //Set the base if necessary
      dateBaseSynch.setBase(calendar, source, showTime());
        
      // Difference from the base date in millis
      final long diffMillis = (source.getTime() - dateBaseSynch.baseDate.getTime());
      
      //Return the fractional value appropriate to time
      return diffMillis/getScaleMillis();
    }
    public double toDouble(String source) throws ParseException
    {
      return toDouble(toDate(source));
    }
    
    //
    //Methods for specifying the format
    //
    
    //Replace DAY field and variants. Note that no day element is replaced if show is set to FALSE.
    public void useDay(Boolean show, DayRepresentationType dayType, Boolean padDay)
    {
        if(Boolean.FALSE.equals(show))
            return;    
        
        String answer;
        if(dayType == DayRepresentationType.YEAR)
        {
            //This is the so called "julian" day of year
            answer = Boolean.TRUE.equals(padDay) ? "DDD" :  "D";
        }
        else
        {
            answer = Boolean.TRUE.equals(padDay) ? "dd" :  "d";
        }
        
        // The same value is stored under "d" and "D", so either letter in the locale pattern
        // becomes the chosen day form.
        elements.put("d", answer);
        elements.put("D", answer);
    }
    
    //Replace DAY_OF_WEEK field and variants. Note that no day element is replaced unless show is TRUE.
    public void useDayOfWeek(Boolean show, Boolean dayAbbreviation)
    {
        if(show ==null || !show) {
            return;
        }
        // Only an explicit FALSE gives the full day name. A null abbreviation gives the short
        // name.
        elements.put("E", (dayAbbreviation == Boolean.FALSE) ? "EEEE" : "EEE");
    }
    
    //Show era
    public void useEra(Boolean showEra)
    {
        if(showEra ==null || !showEra) {
            return;
        }
        useEra = true;
    }

    //Replace HOUR field and variants. Note that no hr element is replaced if show is set to FALSE.
    public void useHour(
        Boolean show, HourRepresentationType hourType, Boolean padHour)
    {
        if(Boolean.FALSE.equals(show))
            return;
        
        if(hourType == null)
        {
            //Show AS_PARENT
            //CHECKSTYLE:OFF
            elements.put("H", Boolean.TRUE.equals(padHour) ? "HH" : "H");  
            // With no hour type, every hour letter maps to its own kind, and an AM/PM marker is
            // always added.
            elements.put("K", Boolean.TRUE.equals(padHour) ? "KK" : "K");  
            elements.put("h", Boolean.TRUE.equals(padHour) ? "hh" : "h");  
            elements.put("k", Boolean.TRUE.equals(padHour) ? "kk" : "k");  
            //CHECKSTYLE:ON
            elements.put("a", "a");  //always puts a value for 'a', eg HHaa
        }
        else if(hourType == HourRepresentationType.AS_24)
        {
            //Show AS_24
            //CHECKSTYLE:OFF
            elements.put("H", Boolean.TRUE.equals(padHour) ? "HH" :  "H");    
            elements.put("K", Boolean.TRUE.equals(padHour) ? "KK" :  "K");  
            elements.put("h", Boolean.TRUE.equals(padHour) ? "HH" :  "H");  
            elements.put("k", Boolean.TRUE.equals(padHour) ? "KK" :  "k");  
            //CHECKSTYLE:ON
        }
        else
        {
            //Show either AMPM as "hh a" or AS_12 as "hh"
            //CHECKSTYLE:OFF
            elements.put("H", Boolean.TRUE.equals(padHour) ? "hh" : "h");  
            elements.put("K", Boolean.TRUE.equals(padHour) ? "kk" : "K");  
            elements.put("h", Boolean.TRUE.equals(padHour) ? "hh" : "h");  
            elements.put("k", Boolean.TRUE.equals(padHour) ? "kk" : "k");  
            //CHECKSTYLE:ON
            if(hourType == HourRepresentationType.AMPM)
            {
                elements.put("a", "a");
            }
        }
    }
    
    //Append millis to the second element. Nothing changes unless show is TRUE. 
    //If no second element, no change is made. 
    public void useMillis(Boolean show)
    {
        if(show == null || !show) {
            return;
        }
        //Find the second element
        String oldval = (String)elements.get("s");
        if (oldval !=null){
            // Millis are joined to the seconds element with the locale's decimal separator. This
            // only works if useSecond ran first, which the constructor ensures.
            elements.put("s", oldval + decimalSeparator +  "SSS");
        }
    }
    
    //Replace Minute element. Note that no existing minute element is replaced 
    //if show is set to FALSE.
    public void useMinute(Boolean show, Boolean pad)
    {
        if(Boolean.FALSE.equals(show))
            return;

        //CHECKSTYLE:OFF
        elements.put("m", Boolean.FALSE.equals(pad) ? "m" :  "mm");  
        //CHECKSTYLE:ON
    }
    
    //Replace a month element (full name, abbrev, and number). If show is set to FALSE, 
    // no change is made. Both the month and week elements are replaced by what is used.
    public void useMonth(Boolean show, MonthRepresentationType how)
    {
        if(Boolean.FALSE.equals(show))
            return;
        
        String value = "M";
        if(how == MonthRepresentationType.PADDED_NUMBER)
            value = "MM";
        else if(how == MonthRepresentationType.SHORT_NAME)
            value =  "MMM";
        else if(how == MonthRepresentationType.LONG_NAME)
            value =  "MMMM";
        
        elements.put("M", value);
        // The month is also stored under "w", so a week letter in the locale pattern shows the
        // month instead.
        elements.put("w", value);
    }

    //Use a quarter representation. Unless show is TRUE, the quarter is marked as not used
    // and no element is changed.
    public void  useQuarter(Boolean show, String quarterPrefix, String quarterSuffix)
    {
        // Calling this without TRUE clears any earlier quarter flag.
        isQuarterUsed = (show == null || !show )? false : true;
        if (!isQuarterUsed) {
            return;
        }
        //Put the quarter tag in place of the month and week elements.
        elements.put("M", "'"+QUARTER_TAG_STRING+"'");
        elements.put("w", "'"+QUARTER_TAG_STRING+"'");
        this.quarterPostfix = quarterSuffix;
        this.quarterPrefix = quarterPrefix;

    } 
    
    //Replace an element for SECOND. Note that the seconds are not replaced 
    //if show is set to FALSE.
    public void useSecond(Boolean show, Boolean pad)
    {
        if(Boolean.FALSE.equals(show))
            return;

        //CHECKSTYLE:OFF
        String value = Boolean.FALSE.equals(pad) ? "s" :  "ss"; 
        elements.put("s", value);
        //CHECKSTYLE:ON
    }
    
    //Replace the week and month elements by a week element. Nothing changes unless show is TRUE.
    //With a suffix, the week tag is used and replaced by the week number and suffix when formatting.
    public void useWeek(Boolean show, Boolean pad, String weekSuffix)
    {
        if(show == null || !show)
            return;
        // An empty or null suffix means a plain week number. The same letter value is written
        // under "M" so that the locale's month slot shows the week.
        isWeekSuffixed = ((weekSuffix==null ||weekSuffix.length()==0) ? false : true);
        if (isWeekSuffixed) {
            //Put the week tag in place of the month and week elements.
            elements.put("M", "'"+WK_TAG_STRING+"'");
            elements.put("w", "'"+WK_TAG_STRING+"'");
            this.weekSuffixe = weekSuffix;
        }
        else {
            //Put the week or padded week element into the month element as well.
            String value = Boolean.TRUE.equals(pad) ? "ww" : "w";
            elements.put("w", value); 
            elements.put("M", value);
        }
    }
    
    //Replace YEAR representation. If show is set to FALSE, no change is made.
    public void useYear(Boolean show, Boolean yearAbbreviation)
    {
        if(Boolean.FALSE.equals(show))
            return;
        
        // Only an explicit FALSE gives four digits; null and TRUE give "yy". deriveFormat reads
        // length over 2 as abbreviated, which is the reverse of this.
        elements.put("y", yearAbbreviation == Boolean.FALSE ? "yyyy" :  "yy");
    }
    
    //
    //Local methods
    //
    
    //Return the canonical date formatter for the object's current elements
    DateFormat getCanonicalDateFormatter()
    {
        if(dateTime ==  DateTimeType.TIME)
            return Format.TIME_PARSER;
        else if(dateTime ==  DateTimeType.DATE)
            return Format.DATE_PARSER;
        else
            return Format.DATETIME_PARSER;
    }  
    
    //Base date accessor
    private Date getBaseDate()
    {
        return dateBaseSynch.baseDate;
    }

    //Build the format
    private DateFormat getBaseFormat() 
    {
        DateFormat base;
        if(dateTime == DateTimeType.DATETIME) {
            base = 
              DateFormat.getDateTimeInstance(getDateStyle(),getTimeStyle(), locale);
        }
        else  if(dateTime == DateTimeType.TIME){
            base = DateFormat.getTimeInstance(getTimeStyle(), locale);
        }
        else {
            base = DateFormat.getDateInstance(getDateStyle(), locale);
        }
        return base;
    }

    //Set the style for date 
    private int getDateStyle() 
    {
        int style = DateFormat.SHORT;
        Iterator it = this.elements.values().iterator();
        while (it.hasNext()) {
            String element = (String)it.next();
            // A month element of three or more letters (a name) asks for MEDIUM. A day of week
            // asks for FULL and overrides that, whatever order the map returns the elements in.
            if (style == DateFormat.SHORT && 
               element.length() > 2 && element.startsWith("M")) {
                style = DateFormat.MEDIUM;
            }
            if (element.startsWith("E")) { //Day of week subsumes anything less precise
                style = DateFormat.FULL;
            }
        }
        return style;
    }
    
    //Find a match
    private String getMatch(char symbol) 
    {
        Iterator it = elements.keySet().iterator();
        while(it.hasNext()) {
            String key = (String)it.next();
            // Keys are one letter long, so this is a lookup by symbol. It returns null when the
            // letter has no element.
            if (key.charAt(0) == symbol) {
                return (String)elements.get(key);
            }
        }
        return null;
    }
    
    //Generate the quarter value
    private String getQuarterString(int currentQuarter) 
    {
        // A null prefix or suffix is left out. For example, prefix "Q" with quarter 2 and an empty
        // suffix gives "Q2".
        String st = (quarterPrefix == null)?  ""+currentQuarter : quarterPrefix+currentQuarter;
        if (quarterPostfix != null) {
            st += quarterPostfix;
        }
        return st;
    }
    
    //Set the style for time
    private int getTimeStyle() 
    {
        int style = DateFormat.FULL;
        Iterator it = this.elements.values().iterator();    
        while (it.hasNext()) {
            String element = (String)it.next();
            // Any element that contains an 's' (the seconds element) lowers the time style from
            // FULL to LONG. Otherwise FULL is kept.
            if (element.indexOf("s") >= 0) {
                style = DateFormat.LONG;
            }
        }
        return style;
    }
    
    //Make a date pattern out of this class's elements
    private String makePattern(DateFormat df) 
    {   
        //To get the pattern, we must take a real instance of a formatter and call "toPattern"
        String oldPattern = ((SimpleDateFormat)df).toPattern();
        StringBuilder newPattern = new StringBuilder();
        boolean inQuote = false;
        char prev = 0;
        char c;
        // Rebuilds the locale's default pattern letter by letter: quoted text is copied as is,
        // separators are kept once, and each run of one pattern letter is replaced by this
        // object's element for that letter. Letters with no element are dropped, so the locale
        // pattern decides the field order and the elements decide the width.
        for (int i=0; i<oldPattern.length(); i++) {
            c = oldPattern.charAt(i);
            if (inQuote) { 
                newPattern.append(c);
            }
            else if (c == '\'') {
                newPattern.append(c);
                inQuote = !inQuote;
            }
            else {                
                // A separator repeated in a row is appended only once, so removing a field leaves
                // no doubled separator behind. For example, "d/M/yy" with no day element first
                // yields "/" and then "M".
                if (!isPossible(c)) { 
                  //See if there is an existing separator-space situation
                  //This would be detected when appending ", <date>" after the DATE became empty
                  int len = newPattern.length();
                  char lastc= 0;
                  if (len > 0) {
                      lastc = newPattern.charAt(len-1);
                      if (c != lastc) {
                          newPattern.append(c); //Not a pattern letter, and a new separator; append it
                      }
                      //A space following a ':' or '/' separator: drop that separator
                      if (c == ' ' && (lastc == ':' || lastc == '/'))
                      {
                          // A ':' or '/' followed directly by a space means the field between them
                          // was dropped, so the earlier separator is removed too.
                          newPattern.deleteCharAt(len-1); //Remove the previously spaced-in character
                      }
                  }
                }
                else if (prev!=c) {
                    String match = getMatch(c);
                    if (match!=null) {
                        //Get the symbol elements, but eliminate duplicates
                        newPattern.append(match); //A pattern letter and a new symbol
                    }
                }
            }
            prev = c;
        }
        
        String answer = newPattern.toString(); 
        // Strips separators left at the start or end and the punctuation left around the quarter
        // and week tags.
        answer = tidyPattern(answer); //Try again to tidy up
        if (useEra) {
            // The era is always appended at the end and never placed by the locale pattern.
            answer += " G";
        }
        return answer;
    }
    
    //True if we present a date
    private boolean showDate()
    {
      // A null dateTime means neither date nor time is shown.
      return dateTime == DateTimeType.DATE || dateTime == DateTimeType.DATETIME;
    }
    
    //True if we present a time
    private boolean showTime()
    {
      return dateTime == DateTimeType.TIME || dateTime == DateTimeType.DATETIME;
    }

    public Boolean getHiddenSeparator() {
        return hiddenseparator;
    }

    public void setHiddenSeparator(Boolean hiddenseparator) {
        this.hiddenseparator = hiddenseparator;
    }
    
}
