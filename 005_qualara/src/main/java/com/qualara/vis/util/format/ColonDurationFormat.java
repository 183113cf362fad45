package com.qualara.vis.util.format;

import com.qualara.vis.util.Pair;

import java.text.AttributedCharacterIterator;
import java.text.AttributedString;
import java.text.FieldPosition;
import java.text.Format;
import java.text.ParsePosition;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Formats a second count as hours:minutes:seconds, for example 3725 becomes "1:2:5", and parses
 * that form back into a whole number of seconds.
 */
public class ColonDurationFormat extends Format {

    /**
     * Constants used to identify the various duration fields inserted into the attributed output string
     */
    public static final int HOUR_FIELD          = 1;
    public static final int MINUTE_FIELD        = 2;
    public static final int SECOND_FIELD        = 3;

    // Organizes the field metadata
    public static class Field extends Format.Field {

        /**
         * The numeric IDs match the HOUR_FIELD, MINUTE_FIELD and SECOND_FIELD constants, so a
         * FieldPosition built from those ints finds the matching element.
         */
        public static final Field HOUR              = new Field("hour", HOUR_FIELD, 3600);
        public static final Field MINUTE            = new Field("minute", MINUTE_FIELD, 60);
        public static final Field SECOND            = new Field("second", SECOND_FIELD, 1);

        private int     fieldID;
        private int     durationInSec;

        protected Field(String name, int fieldID, int durationInSec) {
            super(name);
            this.fieldID = fieldID;
            this.durationInSec = durationInSec;
        }

        private int getID() {
            return this.fieldID;
        }

        public int getDurationInSec() {
            return durationInSec;
        }
    }

    /**
     * Only Number input is accepted; any other object throws IllegalArgumentException. A negative
     * value also throws, from formatInternal.
     */
    public StringBuffer format(Object obj, StringBuffer buff, FieldPosition pos) {
        if (obj instanceof Number) {
            double seconds = ((Number)obj).doubleValue();
            Map<Field, Pair<Integer>> internalPos = new HashMap<Field, Pair<Integer>>();
            formatInternal(buff, internalPos, seconds);
            // We now have an output string buffer and an internal position map.
            // Transfer the target location into the FieldPosition.
            Set<Field> fields = internalPos.keySet();
            Iterator<Field> it = fields.iterator();
            Field f;
            Pair<Integer> p;
            while (it.hasNext()) {
                f = it.next();
                p = internalPos.get(f);
                // FieldPosition is matched by its int field ID only, not by its Field attribute,
                // so a position built from an attribute alone is left unchanged.
                if (f.getID() == pos.getField()) {
                    pos.setBeginIndex(p.A());
                    pos.setEndIndex(p.B());
                    break;
                }
            }
            return buff;
        } else throw new IllegalArgumentException();
    }

    /**
     * Splits the second count into hours, minutes and seconds and appends them
     * separated by colons, recording the position of each element.
     *
     * @param buff the target buffer
     * @param pos receives the begin and end index of each element
     * @param seconds the duration in seconds, must not be negative
     */
    private void formatInternal(StringBuffer buff, Map<Field, Pair<Integer>> pos,
            double seconds) {
        // The checks below assume a non-negative value; without this, the casts would give
        // negative elements.
        if (seconds < 0) throw new IllegalArgumentException();
            int hours               = 0;
            int minutes             = 0;
            int secs                = 0;

            // Extract from seconds the number of hours
            hours = (int) (seconds / 3600);
            seconds -= (hours * 3600);

            // Extract from seconds the number of minutes
            minutes = (int) (seconds / 60);
            seconds -= (minutes * 60);
            // The fraction of a second is dropped here, for example 59.9 gives secs 59.
            secs = (int)seconds;

            // The elements are not zero padded, so 3605 gives "1:0:5" rather than "1:00:05".
            appendDurationElement(hours, buff, pos, Field.HOUR);
            buff.append(":");
            appendDurationElement(minutes, buff, pos, Field.MINUTE);
            buff.append(":");
            appendDurationElement(secs, buff, pos, Field.SECOND);
    }

