/*
 * Wraps an ArraySource in a DateTransferSource and checks that a days-since-1970 field and a
 * seconds-since-1970 field come out as numbers written as yyyyMMdd and yyyyMMddHHmmss.
 */
package com.qualara.vis.modelviewer.util;

import static org.junit.Assert.assertEquals;

import com.qualara.vis.Row;
import com.qualara.vis.modelviewer.datamodel.common.DataDictionary;
import com.qualara.vis.modelviewer.datamodel.common.DataField;
import com.qualara.vis.modelviewer.datamodel.common.DataType;

import java.util.TimeZone;

import org.junit.Test;

public class DateTransferSourceTest {

    @Test
    public void dateAndDateTimeNumbersAreTransferred() throws Exception {
        // The default zone is set to UTC so the expected digits hold wherever the test runs, and
        // it is restored in finally so other tests keep their own zone.
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        try {
            DataDictionary dictionary = new DataDictionary();
            DataField day = new DataField("day");
            day.setDataType(DataType.DATEDAYSSINCE1970);
            dictionary.put("day", day);
            DataField stamp = new DataField("stamp");
            stamp.setDataType(DataType.DATETIMESECONDSSINCE1970);
            dictionary.put("stamp", stamp);
            ArraySource raw = new ArraySource(new String[] {"day", "stamp"}, new String[][] {{"1"}, {"3661"}}, "s");
            Row row = new DateTransferSource(raw, dictionary).iterator(null).next();
            // Day 1 is one day past the epoch, so the day digit becomes 02. The 3661 seconds are
            // 3600 + 60 + 1, so the time digits become 01 01 01.
            assertEquals(19700102, row.getDouble("day"), 0);
            assertEquals(19700101010101L, row.getDouble("stamp"), 0);
        } finally {
            TimeZone.setDefault(zone);
        }
    }
}
