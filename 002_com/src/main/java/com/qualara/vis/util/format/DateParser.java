/*
 * Turns text into a Date by trying a fixed, ordered list of SimpleDateFormat parsers and taking
 * the first that succeeds. The no-argument constructor fills the list with three ISO-style
 * patterns in the US locale. The Locale constructor adds the locale's date-time, time and date
 * styles, each group followed by its ISO pattern. parse returns the Date from the first match and
 * getFormat returns that parser's pattern, so both depend on the list order set up in the
 * constructor.
 */
package com.qualara.vis.util.format;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

/**
 * Parses strings according to one of several formats.
 */
public class DateParser {
    /**
     * Ordered list of SimpleDateFormat instances; the order decides which format wins when several
     * could read the same text.
     */
    private final List formats = new LinkedList();

    public DateParser() {
        formats.add(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.US));
        formats.add(new SimpleDateFormat("yyyy-MM-dd", Locale.US));
        formats.add(new SimpleDateFormat("HH:mm:ss.SSS", Locale.US));
    }

    /**
     * Date-time styles come before time-only and date-only ones because DateFormat.parse(String)
     * reads from the start of the text and need not use all of it. A date-only format would accept
     * "June 2, 2005 12:34 PM" and drop the time.
     */
    public DateParser(Locale locale) {
        // A null locale falls back to the JVM default as it is at construction time.
        if (locale == null) {
            locale = Locale.getDefault();
        }
        // Date-time formats.
        formats.add(SimpleDateFormat.getDateTimeInstance(DateFormat.FULL, DateFormat.FULL, locale));
        formats.add(SimpleDateFormat.getDateTimeInstance(DateFormat.FULL, DateFormat.LONG, locale));
        formats.add(SimpleDateFormat.getDateTimeInstance(DateFormat.FULL, DateFormat.MEDIUM, locale));
        formats.add(SimpleDateFormat.getDateTimeInstance(DateFormat.FULL, DateFormat.SHORT, locale));

        formats.add(SimpleDateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.FULL, locale));
        formats.add(SimpleDateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.LONG, locale));
        formats.add(SimpleDateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.MEDIUM, locale));
        formats.add(SimpleDateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.SHORT, locale));

        formats.add(SimpleDateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.FULL, locale));
        formats.add(SimpleDateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.LONG, locale));
        formats.add(SimpleDateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.MEDIUM, locale));
        formats.add(SimpleDateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT, locale));

        formats.add(SimpleDateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.FULL, locale));
        formats.add(SimpleDateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.LONG, locale));
        formats.add(SimpleDateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM, locale));
        formats.add(SimpleDateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT, locale));

        // ISO standard format.
        formats.add(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.US));

        // Time formats.
        formats.add(SimpleDateFormat.getTimeInstance(DateFormat.FULL, locale));
        formats.add(SimpleDateFormat.getTimeInstance(DateFormat.LONG, locale));
        formats.add(SimpleDateFormat.getTimeInstance(DateFormat.MEDIUM, locale));
        formats.add(SimpleDateFormat.getTimeInstance(DateFormat.SHORT, locale));

        // ISO standard format.
        formats.add(new SimpleDateFormat("HH:mm:ss.SSS", Locale.US));

        // Date formats.
        formats.add(SimpleDateFormat.getDateInstance(DateFormat.FULL, locale));
        formats.add(SimpleDateFormat.getDateInstance(DateFormat.LONG, locale));
        formats.add(SimpleDateFormat.getDateInstance(DateFormat.MEDIUM, locale));
        formats.add(SimpleDateFormat.getDateInstance(DateFormat.SHORT, locale));

        // ISO standard format.
        formats.add(new SimpleDateFormat("yyyy-MM-dd", Locale.US));

        // Force lenient parsing.
        Iterator iterator = formats.iterator();
        // Each entry is cast to SimpleDateFormat and made lenient, so out-of-range fields roll
        // over instead of failing the parse.
        while (iterator.hasNext()) {
            SimpleDateFormat simpleDateFormat = (SimpleDateFormat) iterator.next();
            simpleDateFormat.setLenient(true);
        }
    }

    /**
     * Returns null when no format accepts the input; a ParseException from one format only moves
     * the search on to the next.
     */
    public Date parse(String input) {
        Iterator iterator = formats.iterator();
        while (iterator.hasNext()) {
            DateFormat dateFormat = (DateFormat) iterator.next();
            try {
                return dateFormat.parse(input);
            } catch (ParseException ignored) {
              //ignored
            }
        }

        return null;
    }

    /**
     * Returns the pattern of the first format that parses the input, the same one parse would use,
     * or null for null or unparseable input; the parsed Date itself is discarded.
     */
    public String getFormat(String input) {
        if (input == null) {
            return null;
        }
        Iterator it = formats.iterator();
        while (it.hasNext()) {
            SimpleDateFormat df = (SimpleDateFormat) it.next();
            try {
                df.parse(input);
                return df.toPattern();
            } catch (ParseException ignored) {

            }
        }
        return null;
    }
}
