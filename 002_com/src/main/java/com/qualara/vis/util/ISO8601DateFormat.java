/*
 * Formats a Date as an ISO 8601 calendar date, either in basic form with no separators or in
 * extended form with hyphens. The date is cut to century, year, month or day, and the year has
 * four or more digits. The static factories fill in DAY accuracy and four year digits, then call
 * the constructor. The constructor checks the arguments and sets up the number formatters that
 * format then applies to the inherited calendar.
 */
package com.qualara.vis.util;

import java.text.DateFormat;
import java.text.FieldPosition;
import java.text.NumberFormat;
import java.text.ParsePosition;
import java.util.Date;
import java.util.GregorianCalendar;

@Copyright("Copyright Example Corp.")
public class ISO8601DateFormat extends DateFormat
{
    public enum FormatType { BASIC, EXTENDED };
    private FormatType format;

    public enum Accuracy { CENTURY, YEAR, MONTH, DAY };
    private Accuracy accuracy;

    /**
     * Pads month, day and the last two year digits to two digits, so 3 becomes "03".
     */
    NumberFormat pad2 = NumberFormat.getIntegerInstance();
    /**
     * Prints year / 100 with at least yearDigits - 2 digits.
     */
    NumberFormat centuryFormat = NumberFormat.getIntegerInstance();
    
    /**
     * Uses basic format with day accuracy and a four digit year.
     */
    public ISO8601DateFormat()
    {
        this( FormatType.BASIC, Accuracy.DAY, 4 );
    }
    
    public ISO8601DateFormat( FormatType fmt, Accuracy acc, int yearDigits ) throws IllegalArgumentException
    {
        format = fmt;
        accuracy = acc;

        calendar = new GregorianCalendar();

        pad2.setMinimumIntegerDigits( 2 );

        if( yearDigits < 4 )
            throw new IllegalArgumentException( "Digits in year must be >= 4" );

        // With yearDigits 6 the century gets at least four digits, so year 2024 prints as "0020"
        // and then "24". Grouping is off so wide centuries get no separators.
        centuryFormat.setMinimumIntegerDigits( yearDigits - 2 );
        centuryFormat.setGroupingUsed( false );

        // Extended form below DAY accuracy is rejected only when the year is expanded; four-digit
        // years pass.
        if( fmt == FormatType.EXTENDED &&
            acc.compareTo( Accuracy.DAY ) < 0 &&
            yearDigits > 4 )
            throw new IllegalArgumentException( "ISO 8601 does not support calendar dates with reduced precision and extended format" );
    } 

    public static DateFormat getOrdinalDate( FormatType fmt )
    {
        return null;
    }

    public static DateFormat getOrdinalDate( FormatType fmt, int yearLength )
    {
        return null;
    }

    public static ISO8601DateFormat getCalendarDate( FormatType fmt,
                                               Accuracy acc )
    {
        return getCalendarDate( fmt, acc, 4 );
    }

    public static ISO8601DateFormat getCalendarDate( FormatType fmt,
                                               Accuracy acc,
                                               int yearLength )
    {
        return new ISO8601DateFormat( fmt, acc, yearLength );
    }

    public static DateFormat getCalendarDate( FormatType fmt,
                                              int yearLength )
    {        
        return getCalendarDate( fmt, Accuracy.DAY, yearLength );
    }

    public static DateFormat getCalendarDate( FormatType fmt )
    {
        return getCalendarDate( fmt, Accuracy.DAY, 4 );
    }

    /**
     * With the defaults, 5 March 2024 formats as "20240305"; extended form gives "2024-03-05".
     */
    public StringBuffer format( Date date, 
                                StringBuffer toAppendTo, 
                                FieldPosition fieldPosition )
    {

        calendar.setTime( date );
        int year = calendar.get(GregorianCalendar.YEAR);

        // CENTURY is the lowest accuracy, so the century part is always written; each later test
        // adds one finer part.
        if( accuracy.compareTo( Accuracy.CENTURY ) >= 0 )
        {
            if( isExpanded() )
            {
                int era = calendar.get(GregorianCalendar.ERA);
                // The calendar YEAR counts up from 1 in both eras, so the era alone decides the
                // sign.
                if( era == GregorianCalendar.BC )
                    toAppendTo.append( "-" );
                else
                    toAppendTo.append( "+" );
            }

            toAppendTo.append( centuryFormat.format( year / 100 ) );
        }

        if( accuracy.compareTo( Accuracy.YEAR ) >= 0 )
            toAppendTo.append( pad2.format( year % 100 ) );

        if( accuracy.compareTo( Accuracy.MONTH ) >= 0 )
        {
            // An expanded year cut at the month still gets a hyphen in basic form: six year digits
            // on March 2024 give "+002024-03".
            if( format == FormatType.EXTENDED ||
                  ( isExpanded() &&
                    accuracy.compareTo( Accuracy.MONTH ) == 0 ) )
                toAppendTo.append( "-" );
                
            // Calendar months start at zero, hence the +1.
            toAppendTo.append( pad2.format( calendar.get( GregorianCalendar.MONTH )+1 ) );
        }

        if( accuracy.compareTo( Accuracy.DAY ) >= 0 )
        {
            if( format == FormatType.EXTENDED )
                toAppendTo.append( "-" );

            toAppendTo.append( pad2.format( calendar.get( GregorianCalendar.DAY_OF_MONTH ) ) );
        }
            
        return toAppendTo;
    }

    private boolean isExpanded()
    {
        // True only when more than four year digits were requested.
        return (centuryFormat.getMinimumIntegerDigits() > 2);
    }

    public Date parse(String source, ParsePosition pos)
    {
        return null;
    }

}