    private void appendDurationElement(int durationElement, StringBuffer buff, Map<Field, Pair<Integer>> pos,
            Field fieldType) {
        // Records the indices before and after the digits so that the attribute covers the number
        // and not the colon.
        int s = buff.length();
        buff.append(durationElement);
        int e = buff.length();
        pos.put(fieldType, new Pair<Integer>(s, e));
    }

    public AttributedCharacterIterator formatToCharacterIterator(Object obj) {
        if (obj instanceof Number) {
            double seconds = ((Number)obj).doubleValue();
            StringBuffer buff = new StringBuffer();
            Map<Field, Pair<Integer>> pos = new HashMap<Field, Pair<Integer>>();
            formatInternal(buff, pos, seconds);
            AttributedString as = new AttributedString(buff.toString());
            Set<Field> fields = pos.keySet();
            Iterator<Field> it = fields.iterator();
            Field f;
            Pair<Integer> p;
            while(it.hasNext()) {
                f = it.next();
                p = pos.get(f);
                // Each Field is both the attribute key and its value, over exactly the digits of
                // that element.
                as.addAttribute(f, f, p.A(), p.B());
            }
            return as.getIterator();
        } else throw new IllegalArgumentException();
    }

    /**
     * The parsed value must carry both colons; an input such as "1:2" that ends before a colon
     * returns null with the error index at the string end.
     */
    public Object parseObject(String source, ParsePosition pos) {
        // Expects hours, minutes and seconds separated by colons
        Number element = parseInt(source, pos, null);
        if (element == null) return null;
        else {
            int hours = (int)element.intValue();
            // parseInt stopped on a non-digit or at the end of the text; anything but ':' here is
            // an error.
            if (pos.getIndex() >= source.length() || source.charAt(pos.getIndex()) != ':') {
                pos.setErrorIndex(pos.getIndex());
                return null;
            }
            pos.setIndex(pos.getIndex() + 1);
            element = parseInt(source, pos, null);
            if (element == null) return null;
            int minutes = (int)element.intValue();
            if (pos.getIndex() >= source.length() || source.charAt(pos.getIndex()) != ':') {
                pos.setErrorIndex(pos.getIndex());
                return null;
            }
            pos.setIndex(pos.getIndex() + 1);
            element = parseInt(source, pos, null);
            if (element == null) return null;
            int seconds = (int)element.intValue();
            // No range check is made on minutes or seconds, so "0:90:0" gives 5400.
            int used = (hours * 3600) + (minutes * 60) + seconds;
            return new Integer(used);
        }
    }

    private Number parseInt(String text, ParsePosition pos, Integer size) {
        // To be successful, the size of the input string used
        // must equal size, if specified
        Integer value = null;
        // When the first character is not a digit, value stays null and the index does not move.
        if (pos.getIndex() >= text.length()) {
            pos.setErrorIndex(pos.getIndex());
            return null;
        }
        char c = text.charAt(pos.getIndex());
        if (c >= '0' && c <= '9') {
            value = c - '0';
            int i = 1;
            // With no size, digits are read until a non-digit or the end of the string, and the
            // index then moves past the digits read.
            while ( (size == null || i < size) &&
                    ((pos.getIndex() + i) < text.length()) ) {
                c = text.charAt(pos.getIndex() + i);
                if (c >= '0' && c <= '9') {
                    // Long digit runs overflow the int silently.
                    value = (value * 10) + (c - '0');
                    i++;
                } else {
                    if (size != null) {
                        pos.setErrorIndex(pos.getIndex() + i);
                        return null;
                    } else {
                        break;
                    }
                }
            }
            if (size == null) pos.setIndex(pos.getIndex() + i);
        }
        // With a fixed size the index advances by size even when the string ends early.
        if (size != null) pos.setIndex(pos.getIndex() + size);
        return value;
    }

    public static Format getInstance() {
        return new ColonDurationFormat();
    }

}
