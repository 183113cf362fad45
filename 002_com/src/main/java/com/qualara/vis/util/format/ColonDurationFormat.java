package com.qualara.vis.util.format;

import com.qualara.vis.util.Copyright;
import com.qualara.vis.util.Pair;

import java.text.AttributedCharacterIterator;
import java.text.AttributedString;
import java.text.FieldPosition;
import java.text.ParsePosition;
import java.util.HashMap;
import java.util.Map;

/**
 *  hours:minutes:seconds format.
 */
@Copyright("(C) Copyright Example Vendor")
public final class ColonDurationFormat extends java.text.Format
 {
    // field ids for field positions
    public static final int HOUR_FIELD = 1;
    public static final int MINUTE_FIELD = 2;
    public static final int SECOND_FIELD = 3;

    /**
     * get an instance of colon format. this class has no state.
     * @return new duration formatter 
     */
    public static java.text.Format getInstance()
    {
        return new ColonDurationFormat();
    }

    
    /**
     * format a duration in hours:minutes:seconds format
     */
    @Override
    public StringBuffer format(Object in, StringBuffer out, FieldPosition fieldPosition)
    {
        double timeSec;

        if (!(in instanceof Number))
        {
            throw new IllegalArgumentException();
        }

        // Any Number is accepted and handled as a double count of seconds.
        timeSec = ((Number) in).doubleValue();

        // Formatting fills this map with the begin and end buffer index of each field, then the
        // requested one is copied into fieldPosition.
        Map<ColonDurationFormat.Field, Pair<Integer, Integer>> indexMap = new HashMap<ColonDurationFormat.Field, Pair<Integer, Integer>>();
        formatInternal(out, indexMap, timeSec);

        // set the field position from the indices collected in formatInternal()
        Pair<Integer, Integer> beginAndEndIndex;

        for (ColonDurationFormat.Field field : indexMap.keySet())
        {
            beginAndEndIndex = indexMap.get(field);
            // Only the field whose ID matches the requested one is set; if none match,
            // fieldPosition is left unchanged.
            if ( field.getID() == fieldPosition.getField() )
            {
                fieldPosition.setBeginIndex( beginAndEndIndex.A() );
                fieldPosition.setEndIndex( beginAndEndIndex.B() );
                break;
            }
        }

        return out;
    }

    /**
     * does the work of formatting a hours:minutes:seconds time
     * @param out the string buffer where the format time is placed
     * @param indexMap a map to collect the positions of formatted fields
     * @param timeSec time in seconds
     */
    private void formatInternal(final StringBuffer out, final Map<ColonDurationFormat.Field, Pair<Integer, Integer>> indexMap, final double timeSec)
    {
        // Negative durations are rejected rather than formatted with a sign.
        if( timeSec < 0 )
        {
            throw new IllegalArgumentException();
        }

        int hours;
        int minutes;
        int seconds;
        double secondsRemainder;

        // Each part is truncated, not rounded, and any fraction of a second is dropped. For
        // example 3725.9 s gives 1 h, 125.9 s left, 2 min, 5 s, so "01:02:05".
        hours = (int)(timeSec / 3600);
        secondsRemainder = timeSec - 3600 * hours;
        minutes = (int)(secondsRemainder / 60.0);
        secondsRemainder = secondsRemainder - 60 * minutes;
        seconds = (int)secondsRemainder;

        // Hours are not wrapped at 24 and can take more than two digits, for example 100 h gives
        // "100:00:00".
        appendDurationElement(hours, out, indexMap, ColonDurationFormat.Field.HOUR);
        out.append(":");
        appendDurationElement(minutes, out, indexMap, ColonDurationFormat.Field.MINUTE);
        out.append(":");
        appendDurationElement(seconds, out, indexMap, ColonDurationFormat.Field.SECOND);
    }

    /**
     * append a single element (hour, minute, seconds) of duration and collect field position indices
     * @param n the duration parts count
     * @param out the output string buffer
     * @param indexMap the index map to which field indices are added
     * @param field which field (hour, minute,second)
     */
    private void appendDurationElement(final int n, final StringBuffer out, final Map<ColonDurationFormat.Field, Pair<Integer, Integer>> indexMap, final ColonDurationFormat.Field field)
    {
        // The recorded range starts before the padding zero, so a field's span includes it.
        int beginIndex = out.length();
        // Only single-digit values gain a zero, so every part has at least two digits.
        if (Integer.toString(n).length ()== 1 )
        {
            // pad single digit duration parts with a leading zero.
            out.append("0");
        }

        out.append(n);
        int endIndex = out.length();
        indexMap.put(field, new Pair<Integer, Integer>(beginIndex,endIndex));
    }
    
    @Override
    public AttributedCharacterIterator formatToCharacterIterator(Object obj)
    {
        double time;

        if (!(obj instanceof Number))
        {
            throw new IllegalArgumentException();
        }

        time = ((Number) obj).doubleValue();

        // first, perform plain formatting and fill attributes ...
        final StringBuffer buffer = new StringBuffer();
        Map<ColonDurationFormat.Field, Pair<Integer, Integer>> indexMap = new HashMap<ColonDurationFormat.Field, Pair<Integer, Integer>>();
        formatInternal(buffer, indexMap, time);

        // ...then add attributes to string
        AttributedString attrString = new AttributedString(buffer.toString());

        for (ColonDurationFormat.Field field : indexMap.keySet())
        {
            Pair<Integer, Integer> beginAndEndIndex = indexMap.get(field);
            // Each field object is both the attribute key and its value over its span.
            attrString.addAttribute(field, field, beginAndEndIndex.A(), beginAndEndIndex.B());
        }

        return attrString.getIterator();
    }

    
    /**
     * Attribute and field-position identifiers for the three parts. durationInSec holds the number
     * of seconds in one unit of that part.
     */
    public static final class Field extends java.text.Format.Field
     {
        private final int durationInSec;
        private final int fieldID;

        public static final ColonDurationFormat.Field HOUR = new ColonDurationFormat.Field("hour", HOUR_FIELD, 60 * 60);
        public static final ColonDurationFormat.Field MINUTE = new ColonDurationFormat.Field("minute", MINUTE_FIELD, 60);
        public static final ColonDurationFormat.Field SECOND = new ColonDurationFormat.Field("second", SECOND_FIELD, 1);

        /**
         * creates a new Field object.
         * 
         * @param name
         *            the name of the field.
         * @param fieldID
         *            integer representation of the field. One of HOUR_FIELD, MINUTE_FIELD, SECOND_FIELD.
         * @param duration
         *            of a single part (hours, minutes, ...)
         */
        private Field(String name, int fieldID, int duration)
        {
            super(name);
            this.fieldID = fieldID;
            this.durationInSec = duration;
        }

        private int getID()
        {
            return fieldID;
        }

        public int getDurationInSec()
        {
            return durationInSec;
        }
    }

    /**
     * parses a duration in hours:minutes:seconds format into seconds
     */
    @Override
    public Object parseObject(String text, ParsePosition parsePosition)
    {
        // Accepts "h:m:s" with integer hours and minutes and a seconds part that may carry a
        // fraction after '.' or ','. For example "1:02:05.5" gives 3725.5.
        Number hours, minutes;
        Number seconds;
        double ret;

        // parse hours
        hours = parseInt(text, parsePosition, null);
        if (hours == null)
        {
            return null;
        }

        // check literal
        if (parsePosition.getIndex() >= text.length() || text.charAt(parsePosition.getIndex()) != ':')
        {
            // The error index marks the character where the colon was expected.
            parsePosition.setErrorIndex(parsePosition.getIndex());
            return null;
        }
        parsePosition.setIndex(parsePosition.getIndex() + 1);

        // parse minutes
        minutes = parseInt(text, parsePosition, null);
        if (minutes == null)
        {
            return null;
        }

        // check literal
        if (parsePosition.getIndex() >= text.length() || text.charAt(parsePosition.getIndex()) != ':')
        {
            parsePosition.setErrorIndex(parsePosition.getIndex());
            return null;
        }
        parsePosition.setIndex(parsePosition.getIndex() + 1);

        // parse seconds
        seconds = parseDecimal(text, parsePosition, null);
        if (seconds == null)
        {
            return null;
        }

        // compute result
        ret = (hours.intValue() * 3600 + minutes.intValue() * 60 + seconds.doubleValue());

        return ret;
    }

    /**
     * With n null, reads as many leading digits as present and stops at the first non-digit. With
     * n set, exactly n digits are required, and the error index is set otherwise. Returns null if
     * no digit is found at the start.
     */
    private Number parseInt(String text, ParsePosition parsePosition, Integer n)
    {
        int pos, off;
        char c;
        Integer number = null;

        pos = parsePosition.getIndex();
        if (text.length() <= pos)
        {
            // nothing left to parse
            if (n != null)
            {
                parsePosition.setErrorIndex(pos);
            }
            return null;
        }

        c = text.charAt(pos);
        if (c >= '0' && c <= '9')
        {
            number = c - '0';
            off = 1;
            while ((n == null || off < n)
                    && (pos + off) < text.length())
            {
                c = text.charAt(pos + off);
                if (c < '0' || c > '9')
                {
                    if (n != null)
                    {
                        parsePosition.setErrorIndex(pos + off);
                        return null;
                    }
                    break;
                }
                number = number * 10 + c - '0';
                off++;
            }
            if (n == null)
            {
                parsePosition.setIndex(pos + off);
            }
        }
        if (n != null)
        {
            // In fixed-width mode the index always moves exactly n characters past the start.
            parsePosition.setIndex(pos + n);
        }
        return number;
    }

    /**
     * Integer part as in parseInt, then an optional fraction after '.' or ','. Each fraction digit
     * adds digit * 10^-k, so ".25" adds 0.2 + 0.05.
     */
    private Number parseDecimal(String text, ParsePosition parsePosition, Integer n)
    {
        int number;
        char c;
        double mult, factor;
        int off;

        Number integerPart = parseInt(text, parsePosition, n);
        if (integerPart == null)
        {
            return null;
        }
        number = integerPart.intValue();
        c = parsePosition.getIndex() < text.length() ? text.charAt(parsePosition.getIndex()) : ' ';

        // Stays 0 when no separator follows, so the result is just the integer part.
        factor = 0;
        mult = 1;

        if (c == '.' || c == ',')
        {
            for (off = 1; (parsePosition.getIndex() + off) < text.length(); off++)
            {
                c = text.charAt(parsePosition.getIndex() + off);
                if (c < '0' || c > '9')
                {
                    break;
                }

                mult *= 0.1;
                factor += mult * (c - '0');
            }
            // The index moves past the fraction digits that were read.
            parsePosition.setIndex(parsePosition.getIndex() + off);
        }
        return number + factor;
    }

    @Override
    public String toString()
    {
        return "ColonDurationFormat";
    }
}
