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
 * Formats a duration given in seconds as an ISO 8601 period and parses such
 * periods back into seconds.
 *<br></br>
 * The general format is:<br></br>
 *     <code>
 *         P[nY][nM][nD][T[nH][nM][nS]]</code>
 *<br></br>
 * where <code>n</code> represents the digits.  'P' must be the first character
 * of every period and 'T' separates the date elements from the time elements.
 * Elements with a zero value are omitted when formatting.<br></br>
 *<br></br>
 * When parsing, the last element may carry a fraction, and the week form
 * <code>PnW</code> cannot be combined with any other element.  Periods without
 * designators are read as fixed-width fields (YYYYMMDD followed by THHMMSS).
 */
public class ISO8601DurationFormat extends Format {

    /**
     * Constants used to identify the various duration fields inserted into the attributed output string
     */
    public static final int YEAR_FIELD          = 0;
    public static final int MONTH_FIELD         = 1;
    public static final int WEEK_FIELD          = 2;
    public static final int DAY_FIELD           = 3;
    public static final int HOUR_FIELD          = 4;
    public static final int MINUTE_FIELD        = 5;
    public static final int SECOND_FIELD        = 6;

    // Organizes the field metadata
    public static class Field extends Format.Field {

        /**
         * The year and month lengths are averages: 365.25 days and one twelfth of that. The digit
         * counts and maxima are used only for fixed-width parsing.
         */
        public static final Field YEAR              = new Field("year", YEAR_FIELD, 31557600, 'Y', 4, 9999);
        public static final Field MONTH             = new Field("month", MONTH_FIELD, 2629800, 'M', 2, 12);
        public static final Field WEEK              = new Field("week", WEEK_FIELD, 604800, 'W', 2, 53);
        public static final Field DAY               = new Field("day", DAY_FIELD, 86400, 'D', 2, 31);
        public static final Field HOUR              = new Field("hour", HOUR_FIELD, 3600, 'H', 2, 23);
        public static final Field MINUTE            = new Field("minute", MINUTE_FIELD, 60, 'M', 2, 59);
        /**
         * MONTH and MINUTE share 'M'; in parsing they are told apart only by whether 'T' has been
         * seen.
         */
        public static final Field SECOND            = new Field("second", SECOND_FIELD, 1, 'S', 2, 59);

        // Order of the elements in a period, weeks excluded
        private static final Field[] normalFieldOrder = {YEAR, MONTH, DAY, HOUR, MINUTE, SECOND};

        private int     fieldID;
        private int     durationInSec;
        private char    symbol;
        private int     digits;
        private int     maximum;

        protected Field(String name, int fieldID, int durationInSec, char symbol,
                int maxDigits, int maximum) {
            super(name);
            this.fieldID = fieldID;
            this.durationInSec = durationInSec;
            this.symbol = symbol;
            this.digits = maxDigits;
            this.maximum = maximum;
        }

        private int getDigits() {
            return this.digits;
        }

        private int getMaximum() {
            return this.maximum;
        }

        private int getID() {
            return this.fieldID;
        }

        private char getSymbol() {
            return this.symbol;
        }

        public int getDurationInSec() {
            return durationInSec;
        }
    }

