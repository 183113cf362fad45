/*
 * Checks that DataType turns day counts and second counts into dates and times that do not move
 * with the default time zone. Each test changes the JVM's default zone and puts the saved one back
 * in finally, so later tests see the zone they started with.
 */
package com.qualara.vis.modelviewer.datamodel.common;

import static org.junit.Assert.assertEquals;

import java.util.Locale;
import java.util.TimeZone;

import org.junit.Test;

public class DataTypeTest {

    private static DataField field(String type) {
        DataField field = new DataField("f");
        field.setDataType(type);
        return field;
    }

    @Test
    public void transferKeepsTheDayAndTimeOfDayWestOfUtc() {
        TimeZone zone = TimeZone.getDefault();
        // New York is behind UTC, so day 1 at midnight UTC is still 1 January there at 19:00; a
        // conversion that read it in the local zone would give "19700101".
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        try {
            // day 1 after 1970-01-01, and 3661 seconds after midnight
            assertEquals("19700102", DataType.transfer(field(DataType.DATEDAYSSINCE1970), "1"));
            // 3661 seconds is 1 hour, 1 minute and 1 second, hence "010101".
            assertEquals("010101", DataType.transfer(field(DataType.TIMESECONDS), "3661"));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void timeOfDayIsShownAlikeInEveryZone() {
        TimeZone zone = TimeZone.getDefault();
        DataType timeSeconds = new DataType(DataType.TIMESECONDS);
        try {
            TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
            // The same 3661 is formatted first under UTC, then under New York, and both strings
            // must match.
            String inUtc = timeSeconds.toDateOrTimeByViz("3661", Locale.US);
            TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
            assertEquals(inUtc, timeSeconds.toDateOrTimeByViz("3661", Locale.US));
        } finally {
            TimeZone.setDefault(zone);
        }
    }
}
