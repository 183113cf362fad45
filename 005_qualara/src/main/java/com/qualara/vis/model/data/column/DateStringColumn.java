/*
 * Rewrites each raw value by parsing it with the column's date pattern and formatting it with the
 * format's canonical date formatter, so one date written two ways becomes the same string.
 */
package com.qualara.vis.model.data.column;

import com.qualara.vis.exception.DataNotDateException;
import com.qualara.vis.util.format.Format;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Column of dates stored and returned as String values.
 */
class DateStringColumn extends StringColumn {

    private final SimpleDateFormat dateFormatter;

    DateStringColumn(String name, Format format, String dateFormat, Column parent, String variableId) {
        super(name, format, parent, variableId);
        dateFormatter = new SimpleDateFormat(dateFormat);
    }

    protected String normalize(String val) throws DataNotDateException {
        try {
            Date date = dateFormatter.parse(val);
            return getFormat().getCanonicaDateFormatter().format(date);
        } catch (ParseException e) {
            // Unparseable text fails the whole value.
            throw new DataNotDateException(getId(), val, e);
        }
    }
}