    public StringBuffer format(Object obj, StringBuffer buff, FieldPosition pos) {
        if (obj instanceof Number) {
            double seconds = ((Number)obj).doubleValue();
            Map<Field, Pair<Integer, Integer>> internalPos = new HashMap<Field, Pair<Integer, Integer>>();
            formatInternal(buff, internalPos, seconds);
            // We now have an output string buffer and an internal position map.
            // Transfer the target location into the FieldPosition.
            Set<Field> fields = internalPos.keySet();
            Iterator<Field> it = fields.iterator();
            Field f;
            Pair<Integer, Integer> p;
            while (it.hasNext()) {
                f = it.next();
                p = internalPos.get(f);
                // FieldPosition is matched by its int field ID only; an element omitted for being
                // zero leaves the position unchanged.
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
     * Splits the second count into years, months, days, hours, minutes and
     * seconds (using average year and month lengths) and appends the non-zero
     * elements with their designators, recording the position of each number.
     *
     * @param buff the target buffer
     * @param pos receives the begin and end index of each element's number
     * @param seconds the duration in seconds, must not be negative
     */
    private void formatInternal(StringBuffer buff, Map<Field, Pair<Integer, Integer>> pos,
            double seconds) {
        // Negative durations cannot be written in this form, so they throw.
        if (seconds < 0) throw new IllegalArgumentException();
            int years               = 0;
            int months              = 0;
            int days                = 0;
            int hours               = 0;
            int minutes             = 0;
            int secs                = 0;

            buff.append('P');
            // Output period for seconds==0 (anything under one second formats as zero)
            if (seconds < 1) {
                // A zero duration must still have one element, so it prints "P0S".
                appendDurationElement(0, buff, pos, Field.SECOND);
                return;
            }

            // Extract from seconds the number of years
            years = (int) (seconds / 31557600);
            seconds -= (years * 31557600);

            // Extract from seconds the number of months
            months = (int) (seconds / 2629800);
            seconds -= (months * 2629800);

            // Extract from seconds the number of days
            days = (int) (seconds / 86400);
            seconds -= (days * 86400);

            // Extract from seconds the number of hours
            hours = (int) (seconds / 3600);
            seconds -= (hours * 3600);

            // Extract from seconds the number of minutes
            minutes = (int) (seconds / 60);
            seconds -= (minutes * 60);
            secs = (int)seconds;

            if (years > 0) appendDurationElement(years, buff, pos, Field.YEAR);
            if (months > 0) appendDurationElement(months, buff, pos, Field.MONTH);
            if (days > 0) appendDurationElement(days, buff, pos, Field.DAY);
            // 'T' is written only if at least one time element follows.
            if (hours > 0 || minutes > 0 || secs > 0) buff.append('T');
            if (hours > 0) appendDurationElement(hours, buff, pos, Field.HOUR);
            if (minutes > 0) appendDurationElement(minutes, buff, pos, Field.MINUTE);
            if (secs > 0) appendDurationElement(secs, buff, pos, Field.SECOND);
    }

    private void appendDurationElement(int durationElement, StringBuffer buff, Map<Field, Pair<Integer, Integer>> pos,
            Field fieldType) {
        int s = buff.length();
        buff.append(durationElement);
        int e = buff.length();
        pos.put(fieldType, new Pair<Integer, Integer>(s, e));
        // The symbol is added after the indices are recorded, so it lies outside the field span.
        buff.append(fieldType.getSymbol());
    }

    public AttributedCharacterIterator formatToCharacterIterator(Object obj) {
        if (obj instanceof Number) {
            double seconds = ((Number)obj).doubleValue();
            StringBuffer buff = new StringBuffer();
            Map<Field, Pair<Integer, Integer>> pos = new HashMap<Field, Pair<Integer, Integer>>();
            formatInternal(buff, pos, seconds);
            AttributedString as = new AttributedString(buff.toString());
            Set<Field> fields = pos.keySet();
            Iterator<Field> it = fields.iterator();
            Field f;
            Pair<Integer, Integer> p;
            while(it.hasNext()) {
                f = it.next();
                p = pos.get(f);
                as.addAttribute(f, f, p.A(), p.B());
            }
            return as.getIterator();
        } else throw new IllegalArgumentException();
    }

    public Object parseObject(String source, ParsePosition pos) {
        int posIndex = pos.getIndex();
        int pattBeginIndex = posIndex;
        int fieldPos = 0;
        boolean useFrac = false;
        Number result = null;
        try {
            // No 'P' means nothing is parsed, and neither the index nor the error index is set.
            if (source.charAt(posIndex) != 'P') return null;
            posIndex++;
            
            // Parsing stops after a fractional element, since only the last element may have a
            // fraction.
            while ((fieldPos < Field.normalFieldOrder.length) && (posIndex < source.length()) && !useFrac) {
                if (source.charAt(posIndex) == 'T') {
                    // After 'T', the search starts at HOUR, so a following 'M' reads as minutes.
                    fieldPos = 3;
                    posIndex++;
                    continue;
                }
                // Parse the numeric value of the next designated element.
                ParsePosition pp = new ParsePosition(posIndex);
                Number value = parseInt(source, pp, null);
                if (value == null) break;
                // A number with no designator after it ends the designated parse.
                if (pp.getIndex() >= source.length()) break;


                char block = source.charAt(pp.getIndex());
                if ((block == '.') || (block == ',')) {
                    useFrac = true;                                  // Indicates fractional use from this point on
                                                                    // so loop can be exited when done.
                    pp.setIndex(pp.getIndex() + 1);
                    int fracStart = pp.getIndex();
                    Number fracValue = parseInt(source, pp, null);
                    if (fracValue == null) {
                        posIndex = pp.getIndex();
                        return result;
                    }
                    int fracSize = pp.getIndex() - fracStart;
                    // Example: "1.25" gives fracValue 25 and fracSize 2, so the value is 1 +
                    // 25/100.
                    value = value.doubleValue() + ((fracValue.doubleValue()) /
                            Math.pow(10, fracSize));
                }
                block = source.charAt(pp.getIndex());
                boolean elementFound = false;
                if (block == ISO8601DurationFormat.Field.WEEK.getSymbol()) {
                    // Weeks cannot be mixed with other elements: an earlier element returns what
                    // was already parsed.
                    if (result != null) return result;
                    posIndex = pp.getIndex() + 1;
                    result = value.doubleValue() * ISO8601DurationFormat.Field.WEEK.getDurationInSec();
                    return result;
                }
                // Scans forward from the cursor for a matching symbol, so elements must follow the
                // order Y M D H M S. A symbol out of order moves the cursor to the end without
                // adding anything.
                while (!elementFound && (fieldPos < Field.normalFieldOrder.length)) {
                    if (block == ISO8601DurationFormat.Field.normalFieldOrder[fieldPos].getSymbol()) {
                        double addValue =
                            (ISO8601DurationFormat.Field.normalFieldOrder[fieldPos].getDurationInSec()) *
                            (value.doubleValue());
                        if (result == null) result = new Double(addValue);
                        else result = new Double(result.doubleValue() + addValue);
                        elementFound = true;
                        posIndex = pp.getIndex() + 1;
                    }
                    fieldPos++;
                }
            }
        // Without designated elements, read the period as fixed-width fields.
        if (result == null) {
            fieldPos = 0;
            while (fieldPos < ISO8601DurationFormat.Field.normalFieldOrder.length) {
                if (fieldPos == 3) {
                    // The time part must start with 'T'; if not, only the date fields are kept.
                    if (source.charAt(posIndex) == 'T') posIndex++;
                    else break;
                }
                Field f = ISO8601DurationFormat.Field.normalFieldOrder[fieldPos];
                ParsePosition pp = new ParsePosition(posIndex);
                Number value = parseInt(source, pp, f.getDigits());
                if (value == null) {
                    break;
                }
                double temp = value.doubleValue();
                // A field above its maximum ends the parse with the total read so far.
                if (temp > f.getMaximum()) {
                    return result;
                }
                if (result == null) result = new Double(
                        (ISO8601DurationFormat.Field.normalFieldOrder[fieldPos].getDurationInSec() *
                         value.doubleValue()));
                else result = new Double (result.doubleValue() + (
                            ISO8601DurationFormat.Field.normalFieldOrder[fieldPos].getDurationInSec() *
                            value.doubleValue()));
                posIndex = pp.getIndex();
                fieldPos++;
            }
        }
        } catch(StringIndexOutOfBoundsException e) {
            // end of string reached.  Continue return as is.
        } finally {
            if (result == null) {
                // On failure, the index goes back to the start and the error index marks where
                // parsing stopped.
                pos.setIndex(pattBeginIndex);
                pos.setErrorIndex(posIndex);
            } else {
                pos.setIndex(posIndex);
            }
        }
        return result;
    }

    /**
     * Returns a number from the input string.  If the size is not specified
     * the number will return up to any non-numeric character in the string.
     * If size is specified, the substring will be composed of size digits.
     * Upon return, pos will reflect the position of the last valid number
     * parsed.
     * @param text the input string
     * @param pos in-out
     * @param size sets constant size
     * @return the parsed value, or null if no number was found
     */
    private Number parseInt(String text, ParsePosition pos, Integer size) {
        // To be successful, the size of the input string used
        // must equal size, if specified
        Integer value = null;
        char c = text.charAt(pos.getIndex());
        if (c >= '0' && c <= '9') {
            value = c - '0';
            int i = 1;
            while ( (size == null || i < size) &&
                    ((pos.getIndex() + i) < text.length()) ) {
                c = text.charAt(pos.getIndex() + i);
                if (c >= '0' && c <= '9') {
                    value = (value * 10) + (c - '0');
                    i++;
                } else {
                    if (size != null) {
                        pos.setErrorIndex(pos.getIndex() + i);
                        return null;
                    } else {
                        pos.setIndex(pos.getIndex() + i);
                        break;
                    }
                }
            }
        }
        // The index advances by size even if fewer digits were there.
        if (size != null) pos.setIndex(pos.getIndex() + size);
        return value;
    }

    public static Format getInstance() {
        return new ISO8601DurationFormat();
    }
}
