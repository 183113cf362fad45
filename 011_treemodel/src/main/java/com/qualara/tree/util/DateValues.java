package com.qualara.tree.util;

import java.util.Date;

/**
 * Date values in a tree model are numbers: seconds since the start of 14 October 1582.
 */
public class DateValues {

    /** Seconds from the start of 14 October 1582 to the start of 1 January 1970. */
    private static final double SECONDS_TO_1970 = 12219379200.0;

    /**
     * @param seconds a date value of the model
     * @return the date it stands for
     */
    public static Date toDate(double seconds) {
        // A date value of 12219379200.0 maps to 0 ms, the start of 1970 UTC. Fractions are rounded
        // to the nearest millisecond.
        return new Date(Math.round((seconds - SECONDS_TO_1970) * 1000.0));
    }
}
