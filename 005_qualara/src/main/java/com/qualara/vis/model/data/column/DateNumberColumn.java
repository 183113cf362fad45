/*
 * Turns each row's text into a double for charting: elapsed-time columns try an ISO8601 duration,
 * then a colon duration, then a US-locale plain number, while other columns parse the text with
 * the given date pattern and convert the Date through the column format's dateToDouble. Each
 * parsed value widens the column's min/max interval inherited from NumberColumn.
 */
package com.qualara.vis.model.data.column;

import com.qualara.vis.Row;
import com.qualara.vis.exception.DataNotDateException;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.util.format.ColonDurationFormat;
import com.qualara.vis.util.format.ISO8601DurationFormat;

import java.text.DecimalFormat;
import java.text.Format;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Column of dates stored and returned as double values.
 */
class DateNumberColumn extends NumberColumn {
    private SimpleDateFormat dateFormatter;
    private boolean isElapsed;
    private Format elapsedTimeFormat = ISO8601DurationFormat.getInstance();
    private Format timeFormat = ColonDurationFormat.getInstance();
    private Format numberFormat = DecimalFormat.getInstance(Locale.US);

    DateNumberColumn(String name, com.qualara.vis.util.format.Format format, String dateFormat, Column parent, String variableId) {
        super(name, format, parent, variableId);
        dateFormatter = new SimpleDateFormat(dateFormat);
        // Fixed at construction, this flag picks the branch getValue takes for every row.
        isElapsed = format.isElapsedTime();
    }

    public double getValue(Row row, String variableId) throws VisualizationException {
        String strValue = row.getString(variableId);

        // Null or empty text yields NaN and returns before the interval is touched.
        if (strValue == null || strValue.length() == 0) {
            return Double.NaN;
        }

        try {
            double doubleValue;
            if (isElapsed) {
                // See if the value is an ISO8601 duration
                ParsePosition pp = new ParsePosition(0);
                // parseObject with a ParsePosition returns null instead of throwing on failure, so
                // each attempt is checked with instanceof and the next starts from a fresh
                // position 0.
                Object obj = elapsedTimeFormat.parseObject(strValue, pp);
                if (obj instanceof Number) {
                    doubleValue = (((Number) obj).doubleValue());
                } else {
                    // See if it is a colon duration
                    pp = new ParsePosition(0);
                    obj = timeFormat.parseObject(strValue, pp);
                    if (obj instanceof Number) {
                        doubleValue = (((Number) obj).doubleValue());
                    } else {
                        // otherwise try it as a plain number
                        pp = new ParsePosition(0);
                        obj = numberFormat.parseObject(strValue, pp);
                        if (obj instanceof Number) {
                            doubleValue = ((Number) obj).doubleValue();
                        } else {
                            // When no parser matches, an elapsed value becomes NaN rather than an
                            // error.
                            return Double.NaN;
                        }

                    }

                }
            } else {
                // Only this branch can throw ParseException, which is rethrown below with the
                // column id and raw text.
                Date date = dateFormatter.parse(strValue);
                doubleValue = getFormat().dateToDouble(date);
            }
            // Widening the interval here lets createDefaultDomain span every value read.
            adjustBoundsForValue(doubleValue);
            return doubleValue;
        } catch (ParseException e) {
            throw new DataNotDateException(getId(), strValue, e);
        }
    }
}
